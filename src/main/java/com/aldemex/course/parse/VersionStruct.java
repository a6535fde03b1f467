/*
 * Singleton holding the latest VersionParse result: Flag, ErrMsg and a map of version fields keyed
 * by the key-name fields below.
 */
package com.aldemex.course.parse;

import java.util.HashMap;
import java.util.Map;

public class VersionStruct {
	public String Flag = "";
	public String ErrMsg = "";
	public String Name = "Name";
	public String Desc = "Desc";
	public String Address = "Address";
	public String PublishDate = "PublishDate";
	/**
	 * Created once with the instance and reused; each parse writes into this same map.
	 */
	public Map<String, String> versionInfoMap = new HashMap<String, String>();

	protected static VersionStruct sInstance;

	private VersionStruct() {
	}

	public static VersionStruct getInstance() {
		if (sInstance == null) sInstance = new VersionStruct();
		return sInstance;
	}


}
