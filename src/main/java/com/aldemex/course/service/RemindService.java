/*
 * Runs in the background and every five minutes fetches the signed-in user's reminder list over
 * HTTP, then posts a vibrating notification when a listed course still starts later today.
 * onCreate builds the request URL and schedules a TimerTask. The timer thread only posts message 0
 * to the Handler, which starts a new RemindTask. doInBackground downloads the reply and passes it
 * to RemindParse, while wetherShowNoti reads Flag and detailList from the RemindStruct singleton.
 * wetherShowNoti also refills dateList, which showNoti then reads, so showNoti is only useful
 * right after wetherShowNoti returned true. The Timer and TimerTask are static and shared by all
 * instances, and onDestroy cancels and clears them.
 */
package com.aldemex.course.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.parse.RemindParse;
import com.aldemex.course.parse.RemindStruct;
import com.aldemex.course.view.LoginActivity;
import com.aldemex.course.view.TabActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RemindService extends Service {
	private ArrayList<Map<String, String>> dateList;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.CHINA);
	Date date;
	SimpleDateFormat hour = new SimpleDateFormat("HH",Locale.CHINA);
	SimpleDateFormat minute = new SimpleDateFormat("mm",Locale.CHINA);
	/**
	 * Static, so a Timer survives across service instances; onCreate creates one only when none
	 * exists, and onDestroy cancels it and sets it back to null.
	 */
	private static Timer timer;
	private static TimerTask timerTask = null;
	RemindTask remindTask;
    /* 运行主体的句柄 */
    private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
					// An AsyncTask instance can execute only once, so each timer tick builds a
					// fresh RemindTask; the field keeps the latest one so onDestroy can cancel it.
					remindTask =  new RemindTask();
					remindTask.execute(remindURL);
            }
    };
    private String remindURL;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		String host = "";
		// Any addressStyle other than "normal" selects the test host.
		if (LoginActivity.addressStyle.equals("normal")) 
			host = DataCenter.getInstance().host_normal;
		else
			host = DataCenter.getInstance().host_test;

		remindURL = "http://" + host + ":" + DataCenter.getInstance().port +
				"/" + "VMTService.ashx?Method=getRemindCourse&username="+DataCenter.getInstance().SAMAccountName;

		if (timer == null) {
			timer = new Timer();
		}
		
		// The TimerTask runs on the Timer's own thread, so it only posts a message and leaves
		// starting the AsyncTask to the Handler.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		
		// Delay 0 makes the first fetch immediate; the period 5*60000 is 300000 ms, which repeats
		// the fetch every five minutes.
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 0, 5*60000);
	}
	
	/**
	 * Returns true only when Flag ends with "S", detailList is non-empty, and at least one course
	 * starts today at or after the current minute. As a side effect it rebuilds dateList with
	 * those courses. Any exception is caught and yields false, such as a start time with no space
	 * or no colon, or non-numeric hours.
	 */
	public boolean wetherShowNoti(){
		Log.i("RemindService", "2");
		if (RemindStruct.getInstance().Flag.endsWith("S") && RemindStruct.getInstance().detailList.size()!=0) {
			Log.i("RemindService", "3");
			try {
				date = new Date();
				dateList = new ArrayList<Map<String, String>>();
				boolean result = false;
			   for (int i = 0; i < RemindStruct.getInstance().detailList.size(); i++){
					Map<String, String> map = new HashMap<String, String>();
					String startTime = RemindStruct.getInstance().detailList.get(i).get("CurriculumBeginDate");
					// The text after the first space is split on ':' to get the hour and minute,
					// so "14:30" or "14:30:00" both give hour 14 and minute 30.
					String hourTime = startTime.substring(startTime.indexOf(" ")+1).split(":")[0];
					String minuteTime = startTime.substring(startTime.indexOf(" ")+1).split(":")[1];
					// The day is the text before the last space, compared as text with today in
					// yyyy/MM/dd, so the server's day must use exactly that padding.
					String day = startTime.substring(0,startTime.lastIndexOf(" "));
					boolean upcoming = false;
					if (day.equals(sdf.format(date))) {
						Log.i("RemindService", "4");
						Log.i("RemindService", "4    "+Integer.parseInt(hourTime));
						Log.i("RemindService", "4    "+Integer.parseInt(hour.format(date)));
						// Hours are compared first, then minutes on a tie. At 14:20, a 14:30
						// course counts, a 14:20 course also counts because of >=, and a 13:50
						// course does not.
						if (Integer.parseInt(hourTime) > Integer.parseInt(hour.format(date))) {
							Log.i("RemindService", "5");
							upcoming = true;
						} else if (Integer.parseInt(hourTime) == Integer.parseInt(hour.format(date))) {
							Log.i("RemindService", "6");
							if (Integer.parseInt(minuteTime) >= Integer.parseInt(minute.format(date))) {
								Log.i("RemindService", "7");
								upcoming = true;
							}
						}
					}
					map.put("name", RemindStruct.getInstance().detailList.get(i).get("CurriculumName"));
					map.put("startTime", RemindStruct.getInstance().detailList.get(i).get("CurriculumBeginDate"));
					// only the courses still to begin today are listed
					if (upcoming) {
						result = true;
						dateList.add(map);
					}
			   }
			   if (result) {
				   return true;
			   }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Builds one line per entry in dateList and posts it through the legacy Notification fields
	 * and setLatestEventInfo. The fixed id 0 makes each new reminder replace the previous one.
	 */
	public void showNoti(){
		String noticeStr = "";
		for (int j = 0; j < dateList.size(); j++) {
			noticeStr += getString(R.string.course) + dateList.get(j).get("name") + " "
					+ getString(R.string.will_be) + dateList.get(j).get("startTime") + getString(R.string.class_begin) + "\n";
		}
		 //创建Notification，实例化Notification
		 NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 Notification notification = new Notification();
		 //指定图标
		 notification.icon = R.drawable.icon;
		 //显示内容
		 notification.tickerText =noticeStr;
		 
		 notification.defaults = android.app.Notification.DEFAULT_VIBRATE;
		 notification.flags |= Notification.FLAG_ONGOING_EVENT;
		 //手动去除
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		 //定义后Activity跳转
 		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, TabActivity.class), 0);
 		//设置属性信息,指定显示的标题、信息和intent
 		notification.setLatestEventInfo(this, getString(R.string.app_name), noticeStr, contentIntent);
 		//发出通知id
 		notificationManager.notify(0, notification);
	}
	
    /**
     * Returns "success" only when the server answers 200 and parsing throws nothing; any other
     * status or any exception yields "fail".
     */
    class RemindTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			HttpURLConnection conn = null;
	    	try {
	        	Log.i("RemindService", arg0[0]);
				URL url = new URL(arg0[0]);
				conn = (HttpURLConnection)url.openConnection();
				// Only the connect step is limited, to 5000 ms.
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				if(conn.getResponseCode() == 200){
					InputStream is =conn.getInputStream();
					byte[] data = readStream(is);
					// The body is decoded as UTF-8 before parsing.
					String dataStr = new String(data,"UTF-8");
					Log.i("RemindService", dataStr);
					RemindParse parse = new RemindParse(dataStr);
					parse.getData();
					return "success";
				};
				
	    	}catch (Exception e) {
	           e.printStackTrace();
	          }finally {
				// Runs on every path, including success and exceptions, so the connection is
				// always released.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return "fail";
	     }

		@Override
		protected void onPostExecute(String result) {
        	Log.i("RemindService", "1");
			// onPostExecute runs on the main thread. Because of &&, wetherShowNoti is evaluated,
			// and dateList rebuilt, only after a successful fetch.
			if (result.equals("success") && wetherShowNoti()) {
				showNoti();
			}
		}
    }
	 /**
	  * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes the
	  * input stream itself, so callers must not reuse it.
	  */
	 public static byte[] readStream(InputStream inputStream) throws Exception{         
         ByteArrayOutputStream bout = new ByteArrayOutputStream();         
         byte[] buffer = new byte[1024];         
         int len = 0;         
         while( (len = inputStream.read(buffer)) != -1){                          
                 bout.write(buffer,0,len);         
         }         
         bout.close();         
         inputStream.close();         
         return bout.toByteArray();
	 }
	 @Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {  
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
        	timerTask.cancel();
        	timerTask = null;
        }
        if (handler.hasMessages(0)){
        	handler.removeMessages(0);
        }
		 if (remindTask != null) {
			 remindTask.cancel(true);
		 }
	}
	
}
