/*
 * Collects feedback text and an optional contact, posts them with the logged-in user id, and
 * closes itself only when the server answers with code 1. Every other outcome shows the same
 * error_operate toast and keeps the screen open with the typed text, so the user can send it
 * again. Those outcomes are another code, a body that does not parse and a network error.
 */
package com.belsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: posts the content and an optional contact, closes on code 1.
 */
public class SuggestActivity extends baseActivity implements View.OnClickListener {
    Context mContext;
    EditText edit_content, edit_contact;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("意见反馈");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        mContext = this;
        edit_content = findViewById(R.id.edit_content);
        edit_contact = findViewById(R.id.edit_contact);
        findViewById(R.id.btnsubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnsubmit) {
            // Trimmed so that text of only spaces counts as empty and is refused before any
            // request is made.
            String content = edit_content.getText().toString().trim();
            if (content.equals("")) {
                Utils.showToast(mContext, "请输入反馈内容");
                return;
            }
            OkGo.<String>post(netType.http_url)
                    .tag(this)
                    .params("type", netType.post_suggest)
                    .params("userid", UserUtils.getLoginUserId(mContext) + "")
                    .params("content", content)
                    .params("contact", edit_contact.getText().toString().trim())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject root = new JSONObject(response.body());
                                // A body without code makes getInt throw and is handled like a
                                // failure.
                                if (root.getInt("code") == 1) {
                                    Utils.showToast(mContext, "提交成功");
                                    // Finishing only after the server confirms keeps the input on
                                    // screen for another try when the post fails.
                                    finish();
                                } else {
                                    Utils.showToast(mContext, getResources().getString(R.string.error_operate));
                                }
                            } catch (JSONException e) {
                                Utils.showToast(mContext, getResources().getString(R.string.error_operate));
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            Utils.showToast(mContext, getResources().getString(R.string.error_operate));
                        }
                    });
        }
    }
}
