package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lazily created single instance holding the latest student ranking; Flag and ErrMsg start empty,
 * TotalCount and infoList stay null until a parse assigns them, and the six key fields name the
 * entries of each row map.
 */
public class RankingByStudentStruct {
	protected static RankingByStudentStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public String TotalCount;
	public ArrayList<HashMap<String, String>> infoList;
	
	public String RowID = "RowID";
	public String Name = "Name";
	public String Company = "Company";
	public String Score = "Score";
	public String ScoreUser = "ScoreUser";
	public String PhotoPath = "PhotoPath";
	
	private RankingByStudentStruct() {
		
	}
	
	public static RankingByStudentStruct getInstance() {
		if(sInstance== null) {
			sInstance = new RankingByStudentStruct();
		}
		return sInstance;
	}
}
