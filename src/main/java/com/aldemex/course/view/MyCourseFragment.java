/*
 * Shows the signed-in user's collected courses (type "0") or studied courses (type "1") in a paged
 * list with a search box. Each request builds a service URL from the host, port, account name,
 * page index and URL-encoded search text, then runs an HttpApplication subclass on a new thread.
 * That subclass parses the response into a shared struct singleton and copies its rows into
 * detailList. getInfoRequest resets to page 0 and replaces the rows; loadMoreRequest moves to the
 * next page and appends them. The scroll listener shows the footer only when the server total
 * exceeds the loaded rows, and tapping the footer loads the next page.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.adapter.MyCourseListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.MyCourseShouChangParse;
import com.aldemex.course.parse.MyCourseShouChangStruct;
import com.aldemex.course.parse.MyCourseXueXiParse;
import com.aldemex.course.parse.MyCourseXueXiStruct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCourseFragment extends BaseFragment{
	
	/* 收藏标识*/
	public static final String FLAG_COLLECT="0";
	/* 学习标识*/
	public static final String FLAG_COURSE="1";
    
	private View footer;
    private TextView footer_text;
    private LinearLayout footer_lay;
    
    private ListView my_course_list;
    /**
     * Chosen once in onCreateView from LoginActivity.addressStyle and reused for every URL.
     */
    private String host = "";
    /**
     * Backing list owned by listAdapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<HashMap<String, String>> detailList = new ArrayList<HashMap<String,String>>();
    private MyCourseListAdapter listAdapter;
    /**
     * Zero-based page index sent as pageindex; reset to 0 by getInfoRequest and advanced by
     * loadMoreRequest.
     */
    private int index;
    /**
     * Read by the getInfoApp constructor, so it must be set before that object is built.
     */
    private boolean toastFlag;
    /**
     * Raw search text from searchEt; con holds its URL-encoded form, which loadMoreRequest reuses
     * so later pages keep the same filter.
     */
    private String condition = "";
    private String con = "";
    private EditText searchEt;
    
    /* 类别标识*/
    private String type;
    
    /* the system recreates a fragment through this one; its type comes back from the arguments */
    public MyCourseFragment(){
    }
    
    /**
     * Stores the type in the arguments Bundle, where onCreate reads it, so it survives when the
     * system recreates the fragment.
     */
    public MyCourseFragment(String typeInfo){
    	Bundle args = new Bundle();
    	args.putString("type", typeInfo);
    	setArguments(args);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument constructor sets no arguments, so this line relies on an arguments
		// Bundle having been supplied.
		type = getArguments().getString("type");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycourse, container, false);
		
        my_course_list = (ListView) view.findViewById(R.id.my_course_list);
        
        // Inflated with no parent, then added as a list footer before setAdapter so the ListView
        // wraps the adapter with it.
        footer = inflater.inflate(R.layout.footer, null);
        footer_lay = (LinearLayout) footer.findViewById(R.id.footer_lay);
        footer_text = (TextView) footer.findViewById(R.id.footer_text);
        
        searchEt=(EditText)view.findViewById(R.id.my_course_search_edit);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action runs a query; returning false still leaves the
				// default editor handling in place.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager m = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		            m.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            
		            // A new search starts again from page 0 through getInfoRequest.
		            condition =searchEt.getText().toString();
		            getInfoRequest(true, type);

				}
				return false;
			}
        	
        });

        if (LoginActivity.addressStyle.equals("normal")) {
    		host=DataCenter.getInstance().host_normal;
    	}else{
    		host=DataCenter.getInstance().host_test;
    	}
        
        my_course_list.setOnItemClickListener(itemClickListener);
        my_course_list.setOnScrollListener(scrollListener);
        footer_lay.setOnClickListener(clickListener);
        listAdapter = new MyCourseListAdapter(detailList, getActivity());
        my_course_list.addFooterView(footer);
        my_course_list.setAdapter(listAdapter);
        // Hidden until onScroll finds more server rows than are loaded.
        footer_lay.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads the account name from preferences into DataCenter before the request, because
		// every URL embeds SAMAccountName.
		SharedPreferences settings = getActivity().getSharedPreferences(
				DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
		DataCenter.getInstance().orgPy = settings.getString("orgPy", "");
		DataCenter.getInstance().SAMAccountName = settings.getString(
				"SAMAccountName", "");
        
        // Runs on every resume, so returning to this screen reloads page 0 and drops any extra
        // pages already loaded.
        getInfoRequest(true, type);
	}
	
	private void getInfoRequest(boolean toast, String infoType) {
		con = "";
    	try {
			// If encoding fails, con stays empty and the query is sent without a condition.
			con = URLEncoder.encode(condition, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
		footer_lay.setVisibility(View.GONE);
		toastFlag = toast;
		index = 0;
		
		String url;
		// Collections use getMyCollection without a type parameter; every other type uses
		// getMyCouse and passes the type along.
		if (infoType.equals(FLAG_COLLECT)) {
			url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getMyCollection&username="
					+ DataCenter.getInstance().SAMAccountName + "&pageindex="
					+ index + "&condition=" + con;
		} else {
			url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getMyCouse&username="
					+ DataCenter.getInstance().SAMAccountName + "&type="
					+ infoType + "&pageindex=" + index + "&condition=" + con;
		}
		
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		getInfoApp app = new getInfoApp(getActivity(), connection);
		new Thread(app).start();
	}

	/**
	 * Computes the page count as the ceiling of TotalCount / 10, which assumes 10 rows per page.
	 * For example, a TotalCount of "25" gives 25 / 10 = 2, and the remainder 5 adds one page, so
	 * there are 3 pages. The index is capped at 2, the last page. Spaces are stripped before
	 * parsing.
	 */
	private void loadMoreRequest() {
		int page = 0;
		index += 1;
		
		if (type.equals(FLAG_COLLECT)) {
			page = Integer.parseInt(MyCourseShouChangStruct.getInstance().TotalCount.replace(" ", ""))
					/ 10;
			if (Integer.parseInt(MyCourseShouChangStruct.getInstance().TotalCount.replace(" ", "")) % 10 != 0) {
				page += 1;
			}
		} else if (type.equals(FLAG_COURSE)) {
			page = Integer.parseInt(MyCourseXueXiStruct.getInstance().TotalCount.replace(" ", ""))
					/ 10;
			if (Integer.parseInt(MyCourseXueXiStruct.getInstance().TotalCount.replace(" ", "")) % 10 != 0) {
				page += 1;
			}
		}

		if (index > page - 1) {
			index = page - 1;
		}
		// Built for getMyCouse and then replaced below when the fragment shows collections.
		String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getMyCouse&username="
				+ DataCenter.getInstance().SAMAccountName + "&type="
				+ type + "&pageindex=" + index + "&condition=" + con;
		
		if(type.equals(FLAG_COLLECT)){
			url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getMyCollection&username="
					+ DataCenter.getInstance().SAMAccountName + "&pageindex="
					+ index + "&condition=" + con;
		}
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		loadMoreApp app = new loadMoreApp(getActivity(), connection);
		new Thread(app).start();
	}
	
	/* 加载数据*/
	private class getInfoApp extends HttpApplication {
		public getInfoApp(Context context, HttpClientConnection connection) {
			super(context, connection, toastFlag, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			if(type.equals(FLAG_COLLECT)){
				MyCourseShouChangParse parse = new MyCourseShouChangParse(receiveString);
				parse.getData();
			}else{
				MyCourseXueXiParse parse = new MyCourseXueXiParse(receiveString);
				parse.getData();
			}
		}

		@Override
		public void updateView(Context context) {
		    if(type.equals(FLAG_COLLECT)){
		    	// A Flag ending in "S" counts as success; any other value clears the list and
		    	// shows the struct's ErrMsg.
		    	if (MyCourseShouChangStruct.getInstance().Flag.endsWith("S")) {
					detailList.clear();
					for (int i = 0; i < MyCourseShouChangStruct.getInstance().detailList.size(); i++) {
						detailList.add(MyCourseShouChangStruct.getInstance().detailList.get(i));
					}
					// An empty first page still succeeds, but the user gets a no-data toast.
					if (MyCourseShouChangStruct.getInstance().detailList.size()==0) {
					    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
				    }
					listAdapter.notifyDataSetChanged();
				}else {
					detailList.clear();
					listAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), MyCourseShouChangStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT).show();
				}
		    }else{
		    	if (MyCourseXueXiStruct.getInstance().Flag.endsWith("S")) {
					detailList.clear();
					for (int i = 0; i < MyCourseXueXiStruct.getInstance().detailList.size(); i++) {
						detailList.add(MyCourseXueXiStruct.getInstance().detailList.get(i));
					}
					if (MyCourseXueXiStruct.getInstance().detailList.size()==0) {
					    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
				    }
					listAdapter.notifyDataSetChanged();
				}else {
					detailList.clear();
					listAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), MyCourseXueXiStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT).show();
				}
		    }
		}
	}
	
	/* 加载更多数据*/
	private class loadMoreApp extends HttpApplication {
		public loadMoreApp(Context context, HttpClientConnection connection) {
			super(context, connection, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			if(type.equals(FLAG_COLLECT)){
				MyCourseShouChangParse parse = new MyCourseShouChangParse(receiveString);
				parse.getData();
			}else{
				MyCourseXueXiParse parse = new MyCourseXueXiParse(receiveString);
				parse.getData();
			}
		}

		@Override
		public void updateView(Context context) {
			if(type.equals(FLAG_COLLECT)){
				if (MyCourseShouChangStruct.getInstance().Flag.endsWith("S")) {
					for (int i = 0; i < MyCourseShouChangStruct.getInstance().detailList.size(); i++) {
						detailList.add(MyCourseShouChangStruct.getInstance().detailList.get(i));
					}
					listAdapter.notifyDataSetChanged();
					// The footer is hidden only on success; after a failure it stays visible so
					// the user can tap it again.
					footer_lay.setVisibility(View.GONE);
				}
			}else{
				if (MyCourseXueXiStruct.getInstance().Flag.endsWith("S")) {
					for (int i = 0; i < MyCourseXueXiStruct.getInstance().detailList.size(); i++) {
						detailList.add(MyCourseXueXiStruct.getInstance().detailList.get(i));
					}
					listAdapter.notifyDataSetChanged();
					footer_lay.setVisibility(View.GONE);
				}
			}
			// Always resets the footer label from the loading-more text set in clickListener.
			footer_text.setText(R.string.click_load_more);
		}
    }
	
	 /* 监听器*/
    private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the footer layout is registered with this listener.
			if (v.equals(footer_lay)) {
				footer_text.setText(R.string.loading_more);
				loadMoreRequest();
			}
		}
	};
	/* 监听器*/
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The footer row's position equals detailList.size(), so this check ignores taps
				// on it.
				if (position < detailList.size()) {
					// CurriculumType "1" opens CourseDetailsActivity and any other value opens
					// VideoCourseDetailsActivity; both receive CurriculumID as "courseno".
					if(detailList.get(position).get("CurriculumType").equals("1")){
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								CourseDetailsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("courseno",
								detailList.get(position).get("CurriculumID"));
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								VideoCourseDetailsActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("courseno",
								detailList.get(position).get("CurriculumID"));
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				}
			}
    };
    
    private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int totalDateNum = 0;
            // TotalCount stays null until a response has been parsed, so no footer is shown before
            // the first load.
            if((type.equals(FLAG_COLLECT) ? MyCourseShouChangStruct.getInstance().TotalCount : MyCourseXueXiStruct.getInstance().TotalCount) != null) {
            	if (type.equals(FLAG_COLLECT)) {
					totalDateNum = Integer
							.parseInt(MyCourseShouChangStruct.getInstance().TotalCount
									.replace(" ", ""));
				} else if(type.equals(FLAG_COURSE)){
					if(MyCourseXueXiStruct.getInstance().TotalCount != null){
						totalDateNum = Integer
								.parseInt(MyCourseXueXiStruct.getInstance().TotalCount
										.replace(" ", ""));
					}
				}
			    
                // totalItemCount includes the footer row. For example, with 10 rows loaded and a
                // TotalCount of 25, there are 11 items. When the last visible position is 10, 10 +
                // 1 == 11, and 25 > 10, so the footer appears.
                if (my_course_list.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount >= 10) {
                	if (totalDateNum > detailList.size()) {
    					footer_lay.setVisibility(View.VISIBLE);
    				}
				} 
			}
		}
	};
}
