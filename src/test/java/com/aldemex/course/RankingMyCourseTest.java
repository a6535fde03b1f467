/*
 * Acts as a logged-in 北京地产 user by writing the preferences and the DataCenter account that a login
 * leaves, then builds TabActivity, clicks a tab and runs the main looper. The Rankings tests
 * reload the list by choosing a type in the popup, a period button, a city from the sliding menu
 * and the load-more footer. The My Course tests walk the pager's profile, learning and collections
 * pages, including search and recreating the activity. rows, page and loadMore hide the details of
 * looking up views, and the @Before method resets the static ranking type between tests.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.server.Store;
import com.aldemex.course.view.MemberDetails;
import com.aldemex.course.view.RankingFragment;
import com.aldemex.course.view.TabActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The Rankings tab and the My Course tab of TabActivity, after a login of a 北京地产 user. */
public class RankingMyCourseTest extends AppTestCase {

	@Before
	public void freshProcess() {
		RankingFragment.rankingType = "company"; // a static the app starts with in a new process
	}

	/** What a login leaves behind (LoginActivity's prefs and DataCenter), then the tab clicked. */
	private TabActivity openTab(String account, String name, int tab) {
		return tabController(account, name, tab).get();
	}

	private ActivityController<TabActivity> tabController(String account, String name, int tab) {
		// commit() writes the values at once, so TabActivity can read them while it is being set
		// up below.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference_data", 0).edit().putString("chineseName", name)
				.putString("SAMAccountName", account).putString("orgPy", "beijingdichan").putString("Company", "北京地产").commit();
		DataCenter.getInstance().SAMAccountName = account;
		ActivityController<TabActivity> c = Robolectric.buildActivity(TabActivity.class).setup();
		c.get().findViewById(tab).performClick();
		// Runs the work that the tab click posted to the main looper, so the chosen tab's views
		// exist once this method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as empty, and the load-more footer is not counted as a
		// row.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView list, int i, int id) {
		return text(list.getAdapter().getView(i, null, list), id);
	}

	/** Scrolls to the end as the user does until the list shows its "load more" footer, and taps it. */
	private static void loadMore(final ListView list) throws Exception {
		waitFor(() -> {
			// The selection is made again on every poll because the list can grow while the test
			// waits, and the footer shows only once the list has scrolled to its end.
			list.setSelection(list.getCount() - 1);
			View footer = list.findViewById(R.id.footer_lay);
			return footer != null && footer.getVisibility() == View.VISIBLE;
		});
		list.findViewById(R.id.footer_lay).performClick();
	}

