/*
 * Tests the course details screen against the local backend. They check the shown fields and the
 * four action buttons: apply, sign in, comment and collect, each showing its state through its
 * background drawable. They also cover sign-in by QR code through CaptureActivity, grading in the
 * comment web page, and downloading and opening courseware. open sets the account and waits for
 * the title, and tap clicks a button and returns the toast that follows. scan feeds
 * CaptureActivity a made-up camera frame, background reads a button's drawable resource, data runs
 * a function on the Store under its lock, and http reaches the server directly. Most tests change
 * state through the UI and then check both the button drawable and the Store.
 */
package com.aldemex.course;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.server.Store;
import com.aldemex.course.view.CaptureActivity;
import com.aldemex.course.view.CourseCommentActivity;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.CourseDetailsXiLie;
import com.aldemex.course.view.MemberDetails;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Function;

public class CourseDetailsTest extends AppTestCase {
	/**
	 * These are the four action buttons; background() reads each one's drawable to tell its state.
	 */
	private static final int APPLY = R.id.course_details_gray_baoming_btn, SIGN = R.id.course_details_gray_qiandao_btn,
			COMMENT = R.id.course_details_gray_pingfen_btn, COLLECT = R.id.course_details_gray_ganxingqu_btn;

	@Test
	public void detailsShowTheCourseAndOpenSeriesAndTeacher() throws Exception {
		final Activity a = open("zhangsan", "101");
		assertEquals("Project Management Basics", text(a, R.id.course_details_title_name_down));
		assertEquals("4.17", text(a, R.id.course_details_total_score_text1) + text(a, R.id.course_details_total_score_text2));
		assertEquals("项目管理系列", text(a, R.id.course_details_xilie_name_text));
		assertEquals(2, ((ListView) a.findViewById(R.id.courseware)).getAdapter().getCount());
		// applied, signed in, commented, not collected
		assertEquals(R.drawable.course_details_gray_baoming_btn_blue, background(a, APPLY));
		assertEquals(R.drawable.course_details_gray_qiandao_btn_blue, background(a, SIGN));
		assertEquals(R.drawable.course_details_gray_comment_btn_blue, background(a, COMMENT));
		assertEquals(R.drawable.course_details_gray_ganxingqu_btn_s, background(a, COLLECT));
		waitFor(() -> ((ListView) a.findViewById(R.id.course_details_comment_list)).getAdapter().getCount() == 3); // 2 + footer
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_lay).getVisibility());

		TextView summary = (TextView) a.findViewById(R.id.course_details_des_text);
		assertEquals("项目管理的基本概念与方法。", summary.getText().toString().trim());
		a.findViewById(R.id.course_details_des_lay).performClick();
		assertEquals(Integer.MAX_VALUE, summary.getMaxLines()); // expanded
		a.findViewById(R.id.course_details_xilie_lay).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call sees the teacher
		// intent rather than this one.
		Intent series = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailsXiLie.class.getName(), series.getComponent().getClassName());
		assertEquals("S01", series.getStringExtra("CourseID"));
		a.findViewById(R.id.course_details_teacher_lay).performClick();
		Intent teacher = shadowOf(a).getNextStartedActivity();
		assertEquals(MemberDetails.class.getName(), teacher.getComponent().getClassName());
		assertEquals("L01", teacher.getStringExtra("MemberID"));
	}

	@Test
	public void unknownCourseShowsTheServerMessage() throws Exception {
		DataCenter.getInstance().SAMAccountName = "zhangsan";
		Robolectric.buildActivity(CourseDetailsActivity.class, new Intent().putExtra("courseno", "999")).setup();
		// The test waits for any toast, since the unknown course reports through one.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpThenCancel() throws Exception {
		Activity a = open("lisi", "104");
		assertEquals("报名成功", tap(a, APPLY));
		assertEquals(R.drawable.course_details_gray_baoming_btn_blue, background(a, APPLY));
		// The second tap cancels the application and removes its record from the Store.
		assertEquals("2", data(d -> d.application(d.user("lisi"), d.curriculum("104")).status));
		assertEquals("已取消报名", tap(a, APPLY));
		assertEquals(R.drawable.course_details_gray_lay_baoming_btn, background(a, APPLY));
		assertNull(data(d -> d.application(d.user("lisi"), d.curriculum("104"))));
	}

	@Test
	public void failedSignUpAndFailedCancel() throws Exception {
		Activity a = open("wangwu", "106");
		// The assignment is the lambda's value, which lets it pass as a Function. The course
		// closes after the page has loaded, so the button still offers sign-up.
		data(d -> d.curriculum("106").open = false); // closed while the page was open
		assertEquals("操作失败", tap(a, APPLY));
		assertEquals(R.drawable.course_details_gray_lay_baoming_btn, background(a, APPLY));
		assertNull(data(d -> d.application(d.user("wangwu"), d.curriculum("106"))));
		// a failed cancel shows the server's message
		assertEquals("课程已开始，不能取消报名", tap(open("lisi", "103"), APPLY));
		assertNotNull(data(d -> d.application(d.user("lisi"), d.curriculum("103"))));
	}

	@Test
	public void collectThenUncollect() throws Exception {
		Activity a = open("zhangsan", "104");
		assertEquals("收藏成功", tap(a, COLLECT));
		assertEquals(R.drawable.course_details_gray_ganxingqu_btn_blue, background(a, COLLECT));
		assertNotNull(data(d -> d.collection(d.user("zhangsan"), d.curriculum("104"))));
		// an address that answers with a web page: a parser error, not the last success again
		DataCenter.getInstance().port += "/App/Comment.aspx?page=";
		// With the bad address the tap must raise the parser_error alert and leave the button
		// collected. pointAppAtServer then puts the address back before the real uncollect.
		a.findViewById(COLLECT).performClick();
		waitFor(() -> alertShows(a.getString(R.string.parser_error)));
		assertEquals(R.drawable.course_details_gray_ganxingqu_btn_blue, background(a, COLLECT));
		pointAppAtServer();
		assertEquals("已取消收藏", tap(a, COLLECT));
		assertEquals(R.drawable.course_details_gray_ganxingqu_btn_s, background(a, COLLECT));
		assertNull(data(d -> d.collection(d.user("zhangsan"), d.curriculum("104"))));
	}

	@Test
	public void wrongThenRightSignInCode() throws Exception {
		Activity a = open("zhangsan", "103");
		// A code for another course is refused: the button stays clickable and no sign-in is
		// stored. The right code signs in and disables the button.
		assertEquals("操作失败", scan(a, "QR-104"));
		assertTrue(a.findViewById(SIGN).isClickable());
		assertNull(data(d -> d.signIn(d.user("zhangsan"), d.curriculum("103"))));
		assertEquals("签到成功", scan(a, "QR-103"));
		assertEquals(R.drawable.course_details_gray_qiandao_btn_blue, background(a, SIGN));
		assertFalse(a.findViewById(SIGN).isClickable());
		assertNotNull(data(d -> d.signIn(d.user("zhangsan"), d.curriculum("103"))));
	}

	@Test
	public void gradeAndCommentInTheWebPage() throws Exception {
		final Activity a = open("zhangsan", "103");
		assertEquals(R.drawable.course_details_gray_lay_pingfen_btn, background(a, COMMENT));
		a.findViewById(COMMENT).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1 is what the result is handed back with below.
		assertEquals(1, started.requestCode);
		Activity page = Robolectric.buildActivity(CourseCommentActivity.class, started.intent).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The page address carries the account and the course id as query parameters.
		assertEquals(server.getBaseUrl() + "/App/Comment.aspx?UserName=zhangsan&CurriculmID=103", url);
		// what the WebView shows, then the post of its form
		assertTrue(http(url, null).contains("name=\"Grade1\""));
		// The form is posted as the page's own form would be; the stored comment is checked at the
		// end.
		assertTrue(http(url, "Grade1=5&Grade2=4&Grade3=5&Comment=%E8%AE%B2%E5%BE%97%E6%B8%85%E6%A5%9A").contains("评价成功"));

		page.findViewById(R.id.course_details_title_back_btn).performClick();
		assertTrue(page.isFinishing());
		// Robolectric does not deliver results between activities, so the back button's result is
		// handed over by hand. That triggers the refresh of the button and the comment list.
		shadowOf(a).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> background(a, COMMENT) == R.drawable.course_details_gray_comment_btn_blue);
		waitFor(() -> ((ListView) a.findViewById(R.id.course_details_comment_list)).getAdapter().getCount() == 2); // the new comment + footer
		assertEquals(View.VISIBLE, a.findViewById(R.id.comment_lay).getVisibility());
		assertEquals("讲得清楚", data(d -> d.rating(d.user("zhangsan"), d.curriculum("103")).comment));
	}

	@Test
	public void coursewareDownloadsOnceThenOpensTheKeptFile() throws Exception {
		Activity a = open("zhangsan", "101");
		ListView wares = (ListView) a.findViewById(R.id.courseware);
		shadowOf(wares).performItemClick(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The download is expected under wanke/ in external storage, in a folder and file name
		// fixed by the server's data for this courseware.
		File pdf = new File(Environment.getExternalStorageDirectory(), "wanke/201405/201405pmbasics.pdf");
		assertTrue(pdf.length() > 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The viewer intent must carry the PDF type and the saved file's path.
		assertEquals(pdf.getPath(), view.getData().getPath());
		waitFor(() -> data(d -> d.courseware("W01").click) == 4); // CoursewareClickUp

		// a file already under wanke/ opens at once
		assertTrue(new File(pdf.getParentFile(), "201405pmcases.pptx").createNewFile());
		// The latest dialog is kept so that a new progress dialog from item 1 would show up as a
		// change.
		Dialog progress = ShadowDialog.getLatestDialog();
		shadowOf(wares).performItemClick(1);
		assertEquals(progress, ShadowDialog.getLatestDialog()); // no download
		// A .pptx file opens with the PowerPoint type.
		assertEquals("application/vnd.ms-powerpoint", shadowOf(a).getNextStartedActivity().getType());
	}

	@Test
	public void failedDownloadClosesTheDialogOnly() throws Exception {
		Activity a = open("zhangsan", "103");
		data(d -> d.coursewares.remove(d.courseware("W03"))); // withdrawn: the server answers 404
		shadowOf((ListView) a.findViewById(R.id.courseware)).performItemClick(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The failed download leaves no file, starts no viewer and does not close the screen.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "wanke/201406/201406schedule.xlsx").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void coursewareOfAnotherKindIsKeptButNotOpened() throws Exception {
		data(d -> {
			Store.Courseware w = new Store.Courseware();
			w.id = "W05";
			w.curriculum = "104";
			w.old = "礼仪要点.txt";
			w.file = "201406etiquette.txt";
			// Returning the result of add gives the lambda its Function type.
			return d.coursewares.add(w);
		});
		Activity a = open("zhangsan", "104");
		shadowOf((ListView) a.findViewById(R.id.courseware)).performItemClick(0);
		waitFor(() -> data(d -> d.courseware("W05").click) == 1); // downloaded, then CoursewareClickUp
		assertTrue(new File(Environment.getExternalStorageDirectory(), "wanke/201406/201406etiquette.txt").length() > 0);
		// The file is saved, but no viewer starts for its type.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	/** Opens the details as the user and waits for them. */
	private static Activity open(String user, String courseno) throws Exception {
		DataCenter.getInstance().SAMAccountName = user;
		final Activity a = Robolectric.buildActivity(CourseDetailsActivity.class, new Intent().putExtra("courseno", courseno)).setup().get();
		// A non-empty title shows that the details request has been answered.
		waitFor(() -> text(a, R.id.course_details_title_name_up).length() > 0);
		return a;
	}

	/** Taps a button; returns the toast its request ends with. */
	private static String tap(Activity a, int id) throws Exception {
		// Toasts are counted first, so an earlier toast is not mistaken for this request's.
		final int before = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps sign-in, gives CaptureActivity a preview frame showing a QR code of text, hands its result back; returns the toast. */
	private static String scan(Activity a, String text) throws Exception {
		a.findViewById(SIGN).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// 640 × 480 is the preview size CaptureActivity reads the frame at.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480); // the shadow camera's preview size
		// The frame has the YUV 4:2:0 size of width × height × 3 / 2. Only the first width ×
		// height bytes, the brightness plane, are filled: 0 for a dark module, 255 for light.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 640 * 480; i++)
			frame[i] = (byte) (qr.get(i % 640, i / 640) ? 0 : 255);
		// The camera argument is null. Decoding the frame must finish CaptureActivity with its
		// result.
		capture.onPreviewFrame(frame, null);
		assertTrue(capture.isFinishing());
		final int before = ShadowToast.shownToastCount();
		shadowOf(a).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the background was made from, which the
		// tests compare with R.drawable ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static <T> T data(Function<Store, T> f) {
		// The Store is locked because the server thread reads and changes it.
		synchronized (server.getData()) {
			return f.apply(server.getData());
		}
	}

	/** GET (form null) or POST a form, as the WebView does; returns the page. */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// setDoOutput makes the request a POST, and the form is sent as UTF-8.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// getInputStream throws on an error status, so a failing page fails the test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
