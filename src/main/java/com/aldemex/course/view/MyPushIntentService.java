/*
 * Handles push messages by parsing the "body" extra as JSON into a UMessage and reading "sign_num"
 * and "course_id" from its extra map. When the count is 1, it posts a notification that opens
 * CourseDetailsActivity for that course. When the count is above 1, it starts TabActivity
 * directly. Any exception along the way, such as bad JSON or a missing sign_num, is caught and
 * logged.
 */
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
	/**
	 * Static so it keeps counting across messages in one process; each notification gets a new id
	 * and a separate PendingIntent.
	 */
	private static int requestCode = 1;
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		String message = null;
		try {
			message = intent.getStringExtra("body");
			JSONObject json = new JSONObject(message);
			UMessage msg = new UMessage(json);
			
		notifyMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
		    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		    builder.setSmallIcon(R.drawable.icon);
		    builder.setContentText("附件是浪费进决赛了房间里的");
		    builder.setDefaults(Notification.DEFAULT_VIBRATE);
		    builder.setWhen(System.currentTimeMillis());
		    builder.setAutoCancel(true);
		    builder.build();
		    
		    Map<String, String> map = msg.extra;
		    String signNum = map.get("sign_num");
		    String courseId = map.get("course_id");
		    // Integer.parseInt throws on a missing or non-numeric value, which sends control to
		    // the catch block with nothing shown.
		    int num=Integer.parseInt(signNum);
		    if(num == 1){
		    	Intent i = new Intent(context.getApplicationContext(),CourseDetailsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("courseno", courseId);
				i.putExtra("fromFlag", -1);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
			    // The post-increment uses the same value as the PendingIntent's request code
			    // above, then advances it for the next message.
			    notifyMan.notify(requestCode++, builder.build());
		    }else if(num>1){
		    	// Counts above one skip the notification and open TabActivity right away;
		    	// FLAG_ACTIVITY_NEW_TASK is needed because this starts from a service.
		    	Intent i = new Intent(context, TabActivity.class);
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				i.putExtra("courseno", courseId);
				i.putExtra("fromFlag", -1);
				startActivity(i);
		    }
			
			Log.d(TAG, "message=" + message); // 系统收到的消息
			Log.d(TAG, "custom=" + msg.custom); // 自定义消息的内容
			  	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
