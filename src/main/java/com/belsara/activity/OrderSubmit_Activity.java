/*
 * Reviews the print order held in CurrentStatic.currentOrder for the images passed in the intent,
 * lets the user choose a number of copies, and hands the images and copy count to
 * PhotoUpload_Activity. onCreate resets the shared order to one copy, fills the summary and
 * records one copy's total in copyPrice; updatePrice then adds or subtracts that amount per tap.
 * Because the order object is static, total and copyCount changes made here stay in it after this
 * activity closes. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * lets other screens close this one.
 */
package com.belsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageItem;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.constant.OrderType;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderSubmit_Activity extends baseActivity
implements View.OnClickListener{
	ArrayList<ImageItem> imageItems;

	TextView txttype,txtdetail,txtphotocount,txt_totalPrice;
	Ctrl_Wating loadingDia;
	Context mContext;
	TextView txtcount;
	TextView txtcopycount;
	TextView txt_desc;
	int currentImageIndex = 0;
	/**
	 * One copy's total, captured at the end of onCreate after the reset; each plus or minus tap
	 * moves the order total by exactly this amount.
	 */
	double copyPrice = 0;
	private Handler mhandler;
	/**
	 * Finishes this screen when the photo-close broadcast arrives.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Broadcast.photoClose_broad)){
				finish();
			}
		}
	};
	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle(this.getString(R.string.ordersumbit));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersubmit);
		ImageView imgprev = this.findViewById(R.id.imgpreview);
		
		mContext = this;

		// Registered before the early return below, so onDestroy's unregisterReceiver always has a
		// registered receiver to remove.
		Broadcast.register_close_broadcast(broadcastReceiver, mContext);

		imageItems = this.getIntent().getParcelableArrayListExtra("imageitems");
		// With no images the screen returns before binding views or click listeners, leaving only
		// the bare layout.
		if(imageItems == null || imageItems.size() == 0){
			return;
		}

		RequestOptions options = new RequestOptions()
				.centerCrop()
				.placeholder(R.mipmap.default_photo)
				.error(R.mipmap.default_photo)
				.priority(Priority.HIGH);

		Glide.with(mContext)
				.load(imageItems.get(0).getReallyImgPath())
				.apply(options).into(imgprev);
		
		txttype = this.findViewById(R.id.txttype);
		txtdetail = this.findViewById(R.id.txtdetail);
		txtphotocount = this.findViewById(R.id.txtphotocount);
		TextView txt_singlePrice = this.findViewById(R.id.txt_singlePrice);
		txt_totalPrice = this.findViewById(R.id.txt_totalPrice);
		txt_desc = this.findViewById(R.id.txt_desc);

		txtcount = this.findViewById(R.id.txtcount);
		// Counts start at 1 to match the copyCount reset applied to the shared order further down.
		txtcount.setText("1");
		
		txtcopycount = this.findViewById(R.id.txtcopycount);
		txtcopycount.setText("x1份");

		this.findViewById(R.id.txtaddcar).setOnClickListener(this);
		this.findViewById(R.id.img_add).setOnClickListener(this);
		this.findViewById(R.id.img_jian).setOnClickListener(this);

		getTitleBar().setOnBackIconClickListener(new TitleBar.OnBackIconClickListener() {
			@Override
			public void onBackIconClick() {
				finish();
			}
		});

		txt_desc.setText(getResources().getString(R.string.ordersumit_desc));

		if(CurrentStatic.currentOrder != null){
			// The count starts again at 1, so a total that copies added on an earlier visit goes
			// back to one copy's price.
			CurrentStatic.currentOrder.totalprice /= Math.max(CurrentStatic.currentOrder.copyCount, 1);
			CurrentStatic.currentOrder.copyCount = 1;
			DecimalFormat df=new DecimalFormat("0.00");
			String size = CurrentStatic.currentOrder.size;
			String material = CurrentStatic.currentOrder.material;
			String paper = CurrentStatic.currentOrder.paper;
			double singlePriceDouble = CurrentStatic.currentOrder.singleprice;
			boolean isMolding = false;
			if(CurrentStatic.currentOrder.indexMenu != null){
				// For order types 1, 2, 10, 12 and HD prints the total is recomputed as unit price times
				// photo count, e.g. 0.5 × 20 = 10.00. Other types keep the total already stored
				// and show the paper in place of the count.
				if(CurrentStatic.currentOrder.indexMenu.ordertype == 1 ||
				   CurrentStatic.currentOrder.indexMenu.ordertype == 2 ||
				   CurrentStatic.currentOrder.indexMenu.ordertype == 12 ||
				   CurrentStatic.currentOrder.indexMenu.ordertype == OrderType.OrderType_Special ||
				   CurrentStatic.currentOrder.indexMenu.ordertype == 10){
					isMolding = true;
				}
				if(isMolding){
					// This overwrites the divided total above with a fresh product; the unit price
					// is printed as a raw double, e.g. 0.5 shows "¥0.5" while the formatted total
					// shows "10.00".
					CurrentStatic.currentOrder.totalprice = CurrentStatic.currentOrder.singleprice * CurrentStatic.currentOrder.photoCount;
					txtdetail.setText("已选: "+size+" "+material+" "+paper);
					txt_singlePrice.setText("¥"+singlePriceDouble);
					txtphotocount.setText("("+CurrentStatic.currentOrder.photoCount+"张)");

					///////////计算价格//////////////
					txt_totalPrice.setText("¥"+df.format(CurrentStatic.currentOrder.totalprice));
				}else{
					txtdetail.setText("已选: "+size+" "+material);
					// INVISIBLE hides the unit price but keeps its space in the layout.
					txt_singlePrice.setVisibility(View.INVISIBLE);
					txtphotocount.setText("("+paper+")");
					txt_totalPrice.setText("¥"+df.format(CurrentStatic.currentOrder.totalprice));
				}
				txttype.setText(CurrentStatic.currentOrder.indexMenu.title);
			}
			if(CurrentStatic.currentOrder != null){
				// If indexMenu is null, copyPrice is just the total after the division above, with
				// no text filled in.
				copyPrice = CurrentStatic.currentOrder.totalprice;
			}
		}
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtaddcar:
			if(imageItems.size() == 0){
				Utils.showToast(mContext, this.getString(R.string.toast_photo_null));
				return;
			}
			Intent intent= new Intent(mContext,PhotoUpload_Activity.class);
			intent.putParcelableArrayListExtra("imageitems", imageItems);

			// The copy count is read back from the on-screen text, which only this activity's code
			// sets.
			int count = Integer.parseInt(txtcount.getText().toString());
			intent.putExtra("copycount",count);
			startActivity(intent);

			break;
		case R.id.txtorder:
			if(imageItems.size() == 0){
				Utils.showToast(mContext, this.getString(R.string.toast_photo_null));
				return;
			}

			Intent intent1= new Intent(mContext,PhotoUpload_Activity.class);	
			intent1.putParcelableArrayListExtra("imageitems", imageItems);
			startActivity(intent1);
			break;
		case R.id.img_add:
			updatePrice(true);
			break;
		case R.id.img_jian:
			updatePrice(false);
			break;
		}
	}
	/**
	 * Adds or removes one copy's price from the shared order total. The count never drops below 1.
	 * E.g. copyPrice 10 at count 3 gives 30.00, and "minus" at count 1 changes nothing.
	 */
	void updatePrice(boolean add){
		// The displayed text is the only record of the count, so it is parsed here on each tap.
		int count = Integer.parseInt(txtcount.getText().toString());
		if(add){
			
			count += 1;
			// Example: with copyPrice 10 at count 1, one tap gives count 2 and total 20.
			CurrentStatic.currentOrder.totalprice += copyPrice;
		}else{
			if(count> 1){
				count -= 1;
				CurrentStatic.currentOrder.totalprice -= copyPrice;
			}
		}
		// Storing the count lets the next onCreate divide the total back to one copy.
		CurrentStatic.currentOrder.copyCount = count;
		txtcount.setText(count +"");
		txtcopycount.setText("x"+count+"份");
		

		// The fixed two-decimal format hides floating-point drift, e.g. 0.1 added three times is
		// 0.30000000000000004 but shows as "0.30".
		DecimalFormat df=new DecimalFormat("0.00");
		txt_totalPrice.setText("¥"+df.format(CurrentStatic.currentOrder.totalprice));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
