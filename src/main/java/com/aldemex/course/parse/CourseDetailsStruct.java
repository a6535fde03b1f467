/*
 * Shared holder for the last parsed course-detail response. CourseDetailsParse writes Flag, ErrMsg
 * and infoList, and each infoList row is a map keyed by the string fields below, whose values
 * equal their names.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseDetailsStruct 
{
	public String Flag = "";//返回状态：True：成功，False：失败

	public String ErrMsg = "";//返回消息

	/**
	 * Null until the first parse; each parse assigns a new list rather than clearing the old one.
	 */
	public ArrayList<HashMap<String, String>> infoList;

	/**
	 * These fields are map keys, not values: reassigning one changes the key under which later
	 * parses store that value, and readers must use the same field.
	 */
	public String CurriculumName = "CurriculumName";//资源名称

	public String CurriculumEnglishName = "CurriculumEnglishName";//英文资源名称

	public String DictionaryName = "DictionaryName";//资源课程类型

	public String Lesson = "Lesson";//总课时数

	public String Score = "Score";//满意度评分

	public String CourceDate = "CourceDate";//上课时间

	public String CourseID = "CourseID";//课程ID

	public String CourseName = "CourseName";//课程名称

	public String CurriculumSummary = "CurriculumSummary";//课程简介

	public String CurriculumPlace = "CurriculumPlace";//上课地点

	public String LecturerName = "LecturerName";//讲师名称

	public String LecturerID = "LecturerID";//讲师ID

	public String CourseManager = "CourseManager";//课程负责人

	public String TargetAudience = "TargetAudience";//培训对象

	public String PhotoPath = "PhotoPath";//讲师头像

	public String ScoreStatus = "ScoreStatus";//评分状态

	public String ApplyStatus = "ApplyStatus";//报名状态

	public String SingStaus = "SingStaus";//签到状态

	public String CollectionStatus = "CollectionStatus";//收藏标识

	public String ScoreID = "ScoreID";//课程评分ID

	public String Comment = "Comment";//评语

	public String MyScore = "MyScore";//我评的分

	public String CommentUserPhoto = "CommentUserPhoto";//评分人照片

	public String ModifyCommentsStatus = "ModifyCommentsStatus";//评语修改状态
	
	protected static CourseDetailsStruct sInstance;
	
	private CourseDetailsStruct ()
	{
		
	}
	
	/**
	 * Creates one instance on first call, with no locking, and hands back that instance from then
	 * on.
	 */
	public static CourseDetailsStruct getInstance ()
	{
		if (sInstance == null)
		{
			sInstance = new CourseDetailsStruct();
		}
		return sInstance;
	}
}
