package com.aldemex.base;

import android.support.v4.app.Fragment;

/**
 * 所有标签页 Fragment 的基类。
 */
public class BaseFragment extends Fragment {

}
