/*
 * Binds course records, each a map of strings, to rows of child_course_list_item. Each row shows a
 * date split into year, month, day and time, and a score split at its decimal point into a whole
 * part and a fractional part. Both score parts are green when the sign status is "1" and orange
 * otherwise. When the type is "teacher", every row counts as signed and its id comes from
 * CurriculumID; otherwise the id and status come from the record. Rows are recycled through a
 * ViewHolder kept as the view's tag, and the per-row values live in instance fields that each
 * getView call overwrites.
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

public class ChildCourseListAdapter extends BaseAdapter {
	
	private ArrayList<HashMap<String, String>> mList;
	private Context mContext;
	/**
	 * getView calls equals on this, so it must be non-null; "teacher" selects the CurriculumID key
	 * and a fixed signed status.
	 */
	private String type;
	private String Organise_Name;
	private String CurriculumDate;
	private String CurriculumName;
	private String CurriculumPlace;
	private String Score;
	/**
	 * These scratch fields hold only the most recent row's values; they are not per-row state.
	 */
	private String[] dateStr;
	private String[] YMDDateStr;
	private String year;
	private String month;
	private String day;
	private String time;
	private String CourseNo;
	private String SignStatus;
	
	public ChildCourseListAdapter(ArrayList<HashMap<String, String>> mList, String type, Context context) {
		this.mList = mList;
		this.mContext = context;
		this.type = type;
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
		// Children are looked up once per inflated view and cached in the tag, so recycled views
		// skip findViewById.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.child_course_list_item, null, false);
			holder.child_course_list_item_year_text = (TextView)convertView.findViewById(R.id.child_course_list_item_year_text);
			holder.child_course_list_item_day_text = (TextView)convertView.findViewById(R.id.child_course_list_item_day_text);
			holder.child_course_list_item_month_text = (TextView)convertView.findViewById(R.id.child_course_list_item_month_text);
			holder.child_course_list_item_time_text = (TextView)convertView.findViewById(R.id.child_course_list_item_time_text);
			holder.child_course_list_item_company_text = (TextView)convertView.findViewById(R.id.child_course_list_item_company_text);
			holder.child_course_list_item_place_text = (TextView)convertView.findViewById(R.id.child_course_list_item_place_text);
			holder.child_course_list_item_total_score0 = (TextView)convertView.findViewById(R.id.child_course_list_item_total_score0);
			holder.child_course_list_item_total_score1 = (TextView)convertView.findViewById(R.id.child_course_list_item_total_score1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		if(mList != null) {
			// Teacher rows ignore any SignStatus in the map and always use "1", so their scores
			// are always green.
			if (type.equals("teacher")) {
				CourseNo = mList.get(position).get("CurriculumID");
				SignStatus = "1";
			} else {
				CourseNo = mList.get(position).get("CourseNo");
				SignStatus = mList.get(position).get("SignStatus");
			}
			CurriculumName = mList.get(position).get("CurriculumName");
			CurriculumDate = mList.get(position).get("CurriculumDate");
			Organise_Name = mList.get(position).get("Organise_Name");
			CurriculumPlace = mList.get(position).get("CurriculumPlace");
			Score = mList.get(position).get("Score");
			// An empty score becomes "0.00" so the decimal-point splitting below has a dot to
			// find.
			if (Score.equals("")) {
				Score = "0.00";
			}

			// CurriculumDate must look like "Y/M/D|T": split takes a regex, so the bar is escaped;
			// the first part is split on "/" into year, month and day, and the second part is the
			// time.
			dateStr = CurriculumDate.split("\\|");
			YMDDateStr = dateStr[0].split("/");
			year = YMDDateStr[0];
			month = YMDDateStr[1];
			day = YMDDateStr[2];
			time = dateStr[1];
			
			if(holder.child_course_list_item_year_text != null) {
				holder.child_course_list_item_year_text.setText(year);
			}
			if(holder.child_course_list_item_day_text != null) {
				holder.child_course_list_item_day_text.setText(day);
			}
			if(holder.child_course_list_item_month_text != null) {
				// The month view gets a localized suffix appended to the month number.
				holder.child_course_list_item_month_text.setText(month + mContext.getString(R.string.my_course_time_mounth));
			}
			if(holder.child_course_list_item_time_text != null) {
				holder.child_course_list_item_time_text.setText(time);
			}
			if(holder.child_course_list_item_company_text != null) {
				holder.child_course_list_item_company_text.setText(Organise_Name);
			}
			if(holder.child_course_list_item_place_text != null) {
				holder.child_course_list_item_place_text.setText(CurriculumPlace);
			}
			
			if (holder.child_course_list_item_total_score0 != null) {
				if (SignStatus.equals("1")) {
					holder.child_course_list_item_total_score0.setTextColor(mContext.getResources().getColor(R.color.score_green));
				} else {
					holder.child_course_list_item_total_score0.setTextColor(mContext.getResources().getColor(R.color.score_orange));
				}
				// Takes the text before the dot, so "87.50" shows "87"; the score must contain a
				// ".".
				holder.child_course_list_item_total_score0.setText(Score.substring(0, Score.indexOf(".")));
			}
			if (holder.child_course_list_item_total_score1 != null) {
				if (SignStatus.equals("1")) {
					holder.child_course_list_item_total_score1.setTextColor(mContext.getResources().getColor(R.color.score_green));
				} else {
					holder.child_course_list_item_total_score1.setTextColor(mContext.getResources().getColor(R.color.score_orange));
				}
				// Takes the dot and the next two characters, so "87.50" shows ".50"; at least two
				// characters must follow the dot.
				holder.child_course_list_item_total_score1.setText(Score.substring(Score.indexOf("."), Score.indexOf(".") + 3));
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView child_course_list_item_year_text;
		TextView child_course_list_item_day_text;
		TextView child_course_list_item_month_text;
		TextView child_course_list_item_time_text;
		TextView child_course_list_item_company_text;
		TextView child_course_list_item_place_text;
		TextView child_course_list_item_total_score0;
		TextView child_course_list_item_total_score1;
	}
}
