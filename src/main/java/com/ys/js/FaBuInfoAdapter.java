/*
 * Binds a list of DttsD.Item posts to list rows showing the poster's avatar, name, up to three
 * medal icons, text, an optional location, date, a grid of up to nine images, a like count and an
 * appraisal label. getView recycles rows through a ViewHolder and wires clicks that open
 * NewsActivity, ShowImageActivity or ThirdLoginActivity. A like click stores the row's layout and
 * item in two adapter fields and sends a GET request with the handler as callback. The handler
 * later reads those fields to update the count, the icon and the item's liked flag.
 */
package com.ys.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ys.data.DttsD;
import com.ys.data.ZanD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.tools.T;
import com.ys.url.ServerCode;
import com.ys.url.U;

import java.util.ArrayList;

public class FaBuInfoAdapter extends BaseAdapter {
    /**
     * Held by reference, since the constructor assigns the caller's list; getCount and getItem
     * read it directly, so a caller that changes the list must call notifyDataSetChanged.
     */
    private ArrayList<DttsD.Item> dataList = null ;
    private LayoutInflater layoutInflater = null ;
    private Activity context = null ;
    /**
     * Side length in pixels of each square content image, computed once in the constructor from
     * the screen width.
     */
    private int imageW = 0 ;

    /**
     * Medal drawables, one row per medal kind and one column per level: row 0 is read with level,
     * row 1 with broke_level and row 2 with comment_level. getView only accepts levels 1 to 5, so
     * column 0 is never shown.
     */
    private int[][] medalLevel = {
            {R.drawable.xun_zhangicon0a,R.drawable.xun_zhangicon0b, R.drawable.xun_zhangicon1b, R.drawable.xun_zhangicon2b, R.drawable.xun_zhangicon3b, R.drawable.xun_zhangicon4b},
            {R.drawable.bao_liao_icon0a, R.drawable.bao_liao_icon0b, R.drawable.bao_liao_icon1b,R.drawable.bao_liao_icon2b, R.drawable.bao_liao_icon3b, R.drawable.bao_liao_icon4b},
            {R.drawable.dan_mu_icon0a, R.drawable.dan_mu_icon0b, R.drawable.dan_mu_icon1b, R.drawable.dan_mu_icon2b, R.drawable.dan_mu_icon3b, R.drawable.dan_mu_icon4b}
    } ;

    /**
     * Caches the child views of one inflated row so a recycled row skips findViewById; the nine
     * image views sit three to a TableRow in rowTableRow.
     */
    private class ViewHolder{
        public ImageView headView = null ;
        public TextView nameView = null ;
        public TextView contentTextView = null ;
        public ImageView[] contentImageViewArr = new ImageView[9] ;
        public TextView timeView = null ;
        public LinearLayout zanLayout = null ;
        public TextView zanNum = null ;
        public ImageView zanImageView = null ;
        public ImageView replyView = null ;
        public TextView testView = null ;

        public ImageView medalView0 = null ;
        public ImageView medalView1 = null ;
        public ImageView medalView2 = null ;

        public TableRow[] rowTableRow = new TableRow[3] ;
        public TextView posView = null ;
    }

    public FaBuInfoAdapter(Activity context, ArrayList<DttsD.Item> dataList){
        this.context = context ;
        this.layoutInflater = LayoutInflater.from(context) ;
        this.dataList = dataList ;
        WindowManager manager=context.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int srcW = outMetrics.widthPixels ;
        // Three images share the width left after subtracting T.dip2px(context, 83) from the
        // screen width. For a 1080-pixel screen where that call returns 249, (1080 - 249) / 3 =
        // 277 after the int cast truncates.
        imageW = (int)((srcW - T.dip2px(context,83))/3f) ;
    }

    @Override
    public int getCount() {
        return (dataList != null)?dataList.size():0;
    }

