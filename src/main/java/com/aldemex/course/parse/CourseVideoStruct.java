/*
 * Shared holder for the last parsed video list, written by CourseVideoParse; rows in infoList use
 * the string fields below as keys.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseVideoStruct 
{
	/**
	 * Null until the first parse, then replaced with a new list on each call.
	 */
	public ArrayList<HashMap<String, String>> infoList;
	
	public String Flag = "";//返回状态：True：成功，False：失败

	public String ErrMsg = "";//返回消息

	public String VideoID = "VideoID";//视频ID

	public String Title = "Title";//标题

	public String Introduction = "Introduction";//简介

	public String VideoContent = "VideoContent";//视频内容

	public String Picture = "Picture";//图片

	public String Url = "Url";//视频地址

	public String Lecturer = "Lecturer";//讲师

	public String Date = "Date";//上传时间
	
	
	protected static CourseVideoStruct sInstance;
	
	private CourseVideoStruct()
	{
		
	}
	
	/**
	 * Creates the one instance on first call without locking.
	 */
	public static CourseVideoStruct getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CourseVideoStruct ();
		}
		return sInstance;
	}
}
