/*
 * Lets the user compose a picture from a base photo in imgphoto with movable text and image
 * stickers layered on a StickerView, then save it as a JPEG. The bottom buttons all go through
 * onClick: one adds a text sticker through the showPopup editor, one picks an image sticker from
 * ImageText_TagActivity, one clears the stickers, and one replaces the base photo through the
 * Matisse picker. Both pickers report back in onActivityResult. Clicking an existing text sticker
 * reopens the same editor to replace that sticker. The editor changes only pending colour and
 * alpha fields and copies them into the committed fields on a confirmed, non-empty entry, so each
 * new popup starts from the last confirmed style.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belsara.base.MenuItem;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.puzzle.FileUtils;
import com.belsara.sticker.BitmapStickerIcon;
import com.belsara.sticker.DeleteIconEvent;
import com.belsara.sticker.DrawableSticker;
import com.belsara.sticker.Sticker;
import com.belsara.sticker.StickerView;
import com.belsara.sticker.TextSticker;
import com.belsara.sticker.ZoomIconEvent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.CurrentStatic;
import com.zf.ctrl.ColorBar;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ImageTextActivity extends baseActivity implements View.OnClickListener {
    private static final String TAG = "ImageTextActivity";
    Context mcontext;
    PopupWindow mPopupWindow;
    ImageView imgphoto;
    private StickerView stickerView;
    /**
     * Text the editor opens with; AddText resets it to "" for a new sticker, and a click on a text
     * sticker loads that sticker's text.
     */
    private String CurrentText = "";
    /**
     * Committed style of the last confirmed text sticker: the alphas are drawable and text alpha
     * values that also set the seek bar positions, and the colours are ARGB ints used as tint
     * filters.
     */
    private int alpha_back = 250;
    private int alpha_text = 250;
    private int color_back = Color.parseColor("#4F4F4F");
    private int color_text = Color.parseColor("#FFFFFF");
    /**
     * Receives images that Glide loads after ImageText_TagActivity returns a URL; each finished
     * load adds one DrawableSticker to the sticker view.
     */
    SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            stickerView.addSticker(new DrawableSticker(resource));
        }
    };
    public static final int PERM_RQST_CODE = 110;
    /**
     * Request code for the Matisse photo picker, distinct from the code 1 that AddImg uses for the
     * sticker picker.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("图片可更换,拖动,缩放");
        // The save icon first asks for storage write permission; when it is denied nothing is
        // written and no message is shown.
        titleBar.addIcon("save", R.mipmap.save, new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                RxPermissions rxPermissions = new RxPermissions(ImageTextActivity.this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean b) {
                                if (b) {
                                    // The name is Utils.GetOrderUnique plus ".jpg", placed under
                                    // "imagetext" by FileUtils; a null file skips the save and
                                    // shows only a failure toast.
                                    String file_name = Utils.GetOrderUnique();
                                    String fullfilename = file_name + ".jpg";
                                    File savefile = FileUtils.getNewFile(mcontext, "imagetext", fullfilename);
                                    if (savefile != null) {
                                        stickerView.save(savefile);
                                        Utils.showToast(mcontext, "已保存到:" + savefile.getAbsolutePath());
                                    } else {
                                        Utils.showToast(mcontext, "保存失败");
                                    }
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
        });
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagetext);
        mcontext = this;

        stickerView = findViewById(R.id.sticker_view);
        imgphoto = findViewById(R.id.imgphoto);
        // Stickers start unlocked so they can be dragged and scaled right away.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // A click on the sticker view clears any lock set through Lock, so the stickers become
        // editable again.
        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setLocked(false);

            }
        });
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Only text stickers open the editor, and image stickers ignore the click. The
                // sticker's own wrap flag is passed on so the replacement keeps its layout mode,
                // and its text pre-fills the edit box.
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    boolean iswrap = textSticker.getWrapContent();
                    CurrentText = textSticker.getText();
                    showPopup(true, iswrap);
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }
        });
        // All four bottom buttons share this activity's onClick, which dispatches on the view id.
        this.findViewById(R.id.txt_text).setOnClickListener(this);
        this.findViewById(R.id.txt_tuding).setOnClickListener(this);
        this.findViewById(R.id.txt_clean).setOnClickListener(this);
        this.findViewById(R.id.txt_change).setOnClickListener(this);
    }

    /**
     * Requests storage permission, then opens Matisse for a single still image with capture and
     * cropping turned off; a denial shows a toast instead. The pick comes back under
     * REQUEST_CODE_CHOOSE.
     */
    void choosePhotos() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean b) {
                        if (b) {
                            SelectionCreator creator = Matisse.from(ImageTextActivity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(1)
                                    .setOrderType(1)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.RECTANGLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(300, 400, 1048576))
                                    .gridExpectedSize(mcontext.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .originalEnable(false).thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine());
                            // The picker is given the selection collection held statically in
                            // CurrentStatic rather than a fresh one.
                            creator.setSelCollection(CurrentStatic.selectedItemCollection);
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
        // Code 1 is the sticker picker started by AddImg, which answers with result code 1 plus a
        // "url" extra; any other result, such as leaving with back, adds nothing.
        if (requestCode == 1) {
            if (resultCode == 1) {
                String url = data.getStringExtra("url");
                Glide.with(this)
                        .load(url)
                        .into(simpleTarget);
            }

        } else if (requestCode == REQUEST_CODE_CHOOSE) {
            if (resultCode == RESULT_OK) {
                // A new base photo first clears every existing sticker, so stickers placed over
                // the old photo are not carried over.
                stickerView.removeAllStickers();
                // maxSelectable(1) limits the result to one item, so the first entry is the chosen
                // image.
                List<Item> items = Matisse.obtainResultToItems(data);
                Item item = items.get(0);
                if (item != null)
                    Glide.with(mcontext).load(item.getContentUri()).into(imgphoto);
            }
        }
    }

    public void RemoveAll() {
        stickerView.removeAllStickers();
    }

    /**
     * Flips the sticker view's lock; a later click on the view undoes it through the click
     * listener set in onCreate.
     */
    public void Lock(View view) {
        stickerView.setLocked(!stickerView.isLocked());
    }

    public void AddImg() {
        Intent intent = new Intent(mcontext, ImageText_TagActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Clearing CurrentText makes the editor open blank with its placeholder, and false for the
     * update flag means the result is added as a new sticker and not swapped for a selected one.
     */
    public void AddText() {
        CurrentText = "";
        showPopup(false, false);
    }

    //   wrap: false=普通文字，true=自动排版
    public void showPopup(final boolean isupdate, final boolean isWrapContent) {
        // Builds a fresh popup on every call, so no widget state survives an earlier edit; only
        // this activity's fields carry over.
        View contentView = ((LayoutInflater) mcontext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_text, null);

        // Focusable lets the EditText take the keyboard, the background drawable lets touches
        // outside close it, and ADJUST_RESIZE shrinks the content when the keyboard opens.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Dims the activity window to 0.6 opacity behind the popup; the dismiss listener at the
        // end restores it to 1, and the close button, OK and outside touches all end in dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View rootView = findViewById(R.id.activity_main);
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        View imgclose = contentView.findViewById(R.id.imgclose);
        TextView txtcontent = contentView.findViewById(R.id.txtcontent);
        final EditText edittext = contentView.findViewById(R.id.edittext);
        TextView txtok = contentView.findViewById(R.id.txtok);
        SeekBar seekbar_color_back = contentView.findViewById(R.id.seekbar_color_back);
        seekbar_color_back.getThumb().setColorFilter(Color.parseColor("#ec6a88"), PorterDuff.Mode.SRC_ATOP);
        SeekBar seekbar_color_text = contentView.findViewById(R.id.seekbar_color_text);
        seekbar_color_text.getThumb().setColorFilter(Color.parseColor("#ec6a88"), PorterDuff.Mode.SRC_ATOP);
        ColorBar colorBar_text = contentView.findViewById(R.id.colorBar_text);
        ColorBar colorBar_back = contentView.findViewById(R.id.colorBar_back);
        // The preview and both seek bars start from the last committed colours and alphas, which
        // are used as 0–255 alpha values; so do the pending edits, dropping those of a closed popup.
        alpha_back_temp = alpha_back;
        alpha_text_temp = alpha_text;
        color_back_temp = color_back;
        color_text_temp = color_text;
        // The preview mirrors the committed style: background tint and alpha, then the text colour
        // with its alpha replaced through withAlpha, e.g. 0xFFFFFFFF with alpha 250 becomes
        // 0xFAFFFFFF. The seek bars are positioned before their listeners are attached, so these
        // setProgress calls fire no callback.
        txtcontent.getBackground().setColorFilter(color_back, PorterDuff.Mode.SRC_ATOP);
        txtcontent.getBackground().setAlpha(alpha_back);
        seekbar_color_back.setProgress(alpha_back);

        txtcontent.setTextColor(color_text);
        txtcontent.setTextColor(txtcontent.getTextColors().withAlpha(alpha_text));
        seekbar_color_text.setProgress(alpha_text);
        // A blank CurrentText shows a placeholder in the preview and leaves the edit box empty;
        // otherwise both start with the existing text.
        if (CurrentText == "") {
            txtcontent.setText("请输入内容");
        } else {
            txtcontent.setText(CurrentText);
            edittext.setText(CurrentText);
        }

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Tapping the preview moves focus to the edit box and opens the soft keyboard.
        txtcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edittext.setFocusable(true);
                edittext.setFocusableInTouchMode(true);
                edittext.requestFocus();
                InputMethodManager im = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(edittext, 0);
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied into the preview, so clearing the box leaves the preview
                // empty and does not bring the placeholder back.
                txtcontent.setText(edittext.getText().toString());
            }
        });
        colorBar_back.setOnColorChangerListener(new ColorBar.ColorChangeListener() {
            @Override
            public void colorChange(int color) {
                // Colour and alpha changes touch only the pending fields and the preview; nothing
                // reaches a sticker until OK.
                color_back_temp = color;
                txtcontent.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        });
        colorBar_text.setOnColorChangerListener(new ColorBar.ColorChangeListener() {
            @Override
            public void colorChange(int color) {
                color_text_temp = color;
                txtcontent.setTextColor(color);
            }
        });

        seekbar_color_back.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The progress value is applied directly as the background drawable's alpha.
                alpha_back_temp = progress;
                txtcontent.getBackground().setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbar_color_text.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                alpha_text_temp = progress;
                // withAlpha keeps the current text colour and swaps only its alpha for the
                // progress value.
                txtcontent.setTextColor(txtcontent.getTextColors().withAlpha(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        txtok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = edittext.getText().toString();
                // An empty entry just closes the popup: no sticker is added or replaced, and the
                // pending style is dropped.
                if (TextUtils.isEmpty(text)) {
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    return;
                }
                // Committing the pending style here makes it the starting style of the next popup.
                alpha_back = alpha_back_temp;
                alpha_text = alpha_text_temp;
                color_back = color_back_temp;
                color_text = color_text_temp;
                TextSticker sticker = new TextSticker(mcontext);
                sticker.setText(text);
                sticker.setWrapContent(isWrapContent);
                // The background comes from sticker_tag with the committed alpha and tint, while
                // the text colour and text alpha are set on the sticker itself.
                sticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_tag));
                sticker.getDrawable().setAlpha(alpha_back);
                sticker.getDrawable().setColorFilter(color_back, PorterDuff.Mode.SRC_ATOP);
                sticker.setTextColor(color_text);
                sticker.setAlpha(alpha_text);
                sticker.setMaxTextSize(14f);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // Width and text fit are computed last, after the text, wrap mode and the 14f size
                // cap are in place.
                sticker.setRectWidth();
                sticker.resizeText();
                // An edit replaces the selected sticker only when that sticker is a TextSticker;
                // if no text sticker is selected, the new sticker is not placed at all. A new
                // entry is always added on top.
                if (isupdate) {
                    if (stickerView.getCurrentSticker() != null) {
                        if (stickerView.getCurrentSticker() instanceof TextSticker) {
                            stickerView.replace(sticker);
                            stickerView.invalidate();
                        }
                    }
                } else {
                    stickerView.addSticker(sticker);
                }

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Restores full window opacity however the popup closes.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Pending style edited by the open popup; the starting values equal the committed defaults.
     */
    int alpha_back_temp = 250;
    int alpha_text_temp = 250;
    int color_back_temp = Color.parseColor("#4F4F4F");
    int color_text_temp = Color.parseColor("#FFFFFF");


    /**
     * Installs two corner controls on the sticker view, a delete icon at the top left and a scale
     * icon at the bottom right, each bound to its icon event.
     */
    void setTextProperty() {
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.mipmap.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.mipmap.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));
    }


    /**
     * txt_change replaces the base photo, while the other three buttons act on stickers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_text:
                AddText();
                break;
            case R.id.txt_tuding:
                AddImg();
                break;
            case R.id.txt_clean:
                RemoveAll();
                break;
            case R.id.txt_change:
                choosePhotos();

                break;
        }
    }
}
