/*
 * Lists a photo book's photos for checking, each row showing the photo and the name from
 * getImageName. Rows are inflated once and reused through a holder in the view tag. Every bind
 * loads getReallyImgPath into the image through Glide.
 */
package com.belsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.ImageItem;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 照片书核对: photo and its place (封面/封底/内容)
 */

public class PhotoBook_Check_adapter extends BaseAdapter {
    /**
     * May be null; getCount then gives 0 and no row is built.
     */
    private List<ImageItem> data;
    private Context mcontext;

    public PhotoBook_Check_adapter(Context context, List<ImageItem> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<ImageItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        ImageView imgphoto;
        TextView txtname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_photobook_check, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ImageItem imgItem = data.get(position);

        viewHolder.txtname.setText(imgItem.getImageName());

        // Glide is asked on every bind, reused rows included, so the image view follows the
        // current item. The default photo stands in while loading and when the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        Glide.with(mcontext).load(imgItem.getReallyImgPath()).apply(requestOptions).into(viewHolder.imgphoto);

        return convertView;
    }

    /**
     * Finds the row's views once and stores the holder as the view's tag, which getView reads back
     * for recycled rows.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgphoto = v.findViewById(R.id.imgphoto);
        viewHolder.txtname = v.findViewById(R.id.txtname);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