    @Override
    public DttsD.Item getItem(int position) {
        // With a non-null list, an out-of-range position throws IndexOutOfBoundsException rather
        // than returning null.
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
            viewHolder = new ViewHolder() ;
            convertView = layoutInflater.inflate(R.layout.xing_ba_pi_tab0_item,null) ;
            viewHolder.posView = (TextView)convertView.findViewById(R.id.posView) ;
            viewHolder.headView = (ImageView) convertView.findViewById(R.id.headView) ;
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.nameView) ;
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.contetView) ;
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.timeTestView) ;
            viewHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.zanLayout) ;
            viewHolder.zanNum = (TextView) convertView.findViewById(R.id.zanTextView) ;
            viewHolder.zanImageView= (ImageView) convertView.findViewById(R.id.zanImageView) ;
            viewHolder.testView = (TextView) convertView.findViewById(R.id.waitTestView) ;
            viewHolder.medalView0 = (ImageView) convertView.findViewById(R.id.medalView0) ;
            viewHolder.medalView1 = (ImageView) convertView.findViewById(R.id.medalView1) ;
            viewHolder.medalView2 = (ImageView) convertView.findViewById(R.id.medalView2) ;
            viewHolder.contentImageViewArr[0] = (ImageView) convertView.findViewById(R.id.imageView0) ;
            viewHolder.contentImageViewArr[1] = (ImageView) convertView.findViewById(R.id.imageView1) ;
            viewHolder.contentImageViewArr[2] = (ImageView) convertView.findViewById(R.id.imageView2) ;
            viewHolder.contentImageViewArr[3] = (ImageView) convertView.findViewById(R.id.imageView3) ;
            viewHolder.contentImageViewArr[4] = (ImageView) convertView.findViewById(R.id.imageView4) ;
            viewHolder.contentImageViewArr[5] = (ImageView) convertView.findViewById(R.id.imageView5) ;
            viewHolder.contentImageViewArr[6] = (ImageView) convertView.findViewById(R.id.imageView6) ;
            viewHolder.contentImageViewArr[7] = (ImageView) convertView.findViewById(R.id.imageView7) ;
            viewHolder.contentImageViewArr[8] = (ImageView) convertView.findViewById(R.id.imageView8) ;
            viewHolder.rowTableRow[0] = (TableRow) convertView.findViewById(R.id.tableRow0) ;
            viewHolder.rowTableRow[1] = (TableRow) convertView.findViewById(R.id.tableRow1) ;
            viewHolder.rowTableRow[2] = (TableRow) convertView.findViewById(R.id.tableRow2) ;
            for(int i=0;i<viewHolder.contentImageViewArr.length;i++){
                ViewGroup.LayoutParams layoutParams = viewHolder.contentImageViewArr[i].getLayoutParams() ;
                layoutParams.width = imageW ;
                layoutParams.height = imageW ;
                viewHolder.contentImageViewArr[i].setLayoutParams(layoutParams) ;
            }
            viewHolder.replyView = (ImageView) convertView.findViewById(R.id.replyView) ;
            convertView.setTag(viewHolder) ;
        }else {
            viewHolder = (ViewHolder)convertView.getTag() ;
        }
        final DttsD.Item item = getItem(position) ;
        // A recycled row may still show a previous item's location, so the view is cleared and
        // hidden, then shown again only for a non-empty addr.
        viewHolder.posView.setVisibility(View.GONE);
        viewHolder.posView.setText("") ;
        if((item.addr != null) && (!item.addr.equals(""))){
            viewHolder.posView.setVisibility(View.VISIBLE);
            viewHolder.posView.setText(item.addr) ;
        }
        // addtime must be a decimal integer string, because Long.parseLong throws
        // NumberFormatException otherwise, null included. The parsed value is multiplied by 1000
        // before the timeView formats it as year-month-day.
        long time = Long.parseLong(item.addtime) ;
        viewHolder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent() ;
                intent.putExtra("name",item.user_name) ;
                intent.putExtra("NEWSURL",U.IP + "/broke/info?id="+item.id) ;
                intent.putExtra("ID","" + item.id) ;
                intent.putExtra("TID", 2) ;
                intent.setClass(context,NewsActivity.class) ;
                context.startActivity(intent);
            }
        }) ;
        viewHolder.timeView.setText(T.getTime(time*1000,"yyyy-MM-dd")) ;
        viewHolder.contentTextView.setText(item.content);
        viewHolder.nameView.setText(item.user_name);
        viewHolder.zanNum.setText("" + item.votes_num) ;
        // Any liked value other than 0 shows the selected icon.
        if(item.liked == 0){
            viewHolder.zanImageView.setImageResource(R.drawable.zan_unselect);
        } else {
            viewHolder.zanImageView.setImageResource(R.drawable.zan_selected) ;
        }
        // A final copy is needed because the anonymous click listener can only capture effectively
        // final locals, and viewHolder is assigned in two branches.
        final ViewHolder holder = viewHolder ;
        viewHolder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to ThirdLoginActivity and no request is made.
                if(JsApp.isLogin()){
                    T.openProgressDialog(context);
                    // The clicked row's layout and item go into adapter fields that the handler
                    // reads when the reply arrives. A second click before then overwrites them, so
                    // the reply is applied to the row clicked last.
                    zanLayout = holder.zanLayout ;
                    FaBuInfoAdapter.this.item = item ;
                    ParamBody paramBody = new ParamBody() ;
                    paramBody.addGetParam("uid",JsApp.loginD.data.uid) ;
                    paramBody.addGetParam("userToken",JsApp.loginD.data.user_token) ;
                    paramBody.addGetParam("id",item.id) ;
                    // The same request is sent whether the item is liked or not; the handler picks
                    // like or unlike from the local liked flag.
                    OkHttpUtils.getInstance().getParamBody(handler,U.DTTS_ZAN,paramBody);
                } else {
                    Intent intent = new Intent() ;
                    intent.setClass(context,ThirdLoginActivity.class) ;
                    context.startActivity(intent);
                }
            }
        });
        // Each medal is hidden first because the row may be recycled, and INVISIBLE keeps its
        // space so the other medals do not shift. A level of 3 shows medalLevel[0][3], while 0, a
        // negative value or 6 and above leaves the icon hidden.
        viewHolder.medalView0.setVisibility(View.INVISIBLE);
        if((item.level > 0) && (item.level < medalLevel[0].length)){
            viewHolder.medalView0.setImageResource(medalLevel[0][item.level]);
            viewHolder.medalView0.setVisibility(View.VISIBLE);
        }
        viewHolder.medalView1.setVisibility(View.INVISIBLE);
        if((item.broke_level > 0) && (item.broke_level < medalLevel[1].length)){
            viewHolder.medalView1.setImageResource(medalLevel[1][item.broke_level]);
            viewHolder.medalView1.setVisibility(View.VISIBLE);
        }
        viewHolder.medalView2.setVisibility(View.INVISIBLE);
        if((item.comment_level > 0) && (item.comment_level < medalLevel[2].length)){
            viewHolder.medalView2.setImageResource(medalLevel[2][item.comment_level]);
            viewHolder.medalView2.setVisibility(View.VISIBLE);
        }
        // Only appraisal == 1 gets the first label and background; every other value gets the
        // second pair.
        if(item.appraisal == 1){
            viewHolder.testView.setText(context.getResources().getString(R.string.dttsjianding_1));
            viewHolder.testView.setBackgroundResource(R.drawable.appraisal_b) ;
        }else {
            viewHolder.testView.setText(context.getResources().getString(R.string.dttsjianding_2));
            viewHolder.testView.setBackgroundResource(R.drawable.appraisal_a) ;
        }
        // The avatar is cropped by GlideCircleTransform and shows me_head until it loads;
        // DiskCacheStrategy.ALL caches both the source and the transformed image.
        Glide.with(context).load(item.header).placeholder(R.drawable.me_head).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(context)).crossFade().into(viewHolder.headView);
        // All three rows start hidden and are reopened below from the image count, since a
        // recycled row may have shown more images.
        for(int i=0;i<3;i++){
            viewHolder.rowTableRow[i].setVisibility(View.GONE);
        }
        for(int i=0; i < viewHolder.contentImageViewArr.length ;i++){
            final int index = i ;
            // item.imgs must be non-null. Slots past the image count are INVISIBLE rather than
            // GONE, so a partly filled TableRow keeps its images in the same columns.
            if(i < item.imgs.size()){
                viewHolder.contentImageViewArr[i].setVisibility(View.VISIBLE);
                Glide.with(context).load(item.imgs.get(i).toString()).placeholder(R.drawable.default_img).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(viewHolder.contentImageViewArr[i]);
                viewHolder.contentImageViewArr[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent() ;
                        // The cast needs imgs to be an ArrayList at runtime. index is this slot's
                        // captured copy of i, so the viewer opens at the tapped image.
                        intent.putStringArrayListExtra("URLARR",(ArrayList<String>)item.imgs);
                        intent.putExtra("INDEX",index) ;
                        intent.setClass(context, ShowImageActivity.class);
                        context.startActivity(intent);
                    }
                }) ;
            } else {
                viewHolder.contentImageViewArr[i].setVisibility(View.INVISIBLE);
            }
        }
        // Each TableRow holds three images. A count of 4 shows rows 0 and 1 (slots 3 to 5, with 4
        // and 5 invisible) and hides row 2; a count of 0 hides the whole grid.
        if(item.imgs.size() > 0){
            viewHolder.rowTableRow[0].setVisibility(View.VISIBLE);
        }
        if(item.imgs.size() > 3){
            viewHolder.rowTableRow[1].setVisibility(View.VISIBLE);
        }
        if(item.imgs.size() > 6){
            viewHolder.rowTableRow[2].setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Receives the like request's result, with arg1 telling success from failure and obj carrying
     * the response body. The progress dialog is closed for every message, and returning false lets
     * the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            T.closeProgressDialog();
            switch (msg.arg1){
                case HttpConst.ACTION_SUCCESS:
                    String jsonStr = msg.obj.toString();
                    Gson gson = new Gson();
                    ZanD zanD = gson.fromJson(jsonStr, ZanD.class);
                    // On a server success code the count comes from the response, while liked is
                    // flipped locally: 0 becomes 1 with a like toast, and anything else becomes 0
                    // with a cancel toast. The views are looked up again inside the stored
                    // zanLayout because only the layout, not the holder, was kept.
                    if(zanD.code == ServerCode.SUCCESS){
                        TextView zanView = (TextView) zanLayout.findViewById(R.id.zanTextView);
                        zanView.setText(""+zanD.votes_num);
                        item.votes_num = zanD.votes_num ;
                        ImageView zanImageView = (ImageView) zanLayout.findViewById(R.id.zanImageView);
                        if (item.liked == 0) {
                            zanImageView.setImageResource(R.drawable.zan_selected);
                            item.liked = 1;
                            Toast.makeText(context, R.string.zanSuccess, Toast.LENGTH_SHORT).show();
                        } else {
                            zanImageView.setImageResource(R.drawable.zan_unselect);
                            item.liked = 0 ;
                            Toast.makeText(context, R.string.cancelZan, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // A failed request only closes the dialog, so the count and icon stay as they
                // were.
                case HttpConst.ACTION_FAIL:
                    break;
            }
            return false;
        }
    }) ;

    /**
     * Written by the like click listener in getView and read by the handler; each holds only the
     * latest clicked row.
     */
    private LinearLayout zanLayout = null ;
    private DttsD.Item item = null ;

}
