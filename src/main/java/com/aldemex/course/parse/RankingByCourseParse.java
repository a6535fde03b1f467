/*
 * Turns a course ranking JSON body into the RankingByCourseStruct singleton. getData reads Flag,
 * ErrMsg and TotalCount, then copies six string fields of each DetailInfo entry into its own map
 * appended to infoList. The constructor only stores the text; nothing is parsed until getData
 * runs.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingByCourseParse {
	private String dataStr;
	private HashMap<String, String> infoMap;
	
	// 初始化
	public RankingByCourseParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// A new list each call, so rows from an earlier response never remain.
		RankingByCourseStruct.getInstance().infoList = new ArrayList<HashMap<String,String>>();
		
		// Cleared first: a failure before Flag is read leaves it empty, and the catch rethrows.
		RankingByCourseStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			RankingByCourseStruct.getInstance().Flag = jsonObj.getString("Flag");
			RankingByCourseStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			JSONObject resultJsonObj = jsonObj.getJSONObject("Result");
			RankingByCourseStruct.getInstance().TotalCount = resultJsonObj.getString("TotalCount");
			JSONArray detailJsonArray = resultJsonObj.getJSONArray("DetailInfo");
			
			for (int i = 0; i < detailJsonArray.length(); i++) {
				JSONObject detailJsonObj = detailJsonArray.getJSONObject(i);
				
				// A new map per row, so every list entry is distinct; this field only holds the
				// last row afterwards.
				infoMap = new HashMap<String, String>();
				
				String RowID = detailJsonObj.getString("RowID");
				String CurriculumID = detailJsonObj.getString("CurriculumID");
				String CurriculumName = detailJsonObj.getString("CurriculumName");
				String LecturerName = detailJsonObj.getString("LecturerName");
				String Company = detailJsonObj.getString("Company");
				String Score = detailJsonObj.getString("Score");
				
				infoMap.put(RankingByCourseStruct.getInstance().RowID, RowID);
				infoMap.put(RankingByCourseStruct.getInstance().CurriculumID, CurriculumID);
				infoMap.put(RankingByCourseStruct.getInstance().CurriculumName, CurriculumName);
				infoMap.put(RankingByCourseStruct.getInstance().LecturerName, LecturerName);
				infoMap.put(RankingByCourseStruct.getInstance().Company, Company);
				infoMap.put(RankingByCourseStruct.getInstance().Score, Score);
				
				RankingByCourseStruct.getInstance().infoList.add(infoMap);
			}
		} catch (JSONException e) {
			// If a row lacks one of the six keys after Flag "F" was read, the rows before it stay
			// in infoList and the rest are dropped.
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!RankingByCourseStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
