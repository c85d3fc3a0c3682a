/*
 * Draws a draggable relation net: one center head surrounded by head views on three rings, each
 * joined to the center by a UserLine painted in onDraw. requestData fetches a person's net over
 * HTTP, the handler parses the JSON reply into wdxxD, and addUserNet builds the heads and lines
 * from it. Tapping an edge head requests that person's net, slides every head so the tapped one
 * reaches the center, and runs an 850 ms animation whose end rebuilds the net around it. netState,
 * isRequest and wdxxD are shared by these paths and decide when a net may be built.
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

public class NetLayout1 extends FrameLayout {

    private Context context;

    /**
     * Set once the center head exists. requestData with isClear resets it, so the next build
     * creates a new center at centerPos.
     */
    private boolean isHavaCenterStar = false;

    /**
     * Head at the middle of the net. After a tap it becomes the tapped edge head, so it is not
     * always the view made in addUserNet.
     */
    private NetImageView1 centerUserHead = null;

    /**
     * WAIT allows taps and net building. FADEOUT blocks both until the switch animation ends.
     */
    private int netState = NetState.WAIT;

    /**
     * centerPos is the layout's middle, set in onSizeChanged. edgePos is where the last tapped
     * head stood.
     */
    private Point centerPos, edgePos;

    /**
     * Every head view currently added, the center included. The drag and tap loops walk this list.
     */
    private ArrayList<NetImageView1> headList = new ArrayList<NetImageView1>();

    /**
     * Lines painted by onDraw, one per edge head.
     */
    private ArrayList<UserLine> lineList = new ArrayList<UserLine>();

    /**
     * minLen is the shorter side of the view and r is half of it. Ring radii are fractions of r.
     */
    private int minLen = 0;

    private float r = 0;

    /**
     * Splits r into sixths, so the rings sit at 3, 4 and 5 sixths of r.
     */
    private final float avgNum = 6;

    public NetLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        this.setFocusable(true);
        // A FrameLayout skips onDraw unless told otherwise; the relation lines are drawn there.
        this.setWillNotDraw(false);
    }

    /**
     * Last raw touch point, so each move step shifts the heads only by the distance since the
     * previous event.
     */
    private float touchX = 0, touchY = 0;

    /**
     * Tap handler for edge heads. It acts only in WAIT, so taps during a switch are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            for (final NetImageView1 itemView : headList) {
                if (itemView == v && netState == NetState.WAIT) {
                    if(view!=null){
                        NetLayout1.this.removeView(view);
                        view = null;
                    }
                    WdxxD.Item info = itemView.getItem();
                    // An id of 0 ends the tap before any state changes, which leaves netState at
                    // WAIT.
                    if (info.id == 0)
                        return;
                    // The request starts now without clearing, so the reply may come before or
                    // after the animation. If it comes earlier, addUserNet returns because
                    // netState is FADEOUT, and the animation end builds the net. If it comes
                    // later, the animation end finds wdxxD null and the handler builds the net.
                    requestData(info.id + "", false);
                    itemView.closeAlphaAnim();
                    netState = NetState.FADEOUT;
                    edgePos = new Point(itemView.getPos().x, itemView.getPos().y);
                    // Vector from the tapped head to the center. Example: a center at (360,640)
                    // and a tapped head at (460,640) give (-100,0). The tapped head moves 100 px
                    // left onto the center, and every other head moves 200 px left, out of the
                    // way.
                    Point offsetPos = new Point(centerUserHead.getPos().x - edgePos.x, centerUserHead.getPos().y - edgePos.y);
                    for (int j = 0; j < headList.size(); j++) {
                        NetImageView1 itemImageView = headList.get(j);
                        if (itemImageView == itemView) {
                            itemImageView.showMoveAnim(offsetPos);
                        } else {
                            Point otherOffsetPos = new Point(offsetPos.x * 2, offsetPos.y * 2);
                            itemImageView.showMoveAnim(otherOffsetPos);
                        }
                    }
                    // Switched before the animation ends, so that addUserNet builds the next net
                    // around this head and uses its angle.
                    centerUserHead = itemView;
                    // The layout animates itself only to time the switch. The custom animation
                    // applies no transform to the view.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(animation);
                    // The same Animation object is reused on each tap, so its duration is set
                    // again here.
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
                            // Back to WAIT before addUserNet, which refuses to build in any other
                            // state.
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
     * Info popup opened from the center head, or null when none is shown.
     */
    private View view = null;

    private View.OnClickListener centerStarClick = new View.OnClickListener() {
        public void onClick(View v) {
            // No info while a request is in flight or when the answer had no data section.
            if (wdxxD == null || wdxxD.data == null) {
                return;
            }
            // A popup already open is replaced, so that its close button can still remove it.
            if(view!=null){
                NetLayout1.this.removeView(view);
            }
            view = LayoutInflater.from(context).inflate(R.layout.ming_xing_info, null);
            NetLayout1.this.addView(view);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.lookMoreView:
                            Intent intent = new Intent();
                            intent.setClass(context, MingXingGeRenActivity.class);
                            // The person's id is passed as a string extra named ID.
                            intent.putExtra("ID", centerUserHead.getItem().id + "");
                            context.startActivity(intent);
                            break;
                        case R.id.closeView:
                            NetLayout1.this.removeView(view);
                            break;
                    }
                }
            };
            // addView with no params gives the popup FrameLayout.LayoutParams, so this cast holds
            // and the margins can place it.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // The popup sits 100 dp above the center head and a third of its width to the right.
            // Example: posY 600 at 2 px per dp gives a top margin of 400.
            layoutParams.topMargin = centerUserHead.getPosY() - T.dip2px(context, 100);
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
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags shift every head by the raw movement. Returning true for all events keeps move
        // events coming after the down.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging closes any open popup, which would otherwise stay at its old place.
                if(view!=null){
                    NetLayout1.this.removeView(view);
                    view = null;
                }
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                int offsetX = (int) (moveX - touchX);
                int offsetY = (int) (moveY - touchY);
                for (int j = 0; j < headList.size(); j++) {
                    NetImageView1 itemImageView = headList.get(j);
                    itemImageView.move(offsetX, offsetY);
                }
                invalidate();
                touchX = moveX;
                touchY = moveY;
                break;
        }
        return true;
    }

    /**
     * Example: 720x1280 gives minLen 720, r 360, centerPos (360,640), density 1.5 and a 2.25 px
     * stroke.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        minLen = h;
        r = minLen / 2f;
        if (w < h) {
            minLen = w;
            r = minLen / 2f;
        }
        centerPos = new Point(w / 2, h / 2);
        // Scale relative to a 480 px wide screen, used for the line stroke width.
        density = w / 480f;
        paint.setTextSize(T.sp2px(context, 10));
        paint.setStrokeWidth(1.5f * density);
    }

    /**
     * Builds the net from wdxxD. It is called from the handler on a reply and from the end of a
     * switch animation. It runs only when data is present and the state is WAIT.
     */
    private void addUserNet() {
        if (wdxxD != null && netState == NetState.WAIT) {
            curentAlpha = 255;
            WdxxD.Item info = new WdxxD.Item();
            if (wdxxD.data != null) {
                // Without a header, info keeps its default fields. This Item is used only when a
                // new center head is made.
                if (wdxxD.data.header != null) {
                    info.header = wdxxD.data.header;
                    info.name = wdxxD.data.name;
                    info.id = wdxxD.data.id;
                }
                // The center head is made once per cleared net, at the layout middle. Later calls
                // reuse centerUserHead.
                if (!isHavaCenterStar) {
                    Point pos = new Point(centerPos.x, centerPos.y);
                    isHavaCenterStar = true;
                    centerUserHead = new NetImageView1(context, centerPos, pos, info);
                    addView(centerUserHead);
                    headList.add(centerUserHead);
                }
                getCenterUserLine(centerUserHead);
                // Replacing the listener makes a tapped edge head, now the center, open the popup
                // instead of starting another switch.
                centerUserHead.setOnClickListener(centerStarClick);
            }
        }
    }

    /**
     * Maps the codes "1" to "12" to zodiac sign names. Any other value, null included, gives an
     * empty string.
     */
    private String getStarSign(String starSignIndex) {
        String[][] strArr = {{"白羊座", "1"}, {"金牛座", "2"}, {"双子座", "3"}, {"巨蟹座", "4"},
                {"狮子座", "5"}, {"处女座", "6"}, {"天秤座", "7"}, {"天蝎座", "8"},
                {"射手座", "9"}, {"摩羯座", "10"}, {"水瓶座", "11"}, {"双鱼座", "12"},
        };
        for (String[] itemArr : strArr) {
            if (itemArr[1].equals(starSignIndex))
                return itemArr[0];
        }
        return "";
    }

    private WdxxD wdxxD = null;

    /**
     * With isClear, all views are removed and the net is reset, so the next build makes a new
     * center. Without it, the old heads stay for the switch animation.
     */
    public void requestData(String id, boolean isClear) {
        // Cleared so that the end of a switch animation does not build the net of the old data.
        wdxxD = null;
        // Only one request runs at a time. A call made while one is in flight still clears wdxxD
        // but sends nothing.
        if (!isRequest) {
            isRequest = true;
            if (isClear) {
                for (NetImageView1 imageView : headList) {
                    imageView.clearAnimation();
                    removeView(imageView);
                }
                NetLayout1.this.removeAllViews();
                headList.clear();
                lineList.clear();
                isHavaCenterStar = false;
                centerUserHead = null;
            }
            ParamBody paramBody = new ParamBody();
            paramBody.addGetParam("id", id);
            OkHttpUtils.getInstance().getParamBody(handler, U.DTTS_STAR_NET, paramBody);
        }
    }

    private boolean isRequest = false;

    /**
     * Built with the looper of the thread that constructs the view, so replies are handled on that
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            // Any reply clears the flag. Only ACTION_SUCCESS is parsed, and other codes leave wdxxD
            // null.
            isRequest = false;
            switch (msg.arg1) {
                case HttpConst.ACTION_SUCCESS:
                    String str = msg.obj.toString();
                    Gson gson = new Gson();
                    wdxxD = gson.fromJson(str, WdxxD.class);
                    addUserNet();
                    break;
            }
            return false;
        }
    });

    /**
     * Spreads angle slots evenly round the circle, one per person across all three levels, then
     * hands them to createUser level by level. The local centerPos is the center head's position,
     * not the field.
     */
    private void getCenterUserLine(NetImageView1 centerUserHead) {
        Point centerPos = centerUserHead.getPos();
        float centerUserAngle = centerUserHead.getAngle();
        int userNum = 0;
        if (wdxxD.data.first_level != null)
            userNum += wdxxD.data.first_level.size();
        if (wdxxD.data.second_level != null)
            userNum += wdxxD.data.second_level.size();
        if (wdxxD.data.third_level != null)
            userNum += wdxxD.data.third_level.size();
        // Example: 6 people and no center angle give 60 degree slots at 0, 60 and so on up to 300,
        // each shifted by a jitter.
        float angle = 360f / userNum;
        if (centerUserAngle != NetImageView1.BAD_ANGLE)
            angle = 360f / (userNum + 1);

        ArrayList<Float> angleList = new ArrayList<Float>();
        Random random = new Random();
        // An int % float yields a float strictly between minus and plus a quarter slot. With 60
        // degree slots, each angle moves under 15 degrees either way. Results can be negative,
        // which cos and sin accept.
        for (int i = 0; i < userNum; i++) {
            float tempAngle;
            // When the center's angle is not BAD_ANGLE, slots start at centerUserAngle+180 and
            // slot 0 is skipped. That direction stays empty. Example: 5 items and an angle of 30
            // give 60-degree steps at 270, 330, 30, 90 and 150.
            if (centerUserAngle != NetImageView1.BAD_ANGLE) {
                tempAngle = (i + 1) * angle + (random.nextInt() % (angle / 4f)) + (180 + centerUserAngle) % 360;
            } else {
                tempAngle = i * angle + (random.nextInt() % (angle / 4f));
            }
            angleList.add(tempAngle % 360);
        }
        // Ring radii: with r 360, levels 0, 1 and 2 sit at 180, 240 and 300 px before jitter.
        if (wdxxD.data.first_level != null)
            createUser(angleList, wdxxD.data.first_level, centerPos, 0, (int) (r / avgNum * 3));
        if (wdxxD.data.second_level != null)
            createUser(angleList, wdxxD.data.second_level, centerPos, 1, (int) (r / avgNum * 4));
        if (wdxxD.data.third_level != null)
            createUser(angleList, wdxxD.data.third_level, centerPos, 2, (int) (r / avgNum * 5));

    }

    /**
     * Each person takes a random remaining slot, and that slot is removed, so no two heads share
     * an angle. angleList holds as many slots as the three lists together.
     */
    private void createUser(ArrayList<Float> angleList, List<WdxxD.Item> list, Point centerPos, int level, int levelR) {
        Random random = new Random();
        for (int i = 0; i < list.size(); i++) {
            int index = Math.abs(random.nextInt() % angleList.size());
            float userAngle = angleList.get(index);
            angleList.remove(index);
            // Radius jitter runs from 0 up to 0.6 of a sixth of minLen. Example: minLen 720 adds 0
            // to 71 px to levelR.
            float userR = Math.abs(random.nextInt() % (int) (minLen / avgNum * 0.6f)) + levelR;
            // Converts polar to screen position. Screen y grows downward, so 90 degrees points
            // below the center. Example: angle 0 and userR 200 put the head 200 px right of the
            // center.
            int x = (int) (userR * Math.cos(userAngle / 180D * Math.PI) + centerPos.x);
            int y = (int) (userR * Math.sin(userAngle / 180D * Math.PI) + centerPos.y);
            // The head starts at the center and fades in to (x, y). The same Point objects go to
            // the UserLine, which keeps these references and draws from whatever they hold at draw
            // time.
            Point edgePos = new Point(centerPos.x, centerPos.y);
            WdxxD.Item info = list.get(i);
            NetImageView1 netImageView = new NetImageView1(context, centerPos, edgePos, info, level, userAngle, userR);
            netImageView.setOnClickListener(onClickListener);
            addView(netImageView);
            netImageView.showFadeInAnim(new Point(x, y));
            headList.add(netImageView);
            lineList.add(new UserLine(centerPos, edgePos, info, level));
        }
    }

    /**
     * Driven by the switch animation and reset to 255 on each build.
     */
    private int curentAlpha = 255;
    private float density = 0f;
    /**
     * One Paint shared by every UserLine. Its text size and stroke width are set in onSizeChanged.
     */
    private Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (UserLine userLine : lineList) {
            userLine.draw(canvas, paint);
        }
    }

    /**
     * Runs on the layout during a switch only as a timer. In FADEOUT it moves curentAlpha from 255
     * to 0. Example: halfway through, the value is 127.
     */
    private Animation animation = new Animation() {
        private int mFromAlpha = 255;
        private int mToAlpha = 0;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (netState == NetState.FADEOUT) {
                float alpha = mFromAlpha;
                curentAlpha = (int) (alpha + ((mToAlpha - alpha) * interpolatedTime));
            }
        }
    };
}
