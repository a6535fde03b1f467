/*
 * Shared holder for the last parsed curriculum list, written by CourseXiLieCourseDetailsParse,
 * with four string keys per infoList row.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseXiLieCourseDetailsStruct 
{
	/**
	 * Null until the first parse; each parse swaps in a new list.
	 */
	public ArrayList<HashMap<String, String>> infoList;
	
	public String Flag = "";//返回状态：True：成功，False：失败

	public String ErrMsg = "";//返回消息

	/**
	 * Its text equals its name and is the map key for a row's CurriculumID value.
	 */
	public String CurriculumID = "CurriculumID";//课程ID

	public String CurriculumName = "CurriculumName";//课程名称

	public String CurriculumEnglishName = "CurriculumEnglishName";//英文课件名称

	public String CurriculumType = "CurriculumType";//课件类型
	
	protected static CourseXiLieCourseDetailsStruct sInstance;
	
	private CourseXiLieCourseDetailsStruct ()
	{
		
	}
	
	/**
	 * Creates one instance on first call and returns it afterwards.
	 */
	public static CourseXiLieCourseDetailsStruct getInstance ()
	{
		if (sInstance == null)
		{
			sInstance = new CourseXiLieCourseDetailsStruct();
		}
		return sInstance;
	}
}
