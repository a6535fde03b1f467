/*
 * Holds, in one lazily created shared instance, the comment list that MyCommentParse fills and the
 * six key names it reads and stores by.
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的评论
 */
public class MyCommentStruct
{
    protected static MyCommentStruct sInstance; // 实例对象
    
    public String Flag = "";
    
    public String ErrMsg = "";
    
    /**
     * Null until the first MyCommentParse.getData call, which replaces it each time.
     */
    public ArrayList<HashMap<String, String>> detailList;
    
    public String ScoreID = "ScoreID";
    
    public String Comment = "Comment";
    
    public String CommentDate= "CommentDate";
    
    public String CommentUser = "CommentUser";
    
    public String AType = "AType";
    
    public String AId = "AId";
    
    private MyCommentStruct()
    {
        
    }
    
    /**
     * 创建实例对象
     */
    public static MyCommentStruct getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MyCommentStruct();
        }
        return sInstance;
    }
}
