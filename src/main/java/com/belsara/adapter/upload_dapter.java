/*
 * Shows one thumbnail cell per ImageItem, loading each image path with Glide and dimming the
 * cell's frame until that item's upload status is 3. setData swaps the backing list and asks the
 * attached view to redraw. getView reuses recycled cells through a ViewHolder kept in each view's
 * tag.
 */
package com.belsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.ImageItem;
import com.zf.photoprint.R;

import java.util.List;

public class upload_dapter extends BaseAdapter {
    private List<ImageItem> data;


    public void setData(List<ImageItem> data) {

        this.data = data;
        notifyDataSetChanged();
    }

    public upload_dapter(Context context,List<ImageItem>data){
        this.data=data;
        this.mcontext=context;
    }
    private Context mcontext;


    @Override
    public int getCount() {
        // A null list gives zero cells, so getView is never asked for a position while data is
        // null; otherwise the count is the list size.
        return data == null ? 0 : data == null ? 1 : data.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            // A negative position returns the whole list instead of one element, for example -1
            // gives data itself. An index past the end throws inside the list, is caught and
            // yields null.
            return data != null ? position < 0 ? data : data.get(position) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so ids cannot tell cells apart.
        return 0;
    }
    private ViewHolder initViewHolder(View view){


        ViewHolder holder=new ViewHolder();
        holder.imgview=view.findViewById(R.id.image_view);
        holder.fram=view.findViewById(R.id.fram);
        // Keeping the holder in the tag lets a recycled view reach its children without another
        // findViewById.
        view.setTag(holder);

        return holder;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){

            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_upload,null);
            holder=initViewHolder(convertView);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        ImageItem item=data.get(position);

          RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.usericon_small)
                .error(R.mipmap.usericon_small).priority(Priority.HIGH);


        Glide.with(mcontext).load(item.getImagePath()).apply(options).into(holder.imgview);
        // Both branches must set alpha because a recycled cell keeps the alpha of the item it
        // showed before; any status other than 3 gives 0.4.
        if(item.uploadStatus==3) {
            holder.fram.setAlpha(1.0f);
        }else{
            holder.fram.setAlpha(Float.parseFloat("0.4"));
        }



        return convertView;
    }

    class  ViewHolder{
        ImageView imgview;
        View fram;
    }
}
