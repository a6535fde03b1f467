/*
 * One shared, lazily created instance holding the latest reminder data; Flag, ErrMsg and
 * RemindHour start empty, detailList stays null until a parse runs, and the four key fields name
 * the entries of each row map.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class RemindStruct {
	protected static RemindStruct sInstance;
	
	public String Flag = "";
	public String ErrMsg = "";
	public String RemindHour = "";
	public ArrayList<HashMap<String, String>> detailList;
	
	public String CurriculumID = "CurriculumID";
	public String CurriculumName = "CurriculumName";
	public String CurriculumBeginDate = "CurriculumBeginDate";
	public String CurriculumEndDate = "CurriculumEndDate";
	
	private RemindStruct() {
		
	}
	
	public static RemindStruct getInstance() {
		if(sInstance== null) {
			sInstance = new RemindStruct();
		}
		return sInstance;
	}
}
