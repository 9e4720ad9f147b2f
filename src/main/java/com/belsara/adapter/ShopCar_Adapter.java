/*
 * Backs a shopping-cart list: each Order_Child becomes one row showing its type, detail text, copy
 * count, total price and a cover image, loaded through Glide or taken from a bundled icon. Rows
 * are recycled through a ViewHolder kept as the view's tag. Row taps, the delete or re-upload text
 * and checkbox changes are not handled here. Each one forwards the row position to one of three
 * listener interfaces, which the caller registers through the setters before the user can touch a
 * row.
 */
package com.belsara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.Order_Child;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 购物车
 */

public class ShopCar_Adapter extends BaseAdapter {
    /**
     * Rows read this list directly by index. Replacing it goes through setData so that the list
     * view redraws.
     */
    private List<Order_Child> data;
    private Context mcontext;
    private onItemCheckListener mOnItemCheckListener;
    private onItemDeleteListener mOnItemDeleteListener;
    private onItemViewDetailListener mOnViewDetailListener;

    public ShopCar_Adapter(Context context, List<Order_Child> data) {
        this.data = data;
        this.mcontext = context;
    }

    /**
     * Swaps in a new list and calls notifyDataSetChanged so the list view asks getCount and
     * getView again; passing null leaves zero rows.
     */
    public void setData(List<Order_Child> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; otherwise the count is the list size.
        return data == null ? 0 :
                (data == null) ? 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            // With no list the result is null; an index past the end throws inside the try, and
            // that exception is printed and turned into null.
            return data == null ? null : ((position < 0) ? data : data.get(position));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById; initViewHolder creates one per
     * inflated view.
     */
    class ViewHolder{
        TextView txttype;
        TextView txtdetail;
        TextView txtcopycount;
        TextView txtphotocount;
        TextView txthasupload;
        TextView txttotalprice;
        TextView txtdel;
        ImageView imgview;
        View linitem;
        CheckBox chk;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when the list view has none to recycle; a recycled row
        // already carries its holder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_shopcar, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch below sets the detail text, photo-count text and image, so nothing from a
        // recycled row's earlier order stays visible.
        final Order_Child order= data.get(position);

        viewHolder.txttype.setText(order.orderTypeName);

        // Type 99 shows size and paper and always uses a bundled icon instead of a remote cover.
        if (order.ordertype==99){ //商城的
            viewHolder.txtdetail.setText(order.size);
            viewHolder.txtphotocount.setText(order.paper);
            // A recycled row may still be loading an earlier item's cover.
            Glide.with(mcontext).clear(viewHolder.imgview);
            viewHolder.imgview.setImageResource(R.mipmap.shangcheng);
        }else if (order.ordertype==9){
            viewHolder.txtdetail.setText(order.size);
            viewHolder.txtphotocount.setText(order.paper);

            if (!TextUtils.isEmpty(order.cover)&&order.cover.startsWith("http")) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.default_photo2)
                        .error(R.mipmap.default_photo2)
                        .priority(Priority.HIGH);
                Glide.with(mcontext).load(order.cover).apply(requestOptions).into(viewHolder.imgview);
            } else {
                // Clearing first stops a pending load for the row's old item from later replacing
                // the default picture.
                Glide.with(mcontext).clear(viewHolder.imgview);
                viewHolder.imgview.setImageResource(R.mipmap.default_photo2);
            }
        }else {
            // Other types join size, material and paper with spaces and show the uploaded photo
            // count; any non-empty cover is loaded, not only http ones.
            viewHolder.txtdetail.setText(order.size + " " + order.material + " " + order.paper);
            viewHolder.txtphotocount.setText("已上传" + order.photoCount+"张");

            if (!TextUtils.isEmpty(order.cover)) {
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.default_photo2)
                        .error(R.mipmap.default_photo2)
                        .priority(Priority.HIGH);
                Glide.with(mcontext).load(order.cover).apply(requestOptions).into(viewHolder.imgview);
            } else {
                Glide.with(mcontext).clear(viewHolder.imgview);
                viewHolder.imgview.setImageResource(R.mipmap.default_photo2);
            }
        }

        viewHolder.txtcopycount.setText("x"+order.copyCount+"份");
        viewHolder.txttotalprice.setText("¥"+order.totalprice);

        // Fewer uploaded than total photos marks the order as partly failed: photoCount 10 and
        // hasuploadcount 7 show 3 failed, hide the checkbox (INVISIBLE keeps its space) and
        // relabel the delete text for re-upload. Both branches set all three views so recycled
        // rows stay consistent.
        if (order.hasuploadcount<order.photoCount){
            viewHolder.txthasupload.setText("/有"+(order.photoCount-order.hasuploadcount)+"张上传失败");
            viewHolder.chk.setVisibility(View.INVISIBLE);
            viewHolder.txtdel.setText("重新上传");
        }else {
            viewHolder.chk.setVisibility(View.VISIBLE);
            viewHolder.txthasupload.setText("");
            viewHolder.txtdel.setText("删除");
        }

        //之前先清楚CheckBox的选中状态,否则会出现错乱
        viewHolder.chk.setOnCheckedChangeListener(null);
        // With the listener removed, setChecked cannot fire a recycled row's old listener, which
        // would report this change under the previous row's position.
        if (order.selected) {
            viewHolder.chk.setChecked(true);
        } else {
            viewHolder.chk.setChecked(false);
        }

        // Listeners are rebuilt on each bind so the captured position matches the item now shown;
        // the detail listener must be set before a row is tapped.
        viewHolder.linitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnViewDetailListener.onViewDetailClick(position);
            }
        });

        // The same text serves as delete or re-upload, and the callback gets only the position,
        // not which label was shown.
        viewHolder.txtdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemDeleteListener.onDeleteClick(position);
            }
        });

        //选框点击的监听
        viewHolder.chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reports the new state without writing it to order.selected; the next bind
                // restores the box from that field, so the listener has to update it for the
                // change to last.
                mOnItemCheckListener.onCheckClick(b, position);
            }
        });
        return convertView;
    }

    /**
     * Each setter replaces its listener; only one listener of each kind is held.
     */
    public void setOnItemCheckClickListener(onItemCheckListener onItemCheckClickListener) {
        this.mOnItemCheckListener = onItemCheckClickListener;
    }

    public void setOnItemDeleteClickListener(onItemDeleteListener onItemDeleteClickListener) {
        this.mOnItemDeleteListener = onItemDeleteClickListener;
    }

    public void setViewDetailClickListener (onItemViewDetailListener onViewDetailClickListener) {
        this.mOnViewDetailListener= onViewDetailClickListener;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int position);
    }

    public interface onItemViewDetailListener {
        void onViewDetailClick(int position);
    }

    public interface onItemCheckListener {
        void onCheckClick(boolean b, int position);
    }

    /**
     * Looks up every child view once and stores the holder as the view's tag, which getView reads
     * back for recycled rows.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgview=v.findViewById(R.id.imgpreview);
        viewHolder.txttype=v.findViewById(R.id.txttype);
        viewHolder.txtdetail=v.findViewById(R.id.txtdetail);
        viewHolder.txtphotocount=v.findViewById(R.id.txtphotocount);
        viewHolder.txthasupload=v.findViewById(R.id.txthasupload);
        viewHolder.txttotalprice=v.findViewById(R.id.txttotalprice);
        viewHolder.txtdel=v.findViewById(R.id.txtdel);
        viewHolder.txtcopycount=v.findViewById(R.id.txtcopycount);
        viewHolder.linitem=v.findViewById(R.id.linitem);
        viewHolder.chk=v.findViewById(R.id.chk);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
