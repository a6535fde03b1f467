/*
 * Robolectric tests for the video course tab, the video details screen and the player, run against
 * the server that AppTestCase holds. Most tests start through openTab, which sets the prefs and
 * DataCenter as the login screen leaves them, builds TabActivity and presses one tab's button.
 * Results are awaited with waitFor on text that the text helper finds in the view tree. next reads
 * started activities from the application's queue, so a start from any activity is seen there.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.server.Store;
import com.aldemex.course.view.CourseCommentActivity;
import com.aldemex.course.view.MemberDetails;
import com.aldemex.course.view.TabActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;
import com.aldemex.course.view.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

public class VideoCourseTest extends AppTestCase {
	/**
	 * The video URL the server gives for course 301, compared with intent extras and with the
	 * player's URI.
	 */
	private final String url = server.getBaseUrl() + "/files/video/course-301.mp4";

	@Test
	public void videoTabListsTheCompanysCoursesAndOpensThem() throws Exception {
		TabActivity tab = openTab("beijingdichan", "北京地产", R.id.radio_button1);
		View list = tab.findViewById(R.id.videocourse_list);
		waitFor(() -> text(list, "项目管理概论（视频）") != null);
		// The footer is GONE when every course fits on the first page.
		assertEquals(View.GONE, text(list, "点击加载更多").getVisibility());
		assertNotNull(text(list, "王五.北京地产"));

		// findViewById returns the first row's layout, so this opens that course's details.
		list.findViewById(R.id.home_contant_list_course_list_item_list_lay).performClick();
		assertEquals("301", next(VideoCourseDetailsActivity.class).getStringExtra("courseno"));
		// The row's own play button opens the player with the video URL directly.
		list.findViewById(R.id.play_video).performClick();
		assertEquals(url, next(VideoPlayerActivity.class).getStringExtra("videourl"));
		// The user area opens the signed-in member's details, here zhangsan.
		tab.findViewById(R.id.video_user_lay).performClick();
		assertEquals("zhangsan", next(MemberDetails.class).getStringExtra("MemberID"));
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		Store data = server.getData();
		synchronized (data) {
			// Eleven video courses (type "2") for guangzhoudichan, each starting on its own day
			// from data.at(-i, "10:00"), so the first page fills ten date groups and the eleventh
			// waits for load more.
			for (int i = 1; i <= 11; i++) {
				Store.Curriculum c = new Store.Curriculum();
				c.id = "9" + i;
				c.name = "录播" + i;
				c.type = "2";
				c.lecturer = "L03";
				c.company = "guangzhoudichan";
				c.beginAt = data.at(-i, "10:00");
				data.curricula.add(c);
			}
		}
		ListView list = (ListView) openTab("guangzhoudichan", "广州地产", R.id.radio_button1).findViewById(R.id.videocourse_list);
		// Ten date groups plus the footer give 11; one more group after load more gives 12.
		waitFor(() -> list.getAdapter().getCount() == 11); // ten date groups and the footer
		TextView more = text(list, "点击加载更多");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The footer hides once the last page is in.
		waitFor(() -> list.getAdapter().getCount() == 12 && more.getVisibility() == View.GONE);
		waitFor(() -> text(list, "录播11") != null);
	}

	@Test
	public void companyPickedInTheCityMenuReloadsTheList() throws Exception {
		TabActivity tab = openTab("beijingdichan", "北京地产", R.id.radio_button1);
		ListView list = (ListView) tab.findViewById(R.id.videocourse_list);
		waitFor(() -> text(list, "项目管理概论（视频）") != null);
		tab.findViewById(R.id.video_city_select_btn).performClick();
		assertTrue(TabActivity.menu.isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the menu loads its companies 700 ms later
		waitFor(() -> text(TabActivity.menu, "成都地产") != null);
		text(TabActivity.menu, "成都地产").performClick(); // no video courses there
		waitFor(() -> ShadowToast.showedToast(tab.getString(R.string.course_null)));
		assertEquals(false, TabActivity.menu.isMenuShowing());
		// The company has no video courses, so only the footer is left.
		assertEquals(1, list.getAdapter().getCount()); // the footer only
		assertEquals("成都地产", ((TextView) tab.findViewById(R.id.video_city_select_btn)).getText().toString());
	}

	@Test
	public void videoDetailsShowTheCourseAndItsButtonsWork() throws Exception {
		// The details screen reads the user from DataCenter, so lisi is set there without touching
		// prefs.
		DataCenter.getInstance().SAMAccountName = "lisi";
		VideoCourseDetailsActivity a = Robolectric.buildActivity(VideoCourseDetailsActivity.class,
				new Intent().putExtra("courseno", "301")).setup().get();
		View root = a.getWindow().getDecorView();
		waitFor(() -> text(root, "视频清楚。") != null); // the comments load after the details
		// Each string must be some view's whole text; the score is split, as "4" and ".00" for
		// 4.00.
		for (String shown : new String[] { "项目管理概论（视频）", "4", ".00", "王五", "12", "管理类", "项目管理系列", "项目管理概论的录播课程。" })
			assertNotNull(shown, text(root, shown));

		// The collect button shows the toast and leaves a collection record in the Store.
		a.findViewById(R.id.course_video_details_gray_ganxingqu_btn).performClick();
		waitFor(() -> ShadowToast.showedToast(a.getString(R.string.already_do_shoucang)));
		synchronized (server.getData()) {
			Store s = server.getData();
			assertNotNull(s.collection(s.user("lisi"), s.curriculum("301")));
		}
		a.findViewById(R.id.course_video_details_gray_pingfen_btn).performClick();
		// The rating button opens the comment screen with the course id.
		assertEquals("301", next(CourseCommentActivity.class).getStringExtra("courseId"));
		a.findViewById(R.id.course_video_play_btn).performClick();
		Intent play = next(VideoPlayerActivity.class);
		assertEquals(url, play.getStringExtra("videourl"));
		assertEquals("301", play.getStringExtra("CurriculumID"));
	}

	@Test
	public void playerStartsTheServersVideo() throws Exception {
		VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("videourl", url).putExtra("CurriculumID", "301")).setup().get();
		// VideoView is shadowed by ShadowVideoView, which stands in for the media player
		ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.videoLayout));
		// The URI the activity passed to setVideoURI.
		assertEquals(url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Simulates the end of playback with a null player; the activity then finishes.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(a.isFinishing());
	}

	/** zhangsan signed in as the login screen leaves it (prefs and DataCenter), with a company chosen. */
	static void signIn(String orgPy, String company) {
		// Mode 0 is Context.MODE_PRIVATE, the same file the app reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference_data", 0).edit().putString("SAMAccountName", "zhangsan")
				.putString("chineseName", "张三").putString("orgPy", orgPy).putString("Company", company).commit();
		DataCenter.getInstance().SAMAccountName = "zhangsan";
	}

	/** Signed in, the tabs opened and one tab's button pressed. */
	static TabActivity openTab(String orgPy, String company, int radio) {
		signIn(orgPy, company);
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		tab.findViewById(radio).performClick();
		// Runs the work posted by the tab click; loads that are still pending are awaited by each
		// test.
		shadowOf(Looper.getMainLooper()).idle();
		return tab;
	}

	/** The next activity started, which must be of this class. */
	static Intent next(Class<?> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The TextView under root with exactly this text, or null. */
	static TextView text(View root, String s) {
		// Matches the whole text exactly, not a substring.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(s))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = text(((ViewGroup) root).getChildAt(i), s);
			if (t != null)
				return t;
		}
		return null;
	}
}
