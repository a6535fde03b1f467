/*
 * Turns a paged home-list JSON response into the shared HomeContantListStruct instance, grouping
 * courses under their day. getData reads Flag and ErrMsg, then Result.TotalCount. For each
 * Result.DetailInfo entry it appends one date map to dateList and that day's list of course maps
 * to courseList, counting courses in nowCount. With cleanFlag false these add to the data of
 * earlier calls, so pages accumulate. A full parse ends by telling the callback whether nowCount
 * differs from TotalCount.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeContantListParse
{
    private String dataStr;
    
    /**
     * Scratch fields, each replaced by a fresh object before it is filled, so maps and lists
     * already stored are never changed by a later entry.
     */
    private ArrayList<HashMap<String, String>> courseChildList;
    
    private HashMap<String, String> dateMap;
    
    private HashMap<String, String> courseMap;
    
    /**
     * Gets true when the number of courses parsed so far differs from TotalCount, and false when
     * they are equal.
     */
    public interface CallBack
    {
        /**
         * is show bottom
         */
        public void notice(boolean isShow);
    }
    
    /**
     * Notified only when getData finishes without a JSONException.
     */
    CallBack callBack;
    
    public HomeContantListParse(String dataStr, CallBack callBack)
    {
        this.dataStr = dataStr;
        this.callBack = callBack;
    }
    
    /**
     * The first call must pass true, because the struct's lists start null and only this branch
     * creates them. False appends this response after earlier pages.
     */
    public void getData(boolean cleanFlag)
    {
        if (cleanFlag)
        {
            HomeContantListStruct.getInstance().dateList = new ArrayList<HashMap<String, String>>();
            HomeContantListStruct.getInstance().courseList = new ArrayList<ArrayList<HashMap<String, String>>>();
            HomeContantListStruct.getInstance().nowCount = 0;
        }
        
        JSONObject jsonObject;
        // Cleared first so the catch sees "F" only from this response's own Flag, not one left
        // from an earlier response.
        HomeContantListStruct.getInstance().Flag = "";
        try
        {
            jsonObject = new JSONObject(dataStr);
            HomeContantListStruct.getInstance().Flag = jsonObject.getString("Flag");
            HomeContantListStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
            
            JSONObject resultObject = jsonObject.getJSONObject("Result");
            // Converted by Integer.parseInt after the loop; a non-numeric value throws
            // NumberFormatException, which the handler below does not catch.
            HomeContantListStruct.getInstance().TotalCount = resultObject.getString("TotalCount");
            
            JSONArray detailInfoArray = resultObject.getJSONArray("DetailInfo");
            for (int i = 0; i < detailInfoArray.length(); i++)
            {
                JSONObject detailInfoObject = detailInfoArray.getJSONObject(i);
                
                dateMap = new HashMap<String, String>();
                String CurriculumBeginDate = detailInfoObject.getString(HomeContantListStruct.getInstance().CurriculumBeginDate);
                String CourseDate = detailInfoObject.getString("CourseDate");
                dateMap.put(HomeContantListStruct.getInstance().CurriculumBeginDate, CurriculumBeginDate);
                dateMap.put("CourseDate", CourseDate);
                
                JSONArray courseArray = detailInfoObject.getJSONArray("Course");
                courseChildList = new ArrayList<HashMap<String, String>>();
                for (int j = 0; j < courseArray.length(); j++)
                {
                    JSONObject courseObject = courseArray.getJSONObject(j);
                    
                    courseMap = new HashMap<String, String>();
                    
                    // All ten keys are required; a missing one ends the whole parse, leaving
                    // earlier days in the lists.
                    String CurriculumID = courseObject.getString(HomeContantListStruct.getInstance().CurriculumID);
                    String CurriculumName = courseObject.getString(HomeContantListStruct.getInstance().CurriculumName);
                    String Lesson = courseObject.getString(HomeContantListStruct.getInstance().Lesson);
                    String CurriculumPlace = courseObject.getString(HomeContantListStruct.getInstance().CurriculumPlace);
                    String LecturerName = courseObject.getString(HomeContantListStruct.getInstance().LecturerName);
                    String Company = courseObject.getString(HomeContantListStruct.getInstance().Company);
                    String CourseName = courseObject.getString(HomeContantListStruct.getInstance().CourseName);
                    String Score = courseObject.getString(HomeContantListStruct.getInstance().Score);
                    String PhotoPath = courseObject.getString(HomeContantListStruct.getInstance().PhotoPath);
                    String CurriculumType=courseObject.getString(HomeContantListStruct.getInstance().CurriculumType);
                    
                    courseMap.put(HomeContantListStruct.getInstance().CurriculumType, CurriculumType);
                    courseMap.put(HomeContantListStruct.getInstance().CurriculumID, CurriculumID);
                    courseMap.put(HomeContantListStruct.getInstance().CurriculumName, CurriculumName);
                    courseMap.put(HomeContantListStruct.getInstance().Lesson, Lesson);
                    courseMap.put(HomeContantListStruct.getInstance().CurriculumPlace, CurriculumPlace);
                    courseMap.put(HomeContantListStruct.getInstance().LecturerName, LecturerName);
                    courseMap.put(HomeContantListStruct.getInstance().Company, Company);
                    courseMap.put(HomeContantListStruct.getInstance().CourseName, CourseName);
                    courseMap.put(HomeContantListStruct.getInstance().Score, Score);
                    courseMap.put(HomeContantListStruct.getInstance().PhotoPath, PhotoPath);
                    
                    courseChildList.add(courseMap);
                    
                    // Counted before the day is stored, so a failure later in the same day leaves
                    // that day's earlier courses counted. Example: TotalCount "5". A cleaning call
                    // storing days of 2 and 1 courses gives nowCount 3 and notice(true). An
                    // appending call with 2 more gives 5 and notice(false).
                    HomeContantListStruct.getInstance().nowCount++;
                }
                
                // dateList and courseList stay parallel, so entry i of courseList holds the
                // courses for entry i of dateList. The date is added with its courses, so a failure
                // inside Course adds to neither list.
                HomeContantListStruct.getInstance().dateList.add(dateMap);
                HomeContantListStruct.getInstance().courseList.add(courseChildList);
            }

            // is show bottom
            callBack.notice(Integer.parseInt(HomeContantListStruct.getInstance().TotalCount)==HomeContantListStruct.getInstance().nowCount ? false : true);
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
            if (!HomeContantListStruct.getInstance().Flag.equals("F"))
            {
                // Wraps the JSONException as its cause; lists reset by cleanFlag keep only the
                // days parsed before the failure.
                throw new RuntimeException(e);
            }
        }
    }
    
}
