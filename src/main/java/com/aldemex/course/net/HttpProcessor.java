/*
 * Callback contract through which HttpClientConnection reports stage changes, failures, non-200
 * status codes and the finished response body. Each call passes the connection, so one listener
 * can serve several requests.
 */
package com.aldemex.course.net;

public interface HttpProcessor {

	public static enum HTTP_PROCESS{START,CONNECTING,UPLOADING,RESPONSE,DOWNLOADING,COMPLETE,CANCEL,ERROR}
	public static enum HTTP_ERROR{MALFORMEDURL,UNKNOWN_HOST,TIMEOUT,IOEXCEPTION}
	public void processNotify(HttpClientConnection connection,HTTP_PROCESS process);
	
	public void dowanloadPercent(HttpClientConnection connection,int percent);
	
	public void httpError(HttpClientConnection connection,HTTP_ERROR error);
	
	public void httpResponseError(HttpClientConnection connection,int code);
	
	public void httpComplete(HttpClientConnection connection,byte[] data);
	
}
