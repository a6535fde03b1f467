/*
 * Binds a list of string maps to video rows, one map per row. getView inflates the row layout only
 * when no recycled view is passed, keeps its three child views in a ViewHolder tag, then fills the
 * picture, title and introduction from the keys "Picture", "Title" and "Introduction". Images go
 * through ImageLoader, where a newer request for the same ImageView supersedes an older one, so
 * recycled rows do not end up showing a stale picture.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频列表：图片、标题和简介。行点击由 VideoListActivity 处理。
 */
public class CourseVideoListAdapter extends BaseAdapter {
	/**
	 * Held by reference; a null list gives zero rows and a null item.
	 */
	private ArrayList<HashMap<String, String>> mList;
	private Context mContext;
	private ImageLoader imageLoader;

	public CourseVideoListAdapter(ArrayList<HashMap<String, String>> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
		imageLoader = new ImageLoader(mContext);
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
			// Inflated with a null parent, so the inflater does not apply the row root's layout
			// params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_video_list_item, null, false);
			mHolder.course_video_list_img = (ImageView) convertView.findViewById(R.id.course_video_list_img);
			mHolder.course_video_list_title = (TextView) convertView.findViewById(R.id.course_video_list_title);
			mHolder.course_video_list_des = (TextView) convertView.findViewById(R.id.course_video_list_des);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Each child is null-checked, so a row layout that lacks one of the ids still shows the
		// others.
		if (mList != null) {
			HashMap<String, String> hashMap = mList.get(position);
			if (mHolder.course_video_list_img != null) {
				// Size 100 means ImageLoader keeps halving the sampling while both sides stay at
				// least 100 pixels.
				imageLoader.DisplayImage(hashMap.get("Picture"), mHolder.course_video_list_img, 100);
			}
			if (mHolder.course_video_list_title != null) {
				mHolder.course_video_list_title.setText(hashMap.get("Title"));
			}
			if (mHolder.course_video_list_des != null) {
				mHolder.course_video_list_des.setText(hashMap.get("Introduction"));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView course_video_list_img;
		TextView course_video_list_title;
		TextView course_video_list_des;
	}
}
