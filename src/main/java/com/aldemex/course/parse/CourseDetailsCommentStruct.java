/*
 * Holds the last parsed course-comment response as one shared instance. CourseDetailsCommentParse
 * writes Flag, ErrMsg, TotalCount and detailList, and readers look up row values through the
 * key-name fields.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseDetailsCommentStruct 
{
	/**
	 * Null until the first getData call; each call swaps in a new list, so a reference kept from
	 * before still shows the old rows.
	 */
	public ArrayList<HashMap<String, String>> detailList;
	
	public String Flag = "";//返回状态：True：成功，False：失败

	public String ErrMsg = "";//返回消息

	public String TotalCount;//总计

	public String RowID = "RowID";
	public String ScoreID = "ScoreID";//课程评语ID

	public String Score = "Score";//分数
	public String Comment = "Comment";//评语文本

	public String IsAnonymous = "IsAnonymous";//是否匿名（0 非匿名，1 匿名）

	public String PhotoPath = "PhotoPath";//用户照片

	public String SignStatus = "SignStatus";//点赞状态

	public String Replys = "Replys";//评论数

	public String ScoreUser = "ScoreUser";//评论人

	public String AType = "AType";//课程类型
	public String AId = "AId";//课程ID

	public String GradeItemName = "GradeItemName";
	
	protected static CourseDetailsCommentStruct sInstance;
	
	private CourseDetailsCommentStruct ()
	{
		
	}
	
	/**
	 * Creates the instance on first call, without locking, and returns that same instance
	 * afterwards.
	 */
	public static CourseDetailsCommentStruct getInstance ()
	{
		if (sInstance == null)
		{
			sInstance = new CourseDetailsCommentStruct();
		}
		return sInstance;
	}
}
