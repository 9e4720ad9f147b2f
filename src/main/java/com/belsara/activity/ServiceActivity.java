/*
 * Shows customer-service contact details fetched from the server, plus a help text that changes
 * with the tapped topic. onCreate wires six text views to onClick, shows the kuaidi topic first
 * and fills the contact views once with placeholder values. It then sends the get_kefuinfo request
 * with the app's package name. The reply is parsed into kefu, and initView rewrites the qq, wx and
 * notice views and service_url from it; the service link opens service_url in a web page.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ServiceKeFu;
import com.belsara.jsonpar.get_service_json;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;

import http.net.http.netType;

import org.json.JSONException;

/**
 * 客服中心
 */
public class ServiceActivity extends baseActivity implements View.OnClickListener {
    Context mcontext;
    TextView txt_notice;
    TextView txt_qq;
    TextView txt_wx;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar mTitleBar) {
        mTitleBar.setTitle("客服系统");
    }

    TextView txt_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        mcontext = this;

        txt_qq = findViewById(R.id.txt_qq);
        txt_wx = findViewById(R.id.txt_wx);
        txt_notice = findViewById(R.id.txt_notice);

        findViewById(R.id.txt_service).setOnClickListener(this);
        findViewById(R.id.txt_suggest).setOnClickListener(this);
        findViewById(R.id.txt_kuaidi).setOnClickListener(this);
        findViewById(R.id.txt_photo).setOnClickListener(this);
        findViewById(R.id.txt_photobook).setOnClickListener(this);
        findViewById(R.id.txt_other).setOnClickListener(this);
        txt_desc = findViewById(R.id.txt_desc);
        // The simulated click runs onClick so the kuaidi text shows by default. txt_desc is
        // assigned just above, so setText has a view to write to.
        findViewById(R.id.txt_kuaidi).performClick();


        // This first call uses a default ServiceKeFu, so the label strings appear before any data
        // arrives.
        initView();
        getData();
    }

    ServiceKeFu kefu;

    void getData() {
        OkGo.<String>get(netType.http_url).tag(this)
                .params("type", netType.get_kefuinfo)
                .params("package", getPackageName())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result_str = response.body();
                            // If parsing throws, initView is not rerun and the placeholder values
                            // from onCreate stay. A null result is replaced by a default object
                            // inside initView.
                            kefu = get_service_json.GetFromJson(result_str);
                            initView();
                        } catch (JSONException e) {

                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        // On a network failure, the current kefu, possibly the placeholder, is
                        // rendered again.
                        initView();
                    }
                });

    }

    void initView() {
        // kefu stays null until a parse succeeds; creating a default here lets the same code run
        // both before and after the response.
        if (kefu == null) {
            kefu = new ServiceKeFu();
        }
        txt_qq.setText(getResources().getString(R.string.service_qq) + kefu.qq);
        txt_wx.setText(getResources().getString(R.string.service_wx) + kefu.wx);
        txt_notice.setText(kefu.notice);
        service_url = kefu.service_url;
    }

    /**
     * Read by the service link in onClick; it holds whatever initView last copied from kefu.
     */
    String service_url = "";

    @Override
    public void onClick(View v) {
        // Two items navigate away (the web page and SuggestActivity); the other four only swap the
        // description text.
        switch (v.getId()) {
            case R.id.txt_service:
                ActivityUtils.toCommonWebActivity(mcontext, getResources().getString(R.string.service_title), service_url);
                break;

            case R.id.txt_suggest:
                startActivity(new Intent(mcontext, SuggestActivity.class));
                break;

            case R.id.txt_kuaidi:
                txt_desc.setText(getResources().getString(R.string.service_kuaide));
                break;

            case R.id.txt_photo:
                txt_desc.setText(getResources().getString(R.string.service_photo));
                break;

            case R.id.txt_photobook:
                txt_desc.setText(getResources().getString(R.string.service_photobook));
                break;

            case R.id.txt_other:
                txt_desc.setText(getResources().getString(R.string.service_other));
                break;
        }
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
