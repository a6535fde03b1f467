/*
 * Shows a title-less About screen with the app's version name read from the package manager, and a
 * back button that finishes the activity.
 */
package com.aldemex.course.view;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.util.ExitApplication;

public class AboutUsActivity extends BaseActivity {
		private Button about_us_title_back_btn;
		private TextView about_us_version_text;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, or Android rejects the window feature request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.aboutus);
			ExitApplication.getInstance().addActivity(this);
			
			about_us_title_back_btn = (Button) findViewById(R.id.about_us_title_back_btn);
			about_us_version_text = (TextView) findViewById(R.id.about_us_version_text);
			
			StringBuilder builder = new StringBuilder();
			PackageInfo packageInfo;
			try {
				// If the lookup throws, the exception is swallowed and the builder stays empty, so
				// only the version label text is shown.
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				builder.append(packageInfo.versionName);
			} catch (Exception e) {}
			
			about_us_version_text.setText(getString(R.string.version)+builder);
			
			about_us_title_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AboutUsActivity.this.finish();
				}
			});
			
		}
}
