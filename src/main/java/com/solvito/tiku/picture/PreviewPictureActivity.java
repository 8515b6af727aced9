/*
 * Shows one picture, loaded from the URL in the launching intent into an ImageView through the
 * application's shared image loader. When loading completes, a PhotoViewAttacher is attached to
 * the view and three inner listeners are registered on it. A view tap closes the screen with a
 * slide animation, a matrix change writes the displayed rectangle into a text view, and a photo
 * tap cancels any toast held in mCurrentToast. The attacher exists only if loading finished, so
 * cleanup in onDestroy depends on that.
 */
package com.solvito.tiku.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PreviewPictureActivity extends Activity {
	private ImageView mImageView;
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	private TextView mBack;
	private TextView mCurrMatrixTv;
	private Toast mCurrentToast;
	private PhotoViewAttacher mAttacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so the title bar is removed
		// and the transparent format chosen before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preview_picture);
		findViewById();
		initData();
	}

	private void findViewById() {
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mCurrMatrixTv = (TextView) findViewById(R.id.tv_current_matrix);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The URL arrives as the "previewURL" string extra of the intent that started this
		// activity.
		String URL=bundle.getString("previewURL");
		ExamApplication.imageLoader.displayImage(URL, mImageView, Utils.options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Zoom/tap handling is attached only once the image is shown
				mAttacher = new PhotoViewAttacher(mImageView);
				
				mAttacher.setOnViewTapListener(new ViewTapListener());
				mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mAttacher is still null when loading failed or was cancelled, because only
		// onLoadingComplete creates it.
		if (null != mAttacher) {
			mAttacher.cleanup();
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// The attacher reports the tap as a fraction of the photo's size, so multiplying by
			// 100 gives a percentage, e.g. x = 0.25 becomes 25.0.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;

			if (null != mCurrentToast) {
				mCurrentToast.cancel();
			}
		}
	}

	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// rect is the image's current display bounds, so this text changes on every zoom or
			// pan.
			mCurrMatrixTv.setText(rect.toString());
		}
	}

	private class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {
		@Override
		public void onViewTap(View view, float x, float y) {
			// overridePendingTransition must follow finish directly to apply its animations to
			// this exit.
			finish();
			PreviewPictureActivity.this.overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
		}
	}
}
