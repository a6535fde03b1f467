/*
 * Binds each course map to a row that shows the start date split into year, month and day, along
 * with the course name, lesson, lecturer and place, plus two status cues. The "Status" value picks
 * both the row background and a badge image, so a row's colour and its badge always come from the
 * same field. Binding expects every row map to hold a "CurriculumBeginDate" with at least three
 * slash-separated parts and a non-null "Status".
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldemex.course.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: MyCourseListAdapter
 * @Description: 我的课程列表适配器
 */
public class MyCourseListAdapter extends BaseAdapter {

    /**
     * 数据列表
     */
    private ArrayList<HashMap<String, String>> mList;
    /**
     * 内容上下文
     */
    private Context mContext;

    /**
     * The list is stored by reference, and the adapter never modifies it.
     */
    public MyCourseListAdapter(ArrayList<HashMap<String, String>> mList, Context context) {
        this.mList = mList;

        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;
        // New rows are inflated only when there is no recycled view. The holder caches every child
        // view, so rebinding skips findViewById.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_course_list_item, null, false);
            h.my_course_list_item_bg = (RelativeLayout) convertView.findViewById(R.id.my_course_list_item_bg);
            h.my_course_list_item_year_text = (TextView) convertView.findViewById(R.id.my_course_list_item_year_text);
            h.my_course_list_item_day_text = (TextView) convertView.findViewById(R.id.my_course_list_item_day_text);
            h.my_course_list_item_mounth_text = (TextView) convertView.findViewById(R.id.my_course_list_item_mounth_text);
            h.my_course_list_item_name_text1 = (TextView) convertView.findViewById(R.id.my_course_list_item_name_text1);
            h.my_course_list_item_time_text1 = (TextView) convertView.findViewById(R.id.my_course_list_item_time_text1);
            h.my_course_list_item_teacher_text1 = (TextView) convertView.findViewById(R.id.my_course_list_item_teacher_text1);
            h.my_course_list_item_place_text1 = (TextView) convertView.findViewById(R.id.my_course_list_item_place_text1);
            h.my_course_list_item_shenhe_img = (ImageView) convertView.findViewById(R.id.my_course_list_item_shenhe_img);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        if (mList != null) {
            // The begin date is split on "/" once per bind. For "a/b/c", a goes to the year field,
            // c to the day field, and b plus the month suffix string to the month field.
            String[] dateStr = mList.get(position).get("CurriculumBeginDate").split("/");

            if (h.my_course_list_item_bg != null) {
                // Background by Status: "1" gives gray, "0" or "3" give blue, and every other
                // value, including "2", gives white.
                if (mList.get(position).get("Status").equals("1")) { // 未过审
                    h.my_course_list_item_bg.setBackgroundResource(R.drawable.my_course_list_item_gray_bg);
                } else if (mList.get(position).get("Status").equals("0") || mList.get(position).get("Status").equals("3")) { // 待审核|待评分
                    h.my_course_list_item_bg.setBackgroundResource(R.drawable.my_course_list_item_blue_bg);
                } else { // 2:已过审
                    h.my_course_list_item_bg.setBackgroundResource(R.drawable.my_course_list_item_white_bg);
                }
            }

            if (h.my_course_list_item_year_text != null) {
                h.my_course_list_item_year_text.setText(dateStr[0]);
            }

            if (h.my_course_list_item_day_text != null) {
                h.my_course_list_item_day_text.setText(dateStr[2]);
            }

            // The month text is the middle part followed by a localized month suffix taken from
            // resources.
            if (h.my_course_list_item_mounth_text != null) {
                h.my_course_list_item_mounth_text.setText(dateStr[1] + mContext.getString(R.string.my_course_time_mounth));
            }

            // The four text fields copy map values unchanged. A missing key passes null, which a
            // TextView shows as empty text.
            if (h.my_course_list_item_name_text1 != null) {
                h.my_course_list_item_name_text1.setText(mList.get(position).get("CurriculumName"));
            }

            if (h.my_course_list_item_time_text1 != null) {
                h.my_course_list_item_time_text1.setText(mList.get(position).get("Lesson"));
            }

            if (h.my_course_list_item_teacher_text1 != null) {
                h.my_course_list_item_teacher_text1.setText(mList.get(position).get("LecturerName"));
            }

            if (h.my_course_list_item_place_text1 != null) {
                h.my_course_list_item_place_text1.setText(mList.get(position).get("CurriculumPlace"));
            }

            if (h.my_course_list_item_shenhe_img != null) {
                // Unlike the background test, this one uses endsWith, so it matches on the status
                // string's last character. A value ending in none of 0 to 3 falls through to the
                // common badge.
                if (mList.get(position).get("Status").endsWith("1")) { // 未过审
                    h.my_course_list_item_shenhe_img.setBackgroundResource(R.drawable.my_course_weitongguo);
                } else if (mList.get(position).get("Status").endsWith("0")) { // 待审核
                    h.my_course_list_item_shenhe_img.setBackgroundResource(R.drawable.my_course_daishenhe);
                } else if (mList.get(position).get("Status").endsWith("2")) { // 已过审
                    h.my_course_list_item_shenhe_img.setBackgroundResource(R.drawable.my_course_yitongguo);
                } else if (mList.get(position).get("Status").endsWith("3")) { // 待评分
                    h.my_course_list_item_shenhe_img.setBackgroundResource(R.drawable.my_course_daipingfen);
                } else {
                    h.my_course_list_item_shenhe_img.setBackgroundResource(R.drawable.my_course_common);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the nine child views of one row. A field stays null when the layout lacks that id,
     * and each bind step checks for that.
     */
    private class ViewHolder {
        RelativeLayout my_course_list_item_bg;
        TextView my_course_list_item_year_text;
        TextView my_course_list_item_day_text;
        TextView my_course_list_item_mounth_text;
        TextView my_course_list_item_name_text1;
        TextView my_course_list_item_time_text1;
        TextView my_course_list_item_teacher_text1;
        TextView my_course_list_item_place_text1;
        ImageView my_course_list_item_shenhe_img;
    }

}
