package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single shared holder for the latest course ranking, created on the first getInstance call; the
 * six key fields name the entries of each infoList map and carry the same text as the JSON fields
 * read into them.
 */
public class RankingByCourseStruct {
	protected static RankingByCourseStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public String TotalCount;
	public ArrayList<HashMap<String, String>> infoList;
	
	public String RowID = "RowID";
	public String CurriculumID = "CurriculumID";
	public String CurriculumName = "CurriculumName";
	public String LecturerName = "LecturerName";
	public String Company = "Company";
	public String Score = "Score";
	
	private RankingByCourseStruct() {
		
	}
	
	public static RankingByCourseStruct getInstance() {
		if(sInstance== null) {
			sInstance = new RankingByCourseStruct();
		}
		return sInstance;
	}
}
