/*
 * Shows an about screen under a titled bar and fills one text view with the app_name string, read
 * through the luban library's R class, followed by the version name from Utils in parentheses, as
 * in name(version).
 */
package com.belsara.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.zf.photoprint.R;
import com.zf.utils.Utils;

public class About_activity extends baseActivity {

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("关于我们");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView txtname = findViewById(R.id.txtname);
        txtname.setText(getResources().getString(top.zibin.luban.R.string.app_name) +"("+ Utils.getVersionName(this)+")");
    }
}
