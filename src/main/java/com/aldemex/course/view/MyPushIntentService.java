package com.aldemex.course.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.aldemex.course.R;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

	private static final String TAG = MyPushIntentService.class.getName();
	private NotificationManager notifyMan;
	private static int requestCode = 1;
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		String message = null;
		try {
			message = intent.getStringExtra("body");
			JSONObject jo2 = new JSONObject(message);
			UMessage msg2 = new UMessage(jo2);
			
		notifyMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
		    NotificationCompat.Builder builer = new NotificationCompat.Builder(context);
		    builer.setSmallIcon(R.drawable.icon);
		    builer.setContentText("附件是浪费进决赛了房间里的");
		    builer.setDefaults(Notification.DEFAULT_VIBRATE);
		    builer.setWhen(System.currentTimeMillis());
		    builer.setAutoCancel(true);
		    builer.build();
		    
		    Map<String, String> map = msg2.extra;
		    String signNum = map.get("sign_num");
		    String courseId = map.get("course_id");
		    int num=Integer.parseInt(signNum);
		    if(num == 1){
		    	Intent i = new Intent(context.getApplicationContext(),CourseDetailsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("courseno", courseId);
				i.putExtra("fromFlag", -1);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
				builer.setContentIntent(pendingIntent);
			    notifyMan.notify(requestCode++, builer.build());
		    }else if(num>1){
		    	Intent i = new Intent(context, TabActivity.class);
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.putExtra("courseno", courseId);
				i.putExtra("fromFlag", -1);
				startActivity(i);
		    }
			
			Log.d(TAG, "message=" + message); // 系统收到的消息
			Log.d(TAG, "custom=" + msg2.custom); // 自定义消息的内容
			  	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
