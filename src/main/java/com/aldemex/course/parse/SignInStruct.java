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
	 * On a JSONException, fields already assigned keep their new values and the rest keep their
	 * old ones.
	 */
	public void parseData(String dataStr) {
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			
			Flag = jsonObj.getString("Flag");
			ErrMsg = jsonObj.getString("ErrMsg");
			Result = jsonObj.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
