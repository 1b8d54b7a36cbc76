/*
 * Second gallery with the same panning, fling and touch logic as mPhotoGallery, built with two
 * constructors. The fling reads the current item from the adapter's getPosition rather than the
 * gallery selection. The gesture detector gets the nested PhotoVideoGalleryGestureListener, which
 * overrides nothing, so its callbacks keep the SimpleOnGestureListener defaults.
 */
package com.pelderio.smartvideophone;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.Toast;

public class mPhotoVideoGallery extends Gallery{

	private Context galleryContext;
	/**
	 * Package-private with no setter in this class. Both stay 0 unless set from the same package,
	 * and with 0 any nonzero image takes the panning path in onScroll.
	 */
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * Private with no setter here, so onScroll compares the view's left edge against 0.
	 */
	private int leftBound = 0;// 当向左滚动，到达左边界生后，切换前一项
	boolean reachedStart = false; // 判断是否到达启示位置
	boolean reachedEnd = false; // 判断是否到达结束位置
	ZoomImageView currentImage;// 当前视图
	private GestureDetector gestureDetector; // 手势检测器

	public mPhotoVideoGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.galleryContext = context;
	    // Both constructors set gestureDetector, which onTouchEvent calls unconditionally.
	    gestureDetector = new GestureDetector(new PhotoVideoGalleryGestureListener());
	    this.setOnTouchListener(new PhotoVideoGalleryTouchListener(this));
	}

	public mPhotoVideoGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.galleryContext = context;
	    // The detector must be set in each constructor, because onTouchEvent calls it on every
	    // event.
	    gestureDetector = new GestureDetector(new PhotoVideoGalleryGestureListener());
	    this.setOnTouchListener(new PhotoVideoGalleryTouchListener(this));
	}

	private class PhotoVideoGalleryGestureListener extends GestureDetector.SimpleOnGestureListener
	{
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		Log.i("mPhotoGallery", "onFling");
		PhotoGalleryAdapter adapter = (PhotoGalleryAdapter) getAdapter();
		// The position comes from the adapter, which must be a PhotoGalleryAdapter, instead of
		// getSelectedItemPosition.
		int position = adapter.getPosition();
		int total = adapter.getCount();
		int keyCode;
		// The finger moving right means the previous item.
		if (e2.getX() > e1.getX())
		{ // 上一张
			// A toast shows only on the second backward fling at item 0, after the first has set
			// reachedStart. The forward branch mirrors this at total - 1.
			if (position == 0 && reachedStart)
			{
				showToast("已是第一张图片");
			} else if (position == 0)
			{
				reachedStart = true;
			} else
			{
				reachedEnd = false;
			}
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else
		{
			if (position == total - 1 && reachedEnd)
			{
				showToast("已是最后一张图片");
			} else if (position == total - 1)
			{
				reachedEnd = true;
			} else
			{
				reachedStart = false;
			}
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT; // 下一张
		}
		// The simulated D-pad press moves one item whatever the fling speed, and returning true
		// with no call to super stops Gallery's own fling.
		onKeyDown(keyCode, null);
		return true;
	}

	private void showToast(String msg)
	{
		Toast.makeText(galleryContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// 当前选中视图
		View selectedView = getSelectedView();
		Log.i("mPhotoGallery", "onScroll");
		if (selectedView instanceof ZoomImageView)
		{
			// The image matrix gives the left edge, and scale times bitmap size gives the
			// displayed size. For example, 1.5 × 1000 gives 1500 px.
			currentImage = ((ZoomImageView) selectedView);
			float[] values = new float[9];
			currentImage.getImageMatrix().getValues(values);
			float left = values[Matrix.MTRANS_X];
			float imageWidth = currentImage.getScale() * currentImage.getBitmapWidth();
			float imageHeight = currentImage.getScale() * currentImage.getBitmapHeight();
			// 图片基本适应屏幕，不需要平移
			if ((int) imageWidth <= viewWidth && (int) imageHeight <= viewHeight)
			{
				super.onScroll(e1, e2, distanceX, distanceY);
				return false;
			}
			// For left -200 and width 1500, the right edge is 1300.
			final float right = left + imageWidth;
			Rect r = new Rect();
			currentImage.getGlobalVisibleRect(r);
			if (distanceX > 0)
			{// 向左滑动
				Log.i("test", "向左滑动");
				// Finger moving left: if the view's on-screen left edge is still past leftBound,
				// the gallery keeps scrolling.
				if (r.left > leftBound)
				{
					Log.i("test", "向左滑动   >" + leftBound);
					super.onScroll(e1, e2, distanceX, distanceY);// Scroll to
																	// right
																	// item
				} else
				{
					// The gallery scrolls once the image's right edge is inside the view, and
					// otherwise the image pans.
					if (right < viewWidth)
					{
						Log.i("test", "向左滑动:right < M_Width");
						super.onScroll(e1, e2, distanceX, distanceY);// Scroll
																		// to
																		// right
																		// item
					} else
					{
						Log.i("test", "向左滑动:else");
						// translateBy gets the negated distances so the content follows the
						// finger.
						currentImage.translateBy(-distanceX, -distanceY);// Scroll
																			// the
																			// image
																			// content
					}
				}
			} else if (distanceX < 0)
			{ // 向右滑动
				Log.i("test", "向右滑动");
				// Finger moving right: if the view's right edge is short of viewWidth, the gallery
				// scrolls.
				if (r.right < viewWidth)
				{
					Log.i("test", "向右滑动:r.right < M_Width");
					super.onScroll(e1, e2, distanceX, distanceY);
				} else
				{
					// If the image's left edge is already inside the view, the gallery scrolls,
					// and otherwise the image pans toward its left edge.
					if (left > 0)
					{
						Log.i("test", "向右滑动:left > 0");
						super.onScroll(e1, e2, distanceX, distanceY);
					} else
					{
						currentImage.translateBy(-distanceX, -distanceY);// Scroll
																			// the
																			// image
																			// content
					}
				}
			}
		} else
		{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Returns false on every path.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// 先交给手势检测器处理
		gestureDetector.onTouchEvent(ev);
		Log.i("mPhotoGallery", "onTouchEvent");
		// MOVE and UP share one case, which only logs the bottom edge of an oversized image.
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			View selectedView = getSelectedView();
			if (selectedView instanceof ZoomImageView)
			{
				currentImage = ((ZoomImageView) selectedView);
				float imageWidth = currentImage.getScale() * currentImage.getBitmapWidth();
				float imageHeight = currentImage.getScale() * currentImage.getBitmapHeight();
				if ((int) imageWidth > viewWidth || (int) imageHeight > viewHeight)
				{
					{
						float[] values = new float[9];
						currentImage.getImageMatrix().getValues(values);
						float top = values[Matrix.MTRANS_Y];
						float bottom = top + imageHeight;
						Log.i("manga", "bottom:" + bottom);
					}
				}
			}
			break;
		}

		// Gallery's own touch handling runs after the detector on every event.
		return super.onTouchEvent(ev);
	}
}
