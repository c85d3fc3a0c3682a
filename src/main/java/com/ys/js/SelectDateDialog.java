/*
 * Full-screen, transparent, untitled dialog that lets the user pick a year and month on two wheels
 * and passes the choice to FansTripActivity.getDayList. Every click on the background, cancel or
 * ok dismisses it; only ok reports a value.
 */
package com.ys.js;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jp.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectDateDialog extends Dialog {
	private FansTripActivity context = null;
	private WheelView yearView = null;
	private ArrayList<String> yearList = new ArrayList<String>();
	private ArrayList<String> monthList = new ArrayList<>();
	private WheelView monthView = null;
	
	public SelectDateDialog(FansTripActivity context) {
		super(context);
		this.context = context;
		// Called in the constructor because a window feature must be requested before
		// setContentView runs in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window win= getWindow();
    	win.setWindowAnimations(R.style.popAnimStyle);
    	win.getDecorView().setPadding(0, 0, 0, 0);
    	win.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
    	WindowManager.LayoutParams lp = win.getAttributes();
    	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    	win.setAttributes(lp);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_date_layout);
		
		RelativeLayout bgLayout = (RelativeLayout)findViewById(R.id.bgLayout);
		bgLayout.setOnClickListener(onClickListener);
		
		Button cancelView = (Button)findViewById(R.id.cancelView);
		cancelView.setOnClickListener(onClickListener);
		
		Button okView = (Button)findViewById(R.id.okView);
		okView.setOnClickListener(onClickListener);
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		yearView = (WheelView) findViewById(R.id.yearView);
		// Eleven entries from five years back to five ahead, so index 5, the default, is the
		// current year.
		for(int i=year-5;i<=year+5;i++){
			yearList.add(i+"年");
		}
		yearView.setData(yearList);
		yearView.setDefault(5);
		
		// Calendar.MONTH is 0-based, matching the list index, so January selects index 0, shown as
		// "1月".
		int month = calendar.get(Calendar.MONTH);
		monthView = (WheelView) findViewById(R.id.monthView);
		for(int i=0;i<12;i++){
			monthList.add((i+1)+"月");
		}
		monthView.setData(monthList);
		monthView.setDefault(month);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing before the switch makes every handled view close the dialog.
			dismiss();
			switch(v.getId()){
			case R.id.okView:
				// Takes the first four characters of the entry as the year, so it relies on
				// four-digit years.
				int y = Integer.parseInt(yearView.getSelectedText().substring(0, 4));
				int m = 0;
				// m ends equal to the selected index when it lies in 0..11, otherwise stays 0, and
				// is passed on 0-based.
				for(int i=0;i<monthList.size();i++){
					if(i==monthView.getSelected()){
						m = i;
					}
				}
				context.getDayList(y, m);
				break;
			}
		}
	};

}
