/*
 * Builds the signed-in user's profile page: header picture, gold count, level, experience bar,
 * three medal icons and a menu of nine entries that open other screens. All figures come from the
 * shared JsApp.loginD. Pull-to-refresh calls requestData; its reply reaches handler as GET_INFO,
 * replaces JsApp.loginD on success and redraws through updateInfo, which also runs on every
 * onResume. Tapping the header starts a chain: camera or gallery pick, system crop, then an upload
 * whose reply returns to handler as PT_CROP. The isDestory flag is set in onDestroyView and
 * cleared in onCreateView, so handler stops touching views while they are gone.
 */
package com.ys.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.HeadD;
import com.ys.data.LoginD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.io.File;

public class WoFragment extends UMengFragment {
    /**
     * Parallel to iconArr and textArr: entry i gets icon iconArr[i] and label textArr[i], and its
     * position i is the case number used in onClickListener.
     */
    private RelativeLayout[] itemLayoutArr = new RelativeLayout[9];
    /**
     * Filled from the woArr string array in onCreateView; the setup loop reads nine labels from
     * it, so the array needs at least nine entries.
     */
    private String[] textArr;
    private int[] iconArr = new int[]{R.drawable.me_icon0, R.drawable.me_icon1, R.drawable.me_icon2, R.drawable.me_icon3, R.drawable.me_icon4,
            R.drawable.me_icon5, R.drawable.me_icon6, R.drawable.me_icon7, R.drawable.me_icon8};
    private ImageView editView = null;
    private ImageView skinView = null;
    private LinearLayout medalLayout = null;
    private ImageView[] medalArr = new ImageView[3];
    private ImageView headView = null;

    private TextView goldNumView = null;
    private TextView personLevelView = null;
    private ProgressBar expProgressView = null;
    private TextView currentExpView = null;

    private TextView nameView = null;

    private RequestManager requestManager = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * One row per medal kind, in the order updateInfo uses them: level, broke_level,
     * comment_level. The level value picks the column directly. For example, a broke_level of 3
     * shows bao_liao_icon2b. A value outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    private final int[][] medalIconArr = new int[][]{
            {R.drawable.xun_zhangicon0a, R.drawable.xun_zhangicon0b, R.drawable.xun_zhangicon1b,
                    R.drawable.xun_zhangicon2b, R.drawable.xun_zhangicon3b, R.drawable.xun_zhangicon4b},
            {R.drawable.bao_liao_icon0a, R.drawable.bao_liao_icon0b, R.drawable.bao_liao_icon1b,
                    R.drawable.bao_liao_icon2b, R.drawable.bao_liao_icon3b, R.drawable.bao_liao_icon4b},
            {R.drawable.dan_mu_icon0a, R.drawable.dan_mu_icon0b, R.drawable.dan_mu_icon1b,
                    R.drawable.dan_mu_icon2b, R.drawable.dan_mu_icon3b, R.drawable.dan_mu_icon4b}};

