/*
 * Lazily created single instance holding only the Flag and ErrMsg that SetInfoParse writes.
 */
package com.aldemex.course.parse;

public class SetInfoStruct {
	protected static SetInfoStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	
	private SetInfoStruct() {
		
	}
	
	public static SetInfoStruct getInstance() {
		if(sInstance== null) {
			sInstance = new SetInfoStruct();
		}
		return sInstance;
	}
}
