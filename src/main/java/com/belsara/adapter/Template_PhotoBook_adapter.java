/*
 * Lists photo-book templates, one row per Template_Photobook showing its title, a line with page
 * and photo counts, and a cover loaded through Glide. Rows are recycled through a ViewHolder
 * stored as the view's tag, and a new list arrives through setData, which triggers a redraw.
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
import com.belsara.element.Template_Photobook;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 相册模板
 */

public class Template_PhotoBook_adapter extends BaseAdapter {
    private List<Template_Photobook> data;
    private Context mcontext;

    public Template_PhotoBook_adapter(Context context, List<Template_Photobook> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Template_Photobook> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows with no list, otherwise one row per template.
        return data == null ? 0 :
                (data == null) ? 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            // Null with no list; an out-of-range index is caught, printed and returned as null.
            return data == null ? null : ((position < 0) ? data : data.get(position));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    class ViewHolder{
        ImageView imgphoto;
        TextView txttitle;
        TextView txtcount;
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_photobook_template, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Template_Photobook tem= data.get(position);

        viewHolder.txttitle.setText(tem.title);
        // Page count comes first and the photo count follows in brackets: pagecount 20 and
        // photocount 40 give 20页(40张照片).
        viewHolder.txtcount.setText(tem.pagecount+"页("+tem.photocount+"张照片)");

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        // Glide shows the default picture while loading or if the cover fails.
        Glide.with(mcontext).load(tem.picurl).apply(requestOptions).into(viewHolder.imgphoto);

        return convertView;
    }

    /**
     * Runs once per inflated view; the tag lets recycled rows reuse these lookups.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txttitle=v.findViewById(R.id.txttitle);
        viewHolder.txtcount=v.findViewById(R.id.txtcount);
        viewHolder.imgphoto=v.findViewById(R.id.imgphoto);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
