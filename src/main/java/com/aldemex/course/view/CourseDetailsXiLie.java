/*
 * Shows one course series: a header with names, score, number, lessons, date and summary, followed
 * by the list of curricula in the series. onCreate picks the server host and starts
 * getInfoRequest. getInfoApp.updateView fills the header from the first record of
 * CourseXiLieDetailsStruct and only then calls getListInfoRequest, so the list is fetched only
 * after a header reply with Flag ending in "S" and at least one record. getListInfoApp.updateView
 * shows the count and binds CourseXiLieCourseDetailsStruct.infoList to the list. Tapping a row
 * opens CourseDetailsActivity with that row's CurriculumID. Both result structures are read
 * through getInstance(), so both requests store their data in shared singletons.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.CourseXiLiListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.CourseXiLieCourseDetailsParse;
import com.aldemex.course.parse.CourseXiLieCourseDetailsStruct;
import com.aldemex.course.parse.CourseXiLieDetailsParse;
import com.aldemex.course.parse.CourseXiLieDetailsStruct;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.MyListView;

/**
 * 课程详情之系列
 */
public class CourseDetailsXiLie extends BaseActivity {

	private Button course_xielie_details_title_back_btn;
	private Button course_xielie_details_title_home_btn;
	private TextView course_xielie_details_title_name_up;
	private TextView course_xielie_details_title_name_down;
	private TextView course_xilie_details_total_score_text1;
	private TextView course_xilie_details_total_score_text2;
	private TextView course_xilie_details_course_bianhao_text1;
	private TextView course_xilie_details_course_time_text1;
	private TextView course_xilie_details_course_date_text1;
	private TextView course_xilie_des_text;
	private MyListView course_xilie_course_list;
	private CourseXiLiListAdapter adapter;
	/**
	 * Wraps the summary text; it is hidden when CourseSummary is empty.
	 */
	private LinearLayout xilie_course_des_lay;

	/**
	 * Shows the number of curricula in parentheses, e.g. "(3)".
	 */
	private TextView course_xilie_contains_text_number;
	/**
	 * CourseID is the series ID sent as seriesid; the other strings are filled from the header
	 * reply in getInfoApp.updateView.
	 */
	private String CourseID;
	private String CourseNo;
	private String CourseName;
	private String CourseEnglishName;
	private String Lesson;
	private String Score;
	private String CourseSummary;
	private String SeriesDate;

