/*
 * Opens MemberDetails with the extras that a ranking or teacher row passes, then checks the
 * lecturer page and the student page. Taps on course rows lead to the child course, video course
 * and course details screens. The open helper waits until the member course count is filled in,
 * and tapCourse clicks the row layout itself, then checks and returns the intent that was started.
 * wholeNumberCourseScoreShowsTwoDecimals changes the server's score format under the Store lock
 * and restores it in a finally block.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.view.ChildCourseActivity;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.MemberDetails;
import com.aldemex.course.view.VideoCourseDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MemberDetailsTest extends AppTestCase {

	/** Opens the member page as a ranking row or teacher row does and waits for the two course lists. */
	private Activity open(String type, String id, String name) throws Exception {
		// The page is always viewed while logged in as zhangsan; the member being viewed comes
		// only from the extras.
		DataCenter.getInstance().SAMAccountName = "zhangsan";
		Intent intent = new Intent().putExtra("MemberType", type).putExtra("MemberID", id).putExtra("MemberName", name);
		final Activity a = Robolectric.buildActivity(MemberDetails.class, intent).setup().get();
		// The count text is empty until the page's request is answered, so a non-empty text means
		// the lists have been filled.
		waitFor(() -> text(a, R.id.member_contains_text_number).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps row i of a member page course list (the click sits on the row's layout) and returns what it started. */
	private static Intent tapCourse(Activity a, int listId, int i, Class<?> started) {
		ListView list = (ListView) a.findViewById(listId);
		// getView with a null convert view builds a new row for index i. The click goes to the row
		// layout because that is where the page puts its listener.
		list.getAdapter().getView(i, null, list).findViewById(R.id.xilie_course_list_item_lay).performClick();
		return opened(a, started);
	}

	private static Intent opened(Activity a, Class<?> started) {
		// getNextStartedActivity removes the intent it returns, so each tap checks only the screen
		// it started itself.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void lecturerPageShowsScoresCompanySummaryAndCourses() throws Exception {
		Activity a = open("teacher", "L01", "王五");
		// The score is split over two text views; joined they give "4.17".
		assertEquals("4.17", text(a, R.id.teacher_details_total_score_text1) + text(a, R.id.teacher_details_total_score_text2));
		assertEquals("北京地产", text(a, R.id.teacher_details_company_text1));
		assertTrue(text(a, R.id.teacher_des_text).startsWith("十年房地产项目管理经验，PMP认证。"));
		assertEquals("(4)", text(a, R.id.teacher_contains_text_number));
		assertEquals("(1)", text(a, R.id.member_contains_text_number));

		// The first click hides the down arrow and the second click shows it again.
		a.findViewById(R.id.teacher_des_lay).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.teacher_details_des_down_img).getVisibility());
		a.findViewById(R.id.teacher_des_lay).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.teacher_details_des_down_img).getVisibility());

		// Rows 0, 1 and 2 of the same list open three different screens, so the kind of course in
		// a row decides where a tap leads.
		Intent child = tapCourse(a, R.id.teacher_course_list, 0, ChildCourseActivity.class);
		assertEquals("项目管理基础|teacher|L01", child.getStringExtra("CurriculumName") + "|" + child.getStringExtra("type") + "|" + child.getStringExtra("MemberID"));
		assertEquals("301", tapCourse(a, R.id.teacher_course_list, 1, VideoCourseDetailsActivity.class).getStringExtra("courseno"));
		assertEquals("103", tapCourse(a, R.id.teacher_course_list, 2, CourseDetailsActivity.class).getStringExtra("courseno"));
	}

	@Test
	public void childCoursesOfAMemberRowListTheSessions() throws Exception {
		Activity member = open("student", "zhangsan", "张三");
		assertEquals("(0)", text(member, R.id.teacher_contains_text_number));
		Intent intent = tapCourse(member, R.id.member_course_list, 0, ChildCourseActivity.class);

		// The child course screen is built from the intent the tap produced, as the system would
		// build it.
		final Activity a = Robolectric.buildActivity(ChildCourseActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.child_course_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("项目管理基础", text(a, R.id.child_course_list_info_title_name_up));
		assertEquals("王五", text(a, R.id.child_course_teacher_text));
		assertEquals("项目管理的基本概念与方法。", text(a, R.id.child_course_des_text));

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("14:00-17:00|北京地产有限公司|北京总部3楼培训室", text(row, R.id.child_course_list_item_time_text) + "|"
				+ text(row, R.id.child_course_list_item_company_text) + "|" + text(row, R.id.child_course_list_item_place_text));
		// Session rows answer an ordinary list item click, unlike the course rows on the member
		// page.
		list.performItemClick(row, 1, 1);
		assertEquals("102", opened(a, CourseDetailsActivity.class).getStringExtra("courseno"));
	}

	@Test
	public void wholeNumberCourseScoreShowsTwoDecimals() throws Exception {
		Intent intent;
		synchronized (server.getData()) {
			// "%.0f" makes the server send whole numbers, so the app has to pad them itself.
			server.getData().courseScoreFormat = "%.0f"; // 4.22 written as "4"
		}
		try {
			Activity member = open("student", "zhangsan", "张三");
			ListView courses = (ListView) member.findViewById(R.id.member_course_list);
			View row = courses.getAdapter().getView(0, null, courses);
			assertEquals("4.00", text(row, R.id.course_score1) + text(row, R.id.course_score2));
			intent = tapCourse(member, R.id.member_course_list, 0, ChildCourseActivity.class);
		} finally {
			synchronized (server.getData()) {
				// Restored in finally so that tests which run later see two-decimal scores again.
				server.getData().courseScoreFormat = "%.2f";
			}
		}
		final Activity a = Robolectric.buildActivity(ChildCourseActivity.class, intent).setup().get();
		// This is checked before the session list is awaited, so "4.00" is the score the tapped
		// row passed along while the whole-number format was in use.
		assertEquals("4.00", text(a, R.id.child_course_total_score0) + text(a, R.id.child_course_total_score1));
		waitFor(() -> ((ListView) a.findViewById(R.id.child_course_list)).getAdapter().getCount() == 2);
	}
}
