/*
 * Covers the login screen: password login, a wrong password, a malformed server port, single
 * sign-on from another app's extras, a plain start, and the update download offered at startup.
 * The open helper waits for the update alert that appears on every start, so the login tests do
 * not mistake that alert for the answer to their login. updateDownloadFailureIsShown stops the
 * test server. Its finally block starts the server again and points the app back at it, so later
 * tests run against a live server.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.view.LoginActivity;
import com.aldemex.course.view.TabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public class LoginTest extends AppTestCase {

	private LoginActivity open(Intent intent) throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// the update check answers first: the server's 1.1 differs from the app's 1.0
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	private static void type(LoginActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.login_username_edit)).setText(user);
		((EditText) activity.findViewById(R.id.login_psw_edit)).setText(password);
		// Clicking the button after filling both fields sends the login exactly as a user would.
		activity.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void passwordLoginStoresTheUserAndOpensTheTabs() throws Exception {
		LoginActivity activity = open(launcherIntent());
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Routes System.out into log with autoflush, so the URLs the app prints during the login
		// are captured. The finally block puts the real stream back even when the wait fails.
		System.setOut(new PrintStream(log, true));
		try {
			type(activity, "zhangsan", "123456");
			// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
			// can still read and check it.
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		} finally {
			System.setOut(out);
		}
		// the app logs each request's URL: the password travels in the body
		assertTrue(log.toString().contains("Method=userLogin"));
		assertFalse(log.toString().contains("pwd="));
		assertEquals(TabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zhangsan", DataCenter.getInstance().SAMAccountName);
		// The name and the organisation code from the login reply are stored in "preference_data",
		// the same file that RankingMyCourseTest fills by hand to act as a logged-in user.
		assertEquals("张三", activity.getSharedPreferences("preference_data", Context.MODE_PRIVATE).getString("chineseName", ""));
		assertEquals("beijingdichan", activity.getSharedPreferences("preference_data", Context.MODE_PRIVATE).getString("orgPy", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity activity = open(launcherIntent());
		// The update alert is kept so the wait below can tell the login's answer apart from it.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		type(activity, "zhangsan", "wrong");
		// ProgressDialog is itself an AlertDialog, so this wait skips both the update alert and
		// the progress dialog shown during the request, and stops only at the message dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void malformedAddressShowsTheUrlError() throws Exception {
		DataCenter.getInstance().port = "80a"; // not a port number
		// The activity is built directly rather than through open, and the wait is for the URL
		// error text instead of the update alert.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
		waitFor(() -> alertShows(activity.getString(R.string.http_url_error)));
	}

	/** Another app starts the login screen for single sign-on with its user's name and token. */
	private static LoginActivity signOn(String userName, String token) {
		Intent sso = new Intent();
		// The caller's number is shown after the single_login text in the address line, as the
		// next test checks.
		sso.putExtra("cust3gNo", "13800000000");
		sso.putExtra("userName", userName);
		sso.putExtra("token", token);
		return Robolectric.buildActivity(LoginActivity.class, sso).setup().get();
	}

	@Test
	public void singleSignOnFromAnotherAppLogsIn() throws Exception {
		LoginActivity activity = signOn("lisi", "sso-lisi-4f2a9c");
		assertEquals(activity.getString(R.string.single_login) + "13800000000",
				((TextView) activity.findViewById(R.id.login_address_text)).getText().toString());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(TabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("lisi", DataCenter.getInstance().SAMAccountName);
	}

	@Test
	public void singleSignOnWithAnotherUsersTokenIsRefused() throws Exception {
		// zhangsan presents the token used for lisi above, so the server's check of the token
		// against the user fails.
		LoginActivity activity = signOn("zhangsan", "sso-lisi-4f2a9c");
		// Looks through every dialog that has been shown, not only the latest, so the check passes
		// no matter which dialog appeared last.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "单点登录验证失败".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startedWithoutActionOrSignOnExtrasShowsThePlainLogin() throws Exception {
		// An intent with no action and no sign-on extras shows the ordinary form and starts
		// nothing by itself.
		LoginActivity activity = open(new Intent());
		assertFalse(((TextView) activity.findViewById(R.id.login_address_text)).getText().toString()
				.contains(activity.getString(R.string.single_login)));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsTheApkFromTheServer() throws Exception {
		// An empty runnable means OK is taken while the server is still running.
		TextView title = startDownload(() -> { });
		waitFor(() -> title.getText().toString().equals(title.getContext().getString(R.string.downloading_complete)));
		// The file name carries the server's version 1.1, which is the version the update alert
		// offered.
		File apk = new File(Environment.getExternalStorageDirectory(), "AldemexCourseDownload/AldemexCourse-1.1.apk");
		assertTrue(apk.length() > 0);
	}

	@Test
	public void updateDownloadFailureIsShown() throws Exception {
		// Stopping the server after the alert is shown but before OK is taken makes the download
		// request fail.
		TextView title = startDownload(() -> server.stop());
		try {
			waitFor(() -> title.getText().toString().equals(title.getContext().getString(R.string.downloading_failed)));
		} finally {
			startServer();
			pointAppAtServer();
		}
	}

	/** Opens the login screen, checks the update dialog, runs beforeOk, then takes OK. */
	private TextView startDownload(Runnable beforeOk) throws Exception {
		// open has already waited for the update alert, so the latest alert dialog below is that
		// one.
		open(launcherIntent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_title), shadowOf(dialog).getTitle().toString());
		beforeOk.run();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The popup can appear after the click returns, so the test waits for it before it reads
		// the title view.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (TextView) popup.getContentView().findViewById(R.id.setting_update_title_text);
	}
}
