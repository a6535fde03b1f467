/*
 * Shows one course's header and, beneath it, a list of its child courses loaded from the server.
 * The header comes from intent extras: image, name, split score, lecturer, company and
 * HTML-filtered summary. getInfoRequest picks one of three query methods by the "type" extra and
 * runs a getInfoApp on a new thread. Its receiveData parses the reply with the teacher parser or
 * the student parser. updateView copies the matching singleton's rows into the detailList backing
 * the adapter. Tapping a row opens the regular or video course details screen by CurriculumType,
 * and the title buttons either finish or return to TabActivity.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.ChildCourseListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.StudentChildCourseParse;
import com.aldemex.course.parse.StudentChildCourseStruct;
import com.aldemex.course.parse.TeacherChildCourseParse;
import com.aldemex.course.parse.TeacherChildCourseStruct;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.HtmlRegexpUtil;
import com.aldemex.course.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ChildCourseActivity extends BaseActivity {
	private Button child_course_list_info_title_back_btn,child_course_list_info_title_home_btn;
	private ImageView child_course_head_img;
	private ListView child_course_list;
	private TextView child_course_list_info_title_name_up,
	child_course_total_score0,child_course_total_score1,
	child_course_teacher_text,child_course_company_text,child_course_des_text;
	private ChildCourseListAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * These hold the extras read in onCreate; host is chosen there from
	 * LoginActivity.addressStyle.
	 */
	private String type,CurriculumName,Score,LecturerName,Company,PhotoPath,CurriculumSummary,MemberID,host = "";
	/**
	 * This same list instance is given to the adapter and is only cleared and refilled in place,
	 * never replaced, so notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<HashMap<String, String>> detailList = new ArrayList<HashMap<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.child_course_list_info);
		ExitApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		CurriculumName = bundle.getString("CurriculumName");
		Score = bundle.getString("Score");
		// An empty score is shown as 0.00.
		if (Score.equals("")) Score = "0.00";
		// A dot (when missing) and two zeros are appended so that "5" and "4.5" split as "5" ".00" and "4" ".50".
		Score = (Score.indexOf(".") < 0 ? Score + "." : Score) + "00";
		LecturerName = bundle.getString("LecturerName");
		Company = bundle.getString("Company");
		PhotoPath = bundle.getString("PhotoPath");
		CurriculumSummary = bundle.getString("CurriculumSummary");
		type = bundle.getString("type");
		MemberID = bundle.getString("MemberID");
		
		if (LoginActivity.addressStyle.equals("normal")) 
			host = DataCenter.getInstance().host_normal;
		else
			host = DataCenter.getInstance().host_test;

		imageLoader = new ImageLoader(this);
		child_course_list_info_title_back_btn = (Button)findViewById(R.id.child_course_list_info_title_back_btn);
		child_course_list_info_title_home_btn = (Button)findViewById(R.id.child_course_list_info_title_home_btn);
		child_course_head_img = (ImageView)findViewById(R.id.child_course_head_img);
		child_course_list_info_title_name_up = (TextView)findViewById(R.id.child_course_list_info_title_name_up);
		child_course_total_score0 = (TextView)findViewById(R.id.child_course_total_score0);
		child_course_total_score1 = (TextView)findViewById(R.id.child_course_total_score1);
		child_course_teacher_text = (TextView)findViewById(R.id.child_course_teacher_text);
		child_course_company_text = (TextView)findViewById(R.id.child_course_company_text);
		child_course_des_text = (TextView)findViewById(R.id.child_course_des_text);
		child_course_list = (ListView)findViewById(R.id.child_course_list);
		
		imageLoader.DisplayImage(PhotoPath, child_course_head_img, 100);
		child_course_list_info_title_name_up.setText(CurriculumName);
		// The whole part is the text before the dot, for example "4" from "4.500".
		child_course_total_score0.setText(Score.substring(0, Score.indexOf(".")));
		// The dot plus the next two digits, so "4.500" shows ".50" and "3.256" padded to "3.25600"
		// shows ".25", truncated rather than rounded.
		child_course_total_score1.setText(Score.substring(Score.indexOf("."), Score.indexOf(".")+3));
		child_course_teacher_text.setText(LecturerName);
		child_course_company_text.setText(Company);
		child_course_des_text.setText(HtmlRegexpUtil.filterHtml(CurriculumSummary));
		adapter = new ChildCourseListAdapter(detailList, type, this);

		child_course_list.setAdapter(adapter);
		child_course_list_info_title_back_btn.setOnClickListener(clickListener);
		child_course_list_info_title_home_btn.setOnClickListener(clickListener);
		child_course_list.setOnItemClickListener(itemClickListener);
		// Called last, after the adapter is attached, so the rows from updateView have a list to
		// show in.
		getInfoRequest();
	}
	
    /**
     * UTF-8 is a required charset, so the encoding catch is not expected to run; if it did, the
     * course name would be sent empty.
     */
    private void getInfoRequest( ){
		String coursename = "";
		try {
			coursename = URLEncoder.encode(CurriculumName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url;
		// "teacher" and "student" pass MemberID as lecturerId to different methods. Any other type
		// asks for member details and passes MemberID as scoreuser instead.
		if (type.equals("teacher"))
			url = "http://" + host +":" + DataCenter.getInstance().port +
					"/" + "VMTService.ashx?Method=getCourseDetailOfLecturer&username="+DataCenter.getInstance().SAMAccountName+"&coursename="+coursename+"&lecturerId="+MemberID;
		else if (type.equals("student"))
			url = "http://" + host +":" + DataCenter.getInstance().port +
					"/" + "VMTService.ashx?Method=getCourseDetailOfStudents&username="+DataCenter.getInstance().SAMAccountName+"&coursename="+coursename+"&lecturerId="+MemberID;
		else
			url = "http://" + host +":" + DataCenter.getInstance().port +
					"/" + "VMTService.ashx?Method=getCourseDetailOfMembers&username="+DataCenter.getInstance().SAMAccountName+"&scoreuser="+MemberID+"&coursename="+coursename;
		HttpClientConnection httpClientConnection = new HttpClientConnection();
		httpClientConnection.get(url);
		// The connection is handed to getInfoApp, which runs on its own thread so the UI thread is
		// not blocked.
		getInfoApp app = new getInfoApp(this, httpClientConnection);
		new Thread(app).start();
	}
    
	/**
	 * receiveData and updateView must split on type the same way: "teacher" uses the teacher
	 * parser and struct, and every other type, including the member case, uses the student ones.
	 */
	private class getInfoApp extends HttpApplication {
		public getInfoApp(Context context, HttpClientConnection httpClientConnection) {
			super(context, httpClientConnection, true, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			if (type.equals("teacher")) {
				TeacherChildCourseParse parse = new TeacherChildCourseParse(receiveString);
				parse.getData();
			} else {
				StudentChildCourseParse parse = new StudentChildCourseParse(receiveString);
				parse.getData();
			}
		}

		@Override
		public void updateView(Context context) {
			if (type.equals("teacher")) {
				// A Flag ending in "S" means the struct's rows are used. Otherwise the list is
				// emptied so rows from an earlier load are not left on screen.
				if (TeacherChildCourseStruct.getInstance().Flag.endsWith("S")){
					detailList.clear();
					for(int i = 0; i < TeacherChildCourseStruct.getInstance().detailList.size(); i++){
						// Rows are added by reference, so the maps are shared with the singleton's
						// list, not copied.
						detailList.add(TeacherChildCourseStruct.getInstance().detailList.get(i));
					}
					adapter.notifyDataSetChanged();
				} else {
					detailList.clear();
					adapter.notifyDataSetChanged();
				} 
			} else {
				if (StudentChildCourseStruct.getInstance().Flag.endsWith("S")){
					detailList.clear();
					for(int i = 0; i < StudentChildCourseStruct.getInstance().detailList.size(); i++){
						detailList.add(StudentChildCourseStruct.getInstance().detailList.get(i));
					}
					adapter.notifyDataSetChanged();
				} else {
					detailList.clear();
					adapter.notifyDataSetChanged();
				} 
			}
		}
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			Intent intent = new Intent();
			// CurriculumType "1" opens CourseDetailsActivity and "2" opens
			// VideoCourseDetailsActivity. Teacher rows pass CurriculumID as courseno, while other
			// rows pass CourseNo.
			if (detailList.get(position).get("CurriculumType").equals("1")) {
				intent.setClass(ChildCourseActivity.this,CourseDetailsActivity.class);
				// Brings an existing instance of the target activity to the front instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (type.equals("teacher"))
					intent.putExtra("courseno", detailList.get(position).get("CurriculumID"));
				else
					intent.putExtra("courseno", detailList.get(position).get("CourseNo"));
			} else if (detailList.get(position).get("CurriculumType").equals("2")) {
				intent.setClass(ChildCourseActivity.this, VideoCourseDetailsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (type.equals("teacher"))
					intent.putExtra("courseno", detailList.get(position).get("CurriculumID"));
				else
					intent.putExtra("courseno", detailList.get(position).get("CourseNo"));
			}
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(child_course_list_info_title_back_btn)){
				ChildCourseActivity.this.finish();
			} else if (v.equals(child_course_list_info_title_home_btn)) {
				Intent intent = new Intent();
				intent.setClass(ChildCourseActivity.this, TabActivity.class);
				// If TabActivity is already in the task, the activities above it are finished and
				// it becomes the top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};	

    
}
