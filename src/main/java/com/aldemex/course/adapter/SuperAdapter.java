/*
 * Generic base adapter for a single row layout. Count and items come from the caller's list,
 * getView inflates layoutRes against the parent only when no recycled view is offered, and
 * subclasses fill the row in setData.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一行布局的通用适配器，子类只需在 setData 里填一行。
 * 保持调用者传入的 list 引用，调用者改完 list 后 notifyDataSetChanged 即可。
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> data;
	private int layoutRes;

	public SuperAdapter(Context context, List<T> data, int layoutRes) {
		this.context = context;
		this.data = data;
		this.layoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
		setData(position, convertView, data.get(position));
		return convertView;
	}

	/**
	 * Called on every bind, for new and recycled views alike, so it must set every value the row
	 * shows.
	 */
	protected abstract void setData(int pos, View convertView, T itemData);
}
