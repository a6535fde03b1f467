/*
 * Robolectric tests that drive TabActivity against the server that AppTestCase holds, whose Store
 * both supplies the answers and is read afterwards to check what the app sent. Each test starts
 * with open, which writes the sign-in prefs, builds the activity and waits for Home's first load.
 * After any action that may send a request, answered runs the main looper until no shown dialog is
 * still showing. Other helpers find views by their text, touch the side bar at a letter, press the
 * popup's scan item and build NV21 camera frames that carry a QR code. Store reads are made inside
 * synchronized blocks on the Store.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldemex.course.server.Store;
import com.aldemex.course.service.RemindService;
import com.aldemex.course.view.CaptureActivity;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.CourseDetailsXiLie;
import com.aldemex.course.view.MenuFragment;
import com.aldemex.course.view.TabActivity;
import com.aldemex.course.view.VideoCourseDetailsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/** Jobs A4-A10: the main frame with its tabs, the city/company menu, and the Home tab (pager, list, search, scan sign-in). */
public class TabActivityTest extends AppTestCase {

	/**
	 * Set by open and read by every view helper, so each test must call open before using it.
	 */
	private TabActivity tabs;
	/**
	 * Written to prefs by open, so a test that needs another account changes it before calling
	 * open, as the series scan test does with lisi.
	 */
	private String user = "zhangsan";

