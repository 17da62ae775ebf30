package com.welvotra.du30.views;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView the user can pinch to zoom. The image first shows as its scale type lays it out.
 * The first pinch takes that layout over as the image matrix (scale type MATRIX) and scales it
 * around the fingers, between its first size and MAX_SCALE times it.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // getImageMatrix holds the scale type's layout, so zooming starts from what
                    // is on screen.
                    mMatrix.set(getImageMatrix());
                    mScale = 1f;
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(mMatrix);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                float factor = newScale / mScale;
                mScale = newScale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }
}
