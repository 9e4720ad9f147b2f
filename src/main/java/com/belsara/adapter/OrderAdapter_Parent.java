/*
 * Shows one card per parent order: the status text, its child orders in a nested list, a count and
 * total line, the shipping line and the buttons that fit the status. Each card's holder owns an
 * OrderAdapter_Child, bound to the nested list once when the card is inflated. Each getView hands
 * that adapter the order's childOrders, so a recycled card shows the new order's lines. Delete,
 * pay and confirm-receipt taps go back by position to listeners the screen sets. Comment and
 * detail taps open other screens through ActivityUtils with the order id.
 */
package com.belsara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsara.element.Order_Parent;
import com.zf.constant.status;
import com.zf.ctrl.Ctrl_MyListView;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;

import java.util.List;

/**
 * 订单列表: one card per parent order, its child orders listed inside
 */

public class OrderAdapter_Parent extends BaseAdapter {
    private List<Order_Parent> data;
    private Context mcontext;
    /**
     * The delete, pay and receive clicks call these three listeners directly with the row
     * position, so set them through their setters before rows can be tapped.
     */
    private onItemDeleteListener mOnItemDeleteListener;
    private onItemPayListener mOnItemPayListener;
    private onItemOkReceiveListener mOnItemOkReceiveListener;

    public OrderAdapter_Parent(Context context, List<Order_Parent> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Order_Parent> data) {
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
        View linitem;
        TextView txtstatus;
        Ctrl_MyListView listchild;
        /**
         * Created once per inflated card in initViewHolder and kept while the card is recycled.
         */
        OrderAdapter_Child childAdapter;
        TextView txttotalprice;
        TextView txtpost;
        TextView txtdel;
        TextView txtpay;
        TextView txtreceive;
        TextView txtcomment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_order_parent, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Order_Parent order = data.get(position);

        viewHolder.txtstatus.setText(status.getStr(order.mstatus));
        // Replaces the nested list's data and redraws it; a null childOrders shows no lines and
        // counts as 0 below.
        viewHolder.childAdapter.setData(order.childOrders);
        // For example, 2 child orders give 共2件, followed by totalprice and deliveryPrice printed
        // as stored.
        viewHolder.txttotalprice.setText("共" + (order.childOrders == null ? 0 : order.childOrders.size())
                + "件 合计：¥" + order.totalprice + "(含运费¥" + order.deliveryPrice + ")");
        // With no waybill code the shipping line is hidden, so a recycled card doesn't keep the
        // previous order's carrier text.
        if (TextUtils.isEmpty(order.waycode)) {
            viewHolder.txtpost.setVisibility(View.GONE);
        } else {
            viewHolder.txtpost.setVisibility(View.VISIBLE);
            viewHolder.txtpost.setText(order.postcompany + " 运单号：" + order.waycode);
        }

        // 按状态显示按钮: 待付款 删除+付款, 待收货 确认收货, 待评价 评价
        viewHolder.txtdel.setVisibility(order.mstatus == status.waitpay_code ? View.VISIBLE : View.GONE);
        viewHolder.txtpay.setVisibility(order.mstatus == status.waitpay_code ? View.VISIBLE : View.GONE);
        viewHolder.txtreceive.setVisibility(order.mstatus == status.waitreceive_code ? View.VISIBLE : View.GONE);
        viewHolder.txtcomment.setVisibility(order.mstatus == status.waitcomment_code ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind, so a recycled card reports its current position
        // and order, not those of the row it showed before.
        viewHolder.txtdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemDeleteListener.onDeleteClick(position);
            }
        });
        viewHolder.txtpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemPayListener.onPayClick(position);
            }
        });
        viewHolder.txtreceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemOkReceiveListener.onOkReceiveClick(position);
            }
        });
        viewHolder.txtcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment tap opens the child-order comment screen by order id without going
                // through a listener.
                ActivityUtils.toCommentOrderChild(mcontext, order.id);
            }
        });

        // 订单详情: a tap on the card or on one of its lines
        viewHolder.linitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.toOrderDetail(mcontext, order.id);
            }
        });
        // The nested list has its own item listener, so a tap on any child line, whatever i is,
        // opens this parent order's detail.
        viewHolder.listchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ActivityUtils.toOrderDetail(mcontext, order.id);
            }
        });

        return convertView;
    }

    /**
     * Each setter holds one listener; a later call replaces the earlier one.
     */
    public void setOnItemDeleteClickListener(onItemDeleteListener onItemDeleteClickListener) {
        this.mOnItemDeleteListener = onItemDeleteClickListener;
    }

    public void setOnItemPayClickListener(onItemPayListener onItemPayClickListener) {
        this.mOnItemPayListener = onItemPayClickListener;
    }

    public void setOnItemOkReceiveClickListener(onItemOkReceiveListener onItemOkReceiveClickListener) {
        this.mOnItemOkReceiveListener = onItemOkReceiveClickListener;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int pos);
    }

    public interface onItemPayListener {
        void onPayClick(int pos);
    }

    public interface onItemOkReceiveListener {
        void onOkReceiveClick(int pos);
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.linitem = v.findViewById(R.id.linitem);
        viewHolder.txtstatus = v.findViewById(R.id.txtstatus);
        viewHolder.listchild = v.findViewById(R.id.listchild);
        // Starts with null data, so count 0, until getView supplies the order's child orders.
        viewHolder.childAdapter = new OrderAdapter_Child(mcontext, null);
        viewHolder.listchild.setAdapter(viewHolder.childAdapter);
        viewHolder.txttotalprice = v.findViewById(R.id.txttotalprice);
        viewHolder.txtpost = v.findViewById(R.id.txtpost);
        viewHolder.txtdel = v.findViewById(R.id.txtdel);
        viewHolder.txtpay = v.findViewById(R.id.txtpay);
        viewHolder.txtreceive = v.findViewById(R.id.txtreceive);
        viewHolder.txtcomment = v.findViewById(R.id.txtcomment);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
