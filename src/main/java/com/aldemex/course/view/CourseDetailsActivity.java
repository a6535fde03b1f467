/*
 * Shows one course, picked by the "courseno" extra, and lets the user act on it: register or
 * cancel, collect, sign in by scanning, rate and comment, read comments, and open course files.
 * Each server call builds a GET URL from host, port and the user name, wraps an
 * HttpClientConnection in an HttpApplication subclass and starts it on a new Thread. The subclass
 * parses the body in receiveData, mostly into shared singleton structs, and refreshes views in
 * updateView. The details response sets the button states and the flags isCollection, isApply and
 * commentFlag that later clicks read, and on success it requests the first comment page. Course
 * files are cached on external storage, downloaded on first use and opened through a viewer
 * intent.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.aldemex.course.adapter.CourseWareAdapter;
import com.aldemex.course.adapter.SuperAdapter;
import com.aldemex.course.adapter.ViewHolder;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.net.HttpApplication;
import com.aldemex.course.net.HttpClientConnection;
import com.aldemex.course.parse.CourseDetailsCommentParse;
import com.aldemex.course.parse.CourseDetailsCommentStruct;
import com.aldemex.course.parse.CourseDetailsParse;
import com.aldemex.course.parse.CourseDetailsStruct;
import com.aldemex.course.parse.CourseWare;
import com.aldemex.course.parse.CourseWareStruct;
import com.aldemex.course.parse.GradeItem;
import com.aldemex.course.parse.GrandeList;
import com.aldemex.course.parse.SetInfoParse;
import com.aldemex.course.parse.SetInfoStruct;
import com.aldemex.course.util.ExitApplication;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.util.MyIntent;
import com.aldemex.course.util.MyListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class CourseDetailsActivity extends BaseActivity {
    private Button course_details_title_back_btn;
    private Button course_details_title_home_btn;
    private Button course_details_gray_ganxingqu_btn;
    private Button course_details_gray_pingfen_btn;
    private Button course_details_gray_baoming_btn;
    private Button course_details_gray_qiandao_btn;
    private ImageView course_details_img;
    private TextView course_details_title_name_up;
    private TextView course_details_title_name_down;
    private TextView course_details_total_score_text1;
    private TextView course_details_total_score_text2;
    private TextView course_details_course_manager_text1;
    private TextView course_details_course_teacher_text1;
    private TextView course_details_course_time_text1;
    private TextView course_details_course_date_text1;
    private TextView course_details_teacher_name_text;
    private TextView course_details_address_text;
    private TextView course_details_des_text;
    private TextView course_details_xilie_name_text;
    private TextView course_details_comment_edit_size;
    private RelativeLayout course_details_xilie_lay;
    private RelativeLayout course_details_xilie_text_lay;
    private RelativeLayout course_details_des_lay;
    private ImageView course_details_des_down_img;
    private RelativeLayout course_details_teacher_lay;
    /**
     * Gets its footer row in onCreate; its adapter is created again on every successful details
     * refresh in getInfoApp.
     */
    private MyListView course_details_comment_list;
    private CourseCommentListAdapter adapter;
    private MyListView courseWareListView;
    private CourseWareAdapter courseWareAdapter;
    private LinearLayout courseware_linlay;
    private MyListView gradeListView;
    private GradeAdapter gradeAdapter;
    private ImageLoader imageLoader;

    private RelativeLayout comment_lay;
    private ProgressDialog progressDialog;

    /**
     * Mirrors CollectionStatus "1" from the details response and flips after each successful
     * collect request; the collect click sends it to the server as collectionstatus.
     */
    private boolean isCollection = false;
    /**
     * True when ApplyStatus is "2" or "3", or after a successful registration; the register button
     * reads it to choose between registering and cancelling.
     */
    private boolean isApply = false;
    /**
     * Type of the most recent setInfoRequest, read by setInfoApp when the response arrives; a
     * second request sent before the first answers overwrites it.
     */
    private String actType;

    /**
     * A default Paint, used only to measure the description text; it uses its own default text
     * size, not the TextView's.
     */
    private Paint paint = new Paint();
    /**
     * True while the description shows all its lines; toggled by clicks on the description row.
     */
    private boolean textExpand = false;

    /**
     * Rows shared with CourseCommentListAdapter: the first comment page replaces them, each later
     * page is appended.
     */
    private ArrayList<HashMap<String, String>> commentdetailList;

    private String host = "";
    private String courseno;
    private int fromFlag;

    /**
     * Set from ScoreStatus "2" or after a successful save; while true the rating button opens
     * nothing, and sendCommentTask posts an update keyed by ScoreID instead of a new comment.
     */
    private boolean commentFlag = false; // 是否已评论

    /**
     * Only reset to 0 by initPopWindow.
     */
    private float myScore = 0;

    private List<CourseWare> courseWareList = new ArrayList<CourseWare>();

    private List<GradeItem> gradeItems = new ArrayList<GradeItem>();

    private View footer;
    private LinearLayout footer_lay;
    private TextView footer_text;
    /**
     * Zero-based comment page last requested: getCommentInfoRequest sets it to 0 and each
     * loadMoreRequest moves it up by one, capped at the last page.
     */
    private int index;

    /**
     * Same object as this activity; downFile uses it for its dialog and to finish the screen on
     * cancel.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_details);

        ExitApplication.getInstance().addActivity(this);

        context = this;

        // The launching intent must carry extras; courseno goes into nearly every URL built here,
        // and fromFlag defaults to 0 when absent.
        Bundle bundle = getIntent().getExtras();
        courseno = bundle.getString("courseno");
        fromFlag = bundle.getInt("fromFlag", 0);

        // The value "normal" picks host_normal; any other value picks host_test.
        if (LoginActivity.addressStyle.equals("normal")) {
            host = DataCenter.getInstance().host_normal;
        } else {
            host = DataCenter.getInstance().host_test;
        }

        // The adapter is built over courseWareList itself, so getInfoApp can clear and refill that
        // list and call notifyDataSetChanged to show new files.
        courseWareAdapter = new CourseWareAdapter(this, courseWareList, R.layout.item_course_ware);
        imageLoader = new ImageLoader(this);
        courseWareListView = (MyListView) findViewById(R.id.courseware);
        courseWareListView.setAdapter(courseWareAdapter);
        courseWareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped file's stored name, download URL and ID; checkFileExist opens
                // a cached copy or downloads it first.
                checkFileExist(courseWareList.get(position).NewFileName, courseWareList.get(position).SaveFileURL, courseWareList.get(position).ID);
            }
        });

        courseware_linlay = (LinearLayout) findViewById(R.id.courseware_linlay);

        course_details_title_back_btn = (Button) findViewById(R.id.course_details_title_back_btn);
        course_details_title_home_btn = (Button) findViewById(R.id.course_details_title_home_btn);
        course_details_gray_ganxingqu_btn = (Button) findViewById(R.id.course_details_gray_ganxingqu_btn);
        course_details_gray_pingfen_btn = (Button) findViewById(R.id.course_details_gray_pingfen_btn);
        course_details_gray_baoming_btn = (Button) findViewById(R.id.course_details_gray_baoming_btn);
        course_details_gray_qiandao_btn = (Button) findViewById(R.id.course_details_gray_qiandao_btn);
        course_details_img = (ImageView) findViewById(R.id.course_details_img);
        course_details_title_name_up = (TextView) findViewById(R.id.course_details_title_name_up);
        course_details_title_name_down = (TextView) findViewById(R.id.course_details_title_name_down);
        course_details_total_score_text1 = (TextView) findViewById(R.id.course_details_total_score_text1);
        course_details_total_score_text2 = (TextView) findViewById(R.id.course_details_total_score_text2);
        course_details_course_manager_text1 = (TextView) findViewById(R.id.course_details_course_manager_text1);
        course_details_course_teacher_text1 = (TextView) findViewById(R.id.course_details_course_teacher_text1);
        course_details_course_time_text1 = (TextView) findViewById(R.id.course_details_course_time_text1);
        course_details_course_date_text1 = (TextView) findViewById(R.id.course_details_course_date_text1);
        course_details_teacher_name_text = (TextView) findViewById(R.id.course_details_teacher_name_text);
        course_details_address_text = (TextView) findViewById(R.id.course_details_address_text);
        course_details_des_text = (TextView) findViewById(R.id.course_details_des_text);
        course_details_xilie_name_text = (TextView) findViewById(R.id.course_details_xilie_name_text);

        course_details_comment_list = (MyListView) findViewById(R.id.course_details_comment_list);

        course_details_xilie_lay = (RelativeLayout) findViewById(R.id.course_details_xilie_lay);
        course_details_teacher_lay = (RelativeLayout) findViewById(R.id.course_details_teacher_lay);
        course_details_xilie_text_lay = (RelativeLayout) findViewById(R.id.course_details_xilie_text_lay);
        comment_lay = (RelativeLayout) findViewById(R.id.comment_lay);
        course_details_des_lay = (RelativeLayout) findViewById(R.id.course_details_des_lay);
        course_details_des_down_img = (ImageView) findViewById(R.id.course_details_des_down_img);

        // Inflated with no parent and added below as the last row of the comment list.
        footer = getLayoutInflater().inflate(R.layout.footer, null);
        footer_lay = (LinearLayout) footer.findViewById(R.id.footer_lay);
        footer_text = (TextView) footer.findViewById(R.id.footer_text);

        // 获取焦点
        course_details_img.setFocusable(true);
        // The image is made focusable in touch mode and takes focus, so it holds the focus when
        // the screen opens.
        course_details_img.setFocusableInTouchMode(true);
        course_details_img.requestFocus();

        // 监听
        course_details_title_back_btn.setOnClickListener(clickListener);
        course_details_title_home_btn.setOnClickListener(clickListener);
        course_details_xilie_lay.setOnClickListener(clickListener);
        course_details_teacher_lay.setOnClickListener(clickListener);
        course_details_des_lay.setOnClickListener(clickListener);
        course_details_gray_ganxingqu_btn.setOnClickListener(clickListener);
        course_details_gray_pingfen_btn.setOnClickListener(clickListener);
        course_details_gray_baoming_btn.setOnClickListener(clickListener);
        course_details_gray_qiandao_btn.setOnClickListener(clickListener);
        course_details_comment_list.setOnScrollListener(scrollListener);
        course_details_comment_list.setOnItemClickListener(itemClickListener);
        footer_lay.setOnClickListener(clickListener);

        // The footer is added before any adapter is set, since the adapter comes later in
        // getInfoApp; footer_lay is hidden so the row stays empty until the scroll listener shows
        // it.
        course_details_comment_list.addFooterView(footer);
        footer_lay.setVisibility(View.GONE);
        commentdetailList = new ArrayList<HashMap<String, String>>();
        // Builds the shared progress dialog; in this class only sendCommentTask.onPostExecute
        // dismisses it.
        createDialog();

        index = 0;

        // Both requests start at once on their own threads and do not wait on each other; the
        // comment popup is only built when the grade list answers.
        getInfoRequest();
        getGradeItemList();

    }

    /**
     * 初始化评论popwindow
     */
    private void initPopWindow() {
        // Builds the comment popup with one rating row per grade item; it runs from
        // GetGradeItemListApp.updateView, so cancelBtn, announceBtn, the editor, the checkbox and
        // gradeListView stay null until the grade list has arrived.
        LinearLayout mLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.pinglun_dialog_lay, null);
        comment_window = new PopupWindow(mLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        comment_window.setAnimationStyle(R.style.PinglunPopupAnimation);
        comment_window.setOutsideTouchable(false);
        comment_window.setFocusable(true);
        comment_window.setBackgroundDrawable(new BitmapDrawable());

        gradeListView = (MyListView) mLinearLayout.findViewById(R.id.gradeListView);
        gradeAdapter = new GradeAdapter(this, gradeItems, R.layout.item_grade);
        gradeListView.setAdapter(gradeAdapter);

        cancelBtn = (Button) mLinearLayout.findViewById(R.id.course_details_comment_cancel_btn);
        announceBtn = (Button) mLinearLayout.findViewById(R.id.course_details_comment_announce_btn);
        course_details_pinglun_img = (ImageView) mLinearLayout.findViewById(R.id.course_details_pinglun_img);
        coures_details_comment_edit = (EditText) mLinearLayout.findViewById(R.id.coures_details_comment_edit);
        course_details_comment_cbox = (CheckBox) mLinearLayout.findViewById(R.id.course_details_comment_cbox);
        course_details_comment_edit_size = (TextView) mLinearLayout.findViewById(R.id.course_details_comment_edit_size);

        // 初始化
        course_details_comment_edit_size.setText("200");
        myScore = 0;

        coures_details_comment_edit.addTextChangedListener(new MaxLengthWatcher());

        cancelBtn.setOnClickListener(clickListener);
        announceBtn.setOnClickListener(clickListener);
    }

    private void createDialog() {
        // One indeterminate dialog that the user cannot cancel, shared by the screen.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    // 判断是否存在
    private void checkFileExist(String fileName, String fileUri, String id) {
        // The local path is <external storage root>/wanke/<first six characters of
        // fileName>/<fileName>, and the two folders are created when missing; fileName needs at
        // least six characters, or substring throws.
        String sdDir = Environment.getExternalStorageDirectory().getPath();// 获取根目录
        String firePat = sdDir + "/wanke";
        File f = new File(firePat);
        if (!f.exists()) {
            f.mkdir();
        }

        // 年月
        String str = fileName.substring(0, 6);
        // For example a name "ABCDEFnotes.pdf" gives the subfolder "ABCDEF".
        String firePath2 = firePat + "/" + str;
        File file2 = new File(firePath2);
        // A prefix whose canonical path falls outside the base folder, such as one starting with
        // "..", is logged and the method returns without opening or downloading anything.
        if (!isInsideFolder(f, file2)) {
            Log.i("testhwb", "invalid file name: " + fileName);
            return;
        }
        if (!file2.exists()) {
            file2.mkdir();
            // The false argument applies write and read permission to all users, not only the
            // owner.
            file2.setWritable(true, false);
            file2.setReadable(true, false);
        }

        String firePath = firePath2 + "/" + fileName;
        Log.i("testhwb", firePath);

        // 判断是否存在

        File file = new File(firePath);
        // Checked again for the full name, since characters after the first six may also hold
        // separators or "..".
        if (!isInsideFolder(file2, file)) {
            Log.i("testhwb", "invalid file name: " + fileName);
            return;
        }
        // A file already on disk opens at once; no download happens and no click is reported for
        // it.
        if (file.exists()) {
            readFile(firePath);
        } else {
            // Only spaces are escaped to %20; every other character of the URL is passed as it is.
            fileUri = fileUri.replaceAll(" ", "%20");
            downFile(fileUri, firePath, id);
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The separator is
     * appended so that a sibling such as "/a/base2/x" is not taken as inside "/a/base", and the
     * base folder itself also returns false. Any IOException from resolving a path returns false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    protected void downFile(String url, final String filePa, final String id) {
        // Shows a horizontal progress dialog and downloads url to filePa with FinalHttp; the
        // dialog's button cancels it and also finishes this activity.
        final ProgressDialog pDialog = new ProgressDialog(context);
        FinalHttp finalHttp = new FinalHttp();
        pDialog.setMessage("打开中...");
        pDialog.setMax(100);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pDialog.cancel();
                ((Activity) context).finish();
            }
        });
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.show();
        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes the back key, so the dialog closes only through its
                // button or the download callbacks.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        finalHttp.download(url, filePa, new AjaxCallBack<File>() {
            public void onStart() {
                super.onStart();
            }

            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                Log.i("testhwb", "file download loading!");
                double currentSize = current;
                double countSize = count;

                // Doubles keep the ratio from becoming 0 through integer division: 512 bytes of
                // 2048 gives 0.25 * 100 = 25 percent.
                pDialog.setProgress((int) ((currentSize / countSize) * 100));
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The dialog is only closed when a failure message is present; with a null message
                // it stays on screen.
                if (strMsg != null) {
                    Log.i("testhwb", "file download fail!");
                    System.out.println(strMsg);
                    pDialog.cancel();
                }
            }

            public void onSuccess(File t) {
                super.onSuccess(t);
                Log.i("testhwb", "file download succesful!");
                // After a download the file is opened and then the courseware ID is reported
                // through clickNum, so clicks are counted only for downloads.
                pDialog.dismiss();
                readFile(filePa);
                clickNum(id);
            }
        });
    }

    private void readFile(String firePath) {
        Intent intent = null;
        // Picks the viewer by path suffix, compared case-sensitively and without the dot, so
        // "x.PDF" matches no branch; "ppt" cannot match "pptx", so both are listed.
        if (firePath.endsWith("pdf")) {

            intent = MyIntent.getPdfFileIntent(firePath);
        } else if (firePath.endsWith("ppt") || firePath.endsWith("pptx")) {
            intent = MyIntent.getPptFileIntent(firePath);
        } else if (firePath.endsWith("xls") || firePath.endsWith("xlsx")) {
            intent = MyIntent.getExcelFileIntent(firePath);
        } else if (firePath.endsWith("docx") || firePath.endsWith("doc")) {
            intent = MyIntent.getWordFileIntent(firePath);
        }
        // Any other kind of file has no viewer here and is not opened.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The same request code starts both CourseCommentActivity and CaptureActivity, so
     * onActivityResult tells the results apart only by resultCode.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String url;
        switch (requestCode) {
        case SCANNIN_GREQUEST_CODE:
            // RESULT_OK needs a non-null data intent whose "result" extra becomes the signcode;
            // the sign-up goes out with type "qiandao", so setInfoApp updates the sign button.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=signUP&username=" + DataCenter.getInstance().SAMAccountName
                        + "&courseid=" + courseno + "&signcode=" + bundle.getString("result");
                setInfoRequest(url, "qiandao");
            } else if (resultCode == 21) {
                getInfoRequest();
            }
            break;
        }
    }

    private void getGradeItemList() {
        // Requests the rating categories for the current user; the answer fills gradeItems and
        // then builds the comment popup.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getGradeItemList&username=" + DataCenter.getInstance().SAMAccountName;
        Log.i("tbg", "url=" + url);
        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        GetGradeItemListApp app = new GetGradeItemListApp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    private class GetGradeItemListApp extends HttpApplication {

        public GetGradeItemListApp(Context context, HttpClientConnection hcc) {
            super(context, hcc, true, R.string.loading);
        }

        @Override
        public void receiveData(String data) throws Exception {
            // Parses the body with Gson into BaseEntity<GrandeList>; items are added only when
            // Flag is "S" and Result is non-null, and they are appended, not replaced, so calling
            // this again would list them twice.
            Gson gson = new Gson();
            BaseEntity<GrandeList> en = gson.fromJson(data, new TypeToken<BaseEntity<GrandeList>>() {
            }.getType());
            if ("S".equals(en.Flag)) {
                if (en.Result != null) {
                    gradeItems.addAll(en.Result.getGradeItemList());
                }
            }
        }

        @Override
        public void updateView(Context context) {
            // The popup is built here, once the items are known, so GradeAdapter starts over the
            // filled list.
            initPopWindow();
            gradeAdapter.notifyDataSetChanged();
        }
    }

    private void saveComment() {
        String name_null;
        // The anonymous checkbox is sent as IsAnonymous "1" when checked and "0" otherwise.
        if (course_details_comment_cbox.isChecked()) {
            name_null = "1";
        } else {
            name_null = "0";
        }
        // Grade holds one "id,rating;" pair per item: items 3 and 7 rated 4.0 and 2.5 give
        // "3,4.0;7,2.5;".
        StringBuffer grade = new StringBuffer();
        for (int i = 0; i < gradeItems.size(); i++) {
            // Reads each rating from the i-th child view of the list, so every grade item needs a
            // child view at the same index.
            RatingBar course_details_ratingbar = (RatingBar) gradeListView.getChildAt(i).findViewById(R.id.course_details_ratingbar);
            grade.append(gradeItems.get(i).getID() + ",");
            grade.append(course_details_ratingbar.getRating() + ";");
            // The check runs after the pair is appended, but the first zero rating aborts with a
            // toast: the popup stays open and nothing is sent.
            if (course_details_ratingbar.getRating() == 0) {
                Toast.makeText(this, R.string.comment_hint_zero, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The popup closes only after every category has a non-zero rating.
        comment_window.dismiss();
        String com1 = "";
        try {
            // Only the comment text is URL-encoded as UTF-8; Grade and the other values go into
            // the URL as they are. If encoding fails, the comment is sent empty.
            com1 = URLEncoder.encode(coures_details_comment_edit.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=saveComment&ScoreUser=" + DataCenter.getInstance().SAMAccountName + "&Grade=" + grade
                + "&CurriculumID=" + courseno + "&Comment=" + com1 + "&IsAnonymous=" + name_null;
        Log.i("tbg", "url=" + url);
        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        saveCommentApp app = new saveCommentApp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    private class saveCommentApp extends HttpApplication {
        /**
         * Parsed response kept for updateView.
         */
        private BaseEntity<Object> en;

        public saveCommentApp(Context context, HttpClientConnection hcc) {
            super(context, hcc, true, R.string.loading);
        }

        @Override
        public void receiveData(String data) throws Exception {
            Gson gson = new Gson();
            en = gson.fromJson(data, new TypeToken<BaseEntity<Object>>() {
            }.getType());
        }

        /**
         * 刷新界面
         */
        @Override
        public void updateView(Context context) {
            // On success the rating button shows the rated state, commentFlag is set and the
            // details are reloaded, which reads ScoreStatus again and refreshes the comments.
            if ("S".equals(en.Flag)) {
                course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_comment_btn_blue);
                course_details_gray_pingfen_btn.setClickable(true);
                commentFlag = true;
                Toast.makeText(CourseDetailsActivity.this, getString(R.string.set_score_successed), Toast.LENGTH_LONG).show();
                getInfoRequest();
            } else {
                Toast.makeText(CourseDetailsActivity.this, getString(R.string.set_score_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 获取课程详情
     */
    private void getInfoRequest() {
        // Sends the user name and course number; getInfoApp parses and displays the answer.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseInfo&username=" + DataCenter.getInstance().SAMAccountName + "&courseno=" + courseno;
        Log.i("tbg", "url=" + url);
        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        getInfoApp app = new getInfoApp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    /**
     * Runs the request and ignores the answer: both callbacks are empty, and the flag passed to
     * super is false, unlike the detail and grade requests.
     */
    private class ClickHttp extends HttpApplication {
        public ClickHttp(Context context, HttpClientConnection hcc) {
            super(context, hcc, false, R.string.loading);
        }

        @Override
        public void receiveData(String data) throws Exception {

        }

        @Override
        public void updateView(Context context) {

        }
    }

    private class getInfoApp extends HttpApplication {
        public getInfoApp(Context context, HttpClientConnection hcc) {
            super(context, hcc, true, R.string.loading);
        }

        @Override
        public void receiveData(String data) throws Exception {
            // CourseDetailsParse fills the CourseDetailsStruct and CourseWareStruct singletons
            // that updateView reads.
            CourseDetailsParse cp = new CourseDetailsParse(data);
            cp.getData();
        }

        /**
         * 刷新界面
         */
        @Override
        public void updateView(Context context) {
            // A Flag ending in "S" counts as success; anything else shows the server's ErrMsg in a
            // toast.
            if (CourseDetailsStruct.getInstance().Flag.endsWith("S")) {
                // The courseware list is replaced with the new files, and its section is hidden
                // when there are none.
                courseWareList.clear();
                courseWareList.addAll(CourseWareStruct.getInstance().list);
                courseWareAdapter.notifyDataSetChanged();
                if (CourseWareStruct.getInstance().list == null || CourseWareStruct.getInstance().list.size() <= 0) {
                    courseware_linlay.setVisibility(View.GONE);
                } else {
                    courseware_linlay.setVisibility(View.VISIBLE);
                }

                ArrayList<HashMap<String, String>> infoList = CourseDetailsStruct.getInstance().infoList;
                // With an empty info list no view is filled and no comments are requested.
                if (infoList.size() != 0) {
                    String Score = CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().Score);
                    // An empty score is shown as "0.00".
                    if (Score.equals("")) {
                        Score = "0.00";
                    }
                    imageLoader.DisplayImage(CourseDetailsStruct.getInstance().infoList.get(0).get("PhotoPath"), course_details_img, 100);
                    course_details_title_name_up.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumName));
                    course_details_title_name_down.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumEnglishName));
                    // Splits the score at its dot: "4.56" shows "4" large and ".56" small; the
                    // text needs a dot with at least two digits after it.
                    course_details_total_score_text1.setText(Score.substring(0, Score.indexOf(".")));
                    course_details_total_score_text2.setText(Score.substring(Score.indexOf("."), Score.indexOf(".") + 3));
                    course_details_course_manager_text1.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CourseManager));
                    course_details_course_teacher_text1.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().LecturerName));
                    course_details_course_time_text1.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().Lesson));
                    course_details_course_date_text1.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CourceDate));
                    course_details_teacher_name_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().LecturerName));
                    course_details_address_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumPlace));
                    course_details_xilie_name_text.setText(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CourseName));

                    course_details_des_text.setText(Html.fromHtml(CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumSummary)));
                    // The arrow shows only when the measured text is wider than the TextView's
                    // current width.
                    int len = (int) paint.measureText(course_details_des_text.getText().toString());
                    int len2 = course_details_des_text.getWidth();
                    if (len > len2) {
                        course_details_des_down_img.setVisibility(View.VISIBLE);
                    } else {
                        course_details_des_down_img.setVisibility(View.GONE);
                    }

                    // An empty CourseID hides both series rows; the series row's click reads that
                    // same field.
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CourseID).equals("")) {
                        course_details_xilie_lay.setVisibility(View.GONE);
                        course_details_xilie_text_lay.setVisibility(View.GONE);

                    } else {
                        course_details_xilie_lay.setVisibility(View.VISIBLE);
                        course_details_xilie_text_lay.setVisibility(View.VISIBLE);

                    }

                    // CollectionStatus "1" shows the collected state; the button stays clickable
                    // in both cases.
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CollectionStatus).equals("1")) {
                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_blue);
                        course_details_gray_ganxingqu_btn.setClickable(true);
                        isCollection = true;
                    } else {
                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_s);
                        course_details_gray_ganxingqu_btn.setClickable(true);
                        isCollection = false;
                    }
                    // ScoreStatus "2" marks the course as rated, so the rating button no longer
                    // opens the comment screen.
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ScoreStatus).equals("2")) {
                        course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_comment_btn_blue);
                        course_details_gray_pingfen_btn.setClickable(true);
                        commentFlag = true;
                    } else {
                        course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_lay_pingfen_btn);
                        course_details_gray_pingfen_btn.setClickable(true);
                        commentFlag = false;
                    }
                    // ApplyStatus "1" means not registered, "2" and "3" registered (a click
                    // cancels), and "4" or any other value shows the grey button and disables it.
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ApplyStatus).equals("1")) {
                        course_details_gray_baoming_btn.setBackgroundResource(R.drawable.course_details_gray_lay_baoming_btn);
                        course_details_gray_baoming_btn.setClickable(true);
                        isApply = false;
                    } else if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ApplyStatus).equals("2")
                            || CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ApplyStatus).equals("3")) {
                        course_details_gray_baoming_btn.setBackgroundResource(R.drawable.course_details_gray_baoming_btn_blue);
                        course_details_gray_baoming_btn.setClickable(true);
                        isApply = true;
                    } else if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ApplyStatus).equals("4")) {
                        course_details_gray_baoming_btn.setBackgroundResource(R.drawable.course_details_gray_baoming_btn_n);
                        course_details_gray_baoming_btn.setClickable(false);
                    } else {
                        // 灰色
                        course_details_gray_baoming_btn.setBackgroundResource(R.drawable.course_details_gray_baoming_btn_n);
                        course_details_gray_baoming_btn.setClickable(false);
                    }

                    // SingStaus "1", "3" or "4" allows scanning, "0" greys the button out, "2"
                    // shows the signed state disabled; any other value leaves the button as it
                    // was.
                    if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().SingStaus).equals("1")
                            || CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().SingStaus).equals("3")
                            || CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().SingStaus).equals("4")) {
                        course_details_gray_qiandao_btn.setBackgroundResource(R.drawable.course_details_gray_lay_qiandao_btn);
                        course_details_gray_qiandao_btn.setClickable(true);
                    } else if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().SingStaus).equals("0")) {
                        course_details_gray_qiandao_btn.setBackgroundResource(R.drawable.course_details_gray_qiandao_btn_n);
                        course_details_gray_qiandao_btn.setClickable(false);

                    } else if (CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().SingStaus).equals("2")) {
                        course_details_gray_qiandao_btn.setBackgroundResource(R.drawable.course_details_gray_qiandao_btn_blue);
                        course_details_gray_qiandao_btn.setClickable(false);
                    }

                    // A new adapter over the same commentdetailList is set on each refresh, and
                    // then the first comment page is requested.
                    adapter = new CourseCommentListAdapter(commentdetailList, CourseDetailsActivity.this);
                    course_details_comment_list.setAdapter(adapter);

                    getCommentInfoRequest();
                }
            } else {
                Toast.makeText(context, CourseDetailsStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 上报课件点击次数
     */
    private void clickNum(String id) {
        // Reports one click for a courseware ID after its download; ClickHttp discards the answer.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=CoursewareClickUp&coursewareid=" + id;
        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        ClickHttp app = new ClickHttp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    /***
     * 获取评论
     */
    private void getCommentInfoRequest() {
        // The list starts again at page 0, so load more goes on from page 1.
        index = 0;
        // pageindex is fixed at 0 here; later pages come from loadMoreRequest.
        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseComment&username=" + DataCenter.getInstance().SAMAccountName
                + "&pageindex=0&courseno=" + courseno;
        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        getCommentInfoApp app = new getCommentInfoApp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    private class getCommentInfoApp extends HttpApplication {
        public getCommentInfoApp(Context context, HttpClientConnection hcc) {
            super(context, hcc, false, R.string.loading);
        }

        @Override
        public void receiveData(String data) throws Exception {
            // CourseDetailsCommentParse fills the CourseDetailsCommentStruct singleton, whose
            // TotalCount the scroll listener and loadMoreRequest also read.
            CourseDetailsCommentParse cp = new CourseDetailsCommentParse(data);
            cp.getData();
        }

        /**
         * 刷新界面
         */
        @Override
        public void updateView(Context context) {
            // Only a successful answer changes the list: its rows replace all shown comments, and
            // the comment area is hidden when the page is empty.
            if (CourseDetailsCommentStruct.getInstance().Flag.endsWith("S")) {
                commentdetailList.clear();

                for (int i = 0; i < CourseDetailsCommentStruct.getInstance().detailList.size(); i++) {
                    commentdetailList.add(CourseDetailsCommentStruct.getInstance().detailList.get(i));
                }

                adapter.notifyDataSetChanged();

                if (CourseDetailsCommentStruct.getInstance().detailList.size() == 0) {
                    comment_lay.setVisibility(View.GONE);
                } else {
                    comment_lay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void loadMoreRequest() {
        // Pages hold 10 comments: TotalCount "25" gives 25 / 10 = 2 plus 1 for the remainder 5, so
        // 3 pages with indices 0 to 2. Spaces are stripped before parsing, so TotalCount must be
        // numeric. An index past the last page is held at that last page.
        index++;

        int maxPage = Integer.parseInt(CourseDetailsCommentStruct.getInstance().TotalCount.replace(" ", "")) / 10;
        if (Integer.parseInt(CourseDetailsCommentStruct.getInstance().TotalCount.replace(" ", "")) % 10 != 0) {
            maxPage++;
        }
        if (index > (maxPage - 1)) {
            index = maxPage - 1;
        }

        String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=getCourseComment&username=" + DataCenter.getInstance().SAMAccountName + "&pageindex="
                + index + "&courseno=" + courseno;
        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        loadMoreApp app = new loadMoreApp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    private class loadMoreApp extends HttpApplication {
        public loadMoreApp(Context context, HttpClientConnection hcc) {
            super(context, hcc, false, R.string.loading);
        }

        @Override
        public void receiveData(String data) throws Exception {
            // Fills the same comment singleton as the first page.
            CourseDetailsCommentParse cp = new CourseDetailsCommentParse(data);
            cp.getData();
        }

        /**
         * 刷新界面
         */
        @Override
        public void updateView(Context context) {
            // On success the page is appended and the footer hidden; the footer text goes back to
            // its idle label in every case.
            if (CourseDetailsCommentStruct.getInstance().Flag.endsWith("S")) {
                for (int i = 0; i < CourseDetailsCommentStruct.getInstance().detailList.size(); i++) {
                    commentdetailList.add(CourseDetailsCommentStruct.getInstance().detailList.get(i));
                }

                adapter.notifyDataSetChanged();

                footer_lay.setVisibility(View.GONE);

            }
            footer_text.setText(R.string.click_load_more);
        }
    }

    /**
     * 发出请求
     */
    private void setInfoRequest(String url, String type) {
        // Stores the type for setInfoApp, which picks its toast and button update by it.
        actType = type;

        HttpClientConnection hcc = new HttpClientConnection();
        hcc.get(url);
        setInfoApp app = new setInfoApp(this, hcc);
        Thread mThread = new Thread(app);
        mThread.start();
    }

    private class setInfoApp extends HttpApplication {

        public setInfoApp(Context context, HttpClientConnection hcc) {
            super(context, hcc, true, R.string.receving_data);
        }

        /**
         * 解析数据
         */
        @Override
        public void receiveData(String data) throws Exception {
            // SetInfoParse fills SetInfoStruct, whose Flag and ErrMsg updateView reads.
            SetInfoParse hp = new SetInfoParse(data);
            hp.getData();

        }

        /**
         * 刷新界面
         */
        @Override
        public void updateView(Context context) {
            // A Flag ending in "S" counts as success; the stored actType picks which button
            // changes.
            if (SetInfoStruct.getInstance().Flag.endsWith("S")) {

                if (actType.equals("baoming")) {
                    Toast.makeText(CourseDetailsActivity.this, R.string.already_do_baoming, Toast.LENGTH_SHORT).show();

                    course_details_gray_baoming_btn.setBackgroundResource(R.drawable.course_details_gray_baoming_btn_blue);
                    course_details_gray_baoming_btn.setClickable(true);
                    isApply = true;
                } else if (actType.equals("cancel_baoming")) {
                    Toast.makeText(CourseDetailsActivity.this, R.string.already_cancel_baoming, Toast.LENGTH_SHORT).show();

                    course_details_gray_baoming_btn.setBackgroundResource(R.drawable.course_details_gray_lay_baoming_btn);
                    course_details_gray_baoming_btn.setClickable(true);
                    isApply = false;
                } else if (actType.equals("qiandao")) {
                    Toast.makeText(CourseDetailsActivity.this, R.string.already_do_qiandao, Toast.LENGTH_SHORT).show();

                    course_details_gray_qiandao_btn.setBackgroundResource(R.drawable.course_details_gray_qiandao_btn_blue);
                    course_details_gray_qiandao_btn.setClickable(false);
                } else if (actType.equals("ganxingqu")) {
                    // The collect result flips the previous state: collected becomes uncollected
                    // and the reverse, with a matching toast.
                    if (isCollection) {
                        Toast.makeText(CourseDetailsActivity.this, R.string.already_cancel_shoucang, Toast.LENGTH_SHORT).show();

                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_s);
                        isCollection = false;
                    } else {
                        Toast.makeText(CourseDetailsActivity.this, R.string.already_do_shoucang, Toast.LENGTH_SHORT).show();

                        course_details_gray_ganxingqu_btn.setBackgroundResource(R.drawable.course_details_gray_ganxingqu_btn_blue);
                        isCollection = true;
                    }
                }

            } else {
                // Only a failed cancellation shows the server's ErrMsg; every other failure shows
                // a generic message.
                if (actType.equals("cancel_baoming")) {
                    Toast.makeText(CourseDetailsActivity.this, SetInfoStruct.getInstance().ErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CourseDetailsActivity.this, R.string.act_failed, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Popup buttons, null until initPopWindow runs; clickListener compares clicked views with
     * them.
     */
    private Button cancelBtn;
    private Button announceBtn;
    /**
     * 评论的图
     */
    private ImageView course_details_pinglun_img;
    /**
     * 评论编辑框
     */
    private EditText coures_details_comment_edit;
    /**
     * 匿名评论
     */
    private CheckBox course_details_comment_cbox;
    /**
     * Created in initPopWindow; closed by the cancel button or by saveComment once every rating is
     * set.
     */
    private PopupWindow comment_window;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Back closes only this screen.
            if (v.equals(course_details_title_back_btn)) {
                finish();
            } else if (v.equals(course_details_title_home_btn)) {
                Intent intent = new Intent();
                intent.setClass(CourseDetailsActivity.this, TabActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings a running TabActivity forward and closes the
                // activities above it, this one included, instead of creating a new TabActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (v.equals(course_details_xilie_lay)) {
                Intent intent = new Intent();
                intent.setClass(CourseDetailsActivity.this, CourseDetailsXiLie.class);
                // Reads the "CourseID" key from the first info row, so the details must have
                // loaded.
                intent.putExtra("CourseID", CourseDetailsStruct.getInstance().infoList.get(0).get("CourseID"));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else if (v.equals(course_details_teacher_lay)) {
                Intent intent = new Intent();
                intent.setClass(CourseDetailsActivity.this, MemberDetails.class);
                intent.putExtra("MemberType", "teacher");
                // Passes the lecturer's ID and name from the first info row to the member screen
                // as a teacher.
                intent.putExtra("MemberID", CourseDetailsStruct.getInstance().infoList.get(0).get("LecturerID"));
                intent.putExtra("MemberName", CourseDetailsStruct.getInstance().infoList.get(0).get("LecturerName"));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else if (v.equals(course_details_des_lay)) {
                // Collapsed shows one line ending in an ellipsis with the arrow; expanded shows
                // every line and hides the arrow.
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
            } else if (v.equals(footer_lay)) {
                footer_text.setText(R.string.loading_more); // 正在加载更多...
                // Moves on to the next comment page; loadMoreApp appends it.
                loadMoreRequest();
            } else if (v.equals(course_details_gray_pingfen_btn)) {
                // 未评论时进入评论页
                if (!commentFlag) {
                    // Opens the comment screen with the course number under the shared request
                    // code; onActivityResult handles its result.
                    Intent intent = new Intent(CourseDetailsActivity.this, CourseCommentActivity.class);
                    intent.putExtra("courseId", courseno);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }
            } else if (v.equals(course_details_gray_baoming_btn)) {
                // Registered users send the cancel method, others the register method; setInfoApp
                // updates the button and isApply when the answer comes back.
                if (isApply) {
                    String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=applyCancle&username=" + DataCenter.getInstance().SAMAccountName
                            + "&courseno=" + courseno;
                    setInfoRequest(url, "cancel_baoming");
                } else {
                    String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=applyC&username=" + DataCenter.getInstance().SAMAccountName + "&courseno="
                            + courseno;
                    setInfoRequest(url, "baoming");
                }
            } else if (v.equals(course_details_gray_ganxingqu_btn)) {
                // Sends the current state: "1" when the course is collected, "0" otherwise;
                // setInfoApp flips isCollection on success.
                String collectionstatus = "0";
                if (isCollection) {
                    collectionstatus = "1";
                }
                String url = "http://" + host + ":" + DataCenter.getInstance().port + "/VMTService.ashx?Method=Upcollection&username=" + DataCenter.getInstance().SAMAccountName + "&courseid="
                        + courseno + "&collectionstatus=" + collectionstatus;

                setInfoRequest(url, "ganxingqu");
            } else if (v.equals(course_details_gray_qiandao_btn)) {
                Log.i("CourseDetailsActivity", "dev --- qiandao name: " + DataCenter.getInstance().SAMAccountName);
                Intent intent = new Intent();
                // The scanner returns its text under "result", which onActivityResult sends as the
                // sign-in code.
                intent.setClass(CourseDetailsActivity.this, CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
            /* 对话框按扭事件 */
            else if (v.equals(cancelBtn)) {
                // Closes the popup without sending anything.
                comment_window.dismiss();
            }
            // 发表事件
            else if (v.equals(announceBtn)) {
                // saveComment validates the ratings and closes the popup before sending.
                saveComment();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row sits at position commentdetailList.size(), so this check skips it.
            if (position < commentdetailList.size()) {
                Intent intent = new Intent();
                intent.setClass(CourseDetailsActivity.this, MyCommentActivity.class);
                intent.putExtra("CurriculumName", CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumName));
                intent.putExtra("CurriculumEnglishName", CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().CurriculumEnglishName));
                // The course names and the user's own photo come from the details; the other
                // extras come from the tapped comment row.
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

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // TotalCount is null until the first comment answer has been parsed, so nothing
            // happens before it.
            if (CourseDetailsCommentStruct.getInstance().TotalCount != null) {
                int totalDateNum = Integer.parseInt(CourseDetailsCommentStruct.getInstance().TotalCount.replace(" ", ""));

                // The footer shows when the last row is visible, the list has at least 10 rows,
                // and the server has more comments than are loaded: TotalCount "23", 10 loaded,
                // totalItemCount 11 with the footer and last visible position 10 shows it.
                if ((course_details_comment_list.getLastVisiblePosition() + 1 == totalItemCount) && (totalItemCount >= 10) && (totalDateNum > commentdetailList.size())) {
                    footer_lay.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Keeps the comment editor at most 200 characters and shows how many are left in the counter.
     */
    public class MaxLengthWatcher implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = coures_details_comment_edit.getText();

            // 当前长度
            int len = editable.length();

            // Pasting to 205 characters with the cursor at 205 cuts the text to 200 and moves the
            // cursor to 200. setText calls this method again with length 200, which takes the else
            // branch and shows 0.
            if (len > 200) {
                course_details_comment_edit_size.setText("0");
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();

                // 截取新字符串
                String newStr = str.substring(0, 200);
                coures_details_comment_edit.setText(newStr);
                editable = coures_details_comment_edit.getText();

                // 新字符串的长度
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }

                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            } else {
                // The counter shows what is left: 150 characters typed show 50.
                course_details_comment_edit_size.setText("" + (200 - editable.length()));
            }
        }
    }

    /**
     * 评论的gradeitem，包括gradeitem的名称和评分等级
     *
     */
    private class GradeAdapter extends SuperAdapter<GradeItem> {

        public GradeAdapter(Context context, List<GradeItem> data, int layoutRes) {
            super(context, data, layoutRes);
        }

        @Override
        protected void setData(int pos, View convertView, final GradeItem itemData) {
            // The listener is set again each time a row is bound, so it always writes into that
            // row's own score labels.
            final RatingBar course_details_ratingbar = (RatingBar) ViewHolder.getView(convertView, R.id.course_details_ratingbar);
            final TextView course_details_rating_score0 = (TextView) ViewHolder.getView(convertView, R.id.course_details_rating_score0);
            final TextView course_details_rating_score1 = (TextView) ViewHolder.getView(convertView, R.id.course_details_rating_score1);
            course_details_ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A rating of 3.5 becomes "3.5", shown as "3" and ".5"; a float's text always
                    // has a dot, and one digit after it is shown.
                    String score0 = "" + rating;// 转换为String类型

                    course_details_rating_score0.setText(score0.substring(0, score0.indexOf(".")));
                    course_details_rating_score1.setText(score0.substring(score0.indexOf("."), score0.indexOf(".") + 2));
                }
            });
            TextView name = (TextView) ViewHolder.getView(convertView, R.id.name);
            name.setText(itemData.getItemName());
        }

    }

    /**
     * Posts a comment as a UTF-8 form and reports "success" or "fail" to onPostExecute; which
     * fields it sends depends on commentFlag.
     */
    class sendCommentTask extends AsyncTask<String, Integer, String> {
        // 可变长的输入参数，与AsyncTask.exucute()对应
        @Override
        protected String doInBackground(String... params) {
            HttpPost httpRequest = new HttpPost(params[0]);
            HttpClient httpClient = new DefaultHttpClient();

            HttpParams mHttpParams = new BasicHttpParams();
            // Waits up to 10 seconds to connect and 30 seconds for data.
            HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);
            HttpConnectionParams.setSoTimeout(mHttpParams, 30000);
            httpRequest.addHeader("Accept-Language", "zh-cn");
            httpRequest.setParams(mHttpParams);

            List<BasicNameValuePair> postList = new ArrayList<BasicNameValuePair>();
            // When already rated, the existing score is updated by ScoreID. Otherwise a new
            // comment is sent with the course, the lecturer and the same text as both course and
            // lecturer comment. The two branches use differently capitalised field names.
            if (commentFlag) {
                postList.add(new BasicNameValuePair("ScoreID", CourseDetailsStruct.getInstance().infoList.get(0).get(CourseDetailsStruct.getInstance().ScoreID)));
                postList.add(new BasicNameValuePair("Comment", coures_details_comment_edit.getText().toString()));
                String name_null;
                if (course_details_comment_cbox.isChecked()) {
                    name_null = "1";
                } else {
                    name_null = "0";
                }
                postList.add(new BasicNameValuePair("IsAnonymous", name_null));
            } else {
                postList.add(new BasicNameValuePair("curriculumID", courseno)); // 课程id
                postList.add(new BasicNameValuePair("comment", coures_details_comment_edit.getText().toString())); // 评论内容
                postList.add(new BasicNameValuePair("lecturerID", CourseDetailsStruct.getInstance().infoList.get(0).get("LecturerID"))); // 讲师id
                postList.add(new BasicNameValuePair("lComment", coures_details_comment_edit.getText().toString()));// 讲师评论
                String name_null;
                if (course_details_comment_cbox.isChecked()) {
                    name_null = "1";
                } else {
                    name_null = "0";
                }
                postList.add(new BasicNameValuePair("isAnonymous", name_null));
                postList.add(new BasicNameValuePair("scoreUser", DataCenter.getInstance().SAMAccountName));
            }
            // Stays "fail" unless the status is 200, the body is not empty and its Flag is "S";
            // any exception, including bad JSON, is only logged.
            String result = "fail";
            try {
                // 设置httppost的实体参数为表单
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postList, "UTF-8");
                httpRequest.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    StringBuilder builder = new StringBuilder();
                    InputStream inStream = httpResponse.getEntity().getContent();
                    InputStreamReader inSR = new InputStreamReader(inStream, "utf-8");
                    // The response is read in chunks of 50 characters until the end of the stream.
                    char[] bt = new char[50];

                    int readLen;
                    while ((readLen = inSR.read(bt)) != -1) {
                        builder.append(bt, 0, readLen);
                    }

                    if (builder.toString().length() > 0) {
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        if ("S".equals(jsonObject.getString("Flag"))) {
                            result = "success";
                        }
                    }
                }
            } catch (Exception e) {
                Log.i("CourseDetailsActivity", "" + e);
            }
            return result;
        }

        /*
         * 上传完毕，根据结果显示相应的界面 与doInBackground()的返回对应
         */
        @Override
        protected void onPostExecute(String result) {
            // Closes the shared progress dialog, then on success updates the rating button and
            // reloads the details, as saveCommentApp does.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("success")) {
                course_details_gray_pingfen_btn.setBackgroundResource(R.drawable.course_details_gray_comment_btn_blue);
                course_details_gray_pingfen_btn.setClickable(true);
                commentFlag = true;
                Toast.makeText(CourseDetailsActivity.this, getString(R.string.set_score_successed), Toast.LENGTH_LONG).show();

                getInfoRequest();
            } else {
                Toast.makeText(CourseDetailsActivity.this, getString(R.string.set_score_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

}
