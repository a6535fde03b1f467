package com.aldemex.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.server.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Runs each job test against the replacement backend from stubs/, started in this process. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtServer() {
		// Both host fields are overwritten, so the local server is reached whichever one the app
		// reads.
		DataCenter.getInstance().host_normal = "127.0.0.1";
		DataCenter.getInstance().host_test = "127.0.0.1";
		DataCenter.getInstance().port = String.valueOf(server.getPort());
	}

	/** Runs the main looper until the condition holds, as the app's background requests finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds. Each round runs the main looper's queued tasks, then checks
		// the condition, then sleeps 20 ms so that background threads can progress. An exception
		// thrown by the condition ends the wait.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// A null result counts as not yet.
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Whether the latest alert shows this message. */
	protected static boolean alertShows(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog this is false; String.valueOf turns a null message into "null", which
		// will not match the expected text.
		return d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	protected static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage("com.aldemex.course");
		return intent;
	}
}
