/*
 * Shows one circular avatar placed by its center point, with the item's name drawn in white near
 * its bottom. The constructor maps level to a dp size, sets margins so pos is the view's center,
 * and starts a Glide load with a circle transform. Both animation methods pair an OffsetAnimation,
 * whose listener passes each point to setPos, with a fade or a size change that rewrites the
 * layout params every frame. move and setPos keep the margins matched to pos and the current size.
 */
package com.ys.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ys.data.WdxxD;
import com.ys.js.GlideCircleTransform;
import com.ys.js.R;
import com.ys.tools.T;

public class NetImageView extends ImageView {
	public static final float 			BAD_ANGLE			=	100000000f;
	
	private Context						context				=	null;
	private FrameLayout.LayoutParams	layoutParams		=	null;
	private OffsetAnimation.OffsetListener			offsetListener		=	null;
	private boolean						isAlpha				=	true;
	
	private Point						centerPos			=	null;
	/**
	 * Stores the caller's Point object itself, so move, setPos and the offset listener change it
	 * in place.
	 */
	private Point						pos					=	null;
	private int							w					=	40;
	private int							h					=	40;
	private final int					durationTime		=	800;
	
	/**
	 * Sizes in dp, indexed by level + 1: level -1 gives 65, 0 gives 50, 1 gives 45 and 2 gives 40.
	 */
	private final int[]						dpSizeArr			=	{65, 50, 45, 40};
	private float					dpSize				=	0;
	
	
	
	private WdxxD.Item						info				=	null;
	
	private Paint						paint				=	new Paint();
	private String						name				=	"";
	private Rect						bounds				=	new Rect();
	private float						angle				=	BAD_ANGLE;
	private float						r					=	0;
	private int							level				=	0;
	
	public NetImageView(Context context, Point centerPos, Point pos, WdxxD.Item item, int level, float angle, float r){
		super(context);
		
		offsetListener	=	new OffsetAnimation.OffsetListener() {
			
			@Override
			public void onOffset(int offsetX, int offsetY) {
				setPos(offsetX, offsetY);
			}
		};
		
		this.context	=	context;
		this.centerPos	=	centerPos;
		this.pos		=	pos;
		
		this.setBackgroundResource(R.drawable.me_head);
		this.setImageResource(R.drawable.me_head);
		
		this.angle	=	angle;
		this.r		=	r;
		
		int padding			=	T.dip2px(context, 1.0f);
		
		// Any level outside -1..2 is treated as 2, which keeps the index within the four sizes.
		// The four-argument constructor passes -1, which gives the largest size.
		if(level < -1 || level > 2) level = 2;
		this.dpSize	=	dpSizeArr[level + 1];
		w			=	T.dip2px(context, dpSize);
		h			=	T.dip2px(context, dpSize);
		
		this.setPadding(padding, padding, padding, padding);
		
		layoutParams = new FrameLayout.LayoutParams(w, h);
		layoutParams.gravity		=	Gravity.LEFT | Gravity.TOP;
		// Offsetting by half the size makes pos the center. pos.x 300 with w 120 gives leftMargin
		// 240.
		layoutParams.leftMargin		=	pos.x - w / 2;
		layoutParams.topMargin		=	pos.y - h / 2;
		this.setLayoutParams(layoutParams);
		
		this.info		=	item;
				
		if(item != null) name = item.name;
		// Keeps getTextBounds and drawText in onDraw from receiving a null name.
		if(name == null) name = "";
		
		if(item != null){
			Glide.with(context)
			.load(item.header)
			.placeholder(R.drawable.me_head)
			.centerCrop()
			.transform(new GlideCircleTransform(getContext()))
			.crossFade()
			.into(this);
		}
		paint.setStrokeWidth(2);
	}
	
	public NetImageView(Context context, Point centerPos, Point pos, WdxxD.Item item){
		this(context, centerPos, pos, item, -1, BAD_ANGLE, 0);
	}
	
