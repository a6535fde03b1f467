/*
 * Tests the comment list on the course and video details screens and the comment thread screen.
 * Each test drives real activities through Robolectric against the local backend and checks both
 * the views and the server's Store. @Before sets the signed-in account. The Store is read and
 * changed only under its own lock, because the server thread uses it too. openThread taps a
 * comment row, builds MyCommentActivity from the intent that tap started, and waits for the reply
 * count; three tests start from it. Expected reply counts come from the Store, not from fixed
 * numbers.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.server.Store;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.MemberDetails;
import com.aldemex.course.view.MyCommentActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.LinkedHashMap;

/** Jobs A18 (course comment list and paging) and A19 (comment thread and replies). */
public class CourseCommentTest extends AppTestCase {

	@Before
	public void signedIn() {
		DataCenter.getInstance().SAMAccountName = "zhangsan";
	}

	private static <T extends Activity> T open(Class<T> type, String courseno) {
		// setup() runs create, start and resume, so loading has begun when the activity is
		// returned.
		return Robolectric.buildActivity(type, new Intent().putExtra("courseno", courseno)).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void commentListShowsRowsAndLoadsTheNextPage() throws Exception {
		Store data = server.getData();
		synchronized (data) { // 10 more comments on course 102: 11 in all, two pages
			for (int i = 0; i < 10; i++) {
				Store.Rating r = new Store.Rating();
				// The ids run from "90" to "99".
				r.id = "9" + i;
				r.user = "wangwu";
				r.curriculum = "102";
				r.comment = "评论" + i;
				r.grades = new LinkedHashMap<String, Double>();
				r.grades.put("1", 3.0);
				// The dates start at the epoch and rise by one second each. The test expects them
				// listed after the course's existing comment, with 评论0 last of all, as the only
				// row on page two.
				r.at = new Date(i * 1000L);
				data.ratings.add(r);
			}
		}
		CourseDetailsActivity a = open(CourseDetailsActivity.class, "102");
		ListView list = (ListView) a.findViewById(R.id.course_details_comment_list);
		// A count of 11 is ten comment rows on the first page plus the footer row.
		waitFor(() -> list.getCount() == 11 && list.getChildCount() == 11);
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_lay).getVisibility());
		View row = list.getChildAt(0); // 张三: 4, 5, 4, signed in, no replies
		assertEquals("张三", text(row, R.id.course_details_comment_list_item_name));
		assertEquals("第二期更有针对性。", text(row, R.id.course_details_comment_list_item_des));
		assertEquals("回复(0)", text(row, R.id.course_details_comment_list_item_replaycount));
		TextView score = (TextView) row.findViewById(R.id.course_details_comment_list_item_score_text1);
		// The score is split across two TextViews; joined, they give 13 / 3 = 4.333… to two
		// decimals.
		assertEquals("4.33", score.getText() + text(row, R.id.course_details_comment_list_item_score_text2));
		assertEquals(a.getResources().getColor(R.color.score_green), score.getCurrentTextColor());

