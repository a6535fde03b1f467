package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared single instance for the latest teacher ranking, built on the first getInstance call;
 * TotalCount and infoList stay null until a parse assigns them, and the six key fields are the map
 * keys used for each row.
 */
public class RankingByTeacherStruct {
	protected static RankingByTeacherStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public String TotalCount;
	public ArrayList<HashMap<String, String>> infoList;
	
	public String RowID = "RowID";
	public String LecturerID = "LecturerID";
	public String LecturerName = "LecturerName";
	public String Company = "Company";
	public String Score = "Score";
	public String PhotoPath = "PhotoPath";
	
	private RankingByTeacherStruct() {
		
	}
	
	public static RankingByTeacherStruct getInstance() {
		if(sInstance== null) {
			sInstance = new RankingByTeacherStruct();
		}
		return sInstance;
	}
}
