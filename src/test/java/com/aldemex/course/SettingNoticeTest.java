/*
 * Covers the Settings tab (version download and install, the video list, about and help, logout),
 * the reminder notifications from RemindService, and push messages handled by MyPushIntentService.
 * It reuses openTab, signIn, next and text from VideoCourseTest, and it reads notifications
 * through the shadow of the application's NotificationManager. The push helper wraps a test JSON
 * in the message form the service reads, then runs the service's handling on the test thread.
 */
package com.aldemex.course;

import static com.aldemex.course.VideoCourseTest.next;
import static com.aldemex.course.VideoCourseTest.openTab;
import static com.aldemex.course.VideoCourseTest.signIn;
import static com.aldemex.course.VideoCourseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.service.RemindService;
import com.aldemex.course.view.AboutUsActivity;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.LoginActivity;
import com.aldemex.course.view.MyPushIntentService;
import com.aldemex.course.view.TabActivity;
import com.aldemex.course.view.UseHelper;
import com.aldemex.course.view.VideoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

public class SettingNoticeTest extends AppTestCase {

	@Test
	public void settingsShowTheUserAndDownloadTheNewVersion() throws Exception {
		TabActivity tab = openTab("beijingdichan", "北京地产", R.id.radio_button4);
		// The version row shows the not-latest text only after the version check has answered, so
		// the download runs after that.
		waitFor(() -> text(tab.findViewById(R.id.setting_version_text1), tab.getString(R.string.not_latiest_version)) != null);
		assertEquals("张三", ((TextView) tab.findViewById(R.id.setting_username_text1)).getText().toString());
		tab.findViewById(R.id.setting_version_update_lay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView title = (TextView) popup.getContentView().findViewById(R.id.setting_update_title_text);
		waitFor(() -> title.getText().toString().equals(tab.getString(R.string.downloading_complete)));
		File apk = new File(Environment.getExternalStorageDirectory(), "AldemexCourseDownload/AldemexCourse-1.1.apk");
		// The downloaded file must be exactly 64 KiB, the size the test server serves for the APK.
		assertEquals(64 * 1024, apk.length());
		popup.getContentView().findViewById(R.id.setting_update_install_btn).performClick();
		Intent install = shadowOf(tab).getNextStartedActivity();
		// The install button starts a view of the downloaded file with the Android package MIME
		// type.
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void watchVideoRowListsTheVideosAndHandsOneToAViewer() throws Exception {
		TabActivity tab = openTab("beijingdichan", "北京地产", R.id.radio_button4);
		tab.findViewById(R.id.setting_watch_video_lay).performClick();
		// next gives the intent that the row click started, and the activity is built from it as
		// the system would build it.
		VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class, next(VideoListActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.course_list);
		waitFor(() -> text(list, "学习平台使用介绍") != null);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		// The viewer gets an ACTION_VIEW on a URL made from the test server's base address and the
		// video's file path.
		assertEquals(Intent.ACTION_VIEW + " " + server.getBaseUrl() + "/files/video/video-V01.mp4", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndHelpOpens() throws Exception {
		TabActivity tab = openTab("beijingdichan", "北京地产", R.id.radio_button4);
		tab.findViewById(R.id.setting_about_us_lay).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(AboutUsActivity.class)).setup().get();
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.about_us_version_text)).getText().toString());
		about.findViewById(R.id.about_us_title_back_btn).performClick();
		assertTrue(about.isFinishing());

		tab.findViewById(R.id.setting_use_helper_lay).performClick();
		UseHelper helper = Robolectric.buildActivity(UseHelper.class, next(UseHelper.class)).setup().get();
		assertTrue(text(helper.getWindow().getDecorView(), "使用帮助") != null);
		helper.findViewById(R.id.about_us_title_back_btn).performClick();
		assertTrue(helper.isFinishing());
	}

