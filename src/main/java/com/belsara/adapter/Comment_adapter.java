/*
 * Renders reviews: avatar and name, time, order type, text and a grid of attached pictures. Each
 * row owns a comment_img_adapter that is created empty with the holder and refilled on each bind.
 * Recycled rows therefore reuse the grid and its adapter instead of building new ones.
 */
package com.belsara.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.belsara.element.Comment;
import com.zf.ctrl.CircleImageView;
import com.zf.ctrl.Ctrl_MyGridView;
import com.zf.photoprint.R;

import java.util.List;

/**
 * 评论列表
 */

public class Comment_adapter extends BaseAdapter {
    private List<Comment> data;
    private Context mcontext;

    public Comment_adapter(Context context, List<Comment> data) {
        this.data = data;
        this.mcontext = context;
    }

    public void setData(List<Comment> data) {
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
        CircleImageView imgface;
        TextView txtname;
        TextView txtcreated;
        TextView txttype;
        TextView txtcontent;
        Ctrl_MyGridView gridimg;
        comment_img_adapter imgAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row gets a holder with its own image adapter; a reused row takes its holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_comment, null);
            viewHolder = initViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = data.get(position);

        viewHolder.txtname.setText(comment.userNickname);
        viewHolder.txtcreated.setText(comment.created);
        viewHolder.txttype.setText(comment.orderTypeName);
        viewHolder.txtcontent.setText(comment.content);

        // A null or empty userFace skips the request and shows the small default icon, and a
        // failed download shows the same icon.
        if (!TextUtils.isEmpty(comment.userFace)) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.usericon_small)
                    .error(R.mipmap.usericon_small)
                    .priority(Priority.HIGH);
            Glide.with(mcontext).load(comment.userFace).apply(requestOptions).into(viewHolder.imgface);
        } else {
            // Setting the icon explicitly clears any avatar left from the row's previous use.
            viewHolder.imgface.setImageResource(R.mipmap.usericon_small);
        }

        // 评论图片, a tap opens the big picture (comment_img_adapter)
        viewHolder.imgAdapter.setData(comment.imglist);
        // The grid is hidden when there are no pictures, so a null or empty imglist takes no room
        // in the row.
        viewHolder.gridimg.setVisibility(comment.imglist == null || comment.imglist.isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgface = v.findViewById(R.id.imgface);
        viewHolder.txtname = v.findViewById(R.id.txtname);
        viewHolder.txtcreated = v.findViewById(R.id.txtcreated);
        viewHolder.txttype = v.findViewById(R.id.txttype);
        viewHolder.txtcontent = v.findViewById(R.id.txtcontent);
        viewHolder.gridimg = v.findViewById(R.id.gridimg);
        // Starts with no data; getView supplies each comment's pictures through setData.
        viewHolder.imgAdapter = new comment_img_adapter(mcontext, null);
        viewHolder.gridimg.setAdapter(viewHolder.imgAdapter);
        v.setTag(viewHolder);
        return viewHolder;
    }
}
