/*
 * An intro page built on the shared print-description base: it sets the fixed title and button
 * text and opens the painting screen when the button's action runs. onCreate reads the menu entry
 * from the intent and passes its link, title, order type, three banners and a fixed price range to
 * the base page. Without that entry, only the selected label is set and the banner list stays
 * empty.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;

import java.util.ArrayList;
import java.util.List;

public class MingHuaDesc_Activity extends baseActivity_PrintDesc {
    IndexMenu indexMenu;
    @Override
    public void setTitleTop(TextView title) {
        title.setText("名画定制");
    }

    @Override
    public void setPostDesc(TextView desc) {

    }

    @Override
    public void setBtnText(TextView btnText) {
        btnText.setText("进入名画定制");
    }

    @Override
    public void showPopup() {
        // Uses `mcontext`, which is set only in onCreate, so this must not run before creation.
        Intent intent=new Intent(mcontext, MingHua_Activity.class);
        mcontext.startActivity(intent);
    }
    Context mcontext;
    List<String> banners=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext=this;
        indexMenu= (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if(indexMenu!=null){
            setHref_basePage(indexMenu.href);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
            // Each of the three banners is added even when it is null, so the list always has
            // three entries once a menu entry is present.
            banners.add(indexMenu.banner1);
            banners.add(indexMenu.banner2);
            banners.add(indexMenu.banner3);
            setPrice_basePage("¥ 40-100");
        }
        setChoosed_basePage("名画品类");
        setBanners(banners);
    }
}
