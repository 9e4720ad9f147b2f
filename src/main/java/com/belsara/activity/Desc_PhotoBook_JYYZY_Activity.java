/*
 * Sets up the photo booklet detail page from the menu entry in the intent: link, title, order type
 * and three banners. It also sets fixed header, shipping, button and price texts, and the option
 * popup does nothing.
 */
package com.belsara.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;
import com.zf.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class Desc_PhotoBook_JYYZY_Activity extends baseActivity_PrintDesc {
    Long UserId = 0L;
    IndexMenu indexMenu;
    Context mcontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;
        // Without a menu entry, none of link, title, order type or banners are set. The summary
        // and price below are set either way.
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            setHref_basePage(indexMenu.href);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
            List<String> banners = new ArrayList<String>();
            banners.add(indexMenu.banner1);
            banners.add(indexMenu.banner2);
            // The third banner is added even when it is empty.
            banners.add(indexMenu.banner3);
            setBanners(banners);
        }
        setChoosed_basePage("请选择");
        setPrice_basePage("¥ 24.9-109");
    }

    @Override
    public void setTitleTop(TextView txtTopTitle) {
        txtTopTitle.setText("照片小册子");
    }

    @Override
    public void setPostDesc(TextView txtPostDesc) {
        txtPostDesc.setText("满40元免邮");
    }

    @Override
    public void setBtnText(TextView btnText) {
        btnText.setText("开始冲印");
    }

    @Override
    public void showPopup() {

    }
}
