/*
 * Turns a company ranking JSON body into the shared RankingByCompanyStruct singleton. The
 * constructor only stores the text. getData fills Flag, ErrMsg, TotalCount and one map per
 * DetailInfo row, and callers then read these from the singleton.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingByCompanyParse {
	private String dataStr;
	private HashMap<String, String> infoMap;
	
	// 初始化
	public RankingByCompanyParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// Replaced before parsing so rows from an earlier call never remain; an early failure
		// leaves it empty.
		RankingByCompanyStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		
		// Cleared so the catch can tell a body whose Flag was read as "F" from one that failed
		// sooner, which is rethrown.
		RankingByCompanyStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			RankingByCompanyStruct.getInstance().Flag = jsonObj.getString("Flag");
			RankingByCompanyStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			// With Flag "F" and no Result, this throws, the catch swallows it, and TotalCount
			// keeps its previous value.
			JSONObject resultJsonObj = jsonObj.getJSONObject("Result");
			RankingByCompanyStruct.getInstance().TotalCount = resultJsonObj.getString("TotalCount");
			JSONArray detailJsonArray = resultJsonObj.getJSONArray("DetailInfo");
			
			for (int i = 0; i < detailJsonArray.length(); i++) {
				JSONObject detailJsonObj = detailJsonArray.getJSONObject(i);
				
				infoMap = new HashMap<String, String>();
				
				String RowID = detailJsonObj.getString("RowID");
				String Company = detailJsonObj.getString("Company");
				String Score = detailJsonObj.getString("Score");
				
				infoMap.put(RankingByCompanyStruct.getInstance().RowID, RowID);
				infoMap.put(RankingByCompanyStruct.getInstance().Company, Company);
				infoMap.put(RankingByCompanyStruct.getInstance().Score, Score);
				
				RankingByCompanyStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!RankingByCompanyStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
