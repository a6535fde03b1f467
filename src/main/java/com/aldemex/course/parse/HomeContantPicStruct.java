/*
 * Holds, in one lazily created shared instance, the picture-list data that HomeContantPicParse
 * fills: status text, infoList, and the fifteen key names.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页图片
 */
public class HomeContantPicStruct
{
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    protected static HomeContantPicStruct sInstance; // 实例对象
    
    public String Flag = "";
    
    public String ErrMsg = "";
    
    /**
     * Null until the first HomeContantPicParse.getData call; each later call replaces it.
     */
    public ArrayList<HashMap<String, String>> infoList;
    
    /**
     * Each name is used both to read the JSON field and to key the stored map.
     */
    public String RowID = "RowID";
    
    public String CurriculumID = "CurriculumID";
    
    public String CurriculumName = "CurriculumName";
    
    public String CurriculumEnglishName = "CurriculumEnglishName";
    
    public String CurriculumType = "CurriculumType";
    
    public String CurriculumSummary = "CurriculumSummary";
    
    public String CurriculumBeginDate = "CurriculumBeginDate";
    
    public String CurriculumEndDate = "CurriculumEndDate";
    
    public String CurriculumPlace = "CurriculumPlace";
    
    public String Lesson = "Lesson";
    
    public String LecturerName = "LecturerName";
    
    public String Score = "Score";
    
    public String PhotoPath = "PhotoPath";
    
    public String Organise_Name = "Organise_Name";
    
    public String CourseName = "CourseName";
    
    private HomeContantPicStruct()
    {
        
    }
    
    /**
     * 创建实例对象
     */
    public static HomeContantPicStruct getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new HomeContantPicStruct();
        }
        return sInstance;
    }
    
}
