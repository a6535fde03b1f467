// A plain stand-in for the Umeng push SDK, which is a service that cannot be had here: only the members this app calls.
package com.umeng.message;

import android.content.Context;

/** 从不向任何推送服务注册：enable 之后 isEnabled 为 true，但 isRegistered 一直为 false */
public class PushAgent {

	private static PushAgent instance;
	private boolean enabled = false;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	/** 没有推送服务可注册，所以回调不会被调用 */
	public void enable(IUmengRegisterCallback callback) {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return false;
	}

	public String getRegistrationId() {
		return "";
	}

	/** 未注册，别名设置不了 */
	public boolean addAlias(String alias, String aliasType) throws Exception {
		return false;
	}
}
