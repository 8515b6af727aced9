package com.solvito.tiku.picture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes the picture of an ImageView zoomable: it starts fitted to the view and centred, two
 * fingers zoom it (1x to 3x), one finger moves a zoomed picture. A tap on the picture goes to the
 * photo tap listener with the point as fractions of the picture (0..1); any other tap goes to the
 * view tap listener. Each change of the picture's place is reported with its rectangle on screen.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Limit on the user's zoom over the fitted size; the fitted size is scale 1 of mSuppMatrix.
	 */
	private static final float MAX_SCALE = 3f;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private ImageView mImageView;
	/**
	 * Fits the picture to the view; changes only in update.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and pan on top of the fit; reset whenever the picture is refitted.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch that getDrawMatrix rebuilds as base followed by supp on every call.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private OnPhotoTapListener mPhotoTapListener;
	private OnMatrixChangedListener mMatrixChangeListener;
	private OnViewTapListener mViewTapListener;
	private int mLastWidth, mLastHeight;
	private Drawable mLastDrawable;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Caps the zoom at MAX_SCALE, e.g. at 2.5x a factor of 1.4 would give
						// 3.5x, so it becomes 3 / 2.5 = 1.2. Nothing caps it from below here; a
						// zoom under 1 is undone when the fingers lift.
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndApply();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// One-finger moves are ignored while a pinch runs, so the two gestures don't both
				// move the picture.
				if (!mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					checkAndApply();
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mImageView == null) {
					return false;
				}
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Tap as fractions of the picture, e.g. x 150 on a rect from left 100, 200
					// wide gives 0.25.
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}
		});
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** Lets go of the ImageView; the attacher does nothing afterwards. */
	public void cleanup() {
		// A second call does nothing.
		if (mImageView == null) {
			return;
		}
		mImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		mImageView.setOnTouchListener(null);
		mPhotoTapListener = null;
		mMatrixChangeListener = null;
		mViewTapListener = null;
		mImageView = null;
	}

	@Override
	public void onGlobalLayout() {
		// Refits only on a new size or picture; refitting on every layout pass would throw away
		// the user's zoom.
		if (mImageView != null && (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight
				|| mImageView.getDrawable() != mLastDrawable)) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView == null || mImageView.getDrawable() == null) {
			return false;
		}
		// The scale detector sees each event first, so isInProgress is up to date when onScroll
		// runs.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < 1f) {
			// a picture pinched below its fitted size springs back to it
			mSuppMatrix.reset();
			checkAndApply();
		}
		// Takes every touch while a picture is shown, so the view's own touch and click handling
		// never runs.
		return true;
	}

	/** Fits the picture to the view again, centred, at scale 1. */
	private void update() {
		Drawable drawable = mImageView.getDrawable();
		mLastDrawable = drawable;
		mLastWidth = mImageView.getWidth();
		mLastHeight = mImageView.getHeight();
		int viewWidth = mLastWidth - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mLastHeight - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Nothing to fit before layout (zero size) or for a drawable without an intrinsic size;
		// the matrices keep their old values.
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		// Uniform scale so the whole picture fits, centred: 1000x500 in 400x400 scales by 0.4 and
		// is drawn 400x200 from top 100.
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		mSuppMatrix.reset();
		checkAndApply();
	}

	private float getScale() {
		// Only uniform scales and translations are posted to mSuppMatrix, so MSCALE_X alone is the
		// zoom.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Keeps the picture on screen: a side smaller than the view is centred on it, a larger one
	 * may not leave a gap at either edge. Then shows the result and reports it.
	 */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		float dx = 0, dy = 0;
		// A side no larger than the view is centred, e.g. view 400, picture 300 at left 20: dx =
		// 50 - 20 = 30.
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		mSuppMatrix.postTranslate(dx, dy);
		// Shown only after the shift, so a matrix outside the bounds never reaches the screen.
		mImageView.setImageMatrix(getDrawMatrix());
		if (mMatrixChangeListener != null) {
			// Reports the rect after the shift, not the one checked above.
			mMatrixChangeListener.onMatrixChanged(getDisplayRect());
		}
	}

	private Matrix getDrawMatrix() {
		// Supp comes after base, so pan and zoom work in view pixels on top of the fit.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/** Where the picture is drawn within the view, or null without a picture. */
	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}
}
