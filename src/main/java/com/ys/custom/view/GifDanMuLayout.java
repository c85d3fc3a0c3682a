/*
 * Scrolls avatar-and-text items leftward across the layout in a loop. setDanMuList inflates one
 * child per item and starts a Handler loop that reposts itself every 20 ms and calls move. move
 * shifts each child left by step pixels and wraps it back past the right edge at a random height.
 * onSizeChanged supplies the w, h and step that placement and movement read. clearDanMu, also run
 * on detach, stops the loop.
 */
package com.ys.custom.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.ys.data.Xbg_GifDanMuD;
import com.ys.js.GlideCircleTransform;
import com.ys.js.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GifDanMuLayout extends FrameLayout{
	private Context					context					=	null;
	
	//弹幕视图列表
	private ArrayList<View>			danmuViewList			=	new ArrayList<View>();
	private int						w						=	0;
	private int						h						=	0;
	private int						step					=	1;
	/**
	 * Keeps repeated setDanMuList calls from posting a second runnable; only clearDanMu resets it.
	 */
	private boolean					isMove					=	false;
	private Random					random					=	new Random();
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {			
			// Reposting first keeps the tick chain alive. About 50 ticks a second at step 2 scroll
			// roughly 100 px per second.
			handler.postDelayed(runnable, 20);
			
			move();
		}
	};
	
	private Handler					handler					=	new Handler();
	private RequestManager			requestManager			=	null;
	
	public GifDanMuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context	=	context;
	}
	
	public void clearDanMu(){
		handler.removeCallbacks(runnable);
		
		removeAllViews();
		danmuViewList.clear();
		isMove = false;
	}
	
	private void move(){
        int	left	=	0;
        int	top		=	0;
        FrameLayout.LayoutParams layoutParams = null;
		
		for(View view:danmuViewList){
			layoutParams	=	(FrameLayout.LayoutParams) view.getLayoutParams();
			
			// Wraps once the item is more than 5 px past the left side. With width 200 it leaves
			// at leftMargin -206 and re-enters at w + 5.
			if(layoutParams.leftMargin < -layoutParams.width - 5){
				left	=	w + 5;
				// nextInt can be negative, so the remainder is made positive. With h 600 and
				// height 80 the top falls in 0..519, so the item stays inside.
				top		=	Math.abs(random.nextInt() % (h - layoutParams.height));
				
				layoutParams.leftMargin = left;
				layoutParams.topMargin	= top;
			}else{
				left = layoutParams.leftMargin;
				
				layoutParams.leftMargin = left - step;
			}
			
			view.setLayoutParams(layoutParams);
		}
	}
	public void setDanMuList(List<Xbg_GifDanMuD.Item> dataList){
		
		// Replaces the current items instead of appending. A null list leaves the layout empty and
		// does not start the loop.
		removeAllViews();
		danmuViewList.clear();
		
		if(dataList != null){
			for (Xbg_GifDanMuD.Item item : dataList) {
				addDanMu(item.header, item.info);
			}
			
			if(!isMove){
				isMove = true;
				handler.post(runnable);
			}
		}	
	}
	public void setRequestManager(RequestManager	requestManager){
		this.requestManager		=	requestManager;
	}
	private void addDanMu(String headUrl, String danmuStr){
		View				view			=	LayoutInflater.from(context).inflate(R.layout.gif_danmu_item, null);
		
		// Added before reading layout params. Inflating with a null root leaves none, and addView
		// assigns the FrameLayout default params that the cast below needs.
		addView(view);
		
		ImageView			imageView		=	(ImageView)view.findViewById(R.id.imageView);
		if(requestManager != null){
			requestManager.load(headUrl)
							.placeholder(R.drawable.me_head).error(R.drawable.me_head)
							.transform(new GlideCircleTransform(context))
							.into(imageView);
		}
		
		TextView			textView		=	(TextView)view.findViewById(R.id.textView);
		textView.setText(danmuStr.trim());
		// Zero specs are UNSPECIFIED, so the natural size after setting the text becomes the fixed
		// width and height.
		view.measure(0, 0);
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
		layoutParams.gravity		=	Gravity.LEFT | Gravity.TOP;
		layoutParams.width			=	view.getMeasuredWidth();
		layoutParams.height			=	view.getMeasuredHeight();
		// Starts between w and 2w - 1, off screen to the right and staggered. This uses the w and
		// h set in onSizeChanged; a layout not sized yet (a row just made) places it there.
		if(w > 0){
			layoutParams.leftMargin		=	w + Math.abs(random.nextInt() % w);
			layoutParams.topMargin		=	Math.abs(random.nextInt() % (h - layoutParams.height));
		}
		
		view.setLayoutParams(layoutParams);
		
		danmuViewList.add(view);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Off the window (its page is gone): stops the tick loop, which would otherwise run on.
		clearDanMu();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.w	=	w;
		this.h	=	h;
		// One pixel per tick per 480 px of width, truncated. A w of 1080 gives step 2.
		this.step	=	(int) (w / 480f);
		
		if(step <= 0){
			step	=	1;
		}
		
		// The first size: places the items added before it, as addDanMu does.
		if(oldw == 0 && w > 0){
			for(View view:danmuViewList){
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				layoutParams.leftMargin		=	w + Math.abs(random.nextInt() % w);
				layoutParams.topMargin		=	Math.abs(random.nextInt() % (h - layoutParams.height));
				view.setLayoutParams(layoutParams);
			}
		}
	}
}
