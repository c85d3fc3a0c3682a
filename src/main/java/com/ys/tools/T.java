/*
 * Static helpers for screens and photos: one shared progress dialog, soft-keyboard control, dp and
 * sp to pixel conversion, time formatting, a directory on external storage, and shrinking, scaling
 * and saving of bitmaps. The progress dialog is process-wide state; openProgressDialog replaces
 * any earlier one, so at most one is held.
 */
package com.ys.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ys.http.HttpConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 工具方法 */
public class T {
    //上传前照片的最大边长
    private static final int MAX_IMG_SIZE = 1024;
    //全局共用的进度框
    private static ProgressDialog progressDialog = null;

    public static void openProgressDialog(Context context) {
        // Closing first keeps a single dialog; a second open would otherwise leave the earlier one
        // showing with no reference to close it.
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a repeated close does nothing.
        progressDialog = null;
    }

    public static void openSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is nothing to target, so both keyboard methods then do
        // nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void closeSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also follows the user's font size setting.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float getAdd(float a, float b) {
        return a + b;
    }

    public static String getTime(long time) {
        return getTime(time, "yyyy-MM-dd HH:mm");
    }

    public static String getTime(long time, String pattern) {
        // A new formatter per call, with the default locale and time zone; the default pattern
        // gives year-month-day with 24-hour time.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** 存储卡上的目录，不存在时建立 */
    public static String getFilePath(Context context, String dir) {
        File file = new File(Environment.getExternalStorageDirectory(), dir);
        // Creates the directory and any missing parents; the path is returned in any case.
        file.mkdirs();
        return file.getAbsolutePath();
    }

    /** 按比例缩小的照片，最大边长不超过MAX_IMG_SIZE */
    public static Bitmap zoomImg(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight, without
        // allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits: a 4000 x 3000 photo goes 4000, 2000,
        // 1000, so it decodes at size 4 to about 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMG_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        // Each axis has its own factor, so the aspect ratio can change: 200 x 100 to 100 x 100
        // scales width by 0.5 and height by 1.
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static void saveFile(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even if compress throws; the JPEG is written at quality 90.
            out.close();
        }
    }

    public static void showLog(String str) {
        Log.d(HttpConst.TAG, str);
    }
}
