/*
 * Shows one video course: on start it fetches the course details and the grade-item list, each on
 * its own thread. Once the details arrive, it fills the header views and then fetches the first
 * page of comments. Each request is an HttpApplication subclass: its receiveData parses the
 * response into a shared singleton (CourseDetailsStruct, CourseDetailsCommentStruct,
 * SetInfoStruct) or into a field, and its updateView reads that back into the screen. A single
 * click listener routes every button: collecting, rating, loading more comments, playing the
 * video, and the comment popup's cancel and announce buttons. The flags isCollection and
 * commentFlag mirror the server's answer and are set again each time the details are reloaded.
 */
package com.aldemex.course.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.base.BaseActivity;
import com.aldemex.base.BaseEntity;
import com.aldemex.course.R;
import com.aldemex.course.adapter.CourseCommentListAdapter;
import com.aldemex.course.adapter.SuperAdapter;
import com.aldemex.course.adapter.ViewHolder;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.CourseDetailsCommentParse;
import com.aldemex.course.parse.CourseDetailsCommentStruct;
import com.aldemex.course.parse.CourseDetailsStruct;
import com.aldemex.course.parse.GradeItem;
import com.aldemex.course.parse.GrandeList;
import com.aldemex.course.parse.SetInfoParse;
import com.aldemex.course.parse.SetInfoStruct;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.util.MyListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCourseDetailsActivity extends BaseActivity {
    private Button course_details_title_back_btn;
    private Button course_details_title_home_btn;
    private Button course_details_gray_pingfen_btn;
    private Button course_details_gray_ganxingqu_btn;
    private ImageView course_details_img;
    private TextView course_details_title_name_up;
    private TextView course_details_total_score_text1;
    private TextView course_details_total_score_text2;
    private TextView course_details_course_manager_text1;
    private TextView course_video_details_course_clicks_text1;
    private TextView course_details_teacher_name_text;
    private TextView course_details_address_text;
    private TextView course_details_des_text;
    private TextView course_details_xilie_name_text;
    private MyListView course_details_comment_list;
    private RelativeLayout course_details_xilie_lay;
    private RelativeLayout course_details_teacher_lay;
    private RelativeLayout course_details_xilie_text_lay;
    private RelativeLayout course_details_des_lay;
    private RelativeLayout comment_lay;
    private ImageView course_details_des_down_img;
    private Button course_video_play_btn;

    private Button cancelBtn, announceBtn;
    private CheckBox course_details_comment_cbox;
    private EditText coures_details_comment_edit;
    private ImageView course_details_pinglun_img;

    /**
     * Kind of the last setInfoRequest ("ganxingqu" for collecting, "qiandao" for sign-up);
     * setInfoApp.updateView reads it to decide which result to show, so it must be set before the
     * request thread starts.
     */
    private String actType;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    private PopupWindow comment_window;
    private CourseCommentListAdapter adapter;
    /**
     * Backing list of the comment adapter; the first page replaces its contents and each later
     * page is appended, so its size is the number of comments loaded so far.
     */
    private ArrayList<HashMap<String, String>> commentdetailList;
    /**
     * Course number taken from the launching Intent; it goes into every request URL built here.
     */
    private String courseno;
    /**
     * True when the server reported CollectionStatus "1"; flipped by setInfoApp after a successful
     * collect request and sent back as collectionstatus on the next click.
     */
    private boolean isCollection = false;
    private boolean isApply = false;
    private TextView course_details_comment_edit_size;

    /**
     * Default Paint used only to measure the summary text width and decide whether the expand
     * arrow is needed.
     */
    private Paint paint = new Paint();
    /**
     * Whether the summary is currently shown in full (multi-line) rather than as one ellipsized
     * line; toggled by tapping the summary layout.
     */
    private boolean textExpand = false;
    private String host = "";
    // 添加评论底部
    private View footer;
    private TextView footer_text;
    private LinearLayout footer_lay;
    /**
     * Zero-based page index of the last comment page requested; reset to 0 on a fresh load and
     * advanced by loadMoreRequest.
     */
    private int index;
    // 添加评论flag
    private boolean commentFlag = false;
    // 二维码扫描
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private float myScore = 0.0f;

    // 多维度评分
    private MyListView gradeListView;
    /**
     * Grade items filled by GetGradeItemListApp and shared with GradeAdapter; saveComment walks it
     * in the same order as the rating rows.
     */
    private List<GradeItem> gradeItems = new ArrayList<GradeItem>();
    private GradeAdapter gradeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_video_details);
        // Registers this screen with ExitApplication's activity list.
        ExitApplication.getInstance().addActivity(this);

        // getExtras() is read without a null check, so the launching Intent must carry a
        // "courseno" extra.
        this.courseno = getIntent().getExtras().getString("courseno");

        // Any addressStyle other than "normal" selects the test host.
        if (LoginActivity.addressStyle.equals("normal")) {
            host = DataCenter.getInstance().host_normal;
        } else {
            host = DataCenter.getInstance().host_test;
        }
        imageLoader = new ImageLoader(this);

        course_details_title_back_btn = (Button) findViewById(R.id.course_video_details_title_back_btn);
        course_details_title_home_btn = (Button) findViewById(R.id.course_video_details_title_home_btn);
        course_details_gray_ganxingqu_btn = (Button) findViewById(R.id.course_video_details_gray_ganxingqu_btn);
        course_details_gray_pingfen_btn = (Button) findViewById(R.id.course_video_details_gray_pingfen_btn);
        course_details_img = (ImageView) findViewById(R.id.course_video_details_img);
        course_details_title_name_up = (TextView) findViewById(R.id.course_video_details_title_name_up);
        course_details_total_score_text1 = (TextView) findViewById(R.id.course_video_details_total_score_text1);
        course_details_total_score_text2 = (TextView) findViewById(R.id.course_video_details_total_score_text2);
        course_details_course_manager_text1 = (TextView) findViewById(R.id.course_video_details_course_manager_text1);
        course_video_details_course_clicks_text1 = (TextView) findViewById(R.id.course_video_details_course_clicks_text1);
        course_details_teacher_name_text = (TextView) findViewById(R.id.course_video_details_teacher_name_text);
        course_details_address_text = (TextView) findViewById(R.id.course_video_details_address_text);
        course_details_des_text = (TextView) findViewById(R.id.course_video_details_des_text);
        course_details_xilie_name_text = (TextView) findViewById(R.id.course_video_details_xilie_name_text);
        course_details_comment_list = (MyListView) findViewById(R.id.course_video_details_comment_list);
        course_details_xilie_lay = (RelativeLayout) findViewById(R.id.course_video_details_xilie_lay);
        course_details_teacher_lay = (RelativeLayout) findViewById(R.id.course_video_details_teacher_lay);
        course_details_xilie_text_lay = (RelativeLayout) findViewById(R.id.course_video_details_xilie_text_lay);
        comment_lay = (RelativeLayout) findViewById(R.id.course_video_comment_lay);
        course_details_des_lay = (RelativeLayout) findViewById(R.id.course_video_details_des_lay);
        course_details_des_down_img = (ImageView) findViewById(R.id.course_video_details_des_down_img);

        course_video_play_btn = (Button) findViewById(R.id.course_video_play_btn);
        // 添加评论底部
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        footer_lay = (LinearLayout) footer.findViewById(R.id.footer_lay);
        footer_text = (TextView) footer.findViewById(R.id.footer_text);

        // 让页面到最顶部
        course_details_img.setFocusable(true);
        course_details_img.setFocusableInTouchMode(true);
        course_details_img.requestFocus();

        course_details_title_back_btn.setOnClickListener(clickListener);
        course_details_title_home_btn.setOnClickListener(clickListener);
        course_details_xilie_lay.setOnClickListener(clickListener);
        course_details_teacher_lay.setOnClickListener(clickListener);
        course_details_des_lay.setOnClickListener(clickListener);
        course_details_gray_ganxingqu_btn.setOnClickListener(clickListener);
        course_details_gray_pingfen_btn.setOnClickListener(clickListener);
        course_video_play_btn.setOnClickListener(clickListener);
        course_details_comment_list.setOnScrollListener(scrollListener);
        course_details_comment_list.setOnItemClickListener(itemClickListener);
        course_details_comment_list.setOnItemSelectedListener(itemSelectListener);
        footer_lay.setOnClickListener(clickListener);

        // The footer is added before any adapter is set (the adapter is attached later in
        // GetInfoApp.updateView), which older ListView versions require for footers.
        course_details_comment_list.addFooterView(footer);
        // The footer starts hidden; onScroll shows it only when more comments exist on the server
        // than are loaded.
        footer_lay.setVisibility(View.GONE);
        commentdetailList = new ArrayList<HashMap<String, String>>();

        createDialog();
        // Paging starts from page 0 before any request runs.
        index = 0;
        // The details request is the start of a chain: its updateView attaches the comment adapter
        // and then requests the first comment page.
        getInfoRequest();
        // Runs independently of the details request; its updateView builds the comment popup, so
        // the popup fields stay null until this response is handled.
        getGradeItemList();
    }

    // 创建进度条
    private void createDialog() {
        progressDialog = new ProgressDialog(VideoCourseDetailsActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * Builds the comment popup and looks up its controls into fields that saveComment and the
     * click listener use later; the popup is rebuilt each time the grade items are loaded.
     */
    private void initPopWindow() {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.pinglun_dialog_lay, null);
        comment_window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        comment_window.setAnimationStyle(R.style.PinglunPopupAnimation);
        comment_window.setOutsideTouchable(false);
        comment_window.setFocusable(true);
        // A background drawable is needed for a focusable PopupWindow to be dismissable with Back
        // on older Android versions.
        comment_window.setBackgroundDrawable(new BitmapDrawable());
        gradeListView = (MyListView) layout.findViewById(R.id.gradeListView);

        // The adapter shares the gradeItems list, so notifyDataSetChanged after filling it shows
        // one rating row per item.
        gradeAdapter = new GradeAdapter(this, gradeItems, R.layout.item_grade);
        gradeListView.setAdapter(gradeAdapter);
        cancelBtn = (Button) layout.findViewById(R.id.course_details_comment_cancel_btn);
        announceBtn = (Button) layout.findViewById(R.id.course_details_comment_announce_btn);
        course_details_pinglun_img = (ImageView) layout.findViewById(R.id.course_details_pinglun_img);
        coures_details_comment_edit = (EditText) layout.findViewById(R.id.coures_details_comment_edit);
        course_details_comment_cbox = (CheckBox) layout.findViewById(R.id.course_details_comment_cbox);
        course_details_comment_edit_size = (TextView) layout.findViewById(R.id.course_details_comment_edit_size);
        // The remaining-characters counter starts at the same 200-character limit that
        // MaxLengthWatcher enforces.
        course_details_comment_edit_size.setText("200");
        myScore = 0.0f;
        coures_details_comment_edit.setHint(R.string.course_details_comment_edit_hint1);
        coures_details_comment_edit.addTextChangedListener(new MaxLengthWatcher());
        cancelBtn.setOnClickListener(clickListener);
        announceBtn.setOnClickListener(clickListener);
    }

    // 获取多维度评分
    private void getGradeItemList() {
        // The grade items are requested per user name only; they do not depend on the course.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getGradeItemList&username=" + DataCenter.getInstance().SAMAccountName;
        Log.i("tbg", "url=" + url);
        HttpClientConnection connection = new HttpClientConnection();
        connection.get(url);
        GetGradeItemListApp app = new GetGradeItemListApp(this, connection);
        new Thread(app).start();
    }

    // 提交评论
    private void saveComment() {
        String name_null = "";
        // IsAnonymous is sent as "1" when the checkbox is ticked, otherwise "0".
        if (course_details_comment_cbox.isChecked()) {
            name_null = "1";
        } else {
            name_null = "0";
        }

        // Grade is built as "id,rating;" pairs; for example, items 7 and 9 rated 4.0 and 3.5 give
        // "7,4.0;9,3.5;".
        StringBuffer grade = new StringBuffer();
        for (int i = 0; i < gradeItems.size(); i++) {
            // Rating rows are matched to gradeItems by child position in gradeListView, so row i
            // must belong to item i.
            View view = gradeListView.getChildAt(i);
            RatingBar course_details_ratingbar = (RatingBar) view.findViewById(R.id.course_details_ratingbar);
            grade.append(gradeItems.get(i).getID() + ",");
            grade.append(course_details_ratingbar.getRating() + ";");

            // Any unrated item (rating 0) stops the submit with a hint before the popup is
            // dismissed, so the user can still finish rating.
            if (course_details_ratingbar.getRating() == 0) {
                Toast.makeText(this, R.string.comment_hint_zero, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The popup closes only after every item has a non-zero rating.
        comment_window.dismiss();

        String com1 = "";
        try {
            // Only the comment text is URL-encoded; if UTF-8 is unsupported, com1 stays empty and
            // an empty comment is sent.
            com1 = URLEncoder.encode(coures_details_comment_edit.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The comment is sent as a GET query, with the grade string appended as built.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=saveComment&ScoreUser=" + DataCenter.getInstance().SAMAccountName
                + "&Grade=" + grade + "&CurriculumID=" + courseno + "&Comment=" + com1 + "&IsAnonymous=" + name_null;
        Log.i("tbg", "url=" + url);
        HttpClientConnection connection = new HttpClientConnection();
        connection.get(url);
        saveCommentApp app = new saveCommentApp(this, connection);
        new Thread(app).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SCANNIN_GREQUEST_CODE:
            // RESULT_OK carries a scanned "result" string, which is sent as the signcode of a
            // signUP request with actType "qiandao".
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // 显示扫描到的内容
                Log.v("scan", "" + bundle.getString("result"));
                String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=signUP&username=" + DataCenter.getInstance().SAMAccountName
                        + "&courseid=" + courseno + "&signcode=" + bundle.getString("result");
                setInfoRequest(url, "qiandao");
            } else if (resultCode == 21) {
                getInfoRequest();
            }
            break;
        }
    }

    // 请求网络连接用于获取课程详情
    private void getInfoRequest() {
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getViedoInfo&username=" + DataCenter.getInstance().SAMAccountName + "&courseno="
                + courseno;
        HttpClientConnection connection = new HttpClientConnection();
        connection.get(url);
        GetInfoApp app = new GetInfoApp(this, connection);
        new Thread(app).start();
    }

    // 请求网络访问获取课程评论信息
    private void getCommentInfoRequest() {
        // The list starts again at page 0, so load more goes on from page 1.
        index = 0;
        // Always asks for page 0; the response replaces the whole comment list in
        // getCommentInfoApp.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseComment&username=" + DataCenter.getInstance().SAMAccountName
                + "&pageindex=" + 0 + "&courseno=" + courseno;
        HttpClientConnection connection = new HttpClientConnection();
        connection.get(url);
        getCommentInfoApp app = new getCommentInfoApp(this, connection);
        new Thread(app).start();
    }

    // 加载更多
    private void loadMoreRequest() {
        // index is advanced before the cap, so a request past the end asks for the last page
        // again.
        index++;
        // 页数
        int page = Integer.parseInt(CourseDetailsCommentStruct.getInstance().TotalCount.replace(" ", "")) / 10;
        // 有余数进一页
        if (Integer.parseInt(CourseDetailsCommentStruct.getInstance().TotalCount.replace(" ", "")) % 10 != 0) {
            page += 1;
        }
        // Worked example: TotalCount "25" gives 25/10 = 2, plus 1 for the remainder 5, so 3 pages;
        // index is capped at 2.
        if (index > page - 1) {
            index = page - 1;
        }
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseComment&username=" + DataCenter.getInstance().SAMAccountName
                + "&pageindex=" + index + "&courseno=" + courseno;
        HttpClientConnection connection = new HttpClientConnection();
        connection.get(url);
        loadMoreApp app = new loadMoreApp(this, connection);
        new Thread(app).start();
    }

    // 提交设置请求（收藏、签到）
    private void setInfoRequest(String url, String type) {
        // actType is a shared field, not a parameter of setInfoApp, so overlapping requests of
        // different kinds read whichever value was set last.
        actType = type;
        HttpClientConnection connection = new HttpClientConnection();
        connection.get(url);
        setInfoApp app = new setInfoApp(this, connection);
        new Thread(app).start();
    }

    /**
     * Builds one rating row per GradeItem: a RatingBar, two score labels and the item name.
     */
    private class GradeAdapter extends SuperAdapter<GradeItem> {

        public GradeAdapter(Context context, List<GradeItem> data, int layoutRes) {
            super(context, data, layoutRes);
        }

        @Override
        protected void setData(int pos, View convertView, final GradeItem itemData) {
            // Views come through ViewHolder.getView, which looks them up inside the recycled
            // convertView.
            final RatingBar course_details_ratingbar = (RatingBar) ViewHolder.getView(convertView, R.id.course_details_ratingbar);
            final TextView course_details_rating_score0 = (TextView) ViewHolder.getView(convertView, R.id.course_details_rating_score0);
            final TextView course_details_rating_score1 = (TextView) ViewHolder.getView(convertView, R.id.course_details_rating_score1);
            // A new listener is set on every bind, so a recycled row reports changes for the item
            // it now shows.
            course_details_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    String score = rating + "";
                    // Splits the float's text at the decimal point; for example, 3.5f gives "3.5",
                    // shown as "3" and ".5" (one digit after the point).
                    course_details_rating_score0.setText(score.substring(0, score.indexOf(".")));
                    course_details_rating_score1.setText(score.substring(score.indexOf("."), score.indexOf(".") + 2));
                }
            });

            TextView name = (TextView) ViewHolder.getView(convertView, R.id.name);
            name.setText(itemData.getItemName());
        }

    }

    /**
     * Keeps the comment at most 200 characters and shows how many characters remain.
     */
    public class MaxLengthWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int selEndIndex;
            String newStr;
            Editable editable = coures_details_comment_edit.getText();
            int len = editable.length();
            // Pasting 205 characters truncates to the first 200 and keeps the cursor at its old
            // end, or at 200 if it was beyond that.
            if (len > 200) {
                course_details_comment_edit_size.setText("0");
                selEndIndex = Selection.getSelectionEnd(editable);
                newStr = editable.toString().substring(0, 200);
                // setText re-enters this watcher with length 200, which takes the else branch and
                // sets the counter to 200 - 200 = "0" again.
                coures_details_comment_edit.setText(newStr);
                editable = coures_details_comment_edit.getText();
                int newLen = editable.length();
                // The cursor position can exceed the shortened text, so it is clamped before
                // setSelection to avoid an out-of-range index.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            } else {
                // Example: 150 characters typed leaves "50" in the counter.
                course_details_comment_edit_size.setText("" + (200 - editable.length()));
            }
        }
    }

    /**
     * Parses the getViedoInfo JSON into CourseDetailsStruct: Flag and ErrMsg from the top level,
     * and one map per entry of Result.ViedioInfo in infoList.
     */
    private class CourseVideoBean {
        private HashMap<String, String> infoMap;
        private String dataStr;

        public CourseVideoBean(String str) {
            dataStr = str;
        }

        public void getData() {
            // infoList is replaced before parsing, so a failed parse leaves it empty or partly
            // filled; GetInfoApp checks its size before reading entry 0.
            CourseDetailsStruct.getInstance().infoList = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataStr);
                // Flag is read first; if the text is not valid JSON, the JSONObject constructor
                // throws and Flag keeps whatever the previous response set.
                CourseDetailsStruct.getInstance().Flag = jsonObject.getString("Flag");
                CourseDetailsStruct.getInstance().ErrMsg = jsonObject.getString("ErrMsg");
                JSONObject object = jsonObject.getJSONObject("Result");
                JSONArray array = object.getJSONArray("ViedioInfo");
                // getString throws on a missing field, which ends the loop and drops that entry
                // and any later ones.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject infoObject = array.getJSONObject(i);
                    infoMap = new HashMap<String, String>();
                    String CurriculumEnglishName = infoObject.getString("CurriculumID");
                    String CurriculumName = infoObject.getString("CurriculumName");
                    String Lesson = infoObject.getString("ViewDioUrl");
                    String Score = infoObject.getString("Score");
                    String CurriculumPlace = infoObject.getString("Catagories");
                    String CurriculumSummary = infoObject.getString("CurriculumSummary");
                    String LecturerID = infoObject.getString("LecturerID");
                    String LecturerName = infoObject.getString("LecturerName");
                    String CourseID = infoObject.getString("CourseID");
                    String CourseName = infoObject.getString("CourseName");
                    String PhotoPath = infoObject.getString("PhotoPath");
                    String ScoreStatus = infoObject.getString("ScoreStatus");
                    String CollectionStatus = infoObject.getString("CollectionStatus");
                    String ScoreID = infoObject.getString("ScoreID");
                    String Comment = infoObject.getString("Comment");
                    String MyScore = infoObject.getString("MyScore");
                    String CommentUserPhoto = infoObject.getString("CommentUserPhoto");
                    String ModifyCommentsStatus = infoObject.getString("ModifyCommentsStatus");
                    String Clicks = infoObject.getString("Clicks");

                    // Server fields are stored under CourseDetailsStruct's key names, not their
                    // own: CurriculumID goes under CurriculumEnglishName, ViewDioUrl under Lesson,
                    // and Catagories under CurriculumPlace; Clicks uses the literal key "Clicks".
                    infoMap.put(CourseDetailsStruct.getInstance().CurriculumName, CurriculumName);
                    infoMap.put(CourseDetailsStruct.getInstance().CurriculumEnglishName, CurriculumEnglishName);
                    infoMap.put(CourseDetailsStruct.getInstance().Lesson, Lesson);
                    infoMap.put(CourseDetailsStruct.getInstance().Score, Score);
                    infoMap.put(CourseDetailsStruct.getInstance().CourseID, CourseID);
                    infoMap.put(CourseDetailsStruct.getInstance().CourseName, CourseName);
                    infoMap.put(CourseDetailsStruct.getInstance().CurriculumSummary, CurriculumSummary);
                    infoMap.put(CourseDetailsStruct.getInstance().CurriculumPlace, CurriculumPlace);
                    infoMap.put(CourseDetailsStruct.getInstance().LecturerName, LecturerName);
                    infoMap.put(CourseDetailsStruct.getInstance().LecturerID, LecturerID);
                    infoMap.put(CourseDetailsStruct.getInstance().PhotoPath, PhotoPath);
                    infoMap.put(CourseDetailsStruct.getInstance().ScoreStatus, ScoreStatus);
                    infoMap.put(CourseDetailsStruct.getInstance().CollectionStatus, CollectionStatus);
                    infoMap.put(CourseDetailsStruct.getInstance().ScoreID, ScoreID);
                    infoMap.put(CourseDetailsStruct.getInstance().Comment, Comment);
                    infoMap.put(CourseDetailsStruct.getInstance().MyScore, MyScore);
                    infoMap.put(CourseDetailsStruct.getInstance().CommentUserPhoto, CommentUserPhoto);
                    infoMap.put(CourseDetailsStruct.getInstance().ModifyCommentsStatus, ModifyCommentsStatus);
                    infoMap.put("Clicks", Clicks);

                    CourseDetailsStruct.getInstance().infoList.add(infoMap);
                }

            } catch (JSONException e) {
                // Errors are only logged, so the screen simply keeps its old content when the
                // response cannot be parsed.
                Log.e("tbg", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the grade items for the comment popup and builds the popup from them.
     */
    private class GetGradeItemListApp extends HttpApplication {

        public GetGradeItemListApp(Context context, HttpClientConnection connection) {
            super(context, connection, true, R.string.loading);
        }

        @Override
        public void receiveData(String receiveString) throws Exception {
            Gson gson = new Gson();
            BaseEntity<GrandeList> en = gson.fromJson(receiveString, new TypeToken<BaseEntity<GrandeList>>() {
            }.getType());
            // Items are added only on Flag "S" with a non-null Result; addAll appends, so a second
            // load would duplicate the rows.
            if ("S".equals(en.Flag) && en.Result != null) {
                gradeItems.addAll(en.Result.getGradeItemList());
            }
        }

        @Override
        public void updateView(Context context) {
            // The popup is built even when no items arrived, giving a popup with no rating rows.
            initPopWindow();
            gradeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the course details and fills every header view from entry 0 of infoList, then starts
     * the comment load.
     */
    private class GetInfoApp extends HttpApplication {

        public GetInfoApp(Context context, HttpClientConnection connection) {
            super(context, connection, true, R.string.loading);
        }

        @Override
        public void receiveData(String receiveString) throws Exception {
            // 调用json解析
            CourseVideoBean parse = new CourseVideoBean(receiveString);
            parse.getData();
        }

        @Override
        public void updateView(Context context) {
            // endsWith("S") treats any Flag ending in S as success; nothing is shown on failure or
            // when infoList is empty.
            if (CourseDetailsStruct.getInstance().Flag.endsWith("S")) {
                ArrayList<HashMap<String, String>> infoList = CourseDetailsStruct.getInstance().infoList;
                if (infoList.size() != 0) {
                    String Score = CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().Score);
                    // An empty score is shown as "0.00", that is "0" and ".00".
                    if (Score.equals("")) {
                        Score = "0.00";
                    }
                    imageLoader.DisplayImage(CourseDetailsStruct.getInstance().infoList.get(0).get("PhotoPath"), course_details_img, 100);
                    course_details_title_name_up.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumName));
                    // 截取字符串的个数
                    course_details_total_score_text1.setText(Score.substring(0, Score.indexOf(".")));
                    // The score is split at the point into whole and fraction parts; for example,
                    // "4.50" shows "4" and ".50". The text needs at least two digits after the
                    // point, or substring throws.
                    course_details_total_score_text2.setText(Score.substring(Score.indexOf("."), Score.indexOf(".") + 3));
                    // 讲师
                    course_details_course_manager_text1.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().LecturerName));
                    // 点击数
                    course_video_details_course_clicks_text1.setText(CourseDetailsStruct.getInstance().infoList.get(0).get("Clicks"));

                    course_details_teacher_name_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().LecturerName));
                    course_details_address_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumPlace));
                    course_details_xilie_name_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CourseName));
                    course_details_des_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumSummary));

                    // The expand arrow appears only when the summary, measured with a default
                    // Paint, is wider than the TextView.
                    if ((int) paint.measureText(course_details_des_text.getText().toString()) > course_details_des_text.getWidth()) {
                        course_details_des_down_img.setVisibility(View.VISIBLE);
                    } else {
                        course_details_des_down_img.setVisibility(View.GONE);
                    }

                    // 判断是否隐藏系列
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CourseID).equals("")) {
                        // An empty CourseID hides both series rows; otherwise both are shown and
                        // can be tapped.
                        course_details_xilie_lay.setVisibility(View.GONE);
                        course_details_xilie_text_lay.setVisibility(View.GONE);
                    } else {
                        course_details_xilie_lay.setVisibility(View.VISIBLE);
                        course_details_xilie_text_lay.setVisibility(View.VISIBLE);
                    }

                    // 判断是否收藏
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CollectionStatus).equals("1")) {
                        // Collected state shows the blue background.
                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_blue);
                        course_details_gray_ganxingqu_btn.setClickable(true);
                        isCollection = true;
                    } else {
                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_s);
                        course_details_gray_ganxingqu_btn.setClickable(true);
                        isCollection = false;
                    }

                    // 判断是否已评论
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ScoreStatus).equals("2")) {
                        course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_comment_btn_blue);
                        course_details_gray_pingfen_btn.setClickable(true);
                        commentFlag = true;
                    } else {
                        course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_lay_pingfen_btn);
                        course_details_gray_pingfen_btn.setClickable(true);
                        commentFlag = false;
                    }

                    // A new adapter is created on every details load, bound to the same
                    // commentdetailList.
                    adapter = new CourseCommentListAdapter(commentdetailList, VideoCourseDetailsActivity.this);
                    course_details_comment_list.setAdapter(adapter);
                    // The comment fetch starts only after a successful details load with at least
                    // one entry.
                    getCommentInfoRequest();
                }
            }
        }
    }

    // 获取评论信息
    private class getCommentInfoApp extends HttpApplication {
        /**
         * Replaces the comment list with page 0 and hides the comment section when it is empty.
         */
        public getCommentInfoApp(Context context, HttpClientConnection connection) {
            super(context, connection, false, R.string.loading);
        }

        @Override
        public void receiveData(String receiveString) throws Exception {
            // 调用json解析
            CourseDetailsCommentParse parse = new CourseDetailsCommentParse(receiveString);
            parse.getData();
        }

        @Override
        public void updateView(Context context) {
            // On success, the list is cleared and refilled from
            // CourseDetailsCommentStruct.detailList, the page just parsed.
            if (CourseDetailsCommentStruct.getInstance().Flag.endsWith("S")) {
                commentdetailList.clear();
                for (int i = 0; i < CourseDetailsCommentStruct.getInstance().detailList.size(); i++) {
                    commentdetailList.add(CourseDetailsCommentStruct.getInstance().detailList.get(i));
                }
                adapter.notifyDataSetChanged();
                // The comment section is hidden when the first page has no comments.
                if (CourseDetailsCommentStruct.getInstance().detailList.size() == 0) {
                    comment_lay.setVisibility(View.GONE);
                } else {
                    comment_lay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 加载更多
    private class loadMoreApp extends HttpApplication {
        /**
         * Appends the next comment page to the list and resets the footer.
         */
        public loadMoreApp(Context context, HttpClientConnection connection) {
            super(context, connection, false, R.string.loading);
        }

        @Override
        public void receiveData(String receiveString) throws Exception {
            // 调用json解析
            CourseDetailsCommentParse parse = new CourseDetailsCommentParse(receiveString);
            parse.getData();
        }

        @Override
        public void updateView(Context context) {
            if (CourseDetailsCommentStruct.getInstance().Flag.endsWith("S")) {
                // Rows are appended without checking for duplicates, so a repeated request for the
                // last page adds its comments again.
                for (int i = 0; i < CourseDetailsCommentStruct.getInstance().detailList.size(); i++) {
                    commentdetailList.add(CourseDetailsCommentStruct.getInstance().detailList.get(i));
                }
                adapter.notifyDataSetChanged();
                // The footer is hidden after a successful load; onScroll shows it again when more
                // comments remain.
                footer_lay.setVisibility(View.GONE);
            }
            // The footer text goes back to "load more" whether or not the request succeeded,
            // undoing the "loading" text set on click.
            footer_text.setText(R.string.click_load_more);
        }
    }

    // 提交评论
    private class saveCommentApp extends HttpApplication {
        /**
         * Holds the parsed reply between receiveData and updateView; only Flag is checked.
         */
        private BaseEntity<Object> en;

        public saveCommentApp(Context context, HttpClientConnection connection) {
            super(context, connection, true, R.string.loading);
        }

        @Override
        public void receiveData(String receiveString) throws Exception {
            Gson gson = new Gson();
            // Any JSON body is accepted, since Result is typed as Object.
            en = gson.fromJson(receiveString, new TypeToken<BaseEntity<Object>>() {
            }.getType());
        }

        @Override
        public void updateView(Context context) {
            // Success marks the course as commented and reloads the details, which also reloads
            // page 0 of the comments.
            if ("S".equals(en.Flag)) {
                course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_comment_btn_blue);
                course_details_gray_pingfen_btn.setClickable(true);
                commentFlag = true;
                Toast.makeText(VideoCourseDetailsActivity.this, getString(R.string.set_score_successed), Toast.LENGTH_LONG).show();
                getInfoRequest();
            } else {
                Toast.makeText(VideoCourseDetailsActivity.this, getString(R.string.set_score_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Interprets the reply to a collect or sign-up request using actType.
     */
    private class setInfoApp extends HttpApplication {
        public setInfoApp(Context context, HttpClientConnection connection) {
            super(context, connection, true, R.string.receving_data);
        }

        @Override
        public void receiveData(String receiveString) throws Exception {
            // 调用json解析
            SetInfoParse parse = new SetInfoParse(receiveString);
            parse.getData();
        }

        @Override
        public void updateView(Context context) {
            // Only "ganxingqu" changes the screen on success: it toggles isCollection and the
            // button background and shows a toast.
            if (SetInfoStruct.getInstance().Flag.endsWith("S")) {
                // The toast depends on the state before the request: if the course was collected,
                // the request cancelled it.
                if (actType.equals("ganxingqu")) {
                    if (isCollection) {
                        Toast.makeText(VideoCourseDetailsActivity.this, R.string.already_cancel_shoucang, Toast.LENGTH_SHORT).show();
                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_s);
                        isCollection = false;
                    } else {
                        Toast.makeText(VideoCourseDetailsActivity.this, R.string.already_do_shoucang, Toast.LENGTH_SHORT).show();
                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_blue);
                        isCollection = true;
                    }
                }
            } else {
                // On failure, "cancel_baoming" shows the server's ErrMsg; every other kind shows a
                // generic failure message.
                if (actType.equals("cancel_baoming")) {
                    Toast.makeText(VideoCourseDetailsActivity.this, SetInfoStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VideoCourseDetailsActivity.this, R.string.act_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Switches the list's descendant focusability as selection comes and goes, so that a selected
     * row's children can take focus.
     */
    private AdapterView.OnItemSelectedListener itemSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // With a selected item, descendants get focus only if the list itself does not want
            // it.
            parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the comment count belong to the footer row and are ignored.
            if (position < commentdetailList.size()) {
                Intent intent = new Intent();
                intent.setClass(VideoCourseDetailsActivity.this, MyCommentActivity.class);
                intent.putExtra("CurriculumName", CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumName));
                intent.putExtra("CurriculumEnglishName", CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumEnglishName));
                intent.putExtra("PhotoPath", commentdetailList.get(position).get("PhotoPath"));
                intent.putExtra("MyPhotoPath", CourseDetailsStruct.getInstance().infoList.get(0).get("CommentUserPhoto"));
                intent.putExtra("ScoreUser", commentdetailList.get(position).get("ScoreUser"));
                intent.putExtra("ScoreID", commentdetailList.get(position).get("ScoreID"));
                intent.putExtra("Score", commentdetailList.get(position).get("Score"));
                intent.putExtra("Comment", commentdetailList.get(position).get("Comment"));
                intent.putExtra("SignStatus", commentdetailList.get(position).get("SignStatus"));

                intent.putExtra("AType", commentdetailList.get(position).get("AType"));
                intent.putExtra("AId", commentdetailList.get(position).get("AId"));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

        }
    };

    /**
     * Shows the "load more" footer when the user reaches the end of the list and the server has
     * more comments than are loaded.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // TotalCount is null until the first comment response is parsed, so nothing happens
            // before then.
            if (CourseDetailsCommentStruct.getInstance().TotalCount != null) {
                int totalDateNum = Integer.parseInt(CourseDetailsCommentStruct.getInstance().TotalCount.replace(" ", ""));
                // totalItemCount includes the footer row. Example: 10 comments plus the footer
                // gives 11; with the last position 10 and TotalCount 25 > 10, the footer is shown.
                if ((course_details_comment_list.getLastVisiblePosition() + 1 == totalItemCount) && totalItemCount >= 10 && totalDateNum > commentdetailList.size()) {
                    footer_lay.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Dispatches by comparing the clicked view with each field; the popup buttons are null until
     * initPopWindow has run, so they cannot match before then.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back just finishes this screen.
            if (v.equals(course_details_title_back_btn)) {
                finish();
            } else if (v.equals(course_details_title_home_btn)) {
                Intent intent = new Intent();
                intent.setClass(VideoCourseDetailsActivity.this, TabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (v.equals(course_details_xilie_lay)) {
                Intent intent = new Intent();
                intent.setClass(VideoCourseDetailsActivity.this, CourseDetailsXiLie.class);
                // Opens the series screen with the CourseID from the loaded details, so this
                // layout must only be clickable after a successful load.
                intent.putExtra("CourseID", CourseDetailsStruct.getInstance().infoList.get(0).get("CourseID"));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

            else if (v.equals(course_details_teacher_lay)) {
                Intent intent = new Intent();
                intent.setClass(VideoCourseDetailsActivity.this, MemberDetails.class);
                intent.putExtra("MemberType", "teacher");
                intent.putExtra("MemberID", CourseDetailsStruct.getInstance().infoList.get(0).get("LecturerID"));
                intent.putExtra("MemberName", CourseDetailsStruct.getInstance().infoList.get(0).get("LecturerName"));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

            else if (v.equals(course_details_des_lay)) {
                // Toggles between a single ellipsized line with the arrow and full multi-line text
                // without it.
                if (textExpand) {
                    course_details_des_text.setSingleLine(true);
                    course_details_des_text.setEllipsize(TextUtils.TruncateAt.END);
                    course_details_des_down_img.setVisibility(View.VISIBLE);
                    textExpand = false;
                } else {
                    course_details_des_text.setSingleLine(false);
                    course_details_des_text.setEllipsize(null);
                    course_details_des_down_img.setVisibility(View.GONE);
                    textExpand = true;
                }
            }

            else if (v.equals(footer_lay)) {
                // The footer shows "loading" until loadMoreApp resets it.
                footer_text.setText(R.string.loading_more);
                loadMoreRequest();
            }

            else if (v.equals(course_details_gray_pingfen_btn)) {
                // A commented course ignores the tap; otherwise the comment screen's result comes
                // back in onActivityResult.
                if (!commentFlag) {
                    Intent intent = new Intent(VideoCourseDetailsActivity.this, CourseCommentActivity.class);
                    intent.putExtra("courseId", courseno);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }
            }

            else if (v.equals(course_details_gray_ganxingqu_btn)) {
                // The current state is sent ("1" when collected, else "0"); isCollection flips
                // only after the reply reports success.
                String collectionstatus = "0";
                if (isCollection) {
                    collectionstatus = "1";
                } else {
                    collectionstatus = "0";
                }
                String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=Upcollection&username=" + DataCenter.getInstance().SAMAccountName + "&courseid="
                        + courseno + "&collectionstatus=" + collectionstatus;
                setInfoRequest(url, "ganxingqu");
            }

            // 取消按钮
            else if (v.equals(cancelBtn)) {
                // Closes the popup without sending; the ratings and text stay in its views.
                comment_window.dismiss();
            }

            // 发表评论按钮
            else if (v.equals(announceBtn)) {
                saveComment();
            }

            else if (v == course_video_play_btn) {
                // Starts the player only after a successful details load, passing the ViewDioUrl
                // stored under Lesson and the course number.
                if (CourseDetailsStruct.getInstance().Flag.endsWith("S")) {
                    String viewDioUrl = CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().Lesson);
                    Intent i = new Intent(VideoCourseDetailsActivity.this, VideoPlayerActivity.class);
                    i.putExtra("videourl", viewDioUrl);
                    i.putExtra("CurriculumID", courseno);
                    Log.i("tbg", courseno);
                    startActivity(i);
                }
            }
        }
    };

    /**
     * send comment info to the server
     * 
     */
    class sendCommentTask extends AsyncTask<String, Integer, String> {
        /**
         * Posts the comment as a form over Apache HttpClient on a background thread and maps the
         * HTTP status to "success" or "fail" for onPostExecute.
         */
        @Override
        protected String doInBackground(String... url) {
            // s ends as "success" only for HTTP 200; any other status or any exception gives
            // "fail".
            String s = "";
            // The URL comes from the first execute argument.
            HttpPost post = new HttpPost(url[0]);
            HttpClient client = new DefaultHttpClient();

            // BasicHttpParams 可以设置为连接的相关属性
            final HttpParams params = new BasicHttpParams();

            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            // The connect timeout is 10 s and the socket read timeout is 30 s.
            HttpConnectionParams.setSoTimeout(params, 30000);

            // 向RUL请求头中添加属性
            post.addHeader("Accept-Language", "zh-cn");
            // 默认 连接参数
            post.setParams(params);

            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            // An existing comment is sent with ScoreID and capitalized field names; a new one is
            // sent with curriculum, lecturer and user fields in lower camel case.
            if (commentFlag) {

                parameters.add(new BasicNameValuePair("ScoreID", CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ScoreID)));
                parameters.add(new BasicNameValuePair("Comment", coures_details_comment_edit.getText().toString()));
                String name_null = "";
                if (course_details_comment_cbox.isChecked()) {
                    name_null = "1";
                } else {
                    name_null = "0";
                }
                parameters.add(new BasicNameValuePair("IsAnonymous", name_null));
            } else {
                // For a new comment, the same text is sent as both comment and lComment.
                parameters.add(new BasicNameValuePair("curriculumID", courseno));
                parameters.add(new BasicNameValuePair("comment", coures_details_comment_edit.getText().toString()));
                parameters.add(new BasicNameValuePair("lecturerID", CourseDetailsStruct.getInstance().infoList.get(0).get("LecturerID")));
                parameters.add(new BasicNameValuePair("lComment", coures_details_comment_edit.getText().toString()));
                String name_null = "";
                if (course_details_comment_cbox.isChecked()) {
                    name_null = "1";
                } else {
                    name_null = "0";
                }
                parameters.add(new BasicNameValuePair("isAnonymous", name_null));
                parameters.add(new BasicNameValuePair("scoreUser", DataCenter.getInstance().SAMAccountName));
            }
            try {
                // 设置HTTP POST请求参数必须用NameValuePair对象
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
                post.setEntity(entity);
                // 发送HTTP POST请求，根据返回的状态码判断是否成功
                HttpResponse response = client.execute(post);
                Log.i("CourseDetailsActivity", "sendComment Code : " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    s = "success";
                } else {
                    s = "fail";
                }
            } catch (Exception e) {
                Log.i("CourseDetailsActivity", e + "");
                // Network and encoding errors are logged and reported to the UI as "fail".
                s = "fail";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the shared progress dialog if one was created.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Success updates the rate button and commentFlag in the same way as saveCommentApp,
            // then reloads the details.
            if (result.equals("success")) {
                course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_comment_btn_blue);
                course_details_gray_pingfen_btn.setClickable(true);
                commentFlag = true;
                Toast.makeText(VideoCourseDetailsActivity.this, getString(R.string.set_score_successed), Toast.LENGTH_LONG).show();
                getInfoRequest();
            } else {
                Toast.makeText(VideoCourseDetailsActivity.this, getString(R.string.set_score_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
