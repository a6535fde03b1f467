/*
 * Lists course videos fetched with the service's getVideo method, and opens the tapped entry's Url
 * in whichever app handles it. onCreate removes the title bar, sets the layout and calls init,
 * which attaches the item listener and starts a getInfoApp on a new thread. updateView then binds
 * CourseVideoStruct's list to a new adapter, and the click listener reads the same shared list by
 * position.
 */
package com.aldemex.course.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.CourseVideoListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.CourseVideoParse;
import com.aldemex.course.parse.CourseVideoStruct;

public class VideoListActivity extends BaseActivity{

	private CourseVideoListAdapter adapter;
	private ListView course_list;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.course_video_list);
		init();
	}

	public void init(){
		course_list = (ListView) findViewById(R.id.course_list);
		course_list.setOnItemClickListener(itemClickListener);
		getInfoRequest();
	}

	private void getInfoRequest(){
		String host;
		// Any addressStyle other than "normal" uses the test host.
		if (LoginActivity.addressStyle.equals("normal")){
			host = DataCenter.getInstance().host_normal;
		} else{
			host = DataCenter.getInstance().host_test;
		}
		final String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getVideo";
		HttpClientConnection connection = new HttpClientConnection();
		connection.get(url);
		getInfoApp getInfoApp = new getInfoApp(this, connection);
		new Thread(getInfoApp).start();
	}

	/**
	 * 获取视频列表
	 */
	private class getInfoApp extends HttpApplication{

		public getInfoApp(Context context, HttpClientConnection httpClientConnection){
			// Always asks HttpApplication to show the loading view.
			super(context, httpClientConnection, true, R.string.loading);
		}

		@Override
		public void receiveData(String result) throws Exception{
			CourseVideoParse parse = new CourseVideoParse(result);
			parse.getData();
		}

		@Override
		public void updateView(Context context){
			// Only a Flag ending in "S" binds the list; on any other Flag the list keeps whatever
			// it showed before.
			if (CourseVideoStruct.getInstance().Flag.endsWith("S")){
				if (CourseVideoStruct.getInstance().infoList.size() == 0){
					Toast.makeText(VideoListActivity.this, R.string.course_null, Toast.LENGTH_LONG).show();
				}
				// Each response builds a new adapter over the shared infoList.
				adapter = new CourseVideoListAdapter(CourseVideoStruct.getInstance().infoList, VideoListActivity.this);
				course_list.setAdapter(adapter);
			}
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The list has no header rows, so position indexes infoList directly; the entry's
			// "Url" value becomes the data of the ACTION_VIEW intent.
			Uri content_url = Uri.parse(CourseVideoStruct.getInstance().infoList.get(position).get("Url"));
			intent.setData(content_url);
			// An address that no installed app can show opens nothing.
			try{
				startActivity(intent);
			} catch (ActivityNotFoundException e){
			}
		}
	};
}
