/*
 * Shared single instance for the latest child course list, created on the first getInstance call;
 * detailList is null until a parse runs, and the eight key fields name each row map's entries,
 * with CourseNo holding the value read from CurriculumID.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentChildCourseStruct {
	protected static StudentChildCourseStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public ArrayList<HashMap<String, String>> detailList;
	
	public String CourseNo = "CourseNo";
	public String CurriculumName = "CurriculumName";
	public String CurriculumDate = "CurriculumDate";
	public String Score = "Score";
	public String SignStatus = "SignStatus";
	public String Organise_Name = "Organise_Name";
	public String CurriculumPlace = "CurriculumPlace";
	public String CurriculumType = "CurriculumType";
	
	private StudentChildCourseStruct() {
		
	}
	
	public static StudentChildCourseStruct getInstance() {
		if(sInstance == null) {
			sInstance = new StudentChildCourseStruct();
		}
		return sInstance;
	}
}
