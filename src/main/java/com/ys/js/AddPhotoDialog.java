/*
 * Full-screen picker that shows a grid of the device's JPEG and PNG images behind a fixed camera
 * tile, and lets the user tick up to maxNum of them. onCreate seeds pathList with the camera tile,
 * sizes tiles to a third of the screen width and starts getImages. getImages runs a worker thread
 * that queries MediaStore and hands the paths to handler, which inserts them after the tile on the
 * dialog's thread. The adapter shares pathList and rebuilds selectList and the confirm label on
 * every toggle. Tapping the camera tile or confirm dismisses the dialog and reports through
 * OnSelectListener; tapping any other tile opens ShowImageActivity at that image.
 */
package com.ys.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ys.tools.T;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片添加提示
 */
public class AddPhotoDialog extends Dialog {

    /**
     * Grid data: index 0 is the camera tile and scanned images follow from index 1. The adapter
     * holds this very list.
     */
    private ArrayList<PhotoItem> pathList = new ArrayList<>();
    private ImageAdapter imageAdapter = null;
    /**
     * Tile side in pixels, a third of the screen width, set in onCreate.
     */
    private int imgW = 0;
    private Activity context = null;
    private TextView rightView = null;
    /**
     * Upper limit on ticked images, enforced in the adapter's toggle.
     */
    private int maxNum = 0;
    /**
     * Paths of ticked images; the list is cleared and refilled on every toggle and handed as-is to
     * onSelectPhoto.
     */
    private ArrayList<String> selectList = new ArrayList<>();
    private OnSelectListener onSelectListener = null;

