/*
 * Shows the help screen and registers it with ExitApplication so logout closes it. The title bar's
 * back button finishes it.
 */
package com.aldemex.course.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.util.ExitApplication;

/**
 * 使用帮助
 */
public class UseHelper extends BaseActivity {
	private Button use_helper_title_back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use_helper);
		ExitApplication.getInstance().addActivity(this);

		// 标题栏和关于我们一样，沿用它的返回按钮 id
		use_helper_title_back_btn = (Button) findViewById(R.id.about_us_title_back_btn);
		// activity_use_helper must contain a button with the about-us back id, or this call
		// throws.
		use_helper_title_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UseHelper.this.finish();
			}
		});
	}
}
