/*
 * Lets the user add a new delivery address, or edit one passed in through the intent, then
 * validates the phone and detail fields and posts the form to the server. A bottom popup with
 * three linked wheels (province, city, area) is built once by init in onCreate. Each tap on the
 * region row fills it from the bundled region.json asset through getSelect and then shows it. Its
 * confirm button copies the chosen names into the label and, when editing, into the passed
 * Address. updateCities, updateAreas and onChanged keep the current selection names in step with
 * the wheels, and a server reply with code 1 sets result 1 and closes the screen.
 */
package com.belsara.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.Address;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the change listener for all three wheels; onChanged tells them apart by
 * reference.
 */
public class Address_Edit_Activity extends baseActivity implements View.OnClickListener,OnWheelChangedListener {
    Context mContext;
    /**
     * Starts at 0 and is replaced in onCreate by the logged-in user id, which is sent as a decimal
     * string.
     */
    Long userId = Long.valueOf(0);
    EditText edit_shr, edit_phone, edit_detail;
    TextView txt_city;
    /**
     * Non-null means edit mode and null means add mode; this decides which request onClick sends
     * and whether the picker's confirm writes the region back into this object.
     */
    Address address;
    private Handler mhandler;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle(getString(R.string.address_add));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        mContext = this;
        userId = UserUtils.getLoginUserId(mContext);
        edit_shr = findViewById(R.id.edit_shr);
        edit_phone = findViewById(R.id.edit_phone);
        edit_detail = findViewById(R.id.edit_detail);
        txt_city = findViewById(R.id.txt_city);
        findViewById(R.id.btnok).setOnClickListener(this);
        findViewById(R.id.reladdress).setOnClickListener(this);
        // When an address is passed in, the fields are pre-filled and the region label joins
        // province, city and town with no separator, so "A" + "B" + "C" shows as "ABC".
        address= (Address) getIntent().getSerializableExtra("address");
        if (address!=null){
            edit_shr.setText(address.recevier);
            edit_phone.setText(address.phone);
            edit_detail.setText(address.detail);
            txt_city.setText(address.province + address.city + address.town);

        }
        // Points at the same view as txt_city; the picker's confirm button writes the chosen
        // region through this reference.
        mAddressText = findViewById(R.id.txt_city);
        // Must run before any tap on the region row, because getSelect and showData use the popup
        // and wheels that init creates.
        init();
    }


    /**
     * Code 1 sets result 1 and finishes, so the caller can refresh. Any other code, a missing
     * "code" key or a body that is not JSON (both throw JSONException) shows the generic error
     * toast and keeps the screen open.
     */
    void setData(String str) {
        try {
            JSONObject root = new JSONObject(str);
            int code = root.getInt("code");
            if (code == 1) {
                setResult(1);
                finish();
            } else {
                Utils.showToast(mContext, getResources().getString(R.string.error_operate));
            }
        } catch (JSONException e) {
            Utils.showToast(mContext, getResources().getString(R.string.error_operate));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnok:
                // Checks only the character count: a 10-character entry is rejected, while any
                // 11-character text passes, including text that is not all digits.
                if (edit_phone.getText().toString().length() != 11) {
                    Utils.showToast(mContext, "手机号码必须是11位");
                    return;
                }
                // Trimming makes an entry of only spaces count as empty.
                if (edit_detail.getText().toString().trim().equals("")) {
                    Utils.showToast(mContext, "详细地址不能为空");
                    return;
                }
                // A new address needs a region from the picker.
                if (address == null && mCurrentProviceName == null) {
                    Utils.showToast(mContext, "请选择省市区");
                    return;
                }
                if(address==null){
                    // The add request sends the picker's current names, an empty postcode and the
                    // multipart form fields; the "type" parameter selects the server operation.
                    OkGo.<String>post(netType.http_url).tag(this).params("type", netType.post_addaddress)
                            .params("userid", userId + "").params("city", mCurrentCityName)
                            .params("province", mCurrentProviceName).params("town", mCurrentAreaName)
                            .params("detail", edit_detail.getText().toString()).params("postcode", "")
                            .params("phone", edit_phone.getText().toString()).params("recevier", edit_shr.getText().toString())
                            .isMultipart(true).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            final String returnValue = response.body();
                            setData(returnValue);
                        }

                        @Override
                        public void onError(Response<String> response) {

                        }
                    });
                }else {
                    // The edit request sends the address id and its stored postcode, plus the
                    // region held in the Address object, which the picker's confirm overwrites if
                    // the user chose a new one.
                    OkGo.<String>post(netType.http_url).tag(this).params("type", netType.post_editaddress)
                            .params("userid", userId + "").params("addressid", address.id + "")
                            .params("city", address.city ).params("province", address.province )
                            .params("town", address.town).params("detail", edit_detail.getText().toString())
                            .params("postcode", address.postcode).params("phone", edit_phone.getText().toString())
                            .params("recevier",edit_shr.getText().toString())
                            .isMultipart(true).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            final String returnValue = response.body();
                            setData(returnValue);
                        }

                        @Override
                        public void onError(Response<String> response) {

                        }
                    });
                }
                break;
            // Each tap re-reads and re-parses the asset and resets the wheels to the first
            // province before the popup appears.
            case R.id.reladdress:
                getSelect();
                showData();
                break;
        }
    }

    private void showData() {
        // Hides the soft keyboard so it does not cover the popup at the bottom.
        Utils.HideKeywords(mContext,edit_shr);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        // Places the popup at the bottom edge with no offset.
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private PopupWindow mPopupWindow;
    private LinearLayout mLine;
    private WheelView mProvince, mCity, mArea;

    private void init() {
        View mPopupWindowView = LayoutInflater.from(this).inflate(R.layout.region_layout, null);
        // The popup spans the full width and is as tall as its content.
        mPopupWindow = new PopupWindow(mPopupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//设置空的显示
        mPopupWindow.setOutsideTouchable(true);//点击空白处时
        mLine = mPopupWindowView.findViewById(R.id.line);
        mProvince = mPopupWindowView.findViewById(R.id.province);
        mCity = mPopupWindowView.findViewById(R.id.city);
        mArea = mPopupWindowView.findViewById(R.id.area);
        mPopupWindowView.findViewById(R.id.txtcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow!=null&&mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Confirm shows the chosen names in a toast, writes them to the label and, in edit mode,
        // into the Address, then dismisses. Empty lists give "" for the city or area.
        mPopupWindowView.findViewById(R.id.txtaddress_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoose(v);
                getValue();
                mAddressText.setText(mCurrentProviceName + mCurrentCityName + mCurrentAreaName);
                if(address!=null){
                    address.province=  mCurrentProviceName;
                    address.city= mCurrentCityName;
                    address.town= mCurrentAreaName;
                }
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 改变城市
     */
    private void updateCities() {
        // A province change cascades: it sets the province name, refills the city wheel and
        // selects its first item, then refreshes the areas. A province with a missing or empty city
        // list gets one empty entry.
        int pCurrent = mProvince.getCurrentItem();
        //当前省的名称
        mCurrentProviceName = mProvinceDatas[pCurrent];
        // The cities are looked up by province name. The maps are keyed by name, so when two
        // provinces share a name the one parsed last wins.
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mCity.setCurrentItem(0);
        updateAreas();
    }

    /**
     * 更新县
     */
    private void updateAreas() {
        // The area wheel resets to its first item, so mCurrentAreaName always matches what the
        // area wheel shows. A city with a missing or empty area list shows one empty entry, and so
        // does a province without cities.
        int cCurrent = mCity.getCurrentItem();
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // The city name is taken at the city wheel's index, or "" when the province has no cities.
        // For example, index 2 in ["X", "Y", "Z"] gives "Z".
        mCurrentCityName = cities == null || cities.length == 0 ? "" : cities[cCurrent];
        // The area map is keyed by city name only, so two cities with the same name in different
        // provinces share the area list parsed last.
        String[] areas = mAreaDatasMap.get(mCurrentCityName);
        if (areas == null || areas.length == 0) {
            areas = new String[]{""};
        }
        mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mArea.setCurrentItem(0);
        // The area wheel is reset to item 0, so the stored area name is that first entry.
        mCurrentAreaName = areas[0];
    }

    /**
     * 所有省
     */
    private String[] mProvinceDatas;
    /**
     * key - 省 value - 市s
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区s
     */
    private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();

    /**
     * The name-to-id maps are filled during parsing and keyed by name; a repeated name keeps the
     * id parsed last.
     */
    private Map<String, String> mProvinceName_Id = new HashMap<String, String>();
    private Map<String, String> mCityName_Id = new HashMap<String, String>();
    private Map<String, String> mAreaName_Id = new HashMap<String, String>();
    /**
     * Holds the text read by initJsonData; if a later read fails, the previous text is returned
     * instead.
     */
    private String mJson;
    private String mCurrentProviceName;
    private String mCurrentCityName;
    /**
     * Area starts as "" while province and city start as null; the add-mode check in onClick
     * relies on the null province.
     */
    private String mCurrentAreaName = "";
    private TextView mAddressText;

    /**
     * 解析Json数据并初始化省市区选择轮
     */
    public void getSelect() {
        // Parsing must come before the province adapter is set, because parseJson creates
        // mProvinceDatas.
        String JsonData = initJsonData();
        parseJson(JsonData);
        mProvince.setViewAdapter(new ArrayWheelAdapter<>(this, mProvinceDatas));
        // 添加change事件
        mProvince.addChangingListener(this);
        // 添加change事件
        mCity.addChangingListener(this);
        // 添加change事件
        mArea.addChangingListener(this);
        // 设置可见条目数量
        mProvince.setVisibleItems(6);
        // All three wheels show six rows at a time.
        mCity.setVisibleItems(6);
        mArea.setVisibleItems(6);
        // updateCities already calls updateAreas; the second call recomputes the same city and
        // area from the unchanged wheel positions.
        updateCities();
        updateAreas();
    }


    /**
     * 读取城市数据
     *
     * @return
     */
    private String initJsonData() {
        try {
            // The asset is read in a single read into a buffer sized by available(), then decoded
            // as UTF-8.
            InputStream inputStream = getResources().getAssets().open("region.json");
            int available = inputStream.available();
            byte[] bytes = new byte[available];
            inputStream.read(bytes);
            mJson = new String(bytes, "UTF-8");
        } catch (IOException e) {
            // On failure the exception is printed and the method returns whatever mJson already
            // held, which is null on the first call.
            e.printStackTrace();
        }
        return mJson;
    }
    /**
     * 解析json数据
     *
     * @param jsonData
     */
    private void parseJson(String jsonData) {
        try {
            // The expected shape is an array of provinces, each with region_name, region_id and a
            // "sub" array of cities; each city has its own "sub" array of areas. A JSONException
            // stops parsing and leaves the maps partly filled.
            JSONArray jsonArray = new JSONArray(jsonData);
            // 省
            mProvinceDatas = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);
                String regionName = jsonP.getString("region_name");//省名字
                String regionId = jsonP.getString("region_id");//省id
                mProvinceName_Id.put(regionName, regionId);
                mProvinceDatas[i] = regionName;
                //市
                JSONArray jsonCs = jsonP.getJSONArray("sub");
                String[] mCitiesData = new String[jsonCs.length()];
                for (int j = 0; j < jsonCs.length(); j++) {
                    JSONObject jsonCity = jsonCs.getJSONObject(j);
                    String cityName = jsonCity.getString("region_name");//市名字
                    String cityId = jsonCity.getString("region_id");//市id
                    mCityName_Id.put(cityName, cityId);
                    mCitiesData[j] = cityName;
                    //区
                    JSONArray jsonCityArea = jsonCity.getJSONArray("sub");
                    String[] mAreaData = new String[jsonCityArea.length()];
                    for (int k = 0; k < jsonCityArea.length(); k++) {
                        String areaName = jsonCityArea.getJSONObject(k).getString("region_name");
                        //区id
                        String areaId = jsonCityArea.getJSONObject(k).getString("region_id");
                        mAreaName_Id.put(areaName, areaId);
                        mAreaData[k] = areaName;
                    }
                    // The area list is stored per city and the city list per province, which is
                    // what updateCities and updateAreas look up by the current names.
                    mAreaDatasMap.put(cityName, mAreaData);
                }
                mCitisDatasMap.put(regionName, mCitiesData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Province changes cascade to cities and areas, city changes cascade to areas, and area
        // changes only update the area name.
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateAreas();
        } else if (wheel == mArea) {
            String[] areas = mAreaDatasMap.get(mCurrentCityName);
            // newValue indexes the current city's area list; when that list is missing or empty,
            // the name becomes "".
            mCurrentAreaName = areas == null || areas.length == 0 ? "" : areas[newValue];
        }
    }

    private void getValue() {
        mProvinceName_Id.get(mCurrentProviceName);
        mCityName_Id.get(mCurrentCityName);
        mAreaName_Id.get(mCurrentAreaName);
    }

    public void showChoose(View view) {
        // Shows the three names joined together, the same text that is written to the label.
        Toast.makeText(this, mCurrentProviceName + mCurrentCityName + mCurrentAreaName, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public boolean isShowTitleBar() {
        return true;
    }
}
