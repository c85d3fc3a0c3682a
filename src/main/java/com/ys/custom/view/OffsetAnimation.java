/*
 * Animation that leaves the view's own transform untouched and instead reports to an
 * OffsetListener, on each frame, an x and y offset interpolated between the from and to values.
 */
package com.ys.custom.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OffsetAnimation extends Animation {

    protected float mFromXDelta;
    protected float mToXDelta;
    protected float mFromYDelta;
    protected float mToYDelta;
    private OffsetListener offsetListener = null;
    private int time = 0;

    public OffsetAnimation(OffsetListener offsetListener, float fromXDelta, float toXDelta,
                           float fromYDelta, float toYDelta) {
        this.offsetListener = offsetListener;
        mFromXDelta = fromXDelta;
        mToXDelta = toXDelta;
        mFromYDelta = fromYDelta;
        mToYDelta = toYDelta;
    }

    /**
     * An axis whose from and to values are equal keeps its from value. Example: 0 to 100 at
     * interpolated time 0.25 gives 25. Offsets are cut to int before reaching the listener, which
     * must not be null.
     */
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float dx = mFromXDelta;
        float dy = mFromYDelta;
        if (mFromXDelta != mToXDelta) {
            dx = mFromXDelta + ((mToXDelta - mFromXDelta) * interpolatedTime);
        }
        if (mFromYDelta != mToYDelta) {
            dy = mFromYDelta + ((mToYDelta - mFromYDelta) * interpolatedTime);
        }
        offsetListener.onOffset((int) dx, (int) dy);
    }


    public interface OffsetListener {
        void onOffset(int dx, int dy);
    }
}
