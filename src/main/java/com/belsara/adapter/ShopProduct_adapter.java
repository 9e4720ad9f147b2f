/*
 * Shows store products in a list, one row per Shop_Product. Each row holds the type name, title,
 * price, a struck-through higher price, a popularity count and an image loaded through Glide. Rows
 * are recycled through a ViewHolder kept as the view's tag, and the list is replaced through
 * setData.
 */
package com.belsara.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.Shop_Product;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 商城商品
 */

public class ShopProduct_adapter extends BaseAdapter {
    comment_img_adapter adapter;
    private List<Shop_Product> data;
    private Context mcontext;

    public ShopProduct_adapter(Context context, List<Shop_Product> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Shop_Product> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows with no list, otherwise one row per product.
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

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    class ViewHolder{
        TextView txt_typetitle;
        ImageView imgphoto;
        TextView txt_oriprice;
        TextView txtprice;
        TextView txt_title;
        TextView txt_count;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_shop_product, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every text and the image are set on each bind, so nothing from a recycled row's earlier
        // product remains.
        final Shop_Product pro= data.get(position);

        viewHolder.txt_typetitle.setText(pro.typeName);
        viewHolder.txt_title.setText(pro.title);
        viewHolder.txtprice.setText("¥"+pro.price);
        // The crossed-out price is the price plus a fixed 47.0, shown without a currency sign; a
        // price of 20 shows as 67.0.
        viewHolder.txt_oriprice.setText(""+(pro.price+47.0));
        viewHolder.txt_count.setText("受欢迎指数："+pro.welcome_count);

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo2)
                .error(R.mipmap.default_photo2)
                .priority(Priority.HIGH);
        // Glide shows the default picture while loading and on error; centerCrop fills the view.
        Glide.with(mcontext).load(pro.imgurl).apply(requestOptions).into(viewHolder.imgphoto);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txt_typetitle=v.findViewById(R.id.txt_typetitle);
        viewHolder.imgphoto=v.findViewById(R.id.imgphoto);
        viewHolder.txt_oriprice=v.findViewById(R.id.txt_oriprice);
        // Set only once here because the holder lives as long as the view. setFlags replaces all
        // paint flags with strike-through plus anti-aliasing, so the line stays on every recycled
        // row.
        viewHolder.txt_oriprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        viewHolder.txtprice=v.findViewById(R.id.txtprice);
        viewHolder.txt_title=v.findViewById(R.id.txt_title);
        viewHolder.txt_count=v.findViewById(R.id.txt_count);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
