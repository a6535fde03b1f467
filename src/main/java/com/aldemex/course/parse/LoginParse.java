package com.aldemex.course.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the first user record of a login response into LoginStruct.userinfoMap.
 */
public class LoginParse
{
    
    private String dataStr;
    
    public LoginParse(String dataStr)
    {
        this.dataStr = dataStr;
    }
    
    /**
     * 获取登录返回的数据
     */
    public void getData()
    {
        
        JSONObject jsonObject;
        LoginStruct.getInstance().Flag = "";
        try
        {
            jsonObject = new JSONObject(dataStr);
            LoginStruct.getInstance().Flag = jsonObject.getString("Flag");
            LoginStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
            
            JSONObject resultObject = jsonObject.getJSONObject("Result");
            
            JSONArray userinfoArray = resultObject.getJSONArray("userinfo");
            
            // Only element 0 is read. An empty userinfo array throws JSONException here, after
            // Flag and ErrMsg have already been set.
            JSONObject userinfoObject = userinfoArray.getJSONObject(0);
            
            // JSON keys are read as literals, but the map is keyed by LoginStruct's lowercase
            // names, so "Name" is stored under "name". The map is never cleared, only overwritten
            // key by key. If a later key is missing, the parse throws and the remaining entries
            // keep values from an earlier login.
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Name, userinfoObject.getString("Name"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().DisplayName, userinfoObject.getString("DisplayName"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().SAMAccountName, userinfoObject.getString("SAMAccountName"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Mail, userinfoObject.getString("Mail"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().TelephoneNumber, userinfoObject.getString("TelephoneNumber"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Title, userinfoObject.getString("Title"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Department, userinfoObject.getString("Department"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Company, userinfoObject.getString("Company"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Manager, userinfoObject.getString("Manager"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().Organise_Pinyin, userinfoObject.getString("Organise_Pinyin"));
            LoginStruct.getInstance().userinfoMap.put(LoginStruct.getInstance().LoginDate, userinfoObject.getString("LoginDate"));
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Only a failure answer (Flag "F") reaches the caller; other unreadable bodies throw.
            if (!LoginStruct.getInstance().Flag.equals("F"))
            {
                throw new RuntimeException(e);
            }
        }
        
    }
    
}
