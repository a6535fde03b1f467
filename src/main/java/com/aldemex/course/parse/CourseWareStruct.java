/*
 * Shared holder for the courseware list that CourseDetailsParse fills.
 */
package com.aldemex.course.parse;

import java.util.List;

public class CourseWareStruct 
{
	/**
	 * Public and static, so any code can reassign the shared instance directly.
	 */
	public static CourseWareStruct courseWareStruct;
	
	/**
	 * Null until CourseDetailsParse.getData runs, which replaces it on each call.
	 */
	public List<CourseWare> list;
	
	public static CourseWareStruct getInstance ()
	{
		if (courseWareStruct == null)
		{
			courseWareStruct = new CourseWareStruct();
		}
		return courseWareStruct;
	}
}
