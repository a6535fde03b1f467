/*
 * Drives the home schedule list. Each outer row shows a CurriculumBeginDate split on "-" and
 * embeds a MyListView, fed by a new HomeContantListCourseListAdapter built from the mCourseList
 * entry at the same position, so the two lists run in parallel. The class is also the
 * PinnedHeaderAdapter and scroll listener of a PinnedHeaderListView. onScroll compares the first
 * date part of the first visible row with the part of the row last written to the header
 * (lastItem). When they differ it calls configureHeaderView, and configurePinnedHeader writes that
 * part plus a localized suffix into the header and records the position.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.util.MyListView;
import com.aldemex.course.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeContantListListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	/**
	 * getPinnedHeaderState returns only VISIBLE, so GONE and PUSHED_UP are never produced by this
	 * class.
	 */
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private ArrayList<HashMap<String, String>> mList;
	private ArrayList<ArrayList<HashMap<String, String>>> mCourseList;
	private Context mContext;
	/**
	 * Position whose date the pinned header currently shows; onScroll compares against it, and
	 * configurePinnedHeader updates it.
	 */
	private int lastItem = 0;
	/**
	 * Overwritten on every bind, so it only refers to the inner adapter built most recently.
	 */
	private HomeContantListCourseListAdapter adapter;

	public HomeContantListListAdapter(
			ArrayList<ArrayList<HashMap<String, String>>> mCourseList,
			ArrayList<HashMap<String, String>> mList, Context context) {

		this.mList = mList;
		this.mCourseList = mCourseList;
		this.mContext = context;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_contant_list_course_list_item, null, false);
			holder.home_contant_list_course_list_item_title_up = (TextView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_title_up);
			holder.home_contant_list_course_list_item_title_down = (TextView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_title_down);
			holder.home_contant_list_course_list_item_title_img = (ImageView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_title_img);
			holder.courseListView = (MyListView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mList != null) {

			// For a value "A-B", date[0] is "A" and date[1] is "B"; every record needs at least
			// one "-" or date[1] is out of range.
			String[] date = mList.get(position).get("CurriculumBeginDate")
					.split("-");
			if (holder.home_contant_list_course_list_item_title_up != null) {
				holder.home_contant_list_course_list_item_title_up
						.setText(date[1]);
			}

			if (holder.home_contant_list_course_list_item_title_down != null) {
				holder.home_contant_list_course_list_item_title_down
						.setText(date[0] + mContext.getString(R.string.home_contant_list_date_month));
			}
			// Show the month header only on the first item of each month
			if (position > 0) {
				// Both branches set visibility explicitly because a recycled row may still have
				// its title hidden from an earlier bind.
				String[] dateForJudge = mList.get(position - 1)
						.get("CurriculumBeginDate").split("-");
				if (dateForJudge[0].equals(date[0])) {
					holder.home_contant_list_course_list_item_title_down
							.setVisibility(View.GONE);
					holder.home_contant_list_course_list_item_title_img
							.setVisibility(View.GONE);
				} else {
					holder.home_contant_list_course_list_item_title_down
							.setVisibility(View.VISIBLE);
					holder.home_contant_list_course_list_item_title_img
							.setVisibility(View.VISIBLE);
				}
			} else {
				holder.home_contant_list_course_list_item_title_down
						.setVisibility(View.VISIBLE);
				holder.home_contant_list_course_list_item_title_img
						.setVisibility(View.VISIBLE);
			}

			if (holder.courseListView != null) {
				// A fresh inner adapter is built on each bind; mCourseList must have an entry for
				// every position of mList.
				adapter = new HomeContantListCourseListAdapter(mContext,
						mCourseList.get(position));
				holder.courseListView.setAdapter(adapter);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView home_contant_list_course_list_item_title_up;
		TextView home_contant_list_course_list_item_title_down;
		ImageView home_contant_list_course_list_item_title_img;
		MyListView courseListView;
	}

	// 滚动listview 悬浮日期栏根据item记录变化控制不同时间 显示的月份
	@Override
	public int getPinnedHeaderState(int position) {
		// The state ignores the position, so the header is always shown.
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View headView, int position) {
		// When the header moves to a new position, the visible rows are rebound through
		// notifyDataSetChanged.
		if (lastItem != position) {
			notifyDataSetChanged();
		}
		// An empty or missing list leaves the header text and lastItem untouched.
		if (mList != null && mList.size() > 0) {
			String[] dateForJudge = mList.get(position)
					.get("CurriculumBeginDate").split("-");
			TextView headView_date = (TextView) headView
					.findViewById(R.id.item_title_down);
			headView_date.setText(dateForJudge[0]
					+ mContext.getString(R.string.home_contant_list_date_month));
			// Recording the position lets onScroll detect the next date change.
			lastItem = position;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView with data reacts; with the list empty, lastItem and
		// firstVisibleItem would not index valid rows.
		if (view instanceof PinnedHeaderListView && mList != null
				&& mList.size() > 0) {
			String[] dateForJudgeLast = mList.get(lastItem)
					.get("CurriculumBeginDate").split("-");
			String[] dateForJudgeFirst = mList.get(firstVisibleItem)
					.get("CurriculumBeginDate").split("-");
			// The header is reconfigured only when the first date parts differ, so scrolling
			// within one group does not rewrite it.
			if (!dateForJudgeLast[0].equals(dateForJudgeFirst[0])) {
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}
		}
	}
}