	/**
	 * Chosen once in onCreate and reused by both request URLs.
	 */
	private String host = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.course_xilie_details);
		ExitApplication.getInstance().addActivity(this);
		// 接收上个页面所传变量
		Bundle bundle = getIntent().getExtras();
		// Only CourseID is read from the extras, even though CourseDetailsDes also sends the
		// header fields; the header is fetched again here.
		CourseID = bundle.getString("CourseID");
		if (LoginActivity.addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}
		course_xielie_details_title_back_btn = (Button) findViewById(R.id.course_xielie_details_title_back_btn);
		course_xielie_details_title_home_btn = (Button) findViewById(R.id.course_xielie_details_title_home_btn);
		course_xielie_details_title_name_up = (TextView) findViewById(R.id.course_xielie_details_title_name_up);
		course_xielie_details_title_name_down = (TextView) findViewById(R.id.course_xielie_details_title_name_down);
		course_xilie_details_total_score_text1 = (TextView) findViewById(R.id.course_xilie_details_total_score_text1);
		course_xilie_details_total_score_text2 = (TextView) findViewById(R.id.course_xilie_details_total_score_text2);
		course_xilie_details_course_bianhao_text1 = (TextView) findViewById(R.id.course_xilie_details_course_bianhao_text1);
		course_xilie_details_course_time_text1 = (TextView) findViewById(R.id.course_xilie_details_course_time_text1);
		course_xilie_details_course_date_text1 = (TextView) findViewById(R.id.course_xilie_details_course_date_text1);
		course_xilie_des_text = (TextView) findViewById(R.id.course_xilie_des_text);

		course_xilie_contains_text_number = (TextView) findViewById(R.id.course_xilie_contains_text_number);
		course_xilie_course_list = (MyListView) findViewById(R.id.course_xilie_course_list);
		xilie_course_des_lay = (LinearLayout) findViewById(R.id.xilie_course_des_lay);
		course_xilie_details_total_score_text1.setFocusable(true);
		course_xilie_details_total_score_text1.setFocusableInTouchMode(true);
		// Focus starts on the score text instead of any other focusable view on the screen.
		course_xilie_details_total_score_text1.requestFocus();
		course_xielie_details_title_back_btn.setOnClickListener(clicklistener);
		course_xilie_course_list.setOnItemClickListener(itemclicklistener);
		course_xielie_details_title_home_btn.setOnClickListener(clicklistener);
		// This starts the chain: the header request runs first, and the list request follows from
		// its updateView.
		getInfoRequest();
	}

	/**
	 * Back finishes this screen; home brings TabActivity forward and clears the activities above
	 * it.
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(course_xielie_details_title_back_btn)) {
				CourseDetailsXiLie.this.finish();
			}else if (v.equals(course_xielie_details_title_home_btn)) {
				Intent mIntent = new Intent();
				mIntent.setClass(CourseDetailsXiLie.this, TabActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
		}
	};

	/**
	 * position indexes straight into the shared CourseXiLieCourseDetailsStruct.infoList, the same
	 * list the adapter was given. The extra key is "courseno", but its value is the row's
	 * CurriculumID.
	 */
	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent();
			intent.setClass(CourseDetailsXiLie.this, CourseDetailsActivity.class);
			// SINGLE_TOP reuses CourseDetailsActivity only if it is already at the top of the
			// task; otherwise a new one is created.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("courseno",
					CourseXiLieCourseDetailsStruct.getInstance().infoList.get(position)
							.get("CurriculumID"));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
		}
	};

	// 课程系列详情
	private void getInfoRequest() {
		// type=0 returns the series header; the list request below differs only in type=1.
		String mUrl = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getCourseSeriesInfo&username="
				+ DataCenter.getInstance().SAMAccountName + "&seriesid="
				+ CourseID + "&type=0";
		HttpClientConnection conn = new HttpClientConnection();
		conn.get(mUrl);
		getInfoApp app = new getInfoApp(this, conn);
		Thread thread = new Thread(app);
		thread.start();
	}

	// 课程系列列表
	private void getListInfoRequest() {
		// type=1 returns the curricula in the series; only getInfoApp.updateView calls this.
		String mUrl = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getCourseSeriesInfo&username="
				+ DataCenter.getInstance().SAMAccountName + "&seriesid="
				+ CourseID + "&type=1";
		HttpClientConnection conn = new HttpClientConnection();
		conn.get(mUrl);
		getListInfoApp app = new getListInfoApp(this, conn);
		Thread thread = new Thread(app);
		thread.start();
	}

	/**
	 * The header request parses into CourseXiLieDetailsStruct; on success it fills the header
	 * views and chains the list request.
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
			// If Flag does not end in "S", or infoList is empty, the header stays blank and the
			// list request never starts.
			if (CourseXiLieDetailsStruct.getInstance().Flag.endsWith("S")) {
				if (CourseXiLieDetailsStruct.getInstance().infoList.size() > 0) {
					CourseNo = CourseXiLieDetailsStruct.getInstance().infoList
							.get(0).get("CourseNo");
					CourseName = CourseXiLieDetailsStruct.getInstance().infoList
							.get(0).get("CourseName");
					CourseEnglishName = CourseXiLieDetailsStruct
							.getInstance().infoList.get(0)
							.get("CourseEnglishName");
					Lesson = CourseXiLieDetailsStruct.getInstance().infoList
							.get(0).get("Lesson");
					Score = CourseXiLieDetailsStruct.getInstance().infoList
							.get(0).get("Score");
					// An empty score becomes "0.00", which the next step turns into "0.0000"; it
					// still splits as "0" and ".00".
					if (Score.equals("")) {
						Score = "0.00";
					}
					// A dot (when missing) and two zeros are appended so that "5" and "4.5" split
					// as "5" ".00" and "4" ".50".
					Score = (Score.indexOf(".") < 0 ? Score + "." : Score) + "00";
					CourseSummary = CourseXiLieDetailsStruct.getInstance().infoList
							.get(0).get("CourseSummary");
					SeriesDate = CourseXiLieDetailsStruct.getInstance().infoList
							.get(0).get("SeriesDate");
					course_xielie_details_title_name_up.setText(CourseName);
					course_xielie_details_title_name_down
							.setText(CourseEnglishName);
					// Splits the score at the decimal point, e.g. "12.50" gives "12" and ".50".
					course_xilie_details_total_score_text1.setText(Score
							.substring(0, Score.indexOf(".")));
					// Three characters from the dot are always in range, because the padding
					// leaves at least two digits after it. Longer scores are cut, not rounded:
					// "4.125" becomes "4.12500" and shows ".12".
					course_xilie_details_total_score_text2.setText(Score
							.substring(Score.indexOf("."), Score.indexOf(".") + 3));
					course_xilie_details_course_bianhao_text1
							.setText(CourseNo);
					course_xilie_details_course_time_text1.setText(Lesson);
					course_xilie_details_course_date_text1.setText(SeriesDate);
					course_xilie_des_text.setText(CourseSummary);
					// The layout stays visible for a non-empty summary, and nothing here makes it
					// visible again once it is gone.
					if (CourseSummary.equals("")) {
						xilie_course_des_lay.setVisibility(View.GONE);
					}
					// The list request is chained here so it starts only after the header fields
					// have been stored.
					getListInfoRequest();
				}
			}
		}
	}

	/**
	 * The list request parses into CourseXiLieCourseDetailsStruct and binds that data to the list
	 * view.
	 */
	private class getListInfoApp extends HttpApplication {

		public getListInfoApp(Context context, HttpClientConnection conn) {
			super(context, conn, true, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			CourseXiLieCourseDetailsParse xielieParse = new CourseXiLieCourseDetailsParse(
					receiveString);
			xielieParse.getData();
		}

		@Override
		public void updateView(Context context) {
			if (CourseXiLieCourseDetailsStruct.getInstance().Flag.endsWith("S")) {
				if (CourseXiLieCourseDetailsStruct.getInstance().infoList.size() > 0) {
					// These three lines only log the first record's fields under the tag
					// "coursedev"; they do not change the view.
					Log.i("coursedev",
							"CurriculumID : "
									+ CourseXiLieCourseDetailsStruct
											.getInstance().infoList.get(0)
											.get("CurriculumID"));
					Log.i("coursedev",
							"CurriculumName : "
									+ CourseXiLieCourseDetailsStruct
											.getInstance().infoList.get(0)
											.get("CurriculumName"));
					Log.i("coursedev",
							"CurriculumEnglishName : "
									+ CourseXiLieCourseDetailsStruct
											.getInstance().infoList.get(0)
											.get("CurriculumEnglishName"));
				}
				// This runs on any reply whose Flag ends in "S", even an empty one. The count can
				// then read "(0)", and the adapter is bound to an empty list.
				course_xilie_contains_text_number.setText("("
						+ CourseXiLieCourseDetailsStruct.getInstance().infoList
								.size() + ")");
				// The adapter is given the singleton's infoList, the same list the item listener
				// indexes by position.
				adapter = new CourseXiLiListAdapter(
						CourseXiLieCourseDetailsStruct.getInstance().infoList,
						CourseDetailsXiLie.this);
				course_xilie_course_list.setAdapter(adapter);
			}
		}
	}
}
