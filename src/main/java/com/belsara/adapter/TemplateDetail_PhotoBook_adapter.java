/*
 * Lists the pages of a photo-book template, each row an image with its title. On every bind the
 * image view is resized from the screen width and the orientation text given to the constructor,
 * so all rows share one size. Glide then loads the page picture into that view.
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
import com.belsara.element.Template_Photobook_Detail;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 相册模板详情
 */

public class TemplateDetail_PhotoBook_adapter extends BaseAdapter {
    private List<Template_Photobook_Detail> data;
    private Context mcontext;
    /**
     * Screen width from the caller; every image size is derived from it.
     */
    int mscreentW = 0;
    /**
     * Orientation text; getView only checks whether it contains the portrait character.
     */
    String mdirection = "";

    public TemplateDetail_PhotoBook_adapter(Context context, int screenW, String mdirection, List<Template_Photobook_Detail> data) {
        this.data = data;
        this.mcontext = context;
        this.mscreentW = screenW;
        this.mdirection = mdirection;
    }

    public void setData(List<Template_Photobook_Detail> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows with no list, otherwise one row per page.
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
        TextView txtcover;
        ImageView imgphoto;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_templatedetail_photobook, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Template_Photobook_Detail photobook= data.get(position);

        // The view's own LayoutParams object is changed and set back, so the size is recomputed on
        // each bind.
        ViewGroup.LayoutParams layoutParams = viewHolder.imgphoto.getLayoutParams();
        //设置图片的宽度
        layoutParams.width = mscreentW*2/3 - 30;
        // The math is in integers: a 1080 px screen gives width 1080*2/3-30 = 690. Portrait makes
        // the height 690*4/3 = 920, and landscape makes it 690*3/4 = 517 after truncation.
        if (mdirection.contains("竖")){//竖版
            layoutParams.height = (layoutParams.width * 4)/3;
        }else {//横版
            layoutParams.height = (layoutParams.width * 3)/4;
        }

        // Setting the params back makes the view lay itself out again at the new size.
        viewHolder.imgphoto.setLayoutParams(layoutParams);

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        // Glide shows the default picture while loading or if the page picture fails.
        Glide.with(mcontext).load(photobook.picurl).apply(requestOptions).into(viewHolder.imgphoto);

        viewHolder.txtcover.setText(photobook.title);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgphoto=v.findViewById(R.id.imgphoto);
        viewHolder.txtcover=v.findViewById(R.id.txtcover);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
