package com.aldemex.course.parse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the other holders, this one parses its own response, and Result is read as a plain
 * string.
 */
public class SignInStruct {
	protected static SignInStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public String Result = "";
	
	private SignInStruct() {
		
	}
	
	public static SignInStruct getInstance() {
		if(sInstance== null) {
			sInstance = new SignInStruct();
		}
		return sInstance;
	}
	
	/**
	 * Flag is cleared first. On a JSONException after Flag "F", fields already assigned keep their
	 * new values and the rest keep their old ones; any other JSONException is thrown.
	 */
	public void parseData(String dataStr) {
		Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			
			Flag = jsonObj.getString("Flag");
			ErrMsg = jsonObj.getString("ErrMsg");
			Result = jsonObj.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
