/*
 * Plain record of one courseware file, filled by Gson from CourseWareList entries whose names
 * match these public fields.
 */
package com.aldemex.course.parse;

public class CourseWare 
{
	public String SaveFileURL;
	
	public String ID;
	
	public String NewFileName;
	
	public String OldFileName;
	
	public String click;
}
