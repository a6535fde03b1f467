// A small replacement for afinal's AjaxCallBack (net.tsz.afinal.http), written for this app: the callbacks FinalHttp.download delivers on the main thread.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count：总字节数；current：已下载字节数 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
