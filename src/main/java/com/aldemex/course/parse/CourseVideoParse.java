/*
 * Reads a video-list JSON body into the shared CourseVideoStruct. Flag and ErrMsg are copied over,
 * and each Result.DetailInfo entry becomes a map of eight strings appended to infoList. Map keys
 * are the struct's key-name fields, so readers fetch values through the same fields.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseVideoParse 
{
	private String dataStr;
	
	/**
	 * A new map is made for each entry, so rows never share a map.
	 */
	private HashMap<String, String> infoMap;
	
	public CourseVideoParse (String dataStr)
	{
		this.dataStr = dataStr;
	}
	
	/**
	 * infoList is reset first. A missing key or bad JSON ends parsing with the entries read so
	 * far, and the JSONException is thrown on unless Flag "F" was read.
	 */
	public void getData ()
	{
		CourseVideoStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		// Cleared so that only a Flag read from this body can stop the exception from being thrown
		// on.
		CourseVideoStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			// Read before Result, so a body like {"Flag":"F","ErrMsg":"none"} with no Result
			// returns normally with an empty infoList.
			CourseVideoStruct.getInstance().Flag = object.getString("Flag");
			CourseVideoStruct.getInstance().ErrMsg = object.getString("ErrMsg");
			JSONObject obj = object.getJSONObject("Result");
			JSONArray array = obj.getJSONArray("DetailInfo");
			
			// Every entry needs all eight keys: VideoID, Title, Introduction, VideoContent,
			// Picture, Url, Lecturer and Date.
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object2 = array.getJSONObject(i);
				infoMap = new HashMap<String, String>();
				
				String VideoID = object2.getString("VideoID");

				String Title = object2.getString("Title");

				String Introduction = object2.getString("Introduction");

				String VideoContent = object2.getString("VideoContent");

				String Picture = object2.getString("Picture");

				String Url = object2.getString("Url");

				String Lecturer = object2.getString("Lecturer");

				String Date = object2.getString("Date");

				
				// Key fields hold their own names as text, so VideoID is stored under "VideoID".
				infoMap.put(CourseVideoStruct.getInstance().VideoID, VideoID);
				infoMap.put(CourseVideoStruct.getInstance().Title, Title);
				infoMap.put(CourseVideoStruct.getInstance().Introduction, Introduction);
				infoMap.put(CourseVideoStruct.getInstance().VideoContent, VideoContent);
				infoMap.put(CourseVideoStruct.getInstance().Picture, Picture);
				infoMap.put(CourseVideoStruct.getInstance().Url, Url);
				
				infoMap.put(CourseVideoStruct.getInstance().Lecturer, Lecturer);
				infoMap.put(CourseVideoStruct.getInstance().Date, Date);
				CourseVideoStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!CourseVideoStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
