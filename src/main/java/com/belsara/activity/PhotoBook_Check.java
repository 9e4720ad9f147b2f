/*
 * Lets the user check the photos picked for a photobook template in a grid before ordering, with
 * the first photos labelled as cover and back-cover photos. onCreate turns the picker items from
 * the intent into ImageItem entries with file paths and names. Tapping a cell stores its index in
 * currentIndex and opens a one-image picker through choosePhotos, and onActivityResult then swaps
 * the path of that entry. The title-bar next action forwards the list to OrderSubmit_Activity only
 * when its size equals the template's photo count. The picker selection is shared through
 * CurrentStatic.selectedItemCollection, which is cleared before each pick and replaced by each
 * result.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belsara.adapter.PhotoBook_Check_adapter;
import com.belsara.base.MenuItem;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageItem;
import com.belsara.element.Template_Photobook;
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
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.internal.utils.PathUtils;
import com.zhihu.matisse.listener.OnSelectedListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PhotoBook_Check extends baseActivity {

    GridView gridview;
    Long UserId = 0L;
    /**
     * Replaced in onCreate by the template parcel from the intent. Its photo counts drive both the
     * labels and the check on next.
     */
    Template_Photobook template = new Template_Photobook();
    PhotoBook_Check_adapter adapter;
    Context mContext;
    /**
     * Backs the grid adapter, so a change here followed by notifyDataSetChanged redraws the cells.
     */
    ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Index of the last tapped grid cell: written before the picker opens and read when its result
     * arrives.
     */
    int currentIndex = 0;
    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("核对-点击照片更换");
        titleBar.addIcon(getString(R.string.nextstr), new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                // An empty list gets its own toast before the count check. With a photocount of
                // 20, a list of 19 or 21 photos is refused, and only exactly 20 goes on.
                if (imageItems.size() == 0) {
                    Utils.showToast(mContext, getString(R.string.toast_photo_null));
                    return;
                }
                if (imageItems.size() != template.photocount) {
                    Utils.showToast(mContext, "要求照片数" + template.photocount + "张，请重新选择");
                    return;
                }
                Intent intent_orderSubmit = new Intent(mContext, OrderSubmit_Activity.class);
                // Only the image list is forwarded; the template is not put into this intent.
                intent_orderSubmit.putParcelableArrayListExtra("imageitems", imageItems);
                startActivity(intent_orderSubmit);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_book__check);
        gridview = findViewById(R.id.gridview);
        mContext = this;
        TextView txttitle = findViewById(R.id.txttitle);
        TextView txtdesc_ = findViewById(R.id.txtdesc_);
        TextView txtdesc = findViewById(R.id.txtdesc);

        UserId = UserUtils.getLoginUserId(mContext);
        Bundle bundle = getIntent().getExtras();
        // The extras must hold the template parcel and the sel_items list; with no extras at all,
        // bundle is null and this line throws.
        template = bundle.getParcelable("template");
        // The blank template is recognised by its title string alone, and it gets a page-count
        // description instead of the template name.
        if (template.title.equals("空白模板")) {

            txtdesc_.setText("空白模板  共" + template.pagecount + "页");
            txtdesc.setText("空白模板可以自己diy每一页，预览效果和实际冲印效果一致，建议您用首页的【酷炫拼图】制作每一页照片");
        } else {
            txtdesc_.setText("模板:" + template.title);
            txtdesc.setText("仅为核对照片，照片位置和大小请参考模板预览，系统将自动排版");
        }


        txttitle.setText("封面" + template.cover_photocount + "张，封底" + template.bottom_photocount + "张，内容页" + template.content_photocount + "张,点击照片可更换");

        // Each picker item is resolved to a file path from its content URI and starts with the
        // content-photo name. The loops below then overwrite that name for the cover and
        // back-cover positions.
        ArrayList<Item> imgItems = bundle.getParcelableArrayList("sel_items");
        for (int i = 0; i < imgItems.size(); i++) {
            Item item = imgItems.get(i);
            String path = PathUtils.getPath(mContext, item.getContentUri());
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(path);
            imageItem.setImageName("内容照片");
            imageItems.add(imageItem);
        }

        // The first photos are the cover, the following ones the back cover
        int coverCount = 0;
        // Stops at the cover count or at the list size, whichever is smaller, so coverCount ends
        // at the number actually labelled. Example with cover count 1, back-cover count 2 and five
        // photos: index 0 becomes cover photo 1, indexes 1 and 2 become back-cover photos 1 and 2,
        // and indexes 3 and 4 keep the content name.
        for (int i = 0; i < template.cover_photocount && i < imageItems.size(); i++) {
            coverCount = i + 1;
            ImageItem imageItem = imageItems.get(i);
            imageItem.setImageName("封面照片" + coverCount);
        }

        int backNumber = 1;
        // Starts right after the labelled covers and also stops at the end of the list, so a short
        // list leaves the higher back-cover numbers unassigned.
        for (int i = coverCount; i < coverCount + template.bottom_photocount && i < imageItems.size(); i++) {
            ImageItem imageItem_B = imageItems.get(i);
            imageItem_B.setImageName("封底照片" + backNumber);
            backNumber = backNumber + 1;
        }

        adapter = new PhotoBook_Check_adapter(mContext, imageItems);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Cleared before each pick; choosePhotos hands this same collection to the picker.
                CurrentStatic.selectedItemCollection.clear();
                currentIndex = i;
                choosePhotos();
            }
        });

        Broadcast.register_close_broadcast(broadcastReceiver, mContext);

    }

    /**
     * Requests storage write permission. If it is granted, opens the picker for a single image
     * with no capture and no crop, filtered through GifSizeFilter, and returns through
     * REQUEST_CODE_CHOOSE. If it is denied, only a toast is shown.
     */
    void choosePhotos() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            SelectionCreator selectionCreator = Matisse.from(PhotoBook_Check.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(1)
                                    .setOrderType(3)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.RECTANGLE)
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

                            // Gives the picker the shared collection that the grid click has just
                            // cleared.
                            selectionCreator.setSelCollection(CurrentStatic.selectedItemCollection);
                            selectionCreator.forResult(REQUEST_CODE_CHOOSE);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with the picker's request code changes anything; cancelling
        // leaves the tapped photo as it was.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {

            ArrayList<Item> images = Matisse.obtainResultToItems(data);
            // Keeps the new pick as the shared selection until the next grid tap clears it.
            CurrentStatic.selectedItemCollection = images;
            ImageItem imageItem = imageItems.get(currentIndex);
            // Only the path of the tapped entry changes, and only the first returned item is read.
            // The entry keeps its cover, back-cover or content name, so the position labels stay
            // the same.
            imageItem.setImagePath(PathUtils.getPath(mContext, images.get(0).getContentUri()));
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on any broadcast delivered to this receiver, without checking the action.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made at the end of onCreate.
        unregisterReceiver(broadcastReceiver);
    }
}
