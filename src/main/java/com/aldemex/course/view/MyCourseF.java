/*
 * Hosts three pages in a MyViewPager with swiping turned off: a member-info page, a course list
 * and a collected-course list, chosen by three buttons. initView builds the child fragments and
 * the adapter and opens page 1. MyFragmentsAdapter adds each fragment to the child FragmentManager
 * the first time it is needed and puts that fragment's root view into the pager.
 */
package com.aldemex.course.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCourseF extends BaseFragment{
	private MyViewPager pager;
	private List<Fragment> fragmentsList;
	private Button btn0,btn1,btn2;
	private int[] btnIds = {R.id.my_course_btn0,R.id.my_course_btn1,R.id.my_course_btn2};
	private Button[] btns;
	/**
	 * Read back from the arguments in onCreate.
	 */
	private int fromFlag;//代表从哪里来
	
	/* the system recreates a fragment through this one; fromFlag comes back from the arguments */
	public MyCourseF(){
	}
	
	/**
	 * Putting the flag into the arguments Bundle lets it survive when the system recreates the
	 * fragment through the no-argument constructor.
	 */
	public MyCourseF(int fromFlag){
		Bundle args = new Bundle();
		args.putInt("fromFlag", fromFlag);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromFlag = getArguments().getInt("fromFlag");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycoursef, container, false);
		initView(view);
		return view;
	}
	
	//初始化界面
	private void initView(View v){
		btns = new Button[btnIds.length];
		for(int i=0;i<btnIds.length;i++){
			btns[i] = (Button)v.findViewById(btnIds[i]);
			btns[i].setOnClickListener(listener);
		}
		
		pager = (MyViewPager)v.findViewById(R.id.mypager);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new MemberInfoFragment());
		fragmentsList.add(new MyCourseFragment(MyCourseFragment.FLAG_COURSE));
		fragmentsList.add(new MyCourseFragment(MyCourseFragment.FLAG_COLLECT));
		pager.setCanScroll(false);//去掉滑动功能
		pager.setAdapter(new MyFragmentsAdapter(this.getChildFragmentManager(),fragmentsList));
		
		//判断需要显示第几页
		if(fromFlag == -1){
			// Both branches open page 1, the course list.
			pager.setCurrentItem(1);
		}else{
			pager.setCurrentItem(1);
		}
		
	}
	
	private Button.OnClickListener listener = new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v==btn0){
				pager.setCurrentItem(0);
			}else if(v==btn1){
				pager.setCurrentItem(1);
			}else if(v==btn2){
				pager.setCurrentItem(2);
			}
			
			// The clicked button's index in btns selects the page; that button gets black text and
			// every other button white.
			for(int i=0;i<btns.length;i++){
				if(v==btns[i]){
					pager.setCurrentItem(i);
					btns[i].setTextColor(getResources().getColor(android.R.color.black));
				}else{
					btns[i].setTextColor(getResources().getColor(android.R.color.white));
				}
			}
			
		}
		
	};
	
	private class MyFragmentsAdapter extends PagerAdapter {
		private List<Fragment> fList;
		private FragmentManager fManager;

		public MyFragmentsAdapter(FragmentManager fManager, List<Fragment> fragmentsList) {
			this.fManager = fManager;
			fList = fragmentsList;
		}

		@Override
		public int getCount() {
			return fList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fList.get(position);
			// Pending transactions are run at once so the fragment's view exists before getView is
			// read just below.
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				fManager.executePendingTransactions();
			}
			// A fragment's view can have only one parent, so it is added to the container only
			// while detached.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed; the fragment stays added, so a later instantiateItem skips
			// the transaction and reattaches the same view.
			container.removeView((View) object);
		}
	}

}
