/*
 * Shared holder for grouped organisations written by DiChanParse, where pyList and companyList are
 * parallel lists.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class DiChanStruct 
{
	public String Flag = "";//返回状态：True：成功，False：失败

	public String ErrMsg = "";//返回消息

	public ArrayList<HashMap<String, String>> pyList;

	public ArrayList<ArrayList<HashMap<String, String>>> companyList;

	/**
	 * Key texts are lower case and differ from the JSON names, so rows must be read through these
	 * fields, not the JSON keys.
	 */
	public String PY = "py";

    public String Organise_Name = "organise_name";

    public String Organise_Pinyin = "organise_pinyin";

    public String SName = "sname";
	
	protected static DiChanStruct sInstance;
	
	private DiChanStruct ()
	{
		
	}
	
	public static DiChanStruct getInstance ()
	{
		if (sInstance == null)
		{
			sInstance = new DiChanStruct();
		}
		return sInstance;
	}
}
