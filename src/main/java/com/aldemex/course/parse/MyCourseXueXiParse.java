/*
 * Parses a paged course-list JSON response into the shared MyCourseXueXiStruct instance. getData
 * replaces detailList, reads Flag and ErrMsg, and keeps Result.TotalCount as text. It appends one
 * nine-field map per entry of Result.DetailInfo, so each call holds only its own page. A
 * JSONException is printed and rethrown unless Flag was already read as "F".
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseXueXiParse
{
    
    private String dataStr;
    
    /**
     * Scratch map, replaced per entry so maps already stored stay unchanged.
     */
    private HashMap<String, String> detailMap;
    
    public MyCourseXueXiParse(String dataStr)
    {
        this.dataStr = dataStr;
    }
    
    public void getData()
    {
        // Replaced before parsing; after a failure it holds only the entries read before it.
        MyCourseXueXiStruct.getInstance().detailList = new ArrayList<HashMap<String, String>>();
        
        JSONObject jsonObject;
        // Cleared first so the catch sees "F" only from this response's Flag.
        MyCourseXueXiStruct.getInstance().Flag = "";
        try
        {
            jsonObject = new JSONObject(dataStr);
            MyCourseXueXiStruct.getInstance().Flag = jsonObject.getString("Flag");
            MyCourseXueXiStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
            
            JSONObject resultObject = jsonObject.getJSONObject("Result");
            // Not cleared first, so a parse that fails earlier leaves the previous response's
            // TotalCount in place.
            MyCourseXueXiStruct.getInstance().TotalCount = resultObject.getString("TotalCount");
            
            JSONArray detailInfoArray = resultObject.getJSONArray("DetailInfo");
            for (int i = 0; i < detailInfoArray.length(); i++)
            {
                JSONObject detailInfoObject = detailInfoArray.getJSONObject(i);
                
                detailMap = new HashMap<String, String>();
                
                // Each of the nine keys must be present; a missing one throws, drops this entry
                // and stops the loop.
                String RowID = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().RowID);
                String CurriculumID = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().CurriculumID);
                String CurriculumBeginDate = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().CurriculumBeginDate);
                String CurriculumName = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().CurriculumName);
                String CurriculumType = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().CurriculumType);
                String CurriculumPlace = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().CurriculumPlace);
                String LecturerName = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().LecturerName);
                String Status = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().Status);
                String Lesson = detailInfoObject.getString(MyCourseXueXiStruct.getInstance().Lesson);

                detailMap.put(MyCourseXueXiStruct.getInstance().RowID, RowID);
                detailMap.put(MyCourseXueXiStruct.getInstance().CurriculumID, CurriculumID);
                detailMap.put(MyCourseXueXiStruct.getInstance().CurriculumBeginDate, CurriculumBeginDate);
                detailMap.put(MyCourseXueXiStruct.getInstance().CurriculumName, CurriculumName);
                detailMap.put(MyCourseXueXiStruct.getInstance().CurriculumType, CurriculumType);
                detailMap.put(MyCourseXueXiStruct.getInstance().CurriculumPlace, CurriculumPlace);
                detailMap.put(MyCourseXueXiStruct.getInstance().LecturerName, LecturerName);
                detailMap.put(MyCourseXueXiStruct.getInstance().Status, Status);
                detailMap.put(MyCourseXueXiStruct.getInstance().Lesson, Lesson);
                
                // Added only once all nine fields are read.
                MyCourseXueXiStruct.getInstance().detailList.add(detailMap);
            }
            
        }
        catch (JSONException e)
        {
            // The trace prints in every case, including the "F" answer that returns normally.
            e.printStackTrace();
            // Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
            if (!MyCourseXueXiStruct.getInstance().Flag.equals("F"))
            {
                // Rethrown unchecked, with the JSONException as its cause.
                throw new RuntimeException(e);
            }
        }
    }
    
}
