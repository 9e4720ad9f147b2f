/*
 * Shows a list of image URLs, passed as the "urls" extra, in a full-screen pager that opens at the
 * "position" extra and keeps a page counter current. The download button fetches the current
 * page's URL on a background AsyncTask and decodes it into a Bitmap. saveBitmap then writes the
 * Bitmap as a JPEG file and broadcasts a media scan for it. Tapping the "fram" view closes the
 * screen.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belsara.adapter.Image_big_adapter;
import com.belsara.puzzle.FileUtils;
import com.zf.ctrl.TouchImageView;
import com.zf.photoprint.R;
import com.zf.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BigphotoActivity extends Activity {
    private int currentIndex;
    /**
     * Starts empty and is replaced by the fixed-size list from Arrays.asList when the extra is
     * present.
     */
    private List<String> urlList=new ArrayList<>();
    Image_big_adapter adapter;
    ViewPager viewPager;
    public TouchImageView imgphoto;
    public View txtdownload;
    View.OnClickListener saveClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pager's current index picks the URL, so the image saved is the one on screen.
            int currentItem = viewPager.getCurrentItem();
            String url = urlList.get(currentItem);

            new DownLoadImage().execute(url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bigphoto);
        final TextView txtpage= findViewById(R.id.txtpage);
        String[] urllist = getIntent().getStringArrayExtra("urls");
        if (urllist!=null){
            urlList=Arrays.asList(urllist);
            int position = getIntent().getIntExtra("position", 0);
            // The counter is 1-based: position 2 of 5 URLs shows "3/5", and onPageSelected keeps
            // it current.
            txtpage.setText((position+1)+"/"+urlList.size());
            adapter = new Image_big_adapter(this, urlList);
            viewPager = findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    txtpage.setText((position+1)+"/"+urlList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        txtdownload = findViewById(R.id.txtdownload);
        txtdownload.setOnClickListener(saveClick);
        findViewById(R.id.fram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Static and callable with any Context; it reports the outcome through toasts.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        // Null when the picture could not be downloaded or read.
        if (bitmap == null) {
            Utils.showToast(context, "下载失败！");
            return;
        }
        // The file is named from Utils.GetOrderUnique plus ".jpg" in the "pingtu" folder that
        // FileUtils provides.
        File newFile = FileUtils.getNewFile(context, "pingtu", Utils.GetOrderUnique() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            // Compresses as JPEG at quality 100 straight into the file stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            if (!newFile.exists()) {
                Log.e("tag", "notifySystemGallery: the file do not exist.");
                return;
            }
            // The media-scanner broadcast lets gallery apps see the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile));
            context.sendBroadcast(intent);
            fos.flush();
            fos.close();
            Utils.showToast(context,"下载成功！");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs the network read off the main thread and hands the decoded Bitmap back on the UI
     * thread.
     */
    class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

        public DownLoadImage() {

        }

        @Override
        protected Bitmap doInBackground(String... str) {
            Bitmap bitmap = null;
            // Only the first argument is used, matching the single URL passed from saveClick.
            String imgAddress = str[0];
            try {
                URL url = new URL(imgAddress);
                InputStream in = url.openStream();
                bitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }


        protected void onPostExecute(Bitmap result) {
            saveBitmap(BigphotoActivity.this, result);
        }

    }
}
