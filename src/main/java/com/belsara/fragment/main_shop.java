/*
 * Shows the shop's products in a grid and opens a detail screen when one is tapped. onCreateView
 * binds an empty list to the adapter and calls getData. getData fetches the products and replaces
 * both the field and the adapter's data with the parsed list. The click handler looks up products
 * by grid position, so it depends on that field holding the same list the adapter was last given.
 */
package com.belsara.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.activity.ShopProductDetail;
import com.belsara.adapter.ShopProduct_adapter;
import com.belsara.element.Shop_Product;
import com.belsara.jsonpar.shopProducts_json;
import com.zf.photoprint.R;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class main_shop extends Fragment implements View.OnClickListener {
    View mView=null;
    Context mcontext;
    GridView gridView;
    ShopProduct_adapter adapter;
    /**
     * Replaced after each successful load; the item click indexes it by grid position.
     */
    List<Shop_Product> products;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView==null)
            mView=inflater.inflate(R.layout.fragment_shop,container,false);
        mcontext=getActivity();

        gridView=mView.findViewById(R.id.gridView);
        // Starts empty, so the grid shows nothing until the response arrives.
        products=new ArrayList<>();
        adapter=new ShopProduct_adapter(mcontext,products);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Shop_Product product=products.get(position);
                Intent intent=new Intent(mcontext,ShopProductDetail.class);
                // The product object travels to the detail screen as the "product" extra.
                intent.putExtra("product",product);
                startActivity(intent);
            }
        });

        getData();

        return mView;
    }
    @Override
    public void onClick(View v) {

    }

    /**
     * Requests the product list with the get_shop_products type. On success it hands the parsed
     * list to the adapter; a JSON error shows a toast, and a network error is ignored.
     */
    void getData(){
        OkGo.<String>get(netType.http_url_shop)
                .tag(this)
                .params("type", netType.get_shop_products)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            String result=response.body();
                            JSONObject jsonObject=new JSONObject(result);
                            // The field is replaced before setData, so later clicks index the same
                            // list the adapter now shows.
                            products=shopProducts_json.GetFromJson(jsonObject);
                            adapter.setData(products);
                        } catch (JSONException e) {
                            Utils.showToast(mcontext, R.string.error_getdata);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }
}
