/*
 * Reads a JSON reply with Flag, ErrMsg and a LecturerInfo array nested in Result, and fills the
 * shared TeacherDetailsStruct singleton. getData resets Flag and infoList, reads the header
 * fields, and then builds one map of eleven strings per array element, keyed by the struct's
 * fields. Any JSONException is printed. It is then suppressed only when the reply already declared
 * Flag "F", so callers see either a completed parse, a reported failure, or an unchecked
 * exception.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDetailsParse {
	private String dataStr;
	private HashMap<String, String> infoMap;

	public TeacherDetailsParse(String data) {
		this.dataStr = data;
	}

	public void getData() {
		TeacherDetailsStruct.getInstance().infoList = new ArrayList<HashMap<String, String>>();
		// Reset before parsing. If an earlier reply had set "F" and this one broke before its own
		// Flag was read, the stale value would otherwise swallow the error.
		TeacherDetailsStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			// If Flag is absent the exception fires here, and the parse throws.
			TeacherDetailsStruct.getInstance().Flag = object.getString("Flag");
			TeacherDetailsStruct.getInstance().ErrMsg = object.getString("ErrMsg");

			// Example: a reply with Flag "F", some ErrMsg and no Result throws here. The catch
			// sees "F" and returns normally, leaving ErrMsg set and infoList empty.
			JSONArray resultArray = object.getJSONObject("Result").getJSONArray("LecturerInfo");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject infoObject = resultArray.getJSONObject(i);
				// Allocated per element so that no two list entries share a map.
				infoMap = new HashMap<String, String>();
				String LecturerID = infoObject.getString("LecturerID");
				String LecturerNo = infoObject.getString("LecturerNo");
				String LecturerName = infoObject.getString("LecturerName");
				String Position = infoObject.getString("Position");
				String Company = infoObject.getString("Company");
				String PhotoPath = infoObject.getString("PhotoPath");
				String LecturerSummary = infoObject.getString("LecturerSummary");
				String Score = infoObject.getString("Score");
				String LearnScore = infoObject.getString("LearnScore");
				String ScoreUser = infoObject.getString("ScoreUser");
				String CourseScore = infoObject.getString("CourseScore");

				// Keys come from the struct's fields, so a reader looking values up through those
				// fields matches the writer.
				infoMap.put(TeacherDetailsStruct.getInstance().LecturerID, LecturerID);
				infoMap.put(TeacherDetailsStruct.getInstance().LecturerNo, LecturerNo);
				infoMap.put(TeacherDetailsStruct.getInstance().LecturerName, LecturerName);
				infoMap.put(TeacherDetailsStruct.getInstance().Position, Position);
				infoMap.put(TeacherDetailsStruct.getInstance().Company, Company);
				infoMap.put(TeacherDetailsStruct.getInstance().PhotoPath, PhotoPath);
				infoMap.put(TeacherDetailsStruct.getInstance().LecturerSummary, LecturerSummary);
				infoMap.put(TeacherDetailsStruct.getInstance().Score, Score);
				infoMap.put(TeacherDetailsStruct.getInstance().LearnScore, LearnScore);
				infoMap.put(TeacherDetailsStruct.getInstance().ScoreUser, ScoreUser);
				infoMap.put(TeacherDetailsStruct.getInstance().CourseScore, CourseScore);

				// Each completed map is added only after all eleven reads succeed, so a missing
				// key leaves no partial map in the list.
				TeacherDetailsStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!TeacherDetailsStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}

	}

}
