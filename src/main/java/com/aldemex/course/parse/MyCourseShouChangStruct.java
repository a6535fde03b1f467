/*
 * Holds, in one lazily created shared instance, the course list that MyCourseShouChangParse fills,
 * its TotalCount, and the nine key names it reads and stores by.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的课程收藏
 */
public class MyCourseShouChangStruct
{
    protected static MyCourseShouChangStruct sInstance; // 实例对象
    
    public String Flag = "";
    
    public String ErrMsg = "";
    
    /**
     * No initial value: null until a parse reaches Result.TotalCount.
     */
    public String TotalCount;
    
    /**
     * Null until the first getData call, which replaces it each time.
     */
    public ArrayList<HashMap<String, String>> detailList;
    
    public String RowID = "RowID";
    
    public String CurriculumID = "CurriculumID";
    
    public String CurriculumBeginDate = "CurriculumBeginDate";
    
    public String CurriculumName = "CurriculumName";
    
    public String CurriculumType = "CurriculumType";
    
    public String CurriculumPlace = "CurriculumPlace";
    
    public String LecturerName = "LecturerName";
    
    public String Status = "Status";
    
    public String Lesson = "Lesson";
    
    
    private MyCourseShouChangStruct()
    {
        
    }
    
    /**
     * 创建实例对象
     */
    public static MyCourseShouChangStruct getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MyCourseShouChangStruct();
        }
        return sInstance;
    }
}
