/*
 * Shared holder for the last parsed course series, written by CourseXiLieDetailsParse; each
 * infoList row maps the eight key fields below to strings.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseXiLieDetailsStruct 
{
	/**
	 * Null until the first parse; replaced, not cleared, on each call.
	 */
	public ArrayList<HashMap<String, String>> infoList;
	
	public String Flag = "";//返回状态：True：成功，False：失败

	public String ErrMsg = "";//返回消息

	public String CourseID = "CourseID";//课程ID

	public String CourseNo = "CourseNo";//课程编号

	public String CourseName = "CourseName";//课程名称

	public String CourseEnglishName = "CourseEnglishName";//课程英文名称

	public String Lesson = "Lesson";//课时

	public String Score = "Score";//满意度

	public String CourseSummary = "CourseSummary";//课程简介

	public String SeriesDate = "SeriesDate";//上课时间
	
	protected static CourseXiLieDetailsStruct  sInstance;
	
	private CourseXiLieDetailsStruct ()
	{
		
	}
	
	/**
	 * Creates the instance on first call without locking and returns it thereafter.
	 */
	public static CourseXiLieDetailsStruct  getInstance ()
	{
		if (sInstance == null)
		{
			sInstance = new CourseXiLieDetailsStruct ();
		}
		return sInstance;
	}
}
