/*
 * Shared single instance for the latest student course list, created on the first getInstance
 * call; courseList is null until a parse runs, and the ten key fields hold the same text as the
 * JSON names, so each row map can be read through them.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentCourseStruct {
	protected static StudentCourseStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public ArrayList<HashMap<String, String>> courseList;
	
	public String CurriculumName = "CurriculumName";
	public String Score = "Score";
	public String CurriculumSummary = "CurriculumSummary";
	public String LecturerName = "LecturerName";
	public String LecturerId = "LecturerId";
	public String Company = "Company";
	public String PhotoPath = "PhotoPath";
	public String Count = "Count";
	public String CurriculumID = "CurriculumID";
	public String CurriculumType = "CurriculumType";
	
	private StudentCourseStruct() {
		
	}
	
	public static StudentCourseStruct getInstance() {
		if(sInstance == null) {
			sInstance = new StudentCourseStruct();
		}
		return sInstance;
	}
}
