/*
 * Parses a child course JSON body into the StudentChildCourseStruct singleton. getData reads Flag
 * and ErrMsg, then turns each entry of Result's CourseDetaiLInfo array into a map of eight strings
 * in detailList. Seven come from the entry, and SignStatus is always added empty.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentChildCourseParse {
	private String dataStr;
	private HashMap<String, String> detailMap;
	
	// 初始化
	public StudentChildCourseParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// Replaced before parsing, so a failure leaves an empty or partial list, never an earlier
		// one.
		StudentChildCourseStruct.getInstance().detailList = new ArrayList<HashMap<String, String>>();
		
		// Cleared so the catch rethrows unless Flag "F" was read from this body.
		StudentChildCourseStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			
			StudentChildCourseStruct.getInstance().Flag = jsonObj.getString("Flag");
			StudentChildCourseStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			JSONObject resultJsonObj = jsonObj.getJSONObject("Result");
			// The array name is read exactly as written; with Flag "F" and this key absent, the
			// catch swallows the error and detailList stays empty.
			JSONArray detailJsonArray = resultJsonObj.getJSONArray("CourseDetaiLInfo");
			
			for (int i = 0; i < detailJsonArray.length(); i++) {
				JSONObject detailJsonObj = detailJsonArray.getJSONObject(i);
				
				detailMap = new HashMap<String, String>();
				
				// The JSON CurriculumID value is stored under the struct's CourseNo key, so
				// callers find it as "CourseNo", not "CurriculumID".
				String CourseNo = detailJsonObj.getString("CurriculumID");
				String CurriculumName = detailJsonObj.getString("CurriculumName");
				String CurriculumDate = detailJsonObj.getString("CurriculumDate");
				String Score = detailJsonObj.getString("Score");
				String Organise_Name = detailJsonObj.getString("Organise_Name");
				String CurriculumPlace = detailJsonObj.getString("CurriculumPlace");
				String CurriculumType = detailJsonObj.getString("CurriculumType");
				
				detailMap.put(StudentChildCourseStruct.getInstance().CourseNo, CourseNo);
				detailMap.put(StudentChildCourseStruct.getInstance().CurriculumName, CurriculumName);
				detailMap.put(StudentChildCourseStruct.getInstance().CurriculumDate, CurriculumDate);
				detailMap.put(StudentChildCourseStruct.getInstance().Score, Score);
				// 签到状态不在返回数据中，默认为空
				detailMap.put(StudentChildCourseStruct.getInstance().SignStatus, "");
				detailMap.put(StudentChildCourseStruct.getInstance().Organise_Name, Organise_Name);
				detailMap.put(StudentChildCourseStruct.getInstance().CurriculumPlace, CurriculumPlace);
				detailMap.put(StudentChildCourseStruct.getInstance().CurriculumType, CurriculumType);

				StudentChildCourseStruct.getInstance().detailList.add(detailMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!StudentChildCourseStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
