/*
 * Lets the user write a comment on one order item, attach up to four pictures, and publish it. The
 * order passed in the intent fills the header row, and the add button asks for storage permission
 * before opening the Matisse picker. Picked pictures are appended to files and shown by
 * GridAdapter. Publishing with no pictures sends one multipart post; otherwise each file is
 * compressed with Luban and uploaded in turn, chained through currentImageIndex and the commentid
 * each reply returns. After the last successful post, updateChildOrder marks the item and, when
 * parid is set, broadcasts the completed status before finishing.
 */
package com.belsara.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Order_Child;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.constant.status;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.compress.FileUtil;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;
import com.zhihu.matisse.internal.utils.PathUtils;
import com.zhihu.matisse.listener.OnSelectedListener;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class Comment_Publish_Activity extends baseActivity implements View.OnClickListener {
    /**
     * Passed to forResult when the picker opens and matched in onActivityResult to pick out its
     * result.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    EditText editcontent;
    private GridAdapter adapter;
    private GridView noScrollgridview;
    /**
     * Created anew on each publish tap and dismissed at every end of the upload chain, success or
     * failure.
     */
    Ctrl_Wating loadingDia;
    byte[] mContent;
    Context mContext;
    /**
     * Parent order id from the intent; when non-empty, a successful comment also sends the order
     * update and close broadcasts.
     */
    String parid="";

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getResources().getString(R.string.order_comment));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_publish);
        mContext=this;
        findViewById(R.id.txtok).setOnClickListener(this);
        findViewById(R.id.txtadd).setOnClickListener(this);
        userId= UserUtils.getLoginUserId(mContext);
        // Every post and the final update read order.id without a null check, so publishing relies
        // on the "order" extra having been passed.
        order= (Order_Child) getIntent().getSerializableExtra("order");
        parid = getIntent().getStringExtra("parid");
        if(order!=null){
            ImageView imgpreview=findViewById(R.id.imgpreview);
            TextView txttype=findViewById(R.id.txttype);
            TextView txtdetail=findViewById(R.id.txtdetail);
            TextView txtprice=findViewById(R.id.txtprice);
            TextView txtphotocount=findViewById(R.id.txtphotocount);
            // Only the cover is guarded; without one the preview keeps the image from the layout
            // and Glide is not called.
            if(order.cover!=null){
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.default_photo)
                        .error(R.mipmap.default_photo).priority(Priority.HIGH);
                Glide.with(mContext).load( order.cover).apply(options).into(imgpreview);
            }
            txttype.setText(order.orderTypeName);
            txtdetail.setText(order.size+" "+order.material+" "+order.paper);
            txtprice.setText("¥"+order.singleprice);
            txtphotocount.setText("x"+order.photoCount);
        }
        editcontent=findViewById(R.id.editcontent);
        noScrollgridview = findViewById(R.id.noScrollgridview);
        // A transparent selector, so tapped tiles show no highlight.
        noScrollgridview.setSelector(new ColorDrawable(0));
        // The adapter reads files directly, so any change to that list must be followed by
        // notifyDataSetChanged.
        adapter = new GridAdapter(mContext);
        noScrollgridview.setAdapter(adapter);
    }




    /**
     * 选择图片
     */
    void ChoosePhoto(){
        // The picker cap shrinks with what is already held: with one file in files, maxSelectable
        // is 4 - 1 = 3. The add button only calls this when fewer than four are held, so the cap
        // is at least 1. The listener only logs; the chosen items are read in onActivityResult.
        Matisse.from(this)
                //选择图片或视频或全部 MimeType.ofAll(), MimeType.ofImage(),MimeType.ofVideo()
                .choose(MimeType.ofAll(), false)
                //是否只显示选择的类型的缩略图，就不会把所有图片视频都放在一起，而是需要什么类型选择展示什么
                .showSingleMediaType(true)
                //有序选择图片 123456...
                .countable(true)
                .capture(false)
                .captureStrategy(
                        new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                .maxSelectable(maxPhotoCount-files.size())
                //选择照片时是否显示裁剪框
                .isCrop(true)
                //设置裁剪框的样式 圆形或者矩形
                .cropStyle(CropImageView.Style.CIRCLE)
                //裁剪的图片是否保存为矩形
                .isCropSaveRectangle(false)
                //设置过滤器  过滤图片尺寸 最小（宽,高） 最大（宽,高）最大尺寸
                .addFilter(new GifSizeFilter(600, 400, 1048576))
                //列表中显示的图片大小
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                //图片显示方向 竖屏还是横屏
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                //是否加载原图选项，不能单独加载原图   参数 是否显示已选图片的大小
                .originalEnable(false)
                //选择原图的最大值
                .maxOriginalSize(1)
                //页面缩放比 显示多少个图片
                .thumbnailScale(0.85f)
                //切换引擎
                .imageEngine(new GlideEngine())
                //选择事件
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                        if (uriList != null && uriList.size() > 0 && pathList != null && pathList.size() > 0) {
                            Log.d("Leo", uriList.size()+ " " + String.valueOf(uriList.get(0)) +" " +
                                    pathList.size() + " " + pathList.get(0));
                        }
                    }
                })
                .forResult(REQUEST_CODE_CHOOSE);//回调值
    }
    /**
     * Picked pictures in pick order; the grid, the picker cap and the upload loop all index this
     * list.
     */
    List<File> files = new ArrayList<>();
    /**
     * Limit on attached pictures, used by the add button, the picker cap and the grid count.
     */
    int maxPhotoCount = 4;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returned content Uri is resolved to a file path and wrapped in a File. It is
        // appended after the ones already held, and then the grid is redrawn.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<Item> items = Matisse.obtainResultToItems(data);
            for (Item item : items) {
                File f = FileUtil.getFileByPath(PathUtils.getPath(mContext,item.getContentUri()));
                files.add(f);
            }
            adapter.notifyDataSetChanged();
        }
    }
    public String getReadableFileSize(long size) {
        // Zero and negative sizes stop here because log10 has no finite value for them.
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 below size: for 1536 bytes, log10(1536)/log10(1024) ≈
        // 1.06 truncates to 1, so the result is 1536/1024 formatted as "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    Long userId;
    Order_Child order;


    /**
     * Last step of a publish: a GET with status "1" for this child order. On success it returns
     * RESULT_OK to the caller and closes the screen; on failure the screen stays and a "comment
     * failed" toast is shown.
     */
    void updateChildOrder(){
        GetRequest getRequest = OkGo.<String>get(netType.http_url).tag(this)
                .params("type",netType.get_updatechildorder_comment)
                .params("userid",""+userId)
                .params("parid",parid)
                .params("orderid",""+order.id)
                .params("status", "1");
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(loadingDia!=null){
                    loadingDia.dismiss();
                }

                Utils.showToast(mContext,getResources().getString(R.string.comment_suc));
                setResult(RESULT_OK);
                // With a parent order id, an Order_Update broadcast carrying status.completed and
                // a close broadcast are sent before finishing.
                if(!TextUtils.isEmpty(parid)){
                    Intent intent=new Intent("Order_Update");
                    intent.putExtra("orderstatus", status.completed);
                    Broadcast.send_OrderUpdate_broadcast(mContext,intent);
                    Broadcast.send_close_broadcast(mContext);
                }
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                if(loadingDia!=null){
                    loadingDia.dismiss();
                }
                Utils.showToast(mContext,"评价失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txtok:
                // Only a fully empty string is refused; text made only of spaces passes.
                if(editcontent.getText().toString().equals("")){
                    Utils.showToast(mContext, getString(R.string.comment_error));
                    return;
                }
                // The "publishing, please wait" dialog is shown before branching, so both paths
                // are responsible for closing it.
                loadingDia=new Ctrl_Wating(mContext,"正在发布,请稍侯",R.anim.loading_rotate);
                loadingDia.show();
                // Without pictures the comment goes out in one post; otherwise the
                // compress-and-upload chain starts at currentImageIndex.
                if(files==null||files.size()==0){

                    addComment_noImage();
                }else
                    compressWithLs();
                break;
            case R.id.txtadd:
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean) {
                                    // At four pictures the picker is not opened and a "at most 4
                                    // photos" toast is shown instead.
                                    if(files.size()>=maxPhotoCount){
                                        Utils.showToast(mContext,"最多只能上传4张照片");
                                    }else
                                        ChoosePhoto();
                                } else {
                                    Toast.makeText(Comment_Publish_Activity.this, R.string.permission_request_denied, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // Runs right after subscribing, without waiting for the permission answer.
                CurrentStatic.currentOrder=null;
                break;
        }
    }
    /**
     * Position in files of the picture being sent. Only a successful upload advances it and
     * nothing resets it, so a second publish tap after a failure starts again at the picture that
     * failed.
     */
    int currentImageIndex=0;
    /**
     * Compresses the single picture at currentImageIndex and hands it to uploadImg, which calls
     * back here for the next one. Pictures under 300 KB are left as they are because of ignoreBy.
     */
    private void compressWithLs() {
        File file = files.get(currentImageIndex);
        Luban.with(this)
                .load(file)
                .ignoreBy(300)
                .setTargetDir(Utils.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // GIFs and empty paths return false, so Luban skips compressing them.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed copy in Utils.getPath() is uploaded, not the picked file.
                        uploadImg(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The image is sent as it is, like the files Luban leaves alone; one that
                        // can't be read fails its upload, which closes the loading dialog.
                        uploadImg(file);
                    }
                }).launch();    //启动压缩
    }

    /**
     * Posts the text alone, with fromcommentid still "0". A reply with code 1 moves on to
     * updateChildOrder. Any other code, or a body that fails to parse or lacks "code", closes the
     * dialog with an error toast.
     */
    void addComment_noImage(){
        PostRequest commentres = OkGo.<String>post(netType.http_url).tag(this)
                .params("type",netType.post_addcomment)
                .params("userid",""+userId)
                .params("orderid",""+order.id)
                .params("content",editcontent.getText().toString())
                .params("fromcommentid",commentid).isMultipart(true);

        commentres.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if(jo.getInt("code")==1){
                        updateChildOrder();
                    }else {
                        if(loadingDia!=null){
                            loadingDia.dismiss();
                        }
                        Utils.showToast(mContext,getResources().getString(R.string.error_operate));
                    }

                } catch (JSONException e) {
                    if(loadingDia!=null){
                        loadingDia.dismiss();
                    }
                    Utils.showToast(mContext,getResources().getString(R.string.error_operate));
                }

            }

            @Override
            public void onError(Response<String> response) {
                // A network failure only closes the dialog, with no toast; the text stays, so
                // publishing can be retried.
                if(loadingDia!=null){
                    loadingDia.dismiss();
                }
            }
        });

    }

    /**
     * Sent as fromcommentid with every post: "0" on the first, then the commentid the previous
     * reply returned, so each later picture names the id the earlier post got back.
     */
    String commentid="0";
    /**
     * Posts the text together with one picture; the same text is resent with every picture in the
     * chain.
     */
    void uploadImg(File file){
        PostRequest commentres = OkGo.<String>post(netType.http_url).tag(this)
                .params("type",netType.post_addcomment)
                .params("userid",""+userId)
                .params("orderid",""+order.id)
                .params("content",editcontent.getText().toString())
                .params("fromcommentid",commentid)
                .params("file", file).isMultipart(true);

        commentres.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jo = new JSONObject(response.body());
                    if(jo.getInt("code")==1){
                        commentid=jo.getString("commentid");
                        // With three files, the replies for index 0 and 1 advance the index and
                        // compress the next picture. The reply for index 2 equals files.size() - 1
                        // and ends the chain in updateChildOrder.
                        if(currentImageIndex==files.size()-1){
                            //最后一张图片上传完成后更新订单状态
                            updateChildOrder();
                        }else{
                            currentImageIndex++;
                            compressWithLs();

                        }
                    }else {
                        // A non-success code stops the chain here; the index stays on this
                        // picture.
                        if(loadingDia!=null){
                            loadingDia.dismiss();
                        }
                        Utils.showToast(mContext,getResources().getString(R.string.error_operate));
                    }

                } catch (JSONException e) {
                    if(loadingDia!=null){
                        loadingDia.dismiss();
                    }
                    Utils.showToast(mContext,getResources().getString(R.string.error_operate));
                }

            }

            @Override
            public void onError(Response<String> response) {
                if(loadingDia!=null){
                    loadingDia.dismiss();
                }
            }
        });

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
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
    public boolean isShowTitleBar() {
        return true;
    }


    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;


        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One tile per picked picture; both branches return files.size(), and the add button
            // is a separate view, not a grid tile.
            if(files.size()==maxPhotoCount)
                return maxPhotoCount;
            return files.size();
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row stores its ViewHolder as the tag, and a reused row
            // reads it back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_imagesingle,
                        parent, false);
                holder = new ViewHolder();
                holder.image = convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                // position stays below files.size() because getCount returns that size, so
                // files.get is in range.
                if(files.size()>0){
                    File f = files.get(position);
                    Glide.with(mContext).load(f.getAbsolutePath()).into(holder.image);
                }



            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

}
