/*
 * Shows a detail page for one member, either a lecturer (MemberType "teacher") or any other member
 * type, from three web-service calls chained one after another. onCreate reads the intent extras,
 * picks the host and starts the first request. Each request's HttpApplication subclass parses the
 * reply into a shared singleton struct in receiveData, and its updateView fills the views and then
 * starts the next request. The later requests read IDs that earlier replies left in those
 * singletons, so the order info, then lecturer courses, then member courses must be kept.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.StudentCourseListAdapter;
import com.aldemex.course.adapter.TeacherCourseListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.StudentCourseParse;
import com.aldemex.course.parse.StudentCourseStruct;
import com.aldemex.course.parse.StudentDetailsParse;
import com.aldemex.course.parse.StudentDetailsStruct;
import com.aldemex.course.parse.TeacherCourseParse;
import com.aldemex.course.parse.TeacherCourseStruct;
import com.aldemex.course.parse.TeacherDetailsParse;
import com.aldemex.course.parse.TeacherDetailsStruct;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.util.MyListView;

public class MemberDetails extends BaseActivity {

	/**
	 * Views named teacher_* are filled on both the lecturer path and the member path, so they are
	 * not lecturer-only despite their names.
	 */
	private TextView teacher_details_title_name, course_details_course_total_score1,
	course_details_course_total_score2, teacher_details_total_score_text1, 
	teacher_details_total_score_text2, teacher_details_company_text1, 
	teacher_des_text, teacher_contains_text_number,member_contains_text_number,
	student_details_total_score_text1, student_details_total_score_text2;
	private Button teacher_details_title_back_btn, teacher_details_title_home_btn;
	private MyListView teacher_course_list, student_course_list;
	private ImageView teacher_details_head_img, teacher_details_des_down_img,
	course_details_course_total_img, teacher_details_total_score_heart_img,
	student_details_total_score_star_img;
	private LinearLayout teacher_details_des_lay;
	private RelativeLayout teacher_des_lay;
	/**
	 * false means the description is single-line and ellipsized with the down arrow shown; the
	 * click listener flips it on each tap of teacher_des_lay.
	 */
	private boolean textExpand = false;  //描述长文本扩展或收缩

	private TeacherCourseListAdapter adapter;
	private StudentCourseListAdapter studyAdapter;

	/**
	 * Set once in onCreate and reused by all three request URLs.
	 */
	private String host = "";
	/**
	 * All three come from the launching intent's extras; MemberType is compared with "teacher" at
	 * every branch, and every other value takes the member path.
	 */
	private String MemberType, MemberName,MemberID;
	/**
	 * Set only on the lecturer path, from the info reply, and passed to StudentCourseListAdapter;
	 * on the member path it keeps this initial value.
	 */
	private String ScoreUser="";
	/**
	 * Used only to measure the lecturer summary's width in pixels at the TextView's own text size.
	 */
	private Paint paint = new Paint();

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_details);
		ExitApplication.getInstance().addActivity(this);

		// getExtras() is read without a null check, so the launching intent must carry a bundle
		// with these three keys.
		Bundle bundle =getIntent().getExtras();
		MemberType = bundle.getString("MemberType");
		MemberName = bundle.getString("MemberName");
		MemberID = bundle.getString("MemberID");

		// Only the exact value "normal" selects host_normal; any other value selects host_test.
		if(LoginActivity.addressStyle.equals("normal")){
			host = DataCenter.getInstance().host_normal;
		}else {
			host = DataCenter.getInstance().host_test;
		}

		imageLoader = new ImageLoader(MemberDetails.this);

		teacher_details_title_back_btn = (Button) findViewById(R.id.teacher_details_title_back_btn);
		teacher_details_title_home_btn = (Button) findViewById(R.id.teacher_details_title_home_btn);
		teacher_details_title_name = (TextView) findViewById(R.id.teacher_details_title_name);
		course_details_course_total_score1 = (TextView) findViewById(R.id.course_details_course_total_score1);
		course_details_course_total_score2 = (TextView) findViewById(R.id.course_details_course_total_score2);
		teacher_details_total_score_text1 = (TextView) findViewById(R.id.teacher_details_total_score_text1);
		teacher_details_total_score_text2 = (TextView) findViewById(R.id.teacher_details_total_score_text2);
		student_details_total_score_text1 = (TextView) findViewById(R.id.student_details_total_score_text1);
		student_details_total_score_text2 = (TextView) findViewById(R.id.student_details_total_score_text2);
		teacher_details_total_score_heart_img = (ImageView) findViewById(R.id.teacher_details_total_score_heart_img);
		student_details_total_score_star_img = (ImageView) findViewById(R.id.student_details_total_score_star_img);
		course_details_course_total_img = (ImageView) findViewById(R.id.course_details_course_total_img);
		teacher_details_company_text1 = (TextView) findViewById(R.id.teacher_details_company_text1);
		teacher_details_des_lay = (LinearLayout) findViewById(R.id.teacher_details_des_lay);
		teacher_des_text = (TextView) findViewById(R.id.teacher_des_text);
		teacher_contains_text_number = (TextView) findViewById(R.id.teacher_contains_text_number);
		member_contains_text_number = (TextView) findViewById(R.id.member_contains_text_number);
		teacher_course_list = (MyListView) findViewById(R.id.teacher_course_list);
		student_course_list = (MyListView) findViewById(R.id.member_course_list);
		teacher_details_head_img = (ImageView) findViewById(R.id.teacher_details_head_img);
		teacher_details_des_down_img = (ImageView) findViewById(R.id.teacher_details_des_down_img);
		teacher_des_lay = (RelativeLayout) findViewById(R.id.teacher_des_lay);

		teacher_details_title_name.setText(MemberName);
		teacher_details_head_img.setFocusable(true);
		teacher_details_head_img.setFocusableInTouchMode(true);
		// Moves initial focus onto the header image so that no other view on the page takes it on
		// open.
		teacher_details_head_img.requestFocus();


		/*
		 * Set Listener
		 */
		teacher_details_title_back_btn.setOnClickListener(clicklistener);
		// Only the lecturer course list gets an item listener; the member course list has none.
		teacher_course_list.setOnItemClickListener(itemclicklistener);
		teacher_details_title_home_btn.setOnClickListener(clicklistener);
		teacher_des_lay.setOnClickListener(clicklistener);

		/*
		 * 获取数据
		 */
		getInfoRequest();
	}

	/**
	 * 获取讲师或学员信息
	 */
	private void getInfoRequest(){
		// Lecturers are looked up by lecturerid with type=0, other members by scoreuser; both pass
		// the logged-in SAMAccountName as username.
		String url;
		if(MemberType.equals("teacher")){
			url = "http://" + host + ":"
					+ DataCenter.getInstance().port + "/VMTService.ashx?Method=getLecturerInfo&username="+
					DataCenter.getInstance().SAMAccountName + "&lecturerid="+MemberID+"&type=0";
		}else {
			url = "http://" + host + ":"
					+ DataCenter.getInstance().port + "/VMTService.ashx?Method=getRankingByMembersInfo&username="+
					DataCenter.getInstance().SAMAccountName + "&scoreuser="+MemberID;
		}
		// The connection is configured here and handed to getInfoApp, which runs as a Runnable on
		// a new thread; the reply reaches the page through receiveData and updateView.
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		getInfoApp app = new getInfoApp(MemberDetails.this,connection);
		new Thread(app).start();
	}

	/**
	 * Handles the first reply: it fills TeacherDetailsStruct or StudentDetailsStruct according to
	 * MemberType, and on success starts the course request.
	 */
	private class getInfoApp extends HttpApplication{

		public getInfoApp(Context context,
				HttpClientConnection httpConn) {
			super(context, httpConn, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			// Parsing stores its result in the struct singleton, which updateView then reads back
			// rather than receiving it as a value.
			if(MemberType.equals("teacher")){
				TeacherDetailsParse parse = new TeacherDetailsParse(
						receiveString);
				parse.getData();
			}else {
				StudentDetailsParse parse = new StudentDetailsParse(receiveString);
				parse.getData();
			}

		}

		@Override
		public void updateView(Context context) {
			if(MemberType.equals("teacher")){
				// A Flag ending in "S" marks success; on any other flag nothing is shown and
				// neither course request is started.
				if(TeacherDetailsStruct.getInstance().Flag.endsWith("S")) {
					
					// Only the first entry of infoList is read, so a successful reply must hold at
					// least one record; ScoreUser is kept for the member-course adapter.
					ScoreUser = TeacherDetailsStruct.getInstance().infoList.get(0).get("ScoreUser");
					String Score = TeacherDetailsStruct.getInstance().infoList.get(0).get("Score");
					String CourseScore = TeacherDetailsStruct.getInstance().infoList.get(0).get("CourseScore");
					String LearnScore = TeacherDetailsStruct.getInstance().infoList.get(0).get("LearnScore");
					
					// An empty total score is replaced with "0.00" so the split below still finds
					// a dot; e.g. "" becomes "0" and ".00".
					if (Score.equals(""))
						Score = "0.00";
					// A positive course score is shown as digits and the placeholder image is
					// hidden; empty or "0.00" shows only the image.
					if (!CourseScore.equals("") && !CourseScore.equals("0.00")) {
						course_details_course_total_img.setVisibility(View.GONE);
						// The integer part and a dot plus two decimals go to separate TextViews:
						// "4.56" gives "4" and ".56". This needs a dot followed by at least two
						// digits.
						course_details_course_total_score1.setText(CourseScore.substring(0, CourseScore.indexOf(".")));
						course_details_course_total_score2.setText(CourseScore.substring(
								CourseScore.indexOf("."), (CourseScore.indexOf(".") + 3)));
					} else {
						course_details_course_total_img.setVisibility(View.VISIBLE);
					}
					
					if (!LearnScore.equals("") && !LearnScore.equals("0.00")) {
						student_details_total_score_star_img.setVisibility(View.GONE);
						student_details_total_score_text1.setText(LearnScore.substring(0, LearnScore.indexOf(".")));
						student_details_total_score_text2.setText(LearnScore.substring(
								LearnScore.indexOf("."), (LearnScore.indexOf(".") + 3)));
					} else {
						student_details_total_score_star_img.setVisibility(View.VISIBLE);
					}
					
					teacher_details_total_score_text1.setText(Score.substring(0, Score.indexOf(".")));
					teacher_details_total_score_text2.setText(Score.substring(Score.indexOf("."),
							(Score.indexOf(".") + 3)));
					teacher_details_company_text1.setText(TeacherDetailsStruct.getInstance().infoList.get(0).get(
							"Company"));
					teacher_des_text.setText(Html.fromHtml(TeacherDetailsStruct.getInstance().infoList.get(0).get(
							"LecturerSummary")));
					// The whole summary is measured as one line; if it is wider than the TextView,
					// the down arrow is shown to offer expansion.
					paint.setTextSize(teacher_des_text.getTextSize());
					// getWidth() is the laid-out width at this moment; the cast truncates the
					// measured float before comparing.
					if((int)paint.measureText(teacher_des_text.getText().toString())>
					teacher_des_text.getWidth()){
						teacher_details_des_down_img.setVisibility(View.VISIBLE);
					}else {
						teacher_details_des_down_img.setVisibility(View.GONE);
					}
					imageLoader
					.DisplayImage(TeacherDetailsStruct.getInstance().infoList.get(0).get(
							"PhotoPath"), teacher_details_head_img, 100);
					// Chained here so that the course request only runs after a successful info
					// reply.
					getCourseInfoRequest();
				}
				
			}else {
				// On the member path the summary is shown as plain text rather than through
				// Html.fromHtml, and its layout is hidden when it is empty.
				if(StudentDetailsStruct.getInstance().Flag.endsWith("S")) {
					String Score = StudentDetailsStruct.getInstance().infoList.get(0).get("Score");
					String LearnScore = StudentDetailsStruct.getInstance().infoList.get(0).get("LearnScore");
					String CourseScore = StudentDetailsStruct.getInstance().infoList.get(0).get("CourseScore");
					
					// Unlike the lecturer path, a zero or empty total score shows the heart image
					// instead of digits.
					if (!Score.equals("") && !Score.equals("0.00")) {
						teacher_details_total_score_heart_img.setVisibility(View.GONE);
						teacher_details_total_score_text1.setText(Score.substring(0, Score.indexOf(".")));
						teacher_details_total_score_text2.setText(Score.substring(
								Score.indexOf("."), (Score.indexOf(".") + 3)));
					} else {
						teacher_details_total_score_heart_img.setVisibility(View.VISIBLE);
					}
					
					// The learn score is always printed as digits, with "" defaulting to "0.00" so
					// the dot split works.
					if (LearnScore.equals(""))
						LearnScore = "0.00";
					if (!CourseScore.equals("") && !CourseScore.equals("0.00")) {
						course_details_course_total_img.setVisibility(View.GONE);
						course_details_course_total_score1.setText(CourseScore.substring(0,
								CourseScore.indexOf(".")));
						course_details_course_total_score2.setText(CourseScore.substring(
								CourseScore.indexOf("."), (CourseScore.indexOf(".") + 3)));
					} else {
						course_details_course_total_img.setVisibility(View.VISIBLE);
					}
					
					// 判断简介是否存在
					if (StudentDetailsStruct.getInstance().infoList.get(0).get("LecturerSummary")
							.equals("")) {
						teacher_details_des_lay.setVisibility(View.GONE);
					} else {
						teacher_details_des_lay.setVisibility(View.VISIBLE);
					}
					
					teacher_details_company_text1.setText(StudentDetailsStruct.getInstance().infoList.get(0).get(
							"Company"));
					student_details_total_score_text1.setText(LearnScore.substring(0, LearnScore.indexOf(".")));
					student_details_total_score_text2.setText(LearnScore.substring(LearnScore.indexOf("."),
							(LearnScore.indexOf(".") + 3)));
					teacher_des_text.setText(StudentDetailsStruct.getInstance().infoList.get(0).get(
							"LecturerSummary"));
					imageLoader
					.DisplayImage(StudentDetailsStruct.getInstance().infoList.get(0).get(
							"PhotoPath"), teacher_details_head_img, 100);
					// Members are then asked for lecturer courses too, keyed by the LecturerID in
					// their own info record.
					getCourseInfoRequest();
				}

			}
		}

	}

	/**
	 * 获取讲师所授课程信息
	 */
	private void getCourseInfoRequest(){
		String id;
		// A lecturer's courses use the page's MemberID; for a member, the ID comes from
		// StudentDetailsStruct, which getInfoApp must already have filled.
		if(MemberType.equals("teacher")){
			id = MemberID;
		}else {
			id = StudentDetailsStruct.getInstance().infoList.get(0).get("LecturerID");
		}
		String url = "http://" + host + ":"
				+ DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseOfLecturer&username="+
				DataCenter.getInstance().SAMAccountName + "&lecturerid="+id;
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		getCourseInfoApp app = new getCourseInfoApp(MemberDetails.this,connection);
		new Thread(app).start();
	}

	/**
	 * Parses the lecturer course list into TeacherCourseStruct and binds it to the lecturer course
	 * list.
	 */
	private class getCourseInfoApp extends HttpApplication{
		public getCourseInfoApp(Context context,
				HttpClientConnection httpConn) {
			super(context, httpConn, true, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			TeacherCourseParse parse = new TeacherCourseParse(
					receiveString);
			parse.getData();
			// Logs the raw reply at error level under the tag "tbg".
			Log.e("tbg","所授课程："+receiveString);
		}

		@Override
		public void updateView(Context context) {
			// On success the count is shown in parentheses, e.g. 3 courses gives "(3)", and a new
			// adapter replaces any earlier one.
			if(TeacherCourseStruct.getInstance().Flag.endsWith("S")) {

				teacher_contains_text_number.setText("(" + TeacherCourseStruct.getInstance().courseList.size() + ")");
				adapter = new TeacherCourseListAdapter(
						TeacherCourseStruct.getInstance().courseList, MemberID, "teacher", MemberDetails.this);
				teacher_course_list.setAdapter(adapter);

			}
			// Runs whatever the flag says, so the member course request follows even when the
			// lecturer course reply fails.
			getStudyCourseInfoRequest();

		}
	}

	/**
	 * 获取学员上课信息
	 */
	private void getStudyCourseInfoRequest(){
		String id;
		if(MemberType.equals("teacher")){
			// For a lecturer, the score-user ID is read again from TeacherDetailsStruct's first
			// record, which getInfoApp filled earlier.
			id = TeacherDetailsStruct.getInstance().infoList.get(0).get("ScoreUser");
		}else {
			id = MemberID;
		}
		String url = "http://" + host + ":"
				+ DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseOfMembers&username="+
				DataCenter.getInstance().SAMAccountName + "&scoreuser="+id;
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		getStudyCourseInfoApp app = new getStudyCourseInfoApp(MemberDetails.this,connection);
		new Thread(app).start();
	}

	/**
	 * The last step of the chain: it parses the member's courses into StudentCourseStruct and
	 * starts no further request.
	 */
	private class getStudyCourseInfoApp extends HttpApplication{
		public getStudyCourseInfoApp(Context context,
				HttpClientConnection httpConn) {
			super(context, httpConn, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			StudentCourseParse parse = new StudentCourseParse(
					receiveString);
			parse.getData();
		}

		@Override
		public void updateView(Context context) {
			// On failure the member course list and its count stay as they were.
			if(StudentCourseStruct.getInstance().Flag.endsWith("S")) {

				member_contains_text_number.setText("("
						+ StudentCourseStruct.getInstance().courseList.size() + ")");
				// ScoreUser, not MemberID, is passed, so on the member path the adapter gets
				// ScoreUser's initial value.
				studyAdapter = new StudentCourseListAdapter(
						StudentCourseStruct.getInstance().courseList, ScoreUser, "student", MemberDetails.this);
				student_course_list.setAdapter(studyAdapter);

			}
		}
	}

	/*
	 * Listener
	 */
	private OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are matched by identity, so one listener serves the back button, the home
			// button and the description area.
			if (v.equals(teacher_details_title_back_btn)) {
				finish();
			}else if (v.equals(teacher_details_title_home_btn)) {
				Intent i = new Intent();
        		// 设置跳转的界面
        		i.setClass(MemberDetails.this, TabActivity.class);
        		// 设置flag，清除跳转页面以上的所有页面，并跳转到设置好的页面
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(i);
			}else if(v.equals(teacher_des_lay)){
				// Collapsing restores single-line ellipsized text and shows the arrow; expanding
				// removes both limits and hides it.
				if(textExpand == true) {
					teacher_des_text.setSingleLine(true);
					teacher_des_text.setEllipsize(TextUtils.TruncateAt.END);
					teacher_details_des_down_img.setVisibility(View.VISIBLE);
					textExpand = false;
				}else {
					teacher_des_text.setSingleLine(false);
					teacher_des_text.setEllipsize(null);
					teacher_details_des_down_img.setVisibility(View.GONE);
					textExpand = true;
				}
			}
		}
	};

	private OnItemClickListener itemclicklistener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
	};

}
