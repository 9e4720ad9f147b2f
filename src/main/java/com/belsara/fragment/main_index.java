/*
 * Builds the home screen: a background image that cycles through banners, and a grid of menu
 * entries. Both lists are first filled from cache files, with the menu falling back to the bundled
 * index_default.json. They are then refreshed from the server, and a reply is written back to
 * cache only when it parses. loadBack steps backIndex and loads that banner's picture on each
 * resume or unhide, and a tap on the image opens the same banner's target. A menu tap clears
 * CurrentStatic.selectedItemCollection before starting the screen built by OrderType.getIntent.
 */
package com.belsara.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.glidepalette.GlidePalette;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.activity.ServiceActivity;
import com.belsara.adapter.IndexMenu_Adapter;
import com.belsara.element.IndexBanner;
import com.belsara.element.IndexMenu;
import com.belsara.jsonpar.get_index_json;
import com.belsara.jsonpar.get_indexmenu_json;
import com.zf.constant.CurrentStatic;
import com.zf.constant.OrderType;
import com.zf.constant.contansts;
import com.zf.ctrl.Ctrl_MyGridView;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.FileManager;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class main_index extends Fragment implements View.OnClickListener
{
    private Handler mhandler;
    View mView;
    ImageView imgBack;
    View viewBack ;
    Context mcontext;
    Ctrl_MyGridView gridview;
    Long userId = 0L;
    int UserId = 0;
    /**
     * Filled in place, so these stay the same list objects that the adapter and click handlers
     * read.
     */
    List<IndexBanner> bannerItems = new ArrayList<>();
    List<IndexMenu> menuItems = new ArrayList<>();
    IndexMenu_Adapter menuAdapter;
    /**
     * Index of the banner whose picture is shown; loadBack and the image click both use it.
     */
    int backIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState)
    {
        if (mView == null ) mView = inflater.inflate(R.layout.fragment_index , container , false);
        mcontext = getActivity();
        imgBack = mView.findViewById(R.id.imgview);
        viewBack = mView.findViewById(R.id.scrolcontainer);
        imgBack.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        mView.findViewById(R.id.txt_kefu).setOnClickListener(this);
        gridview = mView.findViewById(R.id.gridview);
        gridview.setFocusable(false);
        menuAdapter = new IndexMenu_Adapter(mcontext, menuItems);
        gridview.setAdapter(menuAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id)
            {
                // Clears the shared selection, so the opened screen starts from an empty
                // collection.
                if(CurrentStatic.selectedItemCollection!=null)
                {
                    CurrentStatic.selectedItemCollection.clear();
                }
                IndexMenu menu = menuItems.get(position);
                Intent intent = OrderType.getIntent(mcontext, menu);
                // The tapped menu is also attached as "indexmenu" for the target screen.
                intent.putExtra("indexmenu", menu);
                startActivity(intent);
            }
        });
        // The cached banner reply is parsed right away, so banners exist before the network
        // answers. A bad cache is only logged.
        String lastBanner = FileManager.getFileData(contansts.INDEXBANNERCACHE);
        if (!TextUtils.isEmpty(lastBanner))
        {
            try
            {
                loadBannerJson(lastBanner, true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        String lastMenu = FileManager.getFileData(contansts.INDEXMENUCACHE);
        if (!TextUtils.isEmpty(lastMenu))
        {
            try
            {
                loadMenuJson(lastMenu);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else {
            // With no cached menu, the bundled asset is read whole into a buffer sized by
            // available() and decoded as UTF-8.
            try
            {
                InputStream is = getResources().getAssets().open("index_default.json");
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                String json = new String(buffer, "UTF-8");
                loadMenuJson(json);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // The network requests run after the cache load, so a fresh reply replaces the cached
        // lists when it arrives.
        GetBannerData();
        GetMenuData();
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.default_back)
                .error(R.mipmap.default_back)
                .priority(Priority.HIGH);
        // A fixed colour shows until the palette listener sets the background from the loaded
        // picture's colours.
        viewBack.setBackgroundColor( Color.parseColor("#968bab") );
        // The default picture shows first, and loadBack in onResume then replaces it with a banner
        // picture.
        Glide.with(this)
                .load(R.mipmap.default_back)
                .apply(requestOptions)
                .listener(GlidePalette.with("")
                        .use(3)
                        .intoBackground(viewBack)
                        .crossfade(true))
                .into(imgBack);
        return mView ;
    }



    private void GetBannerData()
    {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_banner)
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        try
                        {
                            String data = response.body();
                            boolean successFromJson = loadBannerJson(data,false);
                            // Only a reply that parses to a list is cached. A null result shows
                            // the load-error toast, and a JSON error skips caching, so the
                            // previous cache file stays.
                            if (successFromJson)
                            {
                                FileManager.addFile(contansts.INDEXBANNERCACHE,data);
                            }
                            else
                            {
                                Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    @Override
                    public void onError(Response<String> response)
                    {
                    }
                });
    }

    private void GetMenuData()
    {
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_indexmenu)
                .params("version_code", Utils.getVersionCode(mcontext))
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        try {
                            String data = response.body();
                            boolean successFromJson = loadMenuJson(data);
                            // Same rule as the banners: only a parsed menu reply overwrites the
                            // cache file.
                            if (successFromJson)
                            {
                                FileManager.addFile(contansts.INDEXMENUCACHE,data);
                            }
                            else
                            {
                                Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                            }
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                    @Override
                    public void onError(Response<String> response)
                    {
                    }
                });
    }

    /**
     * The list is replaced only by a parsed result, so a null result or a parse error returns
     * false and keeps the banners shown.
     */
    private boolean loadBannerJson(String fromjson,boolean initByDefault) throws JSONException
    {
        List<IndexBanner> indexBanners = get_index_json.GetFromJson(fromjson);
        if (indexBanners == null)
        {
            return false ;
        }
        // The banners have no adapter, so new pictures appear only on the next loadBack.
        bannerItems.clear();
        bannerItems.addAll(indexBanners);
        // A shorter list than before brings the shown banner's index back in range.
        if (backIndex >= bannerItems.size())
        {
            backIndex = 0;
        }
        return true ;
    }

    private boolean loadMenuJson(String fromjson) throws JSONException
    {
        // Replaced only by a parsed result: on a null result or a parse error it returns false and
        // the grid keeps the menus it shows.
        List<IndexMenu> indexMenus = get_indexmenu_json.GetFromJson(fromjson);
        if (indexMenus == null)
        {
            return false ;
        }
        menuItems.clear();
        menuItems.addAll(indexMenus);
        menuAdapter.notifyDataSetChanged();
        return true;
    }


    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.imgview)
        {
            // With no banners a tap does nothing. Otherwise the current banner opens either a web
            // page (href with title) or an activity looked up by class name, and an unknown class
            // name opens nothing.
            if (bannerItems == null || bannerItems.size() == 0)
                return;
            IndexBanner indexBanner = bannerItems.get(backIndex);
            if (indexBanner != null)
            {
                int opentype = indexBanner.opentype;
                String activity_name = indexBanner.activity_name;
                String href = indexBanner.href;
                String title = indexBanner.title;
                if (opentype == IndexBanner.opentype_url)
                {
                    ActivityUtils.toCommonWebActivity(mcontext, title,href);
                }
                else if (opentype == IndexBanner.opentype_activity)
                {
                    try
                    {
                        startActivity(new Intent(mcontext, Class.forName(activity_name)));
                    }
                    catch (ClassNotFoundException e)
                    {
                    }
                }
            }
        }
        else if (viewId == R.id.txt_kefu)
        {
            startActivity(new Intent(mcontext, ServiceActivity.class));
        }
    }

    private void loadBack()
    {
        // With three banners, backIndex goes from 0 to 1 on the first resume, then to 2, then to
        // 3, which wraps to 0. Because it steps before loading, index 0 is shown last in each
        // cycle.
        if (bannerItems != null && bannerItems.size() > 0)
        {
            backIndex++;
            // wrap around, also when the banner list got shorter after a reload
            if (backIndex >= bannerItems.size())
            {
                backIndex = 0;
            }
            String url = bannerItems.get(backIndex).picurl;
            RequestOptions requestOptions = new RequestOptions().centerCrop()
                    .placeholder(R.mipmap.default_back)
                    .error(R.mipmap.default_back)
                    .priority(Priority.HIGH);
            Glide.with(this)
                    .load(url)
                    .apply(requestOptions)
                    .listener(GlidePalette.with(url)
                            .use(3)
                            .intoBackground(viewBack)
                            .crossfade(true))
                    .into(imgBack);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadBack();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Showing the fragment again after it was hidden advances the banner the same way onResume
        // does.
        if (!hidden) loadBack();
    }
}
