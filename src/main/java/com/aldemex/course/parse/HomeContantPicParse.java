/*
 * Copies a course-picture JSON response into the shared HomeContantPicStruct instance. getData
 * replaces infoList, then reads Flag and ErrMsg. It turns each entry of Result.CouseInfo into a
 * map of fifteen string fields keyed by the struct's names and appends it to infoList. Each call
 * keeps only its own response. A JSONException is printed and rethrown unless Flag was already
 * read as "F".
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeContantPicParse
{
    /**
     * Response text fixed at construction; each getData call parses it from the start.
     */
    private String dataStr;
    
    /**
     * Scratch map, replaced for every entry so maps already in infoList are not changed.
     */
    private HashMap<String, String> infoMap;
    
    public HomeContantPicParse(String dataStr)
    {
        this.dataStr = dataStr;
    }
    
    public void getData()
    {
        // Replaced before parsing, so after a failure infoList holds only the entries read before
        // the failing one, and is empty if the failure came first.
        HomeContantPicStruct.getInstance().infoList = new ArrayList<HashMap<String, String>>();
        
        JSONObject jsonObject;
        // Cleared first so the catch sees "F" only from this response, not from an earlier one.
        HomeContantPicStruct.getInstance().Flag = "";
        try
        {
            jsonObject = new JSONObject(dataStr);
            // Flag and ErrMsg come before Result, so a failure answer without Result still leaves
            // both set.
            HomeContantPicStruct.getInstance().Flag = jsonObject.getString("Flag");
            HomeContantPicStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
            
            JSONObject resultObject = jsonObject.getJSONObject("Result");
            
            JSONArray couseInfoArray = resultObject.getJSONArray("CouseInfo");
            
            // An empty CouseInfo array leaves infoList empty without error.
            for (int i = 0; i < couseInfoArray.length(); i++)
            {
                JSONObject couseInfoObject = couseInfoArray.getJSONObject(i);
                infoMap = new HashMap<String, String>();
                
                // All fifteen keys are required; a missing one throws and ends the loop, so no
                // later entries are read and this entry is not added.
                String RowID = couseInfoObject.getString(HomeContantPicStruct.getInstance().RowID);
                
                String CurriculumID = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumID);
                
                String CurriculumName = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumName);
                
                String CurriculumEnglishName = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumEnglishName);
                
                String CurriculumType = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumType);
                
                String CurriculumSummary = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumSummary);
                
                String CurriculumBeginDate = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumBeginDate);
                
                String CurriculumEndDate = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumEndDate);
                
                String CurriculumPlace = couseInfoObject.getString(HomeContantPicStruct.getInstance().CurriculumPlace);
                
                String Lesson = couseInfoObject.getString(HomeContantPicStruct.getInstance().Lesson);
                
                String LecturerName = couseInfoObject.getString(HomeContantPicStruct.getInstance().LecturerName);
                
                String Score = couseInfoObject.getString(HomeContantPicStruct.getInstance().Score);
                
                String PhotoPath = couseInfoObject.getString(HomeContantPicStruct.getInstance().PhotoPath);
                
                String Organise_Name = couseInfoObject.getString(HomeContantPicStruct.getInstance().Organise_Name);
                
                String CourseName = couseInfoObject.getString(HomeContantPicStruct.getInstance().CourseName);
                
                infoMap.put(HomeContantPicStruct.getInstance().RowID, RowID);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumID, CurriculumID);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumName, CurriculumName);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumEnglishName, CurriculumEnglishName);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumType, CurriculumType);
                
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumSummary, CurriculumSummary);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumBeginDate, CurriculumBeginDate);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumEndDate, CurriculumEndDate);
                infoMap.put(HomeContantPicStruct.getInstance().CurriculumPlace, CurriculumPlace);
                infoMap.put(HomeContantPicStruct.getInstance().Lesson, Lesson);
                
                infoMap.put(HomeContantPicStruct.getInstance().LecturerName, LecturerName);
                infoMap.put(HomeContantPicStruct.getInstance().Score, Score);
                infoMap.put(HomeContantPicStruct.getInstance().PhotoPath, PhotoPath);
                infoMap.put(HomeContantPicStruct.getInstance().Organise_Name, Organise_Name);
                infoMap.put(HomeContantPicStruct.getInstance().CourseName, CourseName);
                
                // Added only after every field was read, so a stored map always has all fifteen
                // keys.
                HomeContantPicStruct.getInstance().infoList.add(infoMap);
            }
            
        }
        catch (JSONException e)
        {
            // The trace prints in every case, also for the "F" answer that returns normally.
            e.printStackTrace();
            // Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
            if (!HomeContantPicStruct.getInstance().Flag.equals("F"))
            {
                // The caller gets an unchecked RuntimeException with the JSONException as its
                // cause.
                throw new RuntimeException(e);
            }
        }
    }
    
}
