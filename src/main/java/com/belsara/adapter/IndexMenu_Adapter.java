/*
 * Shows home menu entries as a tinted tile with a picture and a title. The tile colour comes from
 * each entry's backColor and falls back to transparent, and the picture is loaded by URL with
 * Glide.
 */
package com.belsara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.IndexMenu;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 首页菜单
 */

public class IndexMenu_Adapter extends BaseAdapter {
    private List<IndexMenu> data;
    private Context mcontext;

    public IndexMenu_Adapter(Context context, List<IndexMenu> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<IndexMenu> data) {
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
        // All rows report id 0.
        return 0;
    }

    class ViewHolder {
        View linitem;
        ImageView imgmenu;
        TextView txttitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each row is inflated once and reused through the holder kept as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_indexmenu, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final IndexMenu menu = data.get(position);

        viewHolder.txttitle.setText(menu.title);

        // backColor is a colour such as "#FFEEEE"; an empty or unreadable one leaves no background
        int backColor = Color.TRANSPARENT;
        if (!TextUtils.isEmpty(menu.backColor)) {
            try {
                backColor = Color.parseColor(menu.backColor);
            } catch (IllegalArgumentException e) {
            }
        }
        // The colour is set on every bind, transparent included, so a reused row never keeps the
        // previous entry's tint.
        viewHolder.linitem.setBackgroundColor(backColor);

        // centerCrop fills the icon area; default_photo shows while loading and on a failed load.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        Glide.with(mcontext).load(menu.picurl).apply(requestOptions).into(viewHolder.imgmenu);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.linitem = v.findViewById(R.id.linitem);
        viewHolder.imgmenu = v.findViewById(R.id.imgmenu);
        viewHolder.txttitle = v.findViewById(R.id.txttitle);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
