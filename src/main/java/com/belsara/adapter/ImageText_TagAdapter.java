/*
 * Shows stickers as a picture and a title per row, loading each picture by URL with Glide. The
 * list is held by reference and swapped by setData.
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
import com.belsara.element.ImageText_Tag;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 贴纸
 */

public class ImageText_TagAdapter extends BaseAdapter {
    private List<ImageText_Tag> data;
    private Context mcontext;

    public ImageText_TagAdapter(Context context, List<ImageText_Tag> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<ImageText_Tag> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data counts as an empty list.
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
        ImageView imgtag;
        TextView txttitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflated once per row, then recycled through the holder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_imagetext_tag, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ImageText_Tag tag = data.get(position);

        viewHolder.txttitle.setText(tag.title);

        // fitCenter keeps the whole sticker visible inside the view instead of cropping it, as the
        // centerCrop lists do.
        RequestOptions requestOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        // Loading into a recycled ImageView replaces Glide's earlier request for that view, so a
        // late download for a previous row does not land here.
        Glide.with(mcontext).load(tag.url).apply(requestOptions).into(viewHolder.imgtag);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgtag = v.findViewById(R.id.imgtag);
        viewHolder.txttitle = v.findViewById(R.id.txttitle);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
