/*
 * Builds a photo collage screen: nine bundled demo bitmaps fill the pieces of a puzzle layout,
 * which is chosen by piece count (two to nine) or by tapping a layout thumbnail, and tapping a
 * piece swaps in a user photo. A piece tap first requests storage permission and then opens the
 * Matisse picker. The one picked image comes back through onActivityResult, is compressed with
 * Luban, decoded by Glide and handed to the puzzle view. The title-bar save action writes the
 * puzzle view to a JPEG through FileUtils. The fields piece_count, puzzle_type and theme_id carry
 * the current layout choice between the radio group, the thumbnail list and initData.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belsara.base.MenuItem;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.puzzle.Callback;
import com.belsara.puzzle.FileUtils;
import com.belsara.puzzle.PuzzleAdapter;
import com.belsara.puzzle.PuzzleUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.GifSizeFilter;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 照片拼图
 */
public class Puzzle_Activity extends baseActivity {
    Context mcontext;
    /**
     * Demo bitmaps, decoded once in InitTemplate in resource order. initData takes the first
     * piece_count of them, so this list must be filled first and piece_count must not exceed its
     * nine entries.
     */
    final List<Bitmap> template_pieces = new ArrayList<>();
    RadioGroup rg_piececount;
    RecyclerView rec_puzzlie;
    PuzzleAdapter puzzleAdapter;

    PuzzleView puzzleView;

    /**
     * Current number of pieces. Both the radio buttons and a thumbnail tap overwrite it, and
     * initData loops this many times.
     */
    int piece_count = 2;//默认2张

