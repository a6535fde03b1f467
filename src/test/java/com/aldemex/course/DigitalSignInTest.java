/*
 * Drives the digital sign-in screen the way a user does, by clicking its digit keys, and checks
 * where each four-digit code leads against the test server's Store. The helpers are used in order:
 * open puts the account into the DataCenter singleton before the activity is built, type clicks
 * keys, and signIn waits for the screen to finish before it reads the intent the screen started.
 * Reads of the Store run inside a synchronized block on that Store object.
 */
package com.aldemex.course;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aldemex.course.data.DataCenter;
import com.aldemex.course.server.Store;
import com.aldemex.course.view.CourseDetailsActivity;
import com.aldemex.course.view.CourseDetailsXiLie;
import com.aldemex.course.view.DigitalSignInActivitiy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DigitalSignInTest extends AppTestCase {

	/**
	 * KEYS[d] is the button for digit d, so type can use each digit directly as the index; the
	 * order of this array must stay 0 to 9.
	 */
	private static final int[] KEYS = { R.id.digital_btn0, R.id.digital_btn1, R.id.digital_btn2, R.id.digital_btn3, R.id.digital_btn4,
			R.id.digital_btn5, R.id.digital_btn6, R.id.digital_btn7, R.id.digital_btn8, R.id.digital_btn9 };
	/**
	 * The four code boxes from left to right; boxes() joins their texts, so "9999" means all four
	 * are filled and "" means all are empty.
	 */
	private static final int[] BOXES = { R.id.digital_text_0, R.id.digital_text_1, R.id.digital_text_2, R.id.digital_text_3 };

	@Test
	public void courseAndSeriesCodesSignInAndOpenThem() throws Exception {
		Intent next = signIn("lisi", 1, 2, 3, 4);
		assertEquals(CourseDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("103", next.getStringExtra("courseno"));
		// The second code is checked on a fresh screen for another user and leads to the series
		// page rather than to a course page.
		next = signIn("zhangsan", 5, 6, 7, 8); // series S01, whose course 103 is open now
		assertEquals(CourseDetailsXiLie.class.getName(), next.getComponent().getClassName());
		assertEquals("S01", next.getStringExtra("CourseID"));
		// Both sign-ins are recorded against course 103 with the "digital" way, including the one
		// made through series S01.
		synchronized (server.getData()) {
			Store d = server.getData();
			assertEquals("digital", d.signIn(d.user("lisi"), d.curriculum("103")).way);
			assertEquals("digital", d.signIn(d.user("zhangsan"), d.curriculum("103")).way);
		}
	}

	@Test
	public void anAddressAnsweringWithAWebPageIsAParserErrorNotTheLastSignIn() throws Exception {
		// The first code succeeds against the normal address, so only the second code meets the
		// changed port.
		signIn("xueyuan01", 1, 2, 3, 4);
		// Appending a page path to the port sends the next request to a page that returns HTML
		// instead of the expected reply.
		DataCenter.getInstance().port += "/App/Comment.aspx?page="; // answers with a web page
		Activity a = open("xueyuan01");
		type(a, 5, 6, 7, 8);
		waitFor(() -> alertShows(a.getString(R.string.parser_error)));
		// A reply that cannot be parsed leaves the screen open and starts nothing.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deleteThenUnknownCodeShowsTheMessageAndClears() throws Exception {
		Activity a = open("zhangsan");
		type(a, 9, 8);
		// Button 10 deletes the last digit, so typing 9 and 8 and then deleting leaves "9".
		a.findViewById(R.id.digital_btn10).performClick();
		assertEquals("9", boxes(a));
		// The fourth digit submits the code by itself; the test clicks no confirm key.
		type(a, 9, 9, 9);
		assertEquals("9999", boxes(a));
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("签到码无效", ShadowToast.getTextOfLatestToast());
		// After the server refuses the code, the boxes are emptied so the user can type again.
		assertEquals("", boxes(a));
		assertFalse(a.isFinishing());
	}

	/** Types the code as the user; waits for the screen to finish; returns what it started. */
	private static Intent signIn(String user, int... code) throws Exception {
		final Activity a = open(user);
		type(a, code);
		// The screen finishes only after a code is accepted, so a refused code would leave this
		// wait running until it fails.
		waitFor(() -> a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	private static Activity open(String user) {
		DataCenter.getInstance().SAMAccountName = user;
		// setup() takes the activity through create, start and resume, so its keys exist before
		// type clicks them.
		return Robolectric.buildActivity(DigitalSignInActivitiy.class, new Intent()).setup().get();
	}

	private static void type(Activity a, int... digits) {
		for (int d : digits)
			a.findViewById(KEYS[d]).performClick();
	}

	private static String boxes(Activity a) {
		String s = "";
		for (int id : BOXES)
			s += ((TextView) a.findViewById(id)).getText();
		return s;
	}
}
