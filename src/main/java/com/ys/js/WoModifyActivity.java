/*
 * Shows and edits the signed-in user's profile (name, sex, birthday, constellation, address,
 * signature, tags), seeded from the shared JsApp.loginD. onCreate binds seven item rows and fills
 * them through updateUi. The birthday, constellation and address rows open a date picker, a list
 * dialog and PosActivity instead of taking typed text. The save click posts every field to the
 * server. The Handler copies the saved values back into JsApp.loginD only when the server returns
 * its success code, then closes the screen.
 */
package com.ys.js;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ys.data.LoginD;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人资料
 */
public class WoModifyActivity extends UMengActivity {
    /**
     * typeIconArr and typeColorArr are index-paired with the strings in typeTextArr and with
     * typeLayoutArr, so all four must keep two entries in the same order.
     */
    private int[] typeIconArr = {R.drawable.me_modify_icon0, R.drawable.me_modify_icon1};// icon
    private String[] typeTextArr = null;// 文字
    private int[] typeColorArr = {R.color.woTypeColor1, R.color.woTypeColor2};
    private TextView[] titleTextViewArr = new TextView[2];
    private ImageView backImageView = null;
    private String[] titleTextArr = null;
    private RelativeLayout[] typeLayoutArr = new RelativeLayout[2];
    private String[] itemTextArr = null;
    private EditText nameEditText = null;
    private EditText birthdayEditText = null;
    private EditText starEditText = null;
    private EditText addressEditText = null;
    private EditText qianmingEditText = null;
    private EditText tagsEditText = null;
    private LinearLayout manLayout = null;
    private LinearLayout wonLayout = null;
    private ImageView manView = null;
    private ImageView wonView = null;
    /**
     * Row order, going by the per-row setup in onCreate: 0 name, 1 sex, 2 birthday, 3
     * constellation, 4 address, 5 signature, 6 tags. itemTextArr must supply at least seven
     * labels.
     */
    private RelativeLayout[] itemLayoutArr = new RelativeLayout[7];
    private String[] infoName = {"Name", "Sex", "Birthday", "Constellation", "Address", "Signature", "Label"};
    /**
     * Only element 0 exists, and every editable row uses it as its hint.
     */
    private String[] infoHint = {"请输入",};
    // 数据
    private String name;
    /**
     * Set to 1 or 2 by the two sex layouts, or copied raw from the stored profile. It is sent
     * as-is on save.
     */
    private int sex;
    /**
     * Holds the numeric code from column 1 of starSignArr, not the display name. It is posted as
     * star_sign and parsed to an int after a successful save.
     */
    private String starSign = "";
    private String address;
    private String signature;
    private String tags;
    // 数据
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Request code matched in onActivityResult for the address picked in PosActivity.
     */
    private final int GET_POS = 200;
    private String posStr;
    /**
     * Each row is {display name, server code}. The row order lets getStarSign index by calendar
     * month: row 0 is the sign that starts in January, row 11 the one that starts in December. The
     * codes therefore run 11, 12, 1 … 10 rather than matching the index.
     */
    private String[][] starSignArr = {{"水瓶座", "11"}, {"双鱼座", "12"},
            {"白羊座", "1"}, {"金牛座", "2"}, {"双子座", "3"},
            {"巨蟹座", "4"}, {"狮子座", "5"}, {"处女座", "6"},
            {"天秤座", "7"}, {"天蝎座", "8"}, {"射手座", "9"},
            {"摩羯座", "10"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_modify_layout);
        // 标题
        titleTextArr = getResources().getStringArray(R.array.woTitleArr);
        // titleTextArr must hold at least two strings: the title and the right-hand save label.
        titleTextViewArr[0] = (TextView) findViewById(R.id.titleView);
        titleTextViewArr[0].setText(titleTextArr[0]);
        // Seeded before updateUi. If the stored code matches no row of starSignArr, this raw value
        // is kept and sent back unchanged on save.
        starSign = "" + JsApp.loginD.data.star_sign;
        titleTextViewArr[1] = (TextView) findViewById(R.id.rightTextView);
        titleTextViewArr[1].setText(titleTextArr[1]);
        titleTextViewArr[1].setOnClickListener(onClickListener);
        backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);
        typeTextArr = getResources().getStringArray(R.array.woTypeArr);
        itemTextArr = getResources().getStringArray(R.array.woItemArr);
        // type
        typeLayoutArr[0] = (RelativeLayout) findViewById(R.id.typeLayout0);
        typeLayoutArr[1] = (RelativeLayout) findViewById(R.id.typeLayout1);
        for (int i = 0; i < typeLayoutArr.length; i++) {
            ImageView imageView = (ImageView) typeLayoutArr[i].findViewById(R.id.imageView);
            imageView.setImageResource(typeIconArr[i]);
            TextView textView = (TextView) typeLayoutArr[i].findViewById(R.id.textView);
            textView.setText(typeTextArr[i]);
            textView.setTextColor(getResources().getColor(typeColorArr[i]));
        }
        itemLayoutArr[0] = (RelativeLayout) findViewById(R.id.itemLayout0);
        itemLayoutArr[1] = (RelativeLayout) findViewById(R.id.itemLayout1);
        itemLayoutArr[2] = (RelativeLayout) findViewById(R.id.itemLayout2);
        itemLayoutArr[3] = (RelativeLayout) findViewById(R.id.itemLayout3);
        itemLayoutArr[4] = (RelativeLayout) findViewById(R.id.itemLayout4);
        itemLayoutArr[5] = (RelativeLayout) findViewById(R.id.itemLayout5);
        itemLayoutArr[6] = (RelativeLayout) findViewById(R.id.itemLayout6);
        for (int i = 0; i < itemLayoutArr.length; i++) {
            TextView textView = (TextView) itemLayoutArr[i].findViewById(R.id.textView);
            textView.setText(itemTextArr[i]);
        }
        // 姓名
        nameEditText = (EditText) itemLayoutArr[0].findViewById(R.id.editView);
        // Caps the name at 8 characters; extra input is dropped as it is typed.
        nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        nameEditText.setHint(infoHint[0]);
        // 性别
        manLayout = (LinearLayout) findViewById(R.id.manLayout);
        manLayout.setOnClickListener(onClickListener);
        wonLayout = (LinearLayout) findViewById(R.id.wonLayout);
        wonLayout.setOnClickListener(onClickListener);
        manView = (ImageView) findViewById(R.id.manView);
        wonView = (ImageView) findViewById(R.id.wonView);
        // 生日
        birthdayEditText = (EditText) itemLayoutArr[2].findViewById(R.id.editView);
        birthdayEditText.setHint(infoHint[0]);
        // Not focusable, so the text cannot be typed; the click listener below supplies the value
        // from the date dialog instead.
        birthdayEditText.setFocusable(false);
        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateDialog();
            }
        });
        // 星座
        starEditText = (EditText) itemLayoutArr[3].findViewById(R.id.editView);
        starEditText.setHint(infoHint[0]);
        starEditText.setFocusable(false);
        starEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConstellation();
            }
        });
        // 所在地
        addressEditText = (EditText) itemLayoutArr[4].findViewById(R.id.editView);
        addressEditText.setHint(infoHint[0]);
        addressEditText.setFocusable(false);
        addressEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WoModifyActivity.this, PosActivity.class);
                // The chosen place comes back in onActivityResult under GET_POS.
                startActivityForResult(intent, GET_POS);
            }
        });
        // 个性签名
        qianmingEditText = (EditText) itemLayoutArr[5].findViewById(R.id.editView);
        qianmingEditText.setHint(infoHint[0]);
        // 标签
        tagsEditText = (EditText) itemLayoutArr[6].findViewById(R.id.editView);
        tagsEditText.setHint(infoHint[0]);
        // Must run after every row view is bound, because updateUi writes into all of them.
        updateUi(JsApp.loginD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_POS:// 定位
                // A cancelled result, or a missing or empty "Pos" extra, leaves the current
                // address text as it was.
                if (resultCode == RESULT_OK) {
                    posStr = data.getStringExtra("Pos");
                    if (posStr != null && !posStr.equals("")) {
                        addressEditText.setText(posStr);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void openConstellation() {
        // The layout is set on the window after show(), so the custom list replaces the dialog's
        // default content.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.constellation_layout);
        ListView listView = (ListView) alertDialog.findViewById(R.id.listView);
        ConstellationAdapter constellationAdapter = new ConstellationAdapter(this);
        listView.setAdapter(constellationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes starSignArr directly because ConstellationAdapter lists the
                // rows in the same order. The code goes to starSign and the name to the field.
                starSign = starSignArr[position][1];
                starEditText.setText(starSignArr[position][0]);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Lists the display names of starSignArr for the constellation dialog.
     */
    private class ConstellationAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;

        public ConstellationAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return starSignArr.length;
        }

        @Override
        public String[] getItem(int position) {
            return starSignArr[position];
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; callers rely on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused.
            convertView = layoutInflater.inflate(R.layout.constellation_item, null);
            TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
            nameView.setText(getItem(position)[0]);
            return convertView;
        }
    }

    // 保存数据
    private final int SAVE_DATA = 101;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backView:
                    finish();// 直接退出
                    break;
                case R.id.rightTextView:// 保存
                    // The progress dialog is closed in the Handler on whatever message arrives.
                    T.openProgressDialog(WoModifyActivity.this);
                    // Captured into fields so the Handler can copy the exact sent values into
                    // JsApp.loginD after success.
                    name = nameEditText.getText().toString();
                    address = addressEditText.getText().toString();
                    signature = qianmingEditText.getText().toString();
                    tags = tagsEditText.getText().toString();

                    ParamBody paramPart = new ParamBody();
                    // uid and token travel as query parameters; the profile fields go in the POST
                    // body.
                    paramPart.addGetParam("uid", JsApp.loginD.data.uid);
                    paramPart.addGetParam("userToken", JsApp.loginD.data.user_token);
                    paramPart.addPostParam("user_name", name);
                    paramPart.addPostParam("sex", sex);
                    // getInstance keeps the current time of day, so only the date is replaced. For
                    // example, mYear 1990, mMonth 0, mDay 15 gives 15 January 1990 at the current
                    // clock time. Dividing by 1000 turns milliseconds into the seconds the server
                    // stores.
                    Calendar c = Calendar.getInstance();
                    c.set(mYear, mMonth, mDay);
                    paramPart.addPostParam("birth_day", c.getTimeInMillis() / 1000 + "");
                    paramPart.addPostParam("star_sign", starSign);
                    paramPart.addPostParam("address", address);
                    paramPart.addPostParam("signature", signature);
                    paramPart.addPostParam("tags", tags);
                    // Asynchronous: the reply arrives on handler with what == SAVE_DATA, and arg1
                    // tells success from failure.
                    OkHttpUtils.getInstance().postParamBody(handler, SAVE_DATA,
                            U.XGGRXX, paramPart);
                    break;
                case R.id.manLayout:
                    // Code 1 belongs to manLayout and code 2 to wonLayout; the two images always
                    // flip together.
                    sex = 1;
                    manView.setImageResource(R.drawable.gander_selected_bg);
                    wonView.setImageResource(R.drawable.gander_unselect_bg);
                    break;
                case R.id.wonLayout:
                    sex = 2;
                    manView.setImageResource(R.drawable.gander_unselect_bg);
                    wonView.setImageResource(R.drawable.gander_selected_bg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Copies the profile into the views and sets sex, starSign and mYear/mMonth/mDay. The guard
     * tests JsApp.loginD while the body reads the argument; onCreate passes the same object. When
     * the guard fails, no field is filled and mYear/mMonth/mDay stay 0.
     */
    private void updateUi(LoginD loginD) {
        if (JsApp.loginD != null && JsApp.loginD.data != null) {
            // 姓名
            LoginD.Data data = loginD.data;
            if (data.user_name != null) {
                nameEditText.setText(loginD.data.user_name);
            }
            sex = data.sex;
            // Any value other than 1, including 0, highlights the second option, but sex keeps the
            // raw value until the user taps one.
            if (sex == 1) {
                manView.setImageResource(R.drawable.gander_selected_bg);
                wonView.setImageResource(R.drawable.gander_unselect_bg);
            } else {
                manView.setImageResource(R.drawable.gander_unselect_bg);
                wonView.setImageResource(R.drawable.gander_selected_bg);
            }
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // birth_day is in seconds. The 1000L factor makes the product a long; for example,
            // 86400 seconds becomes 86400000 ms.
            Date date = new Date(data.birth_day * 1000L);
            c.setTime(date);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            long birthTime = loginD.data.birth_day * 1000L;
            String birthDay = T.getTime(birthTime, "yyyy-MM-dd");
            birthdayEditText.setText(birthDay);
            // 星座
            for (int i = 0; i < starSignArr.length; i++) {
                if (starSignArr[i][1].equals("" + data.star_sign)) {
                    starSign = "" + data.star_sign;
                    starEditText.setText(starSignArr[i][0]);
                    break;
                }
            }
            // 所在地
            if (data.address != null) {
                addressEditText.setText(loginD.data.address);
            }
            // 签名
            if (data.signature != null) {
                qianmingEditText.setText(loginD.data.signature);
            }
            // 标签
            if (data.tags != null) {
                tagsEditText.setText(loginD.data.tags);
            }
            return;
        }
    }

    /**
     * The picker opens on mYear/mMonth/mDay, so it shows the stored birthday or the last date
     * chosen.
     */
    private void openDateDialog() {
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                // 绑定监听器
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mYear = year;
                        mMonth = month;
                        mDay = day;
                        Calendar calendar = Calendar.getInstance();
                        // month is zero-based here, as in Calendar.
                        calendar.set(year, month, day);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date tempDate = calendar.getTime();
                        String dateStr = formatter.format(tempDate);
                        birthdayEditText.setText(dateStr);
                        // The sign is derived from the new date, overwriting any choice made in
                        // the list dialog. Its code is then found by comparing display names.
                        String starSignStr = getStarSign(tempDate);
                        starEditText.setText(starSignStr);
                        for (int i = 0; i < starSignArr.length; i++) {
                            if (starSignStr.equals(starSignArr[i][0])) {
                                starSign = starSignArr[i][1];
                                break;
                            }
                        }
                        Log.i("ZVEZDA", "------------------------------>" + dateStr + getStarSign(tempDate));
                    }
                }
                // 设置初始日期
                , mYear, mMonth, mDay);
        // The negative button only cancels, so the fields keep their previous values.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        datePickerDialog.cancel();

                    }
                });
        // 显示
        datePickerDialog.show();
    }

    /**
     * constellationEdgeDay[m] is the first day in month m of the sign in row m. Earlier days
     * belong to the previous row. For example, 25 March (month 2, 25 ≥ 21) gives row 2. 18
     * February (month 1, 18 < 19) gives row 0. 10 January falls to month -1 and so returns row 11.
     */
    private String getStarSign(Date date) {
        int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        // A null date yields "", which matches no row, so the caller leaves starSign unchanged.
        if (date == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < constellationEdgeDay[month]) {
            month = month - 1;
        }
        if (month >= 0) {
            return starSignArr[month][0];
        }
        //default to return 魔羯
        return starSignArr[11][0];
    }


    // 接收数据处理
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Closed first, for every message, so the dialog from the save click never stays open.
            T.closeProgressDialog();
            switch (msg.what) {
                case SAVE_DATA:
                    switch (msg.arg1) {
                        case HttpConst.ACTION_SUCCESS:
                            String jsonStr = msg.obj.toString();
                            Gson gson = new Gson();
                            RootD rootD = gson.fromJson(jsonStr, RootD.class);
                            // Only the server success code updates the cached profile and
                            // finishes. Any other code, or an ACTION_FAIL, shows a toast and keeps
                            // the screen open for another try.
                            if (rootD.code == ServerCode.SUCCESS) {
                                // Empty strings leave the cached values untouched, so clearing a
                                // field does not blank the local copy; sex is always copied.
                                if (!name.equals("")) {
                                    JsApp.loginD.data.user_name = name;
                                }
                                JsApp.loginD.data.sex = sex;
                                if (!starSign.equals("")) {
                                    // If parsing fails, the error is logged and the previous
                                    // cached code is kept.
                                    try {
                                        JsApp.loginD.data.star_sign = Integer.parseInt(starSign);
                                    } catch (NumberFormatException e) {
                                        Log.e("ZVEZDA", "星座转化异常---------->" + starSign);
                                    }
                                }
                                if (!address.equals("")) {
                                    JsApp.loginD.data.address = address;
                                }
                                if (!signature.equals("")) {
                                    JsApp.loginD.data.signature = signature;
                                }
                                if (!tags.equals("")) {
                                    JsApp.loginD.data.tags = tags;
                                }
                                if (!birthdayEditText.equals("")) {
                                    // Same conversion as the request, so the cached seconds equal
                                    // what was sent.
                                    Calendar c = Calendar.getInstance();
                                    c.set(mYear, mMonth, mDay);
                                    JsApp.loginD.data.birth_day = c.getTimeInMillis() / 1000;
                                }
                                finish();
                            } else {
                                Toast.makeText(WoModifyActivity.this, R.string.modifyFail, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case HttpConst.ACTION_FAIL:
                            Toast.makeText(WoModifyActivity.this, R.string.modifyFail, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    });

}
