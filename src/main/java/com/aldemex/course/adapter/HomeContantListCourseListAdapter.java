/*
 * Binds course records to rows of an inner course list. Each row shows an image loaded from
 * PhotoPath, the course name, the lecturer name with an optional company suffix, the score and the
 * series name. Tapping the row layout opens CourseDetailsActivity when CurriculumType is "1" and
 * VideoCourseDetailsActivity otherwise, passing CurriculumID as the "courseno" extra.
 * HomeContantListListAdapter builds one instance per outer row from that row's list of courses.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeContantListCourseListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> mCourseList;
	private Context mContext;
	private ImageLoader imageLoader;

	public HomeContantListCourseListAdapter(Context context,
			ArrayList<HashMap<String, String>> mCourseList) {

		this.mCourseList = mCourseList;
		this.mContext = context;
		// Because the outer adapter builds a new instance on every bind, a new ImageLoader is also
		// created each time.
		this.imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return mCourseList == null ? 0 : mCourseList.size();
	}

	public Object getItem(int position) {
		return mCourseList == null ? null : mCourseList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_contant_list_course_list_item_list_item,
					null, false);
			holder.home_contant_list_course_list_item_list_lay = (LinearLayout) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list_lay);
			holder.home_contant_list_course_list_item_list_item_course_name = (TextView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list_item_course_name);
			holder.home_contant_list_course_list_item_list_item_teacher_name = (TextView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list_item_teacher_name);
			holder.home_contant_list_course_list_item_list_item_course_score = (TextView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list_item_course_score);
			holder.home_contant_list_course_list_item_list_item_course_series_name = (TextView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list_item_course_series_name);
			holder.home_contant_list_course_list_item_list_item_course_img = (ImageView) convertView
					.findViewById(R.id.home_contant_list_course_list_item_list_item_course_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mCourseList != null) {
			// The map is final so the anonymous click listener can capture it; a new listener is
			// set on every bind, so a recycled row opens its current course and not one bound to
			// it earlier.
			final HashMap<String, String> hashMap = mCourseList
					.get(position);
			String Company = hashMap.get("Company");
			// Company must be non-null; a non-empty value gets a leading dot, so "Lecturer" and
			// "Org" display as "Lecturer.Org", while an empty company leaves just the lecturer
			// name.
			if (!Company.equals("")) {
				Company = "." + Company;
			}
			if (holder.home_contant_list_course_list_item_list_item_course_img != null) {
				imageLoader
						.DisplayImage(
								hashMap.get("PhotoPath"),
								holder.home_contant_list_course_list_item_list_item_course_img,
								100);
			}

			if (holder.home_contant_list_course_list_item_list_lay != null) {
				holder.home_contant_list_course_list_item_list_lay
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// Only the exact string "1" picks the course details screen; any
								// other type, including an empty one, goes to the video screen.
								if (hashMap.get("CurriculumType").equals("1")) {
									intent.setClass(mContext,
											CourseDetailsActivity.class);
								} else {
									intent.setClass(mContext,
											VideoCourseDetailsActivity.class);
								}
								// REORDER_TO_FRONT brings an already running instance of the
								// target activity to the front instead of stacking another copy.
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								// The target screen reads the course id under the lowercase key
								// "courseno".
								intent.putExtra("courseno",
										hashMap.get("CurriculumID"));
								mContext.startActivity(intent);
							}
						});
			}

			if (holder.home_contant_list_course_list_item_list_item_course_name != null) {
				// CurriculumName, LecturerName, Score and CourseName are read with toString, so
				// each record must contain them as non-null values.
				holder.home_contant_list_course_list_item_list_item_course_name
						.setText(hashMap.get("CurriculumName")
								.toString());
			}
			if (holder.home_contant_list_course_list_item_list_item_teacher_name != null) {
				holder.home_contant_list_course_list_item_list_item_teacher_name
						.setText(hashMap.get("LecturerName")
								.toString() + Company);
			}
			if (holder.home_contant_list_course_list_item_list_item_course_score != null) {
				holder.home_contant_list_course_list_item_list_item_course_score
						.setText(hashMap.get("Score")
								.toString());
			}
			if (holder.home_contant_list_course_list_item_list_item_course_series_name != null) {
				holder.home_contant_list_course_list_item_list_item_course_series_name
						.setText(hashMap.get("CourseName")
								.toString());
			}
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout home_contant_list_course_list_item_list_lay;
		TextView home_contant_list_course_list_item_list_item_course_name;
		TextView home_contant_list_course_list_item_list_item_teacher_name;
		TextView home_contant_list_course_list_item_list_item_course_score;
		TextView home_contant_list_course_list_item_list_item_course_series_name;
		ImageView home_contant_list_course_list_item_list_item_course_img;
	}

}
