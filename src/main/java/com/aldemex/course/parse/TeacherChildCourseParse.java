/*
 * Reads a JSON reply whose rows sit under Result, then CourseDetaiLInfo, and loads them into the
 * shared TeacherChildCourseStruct singleton. getData replaces detailList with a new list and adds
 * one map per row, with seven string values keyed by the struct's key-name fields. Flag is reset
 * before parsing and then set from the reply. In the catch block that value decides whether a
 * JSONException is swallowed or rethrown unchecked.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherChildCourseParse {
	private String dataStr;
	private HashMap<String, String> detailMap;

	public TeacherChildCourseParse(String data) {
		this.dataStr = data;
	}

	public void getData() {
		// A fresh list per run means rows from an earlier reply never mix with this one.
		TeacherChildCourseStruct.getInstance().detailList = new ArrayList<HashMap<String, String>>();
		TeacherChildCourseStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			TeacherChildCourseStruct.getInstance().Flag = object.getString("Flag");
			TeacherChildCourseStruct.getInstance().ErrMsg = object.getString("ErrMsg");

			// Both levels must be present. A missing Result object or a missing or non-array
			// CourseDetaiLInfo throws before any row is added, which leaves detailList empty.
			JSONArray resultArray = object.getJSONObject("Result").getJSONArray("CourseDetaiLInfo");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject detailObject = resultArray.getJSONObject(i);
				// New map for each row so that list entries do not share state.
				detailMap = new HashMap<String, String>();
				String CurriculumID = detailObject.getString("CurriculumID");
				String CurriculumName = detailObject.getString("CurriculumName");
				String CurriculumDate = detailObject.getString("CurriculumDate");
				String Score = detailObject.getString("Score");
				String CurriculumPlace = detailObject.getString("CurriculumPlace");
				String Organise_Name = detailObject.getString("Organise_Name");
				String CurriculumType = detailObject.getString("CurriculumType");

				detailMap.put(TeacherChildCourseStruct.getInstance().CurriculumID, CurriculumID);
				detailMap.put(TeacherChildCourseStruct.getInstance().CurriculumName, CurriculumName);
				detailMap.put(TeacherChildCourseStruct.getInstance().CurriculumDate, CurriculumDate);
				detailMap.put(TeacherChildCourseStruct.getInstance().Score, Score);
				detailMap.put(TeacherChildCourseStruct.getInstance().CurriculumPlace, CurriculumPlace);
				detailMap.put(TeacherChildCourseStruct.getInstance().Organise_Name, Organise_Name);
				detailMap.put(TeacherChildCourseStruct.getInstance().CurriculumType, CurriculumType);

				// Rows are appended in array order, so list index i matches element i of the
				// reply.
				TeacherChildCourseStruct.getInstance().detailList.add(detailMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!TeacherChildCourseStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}

	}

}
