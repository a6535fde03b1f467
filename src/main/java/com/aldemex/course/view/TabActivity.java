/*
 * Main tabbed screen: on creation it enables push messaging, records the launch's fromFlag, builds
 * a sliding side menu and five tab fragments driven by a FragmentTabAdapter, and starts
 * RemindService. Push registration can complete later, so the register callback posts updateStatus
 * to the main thread. Both onCreate and updateStatus register the account name as an alias once
 * the agent reports itself enabled and registered. The fragments' callbacks ask MenuFragment to
 * load its first data, and closing the menu refreshes whichever fragment
 * DataCenter.showMenuBtnParent names.
 */
package com.aldemex.course.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Window;
import android.widget.RadioGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.aldemex.base.BaseFragmentActivity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.FragmentTabAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.service.RemindService;
import com.aldemex.course.util.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends BaseFragmentActivity implements
		HomeFragment.OnHomeCallBackListener,
		RankingFragment.OnRankingCallBackListener,
		VideoCourseFragment.OnVideoCallBackListener,
		MenuFragment.OnMenuCallBackListener {

	private static final String TAG = TabActivity.class.getCanonicalName();

	private RadioGroup group;
	
	MyCourseF myCourseF;
	VideoCourseFragment videoCourseFragment;
	HomeFragment homeFragment;
	RankingFragment rankingFragment;
	SettingFragment settingFragment;
	MenuFragment menuFragment;
	
	/**
	 * Static so that other classes can reach the sliding menu; onBackPressed and onMenuListener
	 * use it to close the menu.
	 */
	public static SlidingMenu menu;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	
	private PushAgent mPushAgent;
	/**
	 * Read from the launching intent before initView, which passes it to MyCourseF and
	 * FragmentTabAdapter; onNewIntent later updates the field but does not rebuild those objects.
	 */
	private int fromFlag;
	public Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);
		// If push is already enabled the alias is added now; otherwise the register callback
		// reaches updateStatus, which tries again.
		if (mPushAgent.isEnabled()) {
			addMyAlias();
		}

		// handleIntent must run before initView so that MyCourseF and the tab adapter receive this
		// launch's fromFlag.
		handleIntent(getIntent());
		ExitApplication.getInstance().addActivity(this);
		initView();
		Intent intent = new Intent(this, RemindService.class);
		startService(intent);
	}
	
	
	private void addMyAlias() {
		// Without a registration no alias is sent and only a log line is written.
		if (!mPushAgent.isRegistered()) {
			Log.i(TAG, "抱歉，推送服务还未注册");
		} else {
			new AddAliasTask(DataCenter.getInstance().SAMAccountName)
					.execute();
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		fromFlag = intent.getIntExtra("fromFlag", 0);
	}
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			// Registration is reported through this callback, so updateStatus is posted to the
			// handler created with the activity and runs on its thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		public AddAliasTask(String aliasString) {
			alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception leaves the result false, so onPostExecute logs only after a confirmed
			// success.
			Boolean isSuccess = false;
			try {
				isSuccess = mPushAgent.addAlias(alias, "SINA_WEIBO");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Boolean.TRUE.equals(result))
				Log.i(TAG, "alias was set successfully. alias:" + alias);
		}
	}

	private void updateStatus() {
		String pkgName = getApplicationContext().getPackageName();
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());

		if (mPushAgent.isEnabled() && mPushAgent.isRegistered()) {
			addMyAlias();
		}
		
		Log.d(TAG, "=============================");
		Log.d(TAG, "packageName:" + pkgName);
		Log.d(TAG, "updateStatus:" + info);
		Log.d(TAG, "=============================");
	}

	public void initView() {
		DataCenter.getInstance().firstGetData = true;
		menu = new SlidingMenu(this);
		// With TOUCHMODE_NONE the menu cannot be swiped open over the content and opens only from
		// code.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_city);
		menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.linearLayou, menuFragment).commit();
		
		myCourseF = new MyCourseF(fromFlag);
		videoCourseFragment = new VideoCourseFragment();
		homeFragment = new HomeFragment();
		rankingFragment = new RankingFragment();
		settingFragment = new SettingFragment();
		
		// FragmentTabAdapter receives the fragments in this order, index 0 for MyCourseF through
		// index 4 for SettingFragment; the extra-checked listener below prints that index.
		fragments.add(myCourseF);
		fragments.add(videoCourseFragment);
		fragments.add(homeFragment);
		fragments.add(rankingFragment);
		fragments.add(settingFragment);
		
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// Closing the menu refreshes one fragment chosen by showMenuBtnParent; any value
				// other than these three names refreshes none.
				if(DataCenter.getInstance().showMenuBtnParent.equals("Ranking")){
					rankingFragment.getData();
				}
				else if(DataCenter.getInstance().showMenuBtnParent.equals("Video")){
					videoCourseFragment.getVideoList();
				}
				else if(DataCenter.getInstance().showMenuBtnParent.equals("Home")){
					homeFragment.getCourseList();
				}
			}
		});
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, group, fromFlag);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						System.out.println("Extra---- " + index + " checked!!! ");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onBackPressed() {
		// Back closes an open menu; otherwise it moves the task to the background instead of
		// finishing this activity.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public void onHomeListener() {
		Log.i(TAG, "zhoucl --- firstGetCityData");
		// The home, ranking and video callbacks all do the same thing: MenuFragment loads its
		// initial data.
		menuFragment.fristGetData();
	}


	@Override
	public void onRankingListener() {
		Log.i(TAG, "zhoucl --- firstGetCityData");
		menuFragment.fristGetData();
		
	}


	@Override
	public void onMenuListener() {
		menu.showContent();
		// The chosen city is always written to HomeFragment's static button, but to
		// RankingFragment's only when DataCenter says that fragment is resumed.
		HomeFragment.home_city_select_btn.setText(DataCenter.getInstance().cityName);
		if(DataCenter.getInstance().rankingFragmentIsResume){
			RankingFragment.ranking_city_select_btn.setText(DataCenter.getInstance().cityName);
		}
	}


	@Override
	public void onVideoListener() {
		menuFragment.fristGetData();
	}

	
}
