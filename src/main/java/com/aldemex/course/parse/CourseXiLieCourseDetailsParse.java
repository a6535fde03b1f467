package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the CourseInfo array of a response into CourseXiLieCourseDetailsStruct.infoList, four
 * string fields per entry.
 */
public class CourseXiLieCourseDetailsParse 
{
	private String dataStr;
	
	private HashMap<String, String> infoMap;
	
	public CourseXiLieCourseDetailsParse (String dataStr)
	{
		this.dataStr = dataStr;
	}
	
	/**
	 * infoList is replaced before parsing. A missing key stops parsing at that entry and keeps the
	 * earlier ones; the JSONException is thrown on unless Flag "F" was read.
	 */
	public void getData ()
	{
		CourseXiLieCourseDetailsStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		CourseXiLieCourseDetailsStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			CourseXiLieCourseDetailsStruct.getInstance().Flag = object.getString("Flag");
			CourseXiLieCourseDetailsStruct.getInstance().ErrMsg = object.getString("ErrMsg");
			
			JSONObject obj = object.getJSONObject("Result");
			JSONArray array = obj.getJSONArray("CourseInfo");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object2 = array.getJSONObject(i);
				infoMap = new HashMap<String, String>();
				
				String CurriculumID = object2.getString("CurriculumID");

				String CurriculumName = object2.getString("CurriculumName");

				String CurriculumEnglishName = object2.getString("CurriculumEnglishName");

				String CurriculumType = object2.getString("CurriculumType");

				infoMap.put(CourseXiLieCourseDetailsStruct.getInstance().CurriculumID, CurriculumID);
				infoMap.put(CourseXiLieCourseDetailsStruct.getInstance().CurriculumName, CurriculumName);
				infoMap.put(CourseXiLieCourseDetailsStruct.getInstance().CurriculumEnglishName, CurriculumEnglishName);
				infoMap.put(CourseXiLieCourseDetailsStruct.getInstance().CurriculumType, CurriculumType);
				CourseXiLieCourseDetailsStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!CourseXiLieCourseDetailsStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
