/*
 * Drives the sign-in screen: it restores the saved name and password, lets the user pick the
 * normal or test server, and sends either a password login or a single sign-on request built from
 * another app's launch extras. Each request runs on its own thread through an HttpApplication
 * subclass, whose receiveData parses the reply into a shared singleton struct and whose updateView
 * acts on that struct. At start it also asks the chosen server for the latest app version. On a
 * mismatch it offers to download the package with an AsyncTask and open the system installer on
 * it. The static addressStyle selects the host for every service request.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.LoginParse;
import com.aldemex.course.parse.LoginStruct;
import com.aldemex.course.parse.VersionParse;
import com.aldemex.course.parse.VersionStruct;
import com.aldemex.course.util.DialogBuilder;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity {
	public Activity activity;
	private static final String TAG = LoginActivity.class.getCanonicalName();
	public EditText login_username_edit, login_psw_edit;
	/**
	 * Static, so the chosen server carries over to later instances of this activity; "normal"
	 * picks DataCenter.host_normal and any other value picks host_test.
	 */
	public static String addressStyle = "normal";
	private Button login_btn, setting_update_install_btn;
	private LinearLayout login_address_lay, select_address_lay;
	private TextView login_address_text, address_normal_text, address_test_text, address_cancel_text, setting_update_title_text, setting_update_precent;
	private Animation bottom_in, bottom_out;
	private String curVersion;
	private String apkName;
	/**
	 * Token from the launch intent for single sign-on; it stays null on a normal launch and is
	 * then sent as an empty string.
	 */
	private String ssoToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		ExitApplication.getInstance().addActivity(this);
		activity = this;
		init();
	}

	private void checkUpdate() {
		curVersion = Utils.getCurVersion(this);
		if (curVersion != null) {
			getLateNetVersionInfo();
		}
	}

	public void init() {
		login_address_lay = (LinearLayout) findViewById(R.id.login_address_lay);
		login_address_text = (TextView) findViewById(R.id.login_address_text);
		login_username_edit = (EditText) findViewById(R.id.login_username_edit);
		login_psw_edit = (EditText) findViewById(R.id.login_psw_edit);
		select_address_lay = (LinearLayout) findViewById(R.id.select_address_lay);
		login_btn = (Button) findViewById(R.id.login_btn);
		address_normal_text = (TextView) findViewById(R.id.address_normal_text);
		address_test_text = (TextView) findViewById(R.id.address_test_text);
		address_cancel_text = (TextView) findViewById(R.id.address_cancel_text);
		bottom_in = AnimationUtils.loadAnimation(this, R.anim.slide_down_in);
		bottom_out = AnimationUtils.loadAnimation(this, R.anim.slide_down_out);

		login_address_lay.setOnClickListener(clickListener);
		login_btn.setOnClickListener(clickListener);
		address_normal_text.setOnClickListener(clickListener);
		address_test_text.setOnClickListener(clickListener);
		address_cancel_text.setOnClickListener(clickListener);

		// Name and password saved by the last password login in the button handler; both default
		// to empty.
		SharedPreferences loginPreferences = getSharedPreferences("logindata", Activity.MODE_PRIVATE);
		login_username_edit.setText(loginPreferences.getString("loginname", ""));
		login_psw_edit.setText(loginPreferences.getString("loginpsw", ""));
		if (addressStyle.equals("normal")) {
			login_address_text.setText(address_normal_text.getText().toString());
		} else {
			login_address_text.setText(address_test_text.getText().toString());
		}

		// Attaching a click listener makes a view clickable, so this has to come after the
		// listener to turn taps on the server label off again.
		login_address_lay.setClickable(false);

		// Launched by another app for single sign-on
		if (!Intent.ACTION_MAIN.equals(getIntent().getAction()) && getIntent().getStringExtra("userName") != null) {
			// A launch whose action isn't ACTION_MAIN and that carries a userName counts as single
			// sign-on; the label becomes the single_login text plus cust3gNo, which the login
			// button later tests for.
			String sso_cust3gNo = getIntent().getStringExtra("cust3gNo");
			String sso_userName = getIntent().getStringExtra("userName");
			ssoToken = getIntent().getStringExtra("token");
			login_address_text.setText(getString(R.string.single_login) + sso_cust3gNo);
			login_username_edit.setText(sso_userName);
			// An empty password together with that label is what sends a later button press back
			// down the sign-on path.
			login_psw_edit.setText("");
			Log.e("tbg", "ssoToken/" + (ssoToken != null));
			singleLoginRequest(sso_userName);
		}

		// Runs on both launch kinds, after any sign-on request has already been started on its own
		// thread.
		checkUpdate();
	}

	/**
	 * Sends the name and the other app's token as query parameters of a GET, then hands the reply
	 * to LoginApp just as a password login does.
	 */
	private void singleLoginRequest(String userName) {
		// the other app's token goes with the name, so the server can check the sign-on
		String token = ssoToken == null ? "" : ssoToken;
		try {
			// UTF-8 is always supported in Java, so the catch isn't expected to run; if it did,
			// the values would go out unencoded.
			userName = URLEncoder.encode(userName, "UTF-8");
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String host;
		if (addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}

		String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=singerLogin&username="
				+ userName + "&token=" + token;

		HttpClientConnection hcc = new HttpClientConnection();
		hcc.get(url);
		LoginApp app = new LoginApp(this, hcc);
		// The request runs off the UI thread; LoginApp's updateView decides what happens with the
		// reply.
		new Thread(app).start();
	}

	/**
	 * Single listener for the login button, the server label and the three rows of the server
	 * chooser, told apart by comparing the clicked view.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(login_btn)) {
				String username = login_username_edit.getText().toString().trim();
				String psw = login_psw_edit.getText().toString().trim();
				String addr = login_address_text.getText().toString().trim();

				// An empty password with the sign-on label repeats the sign-on request. Typing any
				// password switches to a normal login, which also overwrites the saved name and
				// password.
				if (psw != null && psw.length() == 0 && addr.contains(getString(R.string.single_login))) {
					singleLoginRequest(username);
				} else {
					SharedPreferences loginPreferences = getSharedPreferences("logindata", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = loginPreferences.edit();
					editor.putString("loginname", username);
					editor.putString("loginpsw", psw);
					// commit writes synchronously, so the values are stored before the request
					// starts.
					editor.commit();
					loginRequest(username, psw);
				}
			} else if (v.equals(login_address_lay)) {
				// The server label toggles the chooser: it opens when hidden and closes when
				// shown.
				if (!select_address_lay.isShown()) {
					showSetAddressLay();
				} else {
					dismissSetAddressLay();
				}
			} else if (v.equals(address_normal_text)) {
				login_address_text.setText(address_normal_text.getText().toString());
				// Only the static field changes here; the host is read again when the next request
				// is built.
				addressStyle = "normal";
				dismissSetAddressLay();
			} else if (v.equals(address_test_text)) {
				login_address_text.setText(address_test_text.getText().toString());
				addressStyle = "test";
				dismissSetAddressLay();
			} else if (v.equals(address_cancel_text)) {
				dismissSetAddressLay();
			}
		}
	};

	/**
	 * Shows the server chooser and slides it in with the slide_down_in animation.
	 */
	public void showSetAddressLay() {
		select_address_lay.setVisibility(View.VISIBLE);
		select_address_lay.startAnimation(bottom_in);
	}

	public void dismissSetAddressLay() {
		select_address_lay.setVisibility(View.GONE);
		select_address_lay.startAnimation(bottom_out);
	}

	/**
	 * Password login: both values are URL-encoded and sent as a form body to Method=userLogin on
	 * the chosen host.
	 */
	private void loginRequest(String userName, String password) {
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String host;
		if (addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}

		String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=userLogin";

		// name and password go in the request body, not in the URL
		HttpClientConnection hcc = new HttpClientConnection();
		// After URL-encoding the body holds only ASCII, so the default charset used by getBytes
		// doesn't change the bytes.
		hcc.post(url, ("username=" + userName + "&pwd=" + password).getBytes());
		LoginApp app = new LoginApp(this, hcc);
		new Thread(app).start();
	}

	/**
	 * Handles the reply to both login kinds; updateView reads its result only from the LoginStruct
	 * singleton.
	 */
	private class LoginApp extends HttpApplication {

		public LoginApp(Context context, HttpClientConnection hcc) {
			super(context, hcc, true, R.string.login_load);
		}

		@Override
		public void receiveData(String retvalue) throws Exception {
			LoginParse lp = new LoginParse(retvalue);
			lp.getData();
		}

		@Override
		public void updateView(Context context) {
			// A Flag ending in "S" counts as success, so "S" passes and any other final letter
			// shows ErrMsg instead.
			if (LoginStruct.getInstance().Flag.endsWith("S")) {
				SharedPreferences sharedPreferences = getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA,
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("chineseName", LoginStruct.getInstance().userinfoMap.get(LoginStruct.getInstance().Name));
				editor.putString("logintime", LoginStruct.getInstance().userinfoMap.get(LoginStruct.getInstance().LoginDate));

				// "false" is the default when orgPy was never stored, so organisation pinyin and
				// company are written only on the first successful login and kept afterwards.
				if (sharedPreferences.getString("orgPy", "false").equals("false")) {
					Log.i("LoginActivity zhoucl --- ", "first time login");
					editor.putString("orgPy", LoginStruct.getInstance().userinfoMap.get(LoginStruct.getInstance().Organise_Pinyin));
					editor.putString("Company", LoginStruct.getInstance().userinfoMap.get(LoginStruct.getInstance().Company));

				}

				// commit is inside this try, so if anything here throws, none of the puts above
				// are saved and DataCenter's SAMAccountName isn't set, yet navigation below still
				// happens.
				try {
					editor.putString("SAMAccountName",
							LoginStruct.getInstance().userinfoMap.get(LoginStruct.getInstance().SAMAccountName));
					editor.commit();
					// DataCenter keeps the name typed in the box, not the SAMAccountName value the
					// server returned.
					DataCenter.getInstance().SAMAccountName = login_username_edit.getText().toString().trim();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, TabActivity.class);
				// REORDER_TO_FRONT brings an existing TabActivity forward rather than stacking a
				// second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				DialogBuilder.alertDialog(LoginActivity.this, null, LoginStruct.getInstance().ErrMsg);
			}
		}
	}

	/**
	 * Asks the chosen host for the newest Android version; getVersionApp compares the reply with
	 * curVersion.
	 */
	private void getLateNetVersionInfo() {
		String host;
		if (addressStyle.equals("normal")) {
			host = DataCenter.getInstance().host_normal;
		} else {
			host = DataCenter.getInstance().host_test;
		}

		String url = "http://" + host + ":" + DataCenter.getInstance().port
				+ "/VMTService.ashx?Method=getAdroidLatiestVersion&username=nimei";

		HttpClientConnection hcc = new HttpClientConnection();
		hcc.get(url);
		getVersionApp app = new getVersionApp(this, hcc);
		new Thread(app).start();
	}

	private class getVersionApp extends HttpApplication {

		public getVersionApp(Context context, HttpClientConnection hcc) {
			super(context, hcc, true, R.string.loading);
		}

		@Override
		public void receiveData(String retvalue) throws Exception {

			Log.i("tbg", retvalue);
			VersionParse parse = new VersionParse(retvalue);
			parse.getData();
		}

		@Override
		public void updateView(Context context) {
			// Any difference from the installed version name prompts, not only a higher one; a
			// failed Flag shows nothing.
			if (VersionStruct.getInstance().Flag.endsWith("S")) {
				if (!curVersion.equals(VersionStruct.getInstance().versionInfoMap.get("Name"))) {
					showUpdateDilog();
				}
			}
		}
	}

	/**
	 * Asks before downloading; only the OK button starts showDownloadDialog, while cancel just
	 * closes the dialog.
	 */
	private void showUpdateDilog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_title);
		builder.setMessage(R.string.update_check_hint).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				showDownloadDialog();

			}
		}).setNegativeButton(R.string.dialog_cancel, null).show();

	}

	/**
	 * downloadFinished starts true so the first download can start; onPreExecute clears it and
	 * onPostExecute sets it again, which keeps a second task from starting while one runs.
	 * downloadSucceeded gates the install button.
	 */
	private boolean downloadFinished = true;
	private boolean downloadSucceeded = false;

	private void showDownloadDialog() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.update_lay, null);
		// A fresh popup and fresh label references are created on each call; DownloadTask writes
		// its progress to whichever labels were stored last.
		final PopupWindow update_window = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		update_window.setAnimationStyle(R.style.PopupAnimation);
		update_window.setOutsideTouchable(false);
		update_window.setFocusable(true);
		// A focusable PopupWindow with a background drawable can be closed by the back key.
		update_window.setBackgroundDrawable(new BitmapDrawable());
		setting_update_title_text = (TextView) view.findViewById(R.id.setting_update_title_text);
		setting_update_precent = (TextView) view.findViewById(R.id.setting_update_precent);
		setting_update_install_btn = (Button) view.findViewById(R.id.setting_update_install_btn);
		setting_update_install_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update_window.dismiss();
				if (downloadFinished && downloadSucceeded) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/AldemexCourseDownload/" + apkName),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
		});
		if (!update_window.isShowing()) {
			update_window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			// The download directory under external storage is created if absent; the task writes
			// the package there and the install button reads it from the same path.
			File file = new File(Environment.getExternalStorageDirectory(), "AldemexCourseDownload");
			try {
				if (!file.exists()) {
					file.mkdirs();
				}
				// Skips starting a task while an earlier download is still running.
				if (downloadFinished) {
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.execute(VersionStruct.getInstance().versionInfoMap.get("Address"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads the package named by VersionStruct's "Address" entry, reports percent progress to
	 * the popup and returns "success" or "fail".
	 */
	class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... url) {
			HttpClient client = new DefaultHttpClient();
			InputStream isInputStream = null;
			FileOutputStream fos = null;
			ByteArrayOutputStream file_outputstream = new ByteArrayOutputStream();
			// Only the first argument is used; showDownloadDialog passes the "Address" entry.
			HttpGet get = new HttpGet(url[0]);
			try {
				HttpResponse response = client.execute(get);
				// Any status other than 200 skips the body and falls through to the final "fail".
				if (response.getStatusLine().getStatusCode() == 200) {
					// get download file name
					String fileName = VersionStruct.getInstance().versionInfoMap.get("Address");
					// The file name is the text after the last '/', so a path ending in
					// /dl/course.apk gives course.apk; with no '/' lastIndexOf is -1 and the whole
					// string is used.
					apkName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());

					fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/AldemexCourseDownload/"
							+ apkName);
					isInputStream = response.getEntity().getContent();
					// getContentLength is negative when the length is unknown, and progress is
					// then not reported.
					long file_length = response.getEntity().getContentLength();
					int file_total = 0;
					byte[] file_buffer = new byte[1024];
					int file_numread = 0;
					while ((file_numread = isInputStream.read(file_buffer)) != -1) {
						file_total += file_numread;
						if (file_length > 0) {
							// The float division avoids integer truncation: 512000 of 1024000
							// bytes gives 0.5 × 100 = 50.
							int progress = (int) ((file_total / (float) file_length) * 100);
							publishProgress(progress);
						}
						file_outputstream.write(file_buffer, 0, file_numread);
					}
					// The whole package is held in memory and written to the file in one call once
					// the stream ends.
					byte[] file_result_byte = file_outputstream.toByteArray();
					fos.write(file_result_byte, 0, file_result_byte.length);
					return "success";
				}
			} catch (Exception e) {
				// Any failure while connecting, reading or writing returns "fail"; finally still
				// closes both streams.
				return "fail";
			} finally {
				if (isInputStream != null) {
					try {
						isInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return "fail";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.v("zhoucl", "progress : " + values[0]);
			// onProgressUpdate runs on the UI thread, so the label can be set directly.
			setting_update_precent.setText(values[0] + "%");

		}

		@Override
		protected void onPostExecute(String result) {
			downloadFinished = true;
			// The install button works only when this is "success"; after a failure it gets the
			// gray background and only closes the popup.
			downloadSucceeded = result.equals("success");
			Log.v("zhoucl", "result : " + result);

			if(result.equals("success")){
				setting_update_title_text.setText(R.string.downloading_complete);
				setting_update_install_btn.setBackgroundResource(R.drawable.install_btn);
			}else{
				setting_update_title_text.setText(R.string.downloading_failed);
				setting_update_install_btn.setBackgroundResource(R.drawable.btn_announce_gray);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the guard in showDownloadDialog sees
			// the flag cleared before the download begins.
			downloadFinished = false;
			Log.v("zhoucl", "start");
			setting_update_precent.setText("0%");
			setting_update_title_text.setText(R.string.downloading_latiest_version);
			setting_update_install_btn.setBackgroundResource(R.drawable.btn_announce_gray);
		}

	}

}
