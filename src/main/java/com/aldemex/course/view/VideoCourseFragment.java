/*
 * Shows a paged list of video courses grouped by start date, and lets the user open, play or
 * browse them. getInfoRequest builds the service URL from the host chosen in onCreateView and from
 * the organisation code kept in shared preferences, then runs a GetInfoApp on a new thread.
 * VideoListParse fills the shared VideoListBean and tells handler whether the load-more footer
 * stays visible. updateView then copies the bean's lists into dateList and courseList, which
 * VideoListAdapter reads by the same index. pageIndex and nowCount carry paging state across
 * calls, and every request that is not a load-more resets both.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCourseFragment extends BaseFragment{
	/**
	 * Set in onAttach; the city button calls it the first time the side menu is opened.
	 */
	OnVideoCallBackListener videoCallBackListener;//外部接口，更新视频课程回调
	private boolean toastFlag;// 是否显示等待View
	/**
	 * Chosen once in onCreateView from LoginActivity.addressStyle; every request URL is built from
	 * it.
	 */
	private String host;// 主机地址、IP地址
	private ListView videocourse_list;
	private VideoListAdapter adapter;
	private TextView video_logintime_text, video_username_text;
	private Button video_city_select_btn;
	/**
	 * Organisation code of the last request; it stays null until the first request, which is how
	 * onResume tells a first load from a revisit.
	 */
	private String orgPy;
	/**
	 * One entry per date group, each holding only the CurriculumBeginDate key; these are the rows
	 * of VideoListAdapter.
	 */
	private ArrayList<HashMap<String, String>> dateList = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel to dateList: element i holds the courses of date group i, so both lists must always
	 * be filled and cleared together.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> courseList = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Display name read from preferences on each request and passed to the member screen.
	 */
	private String name = "";
	private String time = "";
	/**
	 * VideoListParse raises it for every course it parses, and a fresh load resets it; it is
	 * compared with the server's TotalCount to decide the footer.
	 */
	public int nowCount = 0;// 当前已加载课程数
	/**
	 * Zero for a fresh load; each load-more tap raises it by one before the URL is built.
	 */
	int pageIndex = 0;// 当前第几页
	int pageSize = 10;// 每页10条记录
	/**
	 * Footer row of the list; handler hides or shows it after each parse.
	 */
	TextView textView;// 点击加载更多

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// 绑定监听
		try{
			// The host activity must implement OnVideoCallBackListener; any other activity fails
			// here at attach time with a ClassCastException.
			videoCallBackListener = (OnVideoCallBackListener) activity;

		} catch (ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement" + "OnArticleSelectedListener");
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// The first resume after creation always loads; later resumes reload only when the
		// organisation code in DataCenter no longer matches the one last used.
		if (orgPy == null){
			getInfoRequest(true, false);
		} else{
			if (!(orgPy.equals(DataCenter.getInstance().orgPy))){
				getInfoRequest(true, false);
				orgPy = DataCenter.getInstance().orgPy;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View fragmentView = inflater.inflate(R.layout.videocourse, container, false);
		videocourse_list = (ListView) fragmentView.findViewById(R.id.videocourse_list);
		// 加载更多
		textView = new TextView(getActivity());
		textView.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setPadding(10, 10, 10, 10);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText("点击加载更多");
		textView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				getInfoRequest(true, true);
			}
		});
		// Added before the adapter is set, as older ListView versions require for footers.
		videocourse_list.addFooterView(textView);
		video_city_select_btn = (Button) fragmentView.findViewById(R.id.video_city_select_btn);

		View video_user_lay = fragmentView.findViewById(R.id.video_user_lay);
		video_city_select_btn = (Button) fragmentView.findViewById(R.id.video_city_select_btn);
		video_username_text = (TextView) fragmentView.findViewById(R.id.video_username_text);

		// 点击用户
		video_user_lay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Opens the member detail screen for the logged-in account as a student, passing
				// the name read by the last request.
				Intent intent = new Intent();
				intent.setClass(getActivity(), MemberDetails.class);
				intent.putExtra("MemberType", "student");
				intent.putExtra("MemberID", DataCenter.getInstance().SAMAccountName);
				intent.putExtra("MemberName", name);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		// Shows DataCenter's city until the first request replaces it with the stored Company or
		// with the all-cities label.
		video_city_select_btn.setText(DataCenter.getInstance().cityName);
		video_city_select_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				// Toggles the side menu and records its state in DataCenter; opening it also asks
				// the host activity to load the second-level menu, but only once, while
				// firstGetData is still set.
				if (TabActivity.menu.isMenuShowing()){
					// 主界面恢复状态
					TabActivity.menu.showContent();
					DataCenter.getInstance().isMenuShown = false;
				} else{
					DataCenter.getInstance().showMenuBtnParent = "Video";
					TabActivity.menu.showMenu();
					DataCenter.getInstance().isMenuShown = true;
					// 判断是否是第一次获取二级菜单
					if (DataCenter.getInstance().firstGetData){
						// 开始获取数据
						videoCallBackListener.onVideoListener();
						DataCenter.getInstance().firstGetData = false;
					}
				}
			};
		});
		// Must run before any request, because getInfoRequest reads host; any addressStyle other
		// than "normal" uses the test host.
		if (LoginActivity.addressStyle.equals("normal")){
			host = DataCenter.getInstance().host_normal;
		} else{
			host = DataCenter.getInstance().host_test;
		}
		// The adapter keeps references to these two lists, so responses update them in place and
		// call notifyDataSetChanged instead of building a new adapter.
		adapter = new VideoListAdapter(courseList, dateList, getActivity());
		videocourse_list.setAdapter(adapter);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reloads the first page only when the organisation code has changed; it reads orgPy, so it
	 * expects a request to have run already.
	 */
	public void getVideoList(){
		if (!(orgPy.equals(DataCenter.getInstance().orgPy))){
			getInfoRequest(true, false);
			orgPy = DataCenter.getInstance().orgPy;
		}
	}

	// 获取视频课程列表
	private void getInfoRequest(boolean flag, boolean isLoadMore){
		// Stores the saved organisation code in DataCenter, so later comparisons in onResume and
		// getVideoList see the value used by this request.
		SharedPreferences shareToken = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
		DataCenter.getInstance().orgPy = shareToken.getString("orgPy", "");
		name = shareToken.getString("chineseName", "");
		video_username_text.setText(name);// 用户姓名
		// Example: two footer taps after a fresh load request pages 1 and 2; any call with
		// isLoadMore false starts over at page 0 with nowCount at zero.
		if (isLoadMore){
			pageIndex++;
		} else{
			pageIndex = 0;
			nowCount = 0;
		}
		// An empty stored Company shows the all-cities label instead of a blank button.
		if (shareToken.getString("Company", "").equals("")){
			video_city_select_btn.setText(R.string.city_all);
		} else{
			video_city_select_btn.setText(shareToken.getString("Company", ""));
		}
		// Must be set before GetInfoApp is built, because its constructor passes this field to
		// HttpApplication.
		this.toastFlag = flag;
		// An empty organisation code falls back to "H" in the query.
		if (DataCenter.getInstance().orgPy.equals("")){
			orgPy = "H";
		} else{
			orgPy = DataCenter.getInstance().orgPy;
		}
		// Example with pageIndex 1: the query asks for the second page of 10 records for the
		// logged-in account and the chosen organisation code.
		final String url = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getViedoList&username=" + DataCenter.getInstance().SAMAccountName
				+ "&pageindex=" + pageIndex + "&orgpy=" + orgPy + "&pageSize=" + pageSize;
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		GetInfoApp getInfoApp = new GetInfoApp(getActivity(), connection);
		// Load-more results are appended; every other request replaces the shown list when the
		// response arrives.
		if (isLoadMore){
			getInfoApp.isClean = false;
		}
		new Thread(getInfoApp).start();
	}

	/**
	 * 按时间获取数据
	 */
	private class GetInfoApp extends HttpApplication{

		/**
		 * True replaces the shown lists with the new page; getInfoRequest clears it for load-more.
		 */
		private boolean isClean = true;

		public GetInfoApp(Context context, HttpClientConnection httpClientConnection){
			super(context, httpClientConnection, toastFlag, R.string.loading);
		}

		@Override
		public void receiveData(String result) throws Exception{
			// Parsing fills the shared VideoListBean and raises nowCount; updateView reads only
			// from that bean.
			VideoListParse parse = new VideoListParse(result);
			parse.getData();
		}

		@Override
		public void updateView(Context context){
			// A Flag ending in "S" counts as success; any other value is handled as a failed load.
			if (VideoListBean.getInstance().Flag.endsWith("S")){
				// An empty page still shows the no-course toast and then falls through, so a fresh
				// load ends with an empty list.
				if (VideoListBean.getInstance().courseList.size() == 0){
					Toast.makeText(getActivity(), R.string.course_null, Toast.LENGTH_LONG).show();
				}
				if (isClean){
					courseList.clear();
					dateList.clear();
				}
				// Copies both lists in the same order, which keeps dateList and courseList
				// parallel for VideoListAdapter.
				for (int i = 0; i < VideoListBean.getInstance().courseList.size(); i++){
					courseList.add(VideoListBean.getInstance().courseList.get(i));
				}
				for (int i = 0; i < VideoListBean.getInstance().dateList.size(); i++){
					dateList.add(VideoListBean.getInstance().dateList.get(i));
				}
				adapter.notifyDataSetChanged();
			} else{
				// A failed load more keeps the pages already shown.
				if (isClean){
					courseList.clear();
					dateList.clear();
				}
				// Refreshes the list even when nothing was cleared, then reports that there are no
				// courses.
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), R.string.course_null, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Each row is one date group: a heading taken from dateList, plus a nested MyListView holding
	 * the courses that courseList has at the same position.
	 */
	private class VideoListAdapter extends BaseAdapter{

		private ArrayList<HashMap<String, String>> mList;

		private ArrayList<ArrayList<HashMap<String, String>>> mCourseList;
		private VideoListCourseListAdapter adapter;

		private Context mContext;

		public VideoListAdapter(ArrayList<ArrayList<HashMap<String, String>>> courseList, ArrayList<HashMap<String, String>> list,
				Context context){

			mList = list;
			mCourseList = courseList;
			mContext = context;
		}

		@Override
		public int getCount(){
			// The row count comes from dateList alone, so courseList must have at least as many
			// entries or getView fails.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position){
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder;
			// Views are inflated and looked up once per recycled row, then cached in a ViewHolder
			// kept as the row's tag.
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_contant_list_course_list_item, null,
						Boolean.FALSE);
				viewHolder.home_contant_list_course_list_item_title_up = (TextView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_title_up);
				viewHolder.home_contant_list_course_list_item_title_down = (TextView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_title_down);
				viewHolder.home_contant_list_course_list_item_title_img = (ImageView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_title_img);
				viewHolder.courseListView = (MyListView) convertView.findViewById(R.id.home_contant_list_course_list_item_list);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (mList != null){
				// The date is split on '-'; the second part goes to the upper text and the first
				// part, followed by the month label, to the lower text. Example: "5-12" shows "12"
				// above and "5" plus the month label below.
				String[] date = mList.get(position).get("CurriculumBeginDate").split("-");
				if (viewHolder.home_contant_list_course_list_item_title_up != null){
					viewHolder.home_contant_list_course_list_item_title_up.setText(date[1]);
				}
				if (viewHolder.home_contant_list_course_list_item_title_down != null){
					viewHolder.home_contant_list_course_list_item_title_down.setText(date[0]
							+ mContext.getString(R.string.home_contant_list_date_month));
				}
				// 与上一条目同月时不显示月份栏
				if (position > 0){
					// Only the first date part is compared with the row above; when they match,
					// the lower text and the image are hidden so each heading appears once.
					// Visibility is set in both branches because a recycled row may carry the
					// other state.
					final String[] dateForJudge = mList.get(position - 1).get("CurriculumBeginDate").split("-");
					if (dateForJudge[0].equals(date[0])){// 与上一个条目对比月份是否相同
						viewHolder.home_contant_list_course_list_item_title_down.setVisibility(View.GONE);
						viewHolder.home_contant_list_course_list_item_title_img.setVisibility(View.GONE);
					} else{
						viewHolder.home_contant_list_course_list_item_title_down.setVisibility(View.VISIBLE);
						viewHolder.home_contant_list_course_list_item_title_img.setVisibility(View.VISIBLE);
					}
				} else{
					// The first row always shows its heading.
					viewHolder.home_contant_list_course_list_item_title_down.setVisibility(View.VISIBLE);
					viewHolder.home_contant_list_course_list_item_title_img.setVisibility(View.VISIBLE);
				}
				if (viewHolder.courseListView != null){
					// A new nested adapter is built on every bind and replaces the one the
					// recycled row showed before.
					adapter = new VideoListCourseListAdapter(mContext, mCourseList.get(position));
					viewHolder.courseListView.setAdapter(adapter);
				}
			}
			return convertView;
		}

		private class ViewHolder{
			TextView home_contant_list_course_list_item_title_up;
			TextView home_contant_list_course_list_item_title_down;
			ImageView home_contant_list_course_list_item_title_img;
			MyListView courseListView;
		}
	}

	/**
	 * Binds one course per row inside a date group's nested list, with a detail action and a play
	 * action.
	 */
	private class VideoListCourseListAdapter extends BaseAdapter{

		private ArrayList<HashMap<String, String>> mCourseList;

		private Context mContext;
		private ImageLoader imageLoader;// 图片加载类

		public VideoListCourseListAdapter(Context context, ArrayList<HashMap<String, String>> list){

			mContext = context;
			mCourseList = list;
			// Each nested adapter gets its own ImageLoader instance.
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount(){
			return mCourseList == null ? 0 : mCourseList.size();
		}

		@Override
		public Object getItem(int position){
			return mCourseList == null ? null : mCourseList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder viewHolder;
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_contant_list_course_list_item_list_item, null,
						Boolean.FALSE);
				viewHolder.video_list_item_list_lay = (LinearLayout) convertView
						.findViewById(R.id.home_contant_list_course_list_item_list_lay);
				viewHolder.video_list_item_course_name = (TextView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_list_item_course_name);
				viewHolder.video_list_item_teacher_name = (TextView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_list_item_teacher_name);
				viewHolder.video_list_item_course_score = (TextView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_list_item_course_score);
				viewHolder.video_list_item_course_series_name = (TextView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_list_item_course_series_name);
				viewHolder.video_list_item_course_img = (ImageView) convertView
						.findViewById(R.id.home_contant_list_course_list_item_list_item_course_img);
				viewHolder.video_play_btn = (Button) convertView.findViewById(R.id.play_video);
				// The play button is made visible once, when the row is inflated.
				viewHolder.video_play_btn.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (mCourseList != null){
				final HashMap<String, String> hashMap = mCourseList.get(position);
				// A non-empty Company gets a leading dot and is appended to the lecturer name.
				// Example: lecturer "A" with company "B" shows "A.B", and an empty company shows
				// "A" alone.
				String Company = hashMap.get("Company");
				if (!Company.equals("")){
					Company = "." + Company;
				}
				if (viewHolder.video_list_item_course_img != null){
					// Loads the picture at PhotoPath into the row image through ImageLoader.
					imageLoader.DisplayImage(hashMap.get("PhotoPath"), viewHolder.video_list_item_course_img, 100);
				}
				if (viewHolder.video_list_item_list_lay != null){
					// Listeners are set again on every bind, so a recycled row opens the course it
					// now shows and not the one it first showed.
					viewHolder.video_list_item_list_lay.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0){
							Intent intent = new Intent();
							// Tapping the row opens the course details, keyed by CurriculumID.
							intent.setClass(mContext, VideoCourseDetailsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("courseno", hashMap.get("CurriculumID"));
							mContext.startActivity(intent);
						}
					});
				}
				if (viewHolder.video_list_item_course_name != null){
					viewHolder.video_list_item_course_name.setText(hashMap.get("CurriculumName").toString());
				}
				if (viewHolder.video_list_item_teacher_name != null){
					viewHolder.video_list_item_teacher_name
							.setText(hashMap.get("LecturerName").toString() + (Company.toString()));
				}
				if (viewHolder.video_list_item_course_score != null){
					viewHolder.video_list_item_course_score.setText(hashMap.get("Score").toString());
				}
				if (viewHolder.video_list_item_course_series_name != null){
					viewHolder.video_list_item_course_series_name.setText(hashMap.get("SeriesName").toString());
				}
				// Play starts VideoPlayerActivity with this row's video address and course id.
				viewHolder.video_play_btn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						Intent i = new Intent(mContext, VideoPlayerActivity.class);
						i.putExtra("videourl", hashMap.get("ViewDioUrl"));
						i.putExtra("CurriculumID", hashMap.get("CurriculumID"));
						mContext.startActivity(i);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder{
			LinearLayout video_list_item_list_lay;
			TextView video_list_item_course_name;
			TextView video_list_item_teacher_name;
			TextView video_list_item_course_score;
			ImageView video_list_item_course_img;
			TextView video_list_item_course_series_name;
			Button video_play_btn;
		}
	}

	// 获取视频课程列表返回数据解析
	private class VideoListParse{

		private String dataStr;
		private HashMap<String, String> dateMap;
		private ArrayList<HashMap<String, String>> courseChildList;
		private HashMap<String, String> courseMap;

		public VideoListParse(String data){
			dataStr = data;
		}

		/**
		 * Replaces both of the bean's lists before parsing, so an exception leaves them empty or
		 * only partly filled for this response. Each DetailInfo entry adds one date map and one
		 * course list at the same index, and each course raises nowCount by one. A missing key
		 * makes getString throw; the exception is logged and rethrown to the caller.
		 */
		public void getData() throws JSONException{
			VideoListBean.getInstance().dateList = new ArrayList<HashMap<String, String>>();
			VideoListBean.getInstance().courseList = new ArrayList<ArrayList<HashMap<String, String>>>();

			try{
				JSONObject jsonObject = new JSONObject(dataStr);
				VideoListBean.getInstance().Flag = jsonObject.getString("Flag");
				VideoListBean.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
				JSONObject resultObject = jsonObject.getJSONObject("Result");
				VideoListBean.getInstance().TotalCount = resultObject.getString("TotalCount");
				JSONArray detailArray = resultObject.getJSONArray("DetailInfo");
				for (int i = 0; i < detailArray.length(); i++){
					JSONObject detailObject = detailArray.getJSONObject(i);
					dateMap = new HashMap<String, String>();
					String CurriculumBeginDate = detailObject
							.getString(VideoListBean.getInstance().CurriculumBeginDate);// 课程开始时间
					dateMap.put(VideoListBean.getInstance().CurriculumBeginDate, CurriculumBeginDate);
					VideoListBean.getInstance().dateList.add(dateMap);
					JSONArray courseArray = detailObject.getJSONArray("Course");// 所有课程
					courseChildList = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < courseArray.length(); j++){
						JSONObject courseObject = courseArray.getJSONObject(j);
						courseMap = new HashMap<String, String>();// 每节课信息（每条)
						String CurriculumID = courseObject.getString(VideoListBean.getInstance().CurriculumID);// 课程id
						String CurriculumName = courseObject.getString(VideoListBean.getInstance().CurriculumName);// 课程名称
						String LecturerName = courseObject.getString(VideoListBean.getInstance().LecturerName);// 课程讲师
						String Company = courseObject.getString(VideoListBean.getInstance().Company);// 讲师单位
						String SeriesName = courseObject.getString(VideoListBean.getInstance().SeriesName);// 系列名称
						String Score = courseObject.getString(VideoListBean.getInstance().Score);// 课程学分
						String ViewDioUrl = courseObject.getString(VideoListBean.getInstance().ViewDioUrl);// 视频观看地址
						String PhotoPath = courseObject.getString(VideoListBean.getInstance().PhotoPath);// 图片地址
						courseMap.put(VideoListBean.getInstance().CurriculumID, CurriculumID);
						courseMap.put(VideoListBean.getInstance().CurriculumName, CurriculumName);
						courseMap.put(VideoListBean.getInstance().LecturerName, LecturerName);
						courseMap.put(VideoListBean.getInstance().Company, Company);
						courseMap.put(VideoListBean.getInstance().SeriesName, SeriesName);
						courseMap.put(VideoListBean.getInstance().Score, Score);
						courseMap.put(VideoListBean.getInstance().ViewDioUrl, ViewDioUrl);
						courseMap.put(VideoListBean.getInstance().PhotoPath, PhotoPath);

						courseChildList.add(courseMap);
						nowCount++;
					}
					VideoListBean.getInstance().courseList.add(courseChildList);
				}
				// The footer stays only while the server reports courses and fewer than that
				// number have been counted. Example: with TotalCount 25 and 10 per page, it shows
				// after 10 and 20 courses and hides at 25; TotalCount 0 always hides it. A
				// non-numeric TotalCount throws NumberFormatException here.
				int totalCount = Integer.parseInt(VideoListBean.getInstance().TotalCount);
				boolean isShowLoadMoreText = (totalCount == 0 ? false : true) && !(nowCount >= totalCount ? true : false);
				if (!isShowLoadMoreText){
					// The footer is changed through handler rather than directly from the parser.
					handler.sendEmptyMessage(0x111);
				} else{
					handler.sendEmptyMessage(0x123);
				}
			} catch (JSONException e){
				e.printStackTrace();
				throw e; // shown as a parse error, and the list is left as it was
			}
		}
	}

	// 视频课程列表bean
	private static class VideoListBean{
		/**
		 * One shared instance, created on first use without locking; every parse overwrites its
		 * fields.
		 */
		protected static VideoListBean sInstance;

		public String Flag = "";
		public String ErrMsg = "";
		public String TotalCount = "";
		/**
		 * These key names are used both to read the JSON and to fill the maps; the adapters read
		 * the maps with literal strings, so these values must stay equal to those strings.
		 */
		public String CurriculumBeginDate = "CurriculumBeginDate";
		public String CurriculumID = "CurriculumID";
		public String CurriculumName = "CurriculumName";
		public String LecturerName = "LecturerName";
		public String Company = "Company";
		public String SeriesName = "SeriesName";
		public String Score = "Score";
		public String ViewDioUrl = "ViewDioUrl";
		public String PhotoPath = "PhotoPath";
		public ArrayList<HashMap<String, String>> dateList;
		public ArrayList<ArrayList<HashMap<String, String>>> courseList;

		public static VideoListBean getInstance(){
			if (sInstance == null){
				sInstance = new VideoListBean();
			}
			return sInstance;
		}
	}

	// 控制“加载更多”的显示
	Handler handler = new Handler(){
		// Bound to the looper of the thread that created the fragment; message 0x111 hides the
		// footer, and any other message shows it.
		@Override
		public void handleMessage(Message msg){
			if (msg.what == 0x111){
				textView.setVisibility(View.GONE);
			} else{
				textView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * onAttach requires the host activity to implement this; the city button calls it to load the
	 * side menu's data.
	 */
	public interface OnVideoCallBackListener{
		public void onVideoListener();
	}
}
