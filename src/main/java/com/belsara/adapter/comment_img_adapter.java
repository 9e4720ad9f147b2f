/*
 * Shows a list of image addresses as thumbnails and opens a large-picture view on tap. A string is
 * loaded through Glide when it begins with http; any other string shows the bundled default
 * picture. Tapping a thumbnail hands the whole list and the tapped position to
 * ActivityUtils.toBigPic.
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
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;

import java.util.List;

/**
 * 缩略图片
 */

public class comment_img_adapter extends BaseAdapter {
    private List<String> data;
    private Context mcontext;
    public comment_img_adapter(Context context, List<String> data){
        this.data=data;
        this.mcontext=context;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero thumbnails with no list, otherwise one per string.
        return data == null ? 0 :
                (data == null) ? 1 : data.size();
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
        return 0;
    }

    class ViewHolder {
        ImageView item_grida_image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_imagesingle, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String imgPathStr= data.get(position);
        // Strings that do not begin with http never reach Glide and show the default picture
        // instead.
        if (!imgPathStr.isEmpty() && imgPathStr.startsWith("http")) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.default_photo)
                    .error(R.mipmap.default_photo)
                    .priority(Priority.HIGH);
            // Glide shows the default picture while loading or if the address fails.
            Glide.with(mcontext).load(imgPathStr).apply(requestOptions).into(viewHolder.item_grida_image);
        } else {
            viewHolder.item_grida_image.setImageResource(R.mipmap.default_photo);
        }

        viewHolder.item_grida_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is copied into an array at tap time, so it reflects the list held at
                // that moment, and it is passed along with the tapped position.
                ActivityUtils.toBigPic(mcontext,data.toArray(new String[data.size()]),position);
            }
        });

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.item_grida_image=v.findViewById(R.id.item_grida_image);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
