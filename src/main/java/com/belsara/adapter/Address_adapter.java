/*
 * Binds shipping addresses to rows that show receiver, phone and the joined address, with an edit
 * link per row that opens the edit screen for that address. The list is held by reference, and
 * setData swaps it and redraws.
 */
package com.belsara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsara.activity.Address_Edit_Activity;
import com.belsara.element.Address;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 收货地址
 */

public class Address_adapter extends BaseAdapter {
    private List<Address> data;
    private Context mcontext;

    public Address_adapter(Context context, List<Address> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Address> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so getView is only reached with a list present.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing in this adapter reads item ids.
        return 0;
    }

    class ViewHolder {
        TextView txtname;
        TextView txtphone;
        TextView txtaddress;
        TextView txtedit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each row is inflated once and then recycled, and the holder kept as the view tag saves
        // the view lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_address, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Address address = data.get(position);

        viewHolder.txtname.setText(address.recevier);
        viewHolder.txtphone.setText(address.phone);
        // The four parts are joined with no separator, so 广东省, 广州市, 天河区 and the detail read as one
        // unbroken line.
        viewHolder.txtaddress.setText(address.province + address.city + address.town + address.detail);

        // 修改地址: Address_Activity reloads the list on request 1 / result 1
        viewHolder.txtedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on every bind, so a recycled row opens the address it
                // now shows. The context must be an Activity, because the result is started
                // through it.
                Intent intent = new Intent(mcontext, Address_Edit_Activity.class);
                intent.putExtra("address", address);
                ((Activity) mcontext).startActivityForResult(intent, 1);
            }
        });

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txtname = v.findViewById(R.id.txtname);
        viewHolder.txtphone = v.findViewById(R.id.txtphone);
        viewHolder.txtaddress = v.findViewById(R.id.txtaddress);
        viewHolder.txtedit = v.findViewById(R.id.txtedit);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
