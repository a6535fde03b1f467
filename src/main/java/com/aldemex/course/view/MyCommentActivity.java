/*
 * Shows one score entry and its reply thread, and lets the user post a reply to it. onCreate
 * copies the score's details from the launching Intent's extras into String fields and picks the
 * server host, then init binds the views, fills the header and starts the first fetch of replies.
 * Sending runs sendCommentTask, an AsyncTask that POSTs the typed text; after a successful post it
 * fetches the thread again. Each fetch parses the response into the shared MyCommentStruct
 * singleton, and updateView copies that into commentdetailList, the same list object the adapter
 * renders.
 */
package com.aldemex.course.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.base.BaseActivity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.MyCommentListAdapter;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.MyCommentParse;
import com.aldemex.course.parse.MyCommentStruct;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * The header fields are filled once in init, while the reply list and its count change after every
 * fetch.
 */
public class MyCommentActivity extends BaseActivity {
	private Button my_comment_title_back_btn;
	private TextView my_comment_title_name_up;
	private TextView my_comment_title_name_down;
	private ImageView my_comment_head_img;
	private TextView my_comment_user_name;
	private TextView my_comment_score_text1;
	private TextView my_comment_score_text2;
	private TextView my_comment_content;
	private TextView my_comment_counts;
	private ListView my_comment_list;
	private EditText my_comment_edit_text;
	private Button my_comment_send_btn;
	
	/**
	 * Server host, chosen in onCreate from LoginActivity.addressStyle; both request URLs are built
	 * from it and DataCenter's port.
	 */
	private String host = "";
	private String CurriculumName = "";
	private String CurriculumEnglishName = "";
	private String PhotoPath = "";
	private String MyPhotoPath = "";
	private String ScoreUser = "";
	private String ScoreID = "";
	private String Score = "";
	private String Comment = "";
	private String SignStatus = "";
	private String AType = "";
	private String AId = "";
	
	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place rather than
	 * replaced; a new list would leave the adapter showing stale rows.
	 */
	private ArrayList<HashMap<String, String>> commentdetailList = new ArrayList<HashMap<String, String>>();
	private MyCommentListAdapter adapter;
	
