/*
 * Reads a JSON reply in which Result is itself an array of course entries, and stores the entries
 * in the shared TeacherCourseStruct singleton. getData clears Flag, creates a new courseList, and
 * then adds one map per element with nine string values. The map keys are taken from the struct's
 * key-name fields. Flag from the reply decides in the catch block whether a JSONException ends
 * quietly or is rethrown as a RuntimeException.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCourseParse {
	private String dataStr;
	private HashMap<String, String> detailMap;

	public TeacherCourseParse(String data) {
		this.dataStr = data;
	}

	public void getData() {
		// Replaced on every run, so a failed parse leaves only the entries read before the
		// exception.
		TeacherCourseStruct.getInstance().courseList = new ArrayList<HashMap<String, String>>();
		TeacherCourseStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			TeacherCourseStruct.getInstance().Flag = object.getString("Flag");
			TeacherCourseStruct.getInstance().ErrMsg = object.getString("ErrMsg");

			// Unlike the lecturer replies, this reply has no wrapper object around the array. If
			// Result is an object here, getJSONArray throws.
			JSONArray resultArray = object.getJSONArray("Result");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject detailObject = resultArray.getJSONObject(i);
				// A separate map for each element keeps the list entries independent.
				detailMap = new HashMap<String, String>();
				String CurriculumName = detailObject.getString("CurriculumName");
				String Score = detailObject.getString("Score");
				String CurriculumSummary = detailObject.getString("CurriculumSummary");
				String Company = detailObject.getString("Company");
				String CurriculumType = detailObject.getString("CurriculumType");
				String LecturerName = detailObject.getString("LecturerName");
				String PhotoPath = detailObject.getString("PhotoPath");
				String Count = detailObject.getString("Count");
				String CurriculumID = detailObject.getString("CurriculumID");

				// Each value is stored under the struct's matching field, so readers must use
				// those same fields as lookup keys.
				detailMap.put(TeacherCourseStruct.getInstance().CurriculumName, CurriculumName);
				detailMap.put(TeacherCourseStruct.getInstance().Score, Score);
				detailMap.put(TeacherCourseStruct.getInstance().CurriculumSummary, CurriculumSummary);
				detailMap.put(TeacherCourseStruct.getInstance().Company, Company);
				detailMap.put(TeacherCourseStruct.getInstance().CurriculumType, CurriculumType);
				detailMap.put(TeacherCourseStruct.getInstance().LecturerName, LecturerName);
				detailMap.put(TeacherCourseStruct.getInstance().PhotoPath, PhotoPath);
				detailMap.put(TeacherCourseStruct.getInstance().Count, Count);
				detailMap.put(TeacherCourseStruct.getInstance().CurriculumID, CurriculumID);

				// Entries are added in reply order, so position i in courseList is element i of
				// Result.
				TeacherCourseStruct.getInstance().courseList.add(detailMap);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!TeacherCourseStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}

	}

}
