/*
 * Lists the logged-in user's saved addresses, fetched from the server on each load. In source 0
 * mode, tapping a row returns that Address to the caller with result code 2 and closes the screen.
 * The add button opens Address_Edit_Activity with request code 1, and a result code of 1 from that
 * screen triggers a fresh fetch. getdata shows the waiting dialog, sends the GET, parses the reply
 * into addresses and hands that list to the adapter.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.belsara.adapter.Address_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Address;
import com.belsara.jsonpar.get_address_json;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Address_Activity extends baseActivity implements View.OnClickListener {
    Context mContext;
    Long userId = 0L;
    List<Address> addresses;
    Address_adapter adapter;
    /**
     * Any source other than 0 leaves the rows without a click handler, so the list is view-only.
     */
    int source = 0;//来源 0 时点击条目返回所选地址




    @Override
    public boolean isShowTitleBar() {
        return true;
    }


    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.address));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mContext = this;
        findViewById(R.id.txtadd).setOnClickListener(this);
        userId = UserUtils.getLoginUserId(mContext);
        // A missing login only shows a toast; the fetch below still runs, with userid 0.
        if(userId==0L){
            Utils.showToast(mContext,"请登录后查看");
        }
        source = getIntent().getIntExtra("source",0);

        addresses = new ArrayList<>();
        ListView listView = findViewById(R.id.listview);
        adapter = new Address_adapter(mContext, addresses);
        listView.setAdapter(adapter);
        if (source == 0) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the addresses field, which getdata replaces and then passes
                    // to the adapter, so the rows and this list stay the same object.
                    Address item = addresses.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("address", item);
                    // Callers must check for result code 2 to receive the chosen address.
                    Address_Activity.this.setResult(2, intent);
                    finish();
                }
            });
        }
        getdata();
    }

    private void getdata() {
        // A new dialog is created on every load and stored in loadingDia, so the callbacks dismiss
        // the most recent one.
        loadingDia = new Ctrl_Wating(
                mContext, getString(R.string.loadingstr), R.anim.loading_rotate);
        loadingDia.show();
        GetRequest<String> getRequest = OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_address)
                .params("userid", String.valueOf(userId));
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (null != loadingDia) {
                    loadingDia.dismiss();
                }
                try {
                    String str = response.body();
                    JSONObject jsonData = new JSONObject(str);
                    // If parsing fails, addresses keeps its previous value, and that older list is
                    // what the adapter gets below.
                    addresses = get_address_json.GetFromJson(jsonData);
                } catch (JSONException e) {
                    Utils.showToast(mContext, R.string.error_getdata);
                }
                adapter.setData(addresses);
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure only closes the dialog; the list keeps its rows and no message
                // is shown.
                if (null != loadingDia) {
                    loadingDia.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the edit screen returns result code 1 for request 1.
        if (requestCode == 1 && resultCode == 1) {//添加地址or修改地址回来
            getdata();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtadd) {//添加地址
            Intent intent = new Intent(mContext, Address_Edit_Activity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Holds the dialog shown by the latest getdata call so that both callbacks can dismiss it.
     */
    Ctrl_Wating loadingDia;

    @Override
    public void  onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