	@Test
	public void frameOpensOnHomeSwitchesTabsAndBackClosesMenu() throws Exception {
		// An empty orgPy is written as the chosen company key; only homeEmptyListsShowTheirToasts
		// passes a real one.
		open("");
		// The shadow keeps a queue of started services, and building the tabs puts RemindService
		// first in it.
		assertEquals(RemindService.class.getName(), shadowOf(tabs).getNextStartedService().getComponent().getClassName());
		assertEquals(R.id.radio_button2, ((RadioGroup) tabs.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
		// The fragments list follows the radio buttons, so index 2 is the tab checked at start.
		assertTrue(tabs.fragments.get(2).isVisible());

		tabs.findViewById(R.id.radio_button0).performClick();
		// Waits out any progress dialog the switch shows before fragment visibility is checked.
		answered();
		assertTrue(tabs.fragments.get(0).isVisible());
		assertTrue(tabs.fragments.get(2).isHidden());
		tabs.findViewById(R.id.radio_button2).performClick();
		answered();
		assertTrue(tabs.fragments.get(2).isVisible());
		assertTrue(tabs.fragments.get(0).isHidden());

		tabs.findViewById(R.id.home_city_select_btn).performClick();
		assertTrue(TabActivity.menu.isMenuShowing());
		tabs.onBackPressed();
		assertFalse(TabActivity.menu.isMenuShowing());
		answered(); // closing the menu reloads Home
		// With the menu already closed, this second back press must leave the activity open.
		tabs.onBackPressed();
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void menuLoadsCompaniesJumpsByLetterAndPickReloadsHome() throws Exception {
		open("");
		View menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id.menu_city_list);
		assertEquals(4, list.getAdapter().getCount()); // B C G S groups of the DiChan companies
		assertNull(find(list, "上海地产"));

		View bar = menu.findViewById(R.id.mySideBar);
		touch(bar, 19, MotionEvent.ACTION_DOWN); // "S" is the 20th of # A..Z
		assertEquals("S", ((TextView) menu.findViewById(R.id.letter_tv)).getText().toString());
		// S is the fourth of the groups B C G S, so the side bar selects list position 3.
		assertEquals(3, list.getSelectedItemPosition());
		touch(bar, 1, MotionEvent.ACTION_MOVE); // no group has "A": the list stays
		assertEquals(3, list.getSelectedItemPosition());
		touch(bar, 2, MotionEvent.ACTION_MOVE); // "B", the first group's letter, brings the list back
		assertEquals(0, list.getSelectedItemPosition());
		assertEquals(0, list.getFirstVisiblePosition());
		// Jumping back to S lays out that group, so find can reach the 上海地产 row, which was not
		// among the list's children at the start.
		touch(bar, 19, MotionEvent.ACTION_MOVE);
		find(list, "上海地产").performClick();

		assertFalse(TabActivity.menu.isMenuShowing());
		assertEquals("上海地产", ((TextView) tabs.findViewById(R.id.home_city_select_btn)).getText().toString());
		// A pick stores both the pinyin key and the display name.
		assertEquals("shanghaidichan", prefs().getString("orgPy", ""));
		assertEquals("上海地产", prefs().getString("Company", ""));
		answered();
		assertEquals("房地产营销实务", text(R.id.home_contant_pic_des_course_name));
		assertEquals("陈明.上海地产有限公司", text(R.id.home_contant_pic_des_teacher_name));
	}

	@Test
	public void menuSwitchesToWuYeAndSearchPickReloadsHome() throws Exception {
		open("");
		View menu = openMenu();
		menu.findViewById(R.id.city_select_radio_btn1).performClick();
		answered();
		ListView list = (ListView) menu.findViewById(R.id.menu_city_list);
		assertNotNull(find(list, "北京物业"));
		assertNull(find(list, "北京地产"));
		// the side bar's letter jumps within the WuYe groups B H S
		MenuFragment menuFragment = (MenuFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.linearLayou);
		// alphaIndexer maps a letter to its group position: H is the second of the WuYe groups B H
		// S, so it gives 1.
		assertEquals(1, menuFragment.alphaIndexer("H"));

		EditText search = (EditText) menu.findViewById(R.id.menu_search_edit);
		// Focusing the empty field is enough to show the search list with all three WuYe
		// companies.
		search.requestFocus();
		ListView found = (ListView) menu.findViewById(R.id.menu_city_search_list);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(3, found.getAdapter().getCount());
		// Position 2 of the unfiltered three gives the key shenzhenwuye.
		found.performItemClick(null, 2, 2); // picked before anything is typed
		assertEquals("shenzhenwuye", prefs().getString("orgPy", ""));
		answered();

		// Reopened because the pick closed the menu; the search field and list found earlier are
		// reused.
		menu = openMenu();
		search.requestFocus();
		search.setText("北京");
		// Typing 北京 filters the three entries down to one.
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);

		assertFalse(TabActivity.menu.isMenuShowing());
		assertEquals("北京物业", ((TextView) tabs.findViewById(R.id.home_city_select_btn)).getText().toString());
		assertEquals("beijingwuye", prefs().getString("orgPy", ""));
		answered();
		assertEquals("物业服务标准", text(R.id.home_contant_pic_des_course_name));
	}

	@Test
	public void homePagerShowsEachCourseOfTheCompany() throws Exception {
		open("");
		assertEquals("房地产营销实务", text(R.id.home_contant_pic_des_course_name));
		assertEquals("上海公司3楼培训室", text(R.id.home_contant_pic_des_place));
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.home_contant_pic_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals("物业服务标准", text(R.id.home_contant_pic_des_course_name));
		// The score is split over two views, so a score of 4.67 shows as "4" and ".67".
		assertEquals("4", text(R.id.home_contant_pic_des_course_score0));
		assertEquals(".67", text(R.id.home_contant_pic_des_course_score1));
		// The expected date is formatted from course 201's beginAt in the Store, so the check
		// holds whatever date the Store sets.
		assertEquals(at("yyyy-MM-dd HH:mm", "201"), text(R.id.home_contant_pic_des_course_date));
		assertEquals("刘芳.北京物业服务有限公司.【物业服务系列】", text(R.id.home_contant_pic_des_teacher_name));
		assertEquals("北京物业培训中心", text(R.id.home_contant_pic_des_place));
	}

	@Test
	public void homeCalendarListGroupsByDateLoadsMoreAndOpensCourses() throws Exception {
		open("");
		tabs.findViewById(R.id.home_radio_btn1).performClick();
		answered();
		ListView list = (ListView) tabs.findViewById(R.id.home_contant_list_course_list);
		// The last adapter item is the load-more footer, which is rendered through getView to read
		// its text and visibility.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("点击加载更多", ((TextView) footer).getText().toString());
		assertEquals(View.VISIBLE, footer.getVisibility()); // 10 of 15 loaded
		View row = list.getChildAt(0);
		assertEquals("成本管理", text(row, R.id.home_contant_list_course_list_item_list_item_course_name));
		// The row title shows the month of course 109's start followed by 月.
		assertEquals(at("MM", "109") + "月", text(row, R.id.home_contant_list_course_list_item_title_down));
		row.findViewById(R.id.home_contant_list_course_list_item_list_lay).performClick();
		assertEquals("109", opened(CourseDetailsActivity.class).getStringExtra("courseno"));

		footer.performClick();
		answered();
		assertEquals(View.GONE, footer.getVisibility());
		// The list's adapter wraps the footer, so the wrapped adapter counts only the course rows:
		// 15 after the second page.
		assertEquals(15, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.setSelection(3);
		// Running the looper lets the list lay out after the jump, so getChildAt(0) is the row at
		// position 3.
		shadowOf(Looper.getMainLooper()).idle();
		row = list.getChildAt(0);
		assertEquals("项目管理概论（视频）", text(row, R.id.home_contant_list_course_list_item_list_item_course_name));
		row.findViewById(R.id.home_contant_list_course_list_item_list_lay).performClick();
		// A video course, 301, opens VideoCourseDetailsActivity rather than CourseDetailsActivity.
		assertEquals("301", opened(VideoCourseDetailsActivity.class).getStringExtra("courseno"));
	}

	@Test
	public void homeSearchByTeacherShowsHisCourses() throws Exception {
		open("");
		tabs.findViewById(R.id.home_radio_btn1).performClick();
		answered();
		search(1, "刘芳");
		ListView list = (ListView) tabs.findViewById(R.id.home_contant_list_course_list);
		// The wrapped adapter counts 5 rows, so the footer sits at position 5 and is checked as
		// GONE.
		assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertNotNull(find(list, "安全生产管理"));
		assertEquals(View.GONE, list.getAdapter().getView(5, null, list).getVisibility()); // no "load more"
	}

	@Test
	public void homeEmptyListsShowTheirToasts() throws Exception {
		open("hangzhouwuye"); // a company without courses
		assertEquals("暂无课程", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.home_contant_pic_des_course_name));
		tabs.findViewById(R.id.home_radio_btn1).performClick();
		answered();
		assertEquals("暂无相关课程", ShadowToast.getTextOfLatestToast());
		// Spinner index 2 searches another category, and its empty result has its own toast.
		search(2, "没有的课件");
		assertEquals("暂无相关课件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanFromHomeSignsInAndOpensTheCourse() throws Exception {
		open("");
		Intent scan = startScan();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// camera is a private field of CaptureActivity, read by reflection so the shadow can feed
		// it preview frames.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(frame(null));
		assertFalse(capture.isFinishing()); // no code in the picture: keeps scanning
		shadowOf(camera).invokePreviewCallback(frame("QR-103"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("QR-103", shadowOf(capture).getResultIntent().getStringExtra("result"));

		// Hands the capture screen's result back to TabActivity with the same intent it was
		// started with.
		shadowOf(tabs).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		answered();
		assertEquals("103", opened(CourseDetailsActivity.class).getStringExtra("courseno"));
		Store data = server.getData();
		synchronized (data) {
			// way records how the sign-in was made; a scanned code gives qrcode.
			assertEquals("qrcode", data.signIn(data.user("zhangsan"), data.curriculum("103")).way);
		}
	}

	@Test
	public void scanOfSeriesOpensSeriesAndRepeatedScanFails() throws Exception {
		// Must change before open, because open writes it to prefs.
		user = "lisi";
		open("");
		// The result intent is built by hand, so no capture screen runs; QR-S01 names a series
		// rather than a course.
		shadowOf(tabs).receiveResult(startScan(), Activity.RESULT_OK, new Intent().putExtra("result", "QR-S01"));
		answered();
		assertEquals("S01", opened(CourseDetailsXiLie.class).getStringExtra("CourseID"));
		Store data = server.getData();
		synchronized (data) {
			assertNotNull(data.signIn(data.user("lisi"), data.curriculum("103"))); // the series' open course
		}
		// lisi already signed in to 103 on the first scan, so the second scan finds no course,
		// shows the toast and starts nothing.
		shadowOf(tabs).receiveResult(startScan(), Activity.RESULT_OK, new Intent().putExtra("result", "QR-S01"));
		answered();
		assertEquals("该系列当前没有您可签到的课程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	private void open(String orgPy) throws Exception {
		// Writes the keys the app reads at start; Company is reset to empty on every call.
		prefs().edit().putString("SAMAccountName", user).putString("orgPy", orgPy).putString("Company", "").commit();
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		answered();
	}

	/** Opens the menu from Home's city button; its first opening loads the DiChan companies 700 ms later. */
	private View openMenu() throws Exception {
		tabs.findViewById(R.id.home_city_select_btn).performClick();
		assertTrue(TabActivity.menu.isMenuShowing());
		// Moves the main looper's clock 700 ms so the delayed load runs; answered then waits for
		// its request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		answered();
		// The menu fragment lives in the R.id.linearLayou container; its root view holds the list,
		// side bar and search field.
		return tabs.getSupportFragmentManager().findFragmentById(R.id.linearLayou).getView();
	}

	/** Touches the side bar at the letter of the given index in # A..Z. */
	private static void touch(View bar, int letter, int action) {
		// The bar is split into 27 equal slots (# and A..Z), and y lands mid-slot: with a height
		// of 540, index 19 gives 19.5 × 20 = 390. x = 5 stays just inside the left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, (letter + 0.5f) * bar.getHeight() / 27, 0));
		// Runs whatever the touch posted before the test reads the selection.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title menu's scan item; returns the intent it started for a result. */
	private Intent startScan() {
		tabs.findViewById(R.id.home_menu).performClick();
		// The popup is taken from the application shadow's latest PopupWindow, since the title
		// menu shows it there.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pop_menu_sao).performClick();
		shadowOf(tabs).getNextStartedActivity(); // the same start, also listed among the plain ones
		return shadowOf(tabs).getNextStartedActivityForResult().intent;
	}

	/** A 640x480 NV21 preview frame showing the QR code of text (blank when null). */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane of 640 × 480 bytes followed by chroma at half that
		// size: 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// Paints the luma plane white.
		Arrays.fill(nv21, (byte) 255);
		// A chroma value of 128 is neutral, so the frame is greyscale.
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		if (text != null) {
			// The QR matrix is drawn into a 300 × 300 square.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Dark modules set luma to 0, offset by (170, 90), which centres the square: (640 −
			// 300) / 2 = 170 and (480 − 300) / 2 = 90.
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (m.get(x, y))
						nv21[(y + 90) * 640 + x + 170] = 0;
		}
		return nv21;
	}

	private void search(int type, String keyword) throws Exception {
		((Spinner) tabs.findViewById(R.id.spinner)).setSelection(type);
		EditText edit = (EditText) tabs.findViewById(R.id.my_course_search_edit);
		edit.setText(keyword);
		edit.requestFocus();
		shadowOf(tabs).setCurrentFocus(edit); // Robolectric's getCurrentFocus() only returns what is set here
		// Fires the search action the app's editor listener handles, as if the keyboard's search
		// key were pressed.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		answered();
	}

	private Intent opened(Class<?> screen) {
		// Takes the next activity from the tab's queue of started activities, so each call
		// consumes one start.
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String at(String pattern, String courseId) {
		synchronized (server.getData()) {
			// Locale.US fixes the digits; the JVM's default time zone applies.
			return new SimpleDateFormat(pattern, Locale.US).format(server.getData().curriculum(courseId).beginAt);
		}
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference_data", Context.MODE_PRIVATE);
	}

	private String text(int id) {
		return text(tabs.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the looper until the request's progress dialog is gone, i.e. the answer is shown. */
	private static void answered() throws Exception {
		waitFor(() -> {
			// Any dialog still showing means the answer has not arrived yet.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing())
					return false;
			return true;
		});
		// A final idle runs the work posted once the dialogs close, such as filling the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The laid-out view showing this text, or null. */
	private static View find(View v, String text) {
		// Only views that are children right now are searched, so list rows that are not laid out
		// are not found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
