/*
 * Singleton holding the latest TeacherChildCourseParse result: Flag, ErrMsg, the row list, and the
 * key strings used in each row map.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class TeacherChildCourseStruct {
	public String Flag = "";
	public String ErrMsg = "";
	public String CurriculumID= "CurriculumID";
	public String CurriculumName= "CurriculumName";
	public String CurriculumDate= "CurriculumDate";
	public String Score= "Score";
	public String CurriculumPlace= "CurriculumPlace";
	public String Organise_Name= "Organise_Name";
	public String CurriculumType= "CurriculumType";

	/**
	 * Null until the first getData call; after that it is replaced with a new list on each parse.
	 */
	public ArrayList<HashMap<String, String>> detailList;

	protected static TeacherChildCourseStruct sInstance;

	private TeacherChildCourseStruct() {
	}

	public static TeacherChildCourseStruct getInstance() {
		if (sInstance == null) sInstance = new TeacherChildCourseStruct();
		return sInstance;
	}


}
