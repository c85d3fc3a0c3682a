/*
 * Shows a draggable network of user heads: one center head with related users spread over three
 * rings around it, joined by lines that onDraw paints. requestData sends a GET through
 * OkHttpUtils, and the answer reaches the handler, which parses it with Gson into wdxxD and calls
 * addUserNet; that method lays out the rings through getCenterUserLine and createUser. Tapping a
 * ring head while netState is WAIT requests that user's net, slides every head so the tapped one
 * takes the center spot and fades the lines out, then rebuilds the net. Dragging moves all heads
 * together but keeps the center head inside the view, and tapping the center head opens an info
 * panel. Layout relies on centerPos, radius and minLen, which are set in onSizeChanged.
 */
package com.ys.custom.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.WdxxD;
import com.ys.http.HttpConst;
import com.ys.http.OkHttpUtils;
import com.ys.http.ParamBody;
import com.ys.js.MingXingGeRenActivity;
import com.ys.js.R;
import com.ys.tools.T;
import com.ys.url.U;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NetLayout extends FrameLayout {

    private Context context;
    /**
     * Middle of the view, set in onSizeChanged; a new center head is placed here, and the info
     * panel and rings are positioned from the current center head.
     */
    private Point centerPos;
    private Point edgePos;//只有在切换放大的时候用到了这个参数，做移动的动画需要用到顶点
    /**
     * WAIT lets head taps through and lets addUserNet rebuild; FADEOUT is set only while the
     * switch animation runs.
     */
    private int netState = NetState.WAIT;
    /**
     * Every head now on screen, the center head included, so drags and switch animations move them
     * all together.
     */
    private ArrayList<NetImageView> headList = new ArrayList<NetImageView>();
    /**
     * One line per ring head, drawn in onDraw with the shared alpha.
     */
    private ArrayList<UserLine> lineList = new ArrayList<UserLine>();
    /**
     * The shorter side of the view in pixels; radius is half of it.
     */
    private int minLen = 0;
    private float radius = 0;
    /**
     * The radius is split into sixths: the rings sit at 3, 4 and 5 sixths, and random spread is
     * based on minLen in sixths.
     */
    private final float avgNum = 6;

    public NetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setFocusable(true);
    }

    //主要是拖动整张图
    private float touchX = 0, touchY = 0;

    /**
     * Consumes every event, so that ACTION_MOVE keeps arriving after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the delta does not change as the heads under
                // the finger move.
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE: {
                // Any open info panel is closed as soon as a drag starts, because it would no
                // longer sit next to the center head.
                if (view != null) {
                    removeView(view);
                    view = null;
                }
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                // Deltas are measured from the last MOVE, not from DOWN, because touchX and touchY
                // are updated at the end of each step.
                int offsetX = (int) (moveX - touchX);
                int offsetY = (int) (moveY - touchY);
                for (int i = 0; i < headList.size(); i++) {
                    NetImageView itemImageView = headList.get(i);
                    itemImageView.move(offsetX, offsetY);
                }
                NetImageView itemImageView = centerUserHead;
                int tempOffsetX = 0;
                int tempOffsetY = 0;
                // 数据加载前还没有中心头像
                if (itemImageView != null) {
                    // Clamp step: when the center head sticks out, a correction is worked out and
                    // applied to all heads. For example, a left edge at -20 gives tempOffsetX 20,
                    // which shifts everything 20 px right. The right edge is checked only when the
                    // left is not negative.
                    if (itemImageView.getLeft() < 0) {
                        tempOffsetX = 0 - itemImageView.getLeft();
                    } else {
                        if (itemImageView.getRight() > width)
                            tempOffsetX = width - itemImageView.getRight();
                    }
                    if (itemImageView.getTop() < 0) {
                        tempOffsetY = 0 - itemImageView.getTop();
                    } else {
                        if (itemImageView.getBottom() > height)
                            tempOffsetY = height - itemImageView.getBottom();
                    }
                }
                for (int i = 0; i < headList.size(); i++) {
                    NetImageView item = headList.get(i);
                    item.move(tempOffsetX, tempOffsetY);
                }

                invalidate();
                touchX = moveX;
                touchY = moveY;
            }
            break;
        }
        return true;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (NetImageView itemView : headList) {
                if (itemView == v) {//头像点击
                    // Taps are ignored while a switch animation is still running.
                    if (netState != NetState.WAIT)
                        continue;
                    if (view != null) {
                        removeView(view);
                        view = null;
                    }
                    WdxxD.Item info = itemView.getItem();
                    // An item with id 0 is not followed, so no request or animation starts.
                    if (info.id == 0) {
                        break;
                    }
                    // The request goes out before the animation starts. If the response lands
                    // while netState is FADEOUT, the handler's addUserNet returns early and
                    // onAnimationEnd builds the net instead. If it lands later, the handler builds
                    // it.
                    requestData(info.id + "", false);
                    itemView.setIsAlphaAnim(false);
                    netState = NetState.FADEOUT;
                    // Example: center at (240,400) and tapped head at (340,300) give offsetPos
                    // (-100,100), and shifting every head by it puts the tapped head at (240,400).
                    edgePos = new Point(itemView.getPos().x, itemView.getPos().y);
                    Point offsetPos = new Point(centerUserHead.getPos().x - edgePos.x, centerUserHead.getPos().y - edgePos.y);
                    centerUserHead.setIsAlphaAnim(true);
                    // The tapped head becomes the center before the rebuild, so addUserNet keeps
                    // it and builds the new rings around its position.
                    centerUserHead = itemView;
                    for (int i = 0; i < headList.size(); i++) {
                        NetImageView item = headList.get(i);
                        item.showMoveAnim(offsetPos);//所有元素都减去距离
                    }
                    // The single shared animation field is reused for each switch, so its duration
                    // is set again here each time.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(animation);
                    // Over 850 ms the lines fade from alpha 255 to 0, because applyTransformation
                    // only changes curentAlpha while netState is FADEOUT.
                    animation.setDuration(850);

                    animationSet.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // WAIT has to be restored before addUserNet, which returns early in
                            // any other state.
                            netState = NetState.WAIT;
                            addUserNet();
                        }

                    });
                    startAnimation(animationSet);

                }
            }
        }

    };

    /**
     * Animates nothing on the view itself; it only drives curentAlpha, which onDraw passes to each
     * line.
     */
    private Animation animation = new Animation() {
        private int mFromAlpha = 255;
        private int mToAlpha = 0;

        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (netState == NetState.FADEOUT) {
                final float alpha = mFromAlpha;
                // Linear blend from 255 to 0; for example, interpolatedTime 0.5 gives 255 - 127.5,
                // cast to 127.
                curentAlpha = (int) (alpha + (mToAlpha - alpha) * interpolatedTime);
            }
        }
    };
    private float density;
    private int width = 0;
    private int height = 0;

    /**
     * Example: 720x1280 gives minLen 720, radius 360, centerPos (360,640) and density 1.5, so the
     * stroke width is 2.25 px.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        minLen = h;
        radius = minLen / 2.0f;
        if (w < h) {
            minLen = w;
            radius = minLen / 2.0f;
        }
        centerPos = new Point(w / 2, h / 2);
        Log.i("ZVEZDA", "NetLayout---------------->" + w + "  " + h + "  " + radius);
        density = w / 480.0f;
        paint.setTextSize(T.sp2px(context, 10.0f));
        paint.setStrokeWidth(1.5f * density);
    }

    /**
     * The info panel currently shown, or null when none is open; the drag code, head taps and
     * close button clear it.
     */
    private View view;

    private void openInfo() {
        // No info while a request is in flight or when the answer had no data section
        if (view == null && wdxxD != null && wdxxD.data != null) {
            view = LayoutInflater.from(context).inflate(R.layout.ming_xing_info, null);
            addView(view);
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.closeView:
                            removeView(view);
                            view = null;
                            break;
                        case R.id.lookMoreView:
                            Intent intent = new Intent();
                            intent.setClass(context, MingXingGeRenActivity.class);
                            // Opens the detail screen for the head now in the center, passing its
                            // id as a string extra.
                            intent.putExtra("ID", centerUserHead.getItem().id + "");
                            context.startActivity(intent);
                            break;
                    }
                }
            };
            // The cast works only because addView ran first: the panel was inflated with no parent
            // and got FrameLayout default params there.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // The panel is placed 100 dp above the center head and a third of its width to the
            // right.
            layoutParams.topMargin = centerUserHead.getPosY() - T.dip2px(context, 100.0f);
            layoutParams.leftMargin = centerUserHead.getPosX() + centerUserHead.getW() / 3;
            view.setLayoutParams(layoutParams);
            ImageView closeView = (ImageView) view.findViewById(R.id.closeView);
            closeView.setOnClickListener(onClickListener);
            TextView lookMoreView = (TextView) view.findViewById(R.id.lookMoreView);
            lookMoreView.setOnClickListener(onClickListener);
            TextView nameView = (TextView) view.findViewById(R.id.nameView);
            nameView.setText(wdxxD.data.name);
            TextView starView = (TextView) view.findViewById(R.id.starView);
            starView.setText(getStarSign(wdxxD.data.star_sign));
            TextView infoView = (TextView) view.findViewById(R.id.infoView);
            infoView.setText(wdxxD.data.desc);
        }
    }

    /**
     * Builds the net only when data has arrived and no switch animation is running, so whichever
     * of the handler and onAnimationEnd comes last does the work.
     */
    private void addUserNet() {
        if (wdxxD == null || netState != NetState.WAIT) {
            return;
        } else {
            // The existing center head is kept in place; only the old ring heads are removed. On a
            // first or cleared load, every child goes, including the panel.
            if (centerUserHead != null) {
                for (NetImageView item : headList) {
                    if (item != centerUserHead)
                        removeView(item);
                }
            } else {
                removeAllViews();
                view = null;
            }
            lineList.clear();
            headList.clear();
            // Lines are made visible again after a fade-out.
            curentAlpha = 255;
            WdxxD.Item info = new WdxxD.Item();
            // With no data section nothing is laid out; header, name and id are copied into info
            // only when header is set.
            if (wdxxD.data != null) {
                if (wdxxD.data.header != null) {
                    info.header = wdxxD.data.header;
                    info.name = wdxxD.data.name;
                    info.id = wdxxD.data.id;
                }
                // A center head is created only when none exists, which means the first load or
                // after requestData with isClear.
                if (centerUserHead == null) {
                    Point edgePos = new Point(centerPos.x, centerPos.y);
                    centerUserHead = new NetImageView(context, centerPos, edgePos, info);
                    addView(centerUserHead);
                }
                getCenterUserLine(centerUserHead);
                // The center head is added after the ring heads, so headList ends with it.
                headList.add(centerUserHead);
                centerUserHead.setOnClickListener(centerStarClick);
            }
            openInfo();
        }

    }

    /**
     * Maps "1" to "12" onto sign names; any other value, null included, returns an empty string.
     */
    private String getStarSign(String starSignIndex) {
        String starSign = "";
        String[][] starSignArr = new String[][]{{"白羊座", "1"}, {"金牛座", "2"}, {"双子座", "3"}, {"巨蟹座", "4"}, {"狮子座", "5"},
                {"处女座", "6"}, {"天秤座", "7"}, {"天蝎座", "8"}, {"射手座", "9"}, {"摩羯座", "10"},
                {"水瓶座", "11"}, {"双鱼座", "12"}};
        for (String[] itemArr : starSignArr) {
            if (itemArr[1].equals(starSignIndex)) {
                starSign = itemArr[0];
                break;
            }
        }
        return starSign;
    }

    private View.OnClickListener centerStarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openInfo();
        }
    };

    /**
     * Clears wdxxD at once, so addUserNet and openInfo do nothing until an answer arrives. While a
     * request is in flight, a new one is not sent.
     */
    public void requestData(String id, boolean isClear) {
        wdxxD = null;
        if (!isRequest) {
            isRequest = true;
            // With isClear every head is dropped and centerUserHead reset, so the next addUserNet
            // creates a fresh center head at centerPos.
            if (isClear) {
                for (NetImageView item : headList) {
                    item.clearAnimation();
                    removeView(item);
                }
                headList.clear();
                lineList.clear();
                centerUserHead = null;
            }
            ParamBody paramBody = new ParamBody();
            paramBody.addGetParam("id", id);
            OkHttpUtils.getInstance().getParamBody(handler, U.DTTS_STAR_NET, paramBody);
        }
    }

    /**
     * Last parsed answer; it is null from the moment a request starts until a successful answer is
     * parsed.
     */
    private WdxxD wdxxD = null;
    private NetImageView centerUserHead = null;
    /**
     * True between sending a request and the handler getting any message back.
     */
    private boolean isRequest = false;
    /**
     * The Handler is bound to the Looper of the thread that builds this view, and the callback
     * runs on that Looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Cleared on every message, failures included, so a later request can be sent.
            isRequest = false;
            // Only ACTION_SUCCESS is parsed. Any other message just ends the request.
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS: {
                    String json = msg.obj.toString();
                    Gson gson = new Gson();
                    wdxxD = gson.fromJson(json, WdxxD.class);
                    addUserNet();
                }
                break;
            }
            return false;
        }
    });

    /**
     * One angle is made per ring user across all three levels, so createUser can hand out each
     * angle exactly once. With zero users no angles are made and no heads are created.
     */
    private void getCenterUserLine(NetImageView userHead) {
        Point centerPos = userHead.getPos();
        int userNum = 0;
        if (wdxxD.data.first_level != null)
            userNum += wdxxD.data.first_level.size();
        if (wdxxD.data.second_level != null)
            userNum += wdxxD.data.second_level.size();
        if (wdxxD.data.third_level != null)
            userNum += wdxxD.data.third_level.size();
        // Example: 12 users give 30 degrees per slot.
        float perAngle = 360.0f / userNum;
        ArrayList<Float> angleList = new ArrayList<Float>();
        Random random = new Random();
        for (int i = 0; i < userNum; i++) {
            // The int remainder with a float gives jitter strictly between -perAngle/3 and
            // perAngle/3, for example under 10 degrees when perAngle is 30, and it goes to
            // T.getAdd together with the slot angle.
            angleList.add(T.getAdd(i * perAngle, random.nextInt() % (perAngle / 3)));
        }
        if (wdxxD.data.first_level != null) {
            // With radius 360 the three levels are 180, 240 and 300 px from the center head.
            createUser(angleList, wdxxD.data.first_level, centerPos, 0, (int) (radius / avgNum * 3));
        }
        if (wdxxD.data.second_level != null) {
            createUser(angleList, wdxxD.data.second_level, centerPos, 1, (int) (radius / avgNum * 4));
        }
        if (wdxxD.data.third_level != null) {
            createUser(angleList, wdxxD.data.third_level, centerPos, 2, (int) (radius / avgNum * 5));
        }
    }

    private void createUser(ArrayList<Float> angleList, List<WdxxD.Item> list, Point centerPos, int level, int levelR) {
        Random random = new Random();
        for (int i = 0; i < list.size(); i++) {
            // A random remaining angle is taken and removed, so no two heads share an angle and
            // levels are mixed around the circle.
            int index = Math.abs(random.nextInt() % angleList.size());
            float userAngle = angleList.get(index);
            angleList.remove(index);
            // Adds up to minLen/6*0.6 px minus one to the ring radius; with minLen 720 that is 0
            // to 71, so level 0 lands 180 to 251 px out.
            float userR = Math.abs(random.nextInt() % (int) ((minLen / avgNum) * 0.6f)) + levelR;
            // Converts degrees to screen coordinates, where y grows downward; for example angle
            // 90, r 200 and center (360,640) give (360,840), straight below.
            int x = (int) (userR * Math.cos(Math.PI / 180 * userAngle) + centerPos.x);
            int y = (int) (userR * Math.sin(Math.PI / 180 * userAngle) + centerPos.y);
            // Each head starts at the center point and fades out to (x,y) through showFadeInAnim.
            Point edgePos = new Point(centerPos.x, centerPos.y);
            WdxxD.Item info = list.get(i);
            NetImageView netImageView = new NetImageView(context, centerPos, edgePos, info, level, userAngle, userR);
            netImageView.setOnClickListener(onClickListener);
            addView(netImageView);

            netImageView.showFadeInAnim(new Point(x, y));
            headList.add(netImageView);
            lineList.add(new UserLine(centerPos, edgePos, info, level));
        }
    }

    private int curentAlpha = 255;
    /**
     * One Paint is shared by all lines; its text size and stroke width are set in onSizeChanged.
     */
    private Paint paint = new Paint();

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every line gets the current fade alpha before it is drawn.
        for (UserLine line : lineList) {
            line.setAlpha(curentAlpha);
            line.draw(canvas, paint);
        }
    }

}
