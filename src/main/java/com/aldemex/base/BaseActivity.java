package com.aldemex.base;

import android.app.Activity;

/**
 * 所有普通界面的基类。子类在 super.onCreate 之后自己调用 requestWindowFeature 和 setContentView。
 */
public class BaseActivity extends Activity {

}
