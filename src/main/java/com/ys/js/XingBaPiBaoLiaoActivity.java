/*
 * Lets the user write a report, attach up to nine photos and an optional place, then sends it to
 * the server in two requests. Photos come from the camera, the gallery or AddPhotoDialog's
 * multi-select. Each is scaled, saved as a copy under an app image folder and inserted at the
 * front of photoList, whose last entry is the add-photo tile that ImageAdapter shows in a grid.
 * Pressing the confirm text first uploads the scaled copies. The handler then posts the server's
 * image reply as JSON together with the text and place, and closes the activity with RESULT_OK
 * when that second reply succeeds. The scaled copies are deleted in onDestroy.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ys.custom.view.NotScrollGridView;
import com.ys.data.PostImgD;
import com.ys.data.RootD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class XingBaPiBaoLiaoActivity extends UMengActivity {

    /**
     * Entry of photoList. A real photo holds its original path and the path of its scaled copy,
     * while the add tile holds only a bitmap and leaves both paths null, which is how getView and
     * onDestroy tell them apart.
     */
    private class PhotoItem {

        public String path = null;

        public Bitmap bitmap = null;

        /**
         * Scaled copy that is uploaded and later deleted; it is set even when saving the copy
         * failed.
         */
        public String scalePath = null;

        public PhotoItem(String path, String scalePath) {
            this.path = path;
            this.scalePath = scalePath;
            this.bitmap = null;
        }

        public PhotoItem(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private TextView posView = null;

    private TextView contentView = null;

    private RelativeLayout posLayout = null;

    /**
     * Side length in pixels of each square grid cell, computed once in onCreate and applied by
     * getView to every newly inflated cell.
     */
    private int imgW = 0;

    /**
     * Real photos are only ever inserted at index 0, so the add tile added in onCreate stays last;
     * the upload loop stops one short of the end to skip it.
     */
    private ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();

    private ImageAdapter imageAdapter = null;

    /**
     * Message codes for the handler: image upload reply, text post reply, and end of background
     * scaling.
     */
    private final int ACTION_POST_IMG = 100;

    private final int ACTION_POST_TEXT = 101;

    private final int ACTION_PROGRESS = 102;

    /**
     * Place text returned by PosActivity and sent as addr; it stays empty when no place was
     * chosen.
     */
    private String posStr = "";

    /**
     * Callbacks from AddPhotoDialog; both reset savePath before anything is written into it.
     */
    private AddPhotoDialog.OnSelectListener onSelectListener = new AddPhotoDialog.OnSelectListener() {
        @Override
        public void onSelectCamera() {
            savePath = T.getFilePath(XingBaPiBaoLiaoActivity.this, "SampleApp/image");
            //启动相机程序
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes to this timestamped file, and onActivityResult for PT_CAMERA reads
            // the picture from this field rather than from the result intent.
            photoPath = savePath + "/" + T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
            File file = new File(photoPath);
            Uri mOutPutFileUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            startActivityForResult(intent, PT_CAMERA);
        }

        @Override
        public void onSelectPhoto(final ArrayList<String> selectList) {
            T.openProgressDialog(XingBaPiBaoLiaoActivity.this);
            savePath = T.getFilePath(XingBaPiBaoLiaoActivity.this, "SampleApp/image");
            // Scaling and saving run off the main thread; the new items are added to photoList and
            // the adapter refreshed only from the handler.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Each item is put at index 0, so newList ends up in reverse of selection
                    // order: choosing a then b gives [b, a], which then goes in front of the
                    // existing photos.
                    ArrayList<PhotoItem> newList = new ArrayList<PhotoItem>();
                    for (String photoPath : selectList) {
                        Bitmap scaleBitmap = T.zoomImg(photoPath);
                        // Copies made here are named by the current millisecond, while camera and
                        // gallery copies use the second-resolution timestamp.
                        String imgName = System.currentTimeMillis() + ".jpg";
                        String scalePhotoPath = savePath + "/" + imgName;
                        // A failed save is only logged; the item is still added with the path the
                        // copy would have had.
                        try {
                            T.saveFile(scaleBitmap, scalePhotoPath);
                        } catch (IOException e) {
                            Log.e("ZVEZDA", "保存图片失败------------------>" + e.toString());
                            Log.e("ZVEZDA", "保存图片失败------------------>" + photoPath);
                            Log.e("ZVEZDA", "保存图片失败------------------>" + scalePhotoPath);
                        }
                        newList.add(0, new PhotoItem(photoPath, scalePhotoPath));
                    }
                    // Hands the list to the main thread, where the ACTION_PROGRESS branch adds it
                    // and closes the progress dialog opened above.
                    handler.obtainMessage(ACTION_PROGRESS, newList).sendToTarget();
                }
            }.start();
        }
    };

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; PT_PHOTO shares the
     * value 100 with ACTION_POST_IMG, but the two are compared in separate switches.
     */
    private final int GET_POS = 200;

    private final int PT_PHOTO = 100;

    private final int PT_CAMERA = 101;

    /**
     * Target file of the last camera launch, read back when the camera returns.
     */
    private String photoPath = "";

    /**
     * Folder for scaled copies, set each time a picker or the camera is opened.
     */
    private String savePath = "";

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backView:
                    finish();
                    break;
                case R.id.rightTextView:// 确定 提交服务器
                    // Empty text is checked first, then missing photos; a list of size 1 holds
                    // only the add tile.
                    if (contentView.getText().toString().equals("")) {
                        Toast.makeText(XingBaPiBaoLiaoActivity.this, "发表内容不能为空", Toast.LENGTH_SHORT).show();
                    } else if (photoList.size() <= 1) {
                        Toast.makeText(XingBaPiBaoLiaoActivity.this, "发表图片不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        T.openProgressDialog(XingBaPiBaoLiaoActivity.this);
                        T.closeSoftKeyBoard(XingBaPiBaoLiaoActivity.this);
                        ParamBody paramBody = new ParamBody();
                        // Uploads every entry except the last, the add tile, each as a repeated
                        // photo[] file part; for example, 3 photos give size 4, so i runs from 0
                        // to 2.
                        for (int i = 0; i < photoList.size() - 1; i += 1) {
                            paramBody.addPostParam("photo[]", new File(photoList.get(i).scalePath));
                        }
                        paramBody.addGetParam("uid", JsApp.loginD.data.uid);
                        paramBody.addGetParam("userToken", JsApp.loginD.data.user_token);
                        // First of two requests. The text goes out from the handler once
                        // ACTION_POST_IMG reports a successful image reply, and the progress
                        // dialog stays open across both.
                        OkHttpUtils.getInstance().postParamBody(handler, ACTION_POST_IMG, U.DTTS_UP_IMG, paramBody);
                    }
                    break;
                case R.id.posLayout:
                    Intent intent = new Intent();
                    intent.setClass(XingBaPiBaoLiaoActivity.this, PosActivity.class);
                    startActivityForResult(intent, GET_POS);
                    break;
            }
        }
    };

    /**
     * Runs on the thread that created the activity, so it can touch views and photoList; both the
     * OkHttpUtils replies and the scaling thread report through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ACTION_POST_IMG) {
                switch (msg.arg1) {
                    // ACTION_SUCCESS carries the response body in obj; ACTION_FAIL is handled as a
                    // failed request.
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        PostImgD postImgD = gson.fromJson(str, PostImgD.class);
                        // A server-side failure and a transport failure end the same way: the
                        // dialog is closed and sendFail is shown, with the photos and text left in
                        // place for another try.
                        if (postImgD.code == ServerCode.SUCCESS) {
                            ParamBody paramPart = new ParamBody();
                            paramPart.addGetParam("uid", JsApp.loginD.data.uid);
                            paramPart.addGetParam("userToken", JsApp.loginD.data.user_token);
                            paramPart.addPostParam("content", contentView.getText().toString());
                            paramPart.addPostParam("addr", posStr);
                            // The data of the server's image reply is serialized back to JSON as
                            // it is and sent as imgs, so the second request refers to the pictures
                            // uploaded by the first.
                            String img = gson.toJson(postImgD.data);
                            paramPart.addPostParam("imgs", img);
                            OkHttpUtils.getInstance().postParamBody(handler, ACTION_POST_TEXT, U.DTTS_UP, paramPart);
                        } else {
                            T.closeProgressDialog();
                            Toast.makeText(XingBaPiBaoLiaoActivity.this, R.string.sendFail, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        T.closeProgressDialog();
                        Toast.makeText(XingBaPiBaoLiaoActivity.this, R.string.sendFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == ACTION_POST_TEXT) {
                // Closed before the switch because this is the last request, whatever its outcome.
                T.closeProgressDialog();
                switch (msg.arg1) {
                    case HttpConst.ACTION_SUCCESS:
                        String str = msg.obj.toString();
                        Gson gson = new Gson();
                        RootD rootD = gson.fromJson(str, RootD.class);
                        if (rootD.code == ServerCode.SUCCESS) {
                            Intent intent = new Intent(XingBaPiBaoLiaoActivity.this, HomePageActivity.class);
                            // The caller receives RESULT_OK with an intent naming
                            // HomePageActivity; finish only schedules the close, so the toast
                            // below is still shown.
                            setResult(RESULT_OK, intent);
                            finish();
                            Toast.makeText(XingBaPiBaoLiaoActivity.this, "爆料正在审核中…表急", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(XingBaPiBaoLiaoActivity.this, R.string.sendFail, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HttpConst.ACTION_FAIL:
                        Toast.makeText(XingBaPiBaoLiaoActivity.this, R.string.sendFail, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else if (msg.what == ACTION_PROGRESS) {
                // Inserting at index 0 keeps the add tile last.
                photoList.addAll(0, (ArrayList<PhotoItem>) msg.obj);
                imageAdapter.notifyDataSetChanged();
                T.closeProgressDialog();
            }
            // Returning false lets Handler also run its own handleMessage, which is not overridden
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xing_ba_pi_bao_liao_layout);
        ImageView backView = (ImageView) findViewById(R.id.backView);
        backView.setOnClickListener(onClickListener);
        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("我要爆料");

        TextView rightView = (TextView) findViewById(R.id.rightTextView);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("确定");
        rightView.setTextColor(getResources().getColor(R.color.menuTextColorA));
        rightView.setOnClickListener(onClickListener);

        posView = (TextView) findViewById(R.id.posView);
        posLayout = (RelativeLayout) findViewById(R.id.posLayout);
        posLayout.setOnClickListener(onClickListener);
        contentView = (TextView) findViewById(R.id.editView);

        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int srcW = outMetrics.widthPixels;
        // Four cells per row after 39dp of spacing. For example, on a 1080px screen where 39dp is
        // 117px, (1080 - 117) / 4 = 240 px, with the remainder dropped.
        imgW = (srcW - T.dip2px(this, 39f)) / 4;
        // The add tile's bitmap is scaled to one cell, though getView draws the tile from the
        // drawable resource and does not read this bitmap.
        Bitmap bitmap = T.zoomImg(BitmapFactory.decodeResource(getResources(), R.drawable.add_img_icon), imgW, imgW);
        photoList.add(new PhotoItem(bitmap));
        imageAdapter = new ImageAdapter(this, photoList);
        NotScrollGridView gridView = (NotScrollGridView) findViewById(R.id.gridView);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 添加

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Any cell, photo or add tile, opens the dialog. The size counts the add tile, so
                // up to 9 photos are allowed, and the dialog is told how many more fit: 3 photos
                // give size 4 and 10 - 4 = 6.
                if (photoList.size() < 10) {
                    AddPhotoDialog addPhotoDialog = new AddPhotoDialog(XingBaPiBaoLiaoActivity.this, 10 - photoList.size(), onSelectListener);
                    addPhotoDialog.show();
                } else {
                    Toast.makeText(XingBaPiBaoLiaoActivity.this, "选择的图片总数不能超过9张", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only scaled copies are removed; the add tile has no scalePath, and the original files
        // are left alone.
        for (PhotoItem photoItem : photoList) {
            if (photoItem.scalePath != null) {
                File file = new File(photoItem.scalePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    // 打开选择图片
    private void openSelectPhoto() {
        // Shows a bottom popup offering a gallery pick, the camera or cancel; tapping its
        // background layout or pressing back dismisses it.
        T.closeSoftKeyBoard(this);
        // Set before any button is tapped, because the camera branch builds photoPath from it.
        savePath = T.getFilePath(this, "SampleApp/image");
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); //填充我们的自定义布局
        View view = layoutInflater.inflate(R.layout.select_photo_layout, null); // view,width,height
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popAnimStyle); //  设置动画
        popupWindow.showAtLocation((View)findViewById(R.id.rootView), Gravity.BOTTOM, 0, 0);

        LinearLayout selectHeadLayout = (LinearLayout) view.findViewById(R.id.selectHeadLayout);
        Button selectPhotButton = (Button) view.findViewById(R.id.selectPhotoView);
        Button cameraButton = (Button) view.findViewById(R.id.cameraView);
        Button cancleButton = (Button) view.findViewById(R.id.cancleView);
        View.OnClickListener popupListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.selectHeadLayout:
                    case R.id.cancleView:
                        popupWindow.dismiss();
                        break;
                    case R.id.selectPhotoView:
                        popupWindow.dismiss();
                        // A gallery pick comes back as a content URI under PT_PHOTO.
                        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(picture, PT_PHOTO);
                        break;
                    case R.id.cameraView:
                        popupWindow.dismiss();
                        //启动相机程序
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        photoPath = savePath + "/" + T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
                        File file = new File(photoPath);
                        Uri mOutPutFileUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                        startActivityForResult(intent, PT_CAMERA);
                        break;
                }
            }
        };

        selectHeadLayout.setOnClickListener(popupListener);
        selectPhotButton.setOnClickListener(popupListener);
        cameraButton.setOnClickListener(popupListener);
        cancleButton.setOnClickListener(popupListener);

        // The content view must be focusable to receive the back key while the focusable popup is
        // showing.
        popupWindow.getContentView().setFocusable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Stored in each cell's tag so that recycled cells skip findViewById and resizing.
     */
    private class ViewHolder {
        public ImageView imageView = null;
    }

    /**
     * Shows photoList in the grid, loading photos from their original path with Glide and the add
     * tile from its drawable.
     */
    private class ImageAdapter extends BaseAdapter {

        private ArrayList<PhotoItem> dataList = null;

        private LayoutInflater layoutInflater = null;

        private Activity context = null;

        public ImageAdapter(Activity context, ArrayList<PhotoItem> dataList) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            // Capped at 9 cells: with 9 photos the list holds 10 entries, and the add tile at the
            // end is not shown.
            return dataList != null ? (dataList.size() > 9 ? 9 : dataList.size()) : 0;
        }

        @Override
        public PhotoItem getItem(int i) {
            return dataList != null ? dataList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = layoutInflater.inflate(R.layout.image_item, null);
                viewHolder.imageView = (ImageView) contentView.findViewById(R.id.imageView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                // Sizing happens only when a cell is first inflated; recycled cells keep their
                // square imgW size.
                layoutParams.width = imgW;
                layoutParams.height = imgW;
                viewHolder.imageView.setLayoutParams(layoutParams);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            PhotoItem photoItem = getItem(i);
            // Reset first so a recycled cell does not show its previous picture while Glide loads.
            viewHolder.imageView.setImageResource(R.drawable.add_img_icon);
            // A null path marks the add tile.
            if (photoItem.path != null) {
                Glide.with(context).load(photoItem.path).placeholder(R.drawable.add_img_icon).into(viewHolder.imageView);
            } else {
                Glide.with(context).load(R.drawable.add_img_icon).thumbnail(0.95f).placeholder(R.drawable.add_img_icon).into(viewHolder.imageView);
            }
            return contentView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked file's path is read from the media store DATA column of the
                    // returned URI.
                    Uri uri = data.getData(); //文件的路径
                    if (uri != null) {
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        //将光标移至开头
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        //根据索引值获取图片路径
                        String photoPath = cursor.getString(column_index);
                        Log.i("ZVEZDA", photoPath);
                        // Same scale-and-save step as the multi-select thread, but it runs on the
                        // main thread and the copy is named by the second-resolution timestamp.
                        Bitmap scaleBitmap = T.zoomImg(photoPath);
                        String imgName = T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
                        String scalePhotoPath = savePath + "/" + imgName;
                        try {
                            T.saveFile(scaleBitmap, scalePhotoPath);
                        } catch (IOException e) {
                            Log.e("ZVEZDA", "保存图片失败------------------>" + e.toString());
                            Log.e("ZVEZDA", "保存图片失败------------------>" + photoPath);
                            Log.e("ZVEZDA", "保存图片失败------------------>" + scalePhotoPath);
                        }
                        // Inserted at index 0 so the add tile stays last; the grid is refreshed
                        // right away because this already runs on the main thread.
                        photoList.add(0, new PhotoItem(photoPath, scalePhotoPath));
                        imageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case PT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // photoPath was set when the camera was launched and still names the file the
                    // camera wrote.
                    Log.i("ZVEZDA", photoPath);
                    Bitmap scaleBitmap = T.zoomImg(photoPath);
                    String imgName = T.getTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".jpg";
                    String scalePhotoPath = savePath + "/" + imgName;
                    try {
                        T.saveFile(scaleBitmap, scalePhotoPath);
                    } catch (IOException e) {
                        Log.e("ZVEZDA", "保存图片失败------------------>" + e.toString());
                        Log.e("ZVEZDA", "保存图片失败------------------>" + photoPath);
                        Log.e("ZVEZDA", "保存图片失败------------------>" + scalePhotoPath);
                    }
                    photoList.add(0, new PhotoItem(photoPath, scalePhotoPath));
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            case GET_POS:
                if (resultCode == RESULT_OK) {
                    // Stored even when empty or null; the label changes only for a non-empty
                    // place.
                    posStr = data.getStringExtra("Pos");
                    if (posStr != null && !posStr.equals("")) {
                        posView.setText(posStr);
                    }
                }
                break;
        }

    }
}
