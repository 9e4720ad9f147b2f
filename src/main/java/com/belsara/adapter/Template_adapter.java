/*
 * Lists templates as plain text labels and gives checked ones a different background. The
 * selection lives in each Template's ischecked flag, not in the adapter. To change it, a caller
 * sets the flags and then calls setData or notifyDataSetChanged to redraw.
 */
package com.belsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsara.element.Template;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 模板
 */

public class Template_adapter extends BaseAdapter {
    private List<Template> data;
    private Context mcontext;

    public Template_adapter(Context context, List<Template> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Template> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows with no list, otherwise one label per template.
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
        return 0;
    }

    class ViewHolder{
        TextView txttitle;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_template, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Template tem= data.get(position);

        viewHolder.txttitle.setText(tem.title);

        // Both branches set a background, so a recycled label never keeps the previous row's look.
        // The adapter does not limit how many items are checked.
        if(tem.ischecked){
            viewHolder.txttitle.setBackgroundResource(R.drawable.general_type_s);
        }else{
            viewHolder.txttitle.setBackgroundResource(R.drawable.general_type_n);
        }

        return convertView;
    }

    /**
     * Stores the single lookup as the view's tag for reuse when the row is recycled.
     */
    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txttitle=v.findViewById(R.id.txttitle);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
