/*
 * Reviews the photos picked for a print order in a two-column staggered grid, with a delete button
 * on each photo, a delete-all action and an add-more action that reopens the Matisse picker.
 * Picked items arrive in the "sel_items" extra and InitData turns them into ImageItem entries,
 * swapping width and height when BitmapUtils.shouldRotate says the file is rotated. Every change
 * to the list goes through updateUi, which writes the photo count into CurrentStatic.currentOrder
 * and refreshes the title and price. Deleting one photo also removes the entry at the same index
 * from CurrentStatic.selectedItemCollection. The title-bar next action hands the list to order
 * submission, and a close broadcast registered in onCreate finishes the page; onDestroy
 * unregisters it.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.base.MenuItem;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.BitmapUtils;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.internal.utils.PathUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PhotoCheck_PaiLiDeActivity extends baseActivity implements View.OnClickListener {

    /**
     * Passed to forResult in choosePhotos and checked in onActivityResult, so only this picker's
     * results are handled.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    Context mcontext;

    Long UserId = 0L;
    /**
     * The same list object is handed to the adapter, so any change made here shows in the grid
     * after a notify call.
     */
    ArrayList<ImageItem> imageItems = new ArrayList<>();//要洗的照片
    int currentPhotoIndex = 0;//当前正在编辑的图片索引
    /**
     * Screen width in pixels, read once in onCreate and used by onBindViewHolder to size each grid
     * cell.
     */
    int screentW = 0;

    private RecyclerView recyclerView;
    private View parentView;
    private hedui_adapter adapter;
    TextView txtPrice;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.hedui));
        // Blocks an empty order with a toast; otherwise passes the current list, deletions and
        // additions included, to order submission.
        titleBar.addIcon("下一步", new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                if (imageItems.size() == 0) {
                    Utils.showToast(mcontext, getString(R.string.toast_photo_null));
                    return;
                }

                ActivityUtils.toOrderSubmit(mcontext, imageItems);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_photocheck__pailide, null);
        setContentView(parentView);
        mcontext = this;

        txtPrice = findViewById(R.id.txtprice);

        findViewById(R.id.txt_ok).setOnClickListener(this);
        findViewById(R.id.txt_delall).setOnClickListener(this);

        screentW = Utils.getScreeWidth(PhotoCheck_PaiLiDeActivity.this);
        UserId = UserUtils.getLoginUserId(mcontext);

        //-----------将相册list传递进来的数据复制到当前界面编辑的list
        ArrayList<Item> images = getIntent().getExtras().getParcelableArrayList("sel_items");

        // Paired with unregisterReceiver in onDestroy, which assumes this registration has already
        // run.
        Broadcast.register_close_broadcast(broadcastReceiver, mcontext);//注册广播
        // Set from the raw selection first; the updateUi call inside InitData then replaces both
        // this count and the title set on the next line.
        CurrentStatic.currentOrder.photoCount = images.size();
        getTitleBar().setTitle(getString(R.string.hedui) + "(" + images.size() + "张)");
        InitData(images);


        recyclerView = findViewById(R.id.noScrollgridview);
        // Two vertical columns. GAP_HANDLING_NONE keeps each item where it was placed, so the
        // manager does not move items to fill gaps left by cells of different heights.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);
        adapter = new hedui_adapter(this, imageItems);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Appends to imageItems and never clears it, so the same method serves the first load and
     * later picker additions. Example: a 4000x3000 item whose file needs rotating is stored as
     * width 3000 and height 4000, which onBindViewHolder then treats as a portrait cell.
     */
    void InitData(ArrayList<Item> images) {
        for (int i = 0; i < images.size(); i++) {
            Item item = images.get(i);
            Uri uri = item.getContentUri();
            String imagePath_update = PathUtils.getPath(mcontext, uri);
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(imagePath_update);
            imageItem.setImageUri(uri);

            if (BitmapUtils.shouldRotate(imagePath_update)) //判断图片需要翻转
            {
                imageItem.setWidth(item.height);
                imageItem.setHeight(item.width);
            } else {
                imageItem.setWidth(item.width);
                imageItem.setHeight(item.height);
            }
            imageItems.add(imageItem);
        }
        updateUi();
    }

    /**
     * Recomputes the count from imageItems so that every add or delete flows through here. With
     * currentOrder.size 6 and 3 photos, the title gets "(6:3张)" appended to the R.string.hedui
     * text.
     */
    void updateUi() {
        CurrentStatic.currentOrder.photoCount = imageItems.size();

        getTitleBar().setTitle(getString(R.string.hedui) + "(" + CurrentStatic.currentOrder.size + ":" + CurrentStatic.currentOrder.photoCount + "张)");

        setPrice();
    }

    void setPrice() {
        // Amount still missing for free shipping. Example: freePrice 40, singleprice 2 and 7
        // photos give 40 - 14 = 26, shown as "(还差26.0元免邮)". Once the total reaches freePrice the
        // result is at most 0 and "(已免邮)" is shown instead.
        double price = CurrentStatic.freePrice - CurrentStatic.currentOrder.singleprice * CurrentStatic.currentOrder.photoCount;
        String pri_free;
        if (price > 0) {
            // Rounds to two decimals: 25.456 becomes 2545.6, rounds to 2546, then divides back to
            // 25.46.
            price = Math.round(price * 100) / 100.0;
            pri_free = "(还差" + price + "元免邮)";
        } else {
            pri_free = "(已免邮)";
        }
        // Reuses price for the order total. In the example above 1.0 * 2 * 7 gives 14.0, so the
        // label reads "¥14.0(还差26.0元免邮)".
        price = 1.0 * CurrentStatic.currentOrder.singleprice * CurrentStatic.currentOrder.photoCount;
        double pri_sum = Math.round(price * 100) / 100.0;

        String str_price = "¥" + pri_sum + pri_free;
        txtPrice.setText(str_price);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves the list unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            ArrayList<Item> images2 = Matisse.obtainResultToItems(data);

            // New picks are appended here in the same order that InitData appends them to
            // imageItems, so the indices in both lists keep lining up.
            CurrentStatic.selectedItemCollection.addAll(images2);

//----------------布局更新
            InitData(images2);
            // The adapter already holds imageItems; setData sets the same list again and triggers
            // a full refresh.
            adapter.setData(imageItems);

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Empties both the grid list and the shared selection, then updateUi sets the count to
            // 0 and recomputes the price.
            case R.id.txt_delall:
                imageItems.clear();
                if (CurrentStatic.selectedItemCollection != null)
                    CurrentStatic.selectedItemCollection.clear();

                adapter.notifyDataSetChanged();

                updateUi();
                break;

            case R.id.txt_ok:
                choosePhotos();
                break;

            // A click on the photo view itself does nothing.
            case R.id.imgphoto:

                break;
        }
    }

    /**
     * Resets the picker limit to the default, asks for storage permission and opens the picker
     * only if it is granted. The picked items come back through onActivityResult.
     */
    void choosePhotos() {
        CurrentStatic.maxPhotoCount = CurrentStatic.defalut_maxPhotoCount;

        RxPermissions rxPermissions = new RxPermissions(PhotoCheck_PaiLiDeActivity.this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            Matisse.from(PhotoCheck_PaiLiDeActivity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(CurrentStatic.maxPhotoCount)
                                    .setOrderType(2)
                                    .setLimiPhotoCount(false)
                                    .setIsShowPrice(false)
                                    .setSinglePrice(CurrentStatic.currentOrder.singleprice)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.RECTANGLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(300, 400, 1 * Filter.M))
                                    .gridExpectedSize(
                                            PhotoCheck_PaiLiDeActivity.this.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .originalEnable(false)
                                    .maxOriginalSize(1)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(REQUEST_CODE_CHOOSE);
                        } else {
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
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Grid adapter whose delete buttons act on the activity's imageItems and
     * CurrentStatic.selectedItemCollection, then call updateUi.
     */
    class hedui_adapter extends RecyclerView.Adapter<hedui_adapter.MyViewHolder> {

        private LayoutInflater inflater;
        private List<ImageItem> mphotos;
        private Context mcontext;

        public hedui_adapter(Context context, List<ImageItem> photos) {
            this.mcontext = context;
            inflater = LayoutInflater.from(mcontext);
            mphotos = photos;
        }

        /**
         * Replaces the list reference and redraws every cell.
         */
        public void setData(List<ImageItem> photos) {
            this.mphotos = photos;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mphotos.size();
        }

        @Override
        public void onViewRecycled(MyViewHolder holder) {
            super.onViewRecycled(holder);
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.item_check, parent, false);
            return new MyViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Reads the activity's imageItems by position; every place in this activity that
            // creates or refreshes the adapter passes that same list.
            final ImageItem item = imageItems.get(position);
            //-------------动态设置控件的尺寸----------
            ViewGroup.LayoutParams params = holder.img_photo.getLayoutParams();
            // Half of the screen width minus 20dp. Example: a 1080px screen at 3x density gives
            // (1080 - 60) / 2 = 510.
            params.width = (screentW - Utils.dip2px(mcontext, 20)) / 2;
            // Landscape photos use ratio_X/ratio_Y and all others use ratio_Y/ratio_X, in integer
            // math. With ratio_X 4 and ratio_Y 3 and a width of 510, a landscape photo gets 510 *
            // 4 / 3 = 680 and a portrait one gets 1530 / 4 = 382.
            if (item.getWidth() > item.getHeight())
                params.height = params.width * CurrentStatic.currentOrder.ratio_X / CurrentStatic.currentOrder.ratio_Y;
            else
                params.height = params.width * CurrentStatic.currentOrder.ratio_Y / CurrentStatic.currentOrder.ratio_X;

            holder.img_photo.setLayoutParams(params);

            RequestOptions options = new RequestOptions().centerCrop();
            // Center-crops the image into the sized cell, so the displayed frame follows the order
            // ratio rather than the file's own shape.
            Glide.with(mcontext).load(item.getReallyImgPath()).apply(options).into(holder.img_photo);


            holder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the item captured at bind time, then refreshes the grid, count and
                    // price.
                    // The item's index now, not the bound position, which a quick second tap
                    // finds stale.
                    int index = imageItems.indexOf(item);
                    imageItems.remove(item);
                    // Removes from the shared selection only when the item was found and that
                    // index exists there; otherwise only imageItems changes.
                    if (index >= 0 && CurrentStatic.selectedItemCollection != null && CurrentStatic.selectedItemCollection.size() > index)
                        CurrentStatic.selectedItemCollection.remove(index);

                    // A full refresh is used because every position after the removed one shifts
                    // down by one.
                    notifyDataSetChanged();
                    updateUi();
                }
            });
        }




        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView img_photo;
            private ImageView img_del;

            private View itemview;

            public MyViewHolder(View convertView) {
                super(convertView);
                img_photo = convertView.findViewById(R.id.img_photo);
                img_del = convertView.findViewById(R.id.img_del);

                itemview = convertView.findViewById(R.id.itemview);
            }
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

    // 收到关闭广播时结束页面
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action is ignored.
            if (action.equals(Broadcast.photoClose_broad)) {
                finish();
            }
        }

    };


}
