/*
 * Holds, in one lazily created shared instance, the home-list data that HomeContantListParse
 * fills: status text, TotalCount, parallel dateList and courseList, and the running course count.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页列表
 */
public class HomeContantListStruct
{
    protected static HomeContantListStruct sInstance; // 实例对象
    
    public String Flag = "";
    
    public String ErrMsg = "";
    
    public String TotalCount = "";
    
    /**
     * Both lists are null until a HomeContantListParse.getData call with cleanFlag true creates
     * them.
     */
    public ArrayList<HashMap<String, String>> dateList;
    
    public ArrayList<ArrayList<HashMap<String, String>>> courseList;
    
    /**
     * Each of these strings is both the JSON key read and the key of the stored map, so changing
     * one renames both.
     */
    public String CurriculumBeginDate = "CurriculumBeginDate";
    
    public String CurriculumID = "CurriculumID";
    
    public String CurriculumName = "CurriculumName";
    
    public String Lesson = "Lesson";
    
    public String CurriculumPlace = "CurriculumPlace";
    
    public String LecturerName = "LecturerName";
    
    public String Company = "Company";
    
    public String CourseName = "CourseName";
    
    public String Score = "Score";
    
    public String PhotoPath = "PhotoPath";
    
    public String CurriculumType = "CurriculumType";
    
    public int nowCount = 0;
    
    private HomeContantListStruct()
    {
        
    }
    
    /**
     * 创建实例对象
     */
    public static HomeContantListStruct getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new HomeContantListStruct();
        }
        return sInstance;
    }
}
