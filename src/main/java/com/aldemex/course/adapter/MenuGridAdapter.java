/*
 * Fills a grid with one button per map in the list, each labelled with its "sname" value. Tapping
 * a button makes that entry the current selection. It shows the name after a prefix string in the
 * supplied TextView, stores the name and "organise_pinyin" in the DataCenter singleton and in
 * private SharedPreferences, and only then calls the menu callback, so the callback already sees
 * the new values.
 */
package com.aldemex.course.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.aldemex.course.R;
import com.aldemex.course.data.DataCenter;
import com.aldemex.course.view.MenuFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: MenuGridAdapter
 * @Description: 下拉菜单适配器
 */
public class MenuGridAdapter extends BaseAdapter {

    /**
     * 数据列表
     */
    private ArrayList<HashMap<String, String>> mGrid;
    /**
     * 内容上下文
     */
    private Context mContext;

    /**
     * The list is stored by reference, so later changes to it show after notifyDataSetChanged. The
     * TextView and the listener are used on every tap without a null check, so both must be
     * non-null.
     */
    public MenuGridAdapter(Context context, ArrayList<HashMap<String, String>> grid, MenuFragment.OnMenuCallBackListener onMenuCallBackListener, TextView pre_city_name_text) {
        mContext = context;
        mGrid = grid;

        this.menuCallBackListener = onMenuCallBackListener;
        this.pre_city_name_text = pre_city_name_text;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return mGrid == null ? 0 : mGrid.size();
    }

    @Override
    public Object getItem(int position) {
        return mGrid == null ? null : mGrid.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;
        // A new cell is inflated only when no recycled view is given. Otherwise the holder stored
        // in the tag is reused, which skips findViewById.
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.menu_grid_item, null, false);
            h.button = (Button) convertView.findViewById(R.id.gridview_item_button);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        if (mGrid != null) {
            HashMap<String, String> hashMap = mGrid.get(position);
            if (h.button != null) {
                // These are copied into final locals so the click handler keeps this row's values.
                // The listener is replaced on every bind, so a recycled button never fires for the
                // row it showed before.
                final String company = hashMap.get("sname").toString();
                final String orgpy = hashMap.get("organise_pinyin").toString();
                h.button.setText(hashMap.get("sname").toString());
                h.button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.i("MenuGridAdapter", "dev --- company = " + company);
                        Log.i("MenuGridAdapter", "dev --- orgpy = " + orgpy);

                        pre_city_name_text.setText(mContext.getString(R.string.pre_city_name) + company);
                        DataCenter.getInstance().cityName = company;
                        DataCenter.getInstance().orgPy = orgpy;

                        // commit writes synchronously under the keys "orgPy" and "Company", so the
                        // values are saved before the menu callback below is called.
                        SharedPreferences sp = mContext.getSharedPreferences(DataCenter.getInstance().PREFERENCEDATA, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("orgPy",orgpy);
                        editor.putString("Company",company);
                        editor.commit();
                        menuCallBackListener.onMenuListener();
                    }
                });
            }
        }
        return convertView;
    }

    private class ViewHolder {
        Button button;
    }

    private MenuFragment.OnMenuCallBackListener menuCallBackListener;

    private TextView pre_city_name_text;
}
