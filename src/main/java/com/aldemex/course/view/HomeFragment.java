/*
 * Runs the home tab of a course app, where a radio group switches between a swipeable carousel of
 * featured courses and a paged, searchable course list with pinned date headers. Each view is
 * filled by an HTTP request on a background thread, through an HttpApplication subclass: its
 * receiveData parses the JSON into a shared singleton struct, and its updateView then reads that
 * struct to refresh the widgets. onResume reloads account values from shared preferences into
 * DataCenter and re-requests whichever view is checked, so it relies on onCreateView having
 * already set the host and found the widgets. A popup menu opens a scan screen, whose result is
 * posted back as a sign-in, or a digital sign-in screen. Paging state (type, pageIndex, toastFlag)
 * is shared by the list request methods, the footer "load more" view and the handler that shows or
 * hides that footer.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.adapter.HomeContantListListAdapter;
import com.aldemex.course.adapter.MyPagerAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.HomeContantListParse;
import com.aldemex.course.parse.HomeContantListStruct;
import com.aldemex.course.parse.HomeContantPicParse;
import com.aldemex.course.parse.HomeContantPicStruct;
import com.aldemex.course.parse.LoginStruct;
import com.aldemex.course.parse.SignInStruct;
import com.aldemex.course.widget.PinnedHeaderListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment
{

	private RadioGroup group;
	private RadioButton home_radio_btn0;
	private RadioButton home_radio_btn1;
	/**
	 * Static, so it holds the button from the most recently inflated home view; onResume writes
	 * the company name into it and clicklistener compares clicks against it.
	 */
	public static Button home_city_select_btn;
	private TextView home_contant_pic_des_course_name;
	private TextView home_contant_pic_des_course_score0;
	private TextView home_contant_pic_des_course_score1;
	private TextView home_contant_pic_des_course_date;
	private TextView home_contant_pic_des_teacher_name;
	private TextView home_contant_pic_des_place;
	private PinnedHeaderListView home_contant_list_course_list;
	private ViewPager home_contant_pic_viewpager;
	/**
	 * Footer appended to the course list; tapping it fetches the next page for whichever mode type
	 * records, and handler toggles its visibility.
	 */
	TextView textView;
	private MyPagerAdapter pageAdapter;
	private HomeContantListListAdapter adapter;
	private RelativeLayout home_contant_pic;
	private View home_contant_list;
	private LinearLayout viewpagerLay;
	private EditText search;// 搜索框
	private Spinner spinner;// 搜索选项
	private ScrollView home_contant_pic_des_scroll;
	private String name = "";
	private String time = "";
	private String orgPy = "";
	private PopupWindow pop;
	/**
	 * Chosen in onCreateView from LoginActivity.addressStyle; every request URL starts with it, so
	 * it stays empty until the view has been created.
	 */
	private String host = "";
	private int type = 1; // 1 首页列表 2 搜索列表
	/**
	 * Captured when the search key is pressed; later "load more" taps in search mode reuse the
	 * last keyword.
	 */
	private String keyword;
	private String searchType;
	private View title_lay;
	/**
	 * Written by each request method before it builds its HttpApplication, because the app
	 * constructors read it; true enables the loading prompt and toasts for that request.
	 */
	private boolean toastFlag;
	/**
	 * Assigned in onAttach from the hosting activity.
	 */
	OnHomeCallBackListener homeCallBackListener;
	// 接口，用于回调，判断是否第一次加载课程
	public interface OnHomeCallBackListener {
		/**
		 * Called from clicklistener at most once, the first time the side menu is opened while
		 * DataCenter.firstGetData is true.
		 */
		public void onHomeListener();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			homeCallBackListener = (OnHomeCallBackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implementOnArticleSelectedListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SCAN:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				Log.d("tbg", bundle.getString("result") + "");
				String urlstr = "http://" + host + ":"
						+ DataCenter.getInstance().port + "/VMTService.ashx?Method=scanning";
				String param = "username="
						+ DataCenter.getInstance().SAMAccountName + "&signcode="
						+ bundle.getString("result");
				Log.i("RequestURL---------->", urlstr + param);
				HttpClientConnection con = new HttpClientConnection();
				ScanSignInApp app = new ScanSignInApp(getActivity(), con);
				try {
					// The connection is set up before the runnable starts, and the thread is
					// started only if building the UTF-8 body did not throw.
					con.post(urlstr, param.getBytes("UTF-8"));
					new Thread(app).start();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Pairs the startActivityForResult call in listener with the check in onActivityResult.
	 */
	private static final int REQUEST_CODE_SCAN = 2454;

	/**
	 * Shared by both popup items; the popup is dismissed first so it does not remain over the
	 * screen that is launched.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pop.isShowing()) {
				pop.dismiss();

			}
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.pop_menu_sao:
				Log.i("tbg", "扫一扫");
				intent.setClass(getActivity(), CaptureActivity.class);
				// Launched for a result so that the scanned code comes back through
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_SCAN);
				break;
			case R.id.pop_menu_qian:
				Log.i("tbg", "数字签到");
				intent.setClass(getActivity(), DigitalSignInActivitiy.class);
				startActivity(intent);

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA,
						Context.MODE_PRIVATE);
		DataCenter.getInstance().SAMAccountName = mSharedPreferences
				.getString("SAMAccountName", "");
		DataCenter.getInstance().orgPy = mSharedPreferences.getString(
				"orgPy", "");
		name = mSharedPreferences.getString("chineseName", "");
		time = mSharedPreferences.getString("logintime", "");
		// An empty Company shows the city_all string; otherwise the stored company name is shown.
		if (mSharedPreferences.getString("Company", "").equals("")) {
			home_city_select_btn.setText(R.string.city_all);
		} else {
			home_city_select_btn.setText(mSharedPreferences.getString(
					"Company", ""));
		}
		Log.i("HomeFragment", "zhoucl --- onResume");
		// Refreshes whichever tab is checked, starting the list again from page 0.
		if (group.getCheckedRadioButtonId() == R.id.home_radio_btn0) {
			this.getPicInfoRequest(true);
		} else {
			this.getInfoRequest(true, false);
		}
		orgPy = DataCenter.getInstance().orgPy;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, container, false);
		group = (RadioGroup) view.findViewById(R.id.home_select_radio);
		home_radio_btn0 = (RadioButton) view.findViewById(R.id.home_radio_btn0);
		home_radio_btn1 = (RadioButton) view.findViewById(R.id.home_radio_btn1);
		group.setOnCheckedChangeListener(checkChangeListener);
		home_city_select_btn = (Button) view
				.findViewById(R.id.home_city_select_btn);
		home_contant_pic_des_course_name = (TextView) view
				.findViewById(R.id.home_contant_pic_des_course_name);
		home_contant_pic_des_course_score0 = (TextView) view
				.findViewById(R.id.home_contant_pic_des_course_score0);
		home_contant_pic_des_course_score1 = (TextView) view
				.findViewById(R.id.home_contant_pic_des_course_score1);
		home_contant_pic_des_course_date = (TextView) view
				.findViewById(R.id.home_contant_pic_des_course_date);
		home_contant_pic_des_teacher_name = (TextView) view
				.findViewById(R.id.home_contant_pic_des_teacher_name);
		home_contant_pic_des_place = (TextView) view
				.findViewById(R.id.home_contant_pic_des_place);
		viewpagerLay = (LinearLayout) view.findViewById(R.id.viewpagerLay);
		home_contant_pic_viewpager = (ViewPager) view
				.findViewById(R.id.home_contant_pic_viewpager);
		home_contant_pic = (RelativeLayout) view
				.findViewById(R.id.home_contant_pic);
		home_contant_list = view.findViewById(R.id.home_contant_list);
		home_contant_pic_des_scroll = (ScrollView) view
				.findViewById(R.id.home_contant_pic_des_scroll);
		// 大众课程
		home_contant_list_course_list = (PinnedHeaderListView) view
				.findViewById(R.id.home_contant_list_course_list);

		// The footer is built in code at full width, with centered text, because it is added
		// through addFooterView rather than taken from the layout.
		textView = new TextView(getActivity());
		textView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		textView.setPadding(10, 10, 10, 10);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText("点击加载更多");
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type records which request produced the current list, so the next page continues
				// that same query.
				if (type == 1) {
					getInfoRequest(true, true);
				} else {
					searchInfoRequest(true, true);
				}

			}
		});

		home_contant_list_course_list.addFooterView(textView);

		search = (EditText) view.findViewById(R.id.my_course_search_edit);
		// 搜索
		search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled: it hides the keyboard, stores the keyword and
				// starts a new search at page 0; returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					keyword = search.getText().toString();
					searchInfoRequest(true, false);

				}
				return false;
			}
		});
		spinner = (Spinner) view.findViewById(R.id.spinner);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		android.view.ViewGroup.LayoutParams lp = home_contant_pic_des_scroll
				.getLayoutParams();
		// The description area takes a quarter of the screen height; a 1920 px tall display gives
		// 480 px.
		lp.height = dm.heightPixels / 4;
		Log.i("HomeFragment", "zhoucl --- scrollView height : "
				+ dm.heightPixels / 4);
		home_contant_pic_des_scroll.setLayoutParams(lp);
		// 根据地址类型选择服务器地址
		if (LoginActivity.addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}
		// Seeds the city name and organisation pinyin from the login user info; onResume later
		// replaces orgPy with the value stored in preferences.
		DataCenter.getInstance().cityName = LoginStruct.getInstance().userinfoMap
				.get(LoginStruct.getInstance().Company);
		DataCenter.getInstance().orgPy = LoginStruct.getInstance().userinfoMap
				.get(LoginStruct.getInstance().Organise_Pinyin);
		home_city_select_btn.setOnClickListener(clicklistener);
		home_contant_pic_viewpager
				.setOnPageChangeListener(new MyOnPageChangeListener());
		// Touches on the surrounding layout are passed to the ViewPager, so a swipe anywhere on
		// the wrapper moves the carousel.
		viewpagerLay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return home_contant_pic_viewpager.dispatchTouchEvent(event);
			}
		});
		title_lay = view.findViewById(R.id.home_title_lay);
		View menu = view.findViewById(R.id.home_menu);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		return view;
	}

	/**
	 * The popup is inflated once and reused; being focusable and outside-touchable with a
	 * background drawable lets a touch outside it dismiss it.
	 */
	private void showPopupMenu(View v) {
		if (pop == null) {
			View root = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_home, null);
			root.findViewById(R.id.pop_menu_sao).setOnClickListener(listener);
			root.findViewById(R.id.pop_menu_qian).setOnClickListener(listener);
			pop = new PopupWindow(getActivity());
			pop.setContentView(root);
			pop.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
		}
		// Offsets the drop-down so that its right edge sits one padding in from the title bar's
		// right edge; with a 720 px title, pop_width 300 and pop_pading 20, the x offset is 400.
		int xoff = getResources().getDimensionPixelSize(R.dimen.pop_width)
				+ getResources().getDimensionPixelSize(R.dimen.pop_pading);
		int yoff = 0;
		pop.showAsDropDown(title_lay, title_lay.getWidth() - xoff, yoff);
	}

	/**
	 * Public entry point that reloads the checked view in the same way onResume does.
	 */
	public void getCourseList() {
		if (group.getCheckedRadioButtonId() == R.id.home_radio_btn0) {
			this.getPicInfoRequest(true);
		} else {
			this.getInfoRequest(true, false);
		}
	}

	// 请求大众课程数据
	private void getInfoRequest(boolean toast, boolean isMore) {
		type = 1;
		toastFlag = toast;
		String orgpy = "";
		// An empty organisation falls back to "HeadQuarters" here, whereas the search and picture
		// requests send "H".
		if (DataCenter.getInstance().orgPy.equals("")) {
			orgpy = "HeadQuarters";
		} else {
			orgpy = DataCenter.getInstance().orgPy;
		}
		// isMore moves one page on and anything else restarts at 0; after a first load and two
		// "load more" taps, pageIndex is 2, so the third page of pageSize 10 is requested.
		if (isMore) {
			pageIndex = pageIndex + 1;
		} else {
			pageIndex = 0;
		}
		String urlstr = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getCalendarCourse&username="
				+ DataCenter.getInstance().SAMAccountName + "&pageindex="
				+ pageIndex + "&orgpy=" + orgpy + "&pageSize=" + pageSize;
		HttpClientConnection con = new HttpClientConnection();
		con.get(urlstr);
		GetInfoApp app = new GetInfoApp(getActivity(), con);
		// isClean false reaches both the parser and configAdapter, which then keeps the existing
		// adapter and only notifies it.
		if (isMore) {
			app.isClean = false;
		}
		new Thread(app).start();
	}

	// 请求并搜索课程数据
	private void searchInfoRequest(boolean toast, boolean isMore) {
		type = 2;
		toastFlag = toast;
		String orgpy = "";
		if (DataCenter.getInstance().orgPy.equals("")) {
			orgpy = "H";
		} else {
			orgpy = DataCenter.getInstance().orgPy;
		}
		if (isMore) {
			pageIndex = pageIndex + 1;
		} else {
			pageIndex = 0;
		}
		// Spinner positions map to server type codes: 0 (course) sends "2", 1 (teacher) sends "1",
		// and any other position (courseware) sends "3".
		switch (spinner.getSelectedItemPosition()) {
		// 课程
		case 0:
			searchType = "2";
			break;
		// 老师
		case 1:
			searchType = "1";
			break;
		// 课件
		default:
			searchType = "3";
			break;
		}
		String key = "";
		try {
			// The keyword is URL-encoded so that spaces and non-ASCII text survive in the query
			// string; if encoding throws, key stays empty.
			key = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String urlstr = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=QueryCourseList&username="
				+ DataCenter.getInstance().SAMAccountName + "&pageindex="
				+ pageIndex + "&orgpy=" + orgpy + "&pageSize=" + pageSize
				+ "&type=" + searchType + "&keyword=" + key;
		HttpClientConnection con = new HttpClientConnection();
		con.get(urlstr);
		GetInfoApp app = new GetInfoApp(getActivity(), con);
		if (isMore) {
			app.isClean = false;
		}
		new Thread(app).start();
	}

	/**
	 * Handles replies to both list requests; isClean decides whether the parsed page replaces or
	 * extends the list.
	 */
	private class GetInfoApp extends HttpApplication {
		private boolean isClean = true;

		public GetInfoApp(Context context, HttpClientConnection c) {
			// Reads toastFlag at construction time, which is why the request methods set it first.
			super(context, c, toastFlag, R.string.loading);
		}

		@Override
		public void receiveData(String json) throws Exception {
			HomeContantListParse mHomeContantListParse = new HomeContantListParse(
					json, new HomeContantListParse.CallBack() {

						@Override
						public void notice(boolean isall) {
							// The parser reports whether everything has been loaded: true sends
							// 291, which handler treats as showing the footer, and false sends
							// 273, which hides it; posting through handler moves that change to
							// the main thread.
							if (isall) {
								handler.sendEmptyMessage(291);
							} else {
								handler.sendEmptyMessage(273);
							}

						}
					});
			mHomeContantListParse.getData(isClean);
		}

		@Override
		public void updateView(Context context) {
			if (HomeContantListStruct.getInstance().Flag.endsWith("S")) {

				configAdapter(isClean);
				if (HomeContantListStruct.getInstance().courseList.size() == 0) {
					String s = "";
					// On an empty success the toast names what was searched for, following the
					// same spinner positions as the request.
					switch (spinner.getSelectedItemPosition()) {
					// 课程
					case 0:
						s = "暂无相关课程";
						break;
					// 老师
					case 1:
						s = "暂无相关老师";
						break;
					// 课件
					default:
						s = "暂无相关课件";
						break;
					}

					Toast.makeText(getActivity(), s, Toast.LENGTH_LONG)
							.show();
				} else {
					// Parses each date header's CourseDate (yyyy-MM-dd) into a map from epoch
					// milliseconds to the header's index, kept in ascending time order; a
					// malformed date ends the loop and is only logged.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.CHINA);
						TreeMap<Long, Integer> map = new TreeMap<Long, Integer>();
						ArrayList<HashMap<String, String>> list = HomeContantListStruct
								.getInstance().dateList;
						for (int i = 0; i < list.size(); i++) {
							String CourseDate = list.get(i).get("CourseDate");
							Date d = sdf.parse(CourseDate);
							map.put(d.getTime(), i);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
			} else {
				configAdapter(isClean);
				Toast.makeText(getActivity(), R.string.course_null,
						Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Builds a new adapter when none exists or when the list is being replaced; otherwise both
	 * lists are the same struct instances, so notifying is enough.
	 */
	private void configAdapter(boolean isclean) {

		if (adapter == null || isclean) {
			adapter = new HomeContantListListAdapter(
					HomeContantListStruct.getInstance().courseList,
					HomeContantListStruct.getInstance().dateList,
					getActivity());
			home_contant_list_course_list.setAdapter(adapter);
			// The adapter also acts as the scroll listener, and that is how it keeps the pinned
			// header in step with the visible date section.
			home_contant_list_course_list.setOnScrollListener(adapter);
			home_contant_list_course_list.setPinnedHeaderView(LayoutInflater
					.from(getActivity()).inflate(
							R.layout.home_contant_list_header,
							home_contant_list_course_list, false));
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 请求大图课程数据
	private void getPicInfoRequest(boolean toast) {
		toastFlag = toast;
		String orgpy = "";
		if (DataCenter.getInstance().orgPy.equals("")) {
			orgpy = "H";
		} else {
			orgpy = DataCenter.getInstance().orgPy;
		}
		String urlstr = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getPicCourse&username="
				+ DataCenter.getInstance().SAMAccountName
				+ "&pageindex=0&orgpy=" + orgpy;
		HttpClientConnection con = new HttpClientConnection();
		con.get(urlstr);
		getPicInfoApp app = new getPicInfoApp(getActivity(), con);
		new Thread(app).start();
	}

	/**
	 * Parses the carousel reply into HomeContantPicStruct and rebuilds the pager and the
	 * description text from it.
	 */
	private class getPicInfoApp extends HttpApplication {
		public getPicInfoApp(Context context, HttpClientConnection c) {
			super(context, c, toastFlag, R.string.loading);
		}

		@Override
		public void receiveData(String json) throws Exception {
			HomeContantPicParse mHomeContantPicParse = new HomeContantPicParse(
					json);
			mHomeContantPicParse.getData();
		}

		@Override
		public void updateView(Context context) {
			// On success, clears the description, binds a fresh adapter, keeps every page alive
			// offscreen (limit equals the list size), sets a 15 px page margin and jumps to the
			// first item.
			if (HomeContantPicStruct.getInstance().Flag.endsWith("S")) {
				home_contant_pic_des_course_name.setText("");
				home_contant_pic_des_course_score0.setText("");
				home_contant_pic_des_course_score1.setText("");
				home_contant_pic_des_course_date.setText("");
				home_contant_pic_des_teacher_name.setText("");
				home_contant_pic_des_place.setText("");
				pageAdapter = new MyPagerAdapter(getActivity(),
						HomeContantPicStruct.getInstance().infoList);
				home_contant_pic_viewpager.setAdapter(pageAdapter);
				home_contant_pic_viewpager
						.setOffscreenPageLimit(HomeContantPicStruct
								.getInstance().infoList.size());
				home_contant_pic_viewpager.setPageMargin(15);
				home_contant_pic_viewpager.setCurrentItem(0);

				// The first item's description is filled here directly; later swipes update it
				// through onPageSelected.
				if (HomeContantPicStruct.getInstance().infoList.size() > 0) {
					String organiseName = HomeContantPicStruct.getInstance().infoList
							.get(0).get("Organise_Name");
					String cName = HomeContantPicStruct.getInstance().infoList
							.get(0).get("CourseName");
					String score = HomeContantPicStruct.getInstance().infoList
							.get(0).get("Score");
					if (score.equals("")) {
						score = "0.00";
					}
					if (!cName.equals("")) {
						cName = ".【" + cName + "】";
					}
					home_contant_pic_des_course_name
							.setText(HomeContantPicStruct.getInstance().infoList
									.get(0).get("CurriculumName"));
					// Splits the score around its dot: "4.50" shows "4" and ".50", and an empty
					// score becomes "0.00", which shows "0" and ".00".
					home_contant_pic_des_course_score0.setText(score.substring(
							0, score.indexOf(".")));
					home_contant_pic_des_course_score1.setText(score.substring(
							score.indexOf("."), score.indexOf(".") + 3));
					home_contant_pic_des_course_date
							.setText(HomeContantPicStruct.getInstance().infoList
									.get(0).get("CurriculumBeginDate"));
					// Produces "lecturer.organisation" and, when a course name is present, adds
					// ".【course】"; for example L, O and C give "L.O.【C】".
					home_contant_pic_des_teacher_name
							.setText(HomeContantPicStruct.getInstance().infoList
									.get(0).get("LecturerName")
									+ "."
									+ organiseName
									+ cName);
					home_contant_pic_des_place
							.setText(HomeContantPicStruct.getInstance().infoList
									.get(0).get("CurriculumPlace"));
				} else {
					Toast.makeText(getActivity(), R.string.course_null,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// On failure the description is cleared and the pager is rebound to whatever list
				// the struct now holds before the toast is shown.
				home_contant_pic_des_course_name.setText("");
				home_contant_pic_des_course_score0.setText("");
				home_contant_pic_des_course_score1.setText("");
				home_contant_pic_des_course_date.setText("");
				home_contant_pic_des_teacher_name.setText("");
				home_contant_pic_des_place.setText("");
				pageAdapter = new MyPagerAdapter(getActivity(),
						HomeContantPicStruct.getInstance().infoList);
				home_contant_pic_viewpager.setAdapter(pageAdapter);
				home_contant_pic_viewpager.setCurrentItem(0);
				Toast.makeText(getActivity(), R.string.course_null,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Keeps the description area in step with the carousel as the user swipes.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Redraws the wrapper on every scroll step, so neighbouring pages drawn inside it
			// follow the swipe.
			if (viewpagerLay != null) {
				viewpagerLay.invalidate();
			}

		}

		@Override
		public void onPageSelected(int position) {
			String organiseName = "";
			String cName = "";
			String score = "";

			organiseName = HomeContantPicStruct.getInstance().infoList.get(position)
					.get("Organise_Name");
			cName = HomeContantPicStruct.getInstance().infoList.get(position).get(
					"CourseName");
			score = HomeContantPicStruct.getInstance().infoList.get(position).get(
					"Score");
			if (score.equals("")) {
				score = "0.00";
			}
			if (!cName.equals("")) {
				cName = ".【" + cName + "】";
			}
			home_contant_pic_des_course_name
					.setText(HomeContantPicStruct.getInstance().infoList.get(
							position).get("CurriculumName"));
			home_contant_pic_des_course_score0.setText(score.substring(0,
					score.indexOf(".")));
			home_contant_pic_des_course_score1.setText(score.substring(score
					.indexOf("."), score.indexOf(".") + 3));
			home_contant_pic_des_course_date
					.setText(HomeContantPicStruct.getInstance().infoList.get(
							position).get("CurriculumBeginDate"));
			home_contant_pic_des_teacher_name
					.setText(HomeContantPicStruct.getInstance().infoList.get(
							position).get("LecturerName")
							+ "." + organiseName + cName);
			home_contant_pic_des_place
					.setText(HomeContantPicStruct.getInstance().infoList.get(
							position).get("CurriculumPlace"));
		}

	}

	/**
	 * Toggles the side menu owned by TabActivity and records its state in DataCenter; the first
	 * time it opens, the activity callback runs once and firstGetData is cleared.
	 */
	private OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(home_city_select_btn)) {
				if (TabActivity.menu.isMenuShowing()) {
					TabActivity.menu.showContent();
					DataCenter.getInstance().isMenuShown = false;
				} else {
					DataCenter.getInstance().showMenuBtnParent = "Home";
					TabActivity.menu.showMenu();
					DataCenter.getInstance().isMenuShown = true;
					if (DataCenter.getInstance().firstGetData) {
						homeCallBackListener.onHomeListener();
						DataCenter.getInstance().firstGetData = false;
					}
				}

			}
		}

	};

	/**
	 * The checked tab gets black text and the other white; the carousel tab hides the list, search
	 * box and spinner, and the list tab shows them; either switch starts a fresh request.
	 */
	private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.home_radio_btn0:
				home_radio_btn0.setTextColor(Color.BLACK);
				home_radio_btn1.setTextColor(Color.WHITE);
				HomeFragment.this.home_contant_pic.setVisibility(View.VISIBLE);
				HomeFragment.this.home_contant_list.setVisibility(View.GONE);
				HomeFragment.this.search.setVisibility(View.GONE);
				HomeFragment.this.spinner.setVisibility(View.GONE);
				getPicInfoRequest(true);
				break;
			case R.id.home_radio_btn1:
				home_radio_btn0.setTextColor(Color.WHITE);
				home_radio_btn1.setTextColor(Color.BLACK);
				HomeFragment.this.home_contant_pic.setVisibility(View.GONE);
				HomeFragment.this.home_contant_list.setVisibility(View.VISIBLE);
				HomeFragment.this.search.setVisibility(View.VISIBLE);
				HomeFragment.this.spinner.setVisibility(View.VISIBLE);
				getInfoRequest(true, false);
				break;
			}

		}
	};
	// 分页参数
	int pageIndex = 0;
	/**
	 * Sent as pageSize with the list and search requests; the picture request does not send it.
	 */
	int pageSize = 10;

	// 273 隐藏“加载更多”，其余显示
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 273) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Handles the reply to the scan sign-in POST made in onActivityResult.
	 */
	private class ScanSignInApp extends HttpApplication {

		public ScanSignInApp(Context context, HttpClientConnection c) {
			super(context, c, true, HomeFragment.this.getString(R.string.loading), true);
		}

		@Override
		public void receiveData(String json) throws Exception {
			SignInStruct.getInstance().parseData(json);
		}

		@Override
		public void updateView(Context context) {
			// Only a Flag equal to "S" counts as success here; the Result JSON supplies CID and
			// CType, where "1" opens CourseDetailsActivity with "courseno" and "2" opens
			// CourseDetailsXiLie with "CourseID".
			if ("S".equals(SignInStruct.getInstance().Flag)) {
				try {
					JSONObject jo = new JSONObject(
							SignInStruct.getInstance().Result);
					String CID = jo.optString("CID");
					String CType = jo.optString("CType");
					if ("1".equals(CType)) {
						Intent intent = new Intent(getActivity(),
								CourseDetailsActivity.class);
						intent.putExtra("courseno", CID);
						startActivity(intent);
					} else if ("2".equals(CType)) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), CourseDetailsXiLie.class);
						intent.putExtra("CourseID", CID);
						startActivity(intent);
					} else {
						// Any other CType, or a Result that is not valid JSON, shows the sign-in
						// failure toast.
						Toast.makeText(getActivity(), "签到失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "签到失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				// On failure the server's ErrMsg is shown as it is.
				Toast.makeText(getActivity(), SignInStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
