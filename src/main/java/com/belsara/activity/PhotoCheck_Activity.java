/*
 * A review screen for chosen print photos before the order is submitted. Matisse Items from the
 * "sel_items" extra become ImageItems, with width and height swapped when BitmapUtils.shouldRotate
 * says so, and show in a two-column staggered grid. The user can add more photos through the
 * picker, delete one or all, or tap a photo to crop it with UCrop. imageItems and
 * CurrentStatic.selectedItemCollection are kept in the same order so that an index in one matches
 * the other. Every list change calls updateUi, which writes photoCount into
 * CurrentStatic.currentOrder and refreshes the title and price. The next button submits the order,
 * first through a confirm popup when ordertype is 1.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.internal.utils.PathUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PhotoCheck_Activity extends baseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * Matched in onActivityResult so that only the picker launched by choosePhotos adds photos.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    Context                     mcontext;
    hedui_adapter               adapter;
    PopupWindow                 mPopupWindow;
    TextView                    txtPrice;
    TextView                    txttitle;
    Long                        UserId   = 0L;
    /**
     * The list on screen; the adapter holds the same reference, and onBindViewHolder and
     * ImageClick read this field directly.
     */
    ArrayList<ImageItem>        imageItems = new ArrayList<>();
    /**
     * Screen width in pixels, used by onBindViewHolder to size each grid cell.
     */
    int                         screentW   = 0;

    /**
     * Registered for the shared close broadcast, but finishes only when the action is
     * photoClose_broad.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Broadcast.photoClose_broad)){
                finish();
            }
        }
    };

    /**
     * Another screen sends back an edited list under "items"; this replaces imageItems wholesale
     * and rebinds the adapter to it.
     */
    BroadcastReceiver broadcastReceiver_Edit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Broadcast.photoCheck_broad)){
                imageItems = intent.getParcelableArrayListExtra("items");
                adapter.setData(imageItems);
            }
        }
    };

    @Override
    public boolean isShowTitleBar() { return true; }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.hedui));
        // The next button refuses an empty list. For ordertype 1 it asks for confirmation in a
        // popup; every other type goes straight to order submission.
        titleBar.addIcon(getString(R.string.nextstr), new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {
                //提交
                if ( imageItems.size() == 0){
                    Utils.showToast(mcontext,getString(R.string.toast_photo_null));
                }else {
                    if (CurrentStatic.currentOrder.ordertype == 1) {
                        showPopup();
                    }
                    else {
                        ActivityUtils.toOrderSubmit(mcontext,imageItems);
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photocheck);
        mcontext = this;
        txttitle  = findViewById(R.id.txttitle);
        txtPrice  = findViewById(R.id.txtprice);
        findViewById(R.id.txt_ok).setOnClickListener(this);
        findViewById(R.id.txt_delall).setOnClickListener(this);
        screentW  = Utils.getScreeWidth(this);
        UserId = UserUtils.getLoginUserId(mcontext);
        // The intent must carry "sel_items"; InitData iterates it without a null check.
        ArrayList<Item> items = getIntent().getExtras().getParcelableArrayList("sel_items");

        Broadcast.register_close_broadcast(broadcastReceiver,mcontext);
        Broadcast.register_broadcast_photocheck_edit(broadcastReceiver_Edit,mcontext);

        // Ordertypes 1 and 10 show the check prompt above the grid; all others leave that text
        // blank.
        if (CurrentStatic.currentOrder.ordertype == 1 ||
                CurrentStatic.currentOrder.ordertype == 10)
            txttitle.setText(getResources().getString(R.string.check_photo_str));
        else
            txttitle.setText("");

        // Runs before the grid is built, because InitData calls updateUi, which needs txtPrice and
        // the title bar found above. The adapter is then created over the already-filled list.
        InitData(items);

        recyclerView = findViewById(R.id.noScrollgridview);
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // spans to fill gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new hedui_adapter(PhotoCheck_Activity.this,imageItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends to imageItems rather than replacing it, so 3 existing photos plus 2 new picks give
     * 5, then refreshes the title and price. When shouldRotate is true, the stored size is
     * swapped, so a 4000x3000 item is recorded as 3000 wide and 4000 high, and later landscape
     * checks see the shape as shown.
     */
    void InitData(ArrayList<Item> items){
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);

            Uri uri = item.getContentUri();
            String imagePath = PathUtils.getPath(mcontext, uri);
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(imagePath);
            imageItem.setImageUri(uri);
            if (BitmapUtils.shouldRotate(imagePath)){
                imageItem.setWidth(item.height);
                imageItem.setHeight(item.width);
            }
            else {
                imageItem.setWidth(item.width);
                imageItem.setHeight(item.height);
            }

            imageItems.add(imageItem);
        }
        updateUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // New picks go to the end of both selectedItemCollection and imageItems in the same order,
        // keeping the two lists index-aligned for single deletes.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            ArrayList<Item> items = Matisse.obtainResultToItems(data);
            CurrentStatic.selectedItemCollection.addAll(items);
            InitData(items);
            adapter.setData(imageItems);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dims the window to alpha 0.6 while the popup is up; the dismiss listener restores 1.0
     * however the popup closes. Edit just closes the popup so the user can keep changing photos,
     * while OK submits the order without closing it.
     */
    public void showPopup() {
        View contentView = ((LayoutInflater) mcontext.getSystemService(LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dialog_photocheck, null);

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAtLocation((View) findViewById(R.id.relcontent), Gravity.CENTER, 0, 0);

        TextView edit = contentView.findViewById(R.id.txtedit);
        TextView ok = contentView.findViewById(R.id.txtok);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toOrderSubmit(mcontext,imageItems);
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha=1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_ok) {
            choosePhotos();
        } else if (id == R.id.txt_delall) {
            // Clears both lists together so later index-based deletes stay aligned, then recounts
            // so the title and price show zero.
            imageItems.clear();
            if (CurrentStatic.selectedItemCollection != null)
                CurrentStatic.selectedItemCollection.clear();
            adapter.notifyDataSetChanged();
            updateUi();
        }
    }

    void choosePhotos(){
        // Resets the pick limit to the default before opening the picker, since other screens may
        // have changed the shared value.
        CurrentStatic.maxPhotoCount = CurrentStatic.defalut_maxPhotoCount;
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if(granted){
                            // Unlike the photobook picker, this one sets order type 1, turns off
                            // the photo-count limit and passes the order's single price. The
                            // result comes back to onActivityResult.
                            Matisse.from(PhotoCheck_Activity.this)
                                    .choose(MimeType.ofImage(),false)
                                    .showSingleMediaType(true)
                                    .countable(true) //圖片顯示選中的數字, false 用勾选
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))//拍照的話，沒用
                                    .maxSelectable(CurrentStatic.maxPhotoCount) //圖片的選中量
                                    .setOrderType(1)
                                    .setLimiPhotoCount(false)
                                    .setIsShowPrice(false)
                                    .setSinglePrice(CurrentStatic.currentOrder.singleprice)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.RECTANGLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(300, 400, 1048576)) //过滤条件
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 列表中每个item的展示的大小
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) //设置 屏幕方向
                                    .originalEnable(false) // 隐藏 原图按钮
                                    .maxOriginalSize(1) //设置原图最大选择的图片数量
                                    .thumbnailScale(0.85f) //设置0.85的像素比
                                    .imageEngine(new GlideEngine()) //顶层使用Glide加载缓存图片
                                    .forResult(REQUEST_CODE_CHOOSE); //打开选择器，结果在onActivityResult()中处理
                        }else{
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

    void updateUi(){
        // photoCount is recomputed from the list on every change, and the title shows size and
        // count; for example, size 6 with 4 photos appends "(6:4张)" to the base title.
        CurrentStatic.currentOrder.photoCount = imageItems.size();
        String title =  getString(R.string.hedui) + "("+ CurrentStatic.currentOrder.size + ":" + CurrentStatic.currentOrder.photoCount + "张)";
        getTitleBar().setTitle(title);
        setPrice();
    }

    void setPrice(){
        // With singleprice 1.5 and 7 photos, price is 10.5, which rounds to 10.5 for display. With
        // freePrice 20, the remaining 9.5 is shown. Once the total reaches or exceeds freePrice,
        // the free-shipping text appears instead. The rounding by 100 hides float noise such as
        // 0.1 × 3 = 0.30000000000000004, which shows as 0.3.
        double maxfree = CurrentStatic.freePrice;
        double price = CurrentStatic.currentOrder.singleprice * CurrentStatic.currentOrder.photoCount;

        double price1 = Math.round(price * 100);
        double showPrice = price1 / 100;

        // the free-shipping difference uses the unrounded total
        double disPrice = maxfree - price;
        String pricestr = "";
        if (disPrice > 0){
            disPrice = Math.round(disPrice * 100);
            pricestr = "(还差"+disPrice/100 +"元免邮)";
        }
        else
            pricestr = "(已免邮)";

        txtPrice.setText("¥"+showPrice + pricestr);
    }

    /**
     * Grid adapter whose item count comes from mphotos. Binding, deletion and cropping act on the
     * outer imageItems list.
     */
    class hedui_adapter extends RecyclerView.Adapter<hedui_adapter.MyViewHolder>{

        private Context                             mcontext;
        private LayoutInflater                      inflater;
        private List<ImageItem>                     mphotos;

        public hedui_adapter(Context context,List<ImageItem> photos) {
            this.mcontext = context;
            inflater = LayoutInflater.from(context);
            this.mphotos = photos;
        }

        /**
         * Swaps the list reference and redraws everything; used after picker results and edit
         * broadcasts.
         */
        public void setData(List<ImageItem> photos){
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
            View view = inflater.inflate(R.layout.item_check,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final ImageItem item = imageItems.get(position);
            ViewGroup.LayoutParams lp = holder.img_photo.getLayoutParams();
            // Cells are half of the screen width minus 20dp. At 1080 px and density 3, that is
            // (1080 − 60) / 2 = 510. A landscape photo gets height 510 × ratio_X / ratio_Y, and a
            // portrait one the inverse. With a 3:4 ratio, that gives 382 and 680 in integer
            // arithmetic. Both ratio values must be non-zero.
            lp.width  = (screentW - Utils.dip2px(mcontext,20)) / 2;
            if (item.getWidth() > item.getHeight())
                lp.height =  lp.width * CurrentStatic.currentOrder.ratio_X / CurrentStatic.currentOrder.ratio_Y;
            else
                lp.height =  lp.width * CurrentStatic.currentOrder.ratio_Y / CurrentStatic.currentOrder.ratio_X;

            holder.img_photo.setLayoutParams(lp);

            RequestOptions options = null;
            // Order type 1 shows the whole photo inside the cell; other types crop to fill it.
            if (CurrentStatic.currentOrder.ordertype == 1)
                options = new RequestOptions().fitCenter();
            else
                options = new RequestOptions().centerCrop();
            Glide.with(mcontext).load(item.getReallyImgPath()).apply(options).into(holder.img_photo);

            holder.img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item's index now, not the bound position, which a quick second tap
                    // finds stale.
                    int index = imageItems.indexOf(item);
                    imageItems.remove(item);
                    // The length check skips the shared-list removal when that list is shorter
                    // than imageItems, for example after an edit broadcast replaced only
                    // imageItems.
                    if (index >= 0 && CurrentStatic.selectedItemCollection != null && CurrentStatic.selectedItemCollection.size() > index)
                        CurrentStatic.selectedItemCollection.remove(index);
                    notifyDataSetChanged();
                    updateUi();
                }
            });

            holder.itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Passes the position captured at bind time, which ImageClick uses to index
                   // imageItems.
                   ImageClick(position);
                }
            });
        }

        /**
         * Order type 3 disables cropping. A landscape item swaps the aspect ratio, so 3:4 becomes
         * 4:3. The item's saved matrix and crop rectangle are handed back to UCrop, so reopening
         * the cropper resumes the earlier crop. Output is capped at 8000 by 6000.
         */
        void ImageClick(int position){
            if (CurrentStatic.currentOrder.ordertype == 3)
                return;

            int ratioX = CurrentStatic.currentOrder.ratio_X;
            int ratioY = CurrentStatic.currentOrder.ratio_Y;
            ImageItem item = imageItems.get(position);
            if (item.getWidth() > item.getHeight()){
                //横向
                int temp = ratioX;
                ratioX = ratioY;
                ratioY = temp;
            }

            UCrop.Options options = new UCrop.Options();
            RectF mCurrentImageRect = new RectF(item.rect_Left,item.rect_Top,item.rect_Right,item.rect_Bottom);
            options.setHideBottomControls(true);
            UCrop.of(imageItems,position)
                    .withAspectRatio(ratioX,ratioY)
                    .withMaxResultSize(8000, 6000)
                    .withOptions(options)
                    .withSavedState(item.savedImageMatrixValues,mCurrentImageRect)
                    .withCropKeppAll(item.isAllPhoto_Crop())
                    .start(PhotoCheck_Activity.this);
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            private ImageView img_photo,img_del;
            private View itemview;

            /**
             * Looks up the photo, delete icon and clickable container once per holder, so binding
             * does no view searches.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                img_photo = itemView.findViewById(R.id.img_photo);
                img_del   = itemView.findViewById(R.id.img_del);
                itemview  = itemView.findViewById(R.id.itemview);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, and each must be unregistered here to avoid
        // leaking the activity.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver_Edit);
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
