/*
 * Lets the user pick an image sticker by category and returns its URL to the caller. Checking one
 * of five category radio buttons fetches that category's tags from the server and shows them in
 * the grid. Tapping a cell sets result code 1 with a "url" extra and finishes, and
 * ImageTextActivity reads that result under its request code 1 to add the sticker.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.adapter.ImageText_TagAdapter;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageText_Tag;
import com.belsara.jsonpar.get_imagetext_tag;
import com.zf.photoprint.R;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ImageText_TagActivity extends baseActivity implements CompoundButton.OnCheckedChangeListener {
    GridView grid;
    ImageText_TagAdapter adapter;
    Context mcontext;
    /**
     * Shared by the adapter and the item click handler, so grid positions index this list;
     * GetMenuData swaps it together with the adapter's data.
     */
    List<ImageText_Tag> tags = new ArrayList<>();

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("选择贴纸");
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagetext__tag);
        mcontext = this;
        RadioButton rb_baby = findViewById(R.id.rb_baby);
        rb_baby.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_travel)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_food)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_animal)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_sport)).setOnCheckedChangeListener(this);
        grid = findViewById(R.id.grid);
        adapter = new ImageText_TagAdapter(this, tags);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped tag's URL; result code 1 is the value ImageTextActivity
                // checks before loading it.
                ImageText_Tag tag = tags.get(position);
                Intent intent = new Intent();
                intent.putExtra("url", tag.url);
                setResult(1, intent);
                finish();
            }
        });
        // Checking the first category last, once the adapter exists, fires onCheckedChanged and
        // loads the initial grid.
        rb_baby.setChecked(true);
    }
    private void GetMenuData(String type) {
        // Sends a GET to netType.http_url with the tag-list type and the category key as menuid;
        // the request is tagged with this activity.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_imagetext_tag)
                .params("menuid", String.valueOf(type))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            List<ImageText_Tag> list = get_imagetext_tag.GetFromJson(response.body());
                            // A null or empty reply, or a JSON error, keeps the previous
                            // category's tags in the grid.
                            if (list != null && list.size() > 0) {
                                tags = list;
                                adapter.setData(tags);
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Unchecking a button also fires this listener; only the newly checked one starts a load.
        if (b==false){
            return;
        }
        switch (compoundButton.getId()) {
            case R.id.rb_baby:
                GetMenuData("baby");
                break;
            case R.id.rb_travel:
                GetMenuData("travel");
                break;
            case R.id.rb_food:
                GetMenuData("food");
                break;
            case R.id.rb_animal:
                GetMenuData("animal");
                break;
            case R.id.rb_sport:
                GetMenuData("sport");
                break;
        }
    }
}
