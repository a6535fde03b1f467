// A plain stand-in for the Umeng push SDK, which is a service that cannot be had here: only the members this app calls.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** 推送消息以 Intent 送来，extra "body" 是消息 JSON；交给 onMessage 处理 */
public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
