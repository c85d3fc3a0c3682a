package com.ys.js;

import android.support.v4.app.Fragment;

/** 各Fragment的基类 */
public class UMengFragment extends Fragment {
}
