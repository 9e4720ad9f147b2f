/*
 * Shows a photo-printing product page with a bottom popup where the user picks size, material and
 * paper, and it prices that choice from a list fetched from the server. showPopup inflates the
 * popup and either fetches the list through GetData or reuses the PhotoPropertys held from an
 * earlier fetch. loadJson builds lookup tables and radio buttons from that list. Each button
 * handler updates currentProperty and calls InitPrice, which rebuilds the shared
 * CurrentStatic.currentOrder. The confirm button needs a logged-in user, loaded prices and a
 * non-null order; it then asks for storage permission, opens the Matisse picker and sends the
 * picked items to PhotoCheck_Activity.
 */
package com.belsara.activity;

import android.Manifest;
import android.app.ActionBar;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.zhihu.matisse.internal.ui.widget.CropImageView;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class Desc_CommonPhoto_Activity extends baseActivity_PrintDesc {
	/**
	 * Request code passed to the picker in applyPermisson and matched again in onActivityResult.
	 */
	private final static int REQUEST_CODE_CHOOSE = 23;
	Long UserId = 0L;
	Context mcontext;
	PopupWindow mPopupWindow;

	TextView txtdesc,txtchoose,txtprice,txt_size_desc,txt_material_desc;
	RadioGroup rgsize,rgcaizhi,rgpaper;
	ImageView imgsize;
	/**
	 * Price per combination, keyed by size, material and paper joined with no separator; size "S",
	 * material "M" and paper "P" give key "SMP". loadJson keeps the first price seen for a key.
	 */
	Dictionary<String, Double> priceDic = new Hashtable<String, Double>();
	/**
	 * Keys are size plus material, and values are the material. rbsizeClick uses the keys to
	 * decide which material buttons stay enabled for the chosen size.
	 */
	Hashtable<String,String>size_material_list=new Hashtable<String,String>();
	/**
	 * Current selection; only its size, material and paper are read or written here, and they make
	 * up the key given to InitPrice.
	 */
	PhotoProperty currentProperty=new PhotoProperty();
	IndexMenu indexMenu;
	/**
	 * First PhotoProperty seen for each size; InitPrice copies its ratio and dimensions into the
	 * order.
	 */
	Hashtable<String,PhotoProperty>propertys=new Hashtable<String,PhotoProperty>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserId=UserUtils.getLoginUserId(Desc_CommonPhoto_Activity.this);
		mcontext=this;
		// indexMenu may be absent. The base-page setters are then skipped, and InitPrice leaves
		// the order's ordertype unset.
		indexMenu=(IndexMenu)getIntent().getSerializableExtra("indexmenu");
		if(indexMenu!=null){
			String href=indexMenu.href;
			setHref_basePage(href);
			setTitle_basePage(indexMenu.title);
			setOrderType(indexMenu.ordertype);
		}
		setChoosed_basePage("请选择");
		setPrice_basePage("¥ 0.35-3.3/张");

		List<Integer>urls=new ArrayList<Integer>();
		urls.add(R.mipmap.photoprint_0);
		urls.add(R.mipmap.photoprint_1);
		urls.add(R.mipmap.photoprint_2);
		setBanners(urls);

	}

	@Override
	public void setTitleTop(TextView txt) {
		txt.setText("照片冲印");
	}

	@Override
	public void setPostDesc(TextView txtpostdesc) {
		txtpostdesc.setText("满40元免邮");
	}

	@Override
	public void setBtnText(TextView btn) {
		btn.setText("开始冲印");
	}
	/**
	 * Null until the first fetch is parsed; once set, reopening the popup reuses it without
	 * another request. If parsing yields null, the next popup fetches again.
	 */
	List<PhotoProperty>PhotoPropertys = null;

	/* 点击按钮，显示底部弹出菜单 */
	@Override
	public void showPopup() {
		LayoutInflater inflater = (LayoutInflater) Desc_CommonPhoto_Activity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_photoprint_dialog_photo, null);

		mPopupWindow = new PopupWindow(layout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

		// Dims the activity to 0.6 alpha while the popup shows; the dismiss listener below puts it
		// back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);

		// These fields are rebound to the views of each newly inflated popup, so loadJson must run
		// again to fill the empty radio groups. The lookup tables are fields and survive between
		// popups.
		txtdesc = layout.findViewById(R.id.txtdesc);
		imgsize=layout.findViewById(R.id.imgsize);
		rgsize=layout.findViewById(R.id.rgsize);
		rgcaizhi=layout.findViewById(R.id.rgcaizhi);
		rgpaper=layout.findViewById(R.id.rgpaper);
		txtprice=layout.findViewById(R.id.txtprice);
		txtchoose=layout.findViewById(R.id.txtchoose);
		txt_size_desc=layout.findViewById(R.id.txt_size_desc);
		txt_material_desc=layout.findViewById(R.id.txt_material_desc);
		
		layout.findViewById(R.id.imgclose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});

		// Reuses the held list when there is one, otherwise fetches; the loadJson result is
		// ignored here.
		if(PhotoPropertys==null)
			GetData();
		else
			loadJson(PhotoPropertys);

		layout.findViewById(R.id.btnok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserId=UserUtils.getLoginUserId(Desc_CommonPhoto_Activity.this);
				// A user id of 0 means nobody is logged in, so the login screen opens instead of
				// the picker.
				if(UserId==0){
					ActivityUtils.toLogin(mcontext,1);
					return;
				}
				// An empty priceDic means no data has loaded yet. A null currentOrder means
				// InitPrice found no price for the chosen combination.
				if(priceDic.size()>0 && CurrentStatic.currentOrder!=null)
					choosePhotos();
				else
					Utils.showToast(mcontext,"请等待数据加载完成");
			}
		});

		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void GetData() {
		// Fetches the print properties for order type 1; the activity is the request tag.
		OkGo.<String>get(netType.http_url)
				.tag(Desc_CommonPhoto_Activity.this)
				.params("type", netType.get_printproperty)
				.params("ordertype", 1)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						try {
							String data = response.body();
							// The list is stored before loadJson runs. A JSONException, a null
							// list or an empty list all show the same error toast.
							PhotoPropertys= get_printproperty_json.GetFromJson(data);
							boolean isok=loadJson(PhotoPropertys);
							if(!isok)
								Utils.showToast(mcontext,mcontext.getResources().getString(R.string.error_getdata));
						} catch (JSONException e) {
							Utils.showToast(mcontext,mcontext.getResources().getString(R.string.error_getdata));
						}
					}

					@Override
					public void onError(Response<String> response) {
						Utils.showToast(mcontext,mcontext.getResources().getString(R.string.error_getdata));
					}
				});
	}

	/**
	 * Builds the lookup tables, fills the three radio groups with distinct values in first-seen
	 * order, then prices the default selection. Returns false only for a null or empty list.
	 */
	private boolean loadJson(List<PhotoProperty> PhotoPropertys){
		if(PhotoPropertys ==null || PhotoPropertys.isEmpty())
			return false;
		// The description shown comes only from the first entry.
		txtdesc.setText(PhotoPropertys.get(0).desc);
		List<String>sizes=new ArrayList<String>();
		List<String>caizhilist=new ArrayList<String>();
		List<String>paperlist=new ArrayList<String>();
		for (PhotoProperty photoProperty:PhotoPropertys) {
			String size=photoProperty.size;
			String caizhi=photoProperty.material;
			String paper=photoProperty.paper;
			double price=photoProperty.singleprice;
			// Only the first entry for a size is kept, so later entries of the same size never
			// supply ratio or dimensions.
			if(!propertys.containsKey(size)){
				propertys.put(size,photoProperty);
			}
			if(!sizes.contains(size))
				sizes.add(size);
			if(!caizhilist.contains(caizhi))
				caizhilist.add(caizhi);
			if(!paperlist.contains(paper))
				paperlist.add(paper);
			if(!size_material_list.contains(size+caizhi)){
				size_material_list.put(size+caizhi,caizhi);
			}
			String key=size+caizhi+paper;
			Double p=priceDic.get(key);
			if(p==null){
				priceDic.put(key,price);
			}
		}
		// One params object is shared by every button: wrap content, with a 6 dp left margin.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
		// The button at index 0 of each group is checked and written into currentProperty. After
		// the three loops the selection is the first size, material and paper in list order, and
		// InitPrice prices that key. If that exact key was never in the list, the order is
		// cleared.
		for (int i=0;i<sizes.size();i++) {
			InitPhotoSize(params,sizes.get(i),i);
		}
		for (int i=0;i<caizhilist.size();i++) {
			InitPhotoCaiZhi(params,caizhilist.get(i),i);
		}
		for (int i=0;i<paperlist.size();i++) {
			InitPhotoPaper(params,paperlist.get(i),i);
		}
		InitPrice(currentProperty.size+currentProperty.material+currentProperty.paper);
		return true;
	}

	/**
	 * Text and tag both hold the size; rbsizeClick reads the tag.
	 */
	private void InitPhotoSize(RadioGroup.LayoutParams params, String size, int p) {
		RadioButton radioButton= (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size,null);
		radioButton.setLayoutParams(params);
		radioButton.setText(size);
		radioButton.setTextColor(Color.parseColor("#555555"));
		radioButton.setTag(size);
		radioButton.setOnClickListener(rbsizeClick);
		rgsize.addView(radioButton);
		if(p==0){
			rgsize.check(radioButton.getId());
			currentProperty.size=size;
		}
	}
	private void InitPhotoCaiZhi(RadioGroup.LayoutParams params,String cailiao,int p) {
		RadioButton radioButton= (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi,null);
		radioButton.setLayoutParams(params);
		radioButton.setText(cailiao);
		radioButton.setTag(cailiao);
		radioButton.setTextColor(Color.parseColor("#555555"));
		radioButton.setOnClickListener(rbcaizhiClick);
		rgcaizhi.addView(radioButton);
		if(p==0){
			rgcaizhi.check(radioButton.getId());
			currentProperty.material=cailiao;
		}
	}
	private void InitPhotoPaper(RadioGroup.LayoutParams params,String paper,int p) {
		// Paper buttons reuse the size button layout; their tag is read by rbpaperClick.
		RadioButton radioButton= (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size,null);
		radioButton.setLayoutParams(params);
		radioButton.setText(paper);
		radioButton.setTag(paper);
		radioButton.setTextColor(Color.parseColor("#555555"));
		radioButton.setOnClickListener(rbpaperClick);
		rgpaper.addView(radioButton);
		if(p==0){
			rgpaper.check(radioButton.getId());
			currentProperty.paper=paper;
		}
	}

	View.OnClickListener rbsizeClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String size=v.getTag().toString();
			// Only these fixed size labels change the size description and image. Any other size
			// leaves the previous text and picture in place.
			if(size.equals("3寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
				imgsize.setImageResource(R.mipmap.size_three);
			}
			else if(size.equals("5寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_60));
				imgsize.setImageResource(R.mipmap.size_five);
			}
			else if(size.equals("6寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_80));
				imgsize.setImageResource(R.mipmap.size_six);
			}
			else if(size.equals("大6寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_16));
				imgsize.setImageResource(R.mipmap.size_bigsix);
			}
			else if(size.equals("7寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_60));
				imgsize.setImageResource(R.mipmap.size_seven);
			}
			else if(size.equals("8寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
				imgsize.setImageResource(R.mipmap.size_eight);
			}
			else if(size.equals("10寸")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
				imgsize.setImageResource(R.mipmap.size_ten);
			}
			else if(size.equals("A4")){
				txt_size_desc.setText(getResources().getString(R.string.choose_desc_16));
				imgsize.setImageResource(R.mipmap.size_ten);
			}
			boolean isselect=false;
			int firstIndex = -1;
			// Greys out and disables each material not listed with this size in
			// size_material_list. For example, if size S only has material M1, every other
			// material button becomes disabled.
			for (int i = 0; i < rgcaizhi.getChildCount(); i++) {
				RadioButton rb = (RadioButton) rgcaizhi.getChildAt(i);
				String c=rb.getText().toString();
				if(!size_material_list.containsKey(size+c)){
					rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
					rb.setTextColor(Color.parseColor("#e2e2e2"));
					rb.setEnabled(false);
					continue;
				}
				rb.setBackgroundResource(R.drawable.general_type);
				rb.setTextColor(Color.parseColor("#555555"));
				rb.setEnabled(true);
				// performClick runs rbcaizhiClick, which updates the material text and calls
				// InitPrice while currentProperty still holds the old size. The InitPrice call at
				// the end of this handler reprices with the new size.
				if(!StringUtil.isEmpty(currentProperty.material) && c.equals(currentProperty.material)){
					rb.performClick();
					isselect=true;
				}
				if(firstIndex==-1)
					firstIndex=i;
			}
			// If the current material is not available for this size, the first enabled material
			// becomes the selection.
			if(!isselect){
				RadioButton b= (RadioButton) rgcaizhi.getChildAt(firstIndex);
				currentProperty.material=b.getText().toString();
				b.performClick();
			}
			currentProperty.size=size;
			InitPrice(currentProperty.size+currentProperty.material+currentProperty.paper);
		}
	};
	View.OnClickListener rbcaizhiClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String caizhi=v.getTag().toString();
			currentProperty.material=caizhi;
			// The material description is chosen by substring match, with a default text for any
			// other material.
			if(currentProperty.material.contains("光面")){
				txt_material_desc.setText(getResources().getString(R.string.choose_desc_70));
			}
			else if(currentProperty.material.contains("绒面"))
				txt_material_desc.setText(getResources().getString(R.string.choose_desc_80));
			else
				txt_material_desc.setText(getResources().getString(R.string.choose_desc_60));
			InitPrice(currentProperty.size+currentProperty.material+currentProperty.paper);
		}
	};
	View.OnClickListener rbpaperClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A paper change only updates the selection and the price.
			String paper=v.getTag().toString();
			currentProperty.paper=paper;
			InitPrice(currentProperty.size+currentProperty.material+currentProperty.paper);
		}
	};
	
	/**
	 * Withdraws the previous order when the combination has no price, leaving the labels as they
	 * were. Otherwise it replaces CurrentStatic.currentOrder with a fresh order built from the
	 * current selection.
	 */
	void InitPrice(String key){
		// The key is size + material + paper, the same concatenation loadJson used to fill
		// priceDic.
		Double price= priceDic.get(key);
		if(price==null) {
			CurrentStatic.currentOrder=null;
			return;
		}
		txtprice.setText("¥" + price);
		txtchoose.setText("已选 "+key);
		setChoosed_basePage("已选 "+key);
		// A new order object replaces the old one on every priced selection, so a reference taken
		// earlier keeps its old values.
		CurrentStatic.currentOrder =new Order_Child();
		CurrentStatic.currentOrder.size=currentProperty.size;
		CurrentStatic.currentOrder.material=currentProperty.material;
		CurrentStatic.currentOrder.paper=currentProperty.paper;
		CurrentStatic.currentOrder.singleprice=price;
		if(indexMenu!=null)
			CurrentStatic.currentOrder.ordertype=indexMenu.ordertype;
		CurrentStatic.currentOrder.indexMenu=indexMenu;
		
		// Ratio and dimensions come from the first property seen for the size. If the size has
		// none, these fields keep their defaults.
		PhotoProperty p1= propertys.get(currentProperty.size);
		if(p1!=null) {
			CurrentStatic.currentOrder.ratio_X = p1.ratio_X;
			CurrentStatic.currentOrder.ratio_Y = p1.ratio_Y;
			CurrentStatic.currentOrder.width_ = p1.width_;
			CurrentStatic.currentOrder.height_ = p1.height_;
		}
	}


	void choosePhotos(){
		// The photo limit is reset to the default before each pick.
		CurrentStatic.maxPhotoCount=CurrentStatic.defalut_maxPhotoCount;
		applyPermisson();
	}

	void applyPermisson() {
		RxPermissions rxPermissions = new RxPermissions(this);
		// Only a granted result opens the picker; a denial shows a toast. Errors and completion
		// are ignored.
		rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {

			}

			@Override
			public void onNext(@NonNull Boolean b) {
				if (b) {
					// Configures an image-only picker with capture off, the current limit, and the
					// price display driven by the order's single price and
					// CurrentStatic.freePrice. It also sets a GIF size filter and portrait
					// orientation.
					SelectionCreator selectionCreator = Matisse.from(Desc_CommonPhoto_Activity.this)
							.choose(MimeType.ofImage(), false)
							.showSingleMediaType(true)
							.countable(true)
							.capture(false)
							.captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
							.maxSelectable(CurrentStatic.maxPhotoCount).setOrderType(1).setLimiPhotoCount(false).setIsShowPrice(true)
							.setSinglePrice(CurrentStatic.currentOrder.singleprice).setFreePrice(CurrentStatic.freePrice).isCrop(false)
							.cropStyle(CropImageView.Style.RECTANGLE).isCropSaveRectangle(false).addFilter(new GifSizeFilter(300, 400, 1024 * 1024))
							.gridExpectedSize(Desc_CommonPhoto_Activity.this.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
							.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).originalEnable(false).maxOriginalSize(1).thumbnailScale(0.85f)// 缩略图的比例
							.imageEngine(new GlideEngine());
					// Items chosen in an earlier pass are preloaded into the picker.
					selectionCreator.setSelCollection(CurrentStatic.selectedItemCollection);
					selectionCreator.forResult(REQUEST_CODE_CHOOSE);
				} else {
					Utils.showToast(mcontext,R.string.permission_request_denied);
				}
			}

			@Override
			public void onError(@NonNull Throwable e) {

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
			// The picked items replace the shared collection and are also passed in the intent to
			// PhotoCheck_Activity.
			CurrentStatic.selectedItemCollection = Matisse.obtainResultToItems(data);
			Intent intent = new Intent(mcontext, PhotoCheck_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("sel_items", CurrentStatic.selectedItemCollection);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the popup if one was ever created, then the key still goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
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
		// Dismisses the popup before the activity goes away so its window is not left attached to
		// a destroyed activity.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}
	
}
