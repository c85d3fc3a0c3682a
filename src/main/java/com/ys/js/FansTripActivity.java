/*
 * Shows a month as a 42-cell calendar grid of six rows of seven days starting on Sunday, each cell
 * holding its day number and the string Lunar.getChinaDay gives for it. onCreate starts at the
 * current year and month. getDayList refills the shared dayList, colors the cells and refreshes
 * the GridView's DayAdapter. Tapping the date label opens SelectDateDialog, and getDayList is
 * public so other classes can load another month.
 */
package com.ys.js;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 粉丝轨迹
 */
public class FansTripActivity extends UMengActivity {
    private int year = 0 ;
    private int month = 0 ;
    private DayAdapter dayAdapter = null ;
    /**
     * Each index equals Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday; getDayOfWeekByDate
     * returns these strings and getDayList matches them to find grid columns.
     */
    private final String[] weekArr = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"} ;
    private ArrayList<DayItem> dayList = new ArrayList<>() ;
    private TextView dateView = null ;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backView:
                    finish();
                    break;
                case R.id.dateView:
                    SelectDateDialog selectDateDialog = new SelectDateDialog(FansTripActivity.this) ;
                    selectDateDialog.show();
                    break;
            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_trip_layout);
        ImageView backView = (ImageView) findViewById(R.id.backView) ;
        backView.setOnClickListener(onClickListener);
        dateView = (TextView) findViewById(R.id.dateView);
        dateView.setOnClickListener(onClickListener);
        Calendar calendar = Calendar.getInstance() ;
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        GridView gridView = (GridView) findViewById(R.id.gridView) ;
        // The adapter shares the dayList instance, so getDayList refills it in place and only has
        // to notify. dateView and dayAdapter must both be set before getDayList runs.
        dayAdapter = new DayAdapter(this,dayList) ;
        gridView.setAdapter(dayAdapter);
        getDayList(year,month);
    }

    /**
     * The day is set to 1 before the month so that a current day such as the 31st cannot push a
     * short month into the next one. Rolling DATE back by one from day 1 wraps to the last day of
     * the same month without changing the month, giving 29 for February in a leap year.
     */
    private int getCurrentMonthDay(int year,int month){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.DATE,1);
        cal.set(Calendar.MONTH,month);
        cal.roll(Calendar.DATE,-1);
        int maxDate = cal.get(Calendar.DATE);
        return maxDate ;
    }

    public void getDayList(int year,int month){
        Log.i("ZVEZDA","计算年月---------------->" + year + " " + month) ;
        // Calendar months are 0-based, so month + 1 is shown.
        dateView.setText(""+year + "." + (month+1));
        dayList.clear();
        Calendar calendar = Calendar.getInstance() ;
        calendar.set(year,month,1) ;
        String week =  getDayOfWeekByDate(year,month,1);
        // column of the first day of the month
        int index = 0 ;
        // If the weekday lookup failed and returned -1, no entry matches and index stays 0, which
        // puts the 1st under Sunday.
        for(int i=0;i<weekArr.length;i++){
            if(week.endsWith(weekArr[i])){
                index = i ;
                break;
            }
        }
        Log.i("ZVEZDA",year+ " " + month+ " " + week + " " + index) ;
        // Steps back to the day before the first cell because the loop adds a day before reading
        // one. If the 1st is a Wednesday (index 3), the calendar moves back four days and the
        // first cell is the Sunday three days before the 1st.
        calendar.add(Calendar.DATE,-index-1);
        // six weeks of seven days
        for(int i=0;i<42;i++){
            calendar.add(Calendar.DATE, 1);
            int itemYear = calendar.get(Calendar.YEAR);
            int itemMonth =  calendar.get(Calendar.MONTH);
            int itemDay =  calendar.get(Calendar.DATE);
            DayItem dayItem = new DayItem() ;
            dayItem.dayNum = "" + itemDay ;
            dayItem.week = getDayOfWeekByDate(itemYear,itemMonth,itemDay);
            Lunar lunar = new Lunar(calendar);
            dayItem.cDayNum = lunar.getChinaDay() ;
            int maxDay =  getCurrentMonthDay(year,month);
            // Cells index through index + maxDay - 1 belong to the chosen month: Saturdays and
            // Sundays get menuTextColorA, other days get color5, and lunar text gets color3.
            // Leading and trailing days from other months are greyed with color4. maxDay has the
            // same value on every pass.
            if((i >= index) && (i < (index+maxDay))){
                dayItem.cDayNumColor = R.color.color3 ;
                if(dayItem.week.endsWith("日") || dayItem.week.endsWith("六")){
                    dayItem.dayNumColor = R.color.menuTextColorA ;
                }else {
                    dayItem.dayNumColor = R.color.color5 ;
                }
            }else {
                dayItem.dayNumColor = R.color.color4 ;
                dayItem.cDayNumColor = R.color.color4 ;
            }
            dayList.add(dayItem) ;
            if((i%7) == 0){
                Log.i("ZVEZDA","---------------------------------->");
            }
            Log.i("ZVEZDA",itemYear+ "-" + (itemMonth+1) + "-" + itemDay + " " + dayItem.week + "  " + dayItem.cDayNum) ;
        }
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 indexes weekArr; on an
     * exception the string -1 is returned.
     */
    private String getDayOfWeekByDate(int year,int month,int day) {
        String dayOfweek = "-1"   ;
        try {
            Calendar calendar = Calendar.getInstance() ;
            calendar.set(year,month,day);
            int week  = calendar.get(Calendar.DAY_OF_WEEK) ;
            dayOfweek =  weekArr[week-1] ;
        } catch (Exception e) {
            Log.e("ZVEZDA","getDayOfWeekByDate------------------------->异常"+e.toString()) ;
        }
        return dayOfweek;
    }

    private class DayAdapter extends BaseAdapter{
        private LayoutInflater layoutInflater = null ;
        private ArrayList<DayItem> dataList = null ;

        private class ViewHolder {
            public TextView dayNumView = null ;
            public TextView cDayNumView = null ;
        }

        private DayAdapter(Activity context,ArrayList<DayItem> dataList){
            this.layoutInflater = LayoutInflater.from(context) ;
            this.dataList = dataList ;
        }

        @Override
        public int getCount() {
            return (dataList != null)?dataList.size():0;
        }

        @Override
        public DayItem getItem(int position) {
            return (dataList != null)?dataList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null ;
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.day_item,null);
                viewHolder = new ViewHolder() ;
                viewHolder.dayNumView = (TextView) convertView.findViewById(R.id.dayNumView) ;
                viewHolder.cDayNumView = (TextView) convertView.findViewById(R.id.cDayNumView) ;
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag() ;
            }
            DayItem dayItem = getItem(position) ;
            viewHolder.dayNumView.setText(dayItem.dayNum);
            // DayItem holds color resource ids, which are resolved here through the activity's
            // resources.
            viewHolder.dayNumView.setTextColor(getResources().getColor(dayItem.dayNumColor));
            viewHolder.cDayNumView.setText(dayItem.cDayNum);
            viewHolder.cDayNumView.setTextColor(getResources().getColor(dayItem.cDayNumColor));
            return convertView;
        }
    }

    /**
     * One grid cell; the color fields hold resource ids, not color values.
     */
    private class DayItem {
        public String dayNum = "" ;
        public String cDayNum = "" ;
        public int dayNumColor = 0 ;
        public int cDayNumColor = 0 ;
        public String week = "";
    }
}
