/*
 * Runs photos through the crop screen from the photo check screen and checks both the edited files
 * and the uploaded images. The first test opens a print job from the home page, picks two photos
 * and edits each on its own crop screen. It then follows them through submission and upload, and
 * the saved edits show up in the check screen's image items. The second test starts the crop
 * screen alone, with input and output URIs and a 1:1 ratio. Image sizes are read by decoding
 * bounds only, from a file or from the uploaded URL.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.view.UCropView;
import com.zf.photoprint.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The check screen's photos go through the crop screen and come back edited. */
@RunWith(RobolectricTestRunner.class)
public class CropTest extends PrintJobSupport {

    @Test
    public void cropAndWhiteBorderEditsComeBackToTheCheckScreen() throws Exception {
        login();
        Desc_CommonPhoto_Activity page = Robolectric.buildActivity(Desc_CommonPhoto_Activity.class,
                openFromHome("照片冲印")).setup().get();
        page.findViewById(R.id.btnok).performClick();
        settle();
        popup().findViewById(R.id.btnok).performClick();
        // One landscape photo of 140×100 and one square of 90×90.
        Uri wide = photo("wide", 0xff336699, 140, 100), square = photo("square", 0xff993366, 90, 90);
        pick(page, wide, square);
        PhotoCheck_Activity check = follow(page, PhotoCheck_Activity.class);

        RecyclerView grid = check.findViewById(R.id.noScrollgridview);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemview).performClick();
        UCropActivity crop = follow(check, UCropActivity.class);
        assertEquals("1/2", text(crop, R.id.txt_photocount));
        // On the first of two photos there is no previous one.
        crop.findViewById(R.id.txt_pre).performClick();
        assertEquals("没有上一张了", toast());
        // Two rotation clicks turn the image 180 degrees; the absolute value is checked, so either
        // sign passes.
        crop.findViewById(R.id.txt_angle).performClick();
        crop.findViewById(R.id.txt_angle).performClick();
        UCropView view = crop.findViewById(R.id.ucrop);
        assertEquals(180, Math.abs(view.getCropImageView().getCurrentAngle()), 0.5);
        // Crop mode keeps the chosen area with no white border.
        crop.findViewById(R.id.txtcrop).performClick();
        assertEquals("选择区域，无白边", text(crop, R.id.txtdesc));
        crop.findViewById(R.id.txt_save).performClick();
        settle();
        assertEquals("已保存", toast());
        // the landscape photo is cut to the order's 5:7 turned to 7:5
        BitmapFactory.Options cut = bounds(check.imageItems.get(0).getImagePath_Crop());
        // 7 / 5 = 1.4, with 0.05 allowed for rounding of the pixel sizes.
        assertEquals(1.4, cut.outWidth / (double) cut.outHeight, 0.05);

        // Next finishes this screen and starts a new one for the following photo.
        crop.findViewById(R.id.txt_next).performClick();
        assertTrue(crop.isFinishing());
        UCropActivity second = open(parcelled(shadowOf(crop).getNextStartedActivity()));
        assertEquals("2/2", text(second, R.id.txt_photocount));
        // The all option keeps the full photo with a white border.
        second.findViewById(R.id.txtall).performClick();
        assertEquals("保留原图，留有白边", text(second, R.id.txtdesc));
        second.findViewById(R.id.txt_save).performClick();
        second.findViewById(R.id.txt_next).performClick();
        assertEquals("没有下一张了", toast());
        // Back closes the last crop screen, and the check screen's second item then holds the
        // white-border choice.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(check.imageItems.get(1).isAllPhoto_Crop());

        // uploaded: the cut photo as cut, the white-border one padded to 5:7
        clickMenu(check, "下一步");
        popup().findViewById(R.id.txtok).performClick();
        OrderSubmit_Activity submit = follow(check, OrderSubmit_Activity.class);
        submit.findViewById(R.id.txtaddcar).performClick();
        PhotoUpload_Activity upload = follow(submit, PhotoUpload_Activity.class);
        // Polls until the second item's uploadStatus equals 3, then reads the server's photo list
        // for the order.
        waitFor(() -> upload.imageItems.get(1).uploadStatus == 3);
        JSONArray urls = api("type", "get_photodetail", "userid", "" + uid, "childid", "" + upload.orderId)
                .getJSONArray("result");
        assertEquals(1.4, ratio(urls.getJSONObject(0).getString("url")), 0.05);
        // The white-border photo is padded rather than cut, so it comes out at 5:7, about 0.714.
        assertEquals(5 / 7.0, ratio(urls.getJSONObject(1).getString("url")), 0.01);
    }

    @Test
    public void singleModeSavesTheCropToTheOutputAndReturnsIt() throws Exception {
        // The crop writes to this cache file and returns the same URI as its result.
        Uri output = Uri.fromFile(new File(app.getCacheDir(), "single-out.jpg"));
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, new Intent()
                .putExtra("com.zf.photoprint.InputUri", photo("single", 0xff336699, 140, 100))
                .putExtra("com.zf.photoprint.OutputUri", output)
                .putExtra("com.zf.photoprint.AspectRatioX", 1f).putExtra("com.zf.photoprint.AspectRatioY", 1f)).setup().get();
        settle();
        crop.findViewById(R.id.txt_save).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(output, shadowOf(crop).getResultIntent().getParcelableExtra("com.zf.photoprint.OutputUri"));
        BitmapFactory.Options cut = bounds(output.getPath());
        // A square cut means width equals height.
        assertEquals(cut.outWidth, cut.outHeight);
    }

    /** The Intent as the system hands it to the next screen: through a Parcel, so the list is a copy. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy has been read out.
        parcel.recycle();
        return copy;
    }

    private static double ratio(String url) throws Exception {
        // Downloads the uploaded image with a separate client, then decodes only its bounds.
        byte[] data = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, o);
        return o.outWidth / (double) o.outHeight;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }
}
