/*
 * Reads a grouped organisation list from JSON into the shared DiChanStruct. Result is an array of
 * groups. Each group adds one map holding its PY value to pyList and one list of organisation maps
 * to companyList, so the two lists run in parallel by index. Organisation maps hold Organise_Name,
 * Organise_Pinyin and SName under the struct's lower-case key fields.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiChanParse 
{
	private String dataStr;
	
	private HashMap<String, String> pyMap;
	
	private HashMap<String, String> companyMap;
	
	private ArrayList<HashMap<String, String>> companyChildList;
	
	public DiChanParse (String dataStr)
	{
		this.dataStr = dataStr;
	}
	
	public void getData ()
	{
		DiChanStruct.getInstance().pyList = new ArrayList<HashMap<String,String>>();
		DiChanStruct.getInstance().companyList = new ArrayList<ArrayList<HashMap<String,String>>>();
		
		DiChanStruct.getInstance().Flag = "";
		try {
			JSONObject object = new JSONObject(dataStr);
			DiChanStruct.getInstance().Flag = object.getString("Flag");
			DiChanStruct.getInstance().ErrMsg = object.getString("ErrMsg");
			// Result is an array here, not an object.
			JSONArray array = object.getJSONArray("Result");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				pyMap = new HashMap<String, String>();
				String py = obj.getString("PY");
				pyMap.put(DiChanStruct.getInstance().PY, py);
				// The PY row is stored before Company is read, so if group i lacks Company, pyList
				// ends with one more entry than companyList.
				DiChanStruct.getInstance().pyList.add(pyMap);
				
				JSONArray company = obj.getJSONArray("Company");
				// A fresh inner list per group: for {"PY":"A","Company":[x,y]}, companyList gains
				// one list of two maps at the same index as "A" in pyList.
				companyChildList = new ArrayList<HashMap<String,String>>();
				for (int j = 0; j < company.length(); j++)
				{
					JSONObject objCompany = company.getJSONObject(j);
					companyMap = new HashMap<String, String>();
					String Organise_Name = objCompany.getString("Organise_Name");

					String Organise_Pinyin = objCompany.getString("Organise_Pinyin");

					String SName = objCompany.getString("SName");

					// Map keys are DiChanStruct's lower-case texts, so the JSON value
					// Organise_Name is stored under "organise_name".
					companyMap.put(DiChanStruct.getInstance().Organise_Name, Organise_Name);
					companyMap.put(DiChanStruct.getInstance().Organise_Pinyin, Organise_Pinyin);
					companyMap.put(DiChanStruct.getInstance().SName, SName);
					companyChildList.add(companyMap);
				}
				DiChanStruct.getInstance().companyList.add(companyChildList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
			if (!DiChanStruct.getInstance().Flag.equals("F")) {
				throw new RuntimeException(e);
			}
		}
	}
}
