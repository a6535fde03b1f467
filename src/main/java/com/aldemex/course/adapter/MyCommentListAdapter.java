/*
 * Binds each comment map to a list row that shows the user, the text and the date, and sets up two
 * taps per row. The reply button puts a reply prefix, "@" and the commenter into the shared input
 * box, moves the cursor to the end and opens the soft keyboard through the given
 * InputMethodManager. Tapping the avatar starts MemberDetails with the commenter's id, name and a
 * member type taken from "AType".
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.view.MemberDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: MyCommentListAdapter
 * @Description: 我的评论列表适配器
 */
public class MyCommentListAdapter extends BaseAdapter {

    /**  数据列表 */
    private ArrayList<HashMap<String, String>> mList;
    /**  图片加载类 */
    private ImageLoader imageloader;
    /**  图片加载地址 */
    private String MyPhotoPath;
    /**  输入框 */
    private EditText my_comment_edit_text;
    /**  键盘管理 */
    private InputMethodManager imm;
    /**  内容上下文 */
    private Context mContext;

    /**
     * All rows share the EditText and the InputMethodManager, and each reply tap overwrites the
     * box's whole text. The ImageLoader is built once here from the context and is reused for
     * every row.
     */
    public MyCommentListAdapter(ArrayList<HashMap<String, String>> mList, String MyPhotoPath, EditText my_comment_edit_text, InputMethodManager imm, Context context) {
        this.mList = mList;
        this.MyPhotoPath = MyPhotoPath;
        this.my_comment_edit_text = my_comment_edit_text;
        this.imm = imm;

        mContext = context;
        imageloader = new ImageLoader(mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;
        // A new row is inflated only when convertView is null, and its child views are cached in a
        // ViewHolder set as the tag, so rebinding skips the lookups.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_comment_list_item, null, false);
            h.my_comment_list_item_head_img = (ImageView) convertView.findViewById(R.id.my_comment_list_item_head_img);
            h.my_comment_list_item_user_name = (TextView) convertView.findViewById(R.id.my_comment_list_item_user_name);
            h.my_comment_list_item_content = (TextView) convertView.findViewById(R.id.my_comment_list_item_content);
            h.my_comment_list_item_date = (TextView) convertView.findViewById(R.id.my_comment_list_item_date);
            h.my_comment_list_item_recomment_btn = (TextView) convertView.findViewById(R.id.my_comment_list_item_recomment_btn);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        if (mList != null) {
            if (h.my_comment_list_item_head_img != null) {
                // Every row loads MyPhotoPath rather than a per-comment photo, so all avatars show
                // the same image.
                imageloader.DisplayImage(MyPhotoPath, h.my_comment_list_item_head_img, 50);
            }

            if (h.my_comment_list_item_user_name != null) {
                h.my_comment_list_item_user_name.setText(mList.get(position).get("CommentUser"));
            }

            if (h.my_comment_list_item_content != null) {
                h.my_comment_list_item_content.setText(mList.get(position).get("Comment"));
            }

            if (h.my_comment_list_item_date != null) {
                h.my_comment_list_item_date.setText(mList.get(position).get("CommentDate"));
            }

            if (h.my_comment_list_item_recomment_btn != null) {
                h.my_comment_list_item_recomment_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For a commenter A, the box holds the reply prefix, then "@A" and a
                        // full-width colon. setSelection with the text length puts the cursor
                        // after it, so typing continues the reply.
                        my_comment_edit_text.setText(mContext.getString(R.string.my_comment_reply) + "@" + mList.get(position).get("CommentUser") + "：");
                        my_comment_edit_text.setSelection(my_comment_edit_text.getText().toString().length());

                        // Flag 0 requests the keyboard with no extra options.
                        imm.showSoftInput(my_comment_edit_text, 0);
                    }
                });
            }

            h.my_comment_list_item_head_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, MemberDetails.class);
                    // AType "0" sends MemberType "teacher" and "1" sends "student". Any other
                    // value adds no MemberType extra.
                    if(mList.get(position).get("AType").equals("0")) {
                        i.putExtra("MemberType", "teacher");
                    } else if(mList.get(position).get("AType").equals("1")){
                        i.putExtra("MemberType", "student");
                    }
                    // MemberID comes from "AId" and MemberName from "CommentUser". Both are read
                    // from the list at tap time, using the position captured when the row was
                    // bound.
                    i.putExtra("MemberID", mList.get(position).get("AId"));
                    i.putExtra("MemberName", mList.get(position).get("CommentUser"));
                    mContext.startActivity(i);
                }
            });
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView my_comment_list_item_head_img;
        TextView my_comment_list_item_user_name;
        TextView my_comment_list_item_content;
        TextView my_comment_list_item_date;
        TextView my_comment_list_item_recomment_btn;
    }

}
