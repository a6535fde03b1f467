/*
 * Reads a JSON reply with Flag, ErrMsg and a Result object whose LecturerInfo array holds one
 * entry per learner record, and stores the outcome in the shared StudentDetailsStruct singleton.
 * Callers must run getData before reading that singleton. Each run turns every array element into
 * its own map, keyed by the struct's key-name fields, and appends it to a freshly created
 * infoList. Flag is cleared first so that the catch block judges only the current reply.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDetailsParse {
	/**
	 * Raw reply text passed to the constructor; getData parses it on every call and never changes
	 * it.
	 */
	private String dataStr;
	private HashMap<String, String> infoMap;

	public StudentDetailsParse(String data) {
		this.dataStr = data;
	}

	public void getData() {
		// A new list is assigned rather than the old one cleared, so a list handed out by an
		// earlier run keeps its contents, while a failed parse leaves only the entries read before
		// the failure.
		StudentDetailsStruct.getInstance().infoList = new ArrayList<HashMap<String, String>>();
		StudentDetailsStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			StudentDetailsStruct.getInstance().Flag = object.getString("Flag");
			StudentDetailsStruct.getInstance().ErrMsg = object.getString("ErrMsg");

			JSONArray resultArray = object.getJSONObject("Result").getJSONArray("LecturerInfo");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject infoObject = resultArray.getJSONObject(i);
				// Allocated again on every pass, so each list entry is a separate map even though
				// the reference is kept in a field.
				infoMap = new HashMap<String, String>();
				String Learner = infoObject.getString("Learner");
				String Company = infoObject.getString("Company");
				String LearnScore = infoObject.getString("LearnScore");
				String PhotoPath = infoObject.getString("PhotoPath");
				String LecturerID = infoObject.getString("LecturerID");
				String Score = infoObject.getString("Score");
				String LecturerName = infoObject.getString("LecturerName");
				String CourseScore = infoObject.getString("CourseScore");
				String LecturerSummary = infoObject.getString("LecturerSummary");
				// Keys come from the struct's fields, not from literals, so a reader that looks
				// values up through the same fields stays in step with the writer.
				infoMap.put(StudentDetailsStruct.getInstance().Learner, Learner);
				infoMap.put(StudentDetailsStruct.getInstance().Company, Company);
				infoMap.put(StudentDetailsStruct.getInstance().LearnScore, LearnScore);
				infoMap.put(StudentDetailsStruct.getInstance().PhotoPath, PhotoPath);
				infoMap.put(StudentDetailsStruct.getInstance().LecturerID, LecturerID);
				infoMap.put(StudentDetailsStruct.getInstance().Score, Score);
				infoMap.put(StudentDetailsStruct.getInstance().LecturerName, LecturerName);
				infoMap.put(StudentDetailsStruct.getInstance().CourseScore, CourseScore);
				infoMap.put(StudentDetailsStruct.getInstance().LecturerSummary, LecturerSummary);
				StudentDetailsStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!StudentDetailsStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}

	}

}
