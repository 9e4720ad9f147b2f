/*
 * Splash screen that shows a background image, fires a request for postage pricing and, after 2000
 * ms on the activity's handler, opens MainActivity and finishes itself. The pricing request and
 * the timer run independently. The response may land before or after the hand-off, and in either
 * case it only writes the shared CurrentStatic.postPrice and freePrice fields that other screens
 * read.
 */
package com.zf.photoprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zf.constant.CurrentStatic;

import http.net.http.netType;

import org.json.JSONException;
import org.json.JSONObject;

//启动进入页面
public class EnterActivity extends Activity   {
    Context mcontext;
    ImageView  imgback ;
    /**
     * Created by initHandler, which has to run before the delayed hand-off is posted and before
     * onDestroy clears its queue.
     */
    private Handler mhandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_enter);
        mcontext = this;
        imgback= findViewById(R.id.imgback);
        initHandler();

         // Sends the pricing query with address, paper and photo count set to "0" and an empty
         // price_nopostprice; the reply is read only for its freight and freePrice fields.
         get_Post_data();
         // After 2000 ms the splash image is hidden, MainActivity is started and this activity
         // finishes, so Back from MainActivity does not come back here.
         mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgback.setVisibility(View.GONE);
                Intent it_main = new Intent(EnterActivity.this, MainActivity.class);
                startActivity(it_main);
                EnterActivity.this.finish();

            }
        },2000);

    }

    private void get_Post_data()
    {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_postprice)
                .params("addressid", "0")
                .params("paper","0")
                .params("photonum","0")
                .params("price_nopostprice","")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            String str = response.body();
                            JSONObject jsonObject = new JSONObject(str);
                            int code = jsonObject.getInt("code");
                            // Code 0 leaves the prices untouched and only code 1 updates them; for
                            // example a body with code 1, freight "8" and freePrice "99" sets
                            // postPrice to 8.0 and freePrice to 99.0, because both fields are read
                            // as strings and then parsed.
                            if (code==0)
                            {

                            }
                            else if (code==1)
                            {
                                CurrentStatic.postPrice=Double.parseDouble( jsonObject.getString("freight"));
                                CurrentStatic.freePrice=Double.parseDouble( jsonObject.getString("freePrice"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // A failed request leaves the CurrentStatic prices at whatever values they
                    // already held.
                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }
    @Override
    protected void onDestroy() {
        // A splash left before its 2 s opens nothing.
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // When an intent is delivered to an already running instance, only the splash image is
        // hidden; no new hand-off is scheduled.
        imgback.setVisibility(View.GONE);
    }


    /**
     * handler 事件
     */
    private void initHandler() {
        // A message with what 1 is accepted but does nothing; here the handler serves only for
        // postDelayed and for clearing callbacks in onDestroy.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        break;

                }
            }
        };
    }


}
