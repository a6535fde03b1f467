/*
 * Singleton holding the latest StudentDetailsParse result: the reply's Flag and ErrMsg, the list
 * of per-record maps, and the key strings under which each map stores its values.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentDetailsStruct {
	public String Flag = "";
	public String ErrMsg = "";
	public String Learner = "Learner";
	public String LecturerName = "LecturerName";
	public String Score = "Score";
	public String CourseScore = "CourseScore";
	public String LecturerSummary = "LecturerSummary";
	public String Company = "Company";
	public String LearnScore = "LearnScore";
	public String PhotoPath = "PhotoPath";
	public String LecturerID = "LecturerID";
	public ArrayList<HashMap<String, String>> infoList;


	/**
	 * Created lazily by the first getInstance call, and the private constructor stops other code
	 * from making a second instance.
	 */
	protected static StudentDetailsStruct sInstance;

	private StudentDetailsStruct() {
	}

	public static StudentDetailsStruct getInstance() {
		if (sInstance == null) sInstance = new StudentDetailsStruct();
		return sInstance;
	}


}
