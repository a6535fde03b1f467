/*
 * Singleton holding the latest TeacherCourseParse result: Flag, ErrMsg, the list of course maps,
 * and the key strings those maps use.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherCourseStruct {
	public String Flag = "";
	public String ErrMsg = "";
	public String CurriculumName= "CurriculumName";
	public String Score= "Score";
	public String CurriculumSummary= "CurriculumSummary";
	public String Company= "Company";
	public String CurriculumType= "CurriculumType";
	public String LecturerName= "LecturerName";
	public String PhotoPath= "PhotoPath";
	public String Count= "Count";
	public String CurriculumID= "CurriculumID";


	/**
	 * Null until getData first runs. Each run then assigns a new list rather than clearing the old
	 * one.
	 */
	public ArrayList<HashMap<String, String>> courseList;

	protected static TeacherCourseStruct sInstance;

	private TeacherCourseStruct() {
	}

	public static TeacherCourseStruct getInstance() {
		if (sInstance == null) sInstance = new TeacherCourseStruct();
		return sInstance;
	}


}
