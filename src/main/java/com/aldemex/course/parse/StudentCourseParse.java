/*
 * Parses a student course JSON body into the StudentCourseStruct singleton. getData reads Flag and
 * ErrMsg, then copies ten string fields of each object in the Result array into its own map in
 * courseList. Unlike the ranking parsers, Result here is an array with no count field.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCourseParse {
	private String dataStr;
	private HashMap<String, String> detailMap;
	
	// 初始化
	public StudentCourseParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// Replaced on each call, so courseList never keeps rows from an earlier response.
		StudentCourseStruct.getInstance().courseList = new ArrayList<HashMap<String, String>>();
		
		// Cleared so the catch rethrows any failure that happens before Flag is read.
		StudentCourseStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			
			StudentCourseStruct.getInstance().Flag = jsonObj.getString("Flag");
			StudentCourseStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			// getJSONArray throws if Result is absent or not an array; with Flag "F" that is
			// swallowed and courseList stays empty.
			JSONArray resultJsonArray = jsonObj.getJSONArray("Result");

			for (int i = 0; i < resultJsonArray.length(); i++) {
				JSONObject detailJsonObj = resultJsonArray.getJSONObject(i);
				
				// A new map per row keeps list entries distinct; its keys come from the struct's
				// fields, which match the JSON names.
				detailMap = new HashMap<String, String>();
				
				String CurriculumName = detailJsonObj.getString("CurriculumName");
				String Score = detailJsonObj.getString("Score");
				String CurriculumSummary = detailJsonObj.getString("CurriculumSummary");
				String LecturerName = detailJsonObj.getString("LecturerName");
				// If a row lacks any of the ten keys after Flag "F" was read, earlier rows stay in
				// courseList and later ones are dropped.
				String LecturerId = detailJsonObj.getString("LecturerId");
				String Company = detailJsonObj.getString("Company");
				String PhotoPath = detailJsonObj.getString("PhotoPath");
				String Count = detailJsonObj.getString("Count");
				String CurriculumID = detailJsonObj.getString("CurriculumID");
				String CurriculumType = detailJsonObj.getString("CurriculumType");
				
				detailMap.put(StudentCourseStruct.getInstance().CurriculumName, CurriculumName);
				detailMap.put(StudentCourseStruct.getInstance().Score, Score);
				detailMap.put(StudentCourseStruct.getInstance().CurriculumSummary, CurriculumSummary);
				detailMap.put(StudentCourseStruct.getInstance().LecturerName, LecturerName);
				detailMap.put(StudentCourseStruct.getInstance().LecturerId, LecturerId);
				detailMap.put(StudentCourseStruct.getInstance().Company, Company);
				detailMap.put(StudentCourseStruct.getInstance().PhotoPath, PhotoPath);
				detailMap.put(StudentCourseStruct.getInstance().Count, Count);
				detailMap.put(StudentCourseStruct.getInstance().CurriculumID, CurriculumID);
				detailMap.put(StudentCourseStruct.getInstance().CurriculumType, CurriculumType);

				StudentCourseStruct.getInstance().courseList.add(detailMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!StudentCourseStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
