/*
 * Shows the child orders of one order, one row each with type name, details, photo count, unit
 * price, copy count and total. What a row shows depends on ordertype. Type 99 shows size and paper
 * with a fixed shop image. Type 9 shows size and paper with the cover. Any other value joins size,
 * material and paper and shows a photo count. Rows are inflated once and reused through a holder
 * kept in the view tag.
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
 * 订单明细(子订单)
 */

public class OrderAdapter_Child extends BaseAdapter {
    /**
     * May be null, and OrderAdapter_Parent builds this adapter with null before filling it per
     * card through setData; getCount then gives 0.
     */
    private List<Order_Child> data;
    private Context mcontext;

    public OrderAdapter_Child(Context context, List<Order_Child> data) {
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
        TextView txtphotocount;
        TextView txtprice;
        TextView txtcopycount;
        TextView txttotalprice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_order_child, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Order_Child order = data.get(position);

        viewHolder.txttype.setText(order.orderTypeName);

        // Type 99 always sets the bundled shop image and never loads order.cover.
        if (order.ordertype == 99) { //商城的
            viewHolder.txtdetail.setText(order.size);
            viewHolder.txtphotocount.setText(order.paper);
            viewHolder.imgpreview.setImageResource(R.mipmap.shangcheng);
        } else {
            if (order.ordertype == 9) {
                viewHolder.txtdetail.setText(order.size);
                viewHolder.txtphotocount.setText(order.paper);
            } else {
                // Joined with single spaces, for example size 5, material A and paper B give "5 A
                // B".
                viewHolder.txtdetail.setText(order.size + " " + order.material + " " + order.paper);
                // Reads 共N张, for example 12 photos give 共12张.
                viewHolder.txtphotocount.setText("共" + order.photoCount + "张");
            }
            // Without a cover URL the default photo is set directly. With one, Glide center-crops
            // it at high priority and shows the same default while loading and on error.
            if (!TextUtils.isEmpty(order.cover)) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.default_photo2)
                        .error(R.mipmap.default_photo2)
                        .priority(Priority.HIGH);
                Glide.with(mcontext).load(order.cover).apply(requestOptions).into(viewHolder.imgpreview);
            } else {
                viewHolder.imgpreview.setImageResource(R.mipmap.default_photo2);
            }
        }

        // Price, copies and total are printed as given for every type; the total is not recomputed
        // from price times copies.
        viewHolder.txtprice.setText("¥" + order.singleprice);
        viewHolder.txtcopycount.setText("x" + order.copyCount + "份");
        viewHolder.txttotalprice.setText("¥" + order.totalprice);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgpreview = v.findViewById(R.id.imgpreview);
        viewHolder.txttype = v.findViewById(R.id.txttype);
        viewHolder.txtdetail = v.findViewById(R.id.txtdetail);
        viewHolder.txtphotocount = v.findViewById(R.id.txtphotocount);
        viewHolder.txtprice = v.findViewById(R.id.txtprice);
        viewHolder.txtcopycount = v.findViewById(R.id.txtcopycount);
        viewHolder.txttotalprice = v.findViewById(R.id.txttotalprice);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
