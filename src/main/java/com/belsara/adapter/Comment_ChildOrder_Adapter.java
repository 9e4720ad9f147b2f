/*
 * Lists the sub-orders that still await a review. Each row shows type, size/material/paper, total
 * price, photo count, a preview and a review button. A tap on the button is not handled here: the
 * adapter passes the row position to the onItemCommentListener its owner registers.
 */
package com.belsara.adapter;

import android.content.Context;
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
import com.belsara.element.Order_Child;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 待评价的子订单
 */

public class Comment_ChildOrder_Adapter extends BaseAdapter {
    private List<Order_Child> data;
    private Context mcontext;
    private onItemCommentListener mOnItemCommentListener;

    public Comment_ChildOrder_Adapter(Context context, List<Order_Child> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Order_Child> data) {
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
        ImageView imgpreview;
        TextView txttype;
        TextView txtdetail;
        TextView txtprice;
        TextView txtphotocount;
        TextView txtcomment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each row is inflated once and reused after that through the holder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_comment_childorder, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Order_Child order = data.get(position);

        viewHolder.txttype.setText(order.orderTypeName);
        // The three specs are joined by single spaces into one line.
        viewHolder.txtdetail.setText(order.size + " " + order.material + " " + order.paper);
        viewHolder.txtprice.setText("¥" + order.totalprice);
        // photoCount 12 shows as x12张.
        viewHolder.txtphotocount.setText("x" + order.photoCount + "张");

        // ordertype 99 always shows the shop icon, even when a cover is set.
        if (order.ordertype == 99) { //商城的
            viewHolder.imgpreview.setImageResource(R.mipmap.shangcheng);
        } else if (!TextUtils.isEmpty(order.cover)) {
            // Only a non-empty cover is fetched; centerCrop fills the preview, and default_photo
            // covers both loading and a failed load.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.default_photo)
                    .error(R.mipmap.default_photo)
                    .priority(Priority.HIGH);
            Glide.with(mcontext).load(order.cover).apply(requestOptions).into(viewHolder.imgpreview);
        } else {
            // Every branch sets an image, so a recycled row never keeps the previous order's
            // preview.
            viewHolder.imgpreview.setImageResource(R.mipmap.default_photo);
        }

        // Set again on every getView, so the captured position matches the row now shown.
        viewHolder.txtcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener has to be registered before the first tap, since the constructor
                // sets none.
                mOnItemCommentListener.onCommentClick(position);
            }
        });

        return convertView;
    }

    public void setOnItemCommentClickListener(onItemCommentListener onItemCommentClickListener) {
        this.mOnItemCommentListener = onItemCommentClickListener;
    }

    /**
     * Receives the position of the tapped row in the adapter's current list.
     */
    public interface onItemCommentListener {
        void onCommentClick(int position);
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgpreview = v.findViewById(R.id.imgpreview);
        viewHolder.txttype = v.findViewById(R.id.txttype);
        viewHolder.txtdetail = v.findViewById(R.id.txtdetail);
        viewHolder.txtprice = v.findViewById(R.id.txtprice);
        viewHolder.txtphotocount = v.findViewById(R.id.txtphotocount);
        viewHolder.txtcomment = v.findViewById(R.id.txtcomment);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
