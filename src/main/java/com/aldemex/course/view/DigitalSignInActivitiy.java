/*
 * Collects a four-digit sign-in code from ten digit buttons, shows each digit in one of four
 * slots, and once the fourth is entered sends the code with the account name to the chosen host's
 * digitalQuery endpoint. The request runs on a new thread through a QueryApp, which stores the
 * parsed reply in the shared SignInStruct singleton and then either opens a course screen by
 * course type or shows an error and clears the slots. The field pos is the shared cursor: digit
 * presses advance it, delete moves it back and reback resets it to zero.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.SignInStruct;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalSignInActivitiy extends BaseActivity {

	private TextView[] tv_numbers;
	private TextView text_hint;
	private View digital_divider, digital_gridviw_layout;
	private GridView digital_grid;
	private Button digital_submit;
	private LinearLayout digital_btn_layout;
	private Button[] btns;

	private Button backBtn, homeBtn;
	private View deleteBtn;

	private String host;
	/**
	 * Count of digits entered so far, 0 to 4, which is also the index of the next empty slot.
	 */
	private int pos;
	private String sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_digitalsign);
		init();
	}

	private void init() {
		backBtn = (Button) findViewById(R.id.digital_title_back_btn);
		homeBtn = (Button) findViewById(R.id.digital_home_btn);
		// Delete is kept out of btns so the digit listener never treats it as a digit.
		deleteBtn = findViewById(R.id.digital_btn10);
		backBtn.setOnClickListener(clickListener);
		homeBtn.setOnClickListener(clickListener);
		deleteBtn.setOnClickListener(clickListener);

		text_hint = (TextView) findViewById(R.id.digital_text_hint);
		digital_divider = findViewById(R.id.digital_divider);
		digital_gridviw_layout = findViewById(R.id.digital_gridviw_layout);
		digital_grid = (GridView) findViewById(R.id.digital_grid);
		digital_submit = (Button) findViewById(R.id.digital_submit);
		digital_submit.setOnClickListener(clickListener);
		digital_btn_layout = (LinearLayout) findViewById(R.id.digital_btn_layout);

		int[] tv_number_ids = new int[] { R.id.digital_text_0,
				R.id.digital_text_1, R.id.digital_text_2, R.id.digital_text_3 };
		int[] btn_ids = new int[] { R.id.digital_btn0, R.id.digital_btn1,
				R.id.digital_btn2, R.id.digital_btn3, R.id.digital_btn4,
				R.id.digital_btn5, R.id.digital_btn6, R.id.digital_btn7,
				R.id.digital_btn8, R.id.digital_btn9

		};

		tv_numbers = new TextView[tv_number_ids.length];
		btns = new Button[btn_ids.length];

		for (int i = 0; i < tv_number_ids.length; i++) {
			tv_numbers[i] = (TextView) findViewById(tv_number_ids[i]);
		}

		for (int i = 0; i < btn_ids.length; i++) {
			// A button's index in btns is the digit it enters, so btns[7] writes "7".
			btns[i] = (Button) findViewById(btn_ids[i]);
			btns[i].setOnClickListener(digitListener);
		}

		// Any addressStyle other than "normal" selects the test host.
		if (LoginActivity.addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}
	}

	private View.OnClickListener digitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < btns.length; i++) {
				if (v == btns[i]) {
					// Presses are ignored once four digits are in, until reback sets pos back to
					// 0.
					if (pos < 4) {
						// Clears the placeholder dot that reback and delete put on an empty slot.
						tv_numbers[pos].setCompoundDrawablesWithIntrinsicBounds(
								0, 0, 0, 0);
						tv_numbers[pos].setText(i + "");
						++pos;
						// With three digits entered pos is 3; the fourth press fills slot 3, makes
						// pos 4 and sends the code.
						if (pos == 4) {
							Log.i("tbg", "完成了");
							startSignIn();
						}
					}
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
			} else if (v == homeBtn) {
				Intent intent = new Intent();
				intent.setClass(DigitalSignInActivitiy.this, TabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (v == deleteBtn) {
				// Deleting works only with one to three digits; at four the code has already been
				// sent and the slots stay until reback.
				if (pos > 0 && pos < 4) {
					--pos;
					tv_numbers[pos].setText("");
					tv_numbers[pos].setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.img_point, 0);
				}
			}
		}
	};

	private void startSignIn() {
		StringBuilder stringBuilder = new StringBuilder();
		// Joins the slots in order, so slots "0", "4", "2", "7" give the code "0427".
		for (TextView textView : tv_numbers) {
			stringBuilder.append(textView.getText().toString());
		}
		sign = stringBuilder.toString();
		getQueryRequest();
	}

	private void getQueryRequest() {
		// Host, port, account name and code are joined into the URL unchanged.
		String requestURL = "http://" + host + ":"
				+ DataCenter.getInstance().port + "/VMTService.ashx?Method=digitalQuery&username="
				+ DataCenter.getInstance().SAMAccountName + "&digital=" + sign;
		Log.i("RequestURL---------->", requestURL);

		HttpClientConnection httpClientConnection = new HttpClientConnection();
		QueryApp queryApp = new QueryApp(DigitalSignInActivitiy.this,
				httpClientConnection);
		httpClientConnection.get(requestURL);
		new Thread(queryApp).start();
	}

	private class QueryApp extends HttpApplication {

		public QueryApp(Context context,
				HttpClientConnection httpClientConnection) {
			super(context, httpClientConnection, true, getString(R.string.loading), true);
		}

		@Override
		public void receiveData(String ret) throws Exception {
			// Parses the reply into the singleton whose Flag, Result and ErrMsg updateView reads
			// next.
			SignInStruct.getInstance().parseData(ret);
		}

		@Override
		public void updateView(Context context) {
			// Only Flag "S" counts as success; any other flag shows the server's ErrMsg and clears
			// the slots.
			if ("S".equals(SignInStruct.getInstance().Flag)) {
				try {
					JSONObject jsonObject = new JSONObject(
							SignInStruct.getInstance().Result);
					String CourseID = jsonObject.optString("CID");
					String CType = jsonObject.optString("CType");
					// optString yields an empty string for a missing key, so a reply without CType
					// falls to the failure branch.
					if ("1".equals(CType)) {
						// 单训课
						Intent intent = new Intent(
								DigitalSignInActivitiy.this, CourseDetailsActivity.class);
						// Course type 1 passes the ID under "courseno", while type 2 uses
						// "CourseID".
						intent.putExtra("courseno", CourseID);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						// Finishing removes this screen so Back does not return to a code that was
						// already used.
						finish();
					} else if ("2".equals(CType)) {
						// 系列课
						Intent intent = new Intent();
						intent.setClass(DigitalSignInActivitiy.this,
								CourseDetailsXiLie.class);
						intent.putExtra("CourseID", CourseID);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
						finish();
					} else {
						Toast.makeText(DigitalSignInActivitiy.this, "签到失败",
								Toast.LENGTH_SHORT).show();
						reback();
					}
				} catch (JSONException e1) {
					Toast.makeText(DigitalSignInActivitiy.this, "签到失败",
							Toast.LENGTH_SHORT).show();
					reback();
				}
			} else {
				Toast.makeText(DigitalSignInActivitiy.this,
						SignInStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT)
						.show();
				reback();
			}
		}
	}

	/**
	 * Empties every slot, restores its placeholder dot and sets pos to 0 so a new code can be
	 * entered.
	 */
	private void reback() {
		pos = 0;
		for (TextView textView : tv_numbers) {
			textView.setText("");
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.img_point, 0);
		}
	}
}
