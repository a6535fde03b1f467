/*
 * Tests the course series screen, CourseDetailsXiLie, and the course description screen,
 * CourseDetailsDes, against the local backend. The series is reached from a course's series row,
 * and its header fields are derived from its courses. The tests also cover a series with no
 * courses and how the series score is formatted. The description screen is checked to show its
 * extras and to open its series. @Before sets the signed-in account. One test changes the shared
 * server's score format and sets it back in finally, so later tests see the default.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.CourseDetailsDes;
import com.aldemex.course.view.CourseDetailsXiLie;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Jobs A20 (course series) and A36 (course description). */
public class CourseSeriesTest extends AppTestCase {

	@Before
	public void signedIn() {
		DataCenter.getInstance().SAMAccountName = "zhangsan";
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CourseDetailsXiLie openSeries(Intent intent) {
		return Robolectric.buildActivity(CourseDetailsXiLie.class, intent).setup().get();
	}

	@Test
	public void seriesRowShowsTheSeriesAndItsCourses() throws Exception {
		CourseDetailsActivity course = Robolectric.buildActivity(CourseDetailsActivity.class,
				new Intent().putExtra("courseno", "101")).setup().get();
		// Waiting for the series name makes sure the details have loaded before the row is tapped.
		waitFor(() -> text(course, R.id.course_details_xilie_name_text).equals("项目管理系列"));
		course.findViewById(R.id.course_details_xilie_lay).performClick();
		Intent started = shadowOf(course).getNextStartedActivity();
		// The started intent is taken from the details screen and used to build the series screen,
		// so the extras it passes are tested too.
		assertEquals("S01", started.getStringExtra("CourseID"));

		CourseDetailsXiLie a = openSeries(started);
		ListView list = (ListView) a.findViewById(R.id.course_xilie_course_list);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("项目管理系列", text(a, R.id.course_xielie_details_title_name_up));
		assertEquals("Project Management Series", text(a, R.id.course_xielie_details_title_name_down));
		// courses 101, 102, 301 rated 4.17, 4.33, 4.00 on average; 103 not yet
		assertEquals("4.17", text(a, R.id.course_xilie_details_total_score_text1) + text(a, R.id.course_xilie_details_total_score_text2));
		assertEquals("XL001", text(a, R.id.course_xilie_details_course_bianhao_text1));
		assertEquals("9", text(a, R.id.course_xilie_details_course_time_text1));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// The date range runs from the first course's begin date to the last course's, both as
		// yyyy-MM-dd. The dates are read from the Store under its lock.
		synchronized (server.getData()) {
			assertEquals(day.format(server.getData().curriculum("101").beginAt) + " 至 " + day.format(server.getData().curriculum("103").beginAt),
					text(a, R.id.course_xilie_details_course_date_text1));
		}
		assertEquals("从基础到进度控制的项目管理系列课程。", text(a, R.id.course_xilie_des_text));
		assertEquals("(4)", text(a, R.id.course_xilie_contains_text_number));

		View last = list.getChildAt(3);
		assertEquals("项目进度控制", ((TextView) last.findViewById(R.id.xilie_course_list_item_text)).getText().toString());
		// Tapping the last row opens that course's details with its course number.
		list.performItemClick(last, 3, list.getItemIdAtPosition(3));
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("103", details.getStringExtra("courseno"));
	}

	@Test
	public void seriesWithoutCoursesShowsItsHeaderAndAnEmptyList() throws Exception {
		CourseDetailsXiLie a = openSeries(new Intent().putExtra("CourseID", "S03"));
		waitFor(() -> text(a, R.id.course_xilie_contains_text_number).equals("(0)"));
		assertEquals("新员工入职系列", text(a, R.id.course_xielie_details_title_name_up));
		// With no courses the score reads 0.00, the date range is empty, the summary section is
		// hidden and the list has no rows.
		assertEquals("0.00", text(a, R.id.course_xilie_details_total_score_text1) + text(a, R.id.course_xilie_details_total_score_text2));
		assertEquals("", text(a, R.id.course_xilie_details_course_date_text1));
		assertEquals(View.GONE, a.findViewById(R.id.xilie_course_des_lay).getVisibility()); // no summary
		assertEquals(0, ((ListView) a.findViewById(R.id.course_xilie_course_list)).getCount());
	}

	@Test
	public void seriesScoreWithOneDecimalShowsTwo() throws Exception {
		synchronized (server.getData()) {
			server.getData().courseScoreFormat = "%.1f"; // 4.17 written as "4.2"
		}
		try {
			CourseDetailsXiLie a = openSeries(new Intent().putExtra("CourseID", "S01"));
			waitFor(() -> text(a, R.id.course_xilie_details_course_bianhao_text1).equals("XL001"));
			// The client pads the server's one-decimal "4.2" to two decimals.
			assertEquals("4.20", text(a, R.id.course_xilie_details_total_score_text1) + text(a, R.id.course_xilie_details_total_score_text2));
		} finally {
			synchronized (server.getData()) {
				// The default format is restored, since the server is shared by every test in the
				// class.
				server.getData().courseScoreFormat = "%.2f";
			}
		}
	}

	@Test
	public void descriptionShowsItsExtrasAndOpensTheSeries() throws Exception {
		Intent intent = new Intent().putExtra("CourseID", "S01").putExtra("CurriculumSummary", "项目管理的基本概念与方法。")
				.putExtra("CurriculumName", "项目管理基础").putExtra("CurriculumEnglishName", "Project Management Basics");
		// Title, English name and summary all come from the intent's extras.
		CourseDetailsDes a = Robolectric.buildActivity(CourseDetailsDes.class, intent).setup().get();
		assertEquals("项目管理基础", text(a, R.id.course_des_details_title_name_up));
		assertEquals("Project Management Basics", text(a, R.id.course_des_details_title_name_down));
		assertEquals("项目管理的基本概念与方法。", text(a, R.id.course_des_details_des));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the series request is answered
		// The button passes the series id, name and number, which come from the series request's
		// answer.
		a.findViewById(R.id.course_des_details_xilie_btn).performClick();
		Intent series = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailsXiLie.class.getName(), series.getComponent().getClassName());
		assertEquals("S01 项目管理系列 XL001", series.getStringExtra("CourseID") + " " + series.getStringExtra("CourseName")
				+ " " + series.getStringExtra("CourseNo"));

		intent.putExtra("CourseID", ""); // no series: no button, no request
		CourseDetailsDes none = Robolectric.buildActivity(CourseDetailsDes.class, intent).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.course_des_details_xilie_btn).getVisibility());
	}
}
