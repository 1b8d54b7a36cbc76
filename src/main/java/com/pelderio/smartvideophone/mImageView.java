/*
 * Draws its image as usual, then outlines the canvas clip bounds, pulled in by two pixels on the
 * right and bottom. It finishes by writing a fixed red caption near the top-left, with the text
 * size set to a tenth of the clip bottom.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class mImageView extends ImageView {

	/**
	 * This is the outline colour, opaque white in ARGB.
	 */
	private int color=0xffffffff;

	public mImageView(Context context) {
		super(context);
	}

	public mImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    Rect mRect = canvas.getClipBounds();
	    mRect.bottom--;
	    mRect.right--;
	    mRect.bottom--;
	    mRect.right--;


	    Paint mPaint = new Paint();
	    mPaint.setColor(color);

	    mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mRect, mPaint);

        mPaint = new Paint();
        mPaint.setColor(0xffff0000);
        // For example, a clip 200 pixels high has a bottom of 198 after shrinking, which gives
        // text size 19 and baseline y 21.
        mPaint.setTextSize(mRect.bottom / 10);
        canvas.drawText("控制中心", 5, 2 + mRect.bottom / 10, mPaint);
	}

}
