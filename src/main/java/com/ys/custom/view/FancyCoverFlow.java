package com.ys.custom.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover flow: a Gallery whose items, the further they stand from its centre, are drawn smaller,
 * fainter, greyer and turned about their vertical axis. The effects grow with the distance up to
 * the action distance (at most half the view's width), where the unselected values apply in full.
 * Items come from a FancyCoverFlowAdapter; a tap on an item reaches the item-click listener.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private int maxRotation = 0;
	private float scaleDownGravity = 0.5f;
	private int actionDistance = Integer.MAX_VALUE;
	private final Camera camera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint layerPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	/** 1 keeps the colours of items away from the centre, 0 turns them grey. */
	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	/** Degrees that an item at the action distance is turned by. */
	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/** Where an item shrinks towards: 0 its top, 0.5 its middle, 1 its bottom. */
	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	/** Distance in pixels from the centre at which the unselected values apply in full. */
	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	/** The child's distance from the centre over the action distance, from -1 (left) to 1 (right). */
	private float effect(View child) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int distance = Math.max(1, Math.min(actionDistance, getWidth() / 2));
		float f = (child.getLeft() + child.getWidth() / 2 - center) / (float) distance;
		return Math.max(-1f, Math.min(1f, f));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float f = effect(child);
		float amount = Math.abs(f);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(Math.max(0f, Math.min(1f, 1f - amount * (1f - unselectedAlpha))));
		int w = child.getWidth();
		int h = child.getHeight();
		Matrix matrix = t.getMatrix();
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-f * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-w / 2f, -h / 2f);
			matrix.postTranslate(w / 2f, h / 2f);
		}
		float scale = 1f - amount * (1f - unselectedScale);
		matrix.postScale(scale, scale, w / 2f, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - Math.abs(effect(child)) * (1f - unselectedSaturation);
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(Math.max(0f, saturation));
		layerPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), layerPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}

	/** Layout parameters of a cover-flow item. */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