	public void showMoveAnim(Point offsetPos){		
		AnimationSet	animationSet	=	new AnimationSet(true);
		
		// Runs from the current center to that center plus offsetPos, as absolute points.
		OffsetAnimation	offsetAnimation	=	new OffsetAnimation(offsetListener, pos.x, pos.x + offsetPos.x, pos.y, pos.y + offsetPos.y);
		offsetAnimation.setDuration(durationTime);
		
		if(isAlpha){
			AlphaAnimation	alphaAnimation	=	new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(durationTime);
			animationSet.addAnimation(alphaAnimation);
		}else{
			Animation animation = new Animation() {
				
				// Grows from the current size to the 65 dp maximum. Each frame resizes the view as
				// a square through the shared layoutParams.
				private float mFromSize	=	dpSize;
				private int mToSize	=	dpSizeArr[0];
				
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation t) {
					super.applyTransformation(interpolatedTime, t);
					dpSize	=	mFromSize + (mToSize - mFromSize) * interpolatedTime;
					w		=	T.dip2px(context, dpSize);
					h		=	w;
					layoutParams.width	=	w;
					layoutParams.height	=	h;
					setLayoutParams(layoutParams);
				}
			};
			animation.setDuration(durationTime);
			animationSet.addAnimation(animation);
		}
		
		animationSet.addAnimation(offsetAnimation);
		
		// Holds the end state until the listener clears the animation.
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				
				if(isAlpha){
					// clearAnimation discards the faded state, so alpha is set to 0 here to keep
					// the view hidden afterwards.
					setAlpha(0.0f);
				}
			}
		});
		
		this.startAnimation(animationSet);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setTextSize(T.sp2px(context, 10.0f));
		paint.getTextBounds(name, 0, name.length(), bounds);
		paint.setColor(Color.WHITE);
		
		// Centers the text using its measured bounds. With w 120 and a text 40 px wide, drawing
		// starts at x 40, and the baseline sits near the bottom edge.
		canvas.drawText(name, this.w / 2 - bounds.width() / 2, this.h - bounds.height() + 5, paint);
	}
	
	public void showFadeInAnim(Point tagPos){		
		AnimationSet	animationSet	=	new AnimationSet(true);
		
		// Starts at the shared center point and ends at tagPos, while shrinking from 65 dp to this
		// view's size.
		OffsetAnimation	offsetAnimation	=	new OffsetAnimation(offsetListener, centerPos.x, tagPos.x, centerPos.y, tagPos.y);
		offsetAnimation.setDuration(durationTime);
		animationSet.addAnimation(offsetAnimation);
		
		animationSet.setFillAfter(true);
		
		Animation animation = new Animation() {
			
			private float mFromSize	=	dpSizeArr[0];
			// Captured when the animation object is built, before the frames begin overwriting
			// dpSize. The value is truncated to whole dp.
			private int mToSize	=	(int)dpSize;
			
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				
				dpSize	=	mFromSize + (mToSize - mFromSize) * interpolatedTime;
				w		=	T.dip2px(context, dpSize);
				h		=	w;
				layoutParams.width	=	w;
				layoutParams.height	=	h;
				setLayoutParams(layoutParams);
			}
		};
		animation.setDuration(durationTime);
		
		animationSet.addAnimation(animation);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
			}
		});
		
		this.startAnimation(animationSet);
	}
	
	public void move(int diffX, int diffY){
		pos.offset(diffX, diffY);
		
		// Uses the current w and h, which a running size animation may have changed.
		layoutParams.leftMargin		=	pos.x - w / 2;
		layoutParams.topMargin		=	pos.y - h / 2;
		
		setLayoutParams(layoutParams);
	}
	public void setPos(int posX, int posY){
		pos.x = posX;
		pos.y = posY;
		
		layoutParams.leftMargin		=	pos.x - w / 2;
		layoutParams.topMargin		=	pos.y - h / 2;
		
		setLayoutParams(layoutParams);
	}
	public Point getPos(){return pos;}
	public int getPosX(){return pos.x;}
	public int getPosY(){return pos.y;}
	public int getW(){return w;}
	public int getH(){return h;}
	public void setIsAlphaAnim(boolean isAlpha){this.isAlpha	=	isAlpha;}
	
	public WdxxD.Item getItem(){return info;}
}
