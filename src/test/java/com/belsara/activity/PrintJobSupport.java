/*
 * Shared steps for the print order tests, built on AppTestSupport. Before each test the static
 * order state in CurrentStatic is reset. The helpers find a product on the home grid or its
 * second-level grid, make JPEG photos in the cache directory, answer the picker the activity
 * opened, and open the next screen of a given class. follow and wasStarted take intents off the
 * activity's started queue, so intents they pass over are gone for later calls.
 */
package com.belsara.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.belsara.element.IndexMenu;
import com.belsara.element.Order_Child;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.AppTestSupport;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;
import com.zf.utils.UserUtils;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The steps of the order flows as a user takes them: home grid, picker, popups, the next screen. */
public abstract class PrintJobSupport extends AppTestSupport {

    @Before
    public void resetOrderState() {
        UserUtils.SetPriDocument(app, 1);
        // CurrentStatic's fields are static and outlive a single test, so the order, the
        // selections and the failed-upload list start over each time.
        CurrentStatic.currentOrder = new Order_Child();
        CurrentStatic.selectedItemCollection.clear();
        CurrentStatic.ImagesUploadFailed.clear();
        // freePrice is the free-shipping threshold the check screens count down from: a 2.7 total
        // shows 40 − 2.7 = 37.3 still to go.
        CurrentStatic.freePrice = 40;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the home grid's menu of that title (or its child on the second-level menu); returns the product page's Intent. */
    protected Intent openFromHome(String title) {
        // settle lets the home grid's menu load before it is searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        Intent intent = tapMenu(main, main.findViewById(R.id.gridview), title);
        // A title missing from the first grid is looked for on the second-level page reached
        // through the more-sizes entry.
        if (intent == null) {
            intent = tapMenu(main, main.findViewById(R.id.gridview), "更多尺寸");
            SecondIndex_Activity second = Robolectric.buildActivity(SecondIndex_Activity.class, intent).setup().get();
            settle();
            intent = tapMenu(second, second.findViewById(R.id.gridview), title);
        }
        assertNotNull(title, intent);
        // Every product intent found must carry the indexmenu extra.
        assertNotNull(intent.getSerializableExtra("indexmenu"));
        return intent;
    }

    private static Intent tapMenu(Activity activity, GridView grid, String title) {
        // Searches in adapter order and taps the first item whose IndexMenu title matches; null
        // means no match on this grid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (title.equals(((IndexMenu) grid.getAdapter().getItem(i)).title)) {
                grid.performItemClick(null, i, i);
                // Reading the started intent also takes it off the activity's queue.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    /** A JPEG of one colour made for the test. */
    protected Uri photo(String name, int color, int width, int height) throws Exception {
        // The bitmap is filled with the one colour and written as a JPEG at quality 90 into the
        // cache directory; a second call with the same name overwrites the file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    protected Uri[] photos(int count) throws Exception {
        Uri[] uris = new Uri[count];
        for (int i = 0; i < count; i++)
            uris[i] = photo("p" + i, 0xff102030 + i * 0x081018, 60, 40);
        return uris;
    }

    /** Answers the image picker the activity opened last with the photos. */
    protected static void pick(Activity activity, Uri... photos) {
        // Fails unless the activity has a pending startActivityForResult, and that request must be
        // a GET_CONTENT picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // All photos go into one ClipData with the first as its initial item, so at least one
        // photo is required.
        ClipData clip = ClipData.newRawUri("", photos[0]);
        for (int i = 1; i < photos.length; i++)
            clip.addItem(new ClipData.Item(photos[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        // The result comes back as RESULT_OK, as though the user picked them all at once.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** Opens the screen of that kind started last, passing over the others (the pickers) started before it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> kind) {
        // nextOf drains the queue, so later calls will not see the intents passed over here.
        Intent intent = nextOf(from, kind);
        assertNotNull("not started: " + kind.getSimpleName(), intent);
        return open(intent);
    }

    protected static boolean wasStarted(Activity from, Class<? extends Activity> kind) {
        return nextOf(from, kind) != null;
    }

    private static Intent nextOf(Activity from, Class<? extends Activity> kind) {
        // Takes started intents off the queue until one names the class; intents with no
        // component, such as the picker's, are skipped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && kind.getName().equals(i.getComponent().getClassName()))
                return i;
        return null;
    }

    /** The content of the popup shown last (a product page's choices, a confirmation). */
    protected View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }
}
