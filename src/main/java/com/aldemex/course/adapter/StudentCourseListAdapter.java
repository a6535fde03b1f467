/*
 * Binds a list of course rows, each a map of string fields, to reusable list items that show the
 * course name and a score split into integer and decimal parts. getView inflates or recycles a
 * row, fills it from the map at that position, and sets a click listener that opens either a
 * course details screen or a child course list. The Context given to the constructor must be an
 * Activity, because the click casts it to apply a slide transition.
 */
package com.aldemex.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.view.ChildCourseActivity;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentCourseListAdapter extends BaseAdapter{
	/**
	 * Rows are used by reference; a null list shows no rows and getItem returns null.
	 */
	private ArrayList<HashMap<String,String>> mList;
	private Context mContext;//注意使用ViewHolder绑定视图，提高界面效果
	/**
	 * type is forwarded to ChildCourseActivity when a row with several courses is clicked.
	 */
	private String type,MemberID;
	public StudentCourseListAdapter(ArrayList<HashMap<String,String>> mList,String MemberID,String type,Context mContext) {
		this.mList=mList;
		this.mContext=mContext;
		this.type=type;
		this.MemberID=MemberID;
		}
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change if rows shift.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows reuse
		// the holder instead of calling findViewById again.
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.xilie_course_list_item, null, false);
			mHolder.xilie_course_list_item_text=(TextView) convertView.findViewById(R.id.xilie_course_list_item_text);
			mHolder.xilie_course_list_item_lay=(RelativeLayout) convertView.findViewById(R.id.xilie_course_list_item_lay);
			mHolder.course_score1=(TextView) convertView.findViewById(R.id.course_score1);
			mHolder.course_score2=(TextView) convertView.findViewById(R.id.course_score2);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		if(mList!=null){
			if(mHolder.xilie_course_list_item_text!=null){
				mHolder.xilie_course_list_item_text.setText(mList.get(position).get("CurriculumName"));
			}
			if(mHolder.xilie_course_list_item_lay!=null){
				// The listener is set again on every bind, so a recycled row opens the course at
				// its current position.
				mHolder.xilie_course_list_item_lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent=new Intent();
						// Count must be a numeric string, since parseInt throws otherwise; for
						// example Count "3" opens ChildCourseActivity, while "1" or "0" opens a
						// details screen.
						if(Integer.parseInt(mList.get(position).get("Count"))<=1){//根据Count判断是子课表还是课程页列表
							if(mList.get(position).get("CurriculumType").equals("1")){//根据CurriculumType判断是面授课还是视频课
								mIntent.setClass(mContext, CourseDetailsActivity.class);
								// Reordering brings an existing details screen to the front
								// instead of stacking a new one.
								mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								mIntent.putExtra("courseno", mList.get(position).get("CurriculumID"));
							}else if(mList.get(position).get("CurriculumType").equals("2")){
								mIntent.setClass(mContext, VideoCourseDetailsActivity.class);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								mIntent.putExtra("courseno", mList.get(position).get("CurriculumID"));
							}
						}else{
							mIntent.setClass(mContext, ChildCourseActivity.class);
							mIntent.putExtra("CurriculumName", mList.get(position).get("CurriculumName"));
							mIntent.putExtra("Score", mList.get(position).get("Score"));
							mIntent.putExtra("LecturerName", mList.get(position).get("LecturerName"));
							mIntent.putExtra("Company", mList.get(position).get("Company"));
							mIntent.putExtra("PhotoPath", mList.get(position).get("PhotoPath"));
							mIntent.putExtra("CurriculumSummary", mList.get(position).get("CurriculumSummary"));
							mIntent.putExtra("type", type);
							mIntent.putExtra("MemberID", mList.get(position).get("LecturerId"));//跳转到子课表，将LecturerId传递过去
						}
						// The Context is cast to Activity after starting so the slide-in
						// transition can be applied.
						mContext.startActivity(mIntent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					}
				});
			}
			String Scores=mList.get(position).get("Score");
			// Score must be present; an empty value becomes "0.00", which then shows as "0" and
			// ".00".
			if(Scores.equals("")){
				Scores="0.00";
			}
			// A dot (when missing) and two zeros are appended so a score with fewer than two
			// decimals still splits, e.g. "5" as "5" and ".00", "4.5" as "4" and ".50".
			Scores=(Scores.indexOf(".")<0?Scores+".":Scores)+"00";
			if(mHolder.course_score1!=null){
				mHolder.course_score1.setText(Scores.substring(0,Scores.indexOf(".")));
			}
			if(mHolder.course_score2!=null){
				// The dot and the next two characters, e.g. "4.56" gives ".56".
				mHolder.course_score2.setText(Scores.substring(Scores.indexOf("."),Scores.indexOf(".")+3));
			}
		}
		return convertView;
	}
	private class ViewHolder{
		RelativeLayout xilie_course_list_item_lay;
		TextView xilie_course_list_item_text,course_score1,course_score2;
	}
}
