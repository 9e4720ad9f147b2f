/*
 * Shows images picked for upload as a grid of thumbnails, each loaded through Glide from the path
 * ImageItem.getReallyImgPath returns. Each row also has a frame view whose opacity follows the
 * item's uploadStatus: full when the status is 3, 0.2 otherwise. The status is read on every bind,
 * so redrawing after a status change updates the look.
 */
package com.belsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.ImageItem;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 图片上传
 */

public class upload_adapter extends BaseAdapter {
    private List<ImageItem> data;
    private Context mcontext;

    public upload_adapter(Context context, List<ImageItem> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<ImageItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows with no list, otherwise one row per image.
        return data == null ? 0 : (data == null) ? 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            // Null with no list; an out-of-range index is caught, printed and returned as null.
            return data == null ? null : ((position < 0) ? data : data.get(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    class ViewHolder {
        ImageView imgview;
        View fram;
    }

    /**
     * Looks up the image and frame once and stores the holder as the view's tag, which getView
     * reads back for recycled rows.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgview = v.findViewById(R.id.image_view);
        viewHolder.fram = v.findViewById(R.id.fram);
        v.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_upload, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ImageItem imgItem = data.get(position);

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        // Glide shows the default picture while loading or if the path cannot be read.
        Glide.with(mcontext).load(imgItem.getReallyImgPath()).apply(requestOptions).into(viewHolder.imgview);

        // Alpha is set in both branches, so a recycled row takes the status of the item it now
        // shows: status 3 gives 1.0, and any other value, such as 0, gives 0.2.
        if (imgItem.uploadStatus==3){
            viewHolder.fram.setAlpha(1.0f);
        }else {
            viewHolder.fram.setAlpha(Float.parseFloat("0.2"));
        }

        return convertView;
    }
}
