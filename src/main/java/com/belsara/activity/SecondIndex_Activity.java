/*
 * Shows the child entries of one index menu in a grid and opens the screen each entry maps to. The
 * parent IndexMenu arrives in the intent under "indexmenu". Its id is sent to the server with the
 * get_indexmenuchild type, and the JSON reply is parsed into IndexMenu objects and pushed to the
 * grid adapter. A tap clears the shared picker selection, asks OrderType for the target intent and
 * forwards the tapped entry under the same key.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.IndexMenu_Child_Adapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.IndexMenu;
import com.belsara.jsonpar.get_indexmenu_child_json;
import com.zf.constant.CurrentStatic;
import com.zf.constant.OrderType;
import com.zf.ctrl.Ctrl_MyGridView;
import com.zf.photoprint.R;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SecondIndex_Activity extends baseActivity {
    Context mcontext;
    Ctrl_MyGridView gridview;

    IndexMenu indexMenu;
    IndexMenu_Child_Adapter menuAdapter;
    List<IndexMenu> index_menus;
    /**
     * Stays 0 when the intent carries no IndexMenu; in that case the title is left unset and 0 is
     * sent as the request's indexid.
     */
    int indexid = 0;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar mTitleBar) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondindex);
        mcontext = this;
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            getTitleBar().setTitle(indexMenu.title);
            indexid = indexMenu.id;
        }
        // Starts empty so the grid can render before the request returns.
        index_menus = new ArrayList<IndexMenu>();
        gridview = findViewById(R.id.gridview);
        gridview.setFocusable(false);

        menuAdapter = new IndexMenu_Child_Adapter(mcontext, index_menus);
        gridview.setAdapter(menuAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clears the picker selection shared through CurrentStatic, so the next screen
                // that opens Matisse starts with nothing chosen.
                if (CurrentStatic.selectedItemCollection != null) {
                    CurrentStatic.selectedItemCollection.clear();
                }
                // index_menus is reassigned on each successful load, so a position is looked up in
                // the same list that was last given to the adapter.
                IndexMenu imenu = index_menus.get(i);
                Intent intent = OrderType.getIntentFromSecondIndex(mcontext, imenu);
                intent.putExtra("indexmenu", imenu);
                startActivity(intent);
            }
        });

        GetMenuData();
    }

    private void GetMenuData() {
        OkGo.<String>get(netType.http_url).tag(this)
                .params("type", netType.get_indexmenuchild)
                .params("indexid", indexid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result_str = response.body();
                            Utils.LogExecuteTime(result_str);
                            // If parsing throws, the field and the grid keep their previous
                            // contents and an error toast appears.
                            index_menus = get_indexmenu_child_json.GetFromJson(result_str);
                            Utils.LogExecuteTime(index_menus.size());
                            menuAdapter.setData(index_menus);
                        } catch (JSONException e) {
                            Utils.showToast(mcontext, R.string.error_getdata);
                        }
                    }


                    // A failed request leaves the grid as it was, which is empty on the first
                    // load.
                    @Override
                    public void onError(Response<String> response) {
                    }
                });

    }
}
