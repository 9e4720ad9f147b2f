/*
 * Shows the detail pages of one photobook template and starts photo selection for it. The template
 * comes from the "template" intent extra, and its id is sent to the server; the parsed detail list
 * then fills a ListView adapter. The OK button asks for storage permission and opens the Matisse
 * picker. The picker's result is stored in CurrentStatic and forwarded, together with the
 * template, to PhotoBook_Check. A close broadcast registered in onCreate finishes the screen, and
 * onDestroy unregisters it.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.TemplateDetail_PhotoBook_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Template_Photobook;
import com.belsara.element.Template_Photobook_Detail;
import com.belsara.jsonpar.get_templateDetail_photobook_json;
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

public class PhotoBook_Template_Detail_Activity extends baseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only results from the picker started in choosePhotos are
     * handled.
     */
    private static final int     REQUEST_CODE_CHOOSE = 23;
    Context                      mContext;
    Template_Photobook           template;
    TemplateDetail_PhotoBook_adapter adapter;
    Ctrl_Wating                  loadingDia;
    ListView                     listview;
    /**
     * Starts empty so the adapter can be built before the server replies; onSuccess later replaces
     * this field with the parsed list.
     */
    ArrayList<Template_Photobook_Detail> details = new ArrayList<>();
    /**
     * Registered through Broadcast.register_close_broadcast, so later screens can close this one;
     * every broadcast it receives finishes the activity.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public boolean isShowTitleBar() { return true; }

    @Override
    public void initTitleBar(TitleBar titleBar) { titleBar.setTitle("预览模板"); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_book__template__detail);
        mContext = this;
        // The intent must carry extras with a "template" parcelable, because GetData reads
        // template.id right away.
        template = getIntent().getExtras().getParcelable("template");

        findViewById(R.id.btnok).setOnClickListener(this);
        listview = findViewById(R.id.listview);
        int screenW = Utils.getScreeWidth(PhotoBook_Template_Detail_Activity.this);
        String type = getIntent().getStringExtra("direction");
        // The adapter lays out pages from the screen width and the "direction" extra, which is
        // null when the caller did not set it.
        adapter = new TemplateDetail_PhotoBook_adapter(mContext,screenW,type,details);
        listview.setAdapter(adapter);
        // Must run after the adapter exists, because onSuccess calls adapter.setData.
        GetData();
        // Paired with unregisterReceiver in onDestroy; skipping either side leaves a receiver
        // registered after the activity is gone.
        Broadcast.register_close_broadcast(broadcastReceiver,mContext);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnok) {
            choosePhotos();
        }
    }

    /**
     * Shows a loading dialog and sends a GET with the detail type and the template id; tag(this)
     * ties the request to this activity for OkGo's cancel-by-tag. Both callbacks dismiss the
     * dialog before doing anything else.
     */
    private void GetData() {
        loadingDia  = new Ctrl_Wating(mContext,  getString(R.string.loadingstr), R.anim.loading_rotate);
        loadingDia.show();
        OkGo.<String>get(netType.http_url).tag(this)
                .params("type",netType.get_photobook_template_detail)
                .params("tid",template.id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (loadingDia != null)
                            loadingDia.dismiss();

                        try {
                            String str = response.body();
                            JSONObject jsonObject = new JSONObject(str);
                            details = get_templateDetail_photobook_json.GetFromJson(jsonObject);
                            // A null or empty parse result leaves the adapter showing what it
                            // already had.
                            if (details != null && details.size() > 0) {
                                adapter.setData(details);
                            }
                        }catch (JSONException ex){
                            Utils.showToast(mContext, R.string.error_getdata);
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (loadingDia != null)
                            loadingDia.dismiss();
                    }
                });
    }

    /**
     * The picker opens only after WRITE_EXTERNAL_STORAGE is granted; on refusal a toast is shown
     * and nothing else happens.
     */
    void choosePhotos(){
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if(granted){
                            // Images only, capture off, and at most CurrentStatic.maxPhotoCount
                            // picks. The GIF filter takes 600, 800 and 1048576 (1 MB) as its
                            // limits.
                            SelectionCreator creator = Matisse.from(PhotoBook_Template_Detail_Activity.this)
                                    .choose(MimeType.ofImage(),false)
                                    .showSingleMediaType(true)
                                    .countable(true) //圖片顯示選中的數字, false 用勾选
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))//拍照的話，沒用
                                    .maxSelectable(CurrentStatic.maxPhotoCount) //圖片的選中量
                                    .setOrderType(3)
                                    .setIsShowPrice(false)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.CIRCLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(600, 800, 1048576)) //过滤条件
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 列表中每个item的展示的大小
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //设置 屏幕方向
                                    .originalEnable(false) // 隐藏 原图按钮
                                    .maxOriginalSize(1) //设置原图最大选择的图片数量
                                    .thumbnailScale(0.85f) //设置0.85的像素比
                                    .imageEngine(new GlideEngine()) //顶层使用Glide加载缓存图片
                                    .setOnSelectedListener(new OnSelectedListener() {
                                        @Override
                                        public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {

                                        }
                                    });
                            // Hands the shared CurrentStatic selection list to the picker before
                            // it starts, so the picker works with the same collection this flow
                            // keeps.
                            creator.setSelCollection(CurrentStatic.selectedItemCollection);
                            creator.forResult(REQUEST_CODE_CHOOSE);
                        }else{
                            Utils.showToast(PhotoBook_Template_Detail_Activity.this, R.string.permission_request_denied);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or foreign results fall through, so the user stays on this screen.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            ArrayList<Item> items = Matisse.obtainResultToItems(data);
            // Replaces any earlier selection, and the order's photoCount follows the new count;
            // for example, picking 12 images sets photoCount to 12.
            CurrentStatic.selectedItemCollection = items;
            CurrentStatic.currentOrder.photoCount = items.size();

            // PhotoBook_Check receives both the template and the selected items as extras.
            Intent intent = new Intent(this, PhotoBook_Check.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("template",template);
            bundle.putParcelableArrayList("sel_items", items);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
