/*
 * Supplies one page per course map to a ViewPager. instantiateItem inflates the page without
 * attaching it, loads "PhotoPath" at size 300, writes the page counter, and wires a click that
 * opens a course detail screen with "CurriculumID" as "courseno". It then adds the view and
 * returns it as the page key. destroyItem removes that same view, and isViewFromObject depends on
 * the view being the key.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页大图课程的翻页适配器，每页一张课程图片和"第几张/共几张"。
 */
public class MyPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> infoList;
	private ImageLoader imageLoader;

	public MyPagerAdapter(Context context, ArrayList<HashMap<String, String>> infoList) {
		this.mContext = context;
		this.infoList = infoList;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, container, false);
		// Final so the click listener below can still read this page's map after instantiateItem
		// returns.
		final HashMap<String, String> hashMap = infoList.get(position);
		ImageView gallery_img = (ImageView) view.findViewById(R.id.gallery_img);
		TextView gallery_text_per_num = (TextView) view.findViewById(R.id.gallery_text_per_num);
		TextView gallery_text_total_num = (TextView) view.findViewById(R.id.gallery_text_total_num);
		imageLoader.DisplayImage(hashMap.get("PhotoPath"), gallery_img, 300);
		// The counter is one-based. Position 0 shows "1", and with five courses the total reads
		// "/5".
		gallery_text_per_num.setText(String.valueOf(position + 1));
		gallery_text_total_num.setText("/" + infoList.size());
		// 点击图片打开课程详情，CurriculumType 为 "1" 是面授课程，其他是视频课程
		gallery_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if ("1".equals(hashMap.get("CurriculumType"))) {
					intent.setClass(mContext, CourseDetailsActivity.class);
				} else {
					intent.setClass(mContext, VideoCourseDetailsActivity.class);
				}
				// Brings an existing instance of the detail screen to the front instead of
				// stacking another one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("courseno", hashMap.get("CurriculumID"));
				mContext.startActivity(intent);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
