/*
 * Binds ranked entries to rows whose content depends on the static RankingFragment.rankingType,
 * which is read again on every bind. Position decides the rank badge: the first three rows get
 * medal backgrounds and later rows show their 1-based number. For "course", "teacher" and
 * "student", the name block shows a label and value pair plus a second pair. "company" hides that
 * block and shows a company line instead. Teacher and student rows also load a photo, and the
 * score is shown for all four types.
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
import com.aldemex.course.util.ImageLoader;
import com.aldemex.course.view.RankingFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: RankingListAdapter
 * @Description: 排名列表适配器
 */
public class RankingListAdapter extends BaseAdapter {

    /** 数据列表 */
    private ArrayList<HashMap<String, String>> mList;
    /**  图片加载类 */
    private ImageLoader imageloader;
    /**  内容上下文 */
    private Context mContext;

    /**
     * One ImageLoader is created for the adapter's lifetime, and all photo rows share it.
     */
    public RankingListAdapter(ArrayList<HashMap<String, String>> mList, String rankingType, Context context) {
        this.mList = mList;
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
        // The position itself is the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;
        // Rows are inflated only when there is no recycled view, and the holder in the tag keeps
        // the nine child views so rebinding avoids lookups. Because rows are recycled, the
        // branches below set visibility explicitly for each type they handle.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ranking_list_item, null, false);
            h.ranking_list_item_number = (TextView) convertView.findViewById(R.id.ranking_list_item_number);
            h.ranking_list_item_pic_img = (ImageView) convertView.findViewById(R.id.ranking_list_item_pic_img);
            h.ranking_list_item_company_text = (TextView) convertView.findViewById(R.id.ranking_list_item_company_text);

            h.ranking_list_item_name_lay = (RelativeLayout) convertView.findViewById(R.id.ranking_list_item_name_lay);
            h.ranking_list_item_course_name0 = (TextView) convertView.findViewById(R.id.ranking_list_item_course_name0);
            h.ranking_list_item_course_name1 = (TextView) convertView.findViewById(R.id.ranking_list_item_course_name1);
            h.ranking_list_item_teacher_name0 = (TextView) convertView.findViewById(R.id.ranking_list_item_teacher_name0);
            h.ranking_list_item_teacher_name1 = (TextView) convertView.findViewById(R.id.ranking_list_item_teacher_name1);
            h.ranking_list_item_score  = (TextView) convertView.findViewById(R.id.ranking_list_item_score);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // A null list leaves the inflated row unbound.
        if (mList != null) {
            if (h.ranking_list_item_number != null) {
                // Positions 0, 1 and 2 get the first, second and third badge images with empty
                // text, which clears any number left by a recycled row. Position 3 shows "4".
                if(position == 0) {
                    h.ranking_list_item_number.setBackgroundResource(R.drawable.ranking_number_img_first);
                    h.ranking_list_item_number.setText("");
                } else if(position == 1) {
                    h.ranking_list_item_number.setBackgroundResource(R.drawable.ranking_number_img_second);
                    h.ranking_list_item_number.setText("");
                } else if(position == 2) {
                    h.ranking_list_item_number.setBackgroundResource(R.drawable.ranking_number_img_third);
                    h.ranking_list_item_number.setText("");
                } else {
                    h.ranking_list_item_number.setBackgroundResource(R.drawable.ranking_number_img_normal);
                    // Concatenating with "" turns the int into a string, because setText(int)
                    // would be taken as a resource id.
                    h.ranking_list_item_number.setText("" + (position + 1));
                }
            }

            if (h.ranking_list_item_pic_img != null) {
                // Only "teacher" and "student" show a photo. Both call DisplayImage with
                // "PhotoPath" and 50, and the teacher call adds a true flag. An unknown type
                // leaves the view's visibility as it was.
                if(RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_pic_img.setVisibility(View.GONE);
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_pic_img.setVisibility(View.VISIBLE);
                    imageloader.DisplayImage(mList.get(position).get("PhotoPath"), h.ranking_list_item_pic_img, 50, true);
                } else if (RankingFragment.rankingType.equals("company")) {
                    h.ranking_list_item_pic_img.setVisibility(View.GONE);
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_pic_img.setVisibility(View.VISIBLE);
                    imageloader.DisplayImage(mList.get(position).get("PhotoPath"), h.ranking_list_item_pic_img, 50);
                }
            }

            if (h.ranking_list_item_company_text != null) {
                // The company line is visible only for "company", where it is prefixed with the
                // teacher_company string.
                if(RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_company_text.setVisibility(View.GONE);
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_company_text.setVisibility(View.GONE);
                } else if (RankingFragment.rankingType.equals("company")) {
                    h.ranking_list_item_company_text.setVisibility(View.VISIBLE);
                    h.ranking_list_item_company_text.setText(mContext.getString(R.string.teacher_company) + mList.get(position).get("Company"));
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_company_text.setVisibility(View.GONE);
                }
            }

            if (h.ranking_list_item_name_lay != null) {
                // The name block is hidden only for "company", which is the one type for which the
                // label and value fields below are not set.
                if(RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_name_lay.setVisibility(View.VISIBLE);
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_name_lay.setVisibility(View.VISIBLE);
                } else if (RankingFragment.rankingType.equals("company")) {
                    h.ranking_list_item_name_lay.setVisibility(View.GONE);
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_name_lay.setVisibility(View.VISIBLE);
                }
            }

            // First pair: a fixed label from resources chosen by type, then the entry's
            // CurriculumName, LecturerName or Name.
            if (h.ranking_list_item_course_name0 != null) {
                if(RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_course_name0.setText(mContext.getString(R.string.ranking_course));
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_course_name0.setText(mContext.getString(R.string.ranking_teacher));
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_course_name0.setText(mContext.getString(R.string.ranking_student));
                }
            }

            if (h.ranking_list_item_course_name1 != null) {
                if(RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_course_name1.setText(mList.get(position).get("CurriculumName"));
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_course_name1.setText(mList.get(position).get("LecturerName"));
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_course_name1.setText(mList.get(position).get("Name"));
                }
            }

            // Second label: the teacher string for courses, and the company string for teachers
            // and students.
            if (h.ranking_list_item_teacher_name0 != null) {
                if(RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_teacher_name0.setText(mContext.getString(R.string.ranking_teacher));
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_teacher_name0.setText(mContext.getString(R.string.teacher_company));
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_teacher_name0.setText(mContext.getString(R.string.teacher_company));
                }
            }

            if (h.ranking_list_item_teacher_name1 != null) {
                // For courses, the lecturer is joined to the company with a dot. Lecturer "A" and
                // company "B" give "A.B", while an empty company gives just "A". Company must be
                // present in a course row, since equals is called on it.
                if(RankingFragment.rankingType.equals("course")) {
                    String Company = mList.get(position).get("Company");
                    if(!Company.equals("")) {
                        Company = "." + Company;
                    }
                    h.ranking_list_item_teacher_name1.setText(mList.get(position).get("LecturerName") + Company);
                } else if(RankingFragment.rankingType.equals("teacher")) {
                    // Teachers and students show only the company here.
                    h.ranking_list_item_teacher_name1.setText(mList.get(position).get("Company"));
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_teacher_name1.setText(mList.get(position).get("Company"));
                }
            }

            if (h.ranking_list_item_score != null) {
                // All four types show "Score" as given. An unknown type leaves whatever text a
                // recycled row held before.
                if (RankingFragment.rankingType.equals("course")) {
                    h.ranking_list_item_score.setText(mList.get(position).get("Score"));
                } else if (RankingFragment.rankingType.equals("teacher")) {
                    h.ranking_list_item_score.setText(mList.get(position).get("Score"));
                } else if (RankingFragment.rankingType.equals("company")) {
                    h.ranking_list_item_score.setText(mList.get(position).get("Score"));
                } else if (RankingFragment.rankingType.equals("student")) {
                    h.ranking_list_item_score.setText(mList.get(position).get("Score"));
                }
            }

        }

        return convertView;
    }

    /**
     * Holds the nine child views of a row, found once per inflated view. Any of them may be null
     * if the layout lacks its id, and each bind step checks for that.
     */
    private class ViewHolder {
        TextView ranking_list_item_number;
        ImageView ranking_list_item_pic_img;
        TextView ranking_list_item_company_text;
        RelativeLayout ranking_list_item_name_lay;
        TextView ranking_list_item_course_name0;
        TextView ranking_list_item_course_name1;
        TextView ranking_list_item_teacher_name0;
        TextView ranking_list_item_teacher_name1;
        TextView ranking_list_item_score;
    }

}
