/*
 * Binds comment records to course_details_comment_list_item rows. Each row shows an avatar loaded
 * from PhotoPath, the commenter's name, the comment text, and a localized reply label followed by
 * the reply count in parentheses. The score is split at its decimal point into two views, colored
 * green when SignStatus is "1" and orange otherwise. A single ImageLoader created with the adapter
 * serves every row, and row views are recycled through a ViewHolder kept as the tag.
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

public class CourseCommentListAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> mList;
	private Context mContext;
	private ImageLoader imageloader;
	
	public CourseCommentListAdapter(ArrayList<HashMap<String, String>> mList, Context mContext){
		this.mList = mList;
		this.mContext = mContext;
		// One loader is created per adapter instance and shared by all rows it binds.
		this.imageloader = new ImageLoader(mContext);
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
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_details_comment_list_item, null, false);
			holder.course_details_comment_list_item_img = (ImageView)convertView.findViewById(R.id.course_details_comment_list_item_img);
			holder.course_details_comment_list_item_name = (TextView)convertView.findViewById(R.id.course_details_comment_list_item_name);
			holder.course_details_comment_list_item_des = (TextView)convertView.findViewById(R.id.course_details_comment_list_item_des);
			holder.course_details_comment_list_item_replaycount = (TextView)convertView.findViewById(R.id.course_details_comment_list_item_replaycount);
			holder.course_details_comment_list_item_score_text1 = (TextView)convertView.findViewById(R.id.course_details_comment_list_item_score_text1);
			holder.course_details_comment_list_item_score_text2 = (TextView)convertView.findViewById(R.id.course_details_comment_list_item_score_text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(mList != null) {
			if(holder.course_details_comment_list_item_img != null) {
				// The image is requested on every bind, so a recycled row is given the current
				// record's PhotoPath.
				imageloader.DisplayImage(mList.get(position).get("PhotoPath"), holder.course_details_comment_list_item_img, 50);
			}
			if(holder.course_details_comment_list_item_name != null) {
				holder.course_details_comment_list_item_name.setText(mList.get(position).get("ScoreUser"));
			}
			if(holder.course_details_comment_list_item_des != null) {
				holder.course_details_comment_list_item_des.setText(mList.get(position).get("Comment"));
			}
			if(holder.course_details_comment_list_item_replaycount != null) {
				// With a Replys value of 3 the text is the reply label followed by "(3)".
				holder.course_details_comment_list_item_replaycount.setText(mContext.getResources().getString(R.string.my_comment_reply)+
						"("+mList.get(position).get("Replys")+")");
			}
			
			String Score = mList.get(position).get("Score");
			// An empty score becomes "0.00" so the substring calls below find a dot.
			if (Score.equals("")) {
				Score = "0.00";
			}
			// Each record needs a SignStatus, because equals is called on it below.
			String SignStatus = mList.get(position).get("SignStatus");
			
			if (holder.course_details_comment_list_item_score_text1 != null) {
				if (SignStatus.equals("1")) {
					holder.course_details_comment_list_item_score_text1.setTextColor(mContext.getResources().getColor(R.color.score_green));
				} else {
					holder.course_details_comment_list_item_score_text1.setTextColor(mContext.getResources().getColor(R.color.score_orange));
				}
				// The whole part comes before the dot: "4.50" gives "4".
				holder.course_details_comment_list_item_score_text1.setText(Score.substring(0, Score.indexOf(".")));
			}
			if (holder.course_details_comment_list_item_score_text2 != null) {
				if (SignStatus.equals("1")) {
					holder.course_details_comment_list_item_score_text2.setTextColor(mContext.getResources().getColor(R.color.score_green));
				} else {
					holder.course_details_comment_list_item_score_text2.setTextColor(mContext.getResources().getColor(R.color.score_orange));
				}
				// The fraction is the dot plus two characters: "4.50" gives ".50"; shorter
				// fractions do not fit this range.
				holder.course_details_comment_list_item_score_text2.setText(Score.substring(Score.indexOf("."), Score.indexOf(".") + 3));
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView course_details_comment_list_item_img;
		TextView course_details_comment_list_item_name;
		TextView course_details_comment_list_item_des;
		TextView course_details_comment_list_item_replaycount;
		TextView course_details_comment_list_item_score_text1;
		TextView course_details_comment_list_item_score_text2;
	}
}
