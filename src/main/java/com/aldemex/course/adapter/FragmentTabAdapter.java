/*
 * Keeps a RadioGroup and a list of fragments in step inside one container of a FragmentActivity.
 * The constructor checks the start tab and adds only that fragment. After that, onCheckedChanged
 * finds the index of the checked child and adds the fragment on its first visit. In one
 * transaction it shows that fragment and hides every other added one, then stores the index in
 * currentTab and informs the optional extra listener. The start tab is checked before this object
 * registers as listener, so that first check does not run the switch logic.
 */
package com.aldemex.course.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部 RadioGroup 切换 Fragment：第 i 个 RadioButton 对应 fragments 里第 i 个 Fragment。
 * 切换时显示选中的，隐藏其他的，每个 Fragment 只创建一次。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中放Fragment的区域的id
	/**
	 * Indexes both the RadioGroup children and fragments, so the two must be in the same order.
	 * The default start tab 2 needs at least three fragments.
	 */
	private int currentTab; // 当前Tab页面索引
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs,
			int fromFlag) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		// 从推送进来（fromFlag == -1）先显示我的课程，否则显示首页
		currentTab = fromFlag == -1 ? 0 : 2;
		// For example, fromFlag 5 gives currentTab 2, so the third child is checked and
		// fragments.get(2) is the only fragment added.
		rgs.check(rgs.getChildAt(currentTab).getId());
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(currentTab));
		ft.commit();

		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				// RadioGroup.check() 会对同一个 tab 重复通知，已经是当前 tab 就不再切换
				if (i == currentTab) {
					break;
				}
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

				fragments.get(currentTab).onPause(); // 暂停当前tab
				if (fragment.isAdded()) {
					fragment.onResume(); // 已经加过的tab重新走onResume刷新数据
				} else {
					ft.add(fragmentContentId, fragment);
				}
				// Only fragments already added are hidden, so no hide is issued for a fragment
				// that was never put into the container.
				for (int j = 0; j < fragments.size(); j++) {
					if (j == i) {
						ft.show(fragments.get(j));
					} else if (fragments.get(j).isAdded()) {
						ft.hide(fragments.get(j));
					}
				}
				ft.commit();
				// Updated before the listener runs, so a callback that triggers another check
				// compares against the new tab.
				currentTab = i;

				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab时调用者要额外做的事
	 */
	public interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