    // 图片选择
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Set by a thumbnail tap: 0 for a slant layout and 1 for any other. It is passed with
     * piece_count and theme_id to PuzzleUtils.getPuzzleLayout.
     */
    int puzzle_type = 0;
    int theme_id = 0;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar mTitleBar) {
        mTitleBar.setTitle("点击照片可更换");
        // The save action asks for write-storage permission every time it is tapped. Only a
        // granted result saves; a denial ends with no toast.
        mTitleBar.addIcon("保存", new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                RxPermissions rxPermissions = new RxPermissions(Puzzle_Activity.this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Each save gets a fresh name from Utils.GetOrderUnique plus ".jpg",
                            // inside the pingtu folder that FileUtils.getNewFile resolves, and
                            // savePuzzle is given quality 100.
                            String name = Utils.GetOrderUnique() + ".jpg";
                            File newFile = FileUtils.getNewFile(mcontext, "pingtu", name);
                            FileUtils.savePuzzle(puzzleView, newFile, 100, new Callback() {
                                @Override
                                public void onSuccess(Uri uri, String uriString) {
                                    // 保存成功
                                    Utils.showToast(mcontext, "保存成功");
                                }

                                @Override
                                public void onFailed() {
                                    // 保存是失败
                                    Utils.showToast(mcontext, "保存失败");
                                }
                            });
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        mcontext = this;
        rg_piececount = findViewById(R.id.rg_piececount);
        rec_puzzlie = findViewById(R.id.rec_puzzlie);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rec_puzzlie.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        puzzleAdapter = new PuzzleAdapter();
        rec_puzzlie.setAdapter(puzzleAdapter);

        puzzleView = findViewById(R.id.puzzle_view);
//参数调整
        puzzleView.setTouchEnable(true);
        // Divider and outer lines are off and their size is 0, so the visible gaps between photos
        // come only from setPiecePadding(10) below.
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(0);
        puzzleView.setLineColor(Color.GRAY);
        puzzleView.setSelectedLineColor(Color.GRAY);
        puzzleView.setHandleBarColor(Color.GRAY);
        puzzleView.setAnimateDuration(300);
        // Every piece selection opens the photo picker. The chosen photo later reaches the view
        // through puzzleView.replace in compressWithLs.
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece piece, int position) {
                choosePhotos();
            }
        });

        puzzleView.setPiecePadding(10);

        // Templates must be decoded before InitPuzzleLay, which passes template_pieces to the
        // adapter and calls initData at once. The radio handlers set up in InitPieceCount read the
        // same list later.
        InitTemplate();
        InitPieceCount();
        InitPuzzleLay();
    }

    void InitTemplate() {
        // Nine resources, matching the highest count (9) that InitPieceCount offers, so initData
        // can fill every piece for any count picked in the radio group.
        int drawableIds[] = {R.mipmap.demo1, R.mipmap.demo2, R.mipmap.demo3, R.mipmap.demo4, R.mipmap.demo5, R.mipmap.demo6, R.mipmap.demo7, R.mipmap.demo8, R.mipmap.demo9};

        for (int i = 0; i < drawableIds.length; i++) {
            Resources resource = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resource, drawableIds[i]);
            template_pieces.add(bitmap);
        }
    }

    void InitPieceCount() {
        RadioGroup.LayoutParams radioparams = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 6dp left margin converted to pixels; this one params object is shared by all eight
        // buttons.
        radioparams.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
        // Builds eight buttons, for 2 through 9 pieces. Each stores its count in its tag, and the
        // click handler reads the tag back as an int.
        for (int i = 2; i <= 9; i++) {
            RadioButton rb_piece = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
            rb_piece.setLayoutParams(radioparams);
            rb_piece.setText(i + "张");
            rb_piece.setTag(i);
            rb_piece.setTextColor(Color.parseColor("#555555"));
            rg_piececount.addView(rb_piece);
            // Pre-checks the "2" button so the selection matches the starting piece_count of 2.
            if (i == 2) {
                rg_piececount.check(rb_piece.getId());
            }
            rb_piece.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pcount = (int) v.getTag();
                    // piece_count changes before the layout check. If PuzzleUtils returns no
                    // layouts for this count, the field still changes while the view keeps its old
                    // layout.
                    piece_count = pcount;
                    List<PuzzleLayout> puzzleLayouts = PuzzleUtils.getPuzzleLayouts(piece_count);
                    if (puzzleLayouts != null && puzzleLayouts.size() > 0) {
                        puzzleAdapter.refreshData(puzzleLayouts, template_pieces);
                        // The first layout for the new count becomes the active one, and initData
                        // then fills it with the template bitmaps.
                        puzzleView.setPuzzleLayout(puzzleLayouts.get(0));

                        initData();
                    }
                }
            });
        }
    }

    /**
     * Shows the layouts for the starting piece_count, activates the first one and registers the
     * thumbnail click handler. The handler is registered only when this first lookup returns
     * layouts.
     */
    void InitPuzzleLay() {
        List<PuzzleLayout> puzzleLayouts = PuzzleUtils.getPuzzleLayouts(piece_count);
        if (puzzleLayouts != null && puzzleLayouts.size() > 0) {
            puzzleAdapter.refreshData(puzzleLayouts, template_pieces);
            puzzleView.setPuzzleLayout(puzzleLayouts.get(0));

            initData();

            puzzleAdapter.setOnItemClickListener(new PuzzleAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(PuzzleLayout puzzleLayout, int theme_id_) {
                    // A slant layout maps to type 0 and any other to 1. For example, tapping a
                    // non-slant thumbnail with four areas and theme 3 rebuilds through
                    // getPuzzleLayout(1, 4, 3).
                    if (puzzleLayout instanceof com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout) {
                        puzzle_type = 0;
                    } else {
                        puzzle_type = 1;
                    }
                    // The tapped layout's area count becomes piece_count. A fresh layout is then
                    // built from type, count and theme instead of the tapped instance being set
                    // directly.
                    piece_count = puzzleLayout.getAreaCount();
                    theme_id = theme_id_;
                    PuzzleLayout puzzleLayout_ = PuzzleUtils.getPuzzleLayout(puzzle_type, piece_count, theme_id_);
                    puzzleView.setPuzzleLayout(puzzleLayout_);

                    initData();
                }
            });
        }
    }

    /**
     * Adds template bitmaps 0 through piece_count-1 in order; for example, piece_count 3 adds
     * demo1, demo2 and demo3. A count above the nine loaded templates would index past the list.
     */
    void initData() {
        for (int i = 0; i < piece_count; i++) {
            puzzleView.addPiece(template_pieces.get(i));
        }
    }

    /**
     * Requests write-storage permission, then opens the Matisse picker for one still image with
     * capture and cropping turned off. A denial shows the permission_request_denied toast instead.
     */
    void choosePhotos() {
        RxPermissions rxPermissions = new RxPermissions(Puzzle_Activity.this); // where this is an Activity or Fragment instance
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(Boolean aBoolean) {
                                   if (aBoolean) {
                                       // maxSelectable(1) means the result holds a single item,
                                       // which onActivityResult reads at index 0. The GIF filter's
                                       // last argument works out to 1*1024*1024 = 1,048,576.
                                       SelectionCreator creator = Matisse.from(Puzzle_Activity.this)
                                               .choose(MimeType.ofImage(), false)
                                               .showSingleMediaType(true)
                                               .countable(true)
                                               .capture(false)
                                               .captureStrategy(
                                                       new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                               .maxSelectable(1)
                                               .setOrderType(1)
                                               .isCrop(false)
                                               .cropStyle(CropImageView.Style.RECTANGLE)// 矩形选框、圆形选框
                                               .isCropSaveRectangle(false)// 裁剪后的图片保存为矩形、圆形
                                               .addFilter(new GifSizeFilter(300, 400, 1 * 1024 * 1024)) // 好像是过滤gif
                                               .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                               .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                               .originalEnable(false)
                                               .maxOriginalSize(1)
                                               .thumbnailScale(0.85f) // 缩略图比例，看屏幕大小
                                               .imageEngine(new GlideEngine())
                                               ;
                                       // The picker uses the selection collection shared through
                                       // CurrentStatic, which SecondIndex_Activity clears before
                                       // it opens another screen.
                                       creator.setSelCollection(CurrentStatic.selectedItemCollection);
                                       // The reply arrives in onActivityResult under
                                       // REQUEST_CODE_CHOOSE.
                                       creator.forResult(REQUEST_CODE_CHOOSE);  // 带数据返回,用onActivityResult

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
                           }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code together with RESULT_OK is handled, so a cancelled pick
        // leaves the puzzle unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Item> selected_items = Matisse.obtainResultToItems(data);
            Item item = selected_items.get(0);
            // The content URI is resolved to a filesystem path so that Luban can load it as a
            // File.
            String path = PathUtils.getPath(mcontext, item.getContentUri());
            compressWithLs(FileUtil.getFileByPath(path));
        }

    }

    /**
     * Compresses the picked file into Utils.getPath(), then has Glide load the output and passes
     * the drawable to the puzzle view. A compression error shows the error_operate toast.
     */
    private void compressWithLs(File file) {
        Luban.with(this)
                .load(file)
                .ignoreBy(1 * 1024)// 图片大小不大于1024k，不压缩
                .setTargetDir(Utils.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returns false for empty paths and for names ending in .gif in any letter
                        // case; for example, "IMG.GIF" lowercases to "img.gif".
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        Glide.with(mcontext).load(file).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // Runs only after Glide has decoded the compressed file, so the
                                // swap happens asynchronously, some time after the picker closes.
                                puzzleView.replace(resource, "");
                            }
                        });

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.showToast(mcontext, R.string.error_operate);
                    }
                }).launch();
    }

    /**
     * The lifecycle overrides add nothing to the base class behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
