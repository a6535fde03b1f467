/*
 * Turns a JSON body of course comments into rows in the shared CourseDetailsCommentStruct. The
 * constructor only keeps the text. getData copies Flag, ErrMsg and Result.TotalCount onto the
 * singleton and adds one string map per Result.DetailInfo entry to its detailList. Maps are keyed
 * by the struct's key-name fields, so readers look values up through those same fields.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailsCommentParse 
{
	private String dataStr;
	
	private HashMap<String, String> detailMap;
	
	public CourseDetailsCommentParse (String dataStr)
	{
		this.dataStr = dataStr;
	}
	
	/**
	 * detailList is replaced before parsing, so rows from an earlier call never survive. A missing
	 * key or malformed JSON throws a JSONException, which is thrown on unless Flag "F" was read.
	 * Rows read before the failure stay and later rows are dropped.
	 */
	public void getData ()
	{
		CourseDetailsCommentStruct.getInstance().detailList = new ArrayList<HashMap<String,String>>();
		// Cleared first so that only a Flag read from this body can keep the catch block from
		// throwing.
		CourseDetailsCommentStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			// Read before anything else, so {"Flag":"F","ErrMsg":"x"} with no Result fails at
			// Result yet returns normally with an empty detailList.
			CourseDetailsCommentStruct.getInstance().Flag = object.getString("Flag");
			CourseDetailsCommentStruct.getInstance().ErrMsg = object.getString("ErrMsg");
			JSONObject obj = object.getJSONObject("Result");
			// ErrMsg and TotalCount are not cleared beforehand, so a failure before they are read
			// leaves values from an earlier call.
			CourseDetailsCommentStruct.getInstance().TotalCount = obj.getString("TotalCount");
			JSONArray array = obj.getJSONArray("DetailInfo");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object2 = array.getJSONObject(i);
				detailMap = new HashMap<String, String>();
				
				String RowID = object2.getString("RowID");

				String ScoreID = object2.getString("ScoreID");

				String Score = object2.getString("Score");

				String Comment = object2.getString("Comment");

				String IsAnonymous = object2.getString("IsAnonymous");

				String PhotoPath = object2.getString("PhotoPath");

				String SignStatus = object2.getString("SignStatus");

				String Replys = object2.getString("Replys");

				String ScoreUser = object2.getString("ScoreUser");

				String AType = object2.getString("AType");

				String AId = object2.getString("AId");

				// Each key field holds its own name as text, so a row stores the Score value under
				// "Score".
				detailMap.put(CourseDetailsCommentStruct.getInstance().RowID, RowID);
				detailMap.put(CourseDetailsCommentStruct.getInstance().ScoreID, ScoreID);
				detailMap.put(CourseDetailsCommentStruct.getInstance().Score, Score);
				detailMap.put(CourseDetailsCommentStruct.getInstance().Comment, Comment);
				detailMap.put(CourseDetailsCommentStruct.getInstance().IsAnonymous, IsAnonymous);
				detailMap.put(CourseDetailsCommentStruct.getInstance().PhotoPath, PhotoPath);
				detailMap.put(CourseDetailsCommentStruct.getInstance().SignStatus, SignStatus);
				detailMap.put(CourseDetailsCommentStruct.getInstance().Replys, Replys);
				detailMap.put(CourseDetailsCommentStruct.getInstance().ScoreUser, ScoreUser);
				detailMap.put(CourseDetailsCommentStruct.getInstance().AType, AType);
				detailMap.put(CourseDetailsCommentStruct.getInstance().AId, AId);
				CourseDetailsCommentStruct.getInstance().detailList.add(detailMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!CourseDetailsCommentStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
