/*
 * Shows a paged list of comments requested with ordertype 1, ten per page. getComment fetches page
 * pageNum and appends the result to comments. Pull-to-refresh clears the list and resets to page
 * 1, while load-more advances the page. Both spinners are stopped on every reply, and the publish
 * button opens ServiceActivity.
 */
package com.belsara.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.activity.ServiceActivity;
import com.belsara.adapter.Comment_adapter;
import com.belsara.element.Comment;
import com.belsara.jsonpar.get_comment_json;
import com.zf.ctrl.Ctrl_SwipeRefreshView;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class main_comment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener ,
        Ctrl_SwipeRefreshView.OnLoadMoreListener
{
    View mView;
    Context mcontext;
    Ctrl_SwipeRefreshView mSwipeLayout ;
    ListView  listcomment ;
    List<Comment> comments ;
    Comment_adapter comment_adapter ;
    Long userId = 0L;

    int pageSize = 10 ;
    /**
     * One-based page index. onLoadMore raises it before the request, and onError lowers it back
     * when it is above 1.
     */
    int pageNum = 1 ;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        if (mView == null ) mView = inflater.inflate(R.layout.fragment_comment , container , false);
        mcontext = getActivity();
        userId = UserUtils.getLoginUserId(mcontext);
        mSwipeLayout = mView.findViewById(R.id.id_swipe_ly);
        mSwipeLayout.measure(0,0);
        // Shows the refresh spinner for the first load, which starts below.
        mSwipeLayout.setRefreshing(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadMoreListener(this);

        listcomment = mView.findViewById(R.id.listcomment);
        comments = new ArrayList<>();
        comment_adapter = new Comment_adapter(mcontext,comments);
        listcomment.setAdapter(comment_adapter);
        // Each view creation starts over from page 1 with a new empty list.
        pageNum = 1;
        getComment();

        mView.findViewById(R.id.imgpublish).setOnClickListener(this);

        return mView ;
    }



    private void getComment()
    {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_commnet)
                .params("ordertype", 1)
                .params("pagesize", String.valueOf(pageSize))
                .params("pagenum", String.valueOf(pageNum))
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                        try
                        {
                            String data = response.body();
                            JSONObject jb = new JSONObject(data);
                            List<Comment> cs = get_comment_json.GetFromJson(jb);
                            // Results are only appended, so page 2 follows the ten rows of page 1.
                            // A null parse result or a JSON error leaves the list as it was.
                            if (cs != null)
                            {
                                comments.addAll(cs);
                                comment_adapter. setData(comments);
                            }

                        }
                        catch (JSONException e)
                        {
                            mSwipeLayout.setRefreshing(false);
                            mSwipeLayout.setLoading(false);
                        }
                    }

                    @Override
                    public void onError(Response<String> response)
                    {
                        mSwipeLayout.setRefreshing(false);
                        mSwipeLayout.setLoading(false);
                        // A failed page is asked for again by the next load-more.
                        if (pageNum > 1)
                            pageNum--;
                    }
                });
    }




    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.imgpublish)
        {
            startActivity(new Intent(mcontext, ServiceActivity.class));
        }
    }

    @Override
    public void onRefresh()
    {
        // Reset before clearing, so the next reply fills page 1 into an empty list.
        pageNum = 1  ;
        comments.clear();
        getComment();
    }



    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onLoadMore()
    {
        // For example, after two load-mores pageNum is 3. If that request fails, onError sets it
        // back to 2, so the next load-more asks for page 3 again.
        pageNum++;
        getComment();
    }
}
