/*
 * Gallery of zoomable images that decides on each drag step whether to pan the image inside the
 * selected ZoomImageView or to scroll toward a neighbouring item. A fling becomes one simulated
 * left or right key press, so it moves exactly one item. The reachedStart and reachedEnd flags
 * make a second fling past either end show a toast. Callers size the view through setViewSize and
 * setLeftBound. Each touch goes first to the gesture detector and then to Gallery's own handling.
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

public class mPhotoGallery extends Gallery {
	private Context galleryContext;
	/**
	 * Viewport size used to decide whether the scaled image fits. Both values are 0 until
	 * setViewSize is called.
	 */
	int viewWidth = 0;
	int viewHeight = 0;
	private int leftBound = 0;// 当向左滚动，到达左边界生后，切换前一项
	/**
	 * Set by a backward fling at position 0 and cleared by a forward fling from a middle item.
	 * While it is set, another backward fling at position 0 shows the toast.
	 */
	boolean reachedStart = false; // 判断是否到达启示位置
	boolean reachedEnd = false; // 判断是否到达结束位置
	ZoomImageView currentImage;// 当前视图
	private GestureDetector gestureDetector; // 手势检测器

	public mPhotoGallery(Context context) {
		super(context);
		this.galleryContext = context;
		// The fully qualified name picks the package-level PhotoGalleryGestureListener, which
		// takes this gallery and a byte.
		this.gestureDetector = new GestureDetector(new com.pelderio.smartvideophone.PhotoGalleryGestureListener(this, (byte) 0));
		this.setOnTouchListener(new PhotoGalleryPinchListener(this));
	}

	public mPhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.galleryContext = context;
		// Each constructor sets gestureDetector and the pinch touch listener. onTouchEvent
		// calls gestureDetector on every event.
		this.gestureDetector = new GestureDetector(new com.pelderio.smartvideophone.PhotoGalleryGestureListener(this, (byte) 0));
		this.setOnTouchListener(new PhotoGalleryPinchListener(this));
	}

	public mPhotoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.galleryContext = context;
		this.gestureDetector = new GestureDetector(new com.pelderio.smartvideophone.PhotoGalleryGestureListener(this, (byte) 0));
		this.setOnTouchListener(new PhotoGalleryPinchListener(this));
	}

	private class PhotoGalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i("mPhotoGallery", "onFling");
		// The adapter must be a PhotoGalleryAdapter, or the cast throws.
		PhotoGalleryAdapter adapter = (PhotoGalleryAdapter) getAdapter();
		int position = getSelectedItemPosition();
		int total = adapter.getCount();
		int keyCode;
		if (e2.getX() > e1.getX()) { // 上一张
			// At the first item, the first backward fling only sets reachedStart and the second
			// shows the toast. The forward branch below mirrors this at total - 1 with reachedEnd.
			if (position == 0 && reachedStart) {
				showToast("已是第一张图片");
			} else if (position == 0) {
				reachedStart = true;
			} else {
				reachedEnd = false;
			}
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			if (position == total - 1 && reachedEnd) {
				showToast("已是最后一张图片");
			} else if (position == total - 1) {
				reachedEnd = true;
			} else {
				reachedStart = false;
			}
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT; // 下一张
		}
		// A null key event is passed. super.onFling is never called, so Gallery's velocity-based
		// fling does not run and the velocity values are ignored.
		onKeyDown(keyCode, null);
		return true;
	}

	private void showToast(String msg) {
		Toast.makeText(galleryContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 设置左边界
	 * 
	 * @param leftBound
	 */
	public final void setLeftBound(int leftBound) {
		// Compared with the image view's on-screen left edge in onScroll to tell a gallery still
		// in motion from a settled one.
		this.leftBound = leftBound;
	}

	/**
	 * 设置视图尺寸
	 * 
	 * @param w
	 * @param h
	 */
	public final void setViewSize(int w, int h) {
		// Until these are set, any image with nonzero size counts as larger than the view, so
		// onScroll always takes the panning path.
		this.viewWidth = w;
		this.viewHeight = h;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// 当前选中视图
		View selectedView = getSelectedView();
		Log.i("mPhotoGallery", "onScroll");
		// Views other than ZoomImageView skip the panning logic and scroll the gallery.
		if (selectedView instanceof ZoomImageView) {
			currentImage = ((ZoomImageView) selectedView);
			// The matrix's x translation is the image's left edge inside the view.
			float[] values = new float[9];
			currentImage.getImageMatrix().getValues(values);
			float left = values[Matrix.MTRANS_X];
			// Displayed size is scale times bitmap size. For example, scale 2.0 on an 800 px
			// bitmap gives 1600.
			float imageWidth = currentImage.getScale() * currentImage.getBitmapWidth();
			float imageHeight = currentImage.getScale() * currentImage.getBitmapHeight();
			// 图片基本适应屏幕，不需要平移
			if ((int) imageWidth <= viewWidth && (int) imageHeight <= viewHeight) {
				super.onScroll(e1, e2, distanceX, distanceY);
				return false;
			}
			// With left -300 and width 1600, the right edge is at 1300.
			final float right = left + imageWidth;
			Rect r = new Rect();
			// The view's visible rectangle on screen shows whether the view itself is still partly
			// scrolled in or out.
			currentImage.getGlobalVisibleRect(r);
			if (distanceX > 0) {// 向左滑动
				Log.i("test", "向左滑动");
				// A positive distanceX means the finger moves left. While the view's left edge is
				// still right of leftBound, the gallery keeps scrolling instead of panning.
				if (r.left > leftBound) {
					Log.i("test", "向左滑动   >" + leftBound);
					super.onScroll(e1, e2, distanceX, distanceY);// Scroll to
																	// right
																	// item
				} else {
					// If the image's right edge is already inside the view there is nothing left
					// to pan, so the gallery moves on. For example, a right edge of 1300 with
					// viewWidth 1080 pans instead.
					if (right < viewWidth) {
						Log.i("test", "向左滑动:right < M_Width");
						super.onScroll(e1, e2, distanceX, distanceY);// Scroll
																		// to
																		// right
																		// item
					} else {
						Log.i("test", "向左滑动:else");
						// The distances are negated so the content moves with the finger, against
						// the scroll distance.
						currentImage.translateBy(-distanceX, -distanceY);// Scroll
																			// the
																			// image
																			// content
					}
				}
			} else if (distanceX < 0) { // 向右滑动
				Log.i("test", "向右滑动");
				// Moving right: while the view's right edge is short of viewWidth, the view is
				// partly off screen and the gallery scrolls.
				if (r.right < viewWidth) {
					Log.i("test", "向右滑动:r.right < M_Width");
					super.onScroll(e1, e2, distanceX, distanceY);
				} else {
					// A positive left means the image's left edge is already inside the view, so
					// the gallery takes over. Otherwise the image pans.
					if (left > 0) {
						Log.i("test", "向右滑动:left > 0");
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.translateBy(-distanceX, -distanceY);// Scroll
																			// the
																			// image
																			// content
					}
				}
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Every branch returns false, including those that scrolled the gallery.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 先交给手势检测器处理
		gestureDetector.onTouchEvent(ev);
		Log.i("mPhotoGallery", "onTouchEvent");
		// ACTION_MOVE falls through to ACTION_UP, so both run the same check.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			
		case MotionEvent.ACTION_UP:
			View selectedView = getSelectedView();
			if (selectedView instanceof ZoomImageView) {
				currentImage = ((ZoomImageView) selectedView);
				float imageWidth = currentImage.getScale() * currentImage.getBitmapWidth();
				float imageHeight = currentImage.getScale() * currentImage.getBitmapHeight();
				// For an image larger than the view, this only computes and logs its bottom edge
				// and changes no state.
				if ((int) imageWidth > viewWidth || (int) imageHeight > viewHeight) {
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

		// Gallery's handling runs after the detector on every event, so each touch reaches both.
		return super.onTouchEvent(ev);
	}
}
