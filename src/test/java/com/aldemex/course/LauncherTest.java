/*
 * Resolves the app's launcher intent through the package manager and checks that it names the
 * login screen. It then builds that activity from the resolved class name and checks the text of
 * its login button, so the manifest entry and the screen's layout are tested together.
 */
package com.aldemex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTestCase {

	@Test
	public void manifestLauncherOpensTheLoginScreen() throws Exception {
		Intent main = launcherIntent();
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals("com.aldemex.course.view.LoginActivity", info.activityInfo.name);
		// Points the intent at the resolved component, so the activity starts with the intent the
		// launcher would send.
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		Button login = (Button) activity.findViewById(R.id.login_btn);
		assertNotNull(login);
		assertEquals(activity.getString(R.string.login), login.getText().toString());
	}
}
