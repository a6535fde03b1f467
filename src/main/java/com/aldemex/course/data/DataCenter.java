/*
 * Holds app-wide settings and screen state in one shared instance, whose public fields callers
 * read and write directly after getInstance().
 */
package com.aldemex.course.data;

public class DataCenter {
	protected static DataCenter sInstance = null;
	public static final String COURSECOMMENTURL = "https://learning.example/";//课程评论
	public String PREFERENCEDATA = "preference_data";// 数据存储的配置文件名
	public String host_test = "test.learning.example";//测试服务器
	public String host_normal = "learning.example";//正式服务器
	public String port = "8033";
	public String showMenuBtnParent;//记录当前内容显示的按钮
	public boolean firstGetData=true,isMenuShown;
	public String cityName="",orgPy="",SAMAccountName="";
	public boolean rankingFragmentIsResume=false;//用于记录Ranking所在Fragment是否活动
	public boolean switchBtnChecked=true;//用于记录Ranking中的切换选择
	private DataCenter() {
	}
	/**
	 * Created lazily on the first call; every later call returns that same instance.
	 */
	public static DataCenter getInstance() {
		if(sInstance == null) 
			sInstance = new DataCenter();
		return sInstance;
	}

}
