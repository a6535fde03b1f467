package com.aldemex.course.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only Flag and ErrMsg. Flag is cleared first, so a failed parse never keeps the previous
 * status.
 */
public class SetInfoParse {
	private String dataStr;
	
	public SetInfoParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		SetInfoStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			SetInfoStruct.getInstance().Flag = jsonObj.getString("Flag");
			SetInfoStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!SetInfoStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