    /**
     * Both network replies arrive here: what names the request (GET_INFO or PT_CROP), arg1 carries
     * the HttpConst outcome and obj the response body. The Handler uses the looper of the thread
     * that constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once onDestroyView has run, replies are dropped, because the view fields below no
            // longer belong to a live layout.
            if (isDestory == false) {
                if (msg.what == GET_INFO) {
                    // The refresh spinner stops whatever the outcome, so a failed request does not
                    // leave it spinning.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (msg.arg1 == HttpConst.ACTION_SUCCESS) {
                        String jsonStr = msg.obj.toString();
                        Gson gson = new Gson();
                        LoginD loginD = gson.fromJson(jsonStr, LoginD.class);
                        // The shared login data is replaced only when the server code is success.
                        // updateInfo still runs either way and redraws from whatever JsApp.loginD
                        // holds.
                        if (loginD.code == ServerCode.SUCCESS) {
                            JsApp.loginD = loginD;
                        }
                        updateInfo();
                    }
                } else if (msg.what == PT_CROP) {
                    T.closeProgressDialog();
                    switch (msg.arg1) {
                        case HttpConst.ACTION_SUCCESS:
                            String jsonStr = msg.obj.toString();
                            Gson gson = new Gson();
                            HeadD headD = gson.fromJson(jsonStr, HeadD.class);
                            if (headD.code == ServerCode.SUCCESS) {
                                // Stores the header URL returned by the server for later loads,
                                // but shows the local cropped file at once rather than downloading
                                // it again.
                                JsApp.loginD.data.header = headD.data;
                                Glide.with(WoFragment.this).load(new File(cropPath)).placeholder(R.drawable.me_head)
                                        .transform(new GlideCircleTransform(getActivity())).into(headView);
                            } else {
                                Toast.makeText(getActivity(), "修改头像失败", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case HttpConst.ACTION_FAIL:
                            Toast.makeText(getActivity(), "修改头像失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing unless overridden.
            return false;
        }
    });

    private TextView faBuNumView = null;

    /**
     * Sends uid and token as query parameters. The answer comes back later on handler with what ==
     * GET_INFO. Needs JsApp.loginD.data to be non-null.
     */
    private void requestData() {
        ParamBody paramBody = new ParamBody();
        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
        OkHttpUtils.getInstance().getParamBody(handler, GET_INFO, U.USER_INFO, paramBody);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tied to this fragment's lifecycle; updateInfo loads the header through it.
        requestManager = Glide.with(this);
        View view = inflater.inflate(R.layout.wo_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        textArr = getResources().getStringArray(R.array.woArr);
        headView = (ImageView) view.findViewById(R.id.userHeadView);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only login type 4 may change the header picture; for any other type, taps on the
                // header do nothing.
                if (JsApp.loginType == 4) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The content view is set only after show(), because the dialog installs its
                    // own layout while it is first shown and would replace an earlier one.
                    alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    alertDialog.show();
                    alertDialog.getWindow().setContentView(R.layout.select_head_dialog);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // savePath is set here on each choice. onActivityResult later builds
                            // cropPath from it, so the crop step depends on this click having run
                            // first.
                            savePath = T.getFilePath(getContext(), "JuShuo/image");
                            switch (v.getId()) {
                                case R.id.cameraView:
                                    alertDialog.dismiss();
                                    // 照相
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Named by the current time to the second, so two captures
                                    // within the same second share one file name.
                                    photoPath = savePath + "/" + T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
                                    File file = new File(photoPath);
                                    Uri mOutPutFileUri = Uri.fromFile(file);
                                    // With EXTRA_OUTPUT the camera writes the full image to
                                    // photoPath, so onActivityResult reads that field rather than
                                    // the returned intent.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                                    startActivityForResult(intent, PT_CAMERA);
                                    break;
                                case R.id.photoView:
                                    alertDialog.dismiss();

                                    // Picks from the external image store; onActivityResult turns
                                    // the returned content URI into a file path.
                                    Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(picture, PT_PHOTO);

                                    break;
                            }
                        }
                    };
                    // These lookups work only after show() and setContentView above have run,
                    // since the dialog's views exist only then.
                    TextView cameraView = (TextView) alertDialog.findViewById(R.id.cameraView);
                    cameraView.setOnClickListener(onClickListener);
                    TextView photoView = (TextView) alertDialog.findViewById(R.id.photoView);
                    photoView.setOnClickListener(onClickListener);
                }
            }
        });

        nameView = (TextView) view.findViewById(R.id.nameView);
        personLevelView = (TextView) view.findViewById(R.id.personLevelView);
        expProgressView = (ProgressBar) view.findViewById(R.id.expProgressView);
        currentExpView = (TextView) view.findViewById(R.id.currentExpView);

        goldNumView = (TextView) view.findViewById(R.id.goldNumView);

        faBuNumView = (TextView) view.findViewById(R.id.numView);
        // Shows the count from the login data before any refresh; this line needs
        // JsApp.loginD.data to be set when the view is created.
        faBuNumView.setText("(" + JsApp.loginD.data.broke_num + ")");

        itemLayoutArr[0] = (RelativeLayout) view.findViewById(R.id.itemLayout0);
        itemLayoutArr[1] = (RelativeLayout) view.findViewById(R.id.itemLayout1);
        itemLayoutArr[2] = (RelativeLayout) view.findViewById(R.id.itemLayout2);
        itemLayoutArr[3] = (RelativeLayout) view.findViewById(R.id.itemLayout3);
        itemLayoutArr[4] = (RelativeLayout) view.findViewById(R.id.itemLayout4);
        // Entries 4 and 6 are hidden but still get icons, labels and the click listener in the
        // loop below.
        itemLayoutArr[4].setVisibility(View.GONE);
        itemLayoutArr[5] = (RelativeLayout) view.findViewById(R.id.itemLayout5);
        itemLayoutArr[6] = (RelativeLayout) view.findViewById(R.id.itemLayout6);
        itemLayoutArr[6].setVisibility(View.GONE);
        itemLayoutArr[7] = (RelativeLayout) view.findViewById(R.id.itemLayout7);
        itemLayoutArr[8] = (RelativeLayout) view.findViewById(R.id.itemLayout8);
        // All entries share onClickListener, which maps the clicked view's id back to this index.
        for (int i = 0; i < itemLayoutArr.length; i++) {
            itemLayoutArr[i].setOnClickListener(onClickListener);

            ImageView imageView = (ImageView) itemLayoutArr[i].findViewById(R.id.imageView);
            imageView.setImageResource(iconArr[i]);

            TextView textView = (TextView) itemLayoutArr[i].findViewById(R.id.textView);
            textView.setText(textArr[i]);
        }

        medalArr[0] = (ImageView) view.findViewById(R.id.medalImageView0);
        medalArr[1] = (ImageView) view.findViewById(R.id.medalImageView1);
        medalArr[2] = (ImageView) view.findViewById(R.id.medalImageView2);

        editView = (ImageView) view.findViewById(R.id.editView);
        editView.setOnClickListener(onClickListener);
        skinView = (ImageView) view.findViewById(R.id.skinView);
        skinView.setOnClickListener(onClickListener);

        medalLayout = (LinearLayout) view.findViewById(R.id.medalLayout);
        medalLayout.setOnClickListener(onClickListener);
        TextView medalView = (TextView) view.findViewById(R.id.lightMdealView);
        medalView.setOnClickListener(onClickListener);
        // Cleared on every new view, so handler resumes work when the fragment's view is
        // recreated.
        isDestory = false;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestory = true;
    }

    /**
     * Redraws every profile field from JsApp.loginD and does nothing while it or its data is null.
     * It needs the views from onCreateView to be bound, which holds on both callers: the GET_INFO
     * reply (guarded by isDestory) and onResume.
     */
    private void updateInfo() {
        if (JsApp.loginD != null && JsApp.loginD.data != null) {
            goldNumView.setText(JsApp.loginD.data.lebe + "");
            faBuNumView.setText("(" + JsApp.loginD.data.broke_num + ")");

            if (JsApp.loginD.data.header != null) {
                requestManager.load(JsApp.loginD.data.header).placeholder(R.drawable.me_head)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext())).crossFade().into(headView);
            }

            // level arrives as a string and is parsed; a non-numeric value throws
            // NumberFormatException. broke_level and comment_level are used as ints directly.
            int tempLevel = Integer.parseInt(JsApp.loginD.data.level);
            medalArr[0].setImageResource(medalIconArr[0][tempLevel]);
            medalArr[1].setImageResource(medalIconArr[1][JsApp.loginD.data.broke_level]);
            medalArr[2].setImageResource(medalIconArr[2][JsApp.loginD.data.comment_level]);
            if (JsApp.loginD.data.user_name != null) {
                nameView.setText(JsApp.loginD.data.user_name);
            }

            personLevelView.setText("LV" + JsApp.loginD.data.person_level);

            expProgressView.setMax(100);
            // percent is a decimal string truncated toward zero. For example, "37.8" gives
            // progress 37 of 100, while the label below still shows "37.8".
            int tempPercent = (int) Float.parseFloat(JsApp.loginD.data.percent);
            expProgressView.setProgress(tempPercent);

            currentExpView.setText(JsApp.loginD.data.percent);
            // The label widens with progress, one dp per percent (37 gives 37dp converted to
            // pixels). At 5 or below, the layout's own width is kept.
            if (tempPercent > 5) {
                currentExpView.setWidth(T.dip2px(getContext(), tempPercent));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
    }

    /**
     * First matches the clicked view against the nine menu entries and opens the screen for that
     * index. It then checks the view id again for the medal area and the edit button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every menu id is compared, so the case numbers follow itemLayoutArr positions
            // itemLayout0 through itemLayout8.
            for (int i = 0; i < itemLayoutArr.length; i++) {
                if (v.getId() == itemLayoutArr[i].getId()) {
                    switch (i) {
                        case 0:
                            Intent intent0 = new Intent();
                            intent0.setClass(getContext(), WoFaBuActivity.class);
                            startActivity(intent0);
                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.setClass(getContext(), WoMsgActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent1 = new Intent();
                            intent1.setClass(getContext(), WoCollectActivity.class);
                            startActivity(intent1);
                            break;
                        case 3:
                            Intent intent3 = new Intent();
                            intent3.setClass(getContext(), WoPetStarActivity.class);
                            startActivity(intent3);
                            break;
                        case 4:
                            Intent intent4 = new Intent();
                            intent4.setClass(getContext(), WoWonderfulActivity.class);
                            startActivity(intent4);
                            break;
                        case 5:
                            Intent intent5 = new Intent();
                            intent5.setClass(getContext(), WoUpgradeActivity.class);
                            startActivity(intent5);
                            break;
                        case 6:
                            Intent intent6 = new Intent();
                            intent6.setClass(getContext(), WoSkinActivity.class);
                            startActivity(intent6);
                            break;
                        case 7:
                            Intent intent7 = new Intent();
                            intent7.setClass(getContext(), WoSetActivity.class);
                            startActivity(intent7);
                            break;
                        case 8:
                            Intent intent8 = new Intent();
                            intent8.setClass(getContext(), WoInviteActivity.class);
                            startActivity(intent8);
                            break;
                    }
                }
            }
            switch (v.getId()) {
                case R.id.medalLayout:
                case R.id.lightMdealView:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MedalWallActivity.class);
                    // Passes the three medal levels as strings, in the same order as medalIconArr
                    // rows: level, broke_level, comment_level.
                    String[] mdealArr = new String[]{JsApp.loginD.data.level + "", JsApp.loginD.data.broke_level + "", JsApp.loginD.data.comment_level + ""};
                    intent.putExtra("MEDALARR", mdealArr);
                    startActivity(intent);
                    break;
                case R.id.editView:
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), WoModifyActivity.class);
                    startActivity(intent2);
                    break;
            }
        }
    };

    /**
     * PT_PHOTO, PT_CAMERA and PT_CROP are startActivityForResult request codes. PT_CROP doubles as
     * the handler what for the upload reply, and GET_INFO is the what for the profile refresh.
     */
    private final int PT_PHOTO = 100, PT_CAMERA = 101, PT_CROP = 103, GET_INFO = 104;
    private String photoPath = "", savePath = "";
    /**
     * Width and height in pixels asked of the crop step.
     */
    private final int HW = 300;
    /**
     * Set just before the crop screen opens, then read by the upload in onActivityResult and by
     * handler to show the new picture.
     */
    private String cropPath = ""; //裁剪好的圖路徑

    /**
     * Set in onDestroyView and cleared in onCreateView; handler checks it before touching any
     * view.
     */
    private boolean isDestory = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery result: the content URI is queried for its DATA column to get a file
                    // path the crop intent can open.
                    Uri uri = data.getData();
                    if (uri != null) {
                        Cursor cursor = getActivity().getContentResolver().query(
                                uri, null, null, null, null);
                        // This local photoPath hides the field of the same name, which belongs to
                        // the camera branch.
                        String photoPath = null;
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // A missing column (index -1) or an empty cursor leaves the path null,
                            // which leads to the failure toast below.
                            if (column_index != -1 && cursor.moveToFirst()) {
                                photoPath = cursor.getString(column_index);
                            }
                            cursor.close();
                        }
                        if (photoPath == null) {//图片没有可读的文件路径
                            Toast.makeText(getActivity(), "修改头像失败", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Built from savePath, which was set when the user chose the gallery in
                        // the dialog.
                        cropPath = savePath + "/" + T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
                        cropImageUri(photoPath, cropPath, HW, HW, PT_CROP);
                    }
                }
                break;
            case PT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("ZVEZDA", photoPath);
                    // The camera has already written the image to the photoPath field chosen in
                    // the dialog, so that file is cropped.
                    cropPath = savePath + "/" + T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
                    cropImageUri(photoPath, cropPath, HW, HW, PT_CROP);
                }
                break;
            case PT_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("ZVEZDA", cropPath);
                    // Closed again in handler when the PT_CROP reply arrives.
                    T.openProgressDialog(getActivity());
                    ParamBody paramBody = new ParamBody();
                    // The cropped file goes in the POST body under the part name "photo[]"; uid
                    // and token ride as query parameters.
                    paramBody.addPostParam("photo[]", new File(cropPath));
                    paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                    paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);

                    // The reply reaches handler with what == PT_CROP, the same value as the crop
                    // request code.
                    OkHttpUtils.getInstance().postParamBody(handler, PT_CROP, U.DTTS_UP_USER_IMG, paramBody);
                }
                break;
        }
    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImageUri(String resourcepath, String resultPath, int outputX, int outputY, int requestCode) {
        // Opens the crop action on the source file's URI. The cropped image is written to
        // resultPath, and the result returns to onActivityResult under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(resourcepath)), "image/*");
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Asks the crop screen to scale the selection to outputX by outputY.
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(resultPath)));//MediaStore.EXTRA_OUTPUT,这个属性有值才说明:是将图片进行了保存.
        // With return-data false, no bitmap comes back in the result intent; only the file at
        // EXTRA_OUTPUT is used.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }
}
