/*
 * Shows one order's details: onCreate reads the order id from the intent and the logged-in user
 * id, binds the views and the child-order list, then calls getdata, which sends one GET request
 * and fills the views from the parsed reply. The child list field feeds both the adapter and the
 * row click handler, so the success path swaps it and the adapter data together. The loading
 * dialog is dismissed on both success and error.
 */
package com.belsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.OrderAdapter_Child;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Order_Child;
import com.belsara.element.Order_Parent;
import com.belsara.jsonpar.get_orderdetail_json;
import com.zf.constant.status;
import com.zf.ctrl.Ctrl_MyListView;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail_Activity extends baseActivity{
	Ctrl_Wating loadingDia;
	Context mContext;
	
	String orderId="";
	Long userId = 0L;
	TextView txtname;
	TextView txtphone;
	TextView txtaddress;

	TextView txt_postcmopany;
	TextView txt_waycode;
	
	TextView txttotalprice;
	TextView txtdeliveryPrice;
	
	TextView txtnote;
	TextView txtorderno;
	TextView txtcreated;
	/**
	 * Child rows shown in the list; starts empty and is replaced by the server's child orders once
	 * the reply arrives.
	 */
	List<Order_Child> order_childList = new ArrayList<Order_Child>();
	Ctrl_MyListView list_order_child;
	OrderAdapter_Child adapter;
	View relpost;

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle(getResources().getString(R.string.order_detail));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdeail);
		mContext = this;
		orderId = this.getIntent().getStringExtra("orderId");
		userId = UserUtils.getLoginUserId(mContext);

		list_order_child = this.findViewById(R.id.listorder);
		txttotalprice = this.findViewById(R.id.txttotalprice);
		txtdeliveryPrice = this.findViewById(R.id.txtdeliveryPrice);
		
		txtnote = this.findViewById(R.id.txtnote);
		txtorderno = this.findViewById(R.id.txtorderno);
		txtcreated = this.findViewById(R.id.txtcreated);
		
		txt_postcmopany = this.findViewById(R.id.txt_postcmopany);
		txt_waycode = this.findViewById(R.id.txt_waycode);
		
		txtname = this.findViewById(R.id.txtname);
		txtphone = this.findViewById(R.id.txtphone);
		txtaddress = this.findViewById(R.id.txtaddress);
		
		relpost =  this.findViewById(R.id.relpost);
		
		adapter = new OrderAdapter_Child(mContext, order_childList);
		list_order_child.setAdapter(adapter);
		// Positions index the same list the adapter shows, because the success path reassigns this
		// field before handing it to the adapter.
		list_order_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Order_Child item = order_childList.get(position);
				// Rows whose ordertype is 99 open nothing when tapped; every other row opens the
				// photo detail screen with its id as a string.
				if(item.ordertype != 99){
					ActivityUtils.toPhotodetail(mContext, item.id+"");
				}

			}
		});
		getdata();
	}

	/**
	 * Shows a loading dialog, then requests the order detail with the type, userid and orderid
	 * parameters; the request is tagged with this activity so OkGo can find it by that tag.
	 */
	private void getdata() {
		loadingDia = new Ctrl_Wating(mContext, this.getString(R.string.loadingstr), R.anim.loading_rotate);
		loadingDia.show();

		OkGo.<String>get(netType.http_url).tag(this)
				.params("type", netType.get_orderdetail)
				.params("userid", userId + "")
				.params("orderid", orderId + "")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						// Dismissed before parsing, so the dialog also closes when the JSON is bad
						// or the parser returns null.
						if (loadingDia != null){
							loadingDia.dismiss();
						}

						try {
							String jsonstr  = response.body();
							JSONObject jsonObject = new JSONObject(jsonstr);
							Order_Parent item = get_orderdetail_json.GetFromJson(jsonObject);

							// A null parse result leaves every view at its layout default and the
							// title unchanged.
							if(item == null){
								return;
							}

							txtname.setText(item.recevier_name);
							txtphone.setText(item.recevier_phone);
							txtaddress.setText(item.recevier_address);
							txtdeliveryPrice.setText("运费:¥"+item.deliveryPrice);

							// round to two decimal places
							double totalPrice = Math.round(item.totalprice*100);
							// Rounding works on cents, e.g. 12.345 becomes Math.round(1234.5) =
							// 1235, then 12.35; plain string concatenation drops trailing zeros,
							// so 12.3 shows as "¥12.3".
							totalPrice = totalPrice/100;
							txttotalprice.setText("¥"+totalPrice);
							txtnote.setText(item.note);

							// The shipping row is shown only when both the company and the waybill
							// code are non-empty; the two texts are set either way.
							if(item.postcompany.isEmpty() || item.waycode.isEmpty()){
								relpost.setVisibility(View.GONE);
							}else{
								relpost.setVisibility(View.VISIBLE);
							}

							txt_postcmopany.setText(item.postcompany);
							txt_waycode.setText(item.waycode);
							txtcreated.setText("创建时间:" + item.created);
							txtorderno.setText("订单编号:" + item.orderno);

							// The order's status string replaces the generic title set in
							// initTitleBar.
							getTitleBar().setTitle(status.getStr(item.mstatus));
							order_childList = item.childOrders;
							if(order_childList != null){
								adapter.setData(order_childList);
							}
						} catch (JSONException error) {
							Log.i("tag",">>>>>>>>>>>>>>>error:" + error.getMessage());
						}
					}

					@Override
					public void onError(Response<String> response) {
						if (loadingDia != null){
							loadingDia.dismiss();
						}
						Utils.showToast(mContext, "获取信息失败");
					}
				});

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
	public boolean isShowTitleBar() {
		return true;
	}

}