	private InputMethodManager imm;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.my_comment);
	    ExitApplication.getInstance().addActivity(this);
	    
		Bundle bundle = getIntent().getExtras();
		CurriculumName = bundle.getString("CurriculumName");
		CurriculumEnglishName = bundle.getString("CurriculumEnglishName");
		PhotoPath = bundle.getString("PhotoPath");
		MyPhotoPath = bundle.getString("MyPhotoPath");
		ScoreUser = bundle.getString("ScoreUser");
		ScoreID = bundle.getString("ScoreID");
		Score = bundle.getString("Score");
		Comment = bundle.getString("Comment");
		SignStatus = bundle.getString("SignStatus");
		AType = bundle.getString("AType");
		AId = bundle.getString("AId");
		
		// Any addressStyle other than "normal" selects the test host.
		if(LoginActivity.addressStyle.equals("normal")){
			host = DataCenter.getInstance().host_normal;
		}else{
			host = DataCenter.getInstance().host_test;
		}
	    init();
	}
	
	public void init(){
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		imageLoader = new ImageLoader(this);
		my_comment_title_back_btn = (Button)findViewById(R.id.my_comment_title_back_btn);
		my_comment_title_name_up = (TextView)findViewById(R.id.my_comment_title_name_up);
		my_comment_title_name_down = (TextView)findViewById(R.id.my_comment_title_name_down);
		my_comment_head_img = (ImageView)findViewById(R.id.my_comment_head_img);
		my_comment_user_name = (TextView)findViewById(R.id.my_comment_user_name);
		my_comment_score_text1 = (TextView)findViewById(R.id.my_comment_score_text1);
		my_comment_score_text2 = (TextView)findViewById(R.id.my_comment_score_text2);
		my_comment_content = (TextView)findViewById(R.id.my_comment_content);
		my_comment_counts = (TextView)findViewById(R.id.my_comment_counts);
		my_comment_list = (ListView)findViewById(R.id.my_comment_list);
		my_comment_edit_text = (EditText)findViewById(R.id.my_comment_edit_text);
		my_comment_send_btn = (Button)findViewById(R.id.my_comment_send_btn);
		
		my_comment_head_img.setOnClickListener(clickListener);
		/*title*/
		my_comment_title_name_up.setText(CurriculumName);
		my_comment_title_name_down.setText(CurriculumEnglishName);
		imageLoader.DisplayImage(PhotoPath, my_comment_head_img, 100);
		
		my_comment_user_name.setText(ScoreUser);
		// A SignStatus of "1" colours both parts of the score green; any other value, including an
		// empty one, colours them orange.
		if(SignStatus.equals("1")){
			my_comment_score_text1.setTextColor(getResources().getColor(R.color.score_green));
			my_comment_score_text2.setTextColor(getResources().getColor(R.color.score_green));
		}else{
			my_comment_score_text1.setTextColor(getResources().getColor(R.color.score_orange));
			my_comment_score_text2.setTextColor(getResources().getColor(R.color.score_orange));
		}
		// The split below needs a "." followed by at least two characters, so an empty score
		// becomes "0.00" first; for example "4.50" shows "4" in the first view and ".50" in the
		// second.
		if(Score.equals("")){
			Score = "0.00";
		}
		my_comment_score_text1.setText(Score.substring(0, Score.indexOf(".")));
		my_comment_score_text2.setText(Score.substring(Score.indexOf("."), Score.indexOf(".")+3));
		my_comment_content.setText(Comment);
		// The list is still empty here, so the count reads 0 until the first fetch fills it.
		my_comment_counts.setText(getString(R.string.my_comment_reply) + "(" + commentdetailList.size() + ")");
		// Always-scroll transcript mode keeps the newest rows in view whenever the adapter reports
		// new data.
		my_comment_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		my_comment_title_back_btn.setOnClickListener(clickListener);
		my_comment_edit_text.addTextChangedListener(new SearchTextWatcher());
		my_comment_send_btn.setOnClickListener(clickListener);
		// Setting the listener makes the button clickable; it stays off until text is typed.
		my_comment_send_btn.setClickable(false);
		
		// The adapter also receives the edit box and the input manager, along with the user's
		// photo path.
		adapter = new MyCommentListAdapter(commentdetailList, MyPhotoPath, my_comment_edit_text, imm, this);
		my_comment_list.setAdapter(adapter);
		
		// The first fetch of replies starts only after the adapter is set, because updateView
		// calls notifyDataSetChanged on it.
		getCommentInfoRequest();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			// Views are matched by identity against the three fields that init assigned.
			if(v.equals(my_comment_title_back_btn)){
				finish();
			}else if(v.equals(my_comment_send_btn)){
				/**
				 * 发送评论信息接口
				 * http://ip:port/VMTService.ashx?Method=addMoreComment
				 * Parameter：ScoreID,Comment,CommentUser
				 */
				String url = "http://" + host + ":"
						+ DataCenter.getInstance().port + "/VMTService.ashx?Method=addMoreComment";
				sendCommentTask task = new sendCommentTask();
				task.execute(new String[]{url});
			}else if(v.equals(my_comment_head_img)){
				Intent i = new Intent(MyCommentActivity.this,MemberDetails.class);
				// AType "0" opens the member page as a teacher and "1" as a student; any other
				// value sends no MemberType, only the id and name.
				if(AType.equals("0")){
					i.putExtra("MemberType", "teacher");
				}else if(AType.equals("1")){
					i.putExtra("MemberType", "student");
				}
				i.putExtra("MemberID", AId);
				i.putExtra("MemberName", ScoreUser);
				startActivity(i);
			}
		}
		
	}; 
	
	public class SearchTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checks the field's full text rather than s, so a box holding only spaces still
			// counts as non-empty and enables sending.
			if(!my_comment_edit_text.getText().toString().equals("")){
				my_comment_send_btn.setBackgroundResource(R.drawable.login_btn);
				my_comment_send_btn.setClickable(true);
			}else{
				my_comment_send_btn.setBackgroundResource(R.drawable.my_comment_btn_gray);
				my_comment_send_btn.setClickable(false);
			}
		}
    }
	
	/**
	 * Returns "success" only when the server answers HTTP 200; any other status or any exception
	 * yields "fail".
	 */
	class sendCommentTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... Url) {
        	String result = "";
        	HttpPost httpPost=new HttpPost(Url[0]);
            HttpClient client = new DefaultHttpClient();
            
            HttpParams httpParameters = new BasicHttpParams();
            // Allows 10 seconds to connect and 30 seconds of socket inactivity before the request
            // fails.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
            httpPost.addHeader("Accept-Language", "zh-cn");
            httpPost.setParams(httpParameters);
            
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("ScoreID", ScoreID));
            // The comment text is read at send time, so whatever is in the box when the task runs
            // is what gets posted.
            params.add(new BasicNameValuePair("Comment", my_comment_edit_text.getText().toString()));
            params.add(new BasicNameValuePair("CommentUser", DataCenter.getInstance().SAMAccountName));
            Log.i("MyCommentActivity", "sendCommentTask --- ScoreID = " + ScoreID);
            
            try {
            	// Form fields are URL-encoded as UTF-8 so non-ASCII comment text arrives intact.
            	httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				HttpResponse loginResponse = client.execute(httpPost);

				Log.i("MyCommentActivity", "sendComment Code : " + loginResponse.getStatusLine().getStatusCode());
				if (loginResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = "success";
				} else {
					result = "fail";
				}
			} catch (Exception e) {
				Log.i("MyCommentActivity", "" + e);
				result = "fail";
			} finally {
				// A new client is built for each send, and its connections are shut down whether
				// the request succeeded or threw.
				client.getConnectionManager().shutdown();
			}
            
            return result;
        }

        protected void onPostExecute(String result) {
        	// On success the box is cleared, which also greys out and disables the send button
        	// through SearchTextWatcher, and the thread is fetched again to show the new reply.
        	if(result.equals("success")){
				my_comment_edit_text.setText("");
				Toast.makeText(MyCommentActivity.this, getString(R.string.set_score_successed), Toast.LENGTH_LONG).show();
				imm.hideSoftInputFromWindow(my_comment_edit_text.getWindowToken(), 0);//隐藏键盘 
				getCommentInfoRequest();
			}else{
				Toast.makeText(MyCommentActivity.this, getString(R.string.set_score_failed), Toast.LENGTH_LONG).show();
			}
        }
	}
	
	/**
	 * Builds a GET URL carrying the current account name and ScoreID, then runs a
	 * getCommentInfoApp on a new Thread so the network call stays off the calling thread.
	 */
	private void getCommentInfoRequest() {
		/**
		 * 获取评论信息接口
		 * http://ip:port/VMTService.ashx?Method=getAttacheComments
		 * Parameter：username,scoreid
		 */
		String url = "http://" + host + ":"
				+ DataCenter.getInstance().port + "/VMTService.ashx?Method=getAttacheComments&username=" + DataCenter.getInstance().SAMAccountName 
				+ "&scoreid=" + ScoreID;
		HttpClientConnection conn = new HttpClientConnection();
		conn.get(url);
		getCommentInfoApp request = new getCommentInfoApp(this,
				conn);
		Thread t = new Thread(request);
		t.start();
	}

	/**
	 * 申请获取评论信息
	 */
	private class getCommentInfoApp extends HttpApplication {

		public getCommentInfoApp(Context context, HttpClientConnection conn) {
			super(context, conn, false, R.string.loading);
		}

		@Override
		public void receiveData(String receiveString) throws Exception {
			// Parsing stores its result in the MyCommentStruct singleton; updateView reads it from
			// there rather than from this method.
			MyCommentParse parse = new MyCommentParse(receiveString);
			parse.getData();
		}

		@Override
		public void updateView(Context context) {
			String flag = MyCommentStruct.getInstance().Flag;
			
			// Rows are copied only when Flag ends in "S"; otherwise the current rows and count
			// stay unchanged.
			if (flag.endsWith("S")) {
				// Clearing first keeps a refetch from appending duplicates of rows that are
				// already shown.
				commentdetailList.clear();
				for(int i=0; i<MyCommentStruct.getInstance().detailList.size(); i++){
					commentdetailList.add(MyCommentStruct.getInstance().detailList.get(i));
				}
				
				adapter.notifyDataSetChanged();
				
				my_comment_counts.setText(getString(R.string.my_comment_reply) + "(" + commentdetailList.size() + ")");
			}
		}
	}
}
