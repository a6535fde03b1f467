/*
 * Fills each courseware row through SuperAdapter's setData hook. The file's original name goes
 * into R.id.name.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.parse.CourseWare;

import java.util.List;

public class CourseWareAdapter extends SuperAdapter<CourseWare> {

	public CourseWareAdapter(Context context, List<CourseWare> data,
			int layoutRes) {
		super(context, data, layoutRes);
	}

	@Override
	protected void setData(int pos, View convertView, CourseWare itemData) {
		TextView name = ViewHolder.getView(convertView, R.id.name);
		name.setText(itemData.OldFileName);
		TextView num = ViewHolder.getView(convertView, R.id.num);
		// The label reads "(downloaded N times)", with the click count in place of N.
		num.setText("(已下载" + itemData.click + "次)");
	}

}
