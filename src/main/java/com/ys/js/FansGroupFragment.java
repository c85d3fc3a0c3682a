/*
 * The fourth bottom-menu tab: it inflates its layout and opens FansTripActivity when the fans-trip
 * entry is tapped.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 粉丝团(底部第四个菜单)，进入粉丝轨迹
 */
public class FansGroupFragment extends UMengFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fans_group_layout, container, false);
        view.findViewById(R.id.fansTripView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit Intent built from the hosting activity starts FansTripActivity on
                // top of it.
                Intent intent = new Intent();
                intent.setClass(getActivity(), FansTripActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
