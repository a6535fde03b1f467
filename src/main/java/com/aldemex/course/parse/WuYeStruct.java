/*
 * Singleton holding the latest WuYeParse result: Flag, ErrMsg, the group list and the nested
 * company lists.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class WuYeStruct {
	public String Flag = "";
	public String ErrMsg = "";
	/**
	 * These key strings differ in case from the JSON names, for example "py" for the PY field.
	 */
	public String PY = "py";
	public String Organise_Name = "organise_name";
	public String Organise_Pinyin = "organise_pinyin";
	public String SName = "sname";

	/**
	 * pyList and companyList are parallel, so the same index refers to one group in both.
	 */
	public ArrayList<HashMap<String, String>> pyList;
	public ArrayList<ArrayList<HashMap<String, String>>> companyList;

	protected static WuYeStruct sInstance;

	private WuYeStruct() {
	}

	public static WuYeStruct getInstance() {
		if (sInstance == null) sInstance = new WuYeStruct();
		return sInstance;
	}

}
