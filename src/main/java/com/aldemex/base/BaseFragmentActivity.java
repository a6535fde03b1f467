package com.aldemex.base;

import android.support.v4.app.FragmentActivity;

/**
 * 承载 Fragment 的界面基类。子类在 super.onCreate 之后自己调用 requestWindowFeature 和 setContentView。
 */
public class BaseFragmentActivity extends FragmentActivity {

}
