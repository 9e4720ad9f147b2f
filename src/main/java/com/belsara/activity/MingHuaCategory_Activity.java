/*
 * Shows all paintings of one category in a grid: the category arrives in the intent, its title and
 * description fill the header, and one GET request loads the list for the logged-in user. The same
 * `mingHuas` list feeds the adapter and the click handler, and tapping a cell opens the detail
 * screen with that painting.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.belsara.adapter.MingHua_Adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.MingHua;
import com.belsara.element.MingHuaType;
import com.belsara.jsonpar.get_minghuas_json;
import com.zf.ctrl.Ctrl_Wating;
import com.zf.photoprint.R;
import com.zf.utils.Utils;
import com.zf.utils.UserUtils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MingHuaCategory_Activity extends baseActivity {
    Context mContext;
    Ctrl_Wating loadingDia;
    GridView gridView;
    MingHuaType CurrentType;
    List<MingHua> mingHuas;
    MingHua_Adapter adapter;
    /**
     * Defaults to 0 until onCreate reads the logged-in id, and it is sent as "userid" with the
     * category request.
     */
    Long userId=0l;
    /**
     * Left empty because onCreate sets the title from the category once it has read the intent.
     */
    @Override
    public void initTitleBar(TitleBar titleBar) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ming_hua_category);
        mContext=this;
        userId= UserUtils.getLoginUserId(mContext);
        // Precondition: the intent must carry a MingHuaType under "type", because its title, desc
        // and id are used below without a null check.
        CurrentType= (MingHuaType) getIntent().getSerializableExtra("type");
        mingHuas=new ArrayList<>();
        gridView=findViewById(R.id.gridView);
        adapter=new MingHua_Adapter(mContext,mingHuas);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes `mingHuas`, which the success callback replaces together
                // with the adapter data, so the clicked item matches what the grid shows.
                MingHua minghua=mingHuas.get(position);
                Intent intent=new Intent(mContext,MingHua_DetailActivity.class);
                intent.putExtra("MingHua",minghua);
                startActivity(intent);
            }
        });
        getTitleBar().setTitle(CurrentType.title);
        TextView txtDesc=findViewById(R.id.txtDesc);
        txtDesc.setText(CurrentType.desc);
        getDataByType();
    }
    private void getDataByType(){
        loadingDia = new Ctrl_Wating(mContext, getString(R.string.loadingstr), R.anim.loading_rotate);
        loadingDia.show();
        // Sends three values: the request type constant, the user id and the category id, all as
        // strings.
        GetRequest getRequest=OkGo.get(netType.httpUrlMingHua).tag(this)
                .params("type", netType.get_minghua_bytype)
                .params("userid",String.valueOf(userId))
                .params("typeid",String.valueOf(CurrentType.id));
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if(loadingDia!=null){
                    loadingDia.dismiss();
                }
                try {
                    String jsonStr=response.body();
                    JSONObject jsonObject=new JSONObject(jsonStr);
                    // The field is swapped for the parsed list; if parsing throws, it keeps the
                    // earlier list, which on first load is the empty one from onCreate.
                    mingHuas= get_minghuas_json.GetFromJson(jsonObject);
                } catch (JSONException e) {
                    Utils.showToast(mContext, R.string.error_getdata);
                }
                // Called even after a parse error, so the grid then shows the unchanged list.
                adapter.setData(mingHuas);
            }
            @Override
            public void onError(Response<String> response) {
                // A network error only closes the dialog: no message is shown and the grid stays
                // empty.
                if(loadingDia!=null){
                    loadingDia.dismiss();
                }
            }
        });
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
}
