/*
 * Turns a teacher ranking JSON body into the RankingByTeacherStruct singleton, copying six string
 * fields of each DetailInfo entry into a map in infoList. getData must run before the singleton is
 * read; the constructor only keeps the text.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingByTeacherParse {
	private String dataStr;
	private HashMap<String, String> infoMap;
	
	// 初始化
	public RankingByTeacherParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// A new list each call, so stale rows never survive.
		RankingByTeacherStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		
		// Cleared so the catch rethrows any failure that happens before Flag is read from this
		// body.
		RankingByTeacherStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			RankingByTeacherStruct.getInstance().Flag = jsonObj.getString("Flag");
			RankingByTeacherStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			// For example, a body with Flag "F" and no Result throws here; the catch swallows it,
			// leaving infoList empty and TotalCount unchanged.
			JSONObject resultJsonObj = jsonObj.getJSONObject("Result");
			RankingByTeacherStruct.getInstance().TotalCount = resultJsonObj.getString("TotalCount");
			JSONArray detailJsonArray = resultJsonObj.getJSONArray("DetailInfo");
			
			for (int i = 0; i < detailJsonArray.length(); i++) {
				JSONObject detailJsonObj = detailJsonArray.getJSONObject(i);
				
				// One map per row; its keys are the struct's name fields, so callers look values
				// up through those same fields.
				infoMap = new HashMap<String, String>();
				
				String RowID = detailJsonObj.getString("RowID");
				String LecturerID = detailJsonObj.getString("LecturerID");
				String LecturerName = detailJsonObj.getString("LecturerName");
				String Company = detailJsonObj.getString("Company");
				String Score = detailJsonObj.getString("Score");
				String PhotoPath = detailJsonObj.getString("PhotoPath");
				
				infoMap.put(RankingByTeacherStruct.getInstance().RowID, RowID);
				infoMap.put(RankingByTeacherStruct.getInstance().LecturerID, LecturerID);
				infoMap.put(RankingByTeacherStruct.getInstance().LecturerName, LecturerName);
				infoMap.put(RankingByTeacherStruct.getInstance().Company, Company);
				infoMap.put(RankingByTeacherStruct.getInstance().Score, Score);
				infoMap.put(RankingByTeacherStruct.getInstance().PhotoPath, PhotoPath);
				
				RankingByTeacherStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!RankingByTeacherStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
