/*
 * Shows a large-format print product page. onCreate fills the shared base page from an IndexMenu
 * passed in the intent. showPopup opens a bottom sheet where the user picks size, material and
 * paper, using options from one network request whose parsed result is cached in PhotoPropertys.
 * Choosing a size sets off a chain of performClick calls through material and paper to InitPrice,
 * which publishes the choice as CurrentStatic.currentOrder. The start button then needs a login, a
 * loaded price table and that order before choosePhotos opens the Matisse picker, whose result
 * goes on to PhotoCheck_Activity.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;
import com.belsara.element.Order_Child;
import com.belsara.element.PhotoProperty;
import com.belsara.jsonpar.get_printproperty_json;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.compress.StringUtil;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class Desc_BigPhoto_Activity extends baseActivity_PrintDesc {
	/**
	 * Request code for the Matisse picker; onActivityResult only acts on results that carry this
	 * code.
	 */
	private static final int REQUEST_CODE_CHOOSE = 23;
	Context mcontext;
	Long UserId = 0L;
	IndexMenu indexMenu;
	/**
	 * Unit price for each combination, keyed by size + material + paper joined with no separator,
	 * so size "S", material "M" and paper "P" give the key "SMP".
	 */
	Dictionary<String, Double> priceDic = new Hashtable<String, Double>();
	/**
	 * Selection being built by the radio click chain; its values survive when the popup is
	 * reopened, so the earlier choice is selected again.
	 */
	PhotoProperty currentProperty = new PhotoProperty();
	/**
	 * The first PhotoProperty seen for each size; InitPrice copies its ratio and pixel sizes into
	 * the order.
	 */
	Hashtable<String, PhotoProperty> propertys = new Hashtable<String, PhotoProperty>();
	/**
	 * Keyed by size + material, with the material as value; setMaterial tests the keys to decide
	 * which material buttons stay enabled for the chosen size.
	 */
	Hashtable<String, String> size_material_list = new Hashtable<String, String>();
	/**
	 * Keyed by size + material + paper, with the paper as value; setPaper tests the keys to enable
	 * only papers offered for the chosen size and material.
	 */
	Hashtable<String, String> size_material_paper_list = new Hashtable<String, String>();
	/**
	 * Cache of the parsed server response; null until GetData succeeds, after which showPopup
	 * rebuilds from it without another request.
	 */
	List<PhotoProperty> PhotoPropertys = null;
	PopupWindow mPopupWindow;
	TextView txtdesc;
	ImageView imgsize;
	RadioGroup rgsize;
	RadioGroup rgcaizhi;
	RadioGroup rgpaper;
	TextView txtprice;
	TextView txtchoose;
	TextView txt_size_desc;
	TextView txt_material_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id is read again when the start button is tapped, because the user may log in
		// after this screen opens.
		UserId = UserUtils.getLoginUserId(Desc_BigPhoto_Activity.this);
		mcontext = Desc_BigPhoto_Activity.this;
		Intent intent = getIntent();
		indexMenu = (IndexMenu) intent.getSerializableExtra("indexmenu");
		if (indexMenu != null) {
			String href = indexMenu.href;
			this.setHref_basePage(href);
			this.setTitle_basePage(indexMenu.title);
			this.setOrderType(indexMenu.ordertype);
		}

		// Placeholder selection and price texts stay on the base page until InitPrice replaces the
		// selection text with the real choice.
		this.setChoosed_basePage("请选择");
		this.setPrice_basePage("¥ 7-28/张");
		// Without an IndexMenu the banner list stays empty, but it is still handed to the base
		// page.
		List<String> banners = new ArrayList<String>();
		if (indexMenu != null) {
			banners.add(indexMenu.banner1);
			banners.add(indexMenu.banner2);
			banners.add(indexMenu.banner3);
		}
		this.setBanners(banners);
	}

	@Override
	public void setTitleTop(TextView txt) {
		txt.setText("大尺寸冲印");

	}

	@Override
	public void setPostDesc(TextView txt) {

		txt.setText("满40元免邮");
	}

	@Override
	public void setBtnText(TextView btn) {
		btn.setText("开始冲印");
	}

	@Override
	public void showPopup() {

		// Each call inflates a fresh popup view, so the radio groups start empty and loadJson adds
		// every button again.
		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(LAYOUT_INFLATER_SERVICE);
		// 加载弹出框的布局
		View popupView = inflater.inflate(R.layout.activity_photoprint_dialog_big, null);
		/* 以上几个参数分别是指定PopuwWindow的布局、宽和高 */
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景颜色变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity behind the popup; the dismiss listener restores full opacity.
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);

		// 设置PopupWindow的属性，是否能响应外面的触屏事件

		mPopupWindow.setOutsideTouchable(true);
		// 设置PopupWindow的属性，是否能响应里面的触屏事件
		mPopupWindow.setFocusable(true);
		// Gives the popup a background so that outside touches can dismiss it, as older platform
		// versions need one for this.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 设置PopupWindow的显示位置,显示在窗口底部
		mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);
		txtdesc = popupView.findViewById(R.id.txtdesc);

		imgsize = popupView.findViewById(R.id.imgsize);
		imgsize.setVisibility(View.GONE);

		rgsize = popupView.findViewById(R.id.rgsize);
		rgcaizhi = popupView.findViewById(R.id.rgcaizhi);
		rgpaper = popupView.findViewById(R.id.rgpaper);
		txtprice = popupView.findViewById(R.id.txtprice);
		txtchoose = popupView.findViewById(R.id.txtchoose);
		txt_size_desc = popupView.findViewById(R.id.txt_size_desc);
		txt_material_desc = popupView.findViewById(R.id.txt_material_desc);

		popupView.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null)
					mPopupWindow.dismiss();

			}
		});

		// The first opening fetches the options; later openings reuse the cached list and select
		// the earlier choice again.
		if (this.PhotoPropertys == null)
			this.GetData();
		else
			this.loadJson(this.PhotoPropertys);

		popupView.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserId = UserUtils.getLoginUserId(mcontext);
				// With no logged-in user the tap goes to the login screen instead of the picker.
				if (UserId == 0) {
					ActivityUtils.toLogin(mcontext, 1);
				} else {
					// priceDic stays empty until loadJson has run, and currentOrder is null when
					// the chosen combination has no price, so both checks are needed before
					// choosePhotos reads currentOrder.singleprice.
					if (priceDic.size() > 0 && CurrentStatic.currentOrder != null) {

						choosePhotos();
					} else {
						Utils.showToast(mcontext, "请等待数据加载完成");
					}
				}
			}
		});

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// popupWindow pop窗口消失的事件监听,设置添加屏幕的背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void GetData() {
		// Asks the shared endpoint for the large-print properties with ordertype 10, the same
		// order type later passed to the picker.
		OkGo.<String>get(netType.http_url).tag(this)
				.params("type", netType.get_printproperty_big).params("ordertype", 10).execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {

						try {
							String data = response.body();

							// Stores the list before loading it, so a later showPopup skips the
							// request even when loadJson found the list empty.
							PhotoPropertys = get_printproperty_json.GetFromJson(data);
							// An empty list makes loadJson return false, and the user sees the
							// same data error as for a parse or network failure.
							if (!loadJson(PhotoPropertys)) {
								Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
							}
						} catch (JSONException e) {
							Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
						}
					}

					@Override
					public void onError(Response<String> response) {
						Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));

					}
				});

	}

	private boolean loadJson(List<PhotoProperty> json) {
		// Returns false on null or empty input so the caller can report a data error; nothing is
		// drawn in that case.
		if (json == null || json.isEmpty()) {
			return false;
		}

		// The description shown comes from the first entry only.
		this.txtdesc.setText(json.get(0).desc);
		List<String> sizes = new ArrayList<String>();
		List<String> caizhis = new ArrayList<String>();
		List<String> papers = new ArrayList<String>();
		for (PhotoProperty item : json) {
			String size = item.size;
			String caizhi = item.material;
			String paper = item.paper;
			double price = item.singleprice;

			// Keeps only the first entry for each size; later entries with the same size add their
			// material and paper but not their dimensions.
			if (!propertys.containsKey(size)) {
				propertys.put(size, item);
			}

			if (!sizes.contains(size)) {
				sizes.add(size);
			}
			if (!caizhis.contains(caizhi)) {
				caizhis.add(caizhi);
			}
			if (!papers.contains(paper)) {
				papers.add(paper);
			}
			if (!size_material_list.contains(size + caizhi)) {
				size_material_list.put(size + caizhi, caizhi);
			}
			if (!size_material_paper_list.contains(size + caizhi + paper)) {
				size_material_paper_list.put(size + caizhi + paper, paper);
			}

			String key = size + caizhi + paper;
			// When the same size/material/paper key appears twice, the first price is kept.
			if (priceDic.get(key) == null) {
				priceDic.put(key, price);
			}
		}

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// Margins are given in dp and converted, so each button sits 8dp from the left and 10dp
		// from the top.
		int left = Utils.dip2px(this, 8);
		int top = Utils.dip2px(this, 10);
		params.setMargins(left, top, 0, 0);
		for (int i = 0; i < sizes.size(); i++) {
			InitPhotoSize(params, sizes.get(i), i);
		}

		for (int i = 0; i < caizhis.size(); i++) {
			InitPhotoCaiZhi(params, caizhis.get(i), i);
		}
		for (int i = 0; i < papers.size(); i++) {
			InitPhotoPaper(params, papers.get(i), i);
		}

		// On a reopened popup the earlier size is clicked again, which runs the whole chain for
		// the earlier choice; otherwise the first size is clicked.
		if (StringUtil.isEmpty(currentProperty.size) == false && rgsize.getChildCount() > 0) {
			int index = sizes.indexOf(currentProperty.size);
			((RadioButton) rgsize.getChildAt(index)).performClick();
		} else if (rgsize.getChildCount() > 0) {

			((RadioButton) rgsize.getChildAt(0)).performClick();
		}
		// Prices the final combination once more after the click chain has settled
		// currentProperty.
		this.InitPrice(currentProperty.size + currentProperty.material + currentProperty.paper);
		return true;
	}

	private void InitPhotoSize(RadioGroup.LayoutParams params, String size, int i) {
		RadioButton radio = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
		radio.setLayoutParams(params);
		radio.setText(size);
		radio.setTextColor(Color.parseColor("#555555"));
		// The tag holds the size text, and rbsizeClick reads the tag rather than the label.
		radio.setTag(size);
		radio.setOnClickListener(rbsizeClick);
		rgsize.addView(radio);
	}

	/**
	 * Enables only materials offered for currentProperty.size and greys out the rest. It clicks
	 * the current material if it is still enabled, otherwise the first enabled one, so the chain
	 * continues to setPaper.
	 */
	void setMaterial() {
		boolean isSetPaper = false;
		int firstEnableIndex = -1;
		for (int i = 0; i < rgcaizhi.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rgcaizhi.getChildAt(i);
			String curvalue = rb.getText().toString();
			if (!size_material_list.containsKey(currentProperty.size + curvalue)) {
				rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
				rb.setTextColor(Color.parseColor("#e2e2e2"));
				rb.setEnabled(false);
			} else {
				rb.setBackgroundResource(R.drawable.general_type);
				rb.setTextColor(Color.parseColor("#555555"));
				rb.setEnabled(true);
				if (StringUtil.isEmpty(currentProperty.material) == false) {
					if (curvalue.equals(currentProperty.material)) {
						// Clicking here runs rbcaizhiClick and setPaper at once, before the
						// remaining buttons in this loop are styled.
						rb.performClick();
						isSetPaper = true;
					}
				}

				if (firstEnableIndex == -1) {
					firstEnableIndex = i;
				}
			}
		}

		// The previous material is no longer offered for this size, so the first enabled material
		// becomes the selection; for example, with materials M1 and M2 and only M2 offered, M2 is
		// chosen.
		if (!isSetPaper) {
			RadioButton rb = (RadioButton) rgcaizhi.getChildAt(firstEnableIndex);
			String material = rb.getText().toString();
			currentProperty.material = material;
			rb.performClick();
		}

	}

	private void InitPhotoCaiZhi(RadioGroup.LayoutParams params, String caizhi, int i) {
		RadioButton radio = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
		radio.setLayoutParams(params);
		radio.setText(caizhi);
		radio.setTag(caizhi);
		radio.setTextColor(Color.parseColor("#555555"));
		radio.setOnClickListener(rbcaizhiClick);
		rgcaizhi.addView(radio);

	}

	private void InitPhotoPaper(RadioGroup.LayoutParams params, String paper, int i) {
		// Paper buttons reuse the size button layout.
		RadioButton radio = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
		radio.setLayoutParams(params);
		radio.setText(paper);
		radio.setTag(paper);
		radio.setTextColor(Color.parseColor("#555555"));
		radio.setOnClickListener(rbpaperClick);
		rgpaper.addView(radio);
	}

	/**
	 * Same pattern as setMaterial one level down: enables papers offered for the current size and
	 * material, then clicks the current paper or the first enabled one, which ends the chain in
	 * InitPrice.
	 */
	void setPaper() {
		boolean isSetPaper = false;
		int firstEnableIndex = -1;
		for (int i = 0; i < rgpaper.getChildCount(); i++) {
			RadioButton rb = (RadioButton) rgpaper.getChildAt(i);
			String curvalue = rb.getText().toString();
			if (!size_material_paper_list.containsKey(currentProperty.size + currentProperty.material + curvalue)) {
				rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
				rb.setTextColor(Color.parseColor("#e2e2e2"));
				rb.setEnabled(false);
			} else {
				rb.setBackgroundResource(R.drawable.general_type);
				rb.setTextColor(Color.parseColor("#555555"));
				rb.setEnabled(true);
				if (!StringUtil.isEmpty(currentProperty.paper)) {
					if (curvalue.equals(currentProperty.paper)) {
						rb.performClick();
						isSetPaper = true;
					}
				}

				if (firstEnableIndex == -1) {
					firstEnableIndex = i;
				}
			}
		}

		if (!isSetPaper) {
			RadioButton rb = (RadioButton) rgpaper.getChildAt(firstEnableIndex);
			String paper = rb.getText().toString();
			currentProperty.paper = paper;
			rb.performClick();
		}

	}

	/**
	 * Start of the chain: size click, then setMaterial, material click, setPaper, paper click, and
	 * finally InitPrice.
	 */
	View.OnClickListener rbsizeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String value = v.getTag().toString();

			currentProperty.size = value;

			setMaterial();
		}
	};

	View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String value = v.getTag().toString();
			currentProperty.material = value;
			setPaper();

		}
	};
	View.OnClickListener rbpaperClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String value = v.getTag().toString();
			currentProperty.paper = value;

			InitPrice(currentProperty.size + currentProperty.material + currentProperty.paper);
		}
	};

	/**
	 * If the combination has no price, currentOrder is withdrawn. The start button waits for
	 * priceDic and currentOrder before opening the picker.
	 */
	void InitPrice(String key) {
		// On success the price text uses Java's double formatting, so a price of 7 shows as
		// "¥7.0".
		double price = 0;
		if (priceDic.get(key) == null) {
			CurrentStatic.currentOrder = null;
			return;
		}

		price = priceDic.get(key);

		txtprice.setText("¥" + price);
		txtchoose.setText("已选 " + key);
		this.setChoosed_basePage("已选 " + key);
		// A new order object replaces the shared one on each priced choice, so screens opened
		// later read the latest size, material, paper and price.
		CurrentStatic.currentOrder = new Order_Child();
		CurrentStatic.currentOrder.size = currentProperty.size;
		CurrentStatic.currentOrder.material = currentProperty.material;
		CurrentStatic.currentOrder.paper = currentProperty.paper;
		CurrentStatic.currentOrder.singleprice = price;
		if (indexMenu != null)
			CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
		CurrentStatic.currentOrder.indexMenu = indexMenu;
		PhotoProperty curProperty = propertys.get(currentProperty.size);
		if (curProperty != null) {
			CurrentStatic.currentOrder.ratio_X = curProperty.ratio_X;
			CurrentStatic.currentOrder.ratio_Y = curProperty.ratio_Y;
			CurrentStatic.currentOrder.width_ = curProperty.width_;
			CurrentStatic.currentOrder.height_ = curProperty.height_;
		}

	}

	void choosePhotos() {
		// Sets a fixed upper bound of 1000 photos, passed to the picker as its selection limit.
		CurrentStatic.maxPhotoCount = 1000;
		RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or
																// Fragment instance
		rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(Boolean aBoolean) {
				if (aBoolean) {
					// Configures the picker for images only, with no camera capture or crop, and
					// passes the unit price and the free-postage threshold so it can show the
					// running cost.
					SelectionCreator creator = Matisse.from(Desc_BigPhoto_Activity.this)
							.choose(MimeType.ofImage(), false).showSingleMediaType(true).countable(true)

							.capture(false)
							.captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
							.maxSelectable(CurrentStatic.maxPhotoCount).setOrderType(10)

							.setLimiPhotoCount(false).setIsShowPrice(true)
							.setSinglePrice(CurrentStatic.currentOrder.singleprice)
							.setFreePrice(CurrentStatic.freePrice).isCrop(false).cropStyle(CropImageView.Style.RECTANGLE)
							.isCropSaveRectangle(false)

							.addFilter(new GifSizeFilter(600, 800, 1048576))
							.gridExpectedSize(
									getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
							.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).originalEnable(false)
							.maxOriginalSize(1).thumbnailScale(0.85f)
							.imageEngine(new GlideEngine());

					// Passes in the earlier selection so the picker opens with those photos
					// already selected.
					creator.setSelCollection(CurrentStatic.selectedItemCollection);
					creator.forResult(REQUEST_CODE_CHOOSE);

				} else {
					Utils.showToast(mcontext, R.string.permission_request_denied);
				}
			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onComplete() {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
			// 获取返回的集合
			ArrayList<Item> items = Matisse.obtainResultToItems(data);
			// Keeps the result in the shared collection so that the next picker call starts from
			// it, and also passes the items to the check screen in the bundle.
			CurrentStatic.selectedItemCollection = items;
			Intent intent = new Intent(mcontext, PhotoCheck_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("sel_items", items);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the popup but the event still goes to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null)
				mPopupWindow.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Dismisses a showing popup before the activity goes, so its window does not outlive the
		// activity.
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
		super.onDestroy();

	}
}