	/** Page i of My Course's pager, whose pages sit side by side in page order around the current one. */
	private static View page(TabActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.mypager);
		List<View> pages = new ArrayList<View>();
		for (int c = 0; c < pager.getChildCount(); c++) pages.add(pager.getChildAt(c));
		Collections.sort(pages, (x, y) -> x.getLeft() - y.getLeft());
		// The pager keeps only the pages within its offscreen limit of the current page, so its
		// leftmost child is page max(0, current − limit). For example, with current 1 and limit 1
		// the leftmost child is page 0, and page(a, 2) is child index 2.
		return pages.get(i - Math.max(0, pager.getCurrentItem() - pager.getOffscreenPageLimit()));
	}

	private static Intent opened(TabActivity a, Class<?> started) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void pickType(int id) {
		// The type popup is the application's latest popup window; the id picks one of its
		// buttons.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void rankingsReloadByTypeAndPeriodPageAndOpenAMember() throws Exception {
		TabActivity a = openTab("zhangsan", "张三", R.id.radio_button3);
		final ListView list = (ListView) a.findViewById(R.id.ranking_list);
		// The first load is the company ranking for the user's own company, which has one row.
		waitFor(() -> rows(list) == 1);
		assertEquals("北京地产", text(a.getWindow().getDecorView(), R.id.ranking_city_select_btn));

		a.findViewById(R.id.ranking_popup_select_btn).performClick();
		pickType(R.id.ranking_popup_select_student_btn);
		// Choosing the student type reloads the list with a first page of ten rows.
		waitFor(() -> rows(list) == 10);
		assertEquals("张三", rowText(list, 0, R.id.ranking_list_item_course_name1));
		assertEquals("6.00", rowText(list, 0, R.id.ranking_list_item_score));

		a.findViewById(R.id.ranking_select_time_btn4).performClick();
		// After the period button changes the list, load more brings an eleventh row from the next
		// page.
		loadMore(list);
		waitFor(() -> rows(list) == 11);
		assertEquals("王五", rowText(list, 10, R.id.ranking_list_item_course_name1));

		list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
		Intent member = opened(a, MemberDetails.class);
		assertEquals("student|wangwu|王五", member.getStringExtra("MemberType") + "|" + member.getStringExtra("MemberID") + "|" + member.getStringExtra("MemberName"));
	}

	@Test
	public void cityPickedInTheMenuReloadsAndAnEmptyCourseRankingSaysSo() throws Exception {
		TabActivity a = openTab("zhangsan", "张三", R.id.radio_button3);
		final ListView list = (ListView) a.findViewById(R.id.ranking_list);
		waitFor(() -> rows(list) == 1);

		a.findViewById(R.id.ranking_city_select_btn).performClick();
		// TabActivity.menu is a static sliding menu, so the test reads it from the class rather
		// than from the activity.
		assertTrue(TabActivity.menu.isMenuShowing());
		// Moves the main looper's clock forward by 700 ms, so work that opening the menu scheduled
		// with a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		// the menu fragment's own list (menu_city is also inflated once more behind it by setMenu)
		final ListView cities = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.linearLayou).getView()
				.findViewById(R.id.menu_city_list);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4); // B C G S
		GridView s = (GridView) cities.getAdapter().getView(3, null, cities).findViewById(R.id.listview_item_gridview);
		// Row 3 is the fourth group, and button 1 of its grid is the company chosen here; the
		// click also closes the menu.
		s.getAdapter().getView(1, null, s).findViewById(R.id.gridview_item_button).performClick(); // 沈阳地产
		assertFalse(TabActivity.menu.isMenuShowing());
		waitFor(() -> rows(list) == 0);
		assertEquals("沈阳地产", text(a.getWindow().getDecorView(), R.id.ranking_city_select_btn));

		a.findViewById(R.id.ranking_popup_select_btn).performClick();
		pickType(R.id.ranking_popup_select_course_btn);
		// A course ranking with no data shows the course_null toast, and the list stays empty.
		waitFor(() -> ShadowToast.showedToast(a.getString(R.string.course_null)));
		assertEquals(0, rows(list));
	}

	@Test
	public void myProfilePageShowsTheLoggedInMemberAndDoesNotSwipe() throws Exception {
		final TabActivity a = openTab("wangwu", "王五", R.id.radio_button0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.mypager);
		// My Course starts on page 1, the learning list, and button 0 moves it to the profile
		// page.
		assertEquals(1, pager.getCurrentItem());
		a.findViewById(R.id.my_course_btn0).performClick();
		assertEquals(0, pager.getCurrentItem());
		final View me = page(a, 0);
		waitFor(() -> text(me, R.id.member_contains_text_number).length() > 0);
		assertEquals("王五.北京地产", text(me, R.id.teacher_details_company_text1));
		assertEquals("2.00", text(me, R.id.student_details_total_score_text1) + text(me, R.id.student_details_total_score_text2));
		assertEquals("(4)", text(me, R.id.teacher_contains_text_number));
		assertEquals("(1)", text(me, R.id.member_contains_text_number));

		// A touch-down is not consumed and the page stays at 0, so the pager does not react to
		// swipes.
		assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0)));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void myLearningPagesSearchesAndOpensCoursesAndCollectionsList() throws Exception {
		TabActivity a = openTab("xueyuan01", "学员01", R.id.radio_button0);
		final ListView list = (ListView) page(a, 1).findViewById(R.id.my_course_list);
		waitFor(() -> rows(list) == 10);
		String date;
		synchronized (server.getData()) {
			// The expected date is formatted from the begin time the Store holds for course 107,
			// so the check does not depend on the day the test runs.
			date = new SimpleDateFormat("yyyy|MM'月'|dd", Locale.US).format(server.getData().curriculum("107").beginAt);
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(date + "|财务基础知识|2|陈明|成都公司培训室", text(row, R.id.my_course_list_item_year_text) + "|"
				+ text(row, R.id.my_course_list_item_mounth_text) + "|" + text(row, R.id.my_course_list_item_day_text) + "|"
				+ text(row, R.id.my_course_list_item_name_text1) + "|" + text(row, R.id.my_course_list_item_time_text1) + "|"
				+ text(row, R.id.my_course_list_item_teacher_text1) + "|" + text(row, R.id.my_course_list_item_place_text1));
		// The status image shows the drawable chosen for the application's review status, compared
		// by the resource it was created from.
		assertEquals(R.drawable.my_course_daishenhe, shadowOf(row.findViewById(R.id.my_course_list_item_shenhe_img).getBackground()).getCreatedFromResId());

		loadMore(list);
		waitFor(() -> rows(list) == 11);
		assertEquals("成本管理", rowText(list, 10, R.id.my_course_list_item_name_text1));

		EditText search = (EditText) page(a, 1).findViewById(R.id.my_course_search_edit);
		search.requestFocus();
		shadowOf(a).setCurrentFocus(search); // ShadowActivity answers getCurrentFocus() from this, not from the window
		search.setText("项目");
		// Sends the keyboard's search action to the field, which runs the search as the search key
		// would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(list) == 3);
		assertEquals("项目管理概论（视频）", rowText(list, 1, R.id.my_course_list_item_name_text1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("301", opened(a, VideoCourseDetailsActivity.class).getStringExtra("courseno"));

		search.setText("无此课程");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no match empties the list and shows a toast.
		waitFor(() -> rows(list) == 0 && ShadowToast.showedToast("暂无数据"));

		a.findViewById(R.id.my_course_btn2).performClick();
		// Button 2 moves the pager to page 2, whose list holds the collected courses.
		final ListView collections = (ListView) page(a, 2).findViewById(R.id.my_course_list);
		waitFor(() -> rows(collections) == 1);
		assertEquals("沟通的艺术（视频）", rowText(collections, 0, R.id.my_course_list_item_name_text1));
	}

	@Test
	public void myCourseTabComesBackWhenTheScreenIsRecreated() throws Exception {
		ActivityController<TabActivity> c = tabController("xueyuan01", "学员01", R.id.radio_button0);
		waitFor(() -> rows((ListView) page(c.get(), 1).findViewById(R.id.my_course_list)) == 10
				&& ((ListView) page(c.get(), 0).findViewById(R.id.member_course_list)).getAdapter() != null); // all answered
		c.recreate(); // as after a rotation: the saved fragments are made anew from their class
		// The tab is clicked again on the new instance, and its learning list must fill again with
		// ten rows.
		c.get().findViewById(R.id.radio_button0).performClick();
		waitFor(() -> rows((ListView) page(c.get(), 1).findViewById(R.id.my_course_list)) == 10);
	}

	@Test
	public void loadMoreOfASearchedLearningListKeepsTheSearch() throws Exception {
		Store data = server.getData();
		synchronized (data) {
			// Adds eleven applications for xueyuan01 whose course names all begin with 消防演练, which
			// is more than one page of ten rows for the search below.
			for (int i = 1; i <= 11; i++) {
				Store.Curriculum c = new Store.Curriculum();
				c.id = "95" + i;
				c.name = "消防演练" + i;
				c.type = "1";
				c.lecturer = "L02";
				c.company = "beijingdichan";
				c.lesson = "1";
				c.beginAt = data.at(-i, "10:00");
				data.curricula.add(c);
				Store.Application ap = new Store.Application();
				ap.user = "xueyuan01";
				ap.curriculum = c.id;
				ap.status = "2";
				data.applications.add(ap);
			}
		}
		TabActivity a = openTab("xueyuan01", "学员01", R.id.radio_button0);
		final ListView list = (ListView) page(a, 1).findViewById(R.id.my_course_list);
		waitFor(() -> rows(list) == 10);
		EditText search = (EditText) page(a, 1).findViewById(R.id.my_course_search_edit);
		search.requestFocus();
		shadowOf(a).setCurrentFocus(search);
		search.setText("消防");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Requiring the first row to start with the search term makes sure the searched list has
		// replaced the unfiltered one, which also has ten rows.
		waitFor(() -> rows(list) == 10 && rowText(list, 0, R.id.my_course_list_item_name_text1).startsWith("消防"));
		loadMore(list);
		waitFor(() -> rows(list) >= 11);
		// After at least eleven rows appear, the looper is drained so any extra rows would show up
		// before the exact count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, rows(list));
		// Every row on the second page still matches, so load more sent the search term along with
		// its request.
		for (int i = 0; i < 11; i++)
			assertTrue(rowText(list, i, R.id.my_course_list_item_name_text1).startsWith("消防演练"));
	}

	@Test
	public void failedMyCourseListIsEmptiedWithTheServersMessage() throws Exception {
		// "nobody" is not a known account; the server's error message is shown in a toast and the
		// list stays empty.
		TabActivity a = openTab("nobody", "", R.id.radio_button0);
		final ListView list = (ListView) page(a, 1).findViewById(R.id.my_course_list);
		waitFor(() -> ShadowToast.showedToast("用户不存在"));
		assertEquals(0, rows(list));
	}
}
