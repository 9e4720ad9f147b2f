/*
 * Feeds a list view with painting category rows, each showing only the category's title. The list
 * comes from the constructor or from setData. getView inflates a row once, keeps its holder in the
 * view's tag and reuses that holder when the list view hands the row back.
 */
package com.belsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsara.element.MingHuaType;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 名画类目
 */

public class MingHua_Type_adapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0, so getView is never asked for a row.
     */
    private List<MingHuaType> data;
    private Context mcontext;

    public MingHua_Type_adapter(Context context, List<MingHuaType> data) {
        this.data = data;
        this.mcontext = context;
    }

    /**
     * Replaces the whole list by reference and tells the list view to redraw.
     */
    public void setData(List<MingHuaType> data) {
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
        TextView txttitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means a new row, so item_minghua_type is inflated and tagged with a
        // fresh holder. Otherwise the recycled row already carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_minghua_type, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MingHuaType type = data.get(position);

        viewHolder.txttitle.setText(type.title);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txttitle = v.findViewById(R.id.txttitle);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
