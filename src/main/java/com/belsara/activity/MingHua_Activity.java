/*
 * Shows two grids for the painting screen: painting categories on top and recommended paintings
 * below, each filled from its own GET request against the same painting endpoint. onCreate binds
 * each GridView to an adapter over an initially empty list, wires item clicks, then starts both
 * requests. Each callback replaces its list field and hands it to its adapter. Tapping a category
 * opens MingHuaCategory_Activity with the chosen type, and tapping a painting opens
 * MingHua_DetailActivity with that painting, both passed as intent extras.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.MingHua_Adapter;
import com.belsara.adapter.MingHua_Type_adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.MingHua;
import com.belsara.element.MingHuaType;
import com.belsara.jsonpar.get_minghuas_json;
import com.belsara.jsonpar.get_minghuatypes_json;
import com.zf.ctrl.Ctrl_MyGridView;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 名画界面：显示名画类别与推荐名画
* **/
public class MingHua_Activity extends baseActivity implements View.OnClickListener {
    Context mContext;
    GridView gridView;
    MingHua_Adapter adapter;
    List<MingHua> mingHuas;
    MingHua_Type_adapter adapter_type;
    List<MingHuaType> mingHuaTypes;
    Ctrl_MyGridView gridViewType;
    /**
     * Logged-in user id; stays 0 until onCreate reads it from UserUtils, and is sent as a decimal
     * string with the recommendation request.
     */
    Long userId=0l;
    @Override
    public boolean isShowTitleBar() {
        return true;
    }
    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("名画");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minghua);
        mContext = this;
        userId= UserUtils.getLoginUserId(mContext);
        mingHuaTypes=new ArrayList<>();
        gridViewType=findViewById(R.id.gridViewType);
        adapter_type=new MingHua_Type_adapter(mContext,mingHuaTypes);
        gridViewType.setAdapter(adapter_type);
        gridViewType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
              // Indexes the current mingHuaTypes field, which matches the adapter's rows because
              // each load assigns the field and passes that same list to setData.
              MingHuaType type= mingHuaTypes.get(i);
              Intent intent= new Intent(mContext, MingHuaCategory_Activity.class);
              intent.putExtra("type",type);
              startActivity(intent);
            }
        });
        mingHuas=new ArrayList<>();
        gridView=findViewById(R.id.gridView);
        adapter=new MingHua_Adapter(mContext,mingHuas);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same index lookup as the category grid, against the list most recently given to
                // the painting adapter.
                MingHua mingHua=  mingHuas.get(i);
                Intent intent=new Intent(mContext, MingHua_DetailActivity.class);
                intent.putExtra("MingHua",mingHua);
                startActivity(intent);
            }
        });
        // Both requests start together and may finish in either order; each callback touches only
        // its own list and adapter.
        getTypeData();
        getRecommendData();
    }
    // 测试类目对象
    private void InitTestTypeData(){
        // Six sample categories with ids 0 to 5 and the same title, for filling the category grid
        // without a server response.
        for(int i=0;i<6;i++){
            MingHuaType mingHuaType=new MingHuaType();
            mingHuaType.id=i;
            mingHuaType.title="中国";
            mingHuaTypes.add(mingHuaType);
        }
        adapter_type.setData(mingHuaTypes);
    }
    // 测试名画对象
    private void InitTestRecommendData(){
        // Ten sample paintings that all share id 11 and the same field values, for filling the
        // painting grid without a server response.
        for(int i=0;i<10;i++){
            MingHua mingHua=new MingHua();
            mingHua.id=Long.parseLong("11");
            mingHua.title="清明上河图";
            mingHua.url="https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1557485263475&di=25681c7a36d591fa5f347806c7ec0184&imgtype=0&src=http%3A%2F%2Fpic.58pic.com%2F58pic%2F14%2F98%2F18%2F71z58PICPg7_1024.jpg";
            mingHua.desc="清是上海乐山大佛";
            mingHua.typeName="古代";
            mingHua.author="欧阳修";
            mingHua.price="10";
            mingHua.mean="心情愉快";
            mingHuas.add(mingHua);
        }
        adapter.setData(mingHuas);
    }
    private void getTypeData(){
        // Requests the category list; tag(this) ties the request to this activity so OkGo can
        // cancel it by tag.
        OkGo.<String>get(netType.httpUrlMingHua)
                .tag(this)
                .params("type",netType.get_minghua_type)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String string = response.body();
                            JSONObject j = new JSONObject(string);
                            // Replaces the field with a freshly parsed list rather than adding to
                            // the old one; if parsing throws, the previous list stays and is
                            // passed to the adapter again below.
                            mingHuaTypes=get_minghuatypes_json.GetFromJson(j);
                        } catch (JSONException e) {
                        }
                        adapter_type.setData(mingHuaTypes);
                    }
                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }
    private void getRecommendData(){
        // Requests recommended paintings for the current user, using the same endpoint as
        // getTypeData with a different type value.
        OkGo.<String>get(netType.httpUrlMingHua)
                .tag(this)
                .params("type",netType.get_minghua_recomand)
                .params("userid",String.valueOf(userId))
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String string = response.body();
                            JSONObject j = new JSONObject(string);
                            mingHuas=get_minghuas_json.GetFromJson(j);
                        } catch (JSONException e) {
                        }
                        adapter.setData(mingHuas);
                    }
                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtadd:
                Intent intent=new Intent(mContext, Address_Edit_Activity.class);
                // Request code 1 identifies this launch if a result comes back to this activity.
                startActivityForResult(intent,1);
                break;
        }
    }
}
