package com.belsara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;

import com.belsara.element.ImageItem;

import java.util.ArrayList;

/**
 * Builds the intent that opens UCropActivity in list mode on one photo of a list. The edited list
 * comes back by Broadcast.send_broadcast_photocheck_edit, not as an activity result.
 */
public class UCrop {
	private static final String EXTRA_PREFIX = "com.zf.photoprint";
	private static final int REQUEST_CROP = 69;

	private Intent mCropIntent;
	private Bundle mCropOptionsBundle;

	public static UCrop of(ArrayList<ImageItem> items, int position) {
		return new UCrop(items, position);
	}

	private UCrop(ArrayList<ImageItem> items, int position) {
		mCropIntent = new Intent();
		mCropOptionsBundle = new Bundle();
		mCropOptionsBundle.putBoolean(EXTRA_PREFIX + ".source", true);
		mCropOptionsBundle.putParcelableArrayList(EXTRA_PREFIX + ".items", items);
		mCropOptionsBundle.putInt(EXTRA_PREFIX + ".positon", position);
	}

	public UCrop withAspectRatio(float x, float y) {
		mCropOptionsBundle.putFloat(EXTRA_PREFIX + ".AspectRatioX", x);
		mCropOptionsBundle.putFloat(EXTRA_PREFIX + ".AspectRatioY", y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		mCropOptionsBundle.putInt(EXTRA_PREFIX + ".MaxSizeX", width);
		mCropOptionsBundle.putInt(EXTRA_PREFIX + ".MaxSizeY", height);
		return this;
	}

	/**
	 * The intent carries only keys UCropActivity reads, and it reads none of the options: it has
	 * no bottom controls to hide.
	 */
	public UCrop withOptions(Options options) {
		return this;
	}

	/**
	 * The photo's earlier crop: image matrix values (null when never cropped) and crop rect.
	 */
	public UCrop withSavedState(float[] matrixValues, RectF cropRect) {
		mCropOptionsBundle.putFloatArray(EXTRA_PREFIX + ".ImageMatrixValues", matrixValues);
		mCropOptionsBundle.putParcelable(EXTRA_PREFIX + ".CropRect", cropRect);
		return this;
	}

	/**
	 * true opens the photo in keep-whole-photo (留白) mode.
	 */
	public UCrop withCropKeppAll(boolean keepAll) {
		mCropOptionsBundle.putBoolean(EXTRA_PREFIX + ".Crop_KeepAll", keepAll);
		return this;
	}

	public void start(Activity activity) {
		activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
	}

	private Intent getIntent(Context context) {
		mCropIntent.setClass(context, UCropActivity.class);
		mCropIntent.putExtras(mCropOptionsBundle);
		return mCropIntent;
	}

	public static class Options {
		boolean hideBottomControls = false;

		public void setHideBottomControls(boolean hide) {
			hideBottomControls = hide;
		}
	}
}
