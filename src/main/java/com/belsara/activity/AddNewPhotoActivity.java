/*
 * Adds more photos to an existing order, either by sending again the photos left in the shared
 * failed list or by picking new ones with Matisse after the storage permission is granted. Each
 * photo is compressed with Luban and then posted, one at a time. currentImageIndex walks
 * imageItems, and every upload callback, whether it succeeds or fails, moves the index on and
 * starts the next compression, so only one request is ever in flight. imageItems is the same list
 * object as CurrentStatic.ImagesUploadFailed, so what is added or removed here is what the next
 * opening offers again.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.belsara.adapter.upload_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.compress.FileUtil;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.internal.utils.PathUtils;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.listener.OnSelectedListener;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddNewPhotoActivity extends baseActivity {
    /**
     * Request code that onActivityResult matches to recognise the Matisse result.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private GridView gridView;
    private upload_adapter adapter;
    TextView txtupload;
    Order_Child order;
    Context mcontext;
    Long userId = 0L;//登录用户ID
    ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Position in imageItems of the photo being compressed or uploaded. It only grows within one
     * activity instance and must stay below imageItems.size() when compressWithLs runs.
     */
    private int currentImageIndex = 0;
    /**
     * Number of photos the picker may still select; the intent extra is overwritten from the
     * order's counts whenever the order is present.
     */
    int photocount = 0;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }


    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("补充照片");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnewphoto);
        mcontext = this;
        userId = UserUtils.getLoginUserId(mcontext);
        // The reference is shared, not copied: adding items or calling removeUploaded changes
        // CurrentStatic.ImagesUploadFailed too.
        imageItems = CurrentStatic.ImagesUploadFailed;
        order = (Order_Child) getIntent().getSerializableExtra("order");
        // Stored so that the upload callbacks can set the cover on the order through
        // CurrentStatic.
        CurrentStatic.currentOrder = order;
        photocount = getIntent().getIntExtra("photocount", 0);
        // With no order the activity stays open on its layout, but the grid gets no adapter and
        // the button gets no listener.
        if (order == null) {
            Utils.showToast(mcontext, "订单不合法");
            return;
        }
        // Remaining count, e.g. photoCount 10 and hasuploadcount 7 give 3, which is both the title
        // text and the picker's maximum.
        photocount = order.photoCount - order.hasuploadcount;
        TextView txttitle = findViewById(R.id.txttitle);
        txttitle.setText("还需再上传" + photocount + "张");
        gridView = findViewById(R.id.noScrollgridview);
        adapter = new upload_adapter(this, imageItems);
        gridView.setAdapter(adapter);
        txtupload = findViewById(R.id.txtupload);
        // A non-empty shared list means earlier uploads failed, so the button re-sends those; an
        // empty list means the button opens the picker instead.
        if (imageItems.size() > 0) {
            txtupload.setText("点击上传");
            txtupload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtupload.setText("正在上传，请稍等...");
                    txtupload.setEnabled(false);
                    // Every item goes back to waiting (1) and the chain starts at
                    // currentImageIndex, which is still 0 in a fresh activity.
                    for (ImageItem item : imageItems) {
                        item.uploadStatus = 1;
                    }
                    adapter.notifyDataSetChanged();
                    compressWithLs();
                }
            });
        } else if (imageItems.size() == 0) {
            txtupload.setText("添加照片");
            txtupload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choosePhotos();
                }
            });
        }
    }

    /**
     * Requests write storage permission and, if it is granted, opens Matisse for images only,
     * capped at photocount picks; the chosen items come back through onActivityResult with
     * REQUEST_CODE_CHOOSE.
     */
    void choosePhotos() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            SelectionCreator sel = Matisse.from(AddNewPhotoActivity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)// 使用多种格式时，是否只显示选择的第一张图片格式，一次只能选择一个图片格式
                                    .countable(true)
                                    .capture(false) //拍照
                                    .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(photocount)// 可选择图片总数
                                    .setOrderType(order.ordertype)    // 设置打印单格式
                                    .isCrop(false)    // 是否开启图片裁切功能
                                    .cropStyle(CropImageView.Style.CIRCLE)    //裁切样式
                                    .isCropSaveRectangle(false)    //裁剪保存矩形
                                    .addFilter(new GifSizeFilter(300, 400, 1048576))    //设置最大最小尺寸
                                    .gridExpectedSize(AddNewPhotoActivity.this.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)    // 竖屏还是横屏
                                    .originalEnable(false)    // 有些都会有个原图的意思，这个还是带着用吧
                                    .maxOriginalSize(1)
                                    .thumbnailScale(0.85f)    // 缩放比例
                                    .imageEngine(new GlideEngine())    // 图片加载方式
                                    .setOnSelectedListener(new OnSelectedListener() {
                                        @Override
                                        public void onSelected(
                                                @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                                        }
                                    });
                            // The previous shared selection is handed to the picker so that it
                            // opens with those items already selected.
                            sel.setSelCollection(CurrentStatic.selectedItemCollection);
                            sel.forResult(REQUEST_CODE_CHOOSE);
                        } else {
                            //权限被拒绝
                            Utils.showToast(mcontext, R.string.permission_request_denied);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled pick leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            txtupload.setText("正在上传，请稍等...");
            txtupload.setEnabled(false);
            ArrayList<Item> selectList = Matisse.obtainResultToItems(data);  //拿到选择的图片Item
            // The shared selection now is selectList itself, so the null check below passes and
            // sitem at index i is the same Item as item.
            CurrentStatic.selectedItemCollection = selectList;
            for (int i = 0; i < selectList.size(); i++) {
                Item item = selectList.get(i);
                String path = PathUtils.getPath(mcontext, item.getContentUri());
                ImageItem imageItem = new ImageItem();
                imageItem.uploadStatus = 1;//等待上传
                imageItem.setImagePath(path);
                if (CurrentStatic.selectedItemCollection != null) {
                    Item sitem = CurrentStatic.selectedItemCollection.get(i);
                    imageItem.setImageUri(sitem.getContentUri());
                    // When the photo's metadata calls for rotation, width and height are swapped,
                    // so a 4000 by 3000 item is recorded as 3000 wide and 4000 high.
                    if (PhotoMetadataUtils.shouldRotate(mcontext.getContentResolver(), sitem.getContentUri())) {
                        //可能需要旋转
                        imageItem.setWidth(sitem.height);//设置不是压缩后尺寸，用于判断自适应显示图片比例
                        imageItem.setHeight(sitem.width);
                    } else {
                        imageItem.setWidth(sitem.width);//设置不是压缩后尺寸，用于判断自适应显示图片比例
                        imageItem.setHeight(sitem.height);
                    }
                }
                // New items are appended to the shared list, so the chain that follows reads them
                // through currentImageIndex.
                imageItems.add(imageItem);
            }
            adapter.notifyDataSetChanged();
            compressWithLs();
        }
    }

    /**
     * 这里需要注意一点，我们已经拿到前面Matisse获取到的图片  去用Luban压缩，生成新的文件
     */
    private void compressWithLs() {
        // Reads the item at currentImageIndex, so it must only run while that index is inside
        // imageItems. Luban leaves files of no more than CurrentStatic.maxPhotoSize KB as they
        // are.
        File f = FileUtil.getFileByPath(imageItems.get(currentImageIndex).getReallyImgPath());
         Luban.with(mcontext)
                .load(f)
                .ignoreBy(CurrentStatic.maxPhotoSize)
                .setTargetDir(Utils.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and .gif files are excluded from compression and reach
                        // onSuccess unchanged.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file1) {
                        // Receives either the compressed file in Utils.getPath() or the untouched
                        // original, and the upload it starts carries the chain forward.
                        uploadPhoto(file1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The photo is sent as it is, like the files Luban leaves alone; one that
                        // can't be read fails its upload, which moves the chain on.
                        uploadPhoto(f);
                    }
                }).launch();
    }

    /**
     * 上传照片
     */
    void uploadPhoto(File file) {
        // The post carries the order, the user and the photo index. The file name joins the index
        // with Utils.GetOrderUnique(), e.g. index 2 gives "2_" followed by that value. Tagging
        // with this activity groups the requests under one tag.
        PostRequest request = OkGo.<String>post(netType.http_url)
                .tag(this)
                .params("type", netType.post_uploadphoto)
                .params("photoindex", "" + currentImageIndex)
                .params("orderid", "" + order.id)
                .params("userid", "" + userId)
                .params("filename", currentImageIndex + "_" + Utils.GetOrderUnique())
                .params("file", file);//压缩后的文件
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A body that is not valid JSON, or that lacks an integer code, lands in the
                    // catch below.
                    JSONObject jsonData = new JSONObject(response.body());
                    // A reply that reports a failure counts as a failed upload.
                    if (jsonData.getInt("code") != 1) {
                        onError(response);
                        return;
                    }
                    // Only the last index ends the chain: it keeps the failed photos in the shared
                    // list, clears the selection, sends the shop car broadcast and finishes.
                    if (currentImageIndex == imageItems.size() - 1) {
                        // Index 0 is also the last index only when the list holds one photo, so
                        // the cover is set only for a single-photo batch; the size check always
                        // holds at this point.
                        if (currentImageIndex == 0 && imageItems.size() > 0) {//第1张照片打印用作封面
                            CurrentStatic.currentOrder.cover = imageItems.get(currentImageIndex).getReallyImgPath();
                        }
                        // Status 3 marks the photo as uploaded, which is the value removeUploaded
                        // drops.
                        imageItems.get(currentImageIndex).uploadStatus = 3;
                        removeUploaded();
                        if (CurrentStatic.selectedItemCollection != null) {
                            CurrentStatic.selectedItemCollection.clear();
                        }
                        Broadcast.send_ShopCar_broadcast(mcontext);
                        finish();
                    } else {
                        // Earlier items are marked done and the grid is redrawn before the next
                        // compression starts.
                        imageItems.get(currentImageIndex).uploadStatus = 3;
                        adapter.notifyDataSetChanged();
                        currentImageIndex++;//上传下一个
                        compressWithLs();
                    }
                } catch (JSONException e) {
                    // An unreadable reply shows an error toast and is then handled like a failed
                    // upload.
                    Utils.showToast(mcontext, getResources().getString(R.string.error_operate));
                    onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A failed upload still advances to the next item. The last index finishes the
                // activity the same way a success does, leaving the failed photos in the shared
                // list.
                if (currentImageIndex == imageItems.size() - 1) {
                    if (CurrentStatic.selectedItemCollection != null) {
                        CurrentStatic.selectedItemCollection.clear();
                    }
                    // The cover is set for a single-photo batch even when that one upload fails.
                    if (currentImageIndex == 0) {//第1张照片打印用作封面
                        CurrentStatic.currentOrder.cover = imageItems.get(currentImageIndex).getReallyImgPath();
                    }
                    removeUploaded();
                    Broadcast.send_ShopCar_broadcast(mcontext);
                    finish();
                } else {
                    // The failed item keeps status 1, so removeUploaded keeps it for the next
                    // attempt.
                    currentImageIndex++;//上传下一个
                    compressWithLs();
                }
            }
        });
    }

    /**
     * Drops the uploaded photos from imageItems, which is the shared failed list too, so that only
     * the failed ones are offered again.
     */
    private void removeUploaded() {
        // Walking backwards means each removal only shifts items already checked; e.g. statuses
        // [3, 1, 3] lose index 2 and then index 0, leaving [1].
        for (int i = imageItems.size() - 1; i >= 0; i--) {
            if (imageItems.get(i).uploadStatus == 3) {
                imageItems.remove(i);
            }
        }
    }
}
