/*
 * Shows the comments for one order type in a pull-to-refresh list that loads further pages on
 * demand. getComment sends the only request. onRefresh clears the rows and goes back to page 1,
 * while onLoadMore advances pageNum. Each successful page is appended to comments, and a new
 * Comment_adapter is set over the whole list.
 */
package com.belsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.belsara.adapter.Comment_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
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

public class Comment_View_Activity extends baseActivity implements SwipeRefreshLayout.OnRefreshListener,Ctrl_SwipeRefreshView.OnLoadMoreListener {
     ListView listcomment;
     List<Comment>comments;
    Comment_adapter comment_adapter;
    Context mcontext;
    Long userId = 0l;
    Ctrl_SwipeRefreshView mSwipeLayout;
    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("查看评论");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment__view);
        mcontext=this;
        userId = UserUtils.getLoginUserId(mcontext);
        mSwipeLayout = findViewById(R.id.id_swipe_ly);

        mSwipeLayout.measure(0, 0);
        // The spinner is switched on before the first request, so the initial load shows as
        // refreshing; every callback turns both refreshing and loading off.
        mSwipeLayout.setRefreshing(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadMoreListener(this);
        listcomment=findViewById(R.id.listcomment);
        comments=new ArrayList<>();
        pageNum=1;
        getComment();

    }
    int pageSize = 10;
    int pageNum = 1;
    private void getComment(){
        // ordertype comes from the caller (the product page's type, 1 by default). pagenum is
        // 1-based and each page holds pageSize (10) entries.
        GetRequest request = OkGo.<String>get(netType.http_url).tag(this)
                .params("type", netType.get_commnet)
                .params("ordertype", getIntent().getIntExtra("ordertype", 1))
                .params("pagesize", String.valueOf(pageSize))
                .params("pagenum", String.valueOf(pageNum));
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                try {
                    String body = response.body();
                    JSONObject jobj = new JSONObject(body);
                    List<Comment> pageComments = get_comment_json.GetFromJson(jobj);
                    // A null parse result leaves the list as it was; otherwise the page goes after
                    // the earlier ones, so page 2's ten rows follow page 1's.
                    if(pageComments!=null){
                        comments.addAll(pageComments);
                        // The adapter is rebuilt over the full list each time rather than notified
                        // of the change.
                        comment_adapter=new Comment_adapter(mcontext,comments);
                        listcomment.setAdapter(comment_adapter);
                    }

                } catch (JSONException e) {
                    // A body that fails to parse is handled like a network error: the spinners
                    // stop and the page number steps back.
                    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    if (pageNum > 1)
                        pageNum--;
                }
            }

            @Override
            public void onError(Response<String> response) {
                mSwipeLayout.setRefreshing(false);
                mSwipeLayout.setLoading(false);
                // A failed page is asked for again by the next load-more.
                if (pageNum > 1)
                    pageNum--;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh starts again from page 1, dropping the old rows so none is shown twice.
        pageNum=1;
        comments.clear();
        getComment();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one requested, for example 1 → 2.
        pageNum++;
        getComment();
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
}
