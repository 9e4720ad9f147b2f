/*
 * Exercises the photo-with-text-and-stickers screen. It replaces the background photo, adds a text
 * sticker and re-edits it through its popup, adds a tag sticker from the tag picker activity,
 * saves, and clears. Saved results are read back from the file the toast names, and the test
 * checks whether the centre pixel is still the red background. The second test covers the paths
 * that add nothing: empty text, a closed popup, a cancelled tag pick, and actions without storage
 * permission. Native graphics mode makes the drawn pixels real, so they can be read back.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belsara.sticker.DrawableSticker;
import com.belsara.sticker.StickerView;
import com.belsara.sticker.TextSticker;
import com.zf.photoprint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo with text and stickers from the home menu: photo, text sticker, tag sticker, save, clear. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTextTest extends JobTestSupport {

    ImageTextActivity open() {
        // 14 is the home menu order type of this screen.
        return open(openFromHome(14));
    }

    View popup() {
        // Pending work is run first so a popup opened by the last click is already showing; a
        // closed popup fails the assertion.
        settle();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    static void touch(View view, float x) {
        // The tap is at mid-height; x values past either end are used to reach the colour bar's
        // extremes.
        tap(view, x, view.getHeight() / 2f);
    }

    /** The centre pixel of the picture saved last, which the toast names. */
    int savedCentre() throws Exception {
        // The toast must be the last one shown, since the saved file's path is taken from the text
        // after its prefix.
        String toast = toast();
        assertTrue(toast, toast.startsWith("已保存到:"));
        File file = new File(toast.substring("已保存到:".length()));
        // The picture must land in the imagetext folder under the public Pictures directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "imagetext"), file.getParentFile());
        byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
    }

    /**
     * The thresholds allow for JPEG shifting pure red slightly; for example, a sampled 0xFFFE0201
     * has red 254, green 2 and blue 1, and passes.
     */
    static boolean reddish(int c) {
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    @Test
    public void photoTextAndTagStickersSavedThenCleared() throws Exception {
        // Storage access is granted here; without it, the second test shows that changing the
        // photo only shows a denial toast.
        grantStorage();
        ImageTextActivity screen = open();
        StickerView stickers = screen.findViewById(R.id.sticker_view);
        ImageView photo = screen.findViewById(R.id.imgphoto);

        screen.findViewById(R.id.txt_change).performClick();
        // A red background lets savedCentre tell a sticker in the middle from the bare photo.
        pick(screen, photo("bg", Color.RED));
        waitFor(() -> photo.getDrawable() != null);

        screen.findViewById(R.id.txt_text).performClick();
        View p = popup();
        ((EditText) p.findViewById(R.id.edittext)).setText("你好");
        // Typing must be mirrored at once in the popup's preview text.
        assertEquals("你好", ((TextView) p.findViewById(R.id.txtcontent)).getText().toString());
        // 100000 is past any bar width, so the tap lands on the right end; -1 lands on the left
        // end.
        touch(p.findViewById(R.id.colorBar_back), 100000); // right end: white
        touch(p.findViewById(R.id.colorBar_text), -1);     // left end: black
        ((SeekBar) p.findViewById(R.id.seekbar_color_back)).setProgress(128);
        ((SeekBar) p.findViewById(R.id.seekbar_color_text)).setProgress(200);
        p.findViewById(R.id.txtok).performClick();
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        assertEquals("你好", text.getText());
        assertEquals(128, text.getDrawable().getAlpha());
        // The background drawable is tinted with the chosen white through SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), text.getDrawable().getColorFilter());

        // The sticker was placed in the middle of the sticker view, so a tap there hits it and
        // reopens the popup filled with its text, alpha and colour.
        tap(stickers, stickers.getWidth() / 2f, stickers.getHeight() / 2f); // edit it
        p = popup();
        EditText edit = p.findViewById(R.id.edittext);
        assertEquals("你好", edit.getText().toString());
        assertEquals(128, ((SeekBar) p.findViewById(R.id.seekbar_color_back)).getProgress());
        assertEquals(Color.argb(200, 0, 0, 0), ((TextView) p.findViewById(R.id.txtcontent)).getCurrentTextColor());
        edit.setText("再见");
        p.findViewById(R.id.txtok).performClick();
        assertEquals("再见", ((TextSticker) stickers.getCurrentSticker()).getText());
        // Editing must put a new sticker in place of the old one, not change the old object.
        assertNotEquals(text, stickers.getCurrentSticker());

        screen.findViewById(R.id.txt_tuding).performClick();
        // The same intent is used both to build the tag activity and to deliver its result back to
        // the screen.
        ShadowActivity.IntentForResult toTags = shadowOf(screen).getNextStartedActivityForResult();
        ImageText_TagActivity tags = open(toTags.intent);
        tags.findViewById(R.id.rb_travel).performClick();
        settle();
        GridView grid = tags.findViewById(R.id.grid);
        // The travel category must list two tags; clicking position 1 must finish the activity
        // with the second tag's URL.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        assertTrue(tags.isFinishing());
        assertTrue(shadowOf(tags).getResultIntent().getStringExtra("url").endsWith("/img/tag_travel2.png"));
        // The result is handed back by hand; the screen then loads the tag as a DrawableSticker,
        // which the test waits for.
        shadowOf(screen).receiveResult(toTags.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        waitFor(() -> stickers.getCurrentSticker() instanceof DrawableSticker);

        clickMenu(screen, "save");
        settle();
        // A sticker now covers the centre, so the sampled pixel must not be red.
        assertFalse(reddish(savedCentre())); // a sticker over the photo's middle

        screen.findViewById(R.id.txt_clean).performClick();
        assertNull(stickers.getCurrentSticker());
        clickMenu(screen, "save");
        settle();
        // Once cleared, only the red photo is drawn, so the centre must be red again.
        assertTrue(reddish(savedCentre()));
    }

    @Test
    public void emptyTextBackFromTagsAndNoPermissionAddNothing() {
        ImageTextActivity screen = open();
        StickerView stickers = screen.findViewById(R.id.sticker_view);

        screen.findViewById(R.id.txt_text).performClick();
        // Confirming with no text must close the popup and add no sticker.
        popup().findViewById(R.id.txtok).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(stickers.getCurrentSticker());

        screen.findViewById(R.id.txt_text).performClick();
        ((SeekBar) popup().findViewById(R.id.seekbar_color_back)).setProgress(40);
        // The next popup must start from the default back alpha, 250, not the 40 set here.
        popup().findViewById(R.id.imgclose).performClick(); // closed: the change is dropped
        screen.findViewById(R.id.txt_text).performClick();
        ((EditText) popup().findViewById(R.id.edittext)).setText("你好");
        popup().findViewById(R.id.txtok).performClick();
        assertEquals(250, ((TextSticker) stickers.getCurrentSticker()).getDrawable().getAlpha());
        stickers.removeAllStickers();

        screen.findViewById(R.id.txt_tuding).performClick();
        Intent toTags = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data must add no sticker.
        shadowOf(screen).receiveResult(toTags, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(stickers.getCurrentSticker());

        screen.findViewById(R.id.txt_change).performClick();
        // Storage was never granted in this test, so changing the photo toasts the denial and
        // starts no picker.
        assertEquals(screen.getString(R.string.permission_request_denied), toast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // The toast queue is emptied so the null check below is about saving alone.
        ShadowToast.reset();
        clickMenu(screen, "save");
        settle();
        assertNull(toast());
    }
}
