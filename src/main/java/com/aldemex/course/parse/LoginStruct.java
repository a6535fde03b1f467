/*
 * Holds, in one lazily created shared instance, the login answer's Flag and ErrMsg and a map of
 * user details filled by LoginParse.
 */
package com.aldemex.course.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆
 */
public class LoginStruct
{
    protected static LoginStruct sInstance; // 实例对象
    
    public String Flag = "";
    
    public String ErrMsg = "";
    
    /**
     * These lowercase strings key userinfoMap only; the JSON fields are read under their
     * capitalised names.
     */
    public String Name = "name";
    
    public String DisplayName = "displayname";
    
    public String SAMAccountName = "samaccountname";
    
    public String Mail = "mail";
    
    public String TelephoneNumber = "telephonenumber";
    
    public String Title = "title";
    
    public String Department = "department";
    
    public String Company = "company";
    
    public String Manager = "manager";
    
    public String Organise_Pinyin = "organisepinyin";
    
    public String LoginDate = "logindate";
    
    /**
     * Created once with the instance and never replaced, so entries persist between logins until
     * overwritten.
     */
    public Map<String, String> userinfoMap = new HashMap<String, String>();
    
    private LoginStruct()
    {
        
    }
    
    /**
     * 创建实例对象
     */
    public static LoginStruct getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new LoginStruct();
        }
        return sInstance;
    }
}
