package com.aldemex.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldemex.course.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: `mvn test -Dtest=Start` starts the replacement backend from stubs/ on this machine,
 * points the app at it and opens the manifest's launcher activity with the MAIN intent under
 * Robolectric, then prints what the screen shows. Not part of the test run (no Test in its name).
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("Backend: http://127.0.0.1:" + server.getPort() + "/VMTService.ashx");
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0 || text.getHint() != null)
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText()
						+ (text.getText().length() == 0 ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
