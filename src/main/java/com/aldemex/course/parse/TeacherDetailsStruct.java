/*
 * Singleton holding the latest TeacherDetailsParse result: Flag, ErrMsg, the lecturer map list,
 * and the key strings for each map.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherDetailsStruct {
	public String Flag = "";
	public String ErrMsg = "";
	public String LecturerID= "LecturerID";
	public String LecturerNo= "LecturerNo";
	public String LecturerName= "LecturerName";
	public String Position= "Position";
	public String Company= "Company";
	public String PhotoPath= "PhotoPath";
	public String LecturerSummary= "LecturerSummary";
	public String Score= "Score";
	public String LearnScore= "LearnScore";
	public String ScoreUser= "ScoreUser";
	public String CourseScore= "CourseScore";

	/**
	 * Null before the first parse. Each getData call replaces it with a new list.
	 */
	public ArrayList<HashMap<String, String>> infoList;

	protected static TeacherDetailsStruct sInstance;

	private TeacherDetailsStruct() {
	}

	public static TeacherDetailsStruct getInstance() {
		if (sInstance == null) sInstance = new TeacherDetailsStruct();
		return sInstance;
	}
}
