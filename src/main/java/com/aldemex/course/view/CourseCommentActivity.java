/*
 * Shows the course comment page in a JavaScript-enabled WebView, at a URL built from the chosen
 * host, the port, the account name and the "courseId" extra. init wires both title buttons to
 * onClick, which either finishes with result code 21 or goes back to TabActivity.
 */
package com.aldemex.course.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;

public class CourseCommentActivity extends BaseActivity implements OnClickListener{
	WebView view;
    private Button course_details_title_back_btn,course_details_title_home_btn;
    String host;
	
	@SuppressLint("JavascriptInterface") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_course_comment);
        init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		course_details_title_back_btn = (Button)findViewById(R.id.course_details_title_back_btn);
		course_details_title_home_btn = (Button)findViewById(R.id.course_details_title_home_btn);
		
		course_details_title_back_btn.setOnClickListener(this);
		course_details_title_home_btn.setOnClickListener(this);
		if (LoginActivity.addressStyle.equals("normal")) 
			host = DataCenter.getInstance().host_normal;
		else
			host = DataCenter.getInstance().host_test;
		String url = "http://" + host +":" + DataCenter.getInstance().port +"/App/Comment.aspx?UserName="+
							DataCenter.getInstance().SAMAccountName+"&CurriculmID="+getIntent().getStringExtra("courseId");
        view = (WebView) findViewById(R.id.webView);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebChromeClient(new WebChromeClient());
        // Returning false keeps link navigation inside this WebView instead of handing links to
        // another app.
        view.setWebViewClient(new WebViewClient() {
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
              }
        });
        view.loadUrl(url);
	}
	@Override
	public void onClick(View v) {
		if (v.equals(course_details_title_back_btn)){
			// The caller receives result code 21 in onActivityResult; the home button sets no
			// result.
			setResult(21);
			finish();
		} else if (v.equals(course_details_title_home_btn)) {
			Intent intent = new Intent();
			intent.setClass(this, TabActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Together with CLEAR_TOP, an existing TabActivity on top is reused and gets the
			// intent through onNewIntent instead of being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}
	
	
	
}
