/*
 * Parses a comment-list JSON response into the shared MyCommentStruct instance. getData replaces
 * detailList, reads Flag and ErrMsg, then appends one six-field map per entry of
 * Result.AttacheComments. A JSONException is printed and rethrown unless Flag was already read as
 * "F".
 */
package com.aldemex.course.parse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentParse
{
    
    private String dataStr;
    
    /**
     * Scratch map, replaced per entry so stored maps are not changed.
     */
    private HashMap<String, String> detailMap;
    
    public MyCommentParse(String dataStr)
    {
        this.dataStr = dataStr;
    }
    
    public void getData()
    {
        // Replaced before parsing, so a failure leaves only the entries read before it.
        MyCommentStruct.getInstance().detailList = new ArrayList<HashMap<String, String>>();
        
        JSONObject jsonObject;
        // Cleared first so the catch sees "F" only from this response.
        MyCommentStruct.getInstance().Flag = "";
        try
        {
            jsonObject = new JSONObject(dataStr);
            MyCommentStruct.getInstance().Flag = jsonObject.getString("Flag");
            MyCommentStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
            
            JSONObject resultObject = jsonObject.getJSONObject("Result");
            
            JSONArray AttacheCommentsArray = resultObject.getJSONArray("AttacheComments");

            for (int i = 0; i < AttacheCommentsArray.length(); i++)
            {
                JSONObject detailInfoObject = AttacheCommentsArray.getJSONObject(i);
                
                detailMap = new HashMap<String, String>();
                
                // All six keys are required; a missing one throws, so this entry is dropped and
                // the loop stops.
                String ScoreID = detailInfoObject.getString(MyCommentStruct.getInstance().ScoreID);
                String Comment = detailInfoObject.getString(MyCommentStruct.getInstance().Comment);
                String CommentDate = detailInfoObject.getString(MyCommentStruct.getInstance().CommentDate);
                String CommentUser = detailInfoObject.getString(MyCommentStruct.getInstance().CommentUser);
                String AType = detailInfoObject.getString(MyCommentStruct.getInstance().AType);
                String AId = detailInfoObject.getString(MyCommentStruct.getInstance().AId);
                
                // Insertion order here differs from read order; HashMap keeps no order, so it has
                // no effect.
                detailMap.put(MyCommentStruct.getInstance().AType, AType);
                detailMap.put(MyCommentStruct.getInstance().AId, AId);
                detailMap.put(MyCommentStruct.getInstance().ScoreID, ScoreID);
                detailMap.put(MyCommentStruct.getInstance().Comment, Comment);
                detailMap.put(MyCommentStruct.getInstance().CommentDate, CommentDate);
                detailMap.put(MyCommentStruct.getInstance().CommentUser, CommentUser);
                
                // Added only after all six fields were read.
                MyCommentStruct.getInstance().detailList.add(detailMap);
            }
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
            if (!MyCommentStruct.getInstance().Flag.equals("F"))
            {
                // Rethrown unchecked with the JSONException as its cause.
                throw new RuntimeException(e);
            }
        }
    }
    
}
