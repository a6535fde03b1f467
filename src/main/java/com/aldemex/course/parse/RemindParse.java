/*
 * Parses a reminder JSON body into the RemindStruct singleton. getData reads Flag, ErrMsg and
 * RemindHour, then copies each DetailInfo entry's curriculum ID, name, begin date and end date
 * into a map in detailList. Only the singleton carries the results to callers.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindParse {
	private String dataStr;
	private HashMap<String, String> detailMap;
	
	// 初始化
	public RemindParse(String str) {
		dataStr = str;
	}
	
	public void getData() {
		// Replaced on each call, so an early failure leaves an empty list rather than old rows.
		RemindStruct.getInstance().detailList = new ArrayList<HashMap<String, String>>();
		
		// Cleared so that only a Flag of "F" read from this body lets a later JSON error pass
		// silently.
		RemindStruct.getInstance().Flag = "";
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			
			RemindStruct.getInstance().Flag = jsonObj.getString("Flag");
			RemindStruct.getInstance().ErrMsg = jsonObj.getString("ErrMsg");
			
			JSONObject resultJsonObj = jsonObj.getJSONObject("Result");
			// RemindHour is not reset per call; a failure before this line keeps the earlier
			// value.
			RemindStruct.getInstance().RemindHour = resultJsonObj.getString("RemindHour");
			JSONArray detailJsonArray = resultJsonObj.getJSONArray("DetailInfo");
			
			for (int i = 0; i < detailJsonArray.length(); i++) {
				JSONObject detailJsonObj = detailJsonArray.getJSONObject(i);
				
				detailMap = new HashMap<String, String>();
				
				String CurriculumID = detailJsonObj.getString("CurriculumID");
				String CurriculumName = detailJsonObj.getString("CurriculumName");
				String CurriculumBeginDate = detailJsonObj.getString("CurriculumBeginDate");
				String CurriculumEndDate = detailJsonObj.getString("CurriculumEndDate");
				
				detailMap.put(RemindStruct.getInstance().CurriculumID, CurriculumID);
				detailMap.put(RemindStruct.getInstance().CurriculumName, CurriculumName);
				detailMap.put(RemindStruct.getInstance().CurriculumBeginDate, CurriculumBeginDate);
				detailMap.put(RemindStruct.getInstance().CurriculumEndDate, CurriculumEndDate);

				RemindStruct.getInstance().detailList.add(detailMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!RemindStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
