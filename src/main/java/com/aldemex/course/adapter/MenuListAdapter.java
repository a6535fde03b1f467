/*
 * Builds the company picker as a list. Each row pairs a letter heading from pyList with a nested
 * GridView of the companies in companyList at the same index. Each bind gives the grid a fresh
 * MenuGridAdapter carrying the callback and the shared pre_city_name_text view. It then measures
 * the grid at the parent's inner width with an unbounded height and fixes the grid's height to the
 * result.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.view.MenuFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公司选择菜单：每个拼音首字母一行，行内用 MenuGridAdapter 显示这个字母下的公司。
 */
public class MenuListAdapter extends BaseAdapter {

	/**
	 * One inner list per row. Rows are counted from this list but headings are read from pyList by
	 * the same position, so pyList needs at least as many entries.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> companyList;
	private ArrayList<HashMap<String, String>> pyList;
	private Context mContext;
	private MenuFragment.OnMenuCallBackListener menuCallBackListener;
	private TextView pre_city_name_text;

	public MenuListAdapter(ArrayList<ArrayList<HashMap<String, String>>> companyList,
			ArrayList<HashMap<String, String>> pyList, Context context,
			MenuFragment.OnMenuCallBackListener onMenuCallBackListener,
			TextView pre_city_name_text) {
		this.companyList = companyList;
		this.pyList = pyList;
		this.mContext = context;
		this.menuCallBackListener = onMenuCallBackListener;
		this.pre_city_name_text = pre_city_name_text;
	}

	@Override
	public int getCount() {
		return companyList == null ? 0 : companyList.size();
	}

	@Override
	public Object getItem(int position) {
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, null, false);
			holder.menu_city_py_text = (TextView) convertView.findViewById(R.id.menu_city_py_text);
			holder.listview_item_gridview = (GridView) convertView.findViewById(R.id.listview_item_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menu_city_py_text.setText(pyList.get(position).get("py"));
		// A new adapter on every bind means a recycled row never keeps the previous letter's
		// companies.
		holder.listview_item_gridview.setAdapter(new MenuGridAdapter(mContext,
				companyList.get(position), menuCallBackListener, pre_city_name_text));
		// 列表行里的 GridView 只量出一行高，这里按全部公司量出整个网格的高度
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		// Before the parent is laid out its width is zero or less, and the grid keeps its layout
		// height for that bind.
		if (width > 0) {
			holder.listview_item_gridview.measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			holder.listview_item_gridview.getLayoutParams().height = holder.listview_item_gridview
					.getMeasuredHeight();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView menu_city_py_text;
		GridView listview_item_gridview;
	}
}
