/*
 * Reads a course-series JSON body into the shared CourseXiLieDetailsStruct. Flag and ErrMsg are
 * copied, and each Result.CourseSeriesInfo entry becomes a map appended to infoList, keyed by the
 * struct's key-name fields.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseXiLieDetailsParse 
{
	private String dataStr;
	
	private HashMap<String, String> infoMap;
	
	public CourseXiLieDetailsParse (String dataStr)
	{
		this.dataStr = dataStr;
	}
	
	/**
	 * infoList is replaced first. All eight keys are required: a missing one throws a
	 * JSONException, which is thrown on unless Flag "F" was read, leaving only the rows read
	 * before it.
	 */
	public void getData ()
	{
		CourseXiLieDetailsStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		// Reset so a leftover "F" from an earlier call cannot hide a failure in this body.
		CourseXiLieDetailsStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			CourseXiLieDetailsStruct.getInstance().Flag = object.getString("Flag");
			CourseXiLieDetailsStruct.getInstance().ErrMsg = object.getString("ErrMsg");
			JSONObject obj = object.getJSONObject("Result");
			// The rows come from CourseSeriesInfo, and a body lacking it throws before any row is
			// added.
			JSONArray array = obj.getJSONArray("CourseSeriesInfo");
			// An empty array leaves infoList empty with no error.
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object2 = array.getJSONObject(i);
				infoMap = new HashMap<String, String>();
				
				String CourseID = object2.getString("CourseID");

				String CourseNo = object2.getString("CourseNo");

				String CourseName = object2.getString("CourseName");

				String CourseEnglishName = object2.getString("CourseEnglishName");

				String Lesson = object2.getString("Lesson");

				String Score = object2.getString("Score");

				String CourseSummary = object2.getString("CourseSummary");

				String SeriesDate = object2.getString("SeriesDate");

				// Each key field's text equals the JSON key, so a row read from
				// {"CourseNo":"C01",...} holds "C01" under "CourseNo".
				infoMap.put(CourseXiLieDetailsStruct.getInstance().CourseID, CourseID);
				infoMap.put(CourseXiLieDetailsStruct.getInstance().CourseNo, CourseNo);
				infoMap.put(CourseXiLieDetailsStruct.getInstance().CourseName, CourseName);
				infoMap.put(CourseXiLieDetailsStruct.getInstance().CourseEnglishName, CourseEnglishName);
				infoMap.put(CourseXiLieDetailsStruct.getInstance().Lesson, Lesson);
				
				infoMap.put(CourseXiLieDetailsStruct.getInstance().Score, Score);
				infoMap.put(CourseXiLieDetailsStruct.getInstance().CourseSummary, CourseSummary);
				infoMap.put(CourseXiLieDetailsStruct.getInstance().SeriesDate, SeriesDate);
				CourseXiLieDetailsStruct.getInstance().infoList.add(infoMap);
			}
			
		} catch (JSONException e) {
			// Printed for every failure; only the throw depends on Flag.
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!CourseXiLieDetailsStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
