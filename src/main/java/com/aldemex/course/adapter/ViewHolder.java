/*
 * Caches child views per row in a SparseArray kept as the row's tag, so each id goes through
 * findViewById only once.
 */
package com.aldemex.course.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用的行控件缓存，找过的控件保存在 convertView 的 tag 里。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View convertView, int id) {
		// The row's tag must be unset or this array; anything else makes the cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
