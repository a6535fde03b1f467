package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One shared holder, created on the first getInstance call. infoList and TotalCount stay null
 * until a parse sets them.
 */
public class RankingByCompanyStruct {
	protected static RankingByCompanyStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public String TotalCount;
	public ArrayList<HashMap<String, String>> infoList;
	
	/**
	 * These strings are the keys of each infoList row map.
	 */
	public String RowID = "RowID";
	public String Company = "Company";
	public String Score = "Score";
	
	private RankingByCompanyStruct() {
		
	}
	
	public static RankingByCompanyStruct getInstance() {
		if(sInstance== null) {
			sInstance = new RankingByCompanyStruct();
		}
		return sInstance;
	}
}
