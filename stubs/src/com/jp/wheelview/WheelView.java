/*
 * Stand-in for the WheelView of the com.jp.wheelview library, which no registry serves; its R
 * (the styleable WheelView) stays in src/main/java/com/jp/wheelview. Written from its caller,
 * SelectDateDialog: a column of text items that scrolls by drag or fling and settles with one
 * item centred between two lines; that item is the selection.
 */
package com.jp.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;

public class WheelView extends View {
	private final ArrayList<String> data = new ArrayList<String>();
	private final int unitHeight;
	private final int itemNumber;
	private final int normalTextColor;
	private final float normalTextSize;
	private final int selectedTextColor;
	private final float selectedTextSize;
	private final boolean isEnable;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final OverScroller scroller;
	private final int minFling;
	private VelocityTracker velocityTracker;
	/** Distance in pixels of the centre line below the first item's centre. */
	private int offset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		unitHeight = Math.max(1, a.getDimensionPixelSize(R.styleable.WheelView_unitHeight, (int) (40 * dp)));
		itemNumber = Math.max(1, a.getInt(R.styleable.WheelView_itemNumber, 5));
		normalTextColor = a.getColor(R.styleable.WheelView_normalTextColor, 0xFF999999);
		normalTextSize = a.getDimension(R.styleable.WheelView_normalTextSize, 14 * sp);
		selectedTextColor = a.getColor(R.styleable.WheelView_selectedTextColor, 0xFF333333);
		selectedTextSize = a.getDimension(R.styleable.WheelView_selectedTextSize, 18 * sp);
		linePaint.setColor(a.getColor(R.styleable.WheelView_lineColor, 0xFFCCCCCC));
		linePaint.setStrokeWidth(a.getDimension(R.styleable.WheelView_lineHeight, dp));
		isEnable = a.getBoolean(R.styleable.WheelView_isEnable, true);
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
		scroller = new OverScroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void setData(ArrayList<String> items) {
		data.clear();
		data.addAll(items);
		scroller.forceFinished(true);
		offset = Math.min(offset, maxOffset());
		invalidate();
	}

	/** Centres the item at that index. */
	public void setDefault(int index) {
		scroller.forceFinished(true);
		offset = Math.max(0, Math.min(index, data.size() - 1)) * unitHeight;
		invalidate();
	}

	/** Index of the centred item, or -1 when there are no items. */
	public int getSelected() {
		if (data.isEmpty()) {
			return -1;
		}
		return Math.max(0, Math.min(data.size() - 1, Math.round(offset / (float) unitHeight)));
	}

	public String getSelectedText() {
		int index = getSelected();
		return index < 0 ? "" : data.get(index);
	}

	private int maxOffset() {
		return Math.max(0, data.size() - 1) * unitHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(unitHeight * itemNumber + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		int selected = getSelected();
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + i * unitHeight - offset;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			textPaint.setColor(i == selected ? selectedTextColor : normalTextColor);
			textPaint.setTextSize(i == selected ? selectedTextSize : normalTextSize);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			canvas.drawText(data.get(i), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable || data.isEmpty()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset = Math.max(0, Math.min(maxOffset(), offset + (int) (lastY - event.getY())));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFling) {
				scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
				postInvalidateOnAnimation();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			if (scroller.isFinished()) {
				settle();
			}
			postInvalidateOnAnimation();
		}
	}

	/** Scrolls to the nearest item so that it stands centred. */
	private void settle() {
		int target = getSelected() * unitHeight;
		if (target != offset) {
			scroller.startScroll(0, offset, 0, target - offset);
			postInvalidateOnAnimation();
		}
	}
}
