/*
 * Binds a list of string maps to course rows that show only the "CurriculumName" value. getView
 * reuses the recycled row and its ViewHolder tag when one is passed. Otherwise it inflates the row
 * layout and finds the name text and the score layout. Every bind with a non-null list hides the
 * score layout again.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldemex.course.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 系列课程包含的课程列表。系列数据没有评分，所以评分隐藏；
 * 行点击由 CourseDetailsXiLie 的 OnItemClickListener 处理。
 */
public class CourseXiLiListAdapter extends BaseAdapter {
	/**
	 * Held by reference; rows are read from it by position on each bind.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private Context mContext;

	public CourseXiLiListAdapter(ArrayList<HashMap<String, String>> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xilie_course_list_item, null, false);
			mHolder.xilie_course_list_item_text = (TextView) convertView.findViewById(R.id.xilie_course_list_item_text);
			mHolder.course_total_score_lay = convertView.findViewById(R.id.course_total_score_lay);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if (mList != null) {
			if (mHolder.xilie_course_list_item_text != null) {
				mHolder.xilie_course_list_item_text.setText(mList.get(position).get("CurriculumName"));
			}
			if (mHolder.course_total_score_lay != null) {
				// This is set on every bind rather than only at inflation. A row therefore stays
				// hidden whether its view is new or recycled.
				mHolder.course_total_score_lay.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView xilie_course_list_item_text;
		View course_total_score_lay;
	}
}