	@Test
	public void logoutClearsTheUserAndFinishesEveryScreen() throws Exception {
		// Saves a login name in "logindata", which is kept after logout and fills the login form
		// afterwards.
		RuntimeEnvironment.getApplication().getSharedPreferences("logindata", 0).edit().putString("loginname", "zhangsan")
				.putString("loginpsw", "123456").commit();
		TabActivity tab = openTab("beijingdichan", "北京地产", R.id.radio_button4);
		tab.findViewById(R.id.setting_about_us_lay).performClick();
		Activity about = Robolectric.buildActivity(AboutUsActivity.class, next(AboutUsActivity.class)).setup().get();
		tab.findViewById(R.id.setting_exit_btn).performClick();
		// The about screen finishes as well as the tab, so logout closes every open screen, not
		// only the current one.
		assertTrue(tab.isFinishing() && about.isFinishing());
		// Logout empties "preference_data", where the logged-in user's details are kept.
		assertTrue(tab.getSharedPreferences("preference_data", 0).getAll().isEmpty());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.login_username_edit)).getText().toString());
	}

	@Test
	public void reminderListsTheCourseStartingLaterToday() throws Exception {
		DataCenter.getInstance().SAMAccountName = "zhangsan";
		ServiceController<RemindService> service = Robolectric.buildService(RemindService.class).create();
		waitFor(() -> notices().getAllNotifications().size() == 1);
		Notification n = notices().getNotification(0);
		// The pattern accepts any date and time and requires the trailing newline, so the check
		// does not depend on when the test runs.
		assertTrue(shadowOf(n).getContentText().toString().matches("课程商务礼仪 将于\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d开课\n")); // 104, signed up
		// Tapping the notification opens TabActivity.
		assertEquals(TabActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void reminderListThatFailsPostsNothing() throws Exception {
		DataCenter.getInstance().SAMAccountName = "nobody";
		ServiceController<RemindService> service = Robolectric.buildService(RemindService.class).create();
		Field task = RemindService.class.getDeclaredField("remindTask");
		task.setAccessible(true);
		// With no notifications there is nothing to see, so the test reads the private remindTask
		// field by reflection and waits until its AsyncTask has finished.
		waitFor(() -> task.get(service.get()) != null && ((AsyncTask<?, ?, ?>) task.get(service.get())).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, notices().getAllNotifications().size());
		service.destroy();
	}

	@Test
	public void pushForOneCourseNotifiesAndForSeveralOpensMyCourses() throws Exception {
		push("{\"sign_num\":\"1\",\"course_id\":\"103\"}");
		push("{\"sign_num\":\"1\",\"course_id\":\"104\"}"); // each push starts the service anew
		Set<String> opened = new TreeSet<>();
		for (Notification notice : notices().getAllNotifications()) {
			Intent details = shadowOf(notice.contentIntent).getSavedIntent();
			assertEquals(R.drawable.icon, notice.getSmallIcon().getResId()); // the platform refuses a notification without one
			assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
			// getIntExtra falls back to 0, so a missing fromFlag would show up as 0 instead of the
			// expected −1.
			opened.add(details.getStringExtra("courseno") + " " + details.getIntExtra("fromFlag", 0));
		}
		// The TreeSet sorts the entries, so the order in which the notifications were posted does
		// not matter.
		assertEquals("[103 -1, 104 -1]", opened.toString()); // two notifications, each opening its own course

		// A sign_num of 2 starts TabActivity instead of posting a notification, and next takes the
		// intent it started.
		push("{\"sign_num\":\"2\",\"course_id\":\"103\"}");
		Intent tabIntent = next(TabActivity.class);
		signIn("beijingdichan", "北京地产");
		TabActivity tab = Robolectric.buildActivity(TabActivity.class, tabIntent).setup().get();
		// The tab screen started by the push opens on My Course, whose radio button is
		// radio_button0.
		assertTrue(((RadioButton) tab.findViewById(R.id.radio_button0)).isChecked());
	}

	@Test
	public void pushWithoutSignNumIsOnlyLogged() throws Exception {
		push("{\"course_id\":\"103\"}");
		assertEquals(0, notices().getAllNotifications().size());
		// A push without sign_num starts no activity either, checked at the application level.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A push message as the push SDK hands it over: the message JSON in extra "body". */
	private static void push(String extra) {
		// The test's JSON becomes the message's "extra" object, placed next to a fixed msg_id and
		// body.
		Intent intent = new Intent().putExtra("body", "{\"msg_id\":\"m1\",\"body\":{\"custom\":\"签到\"},\"extra\":" + extra + "}");
		// handleIntent runs the service's intent handling on the test thread, so any notification
		// is already posted when push returns.
		Robolectric.buildIntentService(MyPushIntentService.class, intent).create().handleIntent();
	}
}
