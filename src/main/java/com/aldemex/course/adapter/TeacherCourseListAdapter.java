/*
 * Binds course rows, each a map of string fields, to reusable list items showing the course name
 * and a score split at its decimal point, and opens a course screen on click. getView inflates or
 * recycles a row through the ViewHolder tag, then sets a click listener that picks a details
 * screen for CurriculumType "1", a video details screen for "2", or the child course list. Unlike
 * the student list, the child course screen here receives the MemberID given to the constructor.
 * The Context must be an Activity, because the click casts it for the slide transition.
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

public class TeacherCourseListAdapter extends BaseAdapter{
	private ArrayList<HashMap<String,String>> mList;
	private Context mContext;//注意使用ViewHolder绑定视图，提高界面效果
	private String type,MemberID;
	public TeacherCourseListAdapter(ArrayList<HashMap<String,String>> mList,String MemberID,String type,Context mContext) {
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
		// Ids are the positions themselves.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			mHolder=new ViewHolder();
			// Each new row caches its looked-up views in a holder stored as the tag, so recycled
			// rows skip findViewById.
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
				mHolder.xilie_course_list_item_lay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent=new Intent();
						// A numeric Count above 1 opens the child course list; otherwise
						// CurriculumType "1" or "2" picks the details screen, with CurriculumID
						// passed as courseno.
						if(Integer.parseInt(mList.get(position).get("Count"))<=1){
							if(mList.get(position).get("CurriculumType").equals("1")){
								mIntent.setClass(mContext, CourseDetailsActivity.class);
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
							// The adapter's own MemberID goes to the child screen, not a value
							// taken from the row.
							mIntent.putExtra("MemberID", MemberID);
						}
						mContext.startActivity(mIntent);
						((Activity)mContext).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					}
				});
			}
			String Scores=mList.get(position).get("Score");
			// Score must be present and, once non-empty, contain a dot followed by at least two
			// characters: "4.56" shows "4" and ".56", and an empty score becomes "0.00".
			if(Scores.equals("")){
				Scores="0.00";
			}
			if(mHolder.course_score1!=null){
				mHolder.course_score1.setText(Scores.substring(0,Scores.indexOf(".")));
			}
			if(mHolder.course_score2!=null){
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
