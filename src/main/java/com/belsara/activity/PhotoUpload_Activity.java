/*
 * Creates a child order on the server for the order in CurrentStatic.currentOrder, then uploads
 * the photos passed in the intent one at a time, shown in a grid. For each photo, checkAndCompress
 * may first build a padded copy on a worker thread, which hands the file back to the main thread
 * through mhandler. compressWithLs then shrinks the file with Luban, and uploadPhoto posts it.
 * Each upload result, success or failure, moves currentImageIndex on and restarts the chain. After
 * the last photo the order's selections are cleared, a shop-car broadcast is sent, currentOrder is
 * nulled and the shop car opens.
 */
package com.belsara.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.belsara.adapter.upload_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.belsara.jsonpar.create_order_json;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.BitmapUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.compress.FileUtil;

import http.net.http.netType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PhotoUpload_Activity extends baseActivity implements View.OnClickListener {
    private GridView noScrollgridview;
    private upload_adapter adapter;
    ArrayList<ImageItem> imageItems;
    Context mContext;
    /**
     * Position of the one photo being processed; it is only advanced inside an upload callback, so
     * exactly one photo is compressed or uploaded at a time.
     */
    int currentImageIndex = 0;
    Long userId = Long.valueOf(0);
    /**
     * Stays 0 until createChildOrder's reply gives an id; every photo upload sends this value as
     * orderid.
     */
    Long orderId = Long.valueOf(0);

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("照片上传");
    }

    /**
     * Falls back to 1 when the intent carries no copycount extra.
     */
    int copyCount = 1;
    private String SOURCE_SUBMIT_ORDER = "submitorder";    //从立即提交传来
    private String SOURCE_ADD_SHOPCAR = "car";    //从购物车提交传来


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photoupload);
        mContext = this;
        // Must run before createChildOrder, because checkLiuBai's worker thread posts to mhandler
        // and would fail if it were still null.
        InitLiuBaiHander();
        Broadcast.register_close_broadcast(broadcastReceiver, mContext);

        //立即提交订单，加入购物车 订单完成进入购物车
        userId = UserUtils.getLoginUserId(mContext);

        noScrollgridview = findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));


        imageItems = getIntent().getParcelableArrayListExtra("imageitems");
        copyCount = getIntent().getIntExtra("copycount", 1);

        adapter = new upload_adapter(this, imageItems);
        noScrollgridview.setAdapter(adapter);
        // Emptied so that the failure list only holds photos from this run; uploadPhoto's error
        // path appends to it.
        CurrentStatic.ImagesUploadFailed.clear();

        // The upload chain starts here at index 0, so imageItems must hold at least one photo by
        // this point.
        createChildOrder();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { // 在收到 Intent 调用
            // Any close broadcast finishes this screen, even while an upload is still in flight.
            if (intent.getAction().equals(Broadcast.photoClose_broad)) {
                finish();
            }
        }
    };

    //step1.一个订单产生一个订单id，编辑好图片 => 调用
    private void createChildOrder() {
        // Without a current order nothing is requested and no photo is uploaded; the grid simply
        // stays on screen.
        if (CurrentStatic.currentOrder == null)
            return;

        Order_Child order = CurrentStatic.currentOrder;

        // Order type 10 selects the _jq size limit; every other type gets the default.
        // compressWithLs later passes this value to Luban's ignoreBy.
        if (order.ordertype == 10) {
            CurrentStatic.maxPhotoSize = CurrentStatic.defalut_maxPhotoSize_jq;
        } else {
            CurrentStatic.maxPhotoSize = CurrentStatic.defalut_maxPhotoSize;
        }

        // The shared order object is updated in place, so later readers of
        // CurrentStatic.currentOrder see this user id and an empty parent id.
        CurrentStatic.currentOrder.userId = userId;
        CurrentStatic.currentOrder.parId = "";
        OkGo.<String>post(netType.http_url).tag(this)
                .params("type", netType.post_create_order_child)
                .params("userid", "" + userId)
                .params("size", order.size)
                .params("material", order.material)
                .params("paper", order.paper)
                .params("photocount", "" + order.photoCount)
                .params("copycount", "" + copyCount)
                .params("singleprice", "" + order.singleprice)
                .params("totalprice", "" + order.totalprice)
                .params("parid", "")
                .params("cover", "").params("ordertype", "" + order.ordertype)
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A body that is not JSON goes to onError, and a parsed id of 0 is treated
                        // as a failure. Both paths show the create-order error and close the
                        // activity.
                        try {
                            JSONObject js = new JSONObject(response.body());
                            orderId = create_order_json.GetFromJson(js);
                            if (orderId == 0) {
                                Utils.showToast(mContext, getResources().getString(R.string.error_createorder));
                                PhotoUpload_Activity.this.finish();
                                return;
                            }
                            CurrentStatic.currentOrder.id = orderId;
                            Utils.showToast(mContext, "请耐心等待，正在上传照片");
                            getTitleBar().setTitle("请耐心等待，正在上传照片");
                            // Starts the per-photo chain at currentImageIndex 0, only once the
                            // order id exists.
                            checkAndCompress();
                        } catch (JSONException e) {
                            Log.i("tag", ">>>>>>>>>>>>>" +
                                    e.getMessage());
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.showToast(mContext, getResources().getString(R.string.error_createorder));
                        PhotoUpload_Activity.this.finish();
                    }
                });
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Photos flagged by isAllPhoto_Crop go through checkLiuBai's background padding first. Others
     * go straight to compression using their own path.
     */
    void checkAndCompress() {
        ImageItem image = imageItems.get(currentImageIndex);
        if (image.isAllPhoto_Crop()) {       //如果是全照片,还需要裁剪
            checkLiuBai(image);
        } else {
            compressWithLs(null);
        }
    }

    private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;


    /**
     * A null file means use the photo's getReallyImgPath file. source is kept so the error
     * callback can still upload the uncompressed file.
     */
    private void compressWithLs(File file) {
        ImageItem image = imageItems.get(currentImageIndex);
        if (file == null)
            file = FileUtil.getFileByPath(image.getReallyImgPath());
        final File source = file;

        Luban.with(this)
                .load(file)
                .ignoreBy(CurrentStatic.maxPhotoSize)
                .setTargetDir(Utils.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and .gif files are excluded from compression, so Luban
                        // passes them through unchanged to onSuccess.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        uploadPhoto(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Log.d("tag", ">>>>>>>>>>>>>: ." + e.getMessage());
                        // The file is sent as it is, like the files Luban leaves alone; one that
                        // can't be read fails its upload and is recorded as failed.
                        uploadPhoto(source);
                    }
                }).launch();
    }


    /**
     * Runs off the main thread because decoding and writing a full JPEG is slow. It reads the
     * order's ratio and writes a new file into the cache directory. If currentOrder is null, no
     * message is posted and the chain stops at this photo.
     */
    void checkLiuBai(final ImageItem image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CurrentStatic.currentOrder != null) {
                    float ratio_X = CurrentStatic.currentOrder.ratio_X;
                    float ratio_Y = CurrentStatic.currentOrder.ratio_Y;
                    // Landscape photos get the ratio turned around. For example, ratio 3:4 with a
                    // 4000x3000 image becomes 4:3, so the padding matches the photo's orientation.
                    if (image.getWidth() > image.getHeight()) {
                        float temp = ratio_X;
                        ratio_X = ratio_Y;
                        ratio_Y = temp;
                    }
                    Bitmap bitmap = BitmapUtils.bg2WhiteBitmap(image.getImagePath(), ratio_X, ratio_Y);
                    String cachedir = Utils.getCacheDirectory(mContext);
                    String filename = Utils.GetOrderUnique() + ".jpg";
                    File file = new File(cachedir, filename);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // A JPEG at quality 100 is only kept if compress reported success and the
                        // file exists; otherwise file becomes null.
                        file = written && file.exists() ? file : null;

                    } catch (Exception e) {
                        // No padded image (unreadable photo or failed write): the original is used.
                        file = null;
                    } finally {

                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    // A null obj is also sent, so compressWithLs falls back to the photo's
                    // original path instead of the chain stalling.
                    Message msg = new Message();
                    msg.obj = file;
                    msg.what = 1;
                    mhandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private Handler mhandler;

    void InitLiuBaiHander() {
        // Created on the main thread in onCreate, so compressWithLs and everything after it resume
        // on that thread. Only what == 1 is handled.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    File file = (File) msg.obj;
                    compressWithLs(file);
                }
            }
        };
    }



    /**
     * Multipart post of one photo. The photo index doubles as the filename parameter, and
     * isNeedBackCrop and size come from the current order.
     */
    void uploadPhoto(File file) {
        OkGo.<String>post(netType.http_url).tag(this)
                .params("type", netType.post_uploadphoto)
                .params("photoindex", "" + currentImageIndex)
                .params("orderid", "" + orderId)
                .params("userid", "" + userId)
                .params("filename", currentImageIndex)
                .params("isNeedBackCrop", CurrentStatic.currentOrder.isNeedBackCrop)
                .params("size", CurrentStatic.currentOrder.size)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // A reply that reports a failure counts as a failed upload.
                            if (json.getInt("code") != 1) {
                                onError(response);
                                return;
                            }
                            //图片上传成功
                            if (currentImageIndex == imageItems.size() - 1) {    //照片上传完成
                                // Status 3 is set only on a confirmed upload, and the grid is
                                // refreshed to show it.
                                imageItems.get(currentImageIndex).uploadStatus = 3;
                                adapter.notifyDataSetChanged();

                                if (CurrentStatic.selectedItemCollection != null)
                                    CurrentStatic.selectedItemCollection.clear();

                                // Index 0 is also the last index only when there is exactly one
                                // photo, so the cover path is set only for single-photo orders.
                                if (currentImageIndex == 0)
                                    CurrentStatic.currentOrder.cover = imageItems.get(currentImageIndex).getReallyImgPath();

                                Broadcast.send_ShopCar_broadcast(mContext);
                                // The order is finished here; a later createChildOrder call would
                                // return early until a new order is set.
                                CurrentStatic.currentOrder = null;
                                ActivityUtils.toShopCar(mContext);
                            } else {

                                imageItems.get(currentImageIndex).uploadStatus = 3;
                                adapter.notifyDataSetChanged();

                                // Moving to the next index and calling checkAndCompress again is
                                // what drives the sequential loop.
                                currentImageIndex++;
                                checkAndCompress();
                            }
                        } catch (JSONException e) {
                            Utils.showToast(mContext, getResources().getString(R.string.error_operate));
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed photo is recorded and skipped rather than retried, and the loop
                        // goes on. After the last photo the shop car opens exactly as on success.
                        ImageItem image = imageItems.get(currentImageIndex);
                        CurrentStatic.ImagesUploadFailed.add(image);

                        if (currentImageIndex == imageItems.size() - 1) {    //照片上传完成
                            if (CurrentStatic.selectedItemCollection != null)
                                CurrentStatic.selectedItemCollection.clear();

                            Broadcast.send_ShopCar_broadcast(mContext);
                            CurrentStatic.currentOrder = null;
                            ActivityUtils.toShopCar(mContext);
                        } else {
                            currentImageIndex++;
                            checkAndCompress();
                        }

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onCreate through Broadcast.register_close_broadcast.
        unregisterReceiver(broadcastReceiver);
    }
}
