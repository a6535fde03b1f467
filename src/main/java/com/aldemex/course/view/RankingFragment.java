/*
 * Shows a paged ranking list of courses, teachers, companies or students for a chosen period (1,
 * 3, 6 or 12) and organisation, with a popup for the ranking type and radio buttons for the
 * period. Each change of type or period goes through getInfoRequest, which builds a service URL
 * and runs a getInfoApp on a new thread: its receiveData fills the matching ranking struct
 * singleton, and its updateView copies that struct's rows into infoList, the list the adapter
 * shows. The footer, shown by the scroll listener, calls loadMoreRequest, whose loadMoreApp
 * appends the next page. loadMoreRequest reuses the host that getInfoRequest last picked, so a
 * full request must run first.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.adapter.RankingListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.RankingByCompanyParse;
import com.aldemex.course.parse.RankingByCompanyStruct;
import com.aldemex.course.parse.RankingByCourseParse;
import com.aldemex.course.parse.RankingByCourseStruct;
import com.aldemex.course.parse.RankingByStudentParse;
import com.aldemex.course.parse.RankingByStudentStruct;
import com.aldemex.course.parse.RankingByTeacherParse;
import com.aldemex.course.parse.RankingByTeacherStruct;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingFragment extends BaseFragment {

	/**
	 * Set in onAttach from the host activity and called once, the first time the city menu opens
	 * while DataCenter.firstGetData is set.
	 */
	OnRankingCallBackListener rankingCallBackListener;
	
	/**
	 * Static, so the button is shared through the class rather than the instance; onCreateView
	 * reassigns it each time a view is built.
	 */
	public static Button ranking_city_select_btn;
	private TextView ranking_title_text;
	public static Button ranking_popup_select_btn;
	private RadioButton ranking_select_time_btn1,ranking_select_time_btn2,ranking_select_time_btn3,ranking_select_time_btn4;
	/**
	 * Popup listing the four ranking types; it is static and rebuilt in onCreateView.
	 */
	private static PopupWindow type_select_window;
	private TextView ranking_popup_select_course_btn,ranking_popup_select_teacher_btn,ranking_popup_select_student_btn,ranking_popup_select_company_btn;
	/**
	 * Current ranking type ("course", "teacher", "company" or "student"); it picks the service
	 * method, the parser, the struct and the detail screen. The default "company" matches the
	 * first request made in onActivityCreated.
	 */
	public static String rankingType = "company";
	
	private ListView ranking_list;
	private View footer;
	private LinearLayout footer_lay;
	private TextView footer_text;
	
	/**
	 * The same list object is handed to RankingListAdapter, so it is cleared and refilled in place
	 * and followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<HashMap<String, String>> infoList;
	private RankingListAdapter listAdapter;
	/**
	 * Read by the getInfoApp constructor, so getInfoRequest sets it before building the request.
	 */
	private boolean toastFlag;
	/**
	 * Lets the first onResume skip fetching, because onActivityCreated already sends the initial
	 * request.
	 */
	private boolean isFirstTimeLogin = true;
	/**
	 * Organisation code last used for a fetch; getData compares it with DataCenter's value to
	 * decide whether to reload.
	 */
	private String orgPy = "";
	private String host = "";
	/**
	 * Zero-based page index sent as pageindex; reset to 0 for a fresh list and increased by
	 * loadMoreRequest.
	 */
	private int index;
	/**
	 * Period used by loadMoreRequest; the time buttons set it, but the type buttons leave it
	 * unchanged.
	 */
	private String date="1";
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long arg3) {
			
			// Positions at or past infoList.size() belong to the footer view, not to a data row.
			if(position < infoList.size()){
				Intent intent = new Intent();
				
				if(rankingType.equals("course")){
					intent.setClass(getActivity(), CourseDetailsActivity.class);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    		intent.putExtra("courseno",  infoList.get(position).get("CurriculumID"));
				}else if(rankingType.equals("teacher")){
					intent.setClass(getActivity(), MemberDetails.class);
					intent.putExtra("MemberType", "teacher");
					intent.putExtra("MemberID", infoList.get(position).get("LecturerID"));
					intent.putExtra("MemberName", infoList.get(position).get("LecturerName"));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}else if(rankingType.equals("company")){
					// company rows open no detail page
				}else if(rankingType.equals("student")){
					intent.setClass(getActivity(), MemberDetails.class);
					intent.putExtra("MemberType", "student");
					intent.putExtra("MemberID", infoList.get(position).get("ScoreUser"));
					intent.putExtra("MemberName", infoList.get(position).get("Name"));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				
				// Only the course, teacher and student branches add REORDER_TO_FRONT, so a company
				// row leaves the flags at 0 and no activity starts.
				if(intent.getFlags()!=0){
					startActivity(intent);
		        	getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			
			}

		}
	};
	
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The city button toggles the side menu and records in DataCenter whether it is shown.
			if(v.equals(ranking_city_select_btn)){
				if(TabActivity.menu.isMenuShowing()){
					TabActivity.menu.showContent();
					DataCenter.getInstance().isMenuShown = false;
				}else{
					DataCenter.getInstance().showMenuBtnParent = "Ranking";
					TabActivity.menu.showMenu();
					DataCenter.getInstance().isMenuShown = true;
					// firstGetData is cleared after the callback, so the host activity is asked to
					// load menu data only on the first open.
					if(DataCenter.getInstance().firstGetData){
						rankingCallBackListener.onRankingListener();
						DataCenter.getInstance().firstGetData = false;
					}
				}
			}else if(v.equals(ranking_popup_select_btn)){
				if(!type_select_window.isShowing()){
					type_select_window.showAsDropDown(ranking_popup_select_btn);
				}else{
					type_select_window.dismiss();
				}
			}else if(v.equals(footer_lay)){
				// Shows the loading text at once; loadMoreApp.updateView puts the click-to-load
				// text back when the page arrives.
				footer_text.setText(R.string.loading_more);
				loadMoreRequest();
			}else if(v.equals(ranking_select_time_btn1)){	//一月
				// Each time button sets all four checked states by hand, so exactly one stays
				// checked, and getDate and getData read the period from that.
				ranking_select_time_btn1.setChecked(true);
				ranking_select_time_btn2.setChecked(false);
				ranking_select_time_btn3.setChecked(false);
				ranking_select_time_btn4.setChecked(false);
				date="1";
				// A new period starts again from the first page.
				index = 0;
				getInfoRequest(true, "1");
			}else if(v.equals(ranking_select_time_btn2)){	//三月
				ranking_select_time_btn1.setChecked(false);
				ranking_select_time_btn2.setChecked(true);
				ranking_select_time_btn3.setChecked(false);
				ranking_select_time_btn4.setChecked(false);
				date = "3";
				index = 0;
				getInfoRequest(true, "3");
			}else if(v.equals(ranking_select_time_btn3)){
				ranking_select_time_btn1.setChecked(false);
				ranking_select_time_btn2.setChecked(false);
				ranking_select_time_btn3.setChecked(true);
				ranking_select_time_btn4.setChecked(false);
				date = "6";
				index = 0;
				getInfoRequest(true, "6");
			}else if(v.equals(ranking_select_time_btn4)){
				ranking_select_time_btn1.setChecked(false);
				ranking_select_time_btn2.setChecked(false);
				ranking_select_time_btn3.setChecked(false);
				ranking_select_time_btn4.setChecked(true);
				date = "12";
				index = 0;
				getInfoRequest(true, "12");
			}else if(v.equals(ranking_popup_select_course_btn)){
				ranking_title_text.setText(getString(R.string.ranking_by_course));
				ranking_popup_select_btn.setText(R.string.ranking_select_popup_course);
				rankingType = "course";
				type_select_window.dismiss();
				getInfoRequest(true, getDate());
			}else if(v.equals(ranking_popup_select_teacher_btn)){
				ranking_title_text.setText(getString(R.string.ranking_by_teacher));
				ranking_popup_select_btn.setText(R.string.ranking_select_popup_teacher);
				rankingType = "teacher";
				type_select_window.dismiss();
				getInfoRequest(true, getDate());
			}else if(v.equals(ranking_popup_select_company_btn)){
				ranking_title_text.setText(getString(R.string.ranking_by_company));
				ranking_popup_select_btn.setText(R.string.ranking_select_popup_company);
				rankingType = "company";
				type_select_window.dismiss();
				getInfoRequest(true,getDate());
			}else if(v.equals(ranking_popup_select_student_btn)){
				ranking_title_text.setText(getString(R.string.ranking_by_student));
				ranking_popup_select_btn.setText(R.string.ranking_select_popup_student);
				rankingType = "student";
				type_select_window.dismiss();
				getInfoRequest(true,getDate());
			}
		}
	};


	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Decides whether the load-more footer is shown, using the server total stored by the
			// last parse for the current type.
			int totalDateNum = 0;
			String TotalCount = "";
			if(rankingType.equals("course")){
				TotalCount = RankingByCourseStruct.getInstance().TotalCount;
			}else if(rankingType.equals("teacher")){
				TotalCount = RankingByTeacherStruct.getInstance().TotalCount;
			}else if(rankingType.equals("company")){
				TotalCount = RankingByCompanyStruct.getInstance().TotalCount;
			}else if(rankingType.equals("student")){
				TotalCount = RankingByStudentStruct.getInstance().TotalCount;
			}
			
			if(TotalCount!=null){
				// Spaces are removed before parsing, so a total such as " 25" reads as 25.
				totalDateNum = Integer.parseInt(TotalCount.replace(" ", ""));
				// totalItemCount counts the footer too, so the first test means the list is
				// scrolled to its end. Example: total 25, 10 rows loaded, last item visible, so 25
				// > 10 and the footer appears; when all 25 are loaded it is hidden.
				if(ranking_list.getLastVisiblePosition()+1 == totalItemCount && totalItemCount >= 10 && totalDateNum > infoList.size()){
					footer_lay.setVisibility(View.VISIBLE);
				}else{
					footer_lay.setVisibility(View.GONE);
				}
			}
		}
	};
	@Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
        	// The host activity must implement OnRankingCallBackListener; otherwise attaching
        	// throws a ClassCastException naming the activity.
        	rankingCallBackListener = (OnRankingCallBackListener) activity; 
        }catch(ClassCastException e){ 
            throw new ClassCastException(activity.toString()+" must implementOnArticleSelectedListener"); 
        } 
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Loads the signed-in account and organisation code from the app's private preferences
		// into DataCenter, which the request URLs read.
		SharedPreferences userRecord = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
		DataCenter.getInstance().SAMAccountName = userRecord.getString("SAMAccountName", "");
		DataCenter.getInstance().orgPy = userRecord.getString("orgPy", "");
		
		// An empty stored company shows the "all cities" label instead.
		if(userRecord.getString("Company", "").equals("")){
			ranking_city_select_btn.setText(R.string.city_all);
		}else{
			ranking_city_select_btn.setText(userRecord.getString("Company", ""));
		}
		
		// Set here and cleared in onDestroyView, so DataCenter can tell whether this fragment's
		// view is active.
		DataCenter.getInstance().rankingFragmentIsResume = true;
		 
		Log.i("RankingFragment", "devuser --- onResume");
		
		// The first resume only records the organisation code; later resumes reload through
		// getData if it has changed since.
		if(isFirstTimeLogin){
			isFirstTimeLogin = false;
			orgPy = DataCenter.getInstance().orgPy;
		}else{
			getData();
		}
		
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//默认显示考试时间中的最近一月成绩排名，类型中的公司排行
		getInfoRequest(true,"1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Finds the controls and wires every clickable one, including the popup's four type
		// entries and the footer, to the single clicklistener, which dispatches by view.
		View view = inflater.inflate(R.layout.ranking, container,false);
		ranking_city_select_btn = (Button)view.findViewById(R.id.ranking_city_select_btn);
		ranking_title_text = (TextView)view.findViewById(R.id.ranking_title_text);
		ranking_popup_select_btn = (Button)view.findViewById(R.id.ranking_popup_select_btn);
		ranking_select_time_btn1 = (RadioButton)view.findViewById(R.id.ranking_select_time_btn1);
		ranking_select_time_btn2 = (RadioButton)view.findViewById(R.id.ranking_select_time_btn2);
		ranking_select_time_btn3 = (RadioButton)view.findViewById(R.id.ranking_select_time_btn3);
		ranking_select_time_btn4 = (RadioButton)view.findViewById(R.id.ranking_select_time_btn4);
		
		LinearLayout type_select_layout = (LinearLayout) inflater.inflate(R.layout.ranking_popup_select, null);
		// The popup is focusable so it takes focus while shown, and a background drawable is set
		// on it.
		type_select_window = new PopupWindow(type_select_layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		type_select_window.setOutsideTouchable(false);
		type_select_window.setFocusable(true);
		type_select_window.setBackgroundDrawable(new BitmapDrawable());
		ranking_popup_select_course_btn = (TextView)type_select_layout.findViewById(R.id.ranking_popup_select_course_btn);
		ranking_popup_select_teacher_btn = (TextView)type_select_layout.findViewById(R.id.ranking_popup_select_teacher_btn);
		ranking_popup_select_student_btn = (TextView)type_select_layout.findViewById(R.id.ranking_popup_select_student_btn);
		ranking_popup_select_company_btn = (TextView)type_select_layout.findViewById(R.id.ranking_popup_select_company_btn);
		
		ranking_city_select_btn.setText(DataCenter.getInstance().cityName);
		ranking_city_select_btn.setOnClickListener(clicklistener);
		ranking_popup_select_btn.setOnClickListener(clicklistener);
		ranking_select_time_btn1.setOnClickListener(clicklistener);
		ranking_select_time_btn2.setOnClickListener(clicklistener);
		ranking_select_time_btn3.setOnClickListener(clicklistener);
		ranking_select_time_btn4.setOnClickListener(clicklistener);

		ranking_popup_select_course_btn.setOnClickListener(clicklistener);
		ranking_popup_select_teacher_btn.setOnClickListener(clicklistener);
		ranking_popup_select_student_btn.setOnClickListener(clicklistener);
		ranking_popup_select_company_btn.setOnClickListener(clicklistener);
		
		ranking_list = (ListView) view.findViewById(R.id.ranking_list);
		
		// The footer is added before setAdapter and starts hidden; only the scroll listener shows
		// it.
		footer = inflater.inflate(R.layout.footer, null);
		footer_lay = (LinearLayout)footer.findViewById(R.id.footer_lay);
		footer_text = (TextView)footer.findViewById(R.id.footer_text);
		ranking_list.setOnScrollListener(scrollListener);
		footer_lay.setOnClickListener(clicklistener);
        ranking_list.addFooterView(footer);
        footer_lay.setVisibility(View.GONE);
        
		infoList = new ArrayList<HashMap<String,String>>();
		index = 0;
		ranking_list.setOnItemClickListener(itemClickListener);
		
		// The adapter receives rankingType as it is at this moment, together with the shared
		// infoList.
		listAdapter = new RankingListAdapter(infoList,rankingType,getActivity());
		ranking_list.setAdapter(listAdapter);
		
		return view;
	}

	/**
	 * Reloads with the checked period only when DataCenter's organisation code differs from the
	 * one last fetched, then stores the new code so that repeated resumes do not refetch.
	 */
	public void getData(){
		String dateStr = "";
		if(ranking_select_time_btn1.isChecked()){
			dateStr = "1";
		}else if(ranking_select_time_btn2.isChecked()){
			dateStr = "3";
		}else if(ranking_select_time_btn3.isChecked()){
			dateStr = "6";
		}else if(ranking_select_time_btn4.isChecked()){
			dateStr = "12";
		}
		if(!orgPy.equals(DataCenter.getInstance().orgPy)){
			getInfoRequest(true, dateStr);
			orgPy = DataCenter.getInstance().orgPy;
		}
	}
	
	/**
	 * Maps the checked radio button to its period string; if none is checked the result is an
	 * empty string.
	 */
	public String getDate(){
		String dateStr = "";
		if(ranking_select_time_btn1.isChecked()){
			dateStr = "1";
		}else if(ranking_select_time_btn2.isChecked()){
			dateStr = "3";
		}else if(ranking_select_time_btn3.isChecked()){
			dateStr = "6";
		}else if(ranking_select_time_btn4.isChecked()){
			dateStr = "12";
		}
		return dateStr;
	}
	
	/**
	 * Starts a fresh request for page 0 of the current type; the toast argument is passed on to
	 * HttpApplication through toastFlag.
	 */
	private void getInfoRequest(boolean toast,String date){
		toastFlag = toast;
		
		String orgPy;
		// An empty organisation code in DataCenter is replaced by a fixed default code.
		if(DataCenter.getInstance().orgPy.equals("")){
			orgPy = "H";
		}else{
			orgPy = DataCenter.getInstance().orgPy;
		}
		
		// The chosen host is stored in a field and reused by loadMoreRequest.
		if(LoginActivity.addressStyle.equals("normal")){
			host = DataCenter.getInstance().host_normal;
		}else{
			host = DataCenter.getInstance().host_test;
		}
		
		String method = "";
		if(rankingType.equals("course")){
			method = "getRankingByCourse";
		}else if(rankingType.equals("teacher")){
			method = "getRankingByLecturer";
		}else if(rankingType.equals("company")){
			method = "getRankingByCompany";
		}else if(rankingType.equals("student")){
			method = "getRankingByMembers";
		}
		
		index = 0;
		// Example: type company with period 3 sends Method=getRankingByCompany, date=3 and
		// pageindex=0.
		String url = "http://"+host+":"+DataCenter.getInstance().port+"/VMTService.ashx?Method="+method+"&username="+DataCenter.getInstance().SAMAccountName+"&date="+date+"&orgpy="+orgPy+"&pageindex="+index;
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		getInfoApp app = new getInfoApp(getActivity(), connection);
		// The request runs on a new thread; HttpApplication is given the activity and the
		// connection.
		Thread t = new Thread(app);
		t.start();
	}
	
	/**
	 * Fetches a first page and replaces infoList with it.
	 */
	private class getInfoApp extends HttpApplication {
		// The type this request was sent for.
		private String type = rankingType;

		/**
		 * toastFlag is read here, so each request uses the value set just before it was built.
		 */
		public getInfoApp(Context context, HttpClientConnection connection) {
			super(context, connection, toastFlag, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			// Parsing is chosen by the type the request was sent for, even if the user has
			// changed the type since.
			if(type.equals("course")){				
				RankingByCourseParse parse = new RankingByCourseParse(receiveString);
				parse.getData();
			}else if(type.equals("teacher")){
				RankingByTeacherParse parse = new RankingByTeacherParse(receiveString);
				parse.getData();
			}else if(type.equals("company")){
				RankingByCompanyParse parse = new RankingByCompanyParse(receiveString);
				parse.getData();
			}else if(type.equals("student")){
				RankingByStudentParse parse = new RankingByStudentParse(receiveString);
				parse.getData();
			}	
		}

		@Override
		public void updateView(Context context) {
			// Chooses the struct by the current rankingType; a Flag of "S" replaces the rows, and
			// any other Flag empties the list.
			if(rankingType.equals("course")){
				if(RankingByCourseStruct.getInstance().Flag.equals("S")){
					// Only the course ranking shows a toast when the server returns no rows; the
					// list is still cleared and shown empty.
					if(RankingByCourseStruct.getInstance().infoList.size()==0){
						Toast.makeText(getActivity(), R.string.course_null, Toast.LENGTH_LONG).show();
					}
					infoList.clear();
					for(int i = 0 ;i< RankingByCourseStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByCourseStruct.getInstance().infoList.get(i));
			    	}
					listAdapter.notifyDataSetChanged();
				}else{
					infoList.clear();
					listAdapter.notifyDataSetChanged();
				}
			}else if(rankingType.equals("teacher")){
				if(RankingByTeacherStruct.getInstance().Flag.equals("S")){
					infoList.clear();
					for(int i = 0 ;i< RankingByTeacherStruct.getInstance().infoList.size();i++){	
						infoList.add(RankingByTeacherStruct.getInstance().infoList.get(i));
			    	}
					listAdapter.notifyDataSetChanged();
				}else{
					infoList.clear();
					listAdapter.notifyDataSetChanged();
				}
			}else if(rankingType.equals("company")){
				if(RankingByCompanyStruct.getInstance().Flag.equals("S")){
					infoList.clear();
					for(int i = 0 ;i< RankingByCompanyStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByCompanyStruct.getInstance().infoList.get(i));
			    	}
					listAdapter.notifyDataSetChanged();
				}else{
					infoList.clear();
					listAdapter.notifyDataSetChanged();
				}
			}else if(rankingType.equals("student")){
				if(RankingByStudentStruct.getInstance().Flag.equals("S")){
					infoList.clear();
					for(int i = 0 ;i< RankingByStudentStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByStudentStruct.getInstance().infoList.get(i));
			    	}
					listAdapter.notifyDataSetChanged();
				}else{
					infoList.clear();
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	
	/**
	 * Asks for the next page of the current type with the stored period and the host chosen by the
	 * last getInfoRequest.
	 */
	private void loadMoreRequest(){
		index++;
		
		String TotalCount = "";
		String method = "";
		if(rankingType.equals("course")){
			TotalCount = RankingByCourseStruct.getInstance().TotalCount;
			method = "getRankingByCourse";
		}else if(rankingType.equals("teacher")){
			TotalCount = RankingByTeacherStruct.getInstance().TotalCount;
			method = "getRankingByLecturer";
		}else if(rankingType.equals("company")){
			TotalCount = RankingByCompanyStruct.getInstance().TotalCount;
			method = "getRankingByCompany";
		}else if(rankingType.equals("student")){
			TotalCount = RankingByStudentStruct.getInstance().TotalCount;
			method = "getRankingByMembers";
		}
		
		// Pages hold 10 rows and the count is rounded up: a total of 25 gives 2, then 3 pages, so
		// index is capped at 2 and a request past the end asks for the last page again.
		int page = Integer.parseInt(TotalCount.replace(" ", ""))/10;
		
		if(Integer.parseInt(TotalCount.replace(" ", ""))%10!=0){
			page++;
		}
		if(index > page-1){
			index = page-1;
		}
		
		String orgPy;
		// Same default organisation code as getInfoRequest.
		if(DataCenter.getInstance().orgPy.equals("")){
			orgPy = "H";
		}else{
			orgPy = DataCenter.getInstance().orgPy;
		}
		
		String url = "http://"+host+":"+DataCenter.getInstance().port+"/VMTService.ashx?Method="+method+"&username="+DataCenter.getInstance().SAMAccountName+"&date="+date+"&orgpy="+orgPy+"&pageindex="+index;
		
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		loadMoreApp app = new loadMoreApp(getActivity(), connection);
		Thread t = new Thread(app);
		t.start();
	}
	
	
	/**
	 * Fetches one more page and appends it; its constructor passes false, so the request is
	 * started without a toast.
	 */
	private class loadMoreApp extends HttpApplication {

		public loadMoreApp(Context context, HttpClientConnection connection) {
			super(context, connection, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			// Parses by the type current when the response arrives.
			if(rankingType.equals("course")){
				RankingByCourseParse parse = new RankingByCourseParse(receiveString);
				parse.getData();
			}else if(rankingType.equals("teacher")){
				RankingByTeacherParse parse = new RankingByTeacherParse(receiveString);
				parse.getData();
			}else if(rankingType.equals("company")){
				RankingByCompanyParse parse = new RankingByCompanyParse(receiveString);
				parse.getData();
			}else if(rankingType.equals("student")){
				RankingByStudentParse parse = new RankingByStudentParse(receiveString);
				parse.getData();
			}
		}

		@Override
		public void updateView(Context context) {
			if(rankingType.equals("course")){
				// On "S" the new rows are added after the existing ones and the footer is hidden
				// until the scroll listener shows it again; on any other Flag the list is left as
				// it was.
				if(RankingByCourseStruct.getInstance().Flag.equals("S")){
					for(int i=0;i<RankingByCourseStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByCourseStruct.getInstance().infoList.get(i));
					}
					listAdapter.notifyDataSetChanged();
					footer_lay.setVisibility(View.GONE);
				}
			}else if(rankingType.equals("teacher")){
				if(RankingByTeacherStruct.getInstance().Flag.equals("S")){
					for(int i=0;i<RankingByTeacherStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByTeacherStruct.getInstance().infoList.get(i));
					}
					listAdapter.notifyDataSetChanged();
					footer_lay.setVisibility(View.GONE);
				}
			}else if(rankingType.equals("company")){
				if(RankingByCompanyStruct.getInstance().Flag.equals("S")){
					for(int i=0;i<RankingByCompanyStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByCompanyStruct.getInstance().infoList.get(i));
					}
					listAdapter.notifyDataSetChanged();
					footer_lay.setVisibility(View.GONE);
				}
			}else if(rankingType.equals("student")){
				if(RankingByStudentStruct.getInstance().Flag.equals("S")){
					for(int i=0;i<RankingByStudentStruct.getInstance().infoList.size();i++){
						infoList.add(RankingByStudentStruct.getInstance().infoList.get(i));
					}
					listAdapter.notifyDataSetChanged();
					footer_lay.setVisibility(View.GONE);
				}
			}
        	// Runs whatever the Flag, so the footer label always returns to the click-to-load
        	// text.
        	footer_text.setText(R.string.click_load_more);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Clears the flag set in onResume.
		DataCenter.getInstance().rankingFragmentIsResume = false;
		Log.i("RankingFragment", "devuser --- onDestroyView");
	}
	
	
	/**
	 * Implemented by the host activity; onRankingListener is called once, the first time the city
	 * menu opens while DataCenter.firstGetData is set.
	 */
	public interface OnRankingCallBackListener{
	    public void onRankingListener();
	}
}
