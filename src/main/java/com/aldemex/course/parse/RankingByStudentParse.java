/*
 * Turns a student ranking JSON body into the RankingByStudentStruct singleton. getData reads Flag
 * and ErrMsg, then TotalCount from Result, then one map of six strings per DetailInfo entry. The
 * results can only be read from the singleton afterwards.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingByStudentParse {
	private String dataStr;
	private HashMap<String, String> infoMap;
	
	// 初始化
	public RankingByStudentParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// Replaced before parsing, so a failure leaves an empty or partial list, never the
		// previous one.
		RankingByStudentStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		
		// Cleared so that only the Flag read from this body decides the catch: an empty Flag, or
		// one that is not "F", means the exception is rethrown as a RuntimeException.
		RankingByStudentStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			RankingByStudentStruct.getInstance().Flag = jsonObj.getString("Flag");
			RankingByStudentStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			JSONObject resultJsonObj = jsonObj.getJSONObject("Result");
			// ErrMsg and TotalCount are not reset first; if parsing stops before these lines they
			// keep the previous call's values.
			RankingByStudentStruct.getInstance().TotalCount = resultJsonObj.getString("TotalCount");
			JSONArray detailJsonArray = resultJsonObj.getJSONArray("DetailInfo");
			
			for (int i = 0; i < detailJsonArray.length(); i++) {
				JSONObject detailJsonObj = detailJsonArray.getJSONObject(i);
				
				infoMap = new HashMap<String, String>();
				
				String RowID = detailJsonObj.getString("RowID");
				String Name = detailJsonObj.getString("Name");
				String Company = detailJsonObj.getString("Company");
				String Score = detailJsonObj.getString("Score");
				String ScoreUser = detailJsonObj.getString("ScoreUser");
				String PhotoPath = detailJsonObj.getString("PhotoPath");
				
				infoMap.put(RankingByStudentStruct.getInstance().RowID, RowID);
				infoMap.put(RankingByStudentStruct.getInstance().Name, Name);
				infoMap.put(RankingByStudentStruct.getInstance().Company, Company);
				infoMap.put(RankingByStudentStruct.getInstance().Score, Score);
				infoMap.put(RankingByStudentStruct.getInstance().ScoreUser, ScoreUser);
				infoMap.put(RankingByStudentStruct.getInstance().PhotoPath, PhotoPath);
				
				RankingByStudentStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!RankingByStudentStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