    /**
     * Sets up the same title-less, transparent, full-screen window as the other dialogs; maxNum
     * and the listener are kept for the adapter and the click handlers.
     */
    public AddPhotoDialog(Activity context, int maxNum, OnSelectListener onSelectListener) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.getDecorView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        this.maxNum = maxNum;
        this.onSelectListener = onSelectListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.add_photo_layout);

        ImageView backImageView = (ImageView) findViewById(R.id.backView);
        backImageView.setOnClickListener(onClickListener);

        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("选择图片");

        rightView = (TextView) findViewById(R.id.rightTextView);
        rightView.setText("确定");
        rightView.setOnClickListener(onClickListener);


        // Placeholder for the camera tile; its path is never loaded, because position 0 always
        // draws the camera drawable.
        pathList.add(new PhotoItem("1"));

        WindowManager wm = context.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        // For example, a screen 1080 pixels wide gives square tiles of 360 pixels; the column
        // count comes from the layout.
        imgW = (int) (w / 3f);


        imageAdapter = new ImageAdapter(context, pathList);

        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {//直接拍照
                    // Dismisses first, then lets the caller start the camera.
                    dismiss();
                    onSelectListener.onSelectCamera();
                } else {//在pathList中取得图片路径，去掉头item不要
                    // Strips the camera tile so the list holds only image paths; INDEX is i - 1 to
                    // match, e.g. tapping position 3 opens the path at index 2.
                    ArrayList<String> tempPathhList = new ArrayList<>();
                    for (int j = 1; j < pathList.size(); j++) {
                        tempPathhList.add(pathList.get(j).path);
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("URLARR", tempPathhList);
                    intent.putExtra("INDEX", i - 1);
                    intent.setClass(context, ShowImageActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // Called last, so the adapter and the grid exist before the scan result arrives.
        getImages();
    }

    //查询所有jpeg和png图片
    private void getImages() {
        // 显示进度条
        T.openProgressDialog(context);
        // The query runs off the UI thread; its results go through handler so that pathList and
        // the adapter are changed on the dialog's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                if (mCursor != null) {
                    //先放在自己的列表里，由Handler在主线程加进pathList
                    ArrayList<PhotoItem> scanList = new ArrayList<>();
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows come oldest-first by DATE_MODIFIED; inserting each one at index 0
                        // reverses them, so the newest image comes first.
                        scanList.add(0,new PhotoItem(path));
                    }
                    mCursor.close();
                    //通知Handler扫描图片完成
                    handler.obtainMessage(0, scanList).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backView:
                    dismiss();
                    break;
                case R.id.rightTextView:
                    // Confirm hands over the live selectList, which already matches the ticks
                    // because each toggle rebuilds it.
                    dismiss();
                    onSelectListener.onSelectPhoto(selectList);
                    break;
            }
        }
    };

    /**
     * Created at construction, so it runs on the thread that built the dialog; the worker's
     * message arrives with what 0 and the scanned list in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            //关闭进度条
            T.closeProgressDialog();
            //加入扫描到的图片，通知GridView刷新
            pathList.addAll(1, (ArrayList<PhotoItem>) message.obj);
            // pathList is the adapter's own list, so this redraw shows the images inserted at
            // index 1, after the camera tile.
            imageAdapter.notifyDataSetChanged();

            return false;
        }
    });

    /**
     * item封装类
     */
    private class PhotoItem {
        /**
         * Tick state lives on the item, not on the view, so it survives view recycling.
         */
        public boolean isSelect = false;//是否选择了
        public String path = null;//图片path

        public PhotoItem(String path) {
            this.path = path;
        }
    }

    /**
     * ImageAdapter
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Count of ticked items, recomputed from dataList after each toggle; it gates new ticks
         * against maxNum.
         */
        private int num = 0;
        private LayoutInflater layoutInflater = null;
        /**
         * Same list object as pathList, so items added by handler show up here without copying.
         */
        private ArrayList<PhotoItem> dataList = null;

        public ImageAdapter(Context context, ArrayList<PhotoItem> dataList) {
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public PhotoItem getItem(int i) {
            return dataList != null ? dataList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Tile size is set only when a view is inflated; recycled views keep that size and
            // their ViewHolder through the tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.add_iamgeview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iamgeView = (ImageView) view.findViewById(R.id.imageView);
                viewHolder.selectView = (ImageView) view.findViewById(R.id.selectView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iamgeView.getLayoutParams();
                layoutParams.width = AddPhotoDialog.this.imgW;
                layoutParams.height = AddPhotoDialog.this.imgW;
                viewHolder.iamgeView.setLayoutParams(layoutParams);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            final PhotoItem photoItem = getItem(i);
            // Position 0 is always the camera tile: a fixed drawable and no tick icon.
            if (i == 0) {
                Glide
                        .with(context)
                        .load(R.drawable.take_camera)
                        .placeholder(R.drawable.take_camera)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(viewHolder.iamgeView);
                viewHolder.selectView.setVisibility(View.GONE);
            } else {
                viewHolder.selectView.setVisibility(View.VISIBLE);
                Glide
                        .with(context)
                        .load(new File(photoItem.path))
                        .placeholder(R.drawable.default_img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(viewHolder.iamgeView);

                // The tick icon is redrawn from the item's state on each bind, so a recycled view
                // never shows another item's tick.
                if (photoItem.isSelect) {
                    viewHolder.selectView.setImageResource(R.drawable.selected_icon);
                } else {
                    viewHolder.selectView.setImageResource(R.drawable.unselect_icon);
                }

                // A fresh listener is attached on each bind and captures this position's
                // photoItem, so a recycled view toggles the right item.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.selectView:

                                // Unticking is always allowed; ticking needs num below maxNum,
                                // e.g. with maxNum 9 and 9 already ticked the tap only shows a
                                // toast.
                                if (photoItem.isSelect) {
                                    photoItem.isSelect = false;
                                } else {
                                    if(num< AddPhotoDialog.this.maxNum){
                                        photoItem.isSelect = true;
                                    }else{
                                        Toast.makeText(context,"选择的图片总数不能超过9张",Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Recounts from scratch instead of adjusting num, so num and
                                // selectList stay in step with the items' flags.
                                num = 0;
                                selectList.clear();
                                for (PhotoItem p : dataList) {
                                    if (p.isSelect) {
                                        num++;
                                        selectList.add(p.path);
                                    }
                                }

                                // For example, 2 ticked with maxNum 9 adds (2/9) to the confirm
                                // label; with none ticked it goes back to the plain label.
                                if (num <= 0) {
                                    rightView.setText("确定");
                                } else {
                                    rightView.setText("确定(" + num + "/"+ AddPhotoDialog.this.maxNum+")");
                                }
                                // Redraws the grid so the changed tick icon appears.
                                notifyDataSetChanged();
                                break;
                        }
                    }
                };
                viewHolder.selectView.setOnClickListener(onClickListener);
            }
            return view;
        }
    }

    /**
     * Caches a tile's two views on its tag to skip view lookups when the tile is recycled.
     */
    private class ViewHolder {
        public ImageView iamgeView;
        public ImageView selectView;
    }

    /**
     * 监听器，用于返回数据
     */
    public interface OnSelectListener {
        /**
         * Called after the dialog is dismissed, when the camera tile is tapped.
         */
        void onSelectCamera();

        /**
         * Receives the live selectList of ticked paths, which may be empty, after confirm
         * dismisses the dialog.
         */
        void onSelectPhoto(ArrayList<String> pathList);
    }
}
