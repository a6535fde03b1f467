/*
 * Parses a paged course-list JSON response into the shared MyCourseShouChangStruct instance.
 * getData replaces detailList, reads Flag and ErrMsg, and stores Result.TotalCount as text. It
 * then appends one nine-field map per entry of Result.DetailInfo. Each call keeps only its own
 * page. A JSONException is printed and rethrown unless Flag was already read as "F".
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseShouChangParse
{
    
    private String dataStr;
    
    /**
     * Scratch map, replaced per entry so stored maps are not changed.
     */
    private HashMap<String, String> detailMap;
    
    public MyCourseShouChangParse(String dataStr)
    {
        this.dataStr = dataStr;
    }
    
    public void getData()
    {
        // Replaced before parsing, so a failure leaves only the entries read before it.
        MyCourseShouChangStruct.getInstance().detailList = new ArrayList<HashMap<String, String>>();
        
        JSONObject jsonObject;
        // Cleared first so the catch sees "F" only from this response.
        MyCourseShouChangStruct.getInstance().Flag = "";
        try
        {
            jsonObject = new JSONObject(dataStr);
            MyCourseShouChangStruct.getInstance().Flag = jsonObject.getString("Flag");
            MyCourseShouChangStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
            
            JSONObject resultObject = jsonObject.getJSONObject("Result");
            // TotalCount is not cleared beforehand, so if parsing fails before this line it keeps
            // the value from an earlier response. It is not compared with detailList's size here.
            MyCourseShouChangStruct.getInstance().TotalCount = resultObject.getString("TotalCount");
            
            JSONArray detailInfoArray = resultObject.getJSONArray("DetailInfo");
            for (int i = 0; i < detailInfoArray.length(); i++)
            {
                JSONObject detailInfoObject = detailInfoArray.getJSONObject(i);
                
                detailMap = new HashMap<String, String>();
                
                // All nine keys are required; a missing one throws, so this entry is dropped and
                // the loop stops.
                String RowID = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().RowID);
                String CurriculumID = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().CurriculumID);
                String CurriculumBeginDate = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().CurriculumBeginDate);
                String CurriculumName = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().CurriculumName);
                String CurriculumType = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().CurriculumType);
                String CurriculumPlace = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().CurriculumPlace);
                String LecturerName = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().LecturerName);
                String Status = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().Status);
                String Lesson = detailInfoObject.getString(MyCourseShouChangStruct.getInstance().Lesson);

                detailMap.put(MyCourseShouChangStruct.getInstance().RowID, RowID);
                detailMap.put(MyCourseShouChangStruct.getInstance().CurriculumID, CurriculumID);
                detailMap.put(MyCourseShouChangStruct.getInstance().CurriculumBeginDate, CurriculumBeginDate);
                detailMap.put(MyCourseShouChangStruct.getInstance().CurriculumName, CurriculumName);
                detailMap.put(MyCourseShouChangStruct.getInstance().CurriculumType, CurriculumType);
                detailMap.put(MyCourseShouChangStruct.getInstance().CurriculumPlace, CurriculumPlace);
                detailMap.put(MyCourseShouChangStruct.getInstance().LecturerName, LecturerName);
                detailMap.put(MyCourseShouChangStruct.getInstance().Status, Status);
                detailMap.put(MyCourseShouChangStruct.getInstance().Lesson, Lesson);
                
                // Added only after all nine fields were read.
                MyCourseShouChangStruct.getInstance().detailList.add(detailMap);
            }
            
        }
        catch (JSONException e)
        {
            // The trace prints in every case, also for the "F" answer that returns normally.
            e.printStackTrace();
            // Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
            if (!MyCourseShouChangStruct.getInstance().Flag.equals("F"))
            {
                // Rethrown unchecked with the JSONException as its cause.
                throw new RuntimeException(e);
            }
        }
    }
    
}
