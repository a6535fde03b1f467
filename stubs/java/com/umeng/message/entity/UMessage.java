// A plain stand-in for the Umeng push SDK, which is a service that cannot be had here: only the members this app calls.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 消息 JSON：{"msg_id":…, "body":{"custom":…, …}, "extra":{键:值}} */
public class UMessage {

	public String custom;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.getJSONObject("body");
		custom = body.optString("custom");
		JSONObject ext = json.optJSONObject("extra");
		if (ext != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = ext.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ext.getString(key));
			}
		}
	}
}
