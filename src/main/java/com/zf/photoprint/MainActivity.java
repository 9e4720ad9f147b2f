/*
 * Main screen that hosts five fragments behind a bottom navigation bar, checks the server for a
 * new version, needs two Back presses to exit and shows an agreement popup on first run. Tab
 * positions 0 to 4 index mFragmentList directly, so the order of the addItem calls in onCreate and
 * the order in initFragment have to match. The version reply fills shared CurrentStatic URLs and
 * may start a background APK download. The popup is driven by onWindowFocusChanged and a flag
 * stored through UserUtils: 0 shows it, Cancel keeps 0 and closes the activity, and OK stores 1
 * and dismisses it.
 */
package com.zf.photoprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.element.Versions;
import com.belsara.fragment.main_car;
import com.belsara.fragment.main_comment;
import com.belsara.fragment.main_index;
import com.belsara.fragment.main_my;
import com.belsara.fragment.main_shop;
import com.belsara.jsonpar.get_version_json;
import com.zf.constant.CurrentStatic;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity   {
    /**
     * Time in milliseconds of the previous Back press; onKeyDown compares the current time with it
     * against a 2000 ms window.
     */
    private long lastClickBackKeyTime;//app退出时间间隔
    Context mcontext;
    private Handler mhandler;
    BottomNavigationBar mBottomNavigationBar;
    private List<Fragment> mFragmentList;
    private Fragment mCurrentFragment;
    PopupWindow mPopupWindow;
    public static final String appName = "photo_print.apk";
    FragmentManager mFragmentManager;
    /**
     * Entries are not used in array order: onCreate gives entry 2 to the second tab and entry 1 to
     * the third, and the cart tab uses its own icons instead of any entry.
     */
    private int[] imageSelectedResId = {R.mipmap.home_index_select, R.mipmap.home_sociaty_select,
            R.mipmap.home_youwu_select, R.mipmap.home_mine_select

    };
    /**
     * Inactive icons, indexed the same way as imageSelectedResId so each tab's pair matches.
     */
    private int[] imageResId = {R.mipmap.home_index, R.mipmap.home_sociaty_default,
            R.mipmap.home_youwu_night, R.mipmap.home_mine_default
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mcontext = this;
        mFragmentManager = getSupportFragmentManager();
        mBottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        // Has to run before showFragment(0), because showFragment reads mFragmentList by position.
        initFragment();
        showFragment(0);

        checkVersionFromServer();
        hideInputKeyboard();
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        mBottomNavigationBar.setBarBackgroundColor(android.R.color.white);
        mBottomNavigationBar.setActiveColor(R.color.title_color).setInActiveColor(R.color.s_gray);
        mBottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Tabs are added as home, shop, comment, cart and mine, which is exactly the order of
        // mFragmentList, so onTabSelected can pass its position straight to showFragment.
        mBottomNavigationBar.addItem(new BottomNavigationItem(imageSelectedResId[0], "首页").setInactiveIcon(
                ContextCompat.getDrawable(this, imageResId[0])))
                .addItem(new BottomNavigationItem(imageSelectedResId[2], "商城").setInactiveIcon(
                        ContextCompat.getDrawable(this, imageResId[2])))
                .addItem(new BottomNavigationItem(imageSelectedResId[1], "大家说").setInactiveIcon(
                        ContextCompat.getDrawable(this, imageResId[1])))
                .addItem(new BottomNavigationItem(R.mipmap.shopcar_selected, "购物车").setInactiveIcon(
                        ContextCompat.getDrawable(this, R.mipmap.shopcar_default)))

                .addItem(new BottomNavigationItem(imageSelectedResId[3], "我的").setInactiveIcon(
                        ContextCompat.getDrawable(this, imageResId[3])))
                .initialise();
        mBottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                showFragment(position);

            }

            @Override
            public void onTabUnselected(int position) {
            }

            // Tapping the tab that is already selected does nothing, and the visible fragment
            // stays as it is.
            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    /**
     * Each fragment is created once and kept for the life of the activity; showFragment hides and
     * shows them instead of replacing them, so each keeps its view state while another tab is
     * visible.
     */
    private void initFragment() {
        mFragmentList = new ArrayList<Fragment>();
        main_index mainindex = new main_index();
        mFragmentList.add(0, mainindex);
        main_shop mainshop = new main_shop();
        mFragmentList.add(1, mainshop);
        main_comment main_comment = new main_comment();
        mFragmentList.add(2, main_comment);
        main_car car=new main_car();
        mFragmentList.add(3, car);
        main_my main_my = new main_my();
        mFragmentList.add(4, main_my);

    }

    /**
     * fragment显示方法
     *
     * @param position
     */
    private void showFragment(int position) {

        //开启事务
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        //如果之前有显示的fragment，则需要隐藏
        if (mCurrentFragment != null) {
            // Hiding rather than removing keeps the previous fragment attached, so going back to
            // its tab only needs show.
            mFragmentTransaction.hide(mCurrentFragment);
        }

        mCurrentFragment = mFragmentList.get(position);
        //如果未被添加，则添加；否则，显示
        if (!mCurrentFragment.isAdded()) {
            // The first visit to a tab adds its fragment into the R.id.fragment container; later
            // visits take the else branch.
            mFragmentTransaction.add(R.id.fragment, mCurrentFragment);
        } else {

            mFragmentTransaction.show(mCurrentFragment);
        }

        // Commits even if the activity state has already been saved, instead of throwing; such a
        // transaction may be lost if the activity is later restored.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void checkVersionFromServer()
    {
        // Sends the package name and the installed version code; the server's isUpdate field
        // decides whether a download follows.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_version)
                .params("package", getPackageName())
                .params("version", "" + Utils.getVersionCode(this))

                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            String str = response.body();
                            JSONObject jsonObject = new JSONObject(str);
                            Versions versions = get_version_json.GetFromJson(jsonObject);
                            if (versions != null) {
                                // The express URL is overwritten only when the reply carries a
                                // non-empty value, so an earlier one survives an empty field,
                                // while the two share fields are always overwritten with whatever
                                // the reply holds.
                                if(!TextUtils.isEmpty(versions.kuaiDi_webUrl))
                                {
                                    CurrentStatic.KudiDi_webUrl=versions.kuaiDi_webUrl;
                                }
                                CurrentStatic.share_url=versions.share_Url;
                                CurrentStatic.share_imgurl=versions.share_ImgUrl;
                                // isUpdate 1 starts a download-only task with a notification and
                                // no progress dialog; any other value only keeps the URLs copied
                                // above.
                                if(versions.isUpdate == 1){

                                    UIData uiData = UIData.create().setTitle(versions.versionName).setDownloadUrl(versions.updateUrl).setContent(versions.updateContent);

                                    DownloadBuilder builder   =  AllenVersionChecker.getInstance().
                                            downloadOnly(uiData);
                                    builder.setShowDownloadingDialog(false);
                                    builder.setShowNotification(true);
                                    builder.executeMission(MainActivity.this);


                                }


                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {


                    }
                });
    }


    /**
     * 防止快速退出程序，添加2次提示
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 ignores auto-repeats of a held key. With a first press at 10000 ms and
        // lastClickBackKeyTime at 0, the gap is over 2000, so a toast shows; a second press at
        // 11500 ms gives a gap of 1500 and finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - lastClickBackKeyTime > 2000) {
                Utils.showToast(this, getString(R.string.toast_exit));
            } else {
                finish();
            }
            lastClickBackKeyTime = System.currentTimeMillis();
            // Returning true consumes Back, so the default handling that would finish the activity
            // never runs on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }//点击退出键提示

    public void saveBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return;
        // Uses a fixed file name, and any earlier copy is deleted first, so each save replaces the
        // previous picture.
        String strPicPath = Utils.getCacheDirectory(this) + "back.jpg";
        File photoFile = new File(strPicPath);

        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(photoFile);

            if (fos != null) {
                // Writes the bitmap as JPEG at quality 80, then flushes and closes the stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
            }

        } catch (IOException e) {
            return;
        }
    }//save back picture

    void hideInputKeyboard() {
        try {
            // peekDecorView does not create the decor, so the checks on null and on the window
            // token skip hiding when no window is attached yet.
            View view = getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void showPopup() {


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_enter, null);

        // Creating the PopupWindow
        mPopupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置popupWindow背景半透明
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 0.6 alpha behind the popup; the dismiss listener sets
        // it back to 1.0.
        params.alpha = 0.6f;
        getWindow().setAttributes(params);

        // The popup is neither focusable nor closed by outside taps, and dispatchTouchEvent drops
        // touches on the activity, so only the popup's own buttons respond.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.showAtLocation(MainActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView  txt_content = layout.findViewById(R.id.txt_content);
        TextView  txtCancel = layout.findViewById(R.id.txtCancel);
        TextView  txtOk = layout.findViewById(R.id.txtOk);
        String strContent="  欢迎使用太印生活,特别提示您,开始使用前请认真阅读 <a href='http://www.app.example/userpolicy.html'>《用户协议》</a>和<a href='http://www.app.example/privacypolicy.html'>《隐私政策》</a> 了解详细信息,如您同意,请点击\"同意\"接受我们的服务。";
        // setTextShow turns the two anchors into clickable spans, and LinkMovementMethod is what
        // lets those spans receive taps.
        setTextShow(txt_content,mcontext,strContent);
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stores 0, so the popup appears again the next time the app's window gains
                // focus, and the activity finishes.
                UserUtils.SetPriDocument(MainActivity.this,0);
              finish();
            }
        });

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK stores 1, which makes the check in onWindowFocusChanged fail from then on, so
                // the popup is not shown again.
                UserUtils.SetPriDocument(MainActivity.this,1);
                if(mPopupWindow!=null)
                {mPopupWindow.dismiss();}

            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);

            }
        });


    }


    /**
     * Parses the HTML, then swaps every URLSpan for a ClickableSpan over the same range that opens
     * the link in the in-app web activity. If Html.fromHtml returns anything other than a
     * SpannableStringBuilder, the text view is left unchanged.
     */
    public void setTextShow(TextView textView,Context context, String text) {
        Spanned spannedText = Html.fromHtml(text);
        if (spannedText instanceof SpannableStringBuilder) {
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) spannedText;
            URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
            for (int i = 0; i < urlSpans.length; i++) {
                URLSpan urlSpan = urlSpans[i];
                int start = spannableStringBuilder.getSpanStart(urlSpan);
                int end = spannableStringBuilder.getSpanEnd(urlSpan);
                final String url = urlSpan.getURL();
                // The original URLSpan is removed first, so a tap fires only the replacement span
                // and not the default link handling.
                spannableStringBuilder.removeSpan(urlSpan);
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String strTitle="用户协议";

                        // Any URL not ending in userpolicy.html gets the second title, and the
                        // value set just above is always replaced.
                        if(url.endsWith("userpolicy.html"))
                        {
                            strTitle="用户协议";
                        }else
                        {   strTitle="隐私政策";}
                        ActivityUtils.toCommonWebActivity(mcontext, strTitle, url);
                    }

                    //删除超链接下划线
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // super applies the default link style first; the colour and underline set
                        // here then override it.
                        ds.setColor(context.getResources().getColor(R.color.color_orange));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableStringBuilder);
        }

    }//设置超链接

    /**
     * Downloads the image at the first parameter's URL on a background thread and passes it to
     * saveBitmap on the main thread. A failed download returns null, which saveBitmap ignores.
     */
    class DownLoadImage extends AsyncTask<String, Void, Bitmap> {
        public DownLoadImage() {
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            String imageURL = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageURL);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
           saveBitmap(result);
        }
    }//保存背景图片

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is showing, every touch on the activity is dropped by returning false,
        // so tabs and fragments stay unusable until the agreement is answered.
        if(mPopupWindow!=null&&mPopupWindow.isShowing())
        {
            return false;}
        else{
            return super.dispatchTouchEvent(ev);}

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //第一次
        //mPopupWindow的实例来显示Popupwindow
        if (hasFocus && UserUtils.getPriDocument(this)==0 && (mPopupWindow==null || !mPopupWindow.isShowing())) {
            showPopup();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