		View more = a.findViewById(R.id.footer_lay);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The loading text is checked at once, before the looper runs the request's result.
		assertEquals(a.getString(R.string.loading_more), text(a.getWindow().getDecorView(), R.id.footer_text));
		// The count of 12 is all eleven comments plus the footer, which is then hidden because no
		// page is left.
		waitFor(() -> list.getCount() == 12 && list.getChildCount() == 12);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("评论0", text(list.getChildAt(10), R.id.course_details_comment_list_item_des));
	}

	@Test
	public void videoScreenListsCommentsAndAnEmptyListHidesTheSection() throws Exception {
		VideoCourseDetailsActivity v = open(VideoCourseDetailsActivity.class, "301");
		ListView list = (ListView) v.findViewById(R.id.course_video_details_comment_list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("视频清楚。", text(list.getChildAt(0), R.id.course_details_comment_list_item_des));
		assertEquals(View.VISIBLE, v.findViewById(R.id.course_video_comment_lay).getVisibility());

		CourseDetailsActivity a = open(CourseDetailsActivity.class, "103"); // no comments
		// A course with no comments hides the whole comment section once its empty answer arrives.
		waitFor(() -> a.findViewById(R.id.comment_lay).getVisibility() == View.GONE);
	}

	private static int replies() {
		// The lock guards the count against the server thread adding a reply meanwhile.
		synchronized (server.getData()) {
			int n = 0;
			for (Store.Reply r : server.getData().replies)
				if (r.rating.equals("1")) n++;
			return n;
		}
	}

	/** Taps the row of 张三's comment (ScoreID 1) on course 101 and opens the thread the tap asks for. */
	private MyCommentActivity openThread() throws Exception {
		CourseDetailsActivity a = open(CourseDetailsActivity.class, "101");
		ListView list = (ListView) a.findViewById(R.id.course_details_comment_list);
		waitFor(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// The tap only records the intent. The thread activity is built from that intent next, so
		// the extras the row put in are what it gets.
		Intent thread = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCommentActivity.class.getName(), thread.getComponent().getClassName());
		MyCommentActivity m = Robolectric.buildActivity(MyCommentActivity.class, thread).setup().get();
		int n = replies();
		// The count label changing to the Store's number shows that the thread has been fetched.
		waitFor(() -> text(m.getWindow().getDecorView(), R.id.my_comment_counts).equals("回复(" + n + ")"));
		return m;
	}

	@Test
	public void threadShowsTheCommentAndPostsAReply() throws Exception {
		MyCommentActivity m = openThread();
		View screen = m.getWindow().getDecorView();
		assertEquals("项目管理基础", text(screen, R.id.my_comment_title_name_up));
		assertEquals("张三", text(screen, R.id.my_comment_user_name));
		assertEquals("4.67", text(screen, R.id.my_comment_score_text1) + text(screen, R.id.my_comment_score_text2));
		assertEquals(m.getResources().getColor(R.color.score_green),
				((TextView) m.findViewById(R.id.my_comment_score_text1)).getCurrentTextColor());
		ListView list = (ListView) m.findViewById(R.id.my_comment_list);
		int n = replies();
		waitFor(() -> list.getChildCount() == n);
		assertEquals("王五", text(list.getChildAt(0), R.id.my_comment_list_item_user_name));

		EditText box = (EditText) m.findViewById(R.id.my_comment_edit_text);
		View send = m.findViewById(R.id.my_comment_send_btn);
		// The reply button on a reply row prefills the box with "回复@" and that writer's name.
		list.getChildAt(0).findViewById(R.id.my_comment_list_item_recomment_btn).performClick();
		assertEquals("回复@王五：", box.getText().toString());
		box.setText("");
		// The send button tracks the box: not clickable while it is empty, clickable once there is
		// text.
		assertFalse(send.isClickable()); // greyed out while empty
		box.setText("回复@王五：谢谢老师");
		assertTrue(send.isClickable());
		send.performClick();
		// A good post raises the count by one, shows the success toast and clears the box.
		waitFor(() -> text(screen, R.id.my_comment_counts).equals("回复(" + (n + 1) + ")"));
		assertEquals(m.getString(R.string.set_score_successed), ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
		synchronized (server.getData()) {
			Store.Reply last = server.getData().replies.get(server.getData().replies.size() - 1);
			// The three fields are joined so one assertion checks the reply's rating id, account
			// and full text, prefix included.
			assertEquals("1 zhangsan 回复@王五：谢谢老师", last.rating + " " + last.user + " " + last.comment);
		}
	}

	@Test
	public void avatarsOpenTheWritersDetails() throws Exception {
		MyCommentActivity m = openThread();
		// The thread author's avatar opens MemberDetails as a student with their account. A reply
		// writer's avatar opens it as a teacher with lecturer id and name.
		m.findViewById(R.id.my_comment_head_img).performClick();
		Intent writer = shadowOf(m).getNextStartedActivity();
		assertEquals(MemberDetails.class.getName(), writer.getComponent().getClassName());
		assertEquals("student zhangsan", writer.getStringExtra("MemberType") + " " + writer.getStringExtra("MemberID"));

		ListView list = (ListView) m.findViewById(R.id.my_comment_list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.my_comment_list_item_head_img).performClick(); // 王五, lecturer L01
		Intent teacher = shadowOf(m).getNextStartedActivity();
		assertEquals("teacher L01 王五", teacher.getStringExtra("MemberType") + " " + teacher.getStringExtra("MemberID")
				+ " " + teacher.getStringExtra("MemberName"));
	}

	@Test
	public void sendBeforeTypingIsRefusedAndShowsTheFailure() throws Exception {
		MyCommentActivity m = openThread();
		int before = replies();
		m.findViewById(R.id.my_comment_send_btn).performClick(); // active at first: posts Comment="" and gets 400
		waitFor(() -> m.getString(R.string.set_score_failed).equals(ShadowToast.getTextOfLatestToast()));
		// A refused post leaves both the Store and the count label unchanged.
		assertEquals(before, replies());
		assertEquals("回复(" + before + ")", text(m.getWindow().getDecorView(), R.id.my_comment_counts));
	}
}
