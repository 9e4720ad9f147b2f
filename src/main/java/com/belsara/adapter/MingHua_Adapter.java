/*
 * Lists famous paintings as rows of picture, title, author and price. The list is held by
 * reference; setData replaces it and asks the list to redraw.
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
import com.belsara.element.MingHua;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 名画
 */

public class MingHua_Adapter extends BaseAdapter {
    private List<MingHua> data;
    private Context mcontext;

    public MingHua_Adapter(Context context, List<MingHua> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<MingHua> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
        TextView txttitle;
        TextView txtauthor;
        TextView txtprice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each row is inflated once, then reused through the holder stored as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_minghua, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MingHua mingHua = data.get(position);

        viewHolder.txttitle.setText(mingHua.title);
        viewHolder.txtauthor.setText(mingHua.author);
        // The price is prefixed with ¥ and printed as stored, with no rounding or formatting.
        viewHolder.txtprice.setText("¥" + mingHua.price);

        // default_photo2 serves as both the placeholder and the error image; centerCrop fills the
        // picture frame.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo2)
                .error(R.mipmap.default_photo2)
                .priority(Priority.HIGH);
        Glide.with(mcontext).load(mingHua.url).apply(requestOptions).into(viewHolder.imgphoto);

        return convertView;
    }

    /**
     * Called only for newly inflated rows; the holder is stored as the tag for later reuse.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgphoto = v.findViewById(R.id.imgphoto);
        viewHolder.txttitle = v.findViewById(R.id.txttitle);
        viewHolder.txtauthor = v.findViewById(R.id.txtauthor);
        viewHolder.txtprice = v.findViewById(R.id.txtprice);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
