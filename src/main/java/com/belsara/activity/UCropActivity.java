/*
 * Hosts a photo-crop screen that loads either one image from an input Uri or one entry of an image
 * list into a gesture crop view, then saves the cropped result. onCreate reads the intent in a
 * fixed order. setupViews takes the colours and the saved crop state and binds the views,
 * processOptions configures compression, overlay and aspect ratio, and only then is the image set.
 * Two modes share the crop view: a framed crop, and a keep-all mode that sizes the image view to
 * the crop frame and shows the whole photo; Crop_KeepAll records which one is active and is stored
 * on the list item. In list mode, previous and next start a fresh instance of this screen for the
 * neighbouring item and finish the current one, and each save broadcasts the updated list; in
 * single mode the crop result or error goes back through setResult.
 */
package com.belsara.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belsara.element.ImageItem;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.Utils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UCropActivity extends AppCompatActivity {

	public static final int NONE = 0;
	public static final int SCALE = 1;
	public static final int ROTATE = 2;
	public static final int ALL = 3;
	/**
	 * Used when the intent names no compression format; quality 100 is the top of
	 * Bitmap.compress's 0 to 100 range.
	 */
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	public static final int DEFAULT_COMPRESS_QUALITY = 100;
	private static final String TAG = "UCropActivity";
	private static final int TABS_COUNT = 3;
	private static final int SCALE_WIDGET_SENSITIVITY_COEFFICIENT = 15000;
	private static final int ROTATE_WIDGET_SENSITIVITY_COEFFICIENT = 42;
	/**
	 * Starts true so the menu shows the animated loader instead of the crop action until
	 * onLoadComplete clears it; cropAndSaveImage sets it again while a list-mode crop runs.
	 */
	private boolean mShowLoader = true;
	private String mToolbarTitle;
	@ColorInt
	private int mRootViewBackgroundColor;
	@DrawableRes
	private int mToolbarCancelDrawable;
	@DrawableRes
	private int mToolbarCropDrawable;
	// Enables dynamic coloring
	private int mToolbarColor;
	private int mStatusBarColor;
	private int mActiveWidgetColor;
	private int mToolbarWidgetColor;
	private int mLogoColor;
	private UCropView mUCropView;
	private GestureCropImageView mGestureCropImageView;
	private OverlayView mOverlayView;
	private TextView mTextViewRotateAngle;
	private TextView mTextViewScalePercent;
	private View mBlockingView;
	private List<ViewGroup> mCropAspectRatioViews = new ArrayList<>();
	private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
	private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;


	/**
	 * True while the keep-all mode is shown. It is taken from the intent, switched by LiuBai and
	 * Crop, and copied onto the current ImageItem when saving.
	 */
	private boolean Crop_KeepAll = false;
	/**
	 * Crop rectangle from the intent. List-mode saves copy its edges onto the item, and a
	 * successful bitmap crop replaces it with the view's current crop rect.
	 */
	private RectF CropRectf = null;
	/**
	 * Replaced in setupViews by the intent's float array, which is null when that extra is absent;
	 * list-mode saves store it on the item as-is.
	 */
	float[] matrixValues = new float[9];


	// View Declare
	View txt_pre;
	View txt_next;
	View txt_angle;
	ImageView mimgView;
	TextView txt_photocount;

	// ImageList
	ArrayList<ImageItem> items;
	/**
	 * Index into items of the photo being edited; the counter text shows it one-based.
	 */
	int current_positon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ucrop_activity_photobox);
		mcontext = this;

		// setupViews must run before processOptions, because it binds mGestureCropImageView and
		// mOverlayView, which processOptions then configures.
		final Intent intent = getIntent();
		setupViews(intent);

		processOptions(intent);

		// In list mode the image, its position and any saved matrix and crop rect come from the
		// passed list; otherwise a single input Uri is cropped into the given output Uri.
		if (intent.getBooleanExtra("com.zf.photoprint.source", false)) {
			items = intent.getParcelableArrayListExtra("com.zf.photoprint.items");
			current_positon = intent.getIntExtra("com.zf.photoprint.positon", 0);
			setImageDataForImgList();
		} else {

			final Uri inputUri = intent.getParcelableExtra("com.zf.photoprint.InputUri");
			final Uri outputUri = intent.getParcelableExtra("com.zf.photoprint.OutputUri");

			setImageData(inputUri, outputUri);


		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);

		// Change crop & loader menu icons color to match the rest of the UI colors

		MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
		// The loader icon is tinted on a mutated copy so the colour filter does not change other
		// users of the same drawable. If mutate fails, the exception is only logged and the
		// untinted icon is still animated.
		Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
		if (menuItemLoaderIcon != null) {
			try {
				menuItemLoaderIcon.mutate();
				menuItemLoaderIcon.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
				menuItemLoader.setIcon(menuItemLoaderIcon);
			} catch (IllegalStateException e) {
				Log.i(TAG, String.format("%s - %s",
						e.getMessage(),
						getString(R.string.ucrop_mutate_exception_hint)));
			}
			((Animatable) menuItemLoader.getIcon()).start();
		}

		MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
		// The crop icon comes from the drawable id chosen in setupViews, not from the menu
		// resource, and is tinted the same way.
		Drawable menuItemCropIcon = ContextCompat.getDrawable(this, mToolbarCropDrawable);
		if (menuItemCropIcon != null) {
			menuItemCropIcon.mutate();
			menuItemCropIcon.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
			menuItemCrop.setIcon(menuItemCropIcon);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Exactly one of the two items is visible: the loader while mShowLoader is true, the crop
		// action otherwise.
		menu.findItem(R.id.menu_crop).setVisible(!mShowLoader);
		menu.findItem(R.id.menu_loader).setVisible(mShowLoader);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_crop) {
			cropAndSaveImage();
		} else if (itemId == android.R.id.home) {
			// The list is broadcast before leaving; the back key does the same in onKeyDown.
			SendUpdateCheckBroadReceiver();
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops running image animations while the screen is not visible.
		if (mGestureCropImageView != null) {
			mGestureCropImageView.cancelAllAnimations();
		}
	}

	//设置图片数据
	private void setImageData(final Uri inputUri, final Uri outputUri) {
		// Both Uris are required. A missing one, or an exception while loading, ends the screen
		// with the error result from setResultError.
		if (inputUri != null && outputUri != null) {
			try {
				mGestureCropImageView.setImageUri(inputUri, outputUri);
			} catch (Exception e) {
				setResultError(e);
				finish();
			}
		} else {
			setResultError(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
			finish();
		}
	}

	//从列表中的信息里设置信息
	private void setImageDataForImgList() {
		// An empty or absent list leaves the view without an image. Example: current_positon 2 of
		// 10 items gives the counter text 3/10.
		if (items != null && items.size() > 0) {
			txt_photocount.setText((current_positon + 1) + "/" + items.size());
			ImageItem imgitem = items.get(current_positon);

			float[] ImageMatrixValues = imgitem.savedImageMatrixValues;

			// A saved matrix marks a photo edited before; its matrix and crop rect are handed to
			// both views before setImageData loads the image.
			if (ImageMatrixValues != null) {

				RectF rect = new RectF(imgitem.rect_Left, imgitem.rect_Top, imgitem.rect_Right, imgitem.rect_Bottom);
				mUCropView.setSavedState(rect);
				mGestureCropImageView.setSavedState(ImageMatrixValues, rect);
			}

			Uri inputUri = imgitem.getImageUri();

			// Output goes to a file in the app cache directory, named by Utils.GetOrderUnique.
			String Filename = Utils.GetOrderUnique();

			File filepath = new File(Utils.getCacheDirectory(mcontext));

			Uri outputUri = Uri.fromFile(new File(filepath, Filename));

			setImageData(inputUri, outputUri);


		}
	}

	//处理选项，加载默认设置
	@SuppressWarnings("deprecation")
	private void processOptions(@NonNull Intent intent) {
		String CompressionFormatName = intent.getStringExtra("com.zf.photoprint.CompressionFormatName");
		Bitmap.CompressFormat CompressionFormat = null;
		// An empty or missing name keeps JPEG. A non-empty name must match a Bitmap.CompressFormat
		// constant exactly, since Enum.valueOf throws IllegalArgumentException otherwise.
		if (!TextUtils.isEmpty(CompressionFormatName)) {
			CompressionFormat = Bitmap.CompressFormat.valueOf(CompressionFormatName);
		}
		mCompressFormat = (CompressionFormat == null) ? DEFAULT_COMPRESS_FORMAT : CompressionFormat;

		mCompressQuality = intent.getIntExtra("com.zf.photoprint.CompressionQuality", UCropActivity.DEFAULT_COMPRESS_QUALITY);

		// Crop image view options
		mGestureCropImageView.setMaxBitmapSize(intent.getIntExtra("com.zf.photoprint.MaxBitmapSize", 0));
		mGestureCropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.zf.photoprint.MaxScaleMultiplier", 10.0F));
		mGestureCropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.zf.photoprint.ImageToCropBoundsAnimDuration", 500));

		// Overlay view options
		mOverlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.zf.photoprint.FreeStyleCrop", false));
		// Colour and stroke-width defaults come from resources. The grid defaults to 2 rows and 2
		// columns with frame and grid shown, and freestyle cropping and circular dimming are off.
		mOverlayView.setDimmedColor(intent.getIntExtra("com.zf.photoprint.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
		mOverlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.zf.photoprint.CircleDimmedLayer", false));
		mOverlayView.setShowCropFrame(intent.getBooleanExtra("com.zf.photoprint.ShowCropFrame", true));
		mOverlayView.setCropFrameColor(intent.getIntExtra("com.zf.photoprint.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
		mOverlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.zf.photoprint.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
		mOverlayView.setShowCropGrid(intent.getBooleanExtra("com.zf.photoprint.ShowCropGrid", true));
		mOverlayView.setCropGridRowCount(intent.getIntExtra("com.zf.photoprint.CropGridRowCount", 2));
		mOverlayView.setCropGridColumnCount(intent.getIntExtra("com.zf.photoprint.CropGridColumnCount", 2));
		mOverlayView.setCropGridColor(intent.getIntExtra("com.zf.photoprint.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
		mOverlayView.setCropGridStrokeWidth(intent.getIntExtra("com.zf.photoprint.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));

		// Aspect ratio options
		float aspectRatioX = intent.getFloatExtra("com.zf.photoprint.AspectRatioX", 0);
		float aspectRatioY = intent.getFloatExtra("com.zf.photoprint.AspectRatioY", 0);

		int aspectRatioSelectedByDefault = intent.getIntExtra("com.zf.photoprint.AspectRatioSelectedByDefault", 0);
		ArrayList<AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.zf.photoprint.AspectRatioOptions");

		// An explicit ratio wins when both parts are positive; for example, 4 and 3 give 1.333.
		// Otherwise the preset at the default index is used if that index is below the list size,
		// and failing both, 0.0F is passed.
		if (aspectRatioX > 0 && aspectRatioY > 0) {
			mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
		} else if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size()) {
			mGestureCropImageView.setTargetAspectRatio(aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioX() / aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioY());
		} else {
			mGestureCropImageView.setTargetAspectRatio(0.0F);
		}

		// Result bitmap max size options
		int maxSizeX = intent.getIntExtra("com.zf.photoprint.MaxSizeX", 0);
		int maxSizeY = intent.getIntExtra("com.zf.photoprint.MaxSizeY", 0);

		// The result size limit applies only when both limits are positive; one alone is ignored.
		if (maxSizeX > 0 && maxSizeY > 0) {
			mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
			mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
		}

	}

	//初始化设置和事件
	private void setupViews(@NonNull Intent intent) {
		// Each colour and drawable falls back to a resource default when the caller passes none,
		// and a null title falls back to the edit-photo label.
		mStatusBarColor = intent.getIntExtra("com.zf.photoprint.StatusBarColor", ContextCompat.getColor(this, R.color.ucrop_color_statusbar));
		mToolbarColor = intent.getIntExtra("com.zf.photoprint.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
		mActiveWidgetColor = intent.getIntExtra("com.zf.photoprint.UcropColorWidgetActive", ContextCompat.getColor(this, R.color.ucrop_color_widget_active));
		mToolbarWidgetColor = intent.getIntExtra("com.zf.photoprint.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
		mToolbarCancelDrawable = intent.getIntExtra("com.zf.photoprint.UcropToolbarCancelDrawable", R.drawable.ucrop_ic_cross);
		mToolbarCropDrawable = intent.getIntExtra("com.zf.photoprint.UcropToolbarCropDrawable", R.drawable.ucrop_ic_done);
		mToolbarTitle = intent.getStringExtra("com.zf.photoprint.UcropToolbarTitleText");
		mToolbarTitle = mToolbarTitle != null ? mToolbarTitle : getResources().getString(R.string.ucrop_label_edit_photo);

		mLogoColor = intent.getIntExtra("com.zf.photoprint.UcropLogoColor", ContextCompat.getColor(this, R.color.ucrop_color_default_logo));
		mRootViewBackgroundColor = intent.getIntExtra("com.zf.photoprint.UcropRootViewBackgroundColor", ContextCompat.getColor(this, R.color.ucrop_color_crop_background));
		Crop_KeepAll = intent.getBooleanExtra("com.zf.photoprint.Crop_KeepAll", false);
		CropRectf = intent.getParcelableExtra("com.zf.photoprint.CropRect");
		matrixValues = intent.getFloatArrayExtra("com.zf.photoprint.ImageMatrixValues");

		txt_pre = findViewById(R.id.txt_pre);
		txt_next = findViewById(R.id.txt_next);
		txt_angle = findViewById(R.id.txt_angle);
		txt_photocount = findViewById(R.id.txt_photocount);

		// initiateRootViews binds mUCropView, mGestureCropImageView, mOverlayView and txtdesc,
		// which processOptions, LiuBai and Crop use later.
		setupAppBar();
		initiateRootViews();

		findViewById(R.id.txt_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropAndSaveImage();
			}
		});

		txt_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous refuses at index 0 with a toast. Otherwise it opens a new instance of
				// this screen on the preceding item and finishes this one.
				if (items != null && items.size() > 0) {
					if (current_positon == 0) {
						Utils.showToast(UCropActivity.this, "没有上一张了");
						return;
					}
					current_positon--;
					ImageItem imgitem = items.get(current_positon);

					// 画幅比例来自订单，横图时交换宽高
					int ratio_X = CurrentStatic.currentOrder.ratio_X;
					int ratio_Y = CurrentStatic.currentOrder.ratio_Y;
					// Example: an order ratio of 3:4 and a 4000x3000 photo become 4:3, because the
					// width exceeds the height; a square photo keeps the order's ratio.
					if (imgitem.getWidth() > imgitem.getHeight()) {
						int swap = ratio_Y;
						ratio_Y = ratio_X;
						ratio_X = swap;
					}

					RectF rect = new RectF(imgitem.rect_Left, imgitem.rect_Top, imgitem.rect_Right, imgitem.rect_Bottom);
					UCrop.Options options = new UCrop.Options();

					// The item's saved matrix, crop rect and keep-all flag are passed on, so the
					// new screen starts from the state last saved on that item; the result size is
					// capped at 10000 by 10000.
					UCrop.of(items, current_positon)
							.withAspectRatio(ratio_X, ratio_Y)
							.withMaxResultSize(10000, 10000)
							.withOptions(options)
							.withSavedState(imgitem.savedImageMatrixValues, rect)
							.withCropKeppAll(imgitem.isAllPhoto_Crop())
							.start(UCropActivity.this);
					finish();
				}
			}
		});
		txt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next mirrors previous: it stops at the last index and otherwise opens the
				// following item the same way.
				if (items != null && items.size() > 0) {
					if (current_positon == items.size() - 1) {
						Utils.showToast(UCropActivity.this, "没有下一张了");
						return;
					}
					current_positon++;
					ImageItem imgitem = items.get(current_positon);

					// 画幅比例来自订单，横图时交换宽高
					int ratio_X = CurrentStatic.currentOrder.ratio_X;
					int ratio_Y = CurrentStatic.currentOrder.ratio_Y;
					if (imgitem.getWidth() > imgitem.getHeight()) {
						int swap = ratio_Y;
						ratio_Y = ratio_X;
						ratio_X = swap;
					}

					RectF rect = new RectF(imgitem.rect_Left, imgitem.rect_Top, imgitem.rect_Right, imgitem.rect_Bottom);
					UCrop.Options options = new UCrop.Options();

					UCrop.of(items, current_positon)
							.withAspectRatio(ratio_X, ratio_Y)
							.withMaxResultSize(10000, 10000)
							.withOptions(options)
							.withSavedState(imgitem.savedImageMatrixValues, rect)
							.withCropKeppAll(imgitem.isAllPhoto_Crop())
							.start(UCropActivity.this);
					finish();
				}
			}
		});
		txt_angle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// angle keeps the running total; postRotate is relative, so each click turns by 90.
				angle = angle + 90;
				rotateByAngle(90);

			}

		});
		findViewById(R.id.txtcrop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Crop();
			}

		});
		findViewById(R.id.txtall).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LiuBai();
			}

		});

	}

	/**
	 * Switches to keep-all mode. Frame and grid are hidden, the image view is resized to the
	 * overlay's current crop rectangle with no margins or padding, and FIT_CENTER shows the whole
	 * photo inside it. Example: a 900.7 by 1200.4 crop rect gives a 900x1200 image view, since the
	 * casts truncate.
	 */
	public void LiuBai() {
		txtdesc.setText("保留原图，留有白边");
		mOverlayView.setShowCropFrame(false);
		mOverlayView.setShowCropGrid(false);

		int Width = (int) mOverlayView.getCropViewRect().width();
		int Height = (int) mOverlayView.getCropViewRect().height();

		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mGestureCropImageView.getLayoutParams();
		param.width = Width;
		param.height = Height;
		param.setMargins(0, 0, 0, 0);
		mGestureCropImageView.setLayoutParams(param);
		mGestureCropImageView.setPadding(0, 0, 0, 0);
		mGestureCropImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		Crop_KeepAll = true;
	}

	/**
	 * Restores framed cropping. The image view fills its parent again with 16 dip of padding and
	 * MATRIX scaling, so the gesture view's own matrix places the photo. Running animations are
	 * cancelled before the image is fitted to the crop bounds again.
	 */
	public void Crop() {
		txtdesc.setText("选择区域，无白边");
		mOverlayView.setShowCropFrame(true);
		mOverlayView.setShowCropGrid(true);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mGestureCropImageView.getLayoutParams();
		param.width = FrameLayout.LayoutParams.MATCH_PARENT;
		param.height = FrameLayout.LayoutParams.MATCH_PARENT;
		mGestureCropImageView.setLayoutParams(param);
		int p = Utils.dip2px(this, 16);
		mGestureCropImageView.setPadding(p, p, p, p);
		mGestureCropImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mGestureCropImageView.cancelAllAnimations();
		mGestureCropImageView.setImageToWrapCropBounds(false);
		Crop_KeepAll = false;
	}

	/**
	 * The cancel icon is mutated before tinting so the shared drawable keeps its colour elsewhere.
	 * The built-in title is hidden because toolbar_title shows mToolbarTitle.
	 */
	private void setupAppBar() {
		setStatusBarColor(mStatusBarColor);

		final Toolbar toolbar = findViewById(R.id.toolbar);

		toolbar.setBackgroundColor(mToolbarColor);
		toolbar.setTitleTextColor(mToolbarWidgetColor);

		TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setTextColor(mToolbarWidgetColor);
		toolbarTitle.setText(mToolbarTitle);

		// Color buttons inside the Toolbar
		Drawable stateButtonDrawable = ContextCompat.getDrawable(this, mToolbarCancelDrawable).mutate();
		stateButtonDrawable.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(stateButtonDrawable);

		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

	}

	/**
	 * Mode description line, rewritten by LiuBai and Crop.
	 */
	TextView txtdesc;

	private void initiateRootViews() {
		mUCropView = findViewById(R.id.ucrop);
		txtdesc = findViewById(R.id.txtdesc);
		mGestureCropImageView = mUCropView.getCropImageView();
		// Rotation and scale gestures are off, so the photo turns only through the angle button.
		mGestureCropImageView.setRotateEnabled(false);
		mGestureCropImageView.setScaleEnabled(false);

		mOverlayView = mUCropView.getOverlayView();
		mimgView = mUCropView.getImgView();


		// The listener updates the angle and scale text, fades the view in on load, and ends the
		// screen on load failure.
		mGestureCropImageView.setTransformImageListener(mImageListener);

		findViewById(R.id.ucrop_frame).setBackgroundColor(mRootViewBackgroundColor);


		// Re-apply the current crop mode whenever the overlay is laid out at a new size
		mOverlayView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// performClick runs the same handler as a tap, so LiuBai or Crop is reapplied to
				// match Crop_KeepAll. Both request a new layout, so only a change of the overlay's
				// size reapplies them; otherwise every pass would start the next one.
				if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop)
					return;
				if (Crop_KeepAll) {
					findViewById(R.id.txtall).performClick();
				} else {
					findViewById(R.id.txtcrop).performClick();
				}

			}
		});

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBarColor(@ColorInt int color) {
		// Status bar colouring needs API 21; older versions keep the default colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		}
	}

	/**
	 * Formats with one decimal in the default locale; for example, 90 gives 90.0°. Nothing happens
	 * while the text view is unset.
	 */
	private void setAngleText(float angle) {
		if (mTextViewRotateAngle != null) {
			mTextViewRotateAngle.setText(String.format(Locale.getDefault(), "%.1f°", angle));
		}
	}

	/**
	 * Truncates the scale to a whole percent; for example, 1.257 gives 125%.
	 */
	private void setScaleText(float scale) {
		if (mTextViewScalePercent != null) {
			mTextViewScalePercent.setText(String.format(Locale.getDefault(), "%d%%", (int) (scale * 100)));
		}
	}

	/**
	 * Rotating by the negative of the current angle returns to 0 (for example, 90 plus -90), and
	 * the image is then fitted to the crop bounds again.
	 */
	private void resetRotation() {
		mGestureCropImageView.postRotate(-mGestureCropImageView.getCurrentAngle());
		mGestureCropImageView.setImageToWrapCropBounds(true);
	}

	/**
	 * The rotation is added to the current one, and then the view is asked to fit the image to the
	 * crop bounds again.
	 */
	private void rotateByAngle(int angle) {
		mGestureCropImageView.postRotate(angle);
		mGestureCropImageView.setImageToWrapCropBounds(true);
	}

	/**
	 * One blocking view is created and reused. It fills the area below the toolbar and, being
	 * clickable, takes the touches meant for the views beneath it.
	 */
	private void addBlockingView() {
		if (mBlockingView == null) {
			mBlockingView = new View(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
			mBlockingView.setLayoutParams(lp);
			mBlockingView.setClickable(true);
		}

		((RelativeLayout) findViewById(R.id.ucrop_photobox)).addView(mBlockingView);
	}

	protected void cropAndSaveImage() {
		// Single mode: the crop is written to the output Uri, which goes back as the result.
		if (items == null) {
			// The screen closes on both outcomes, returning the output Uri or the error.
			mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
				@Override
				public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight, float[] savedImageMatrixValues, RectF cropRect) {
					setResult(RESULT_OK, new Intent().putExtra("com.zf.photoprint.OutputUri", resultUri));
					finish();
				}

				@Override
				public void onCropFailure(@NonNull Throwable t) {
					setResultError(t);
					finish();
				}
			});
			return;
		}
		// List mode requires a non-null CropRectf. The state from the intent is stored first,
		// so keep-all mode saves without writing a bitmap.
		final ImageItem item = items.get(current_positon);
		item.setAllPhoto_Crop(Crop_KeepAll);

		item.savedImageMatrixValues = matrixValues;
		item.rect_Left = CropRectf.left;
		item.rect_Top = CropRectf.top;
		item.rect_Right = CropRectf.right;
		item.rect_Bottom = CropRectf.bottom;
		if (Crop_KeepAll) {
			Utils.showToast(this, "已保存");
			return;
		}
		// The loader replaces the crop action in the menu until the callback finishes.
		mShowLoader = true;
		supportInvalidateOptionsMenu();

		mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
			@Override
			public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight, float[] savedImageMatrixValues, RectF cropRect) {

				// The crop rect is re-read from the view, so the stored edges match what was just
				// cropped rather than the intent's values.
				CropRectf = mGestureCropImageView.getCropRect();

				ImageItem croppedItem = items.get(current_positon);
				// The item now points at the cropped file and its size. The full list is then
				// broadcast, and the screen stays open for further edits.
				croppedItem.setImageUri_Crop(resultUri);
				croppedItem.setImagePath_Crop(resultUri.getPath());
				croppedItem.setWidth(imageWidth);
				croppedItem.setHeight(imageHeight);
				croppedItem.savedImageMatrixValues = savedImageMatrixValues;
				croppedItem.rect_Left = CropRectf.left;
				croppedItem.rect_Top = CropRectf.top;
				croppedItem.rect_Right = CropRectf.right;
				croppedItem.rect_Bottom = CropRectf.bottom;

				croppedItem.setAllPhoto_Crop(Crop_KeepAll);


				Utils.showToast(UCropActivity.this, "已保存");

				Broadcast.send_broadcast_photocheck_edit(UCropActivity.this, items);
				mShowLoader = false;
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onCropFailure(@NonNull Throwable t) {
				// Unlike a success, a failure ends the screen even in list mode.
				setResultError(t);
				finish();
			}
		});
	}

	protected void setResultError(Throwable throwable) {
		// Callers receive result code 96, with the throwable under the Error extra.
		setResult(96, new Intent().putExtra("com.zf.photoprint.Error", throwable));
	}

	private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
		@Override
		public void onRotate(float currentAngle) {
			setAngleText(currentAngle);
		}

		@Override
		public void onScale(float currentScale) {
			setScaleText(currentScale);
		}

		@Override
		public void onLoadComplete() {
			// Fades the crop view to full opacity over 300 ms and swaps the loader for the crop
			// action.
			mUCropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
			mShowLoader = false;
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onLoadFailure(@NonNull Exception e) {
			// A load failure ends the screen with the error result.
			setResultError(e);
			finish();
		}

	};

	/**
	 * Running total of turns from the angle button; the view itself is rotated separately by
	 * rotateByAngle.
	 */
	int angle = 0;
	Context mcontext;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only changes what getIntent returns; the image and options loaded in onCreate stay as
		// they are.
		setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The broadcast goes out before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SendUpdateCheckBroadReceiver();
		}
		return super.onKeyDown(keyCode, event);
	}

	//发送更新广播
	void SendUpdateCheckBroadReceiver() {
		// Sends the current list, which is null in single mode.
		Broadcast.send_broadcast_photocheck_edit(UCropActivity.this, items);
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface GestureTypes {

	}

}
