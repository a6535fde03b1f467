/*
 * Shows a curriculum's summary and names taken from the launching Intent and, when a series ID is
 * supplied, fetches that series' details so the series button can hand them to CourseDetailsXiLie.
 * onCreate reads the extras and wires the three buttons to one listener. For a non-empty CourseID
 * it starts getInfoRequest on a new thread. The getInfoApp helper parses the reply, and its
 * updateView copies the first record of the shared CourseXiLieDetailsStruct singleton into the
 * fields that the series button later sends as extras.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.CourseXiLieDetailsParse;
import com.aldemex.course.parse.CourseXiLieDetailsStruct;
import com.aldemex.course.util.ExitApplication;

public class CourseDetailsDes extends BaseActivity {
	private Button course_des_details_title_back_btn;
	private Button course_des_details_title_home_btn;
	private Button course_des_details_xilie_btn;
	private TextView course_des_details_des;
	private TextView course_des_details_title_name_up;
	private TextView course_des_details_title_name_down;

	/**
	 * Series ID from the extras; an empty string hides the series button and skips the request.
	 */
	private String CourseID;
	private String CurriculumSummary;
	private String CurriculumName;
	private String CurriculumEnglishName;
	/**
	 * CourseNo through SeriesDate start null and are set only by getInfoApp.updateView after a
	 * reply whose Flag ends in "S" and which holds at least one record; before that, the series
	 * button forwards nulls.
	 */
	private String CourseNo;
	private String CourseName;
	private String CourseEnglishName;
	private String Lesson;
	private String Score;
	private String CourseSummary;
	private String SeriesDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.course_des_details);
		ExitApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		CourseID = bundle.getString("CourseID");
		CurriculumSummary = bundle.getString("CurriculumSummary");
		CurriculumName = bundle.getString("CurriculumName");
		CurriculumEnglishName = bundle.getString("CurriculumEnglishName");
		course_des_details_title_back_btn = (Button) findViewById(R.id.course_des_details_title_back_btn);
		course_des_details_title_home_btn = (Button) findViewById(R.id.course_des_details_title_home_btn);
		course_des_details_xilie_btn = (Button) findViewById(R.id.course_des_details_xilie_btn);
		course_des_details_des = (TextView) findViewById(R.id.course_des_details_des);
		course_des_details_title_name_up = (TextView) findViewById(R.id.course_des_details_title_name_up);
		course_des_details_title_name_down = (TextView) findViewById(R.id.course_des_details_title_name_down);
		course_des_details_title_back_btn.setOnClickListener(clickListener);
		course_des_details_xilie_btn.setOnClickListener(clickListener);
		course_des_details_title_home_btn.setOnClickListener(clickListener);
		// equals is called on CourseID, so the launching Intent must carry a CourseID extra; ""
		// means there is no series.
		if (!CourseID.equals("")) {
			course_des_details_xilie_btn.setVisibility(View.VISIBLE);
			getInfoRequest();
		} else {
			course_des_details_xilie_btn.setVisibility(View.GONE);
		}
		// These views are filled from the extras whatever the request returns; updateView never
		// touches them.
		course_des_details_des.setText(CurriculumSummary);
		course_des_details_title_name_up.setText(CurriculumName);
		course_des_details_title_name_down.setText(CurriculumEnglishName);
	}

	/**
	 * One listener serves all three buttons and tells them apart by identity: back finishes, home
	 * returns to TabActivity, series opens CourseDetailsXiLie.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(course_des_details_title_back_btn)) {
				CourseDetailsDes.this.finish();
			} else if (v.equals(course_des_details_title_home_btn)) {
				Intent mIntent = new Intent();
				mIntent.setClass(CourseDetailsDes.this, TabActivity.class);
				// CLEAR_TOP brings an existing TabActivity in the task forward and finishes the
				// activities above it, instead of stacking a new one.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			} else if (v.equals(course_des_details_xilie_btn)) {
				Intent intent = new Intent();
				intent.setClass(CourseDetailsDes.this, CourseDetailsXiLie.class);
				intent.putExtra("CourseID", CourseID);
				intent.putExtra("CourseNo", CourseNo);
				intent.putExtra("CourseName", CourseName);
				intent.putExtra("CourseEnglishName", CourseEnglishName);
				intent.putExtra("Lesson", Lesson);
				intent.putExtra("Score", Score);
				intent.putExtra("CourseSummary", CourseSummary);
				intent.putExtra("SeriesDate", SeriesDate);
				// REORDER_TO_FRONT moves a running CourseDetailsXiLie forward instead of creating
				// another; that instance then gets the Intent through onNewIntent, not onCreate.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		}
	};

	private void getInfoRequest() {
		// Server choice follows LoginActivity.addressStyle: "normal" uses host_normal, and any
		// other value uses host_test.
		String host = "";
		if (LoginActivity.addressStyle.equals("normal"))
			host = DataCenter.getInstance().host_normal;
		else
			host = DataCenter.getInstance().host_test;
		// This is the same header request CourseDetailsXiLie makes first; its list request differs
		// only in type=1.
		String mUrl = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getCourseSeriesInfo&username="
				+ DataCenter.getInstance().SAMAccountName + "&seriesid="
				+ CourseID + "&type=0";
		// The connection is set up before the thread starts, and getInfoApp runs as that thread's
		// Runnable.
		HttpClientConnection conn = new HttpClientConnection();
		conn.get(mUrl);
		getInfoApp app = new getInfoApp(this, conn);
		Thread thread = new Thread(app);
		thread.start();
	}

	/**
	 * receiveData hands the raw reply to CourseXiLieDetailsParse, and updateView reads the result
	 * from the CourseXiLieDetailsStruct singleton, which CourseDetailsXiLie also reads.
	 */
	private class getInfoApp extends HttpApplication {

		public getInfoApp(Context context, HttpClientConnection conn) {
			super(context, conn, true, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			CourseXiLieDetailsParse xiLieDetailsParse = new CourseXiLieDetailsParse(
					receiveString);
			xiLieDetailsParse.getData();

		}

		@Override
		public void updateView(Context context) {
			// Success means a Flag ending in "S" and a non-empty infoList; otherwise the fields
			// keep their earlier values. Only the first record is used.
			if (CourseXiLieDetailsStruct.getInstance().Flag.endsWith("S")
					&& CourseXiLieDetailsStruct.getInstance().infoList.size() > 0) {
				CourseNo = CourseXiLieDetailsStruct.getInstance().infoList
						.get(0).get("CourseNo");
				CourseName = CourseXiLieDetailsStruct.getInstance().infoList
						.get(0).get("CourseName");
				CourseEnglishName = CourseXiLieDetailsStruct.getInstance().infoList
						.get(0).get("CourseEnglishName");
				Lesson = CourseXiLieDetailsStruct.getInstance().infoList.get(0)
						.get("Lesson");
				Score = CourseXiLieDetailsStruct.getInstance().infoList.get(0)
						.get("Score");
				CourseSummary = CourseXiLieDetailsStruct.getInstance().infoList
						.get(0).get("CourseSummary");
				SeriesDate = CourseXiLieDetailsStruct.getInstance().infoList
						.get(0).get("SeriesDate");
			}
		}

	}
}
