/*
 * Shows a row of four tab headers above a content area, and puts a fresh child fragment into
 * contentLayout when a different tab is tapped. The header TextViews live in titleViewArr, and
 * resetMenu restyles them. currentTab records the tab on screen, so tapping that tab again does
 * nothing. When the view is created, tab 2 is selected and its fragment is placed first. Each tab
 * change builds a new child fragment instance through the child fragment manager instead of
 * reusing an earlier one.
 */
package com.ys.js;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class XingBaPiFragment extends UMengFragment {

    /**
     * Holds the four headers in tab order: index i is titleView i and pairs with the fragment
     * class ending in i. The array is filled in onCreateView, so resetMenu must not run before
     * that.
     */
    private TextView[] titleViewArr = new TextView[4];
    /**
     * Index, from 0 to 3, of the tab whose fragment is in contentLayout; the click listener
     * compares against it to skip reloading the tab already shown.
     */
    private int currentTab = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xing_ba_pi_layout, container, false);
        titleViewArr[0] = (TextView) view.findViewById(R.id.titleView0);
        titleViewArr[0].setOnClickListener(onClickListener);
        titleViewArr[1] = (TextView) view.findViewById(R.id.titleView1);
        titleViewArr[1].setOnClickListener(onClickListener);
        titleViewArr[2] = (TextView) view.findViewById(R.id.titleView2);
        titleViewArr[2].setOnClickListener(onClickListener);
        titleViewArr[3] = (TextView) view.findViewById(R.id.titleView3);
        titleViewArr[3].setOnClickListener(onClickListener);
        // Starts on tab 2, so that header is highlighted and XingBaPiFrgment2 is the first
        // content, which also makes the first tap on titleView2 a no-op.
        currentTab=2;
        resetMenu(currentTab);
        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
        XingBaPiFrgment2 xingBaPiFrgment2=new XingBaPiFrgment2();
        fragmentTransaction.replace(R.id.contentLayout,xingBaPiFrgment2);
        // commitAllowingStateLoss lets the commit run even after the host's state is saved, at the
        // cost that this change may be dropped if the host is later restored.
        fragmentTransaction.commitAllowingStateLoss();
        return view;
    }

    /**
     * One listener serves all four headers and maps the clicked id to a tab index. For example,
     * tapping titleView1 while on tab 2 sets currentTab to 1, restyles the headers and shows a new
     * XingBaPiFrgment1. Tapping titleView2 in the same state changes nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleView0:
                    if (currentTab != 0) {
                        currentTab = 0;
                        resetMenu(currentTab);
                        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
                        XingBaPiFrgment0 xingBaPiFrgment0=new XingBaPiFrgment0();
                        fragmentTransaction.replace(R.id.contentLayout,xingBaPiFrgment0);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                case R.id.titleView1:
                    if (currentTab != 1) {
                        currentTab = 1;
                        resetMenu(currentTab);
                        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
                        XingBaPiFrgment1 xingBaPiFrgment1=new XingBaPiFrgment1();
                        fragmentTransaction.replace(R.id.contentLayout,xingBaPiFrgment1);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                case R.id.titleView2:
                    if (currentTab != 2) {
                        currentTab = 2;
                        resetMenu(currentTab);
                        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
                        XingBaPiFrgment2 xingBaPiFrgment2=new XingBaPiFrgment2();
                        fragmentTransaction.replace(R.id.contentLayout,xingBaPiFrgment2);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
                case R.id.titleView3:
                    if (currentTab != 3) {
                        currentTab = 3;
                        resetMenu(currentTab);
                        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
                        XingBaPiFrgment3 xingBaPiFrgment3=new XingBaPiFrgment3();
                        fragmentTransaction.replace(R.id.contentLayout,xingBaPiFrgment3);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    break;
            }
        }
    };

    /**
     * Gives all four headers the unselected background and text color, then overrides the header
     * at index; index must lie in 0 to 3 or the array access throws.
     */
    private void resetMenu(int index) {
        for (int i = 0; i < 4; i++) {
            titleViewArr[i].setBackgroundResource(R.drawable.top_title_bg2);
            titleViewArr[i].setTextColor(getResources().getColor(R.color.menuTextColorB));
        }
        titleViewArr[index].setBackgroundResource(R.drawable.base_tabpager_indicator_selected);
        titleViewArr[index].setTextColor(getResources().getColor(R.color.menuTextColorA));
    }
}
