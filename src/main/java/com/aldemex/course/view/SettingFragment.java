/*
 * Settings screen that shows the signed-in user's name, checks on creation whether the server
 * offers a different app version, and lets the user download and install it. onCreateView inflates
 * the layout and an update popup, wires one shared click listener and starts a getVersionApp
 * request; its updateView sets canUpdate by comparing the installed versionName with the server's
 * "Name". Tapping the update row while canUpdate is true shows the popup and starts a
 * DownloadTask. The downloadFinished and downloadSucceeded flags, set by that task on the UI
 * thread, decide whether a second download may start and whether the install button opens the
 * package installer.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.base.BaseFragment;
import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.VersionParse;
import com.aldemex.course.parse.VersionStruct;
import com.aldemex.course.util.ExitApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingFragment extends BaseFragment {

	private TextView setting_username_text1;
	private TextView setting_version_text1;
	private Button setting_exit_btn;
	private RelativeLayout setting_about_us_lay;
	private RelativeLayout setting_use_helper_lay;
	private RelativeLayout setting_version_update_lay;
	private RelativeLayout setting_watch_video_lay;
	
	
	private PopupWindow update_window;
	private TextView setting_update_title_text;
	private TextView setting_update_precent;
	private Button setting_update_install_btn;
	
	/**
	 * Set only by getVersionApp.updateView, so until the version check has finished, taps on the
	 * update row do nothing.
	 */
	private boolean canUpdate = false;
	
	/**
	 * True while no download is running; it starts true so the first tap can start one, is cleared
	 * in onPreExecute and is set again in onPostExecute.
	 */
	private boolean downloadFinished = true;
	/**
	 * Result of the last finished download; the install button opens the installer only when this
	 * flag and downloadFinished are both true.
	 */
	private boolean downloadSucceeded = false;
	
	private String name;
	/**
	 * File name of the downloaded package, taken from the text after the last slash of the server
	 * "Address"; doInBackground writes it and the install button reads it.
	 */
	private String apkName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads account and organisation values into the shared DataCenter each time the screen
		// resumes, with empty strings as defaults when nothing is stored.
		SharedPreferences preferences = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
		DataCenter.getInstance().SAMAccountName = preferences.getString("SAMAccountName", "");
		DataCenter.getInstance().orgPy = preferences.getString("orgPy", "");
		name = preferences.getString("chineseName", "");
		setting_username_text1.setText(name);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, container, false);
		setting_username_text1 = (TextView) view.findViewById(R.id.setting_username_text1);
		setting_version_text1 = (TextView) view.findViewById(R.id.setting_version_text1);
		setting_exit_btn = (Button) view.findViewById(R.id.setting_exit_btn);
		setting_about_us_lay = (RelativeLayout) view.findViewById(R.id.setting_about_us_lay);
		setting_use_helper_lay = (RelativeLayout) view.findViewById(R.id.setting_use_helper_lay);
		setting_version_update_lay = (RelativeLayout) view.findViewById(R.id.setting_version_update_lay);
		setting_watch_video_lay = (RelativeLayout) view.findViewById(R.id.setting_watch_video_lay);
		
		
		// The popup content is inflated without a parent and sized to full width; outside touches
		// do not close it, and the install button is the only place in this listener that
		// dismisses it.
		RelativeLayout update_view = (RelativeLayout) inflater.inflate(R.layout.update_lay, null);  
		update_window = new PopupWindow(update_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
        update_window.setAnimationStyle(R.style.PopupAnimation);
        update_window.setOutsideTouchable(false);
        update_window.setFocusable(true);
        update_window.setBackgroundDrawable(new BitmapDrawable());

        setting_update_title_text = (TextView) update_view.findViewById(R.id.setting_update_title_text);
        setting_update_precent = (TextView) update_view.findViewById(R.id.setting_update_precent);
        setting_update_install_btn = (Button) update_view.findViewById(R.id.setting_update_install_btn);
		
		setting_exit_btn.setOnClickListener(clicklistener);
		setting_about_us_lay.setOnClickListener(clicklistener);
		setting_version_update_lay.setOnClickListener(clicklistener);
		setting_use_helper_lay.setOnClickListener(clicklistener);
		setting_watch_video_lay.setOnClickListener(clicklistener);
		setting_update_install_btn.setOnClickListener(clicklistener);
		
		
		// Runs on every view creation, which happens before onResume, so the request URL uses
		// whatever SAMAccountName DataCenter already holds at this point.
		getVersionRequest();
		return view;
	}
	
	private void getVersionRequest(){
		String host = "";
		// Any addressStyle other than "normal" selects the test host.
		if(LoginActivity.addressStyle.equals("normal")){
			host = DataCenter.getInstance().host_normal;
		}else{
			host = DataCenter.getInstance().host_test;
		}
		
		String url = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getAdroidLatiestVersion&username=" + DataCenter.getInstance().SAMAccountName;
				
		// The connection is given the URL here and then handed to getVersionApp on a new thread;
		// receiveData parses the reply and updateView applies it.
		HttpClientConnection clientConnection = new HttpClientConnection();
		clientConnection.get(url);
		getVersionApp getVersionApp = new getVersionApp(getActivity(), clientConnection);
		Thread thread = new Thread(getVersionApp);
		thread.start();
	}
	
	private OnClickListener clicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logout clears every stored preference before asking ExitApplication to log out, so
			// values read from these preferences afterwards fall back to their defaults.
			if(v.equals(setting_exit_btn)){
				SharedPreferences preferences = getActivity().getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
				ExitApplication.getInstance().logout();
			}
			else if(v.equals(setting_about_us_lay)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutUsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);  
			}
			else if(v.equals(setting_use_helper_lay)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), UseHelper.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			else if(v.equals(setting_version_update_lay)){
				// Nothing happens unless the version check found a different version and the popup
				// is not already open.
				if(canUpdate){
					if(!update_window.isShowing()){
						update_window.showAtLocation((View) getActivity().findViewById(R.id.setting_version_update_lay), Gravity.CENTER, 0, 0);
						// The download folder on external storage is created on demand; a failure
						// here is only printed, and opening the output file in doInBackground
						// would then throw and produce "fail".
						File dir = new File(Environment.getExternalStorageDirectory(), "AldemexCourseDownload");
						try{
							if(!dir.exists()){
							dir.mkdirs();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// Reopening the popup during a download only shows its progress; a new
						// task starts only after the previous one has finished, whether it
						// succeeded or not.
						if(downloadFinished){
							DownloadTask downloadTask = new DownloadTask();
							downloadTask.execute(VersionStruct.getInstance().versionInfoMap.get("Address"));
						}
					}
				}
			}
			else if(v.equals(setting_watch_video_lay)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), VideoListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			else if(v.equals(setting_update_install_btn)){
				update_window.dismiss();
				
				// The button always closes the popup but starts the installer only after a
				// finished, successful download; the URI names the same folder and apkName that
				// doInBackground wrote to.
				if(downloadFinished && downloadSucceeded){
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					intent.setDataAndType(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/AldemexCourseDownload/" + apkName),"application/vnd.android.package-archive");  	        
					startActivity(intent);
				}
			}
		}
	  };
	
	
		/**
		 * Downloads the package into the download folder and reports percent progress to the
		 * popup; onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, so they
		 * can change the views and the flags.
		 */
		class DownloadTask extends AsyncTask<String, Integer, String> {
			@Override
			protected void onPreExecute() {
				// Cleared before the background work begins so further taps on the update row
				// cannot start a second task.
				downloadFinished = false;
				
				Log.v("zhoucl", "start");
				setting_update_precent.setText("0%");
				setting_update_title_text.setText(R.string.downloading_latiest_version);
				setting_update_install_btn.setBackgroundResource(R.drawable.btn_announce_gray);
			}
	
			@Override
			protected String doInBackground(String... params) {
				String urlString = params[0];
				FileOutputStream fos = null;
				InputStream inputStream = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(urlString);
				try {
					HttpResponse response = httpClient.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// The file name comes from the stored "Address" rather than from
						// urlString; the click listener passes that same value, so both match. For
						// example, an address ending in "/app-2.apk" gives apkName "app-2.apk".
						String address = VersionStruct.getInstance().versionInfoMap.get("Address");
						apkName = address.substring(address.lastIndexOf("/") + 1, address.length());
						fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/AldemexCourseDownload/" + apkName);
						inputStream = response.getEntity().getContent();
						// When the content length is unknown or zero, no progress is published and
						// the popup keeps showing 0%.
						long file_length = response.getEntity().getContentLength();
						long total_length = 0;
						byte[] data = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(data)) != -1) {
							total_length += len;
							if (file_length > 0) {
								// Share of bytes read so far; for example, 512 of 2048 bytes gives
								// (512/2048)*100 = 25, and the int cast drops any fraction.
								int percent = (int) ((total_length / (float) file_length) * 100);
								publishProgress(percent);
							}
							// The whole body is collected in memory and written to the file in a
							// single call after the loop ends.
							baos.write(data, 0, len);
						}
						byte[] byteArray = baos.toByteArray();
						fos.write(byteArray, 0, byteArray.length);
					} else {
						// A non-200 status or any exception returns "fail"; the finally block
						// still closes whichever streams were opened.
						return "fail";
					}
				} catch (Exception e) {
					return "fail";
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return "success";
			}
	
			@Override
			protected void onProgressUpdate(Integer... values) {
				Log.v("zhoucl", "progress : " + values[0]);
				setting_update_precent.setText(values[0] + "%");
			}
	
			@Override
			protected void onPostExecute(String result) {
				downloadFinished = true;
				// Any result other than "success" counts as a failure, which leaves the install
				// button gray and makes its click skip the installer.
				downloadSucceeded = result.equals("success");
				
				Log.v("zhoucl", "result : " + result);
				if (result.equals("success")) {
					setting_update_title_text.setText(R.string.downloading_complete);
					setting_update_install_btn.setBackgroundResource(R.drawable.install_btn);
				} else {
					setting_update_title_text.setText(R.string.downloading_failed);
					setting_update_install_btn.setBackgroundResource(R.drawable.btn_announce_gray);
				}
			}
		}
		
		
		/**
		 * Version lookup run through HttpApplication with a loading message; receiveData parses
		 * the raw reply into the VersionStruct singleton and updateView reads it back from there.
		 */
		private class getVersionApp extends HttpApplication {
			public getVersionApp(Context context, HttpClientConnection httpClientConnection) {
				super(context, httpClientConnection, true, R.string.loading);
			}
	
			@Override
			public void receiveData(String returnString) throws Exception {
				VersionParse parse = new VersionParse(returnString);
				parse.getData();
			}
	
			@Override
			public void updateView(Context context) {
				// Only replies whose Flag ends with "S" are acted on; for any other reply, the
				// version label and canUpdate stay as they were.
				if(VersionStruct.getInstance().Flag.endsWith("S")){
					StringBuilder localVer = new StringBuilder();
				    try {
				        // If reading the installed versionName throws, the exception is ignored
				        // and the comparison below uses an empty localVer.
				        PackageInfo pi=getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				        localVer.append(pi.versionName);
				    } catch(Exception e) {}
				    
				    // Any difference, older or newer, counts as an update; for example, installed
				    // "1.2" against server "1.3" sets canUpdate true, while "1.3" against "1.3"
				    // sets it false.
				    if(localVer.toString().equals(VersionStruct.getInstance().versionInfoMap.get("Name"))){
				    	setting_version_text1.setText(R.string.already_latiest_version);
				    	canUpdate = false;
				    }else{
				    	setting_version_text1.setText(R.string.not_latiest_version);
				    	canUpdate = true;
				    }
					
				}
			}
		}

}
