/*
 * Builds a free-layout photo book one page at a time inside a square puzzle view, filling each
 * layout's slots with nine bundled demo bitmaps as placeholders. The radio group (2 to 9 photos)
 * and the horizontal layout list pick the layout; each choice updates the shared piece_count,
 * puzzle_type and theme_id and refills the view through initData. Tapping any piece asks for
 * storage permission, opens a one-image Matisse picker, compresses the result with Luban, loads it
 * with Glide and passes it to puzzle_view.replace. The previous and next buttons store the current
 * page in books and restore or rebuild the page they move to.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.PhotoBookFree_SinglePage;
import com.belsara.puzzle.PuzzleAdapter;
import com.belsara.puzzle.PuzzleUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;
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
import java.util.Hashtable;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PhotoBook_Free_Activity extends baseActivity implements View.OnClickListener{

    /**
     * 自由照片书
     */
    Context mcontext;
    SquarePuzzleView puzzle_view;
    RecyclerView rec_puzzlie;
    PuzzleAdapter puzzleAdapter;
    RadioGroup rg_piececount;


    /**
     * Number of slots on the current page. It starts at 2 to match the radio button checked first
     * in InitPieceCount, and it must not exceed 9 because initData reads that many entries from
     * template_pieces.
     */
    int piece_count = 2;
    /**
     * Set to 0 when the tapped layout is a SlantPuzzleLayout and 1 otherwise;
     * PuzzleUtils.getPuzzleLayout takes it together with piece_count and theme_id, and each saved
     * page keeps a copy.
     */
    int puzzle_type = 0;
    int theme_id = 0;
    /**
     * Filled once by InitTemplate with nine decoded bitmaps. The adapter shows them as previews,
     * and initData puts them into the view's slots in order.
     */
    final List<Bitmap> template_pieces = new ArrayList<>();
    /**
     * Page index to saved page. An entry is written only when the user leaves that page through
     * onClick, so a page never left has none.
     */
    Hashtable<Integer,PhotoBookFree_SinglePage> books = new Hashtable<>();
    /**
     * The page shown; the previous-page button stops at 0.
     */
    int currentPage = 0;

    /**
     * Matched in onActivityResult so that only this picker's result is handled.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("自由照片书");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        setContentView(R.layout.activity_photo_book__free);

        puzzle_view = findViewById(R.id.puzzle_view);

        // Width is half the screen and height is width*12/10 in integer math, so a 1080-pixel-wide
        // screen gives a view of 540 by 648.
        ViewGroup.LayoutParams lp = puzzle_view.getLayoutParams();
        lp.width = Utils.getScreeWidth(this) / 2;
        lp.height = lp.width * 12/10;
        puzzle_view.setLayoutParams(lp);

        rg_piececount = findViewById(R.id.rg_piececount);
        rec_puzzlie = findViewById(R.id.rec_puzzlie);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rec_puzzlie.setLayoutManager(llm);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        puzzleAdapter = new PuzzleAdapter();
        rec_puzzlie.setAdapter(puzzleAdapter);

        puzzle_view.setTouchEnable(true);
        puzzle_view.setNeedDrawLine(false);
        puzzle_view.setNeedDrawOuterLine(false);
        puzzle_view.setLineSize(0);
        puzzle_view.setLineColor(Color.GRAY);
        puzzle_view.setSelectedLineColor(Color.GRAY);
        puzzle_view.setHandleBarColor(Color.GRAY);
        puzzle_view.setAnimateDuration(300);

        // Every piece tap opens the picker and the position is ignored; the picked photo later
        // arrives at puzzle_view.replace.
        puzzle_view.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece newPiece, int position) {
                choosePhotos();
            }
        });


        puzzle_view.setPiecePadding(10.0f);

        // InitTemplate has to run first, because the next two calls end in initData, which indexes
        // into template_pieces.
        InitTemplate();
        InitPieceCount();
        InitPuzzleLay();


        findViewById(R.id.img_prepage).setOnClickListener(this);
        findViewById(R.id.img_nextpage).setOnClickListener(this);
    }

    void InitTemplate(){
        int[] resource_ids = new int[]{
                R.mipmap.demo1,
                R.mipmap.demo2,
                R.mipmap.demo3,
                R.mipmap.demo4,
                R.mipmap.demo5,
                R.mipmap.demo6,
                R.mipmap.demo7,
                R.mipmap.demo8,
                R.mipmap.demo9
        };

        // The bound of 9 equals the length of resource_ids; template_pieces ends up holding
        // indices 0 to 8.
        for(int i=0;i<9;i++){
            Bitmap bm = BitmapFactory.decodeResource(getResources(),resource_ids[i]);
            template_pieces.add(bm);
        }
    }


    void InitPieceCount() {
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
        // Adds one button per count from 2 to 9. The tag stores the count as an Integer so the
        // click handler can cast it back.
        for (int i = 2; i <= 9; i++) {
            // Inflated with a null parent, so the margins come only from the shared lp set on the
            // next line.
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
            rb.setLayoutParams(lp);
            rb.setText(i + "张");
            rb.setTag(i);
            rb.setTextColor(Color.parseColor("#555555"));
            rg_piececount.addView(rb);
            if (i == 2) {
                rg_piececount.check(rb.getId());
            }

            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = (int) v.getTag();
                    piece_count = count;
                    // Reloads the adapter with the layouts for the new count and shows the first
                    // one with placeholders. If PuzzleUtils returns null or an empty list, only
                    // piece_count changes.
                    List<PuzzleLayout> lay = PuzzleUtils.getPuzzleLayouts(piece_count);
                    if (lay != null && lay.size() > 0) {
                        puzzleAdapter.refreshData(lay, template_pieces);
                        puzzle_view.setPuzzleLayout(lay.get(0));
                        initData();
                    }
                }
            });
        }
    }

    void InitPuzzleLay(){
        List<PuzzleLayout> lay = PuzzleUtils.getPuzzleLayouts(piece_count);
        if (lay != null && lay.size() > 0) {
            puzzleAdapter.refreshData(lay, template_pieces);
            puzzle_view.setPuzzleLayout(lay.get(0));
            initData();

            // The item listener is attached only when the first load returned at least one layout.
            puzzleAdapter.setOnItemClickListener(new PuzzleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PuzzleLayout pl, int id) {
                    // Layout class gives the type: slant layouts map to 0 and every other layout
                    // to 1.
                    if (pl instanceof SlantPuzzleLayout) {
                        puzzle_type = 0;
                    } else {
                        puzzle_type = 1;
                    }
                    // The count comes from the layout's area count, so initData fills exactly that
                    // layout's slots; a 4-area layout loads demo bitmaps 0 to 3.
                    piece_count = pl.getAreaCount();
                    theme_id = id;
                    // The view gets a layout rebuilt from type, count and adapter id, not the
                    // tapped instance pl.
                    PuzzleLayout pl2 = PuzzleUtils.getPuzzleLayout(puzzle_type, piece_count, id);
                    puzzle_view.setPuzzleLayout(pl2);
                    initData();
                }
            });
        }
    }

    /**
     * Adds piece_count placeholders in order, starting at template_pieces index 0. Callers set the
     * layout first; onClick also clears the old pieces before calling it.
     */
    void initData(){
        for (int i=0;i<piece_count;i++) {
            puzzle_view.addPiece(template_pieces.get(i));
        }
    }

    /**
     * Requests write-storage permission first. On grant, Matisse opens for a single image and
     * takes the shared CurrentStatic.selectedItemCollection as its selection; on denial a toast is
     * shown. Errors from the permission stream are ignored.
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
                            SelectionCreator sc = Matisse.from(PhotoBook_Free_Activity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(1)
                                    .setOrderType(1)
                                    .isCrop(false)
                                    .cropStyle(CropImageView.Style.RECTANGLE)
                                    .isCropSaveRectangle(false)
                                    .addFilter(new GifSizeFilter(300, 400, 1024 * 1024))
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .originalEnable(false)
                                    .maxOriginalSize(1)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine());

                            sc.setSelCollection(CurrentStatic.selectedItemCollection);

                            sc.forResult(REQUEST_CODE_CHOOSE);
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with another request code, changes nothing.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            ArrayList<Item> list = Matisse.obtainResultToItems(data);
            // Only the first item is read, since the picker allows one selection.
            Item it = list.get(0);
            // The picked content URI is turned into a file path so Luban can load the file.
            File f = FileUtil.getFileByPath(PathUtils.getPath(mcontext,it.getContentUri()));
            compressWithLs(f);
        }
    }

    /**
     * Compresses the picked file into Utils.getPath(); files under the
     * CurrentStatic.defalut_maxPhotoSize threshold passed to ignoreBy are not compressed. The
     * onSuccess file is then shown in the puzzle.
     */
    private void compressWithLs(File f) {
        Luban
                .with(this)
                .load(f)
                .ignoreBy(CurrentStatic.defalut_maxPhotoSize)
                .setTargetDir(Utils.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs (the extension is checked case-insensitively) fail
                        // this predicate, so Luban does not compress them.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(final File file) {
                        // Glide decodes the compressed file as a Drawable and, once ready, hands
                        // it to puzzle_view.replace with an empty string as the second argument.
                        Glide.with(mcontext).load(file).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                                puzzle_view.replace(drawable, "");
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                    }
                }).launch();
    }


    /**
     * Both buttons snapshot the page being left into books under currentPage, then move the index
     * by one (not below page 0) and show the new page: its snapshot when it has one, else the first
     * layout for the current count with fresh templates.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Previous does nothing on page 0, while next always advances. For example, next on page 0
        // saves page 0, moves to 1 and, with no entry for 1, shows a fresh layout.
        if ((id == R.id.img_prepage && currentPage > 0) || id == R.id.img_nextpage) {
            //先保存
            PhotoBookFree_SinglePage sp = new PhotoBookFree_SinglePage();
            sp.piece_count = piece_count;
            sp.puzzle_type = puzzle_type;
            sp.theme_id = theme_id;
            // The saved page keeps the view's current piece list next to the count, type and theme
            // it was built with.
            sp.puzzlePieces = puzzle_view.getPuzzlePieces();
            books.put(currentPage,sp);
            // Moves down one page for previous and up one page for next.
            currentPage += id == R.id.img_prepage ? -1 : 1;

            if(books.containsKey(currentPage)){
                PhotoBookFree_SinglePage spg = books.get(currentPage);
                // Each saved piece keeps the layout it was drawn in, so the page comes back as it was left.
                piece_count = spg.piece_count;
                puzzle_type = spg.puzzle_type;
                theme_id = spg.theme_id;
                // Old pieces are cleared before the saved list is put in, and invalidate redraws
                // the view with it.
                puzzle_view.clearPieces();
                puzzle_view.puzzlePieces = spg.puzzlePieces;
                puzzle_view.invalidate();
            }
            else{
                //回到初始排列
                List<PuzzleLayout> lay = PuzzleUtils.getPuzzleLayouts(piece_count);
                if (lay != null && lay.size() > 0) {
                    puzzleAdapter.refreshData(lay, template_pieces);
                    puzzle_view.setPuzzleLayout(lay.get(0));
                    puzzle_view.clearPieces();
                    initData();
                }
            }
        }
    }
}
