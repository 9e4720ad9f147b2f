/*
 * Shows the photo-book templates for the pbid from the intent in a grid, loaded from the server by
 * GetData with a loading dialog. Tapping a template records its title and photo limit in
 * CurrentStatic.currentOrder and CurrentStatic.maxPhotoCount. The blank template goes straight to
 * a Matisse pick capped at that limit, and its result opens PhotoBook_Check; any other template
 * opens PhotoBook_Template_Detail_Activity with the template and the direction extra. A close
 * broadcast registered in onCreate finishes the screen, and the receiver is unregistered in
 * onDestroy.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.Template_PhotoBook_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Template_Photobook;
import com.belsara.jsonpar.get_template_photobook_json;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.listener.OnSelectedListener;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBook_Template_Activity extends baseActivity{

    Context mContext;
    /**
     * List the grid shows and the item click indexes by position. GetData replaces the whole list
     * with the parsed server result.
     */
    List<Template_Photobook> templates;
    GridView gridView;
    Template_PhotoBook_adapter adapter;
    TextView txttitle;

    /**
     * The value onActivityResult checks before reading the Matisse selection.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    Ctrl_Wating loadingDia;
    /**
     * Template tapped last. onActivityResult sends it to PhotoBook_Check after a blank-template
     * pick.
     */
    Template_Photobook template_photobook;
    private Handler mhandler;
    /**
     * Taken from the intent and sent as the pbid query parameter in GetData.
     */
    String pbid = "";
    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("选择模板");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photobook_template);
        mContext = this;

        pbid = getIntent().getStringExtra("pbid");
        // Used only as an extra for the detail screen.
        final String direction = getIntent().getStringExtra("direction");

        txttitle = findViewById(R.id.txttitle);
        templates = new ArrayList<>();
        gridView = findViewById(R.id.listview);

        adapter = new Template_PhotoBook_adapter(mContext,templates);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                template_photobook = templates.get(position);
                // The order title and the photo limit are set before branching, so both paths and
                // the later picker use the tapped template's values.
                CurrentStatic.currentOrder.paper = template_photobook.title;
                CurrentStatic.maxPhotoCount = template_photobook.photocount;

                //空白模板
                if(template_photobook.title.equals("空白模板")){
                    choosePhotos();
                }else{
                    Intent intent = new Intent(mContext,PhotoBook_Template_Detail_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("template",template_photobook);
                    bundle.putString("direction",direction);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
        GetData();
        // Registered through the Broadcast helper; onDestroy unregisters the same receiver
        // instance.
        Broadcast.register_close_broadcast(broadcastReceiver, mContext);
    }


    /**
     * Shows the loading dialog and requests the template list with type get_photobook_template and
     * the pbid. The response body is parsed as a JSON object.
     */
    private void GetData(){
        loadingDia = new Ctrl_Wating(mContext,getString(R.string.loadingstr),R.anim.loading_rotate);
        loadingDia.show();
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_photobook_template)
                .params("pbid", pbid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed on success and on error alike, before any
                        // parsing.
                        if(loadingDia!=null)
                            loadingDia.dismiss();
                        try {
                            String jsonstr = response.body();
                            JSONObject jobj = new JSONObject(jsonstr);
                            // The templates field takes the parsed result, but the adapter is
                            // updated only when that result has at least one entry.
                            templates = get_template_photobook_json.GetFromJson(jobj);
                            if(templates!=null && templates.size()>0){
                                adapter.setData(templates);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON shows an error toast, and the grid keeps whatever it
                            // showed before.
                            Utils.showToast(mContext, R.string.error_getdata);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if(loadingDia!=null)
                            loadingDia.dismiss();
                    }


                });
    }


    /**
     * Asks for write-storage permission, then opens Matisse allowing up to
     * CurrentStatic.maxPhotoCount images with setLimiPhotoCount(true), sharing
     * CurrentStatic.selectedItemCollection. A denial only shows a toast; the selection listener
     * does nothing.
     */
    void choosePhotos(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            SelectionCreator sc = Matisse.from(PhotoBook_Template_Activity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(CurrentStatic.maxPhotoCount)
                                    .setOrderType(3)
                                    .setLimiPhotoCount(true)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.CIRCLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(300, 400, 1024 * 1024))
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .originalEnable(false)
                                    .maxOriginalSize(1)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .setOnSelectedListener(new OnSelectedListener() {
                                        @Override
                                        public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {

                                        }
                                    });

                            sc.setSelCollection(CurrentStatic.selectedItemCollection);

                            sc.forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            Utils.showToast(mContext, R.string.permission_request_denied);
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked items replace the shared selection, and their count becomes the order's
        // photoCount before PhotoBook_Check opens with the template and the items.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            ArrayList<Item> list = Matisse.obtainResultToItems(data);
            CurrentStatic.selectedItemCollection = list;
            CurrentStatic.currentOrder.photoCount = list.size();
            Intent intent = new Intent(this,PhotoBook_Check.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("template",template_photobook);
            bundle.putParcelableArrayList("sel_items",list);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Finishes this screen when the close broadcast arrives.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not stay registered after
        // the activity is destroyed.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
