/*
 * Shows the signed-in member's profile and two course lists. The profile holds total, course and
 * learning scores, a company line, a summary and a photo. The data comes from three HTTP requests
 * that run one after another. Each request method builds a URL from host, port and account name,
 * then starts an HttpApplication subclass on a new Thread. That subclass's receiveData parses the
 * reply into a shared singleton struct, and its updateView reads the struct back into the views
 * and starts the next request. The order is profile, then lecturer courses, then member courses;
 * lecturerid and scoreUser carry the ids from the request builders to the list adapters.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.base.BaseFragment;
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
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.util.MyListView;

public class MemberInfoFragment extends BaseFragment{

	/**
	 * Taken from DataCenter's account name; it is sent as lecturerid in teacher mode and as
	 * scoreuser otherwise.
	 */
	private String memberID;
	private String memberName;
	/**
	 * Chooses the URL, parser and struct used at every step; only the exact value "teacher" picks
	 * the lecturer endpoints, and any other value picks the member ones.
	 */
	private String memberType;
	private String host;
	private ImageLoader imageLoader;
	private TeacherCourseListAdapter adapter;
	private StudentCourseListAdapter studyAdapter;
	/**
	 * Written by getStudyCourseInfoRequest, and also from the profile row in teacher mode, then
	 * read when the member course adapter is built.
	 */
	private String scoreUser;
	/**
	 * Set by getCourseInfoRequest and read later by getCourseInfoApp.updateView, so it must be set
	 * before that request is started.
	 */
	private String lecturerid;
	
	private TextView course_total_score1;
	private TextView course_total_score2;
	private TextView teacher_details_total_score_text1;
	private TextView teacher_details_total_score_text2;
	private TextView student_details_total_score_text1;
	private TextView student_details_total_score_text2;
	private ImageView teacher_details_total_score_heart_img;
	private ImageView student_details_total_score_star_img;
	private ImageView course_details_course_total_img;
	
	private TextView teacher_details_company_text1;
	private LinearLayout teacher_details_des_lay;
	private TextView teacher_des_text;
	/**
	 * Starts false, meaning the summary is collapsed to one ellipsized line; each tap on the
	 * summary row flips it.
	 */
	private boolean textExpand = false;
	private ListView teacher_course_list;
	private ListView student_course_list;
	private TextView teacher_contains_text_number;
	private TextView member_contains_text_number;
	/**
	 * Reused for every width measurement of the summary so no Paint is made per update.
	 */
	private Paint paint;
	private ImageView teacher_details_head_img;
	private ImageView teacher_details_des_down_img;
	private RelativeLayout teacher_des_lay;
	
	/**
	 * Reads the display name from private preferences under "chineseName", defaulting to "". The
	 * account name and host are fixed here, before any view or request exists.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberName = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE).getString("chineseName", "");
		memberType = "student";
		memberID = DataCenter.getInstance().SAMAccountName;
		// Only the exact value "normal" selects host_normal; any other address style falls through
		// to host_test.
		if (LoginActivity.addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}
		imageLoader = new ImageLoader(getActivity());
		paint = new Paint();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.member_details1, container, false);
		
		initViews(view);
		
		return view;
	}
	
	/**
	 * All view lookups run before getInfoRequest is called, because the updateView callbacks write
	 * into these fields.
	 */
	private void initViews(View view){
		
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		
		course_total_score1 = (TextView) view.findViewById(R.id.course_details_course_total_score1);
		course_total_score2 = (TextView) view.findViewById(R.id.course_details_course_total_score2);
		teacher_details_total_score_text1 = (TextView) view.findViewById(R.id.teacher_details_total_score_text1);
		teacher_details_total_score_text2 = (TextView) view.findViewById(R.id.teacher_details_total_score_text2);
		student_details_total_score_text1 = (TextView) view.findViewById(R.id.student_details_total_score_text1);
		student_details_total_score_text2 = (TextView) view.findViewById(R.id.student_details_total_score_text2);
		teacher_details_total_score_heart_img = (ImageView) view.findViewById(R.id.teacher_details_total_score_heart_img);
		student_details_total_score_star_img = (ImageView) view.findViewById(R.id.student_details_total_score_star_img);
		course_details_course_total_img = (ImageView) view.findViewById(R.id.course_details_course_total_img);

		teacher_details_company_text1 = (TextView) view.findViewById(R.id.teacher_details_company_text1);
		teacher_details_des_lay = (LinearLayout) view.findViewById(R.id.teacher_details_des_lay);
		teacher_des_text = (TextView) view.findViewById(R.id.teacher_des_text);
		teacher_contains_text_number = (TextView) view.findViewById(R.id.teacher_contains_text_number);
		member_contains_text_number = (TextView) view.findViewById(R.id.member_contains_text_number);
		teacher_course_list = (MyListView) view.findViewById(R.id.teacher_course_list);
		student_course_list = (MyListView) view.findViewById(R.id.member_course_list);
		teacher_details_head_img = (ImageView) view.findViewById(R.id.teacher_details_head_img);
		teacher_details_des_down_img = (ImageView) view.findViewById(R.id.teacher_details_des_down_img);
		
		teacher_des_lay = (RelativeLayout) view.findViewById(R.id.teacher_des_lay);
		teacher_details_head_img.setFocusable(true);
		teacher_details_head_img.setFocusableInTouchMode(true);
		teacher_details_head_img.requestFocus();
		// Collapsing restores one line with an end ellipsis and shows the down arrow. Expanding
		// removes both limits and hides the arrow, so the arrow is visible only while the text is
		// cut.
		teacher_des_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(textExpand){
					teacher_des_text.setSingleLine(true);
					teacher_des_text.setEllipsize(TextUtils.TruncateAt.END);
					teacher_details_des_down_img.setVisibility(View.VISIBLE);
					textExpand = false;
				}else{
					teacher_des_text.setSingleLine(false);
					teacher_des_text.setEllipsize(null);
					teacher_details_des_down_img.setVisibility(View.GONE);
					textExpand = true;
				}
			}
		});
		
		getInfoRequest();
		
	}	
	
	/**
	 * Teacher mode asks getLecturerInfo for memberID with type=0; otherwise it asks
	 * getRankingByMembersInfo with memberID as scoreuser. The reply is handled by getInfoApp.
	 */
	private void getInfoRequest(){
		String url;
		if(memberType.equals("teacher")){
			url = "http://" + host + ":" + DataCenter.getInstance().port
		    		+ "/VMTService.ashx?Method=getLecturerInfo&username=" + DataCenter.getInstance().SAMAccountName + "&lecturerid=" + memberID+"&type=0";	
		}else {
			url = "http://" + host + ":" + DataCenter.getInstance().port
		    		+ "/VMTService.ashx?Method=getRankingByMembersInfo&username=" + DataCenter.getInstance().SAMAccountName + "&scoreuser=" + memberID;
		}
    	
		HttpClientConnection http = new HttpClientConnection();
		http.get(url);
		getInfoApp app = new getInfoApp(getActivity(),http);
		new Thread(app).start();
	}
	/**
	 * Profile step: the parser fills either TeacherDetailsStruct or StudentDetailsStruct, and
	 * updateView reads the first row of that struct's infoList.
	 */
	private class getInfoApp extends HttpApplication{
		public getInfoApp(Context context, HttpClientConnection httpClientConnection) {
			super(context, httpClientConnection, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			// The same memberType test is repeated in updateView, so both methods pick the same
			// struct.
			if(memberType.equals("teacher")){
				TeacherDetailsParse parse = new TeacherDetailsParse(receiveString);
			    parse.getData();
			}else{
				StudentDetailsParse parse = new StudentDetailsParse(receiveString);
			    parse.getData();
			}
		}

		@Override
		public void updateView(Context context) {
			if(memberType.equals("teacher")){
				// A Flag not ending in "S" leaves the views untouched and stops the chain, so no
				// course request is made.
				if(TeacherDetailsStruct.getInstance().Flag.endsWith("S")){
					scoreUser = TeacherDetailsStruct.getInstance().infoList.get(0).get("ScoreUser");
					String score = TeacherDetailsStruct.getInstance().infoList.get(0).get("Score");
					String courseScore = TeacherDetailsStruct.getInstance().infoList.get(0).get("CourseScore");
					String learnScore = TeacherDetailsStruct.getInstance().infoList.get(0).get("LearnScore");
					
					// An empty total score is shown as 0.00. Empty or zero course and learning
					// scores show a placeholder image instead of digits.
					if(score.equals(""))
						score = "0.00";
					if(courseScore.equals("")||courseScore.equals("0.00")){
						course_details_course_total_img.setVisibility(View.VISIBLE);
					}else{
						course_details_course_total_img.setVisibility(View.GONE);
						// Splits at the decimal point into whole part and two decimals. For
						// example, "12.345" has its point at index 2, giving "12" and ".34".
						course_total_score1.setText(courseScore.substring(0,courseScore.indexOf(".")));
						course_total_score2.setText(courseScore.substring(courseScore.indexOf("."),courseScore.indexOf(".")+3));
					}
					if(learnScore.equals("")||learnScore.equals("0.00")){
						student_details_total_score_star_img.setVisibility(View.VISIBLE);
					}else{
						student_details_total_score_star_img.setVisibility(View.GONE);	
						student_details_total_score_text1.setText(learnScore.substring(0,learnScore.indexOf(".")));
						student_details_total_score_text2.setText(learnScore.substring(learnScore.indexOf("."),learnScore.indexOf(".")+3));
					}					
					
					// With the default applied, an empty score becomes "0" and ".00".
					teacher_details_total_score_text1.setText(score.substring(0,score.indexOf(".")));
					teacher_details_total_score_text2.setText(score.substring(score.indexOf("."),score.indexOf(".")+3));
					
					// Joins the display name and the Company value with a dot, for example name
					// "Li" and company "X" give "Li.X".
					teacher_details_company_text1.setText(memberName + "."+TeacherDetailsStruct.getInstance().infoList.get(0).get("Company"));
					teacher_des_text.setText(TeacherDetailsStruct.getInstance().infoList.get(0).get("LecturerSummary"));
					// The width is measured at the view's own text size. It is compared to the
					// view's current width to decide whether the arrow is shown.
					paint.setTextSize(teacher_des_text.getTextSize());
					int desLength = (int) paint.measureText(teacher_des_text.getText().toString());
					if(desLength>teacher_des_text.getWidth()){
						teacher_details_des_down_img.setVisibility(View.VISIBLE);
					}else{
						teacher_details_des_down_img.setVisibility(View.GONE);
					}
					imageLoader.DisplayImage(TeacherDetailsStruct.getInstance().infoList.get(0).get("PhotoPath"), teacher_details_head_img, 100);
					
					// Lecturer courses are requested only after the profile has been shown.
					getCourseInfoRequest();
				}
			}else {
				if(StudentDetailsStruct.getInstance().Flag.endsWith("S")){
					// An empty result list stops here, which also protects the get(0) calls in
					// getCourseInfoRequest and getStudyCourseInfoRequest.
					if(StudentDetailsStruct.getInstance().infoList.size()>0){
						String score = StudentDetailsStruct.getInstance().infoList.get(0).get("Score");
						String learnScore = StudentDetailsStruct.getInstance().infoList.get(0).get("LearnScore");
						String courseScore = StudentDetailsStruct.getInstance().infoList.get(0).get("CourseScore");
						
						// In member mode the roles are reversed: an empty or zero total score
						// shows the heart image, while an empty learning score defaults to 0.00.
						if(score.equals("")||score.equals("0.00")){
							teacher_details_total_score_heart_img.setVisibility(View.VISIBLE);
						}else{
							teacher_details_total_score_heart_img.setVisibility(View.GONE);
							teacher_details_total_score_text1.setText(score.substring(0,score.indexOf(".")));
							teacher_details_total_score_text2.setText(score.substring(score.indexOf("."),score.indexOf(".")+3));
						}
						
						
						if(learnScore.equals(""))
							learnScore = "0.00";
						
						if(courseScore.equals("")||courseScore.equals("0.00")){
							course_details_course_total_img.setVisibility(View.VISIBLE);
						}else{
							course_details_course_total_img.setVisibility(View.GONE);
							course_total_score1.setText(courseScore.substring(0,courseScore.indexOf(".")));
							course_total_score2.setText(courseScore.substring(courseScore.indexOf("."),courseScore.indexOf(".")+3));
						}
						
						
						// The summary block is hidden entirely when the member has no summary
						// text.
						if(StudentDetailsStruct.getInstance().infoList.get(0).get("LecturerSummary").equals("")){
							teacher_details_des_lay.setVisibility(View.GONE);
						}else{
							teacher_details_des_lay.setVisibility(View.VISIBLE);
						}
						teacher_details_company_text1.setText(memberName + "."+StudentDetailsStruct.getInstance().infoList.get(0).get("Company"));
						student_details_total_score_text1.setText(learnScore.substring(0,learnScore.indexOf(".")));
						student_details_total_score_text2.setText(learnScore.substring(learnScore.indexOf("."),learnScore.indexOf(".")+3));
						teacher_des_text.setText(StudentDetailsStruct.getInstance().infoList.get(0).get("LecturerSummary"));
						
						imageLoader.DisplayImage(StudentDetailsStruct.getInstance().infoList.get(0).get("PhotoPath"), teacher_details_head_img, 100);
						
						getCourseInfoRequest();
					}
				}
			}
		}
		
	}
	
	/**
	 * Picks the lecturer id (memberID in teacher mode, or the LecturerID of the member profile's
	 * first row) and requests getCourseOfLecturer for it.
	 */
	private void getCourseInfoRequest(){
		if(memberType.equals("teacher")){
			lecturerid = memberID;
		}else {
			// Relies on StudentDetailsStruct having at least one row, which the size check in
			// getInfoApp.updateView ensures before this call.
			lecturerid = StudentDetailsStruct.getInstance().infoList.get(0).get("LecturerID");
		}
		String url = "http://" + host + ":" + DataCenter.getInstance().port
	    		+ "/VMTService.ashx?Method=getCourseOfLecturer&username=" + DataCenter.getInstance().SAMAccountName 
	    		   + "&lecturerid=" +lecturerid;
    
		HttpClientConnection http = new HttpClientConnection();
		http.get(url);
		getCourseInfoApp app = new getCourseInfoApp(getActivity(),http);
		new Thread(app).start();
	}
	
	/**
	 * Lecturer course step: the reply fills TeacherCourseStruct, whose courseList backs the
	 * teacher list.
	 */
	private class getCourseInfoApp extends HttpApplication{
		public getCourseInfoApp(Context context, HttpClientConnection httpClientConnection) {
			super(context, httpClientConnection, true, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			TeacherCourseParse parse = new TeacherCourseParse(receiveString);
			parse.getData();
			// The raw reply is written to the error log under tag "tbg" after parsing.
			Log.e("tbg", "\u93b5\ufffd\u93ba\u5823\ue1f3\u7ecb\u5b36\u7d30"+receiveString);
		}

		@Override
		public void updateView(Context context) {
			// On success the count is shown in brackets, for example 3 courses give "(3)", and the
			// adapter gets lecturerid with role "teacher".
			if(TeacherCourseStruct.getInstance().Flag.endsWith("S")){
				teacher_contains_text_number.setText("("+ TeacherCourseStruct.getInstance().courseList.size() +")");
				adapter = new TeacherCourseListAdapter(TeacherCourseStruct.getInstance().courseList, lecturerid, "teacher", getActivity());
				teacher_course_list.setAdapter(adapter);
			}
			// Runs whatever the flag says, so the member course request follows even when the
			// lecturer course reply failed.
			getStudyCourseInfoRequest();
		}
		
	}
	
	/**
	 * Picks the score user (the profile's ScoreUser in teacher mode, otherwise memberID) and
	 * requests getCourseOfMembers for it.
	 */
	private void getStudyCourseInfoRequest(){
		String scoreuser;
		if(memberType.equals("teacher")){
			// Reading row 0 is possible here because this method is reached only after a
			// successful teacher profile reply.
			scoreuser = TeacherDetailsStruct.getInstance().infoList.get(0).get("ScoreUser");
		}else {
			scoreuser = memberID;
		}
		// kept in the field, as lecturerid is, so the member course adapter gets the id sent here
		scoreUser = scoreuser;
		
		String url = "http://" + host + ":" + DataCenter.getInstance().port
	    		+ "/VMTService.ashx?Method=getCourseOfMembers&username=" + DataCenter.getInstance().SAMAccountName 
	    		   + "&scoreuser=" +scoreuser;
    
		HttpClientConnection http = new HttpClientConnection();
		http.get(url);
		getStudyCourseInfoApp app = new getStudyCourseInfoApp(getActivity(),http);
		new Thread(app).start();
	}
	
	/**
	 * Last step: the reply fills StudentCourseStruct and nothing further is requested.
	 */
	private class getStudyCourseInfoApp extends HttpApplication{
		public getStudyCourseInfoApp(Context context, HttpClientConnection httpClientConnection) {
			super(context, httpClientConnection, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			StudentCourseParse parse = new StudentCourseParse(receiveString);
			parse.getData();
		}

		@Override
		public void updateView(Context context) {
			// Like the lecturer list, a failed flag leaves the count and the list as they were.
			if(StudentCourseStruct.getInstance().Flag.endsWith("S")){
				member_contains_text_number.setText("("+ StudentCourseStruct.getInstance().courseList.size() +")");
				studyAdapter = new StudentCourseListAdapter(StudentCourseStruct.getInstance().courseList, scoreUser, "student", getActivity());
				student_course_list.setAdapter(studyAdapter);
			}
		}
		
	}
	
}
