package com.aldemex.course.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only Flag and ErrMsg. A failed parse leaves SetInfoStruct holding its previous values.
 */
public class SetInfoParse {
	private String dataStr;
	
	public SetInfoParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			SetInfoStruct.getInstance().Flag = jsonObj.getString("Flag");
			SetInfoStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
