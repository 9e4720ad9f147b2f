/*
 * Drives the ID-photo product page on top of baseActivity_PrintDesc, filling it from an IndexMenu
 * passed as the "indexmenu" extra (href, title, order type and three banners) plus fixed texts.
 * When the base page calls showPopup, a logged-out user is sent to login and a logged-in user goes
 * through storage permission into a picker capped at one photo. A successful pick replaces
 * CurrentStatic.selectedItemCollection and CurrentStatic.currentOrder with a fresh order, then
 * starts PhotoCheck_Activity_ZJZ with the selection under "sel_items". mPopupWindow is dismissed
 * on the back key and on destroy whenever it is set.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;
import com.belsara.element.Order_Child;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.ui.widget.CropImageView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PhotoPrintDesc_ZJ_Activity extends baseActivity_PrintDesc {

    private static final int REQUEST_CODE_CHOOSE = 23;
    Context mcontext;
    PopupWindow mPopupWindow;
    IndexMenu indexMenu;

    Long UserId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(PhotoPrintDesc_ZJ_Activity.this);
        mcontext = this;

        // A missing menu leaves the base page's href, title and order type unset.
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            String href = indexMenu.href;
            setHref_basePage(href);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
        }

        setChoosed_basePage("请选择");
        setPrice_basePage("¥ 5-10/张");

        // Without a menu an empty banner list is passed.
        List<String> banners = new ArrayList<>();
        if (indexMenu != null) {
            banners.add(indexMenu.banner1);
            banners.add(indexMenu.banner2);
            banners.add(indexMenu.banner3);
        }
        setBanners(banners);
    }


    @Override
    public void setTitleTop(TextView titleTop) {
        titleTop.setText("证件照");
    }


    @Override
    public void setPostDesc(TextView desc) {
        desc.setText("满40元免邮");
    }

    @Override
    public void setBtnText(TextView txt) {
        txt.setText("选择照片");
    }

    /**
     * Reads the user id again on each call, so a login finished since onCreate takes effect; an id
     * of 0 leads to the login screen instead of the picker.
     */
    @Override
    public void showPopup() {
        UserId = UserUtils.getLoginUserId(mcontext);

        if (UserId == 0) ActivityUtils.toLogin(mcontext, 1);
        else
            choosePhotos();
    }


    void choosePhotos() {
        // This product takes a single photo, unlike the shared default used elsewhere.
        CurrentStatic.maxPhotoCount = 1;

        RxPermissions rxPermissions = new RxPermissions(PhotoPrintDesc_ZJ_Activity.this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {

                            SelectionCreator creator = Matisse.from(PhotoPrintDesc_ZJ_Activity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(CurrentStatic.maxPhotoCount)
                                    .setOrderType(11)
                                    .setLimiPhotoCount(false)
                                    .setIsShowPrice(true)
                                    .setSinglePrice(CurrentStatic.currentOrder == null ? 0 : CurrentStatic.currentOrder.singleprice)
                                    .setFreePrice(CurrentStatic.freePrice)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.RECTANGLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(600, 800, 1 * Filter.M))
                                    .gridExpectedSize(
                                            PhotoPrintDesc_ZJ_Activity.this.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .originalEnable(false)
                                    .maxOriginalSize(1)
                                    .thumbnailScale(1.0f)
                                    .imageEngine(new GlideEngine());


                            creator.setSelCollection(CurrentStatic.selectedItemCollection);//传递上次照片集合，
                            creator.forResult(REQUEST_CODE_CHOOSE);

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            // The returned selection replaces the shared collection outright rather than being
            // appended.
            CurrentStatic.selectedItemCollection = Matisse.obtainResultToItems(data);

            // Each pick starts a new order, dropping any earlier order state; ordertype is copied
            // only when a menu was supplied.
            CurrentStatic.currentOrder = new Order_Child();
            if (indexMenu != null)
                CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
            CurrentStatic.currentOrder.indexMenu = indexMenu;


            Intent intent = new Intent(PhotoPrintDesc_ZJ_Activity.this, PhotoCheck_Activity_ZJZ.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sel_items", CurrentStatic.selectedItemCollection);//传递选择的图片集合
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Dismisses the popup if present, then falls through to the default handling, so back
        // still proceeds as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before the activity itself is torn down.
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        super.onDestroy();
    }
}
