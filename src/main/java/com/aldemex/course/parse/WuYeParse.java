/*
 * Reads a JSON reply whose Result array holds groups, each with a PY string and a Company array,
 * and stores them in the shared WuYeStruct singleton as two parallel lists. For each group,
 * getData adds a one-entry map to pyList and then a list of company maps to companyList. The index
 * of a group is the same in both lists. Flag is cleared first, so the catch block's decision to
 * swallow a JSONException depends only on the current reply's Flag.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuYeParse {
	private String dataStr;
	private HashMap<String, String> pyMap;
	private ArrayList<HashMap<String, String>> companyChildList;
	private HashMap<String, String> companyMap;

	public WuYeParse(String data) {
		this.dataStr = data;
	}

	public void getData() {
		// Both lists are recreated on every run so that groups from an earlier reply never carry
		// over.
		WuYeStruct.getInstance().pyList = new ArrayList<HashMap<String, String>>();
		WuYeStruct.getInstance().companyList = new ArrayList<ArrayList<HashMap<String, String>>>();
		WuYeStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			WuYeStruct.getInstance().Flag = object.getString("Flag");
			WuYeStruct.getInstance().ErrMsg = object.getString("ErrMsg");

			JSONArray resultArray = object.getJSONArray("Result");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject resultObject = resultArray.getJSONObject(i);
				pyMap = new HashMap<String, String>();
				String py = resultObject.getString("PY");
				pyMap.put(WuYeStruct.getInstance().PY, py);
				// The PY entry is added before the group's companies are read. A failure inside
				// the inner loop therefore leaves pyList one entry longer than companyList.
				WuYeStruct.getInstance().pyList.add(pyMap);

				JSONArray companyArray = resultObject.getJSONArray("Company");
				// A fresh inner list per group, so each index in companyList holds only that
				// group's companies.
				companyChildList = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < companyArray.length(); j++) {
					JSONObject companyObject = companyArray.getJSONObject(j);
					companyMap = new HashMap<String, String>();
					String Organise_Name = companyObject.getString("Organise_Name");
					String Organise_Pinyin = companyObject.getString("Organise_Pinyin");
					String SName = companyObject.getString("SName");
					// Map keys come from WuYeStruct's lowercase fields, not from the JSON names.
					// Readers must look values up through those fields.
					companyMap.put(WuYeStruct.getInstance().Organise_Name, Organise_Name);
					companyMap.put(WuYeStruct.getInstance().Organise_Pinyin, Organise_Pinyin);
					companyMap.put(WuYeStruct.getInstance().SName, SName);
					companyChildList.add(companyMap);
				}
				// Added only after the whole Company array is read, which keeps group i of
				// companyList aligned with entry i of pyList.
				WuYeStruct.getInstance().companyList.add(companyChildList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!WuYeStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}

	}

}
