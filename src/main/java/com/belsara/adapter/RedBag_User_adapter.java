/*
 * Lists a user's coupons, each row with title, spending threshold, amount and picture. Data comes
 * from the constructor or setData. Rows are inflated once and reused through a holder stored in
 * the view tag, and each bind reloads the picture through Glide.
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
import com.belsara.element.RedBag_User;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 优惠券
 */

public class RedBag_User_adapter extends BaseAdapter {
    /**
     * May be null; getCount then gives 0 and getView is not called.
     */
    private List<RedBag_User> data;
    private Context mcontext;

    public RedBag_User_adapter(Context context, List<RedBag_User> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<RedBag_User> data) {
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
        TextView txttitle;
        TextView txtlimit;
        TextView txtmoney;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_redbag, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RedBag_User redBag = data.get(position);

        viewHolder.txttitle.setText(redBag.title);
        // limit is filled with getDouble in get_redbag_json, so a limit of 100 reads 满100.0元可用.
        viewHolder.txtlimit.setText("满" + redBag.limit + "元可用");
        // Likewise a money of 5 reads ¥5.0.
        viewHolder.txtmoney.setText("¥" + redBag.money);

        // Loaded on every bind so a reused row switches to the current coupon's picture; the
        // default photo shows while loading and on failure.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        Glide.with(mcontext).load(redBag.picurl).apply(requestOptions).into(viewHolder.imgphoto);

        return convertView;
    }

    /**
     * Looks up the four views once and tags the row with the holder for reuse.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgphoto = v.findViewById(R.id.imgphoto);
        viewHolder.txttitle = v.findViewById(R.id.txttitle);
        viewHolder.txtlimit = v.findViewById(R.id.txtlimit);
        viewHolder.txtmoney = v.findViewById(R.id.txtmoney);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
