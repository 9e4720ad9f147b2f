/*
 * Shows the logged-in user's cart as a list loaded from the server, lets the user tick items into
 * a running subtotal, and passes the ticked items to the payment screen. onCreateView wires the
 * views and the adapter callbacks, registers a receiver that reloads the cart, and starts GetData
 * and get_Post_data. GetData swaps in a new list and resets the selection and subtotal. The check
 * callback then adds to or subtracts from totalPrice_noPostPrice and selected_orders, and setPrice
 * redraws the total and the threshold line from freePrice set by get_Post_data. Every request is
 * tagged with the fragment, so onDestroy can cancel them.
 */
package com.belsara.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.activity.AddNewPhotoActivity;
import com.belsara.adapter.ShopCar_Adapter;
import com.belsara.element.Order_Child;
import com.belsara.jsonpar.get_order_shopcar_json;
import com.zf.constant.Broadcast;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class main_car extends Fragment implements View.OnClickListener ,
    SwipeRefreshLayout.OnRefreshListener
{
    View mView;
    Context mcontext;
    ListView lvcontent ;
    ShopCar_Adapter adapter ;
    /**
     * The list the adapter shows. GetData replaces it together with adapter.setData, so the
     * positions passed to the adapter callbacks index the same rows.
     */
    List<Order_Child> orders ;
    Long UserId = 0L ;
    SwipeRefreshLayout mSwipeLayout ;
    TextView txt_total ;
    TextView txt_postprice_desc ;


    /**
     * Sum of totalprice over the ticked items, kept to two decimals and reset to 0 whenever the
     * cart reloads.
     */
    double totalPrice_noPostPrice = 0 ;
    double postPrice = 0 ;
    double freePrice = 0 ;
    /**
     * Items the user has ticked, in tick order. It is cleared on every reload together with the
     * subtotal, so both start empty, and its first element supplies parId at checkout.
     */
    List<Order_Child> selected_orders = new ArrayList<>();

    /**
     * Any cart broadcast triggers a full reload, which also drops the current selection.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            GetData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        // The view is inflated once and reused when the fragment's view is recreated, but the
        // adapter and listeners below are set up again on every call.
        if (mView == null ) mView = inflater.inflate(R.layout.fragment_car , container , false);
        mcontext = getActivity();
        // Registered on each onCreateView call; onDestroy unregisters it.
        Broadcast.register_ShopCar_broadcast(broadcastReceiver,mcontext);
        UserId = UserUtils.getLoginUserId(mcontext);
        mSwipeLayout = mView.findViewById(R.id.id_swipe_ly);
        txt_postprice_desc = mView.findViewById(R.id.txt_postprice_desc);
        txt_total = mView.findViewById(R.id.txttotal);
        mView.findViewById(R.id.txtok).setOnClickListener(this);
        mSwipeLayout.setOnRefreshListener(this);
        lvcontent = mView.findViewById(R.id.lvcontent);
        orders = new ArrayList<>();
        adapter = new ShopCar_Adapter(mcontext,orders);
        lvcontent.setAdapter(adapter);
        adapter.setOnItemDeleteClickListener(new ShopCar_Adapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                Order_Child child = orders.get(position);
                // This callback deletes only when uploads have reached photoCount. With fewer
                // uploads than photos it opens AddNewPhotoActivity with the order instead.
                if (child.hasuploadcount < child.photoCount)
                {
                    Intent intent = new Intent(mcontext, AddNewPhotoActivity.class);
                    intent.putExtra("order", child);
                    mcontext.startActivity(intent);
                }
                else {
                    DelData(child.id+"");
                }
            }
        });

        adapter.setOnItemCheckClickListener(new ShopCar_Adapter.onItemCheckListener() {
            @Override
            public void onCheckClick(boolean selected, int position) {
                Order_Child child = orders.get(position);
                if (selected)
                {
                    // The contains check keeps a child from being added to the selection twice.
                    if (!selected_orders.contains(child))
                    {
                        selected_orders.add(child);
                    }

                    child.selected = true ;

                    // Ticking adds the item's totalprice and rounds to cents. For example, 12.3 +
                    // 4.56 gives a double near 16.86, and Math.round(1686.00…)/100.0 yields 16.86
                    // for display.
                    totalPrice_noPostPrice = totalPrice_noPostPrice+child.totalprice;
                    totalPrice_noPostPrice = Math.round(totalPrice_noPostPrice*100)/(double)100;
                }
                else {
                    if (selected_orders.contains(child))
                    {
                        selected_orders.remove(child);
                    }
                    child.selected = false ;
                    // Unticking subtracts the same amount, so after rounding the subtotal returns
                    // to its value before the tick.
                    totalPrice_noPostPrice = totalPrice_noPostPrice-child.totalprice;
                    totalPrice_noPostPrice = Math.round(totalPrice_noPostPrice*100)/(double)100;
                }

                // Redraws the rows so the child.selected flags show, then refreshes the total
                // text.
                adapter.notifyDataSetChanged();
                setPrice();
            }
        });

        adapter.setViewDetailClickListener(new ShopCar_Adapter.onItemViewDetailListener() {
            @Override
            public void onViewDetailClick(int position) {
                Order_Child child = orders.get(position);
                // Items with ordertype 99 or 9 open nothing; any other item goes to the photo
                // detail screen by its id.
                if (child.ordertype == 99 || child.ordertype == 9)
                {
                    return;
                }
                else
                {
                    ActivityUtils.toPhotodetail(mcontext,child.id+"");
                }

            }
        });

        adapter.notifyDataSetChanged();
        // The cart and the threshold values are requested in parallel. Both replies call setPrice,
        // so whichever arrives last draws with both values known.
        GetData();
        get_Post_data();
        return mView ;
    }


    private void get_Post_data()
    {
        // Sends fixed parameters ("0" for address, paper and photo count, and an empty price), so
        // nothing from the cart goes into this request.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_postprice)
                .params("addressid", "0")
                .params("paper", "0")
                .params("photonum", "0")
                .params("price_nopostprice", "")
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        try
                        {
                            String data = response.body();
                            JSONObject jb = new JSONObject(data);
                            int code = jb.getInt("code");
                            // Code 0 shows an error toast and code 1 stores freight and freePrice.
                            // Any other code, or a JSON error, leaves both values unchanged.
                            if (code == 0)
                            {
                                Utils.showToast(mcontext,"保存信息失败");
                            }
                            else if (code == 1)
                            {
                                postPrice = Double.parseDouble(jb.getString("freight"));
                                freePrice = Double.parseDouble(jb.getString("freePrice"));
                                setPrice();
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    @Override
                    public void onError(Response<String> response)
                    {
                    }
                });
    }

    void setPrice()
    {

        // With freePrice at 0 or below, the threshold line keeps its old text. For example,
        // freePrice 50 and subtotal 32.5 give a remainder of 17.5, while a subtotal of 50 or more
        // shows the reached message.
        if (freePrice > 0)
        {
            if (totalPrice_noPostPrice >= freePrice)
            {
                txt_postprice_desc.setText("订单已满"+freePrice+"元,已免邮费");
            }
            else {
                double free = Math.round((freePrice-totalPrice_noPostPrice)*100)/(double)100;
                txt_postprice_desc.setText("订单满"+freePrice+"元即可免邮费,还差"+free+"元");
            }

        }

        // Shows the subtotal of the ticked items, without any postage.
        txt_total.setText("合计："+totalPrice_noPostPrice);

    }

    private void GetData()
    {
        // The user id is re-read on each call, so a login made after creation is picked up. With
        // id 0 the toast appears, but the request is still sent with userid 0.
        UserId = UserUtils.getLoginUserId(mcontext);
        if (UserId == 0)
        {
            Utils.showToast(mcontext , "请登录");
        }
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_shopcar)
                .params("userid", String.valueOf(UserId))
                .params("shopcar_key","")
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        // The spinner is stopped first, so it ends even when parsing fails.
                        mSwipeLayout.setRefreshing(false);
                        try
                        {
                            String data = response.body();
                            JSONObject jsonRoot = new JSONObject(data);
                            orders = get_order_shopcar_json.GetFromJson(jsonRoot);
                            adapter.setData(orders);
                            // The selection and subtotal are cleared to match the fresh list, then
                            // the text is redrawn.
                            selected_orders.clear();
                            totalPrice_noPostPrice = 0;
                            setPrice();
                        }
                        catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response)
                    {
                        mSwipeLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Removes one cart entry by child id. On code 1 it reloads the cart through GetData, and on
     * code 0 it shows the generic operation error.
     */
    private void DelData(String orderId)
    {
        UserId = UserUtils.getLoginUserId(mcontext);
        if (UserId == 0)
        {
            Utils.showToast(mcontext , "请登录");
        }
        Log.d("tag",">>>>>>>>>>>>url:"+netType.http_url+netType.get_del_shopcar+">>>userid:"+UserId);
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_del_shopcar)
                .params("userid", String.valueOf(UserId))
                .params("child_id",orderId)
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        try
                        {
                            String data = response.body();
                            JSONObject jsonRoot = new JSONObject(data);
                            int code = jsonRoot.getInt("code");
                            if (code == 0)
                            {
                                Utils.showToast(mcontext,getResources().getString(R.string.error_operate));
                            }
                            else if (code == 1)
                            {
                                GetData();
                            }
                        }
                        catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response)
                    {
                        mSwipeLayout.setRefreshing(false);
                    }
                });

    }


    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.txtok)
        {
            // Checkout needs at least one ticked item. The bundle carries the subtotal, the ticked
            // list and the parId of the first ticked item.
            if (selected_orders.size() == 0)
            {
                Utils.showToast(mcontext,"请选择商品");
                return;
            }

            Bundle bundle = new Bundle();

            bundle.putDouble("totalPrice_noPostPrice",totalPrice_noPostPrice);
            bundle.putSerializable("orders", (Serializable) selected_orders);
            bundle.putString("parId",selected_orders.get(0).parId);
            ActivityUtils.toPayDetail(mcontext,bundle);
        }
    }


    @Override
    public void onDestroy()
    {
        // Pairs with the registration made in onCreateView. The cart's requests still running
        // would answer a fragment that is gone, so they are cancelled.
        mcontext.unregisterReceiver(broadcastReceiver);
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }


    @Override
    public void onRefresh() { GetData(); }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
