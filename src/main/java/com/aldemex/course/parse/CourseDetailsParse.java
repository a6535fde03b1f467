/*
 * Turns a course-detail JSON body into two shared results. Result.CourseWareList is mapped by Gson
 * onto CourseWare objects in CourseWareStruct.list, and each Result.CourseInfo entry becomes a
 * string map in CourseDetailsStruct.infoList, keyed by that struct's key-name fields. Flag and
 * ErrMsg go to CourseDetailsStruct. A JSONException is thrown on as a RuntimeException unless the
 * body's Flag was "F".
 */
package com.aldemex.course.parse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailsParse 
{
	private String dataStr;
	
	/**
	 * Replaced by a new map for each CourseInfo entry, so every row in infoList is a distinct map.
	 */
	private HashMap<String, String> infoMap;
	
	public CourseDetailsParse (String dataStr)
	{
		this.dataStr = dataStr;
	}
	
	public void getData ()
	{
		// Both lists are reset together, so after a failed parse neither keeps rows from an
		// earlier response.
		CourseWareStruct.getInstance().list = new ArrayList<CourseWare>();
		CourseDetailsStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		
		// Reset so that an "F" from an earlier response cannot hide an exception thrown while
		// parsing this one.
		CourseDetailsStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			CourseDetailsStruct.getInstance().Flag = object.getString("Flag");
			CourseDetailsStruct.getInstance().ErrMsg = object.getString("ErrMsg");
			JSONObject obj = object.getJSONObject("Result");
			// Both arrays are fetched before anything is stored, so a body missing either one
			// leaves both lists empty.
			JSONArray array = obj.getJSONArray("CourseInfo");
			JSONArray array2 = obj.getJSONArray("CourseWareList");
			
			Gson gson = new Gson();
			// Gson matches JSON names to CourseWare field names exactly: an unknown name is
			// skipped and a missing one leaves the field null. A Gson error here is not a
			// JSONException, so the catch below does not handle it.
			List<CourseWare> list = gson.fromJson(array2.toString(), new TypeToken<List<CourseWare>>(){}.getType());
			// Courseware is stored before the CourseInfo loop, so a bad CourseInfo entry still
			// leaves the full courseware list in place.
			CourseWareStruct.getInstance().list.addAll(list);
			
			// Every entry needs all 21 keys; the first missing one ends the loop and keeps only
			// the earlier rows.
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object2 = array.getJSONObject(i);
				infoMap = new HashMap<String, String>();
				
				String CurriculumName = object2.getString("CurriculumName");

				String CurriculumEnglishName = object2.getString("CurriculumEnglishName");

				String DictionaryName = object2.getString("DictionaryName");

				String Lesson = object2.getString("Lesson");

				String Score = object2.getString("Score");

				String CourceDate = object2.getString("CourceDate");

				String CourseID = object2.getString("CourseID");

				String CourseName = object2.getString("CourseName");

				String CurriculumSummary = object2.getString("CurriculumSummary");

				String CurriculumPlace = object2.getString("CurriculumPlace");

				String LecturerName = object2.getString("LecturerName");

				String LecturerID = object2.getString("LecturerID");

				String CourseManager = object2.getString("CourseManager");

				String TargetAudience = object2.getString("TargetAudience");

				String PhotoPath = object2.getString("PhotoPath");

				String ScoreStatus = object2.getString("ScoreStatus");

				String ApplyStatus = object2.getString("ApplyStatus");

				String SingStaus = object2.getString("SingStaus");

				String CollectionStatus = object2.getString("CollectionStatus");

				String ModifyCommentsStatus = object2.getString("ModifyCommentsStatus");

				String CommentUserPhoto = object2.getString("CommentUserPhoto");

				// The key fields' text equals the JSON key names, and readers use the same fields
				// to get values back.
				infoMap.put(CourseDetailsStruct.getInstance().CurriculumName, CurriculumName);
				infoMap.put(CourseDetailsStruct.getInstance().CurriculumEnglishName, CurriculumEnglishName);
				infoMap.put(CourseDetailsStruct.getInstance().DictionaryName, DictionaryName);
				infoMap.put(CourseDetailsStruct.getInstance().Lesson, Lesson);
				infoMap.put(CourseDetailsStruct.getInstance().Score, Score);
				infoMap.put(CourseDetailsStruct.getInstance().CourceDate, CourceDate);
				infoMap.put(CourseDetailsStruct.getInstance().CourseID, CourseID);
				infoMap.put(CourseDetailsStruct.getInstance().CourseName, CourseName);
				infoMap.put(CourseDetailsStruct.getInstance().CurriculumSummary, CurriculumSummary);
				infoMap.put(CourseDetailsStruct.getInstance().CurriculumPlace, CurriculumPlace);
				
				infoMap.put(CourseDetailsStruct.getInstance().LecturerName, LecturerName);
				infoMap.put(CourseDetailsStruct.getInstance().LecturerID, LecturerID);
				infoMap.put(CourseDetailsStruct.getInstance().CourseManager, CourseManager);
				infoMap.put(CourseDetailsStruct.getInstance().TargetAudience, TargetAudience);
				infoMap.put(CourseDetailsStruct.getInstance().PhotoPath, PhotoPath);
				infoMap.put(CourseDetailsStruct.getInstance().ScoreStatus, ScoreStatus);
				infoMap.put(CourseDetailsStruct.getInstance().ApplyStatus, ApplyStatus);
				infoMap.put(CourseDetailsStruct.getInstance().SingStaus, SingStaus);
				
				infoMap.put(CourseDetailsStruct.getInstance().CollectionStatus, CollectionStatus);
				infoMap.put(CourseDetailsStruct.getInstance().ModifyCommentsStatus, ModifyCommentsStatus);
				infoMap.put(CourseDetailsStruct.getInstance().CommentUserPhoto, CommentUserPhoto);
				CourseDetailsStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!CourseDetailsStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
