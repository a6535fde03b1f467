/*
 * Holds, in one lazily created shared instance, the course list that MyCourseXueXiParse fills, its
 * TotalCount, and the nine key names it reads and stores by.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的课程学习
 */
public class MyCourseXueXiStruct
{
    protected static MyCourseXueXiStruct sInstance; // 实例对象
    
    public String Flag = "";
    
    public String ErrMsg = "";
    
    /**
     * Null until a parse reaches Result.TotalCount.
     */
    public String TotalCount;
    
    public ArrayList<HashMap<String, String>> detailList;
    
    /**
     * Each name serves as both the JSON key read and the stored map key.
     */
    public String RowID = "RowID";
    
    public String CurriculumID = "CurriculumID";
    
    public String CurriculumBeginDate = "CurriculumBeginDate";
    
    public String CurriculumName = "CurriculumName";
    
    public String CurriculumType = "CurriculumType";
    
    public String CurriculumPlace = "CurriculumPlace";
    
    public String LecturerName = "LecturerName";
    
    public String Status = "Status";
    
    public String Lesson = "Lesson";
    
    
    private MyCourseXueXiStruct()
    {
        
    }
    
    /**
     * 创建实例对象
     */
    public static MyCourseXueXiStruct getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MyCourseXueXiStruct();
        }
        return sInstance;
    }
}
