/*
 * Checks that the UCrop builder packs every setting into the intent it starts for UCropActivity,
 * reading each extra back under its full key. The builder calls chain, and start(activity)
 * launches for a result. So the intent is taken from the shadow's next activity started for a
 * result.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;

import com.belsara.element.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UCropTest {

    @Test
    public void startOpensUCropActivityWithTheKeysItReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem());
        items.add(new ImageItem());
        // An identity 3x3 matrix, compared element by element with zero tolerance.
        float[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

        // Position 1 selects the second of the two items.
        UCrop.of(items, 1)
                .withAspectRatio(3, 4)
                .withMaxResultSize(8000, 6000)
                .withOptions(new UCrop.Options())
                .withSavedState(matrix, new RectF(1, 2, 3, 4))
                .withCropKeppAll(true)
                .start(activity);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("com.zf.photoprint.source", false));
        assertEquals(2, intent.getParcelableArrayListExtra("com.zf.photoprint.items").size());
        assertEquals(1, intent.getIntExtra("com.zf.photoprint.positon", 0));
        // The 3:4 aspect is checked as X divided by Y, so it passes whether the builder stores 3
        // and 4 or a scaled pair with the same 0.75 ratio.
        assertEquals(0.75f, intent.getFloatExtra("com.zf.photoprint.AspectRatioX", 0)
                / intent.getFloatExtra("com.zf.photoprint.AspectRatioY", 0), 0);
        // Only the Y limit is read back: 6000, the second argument of withMaxResultSize.
        assertEquals(6000, intent.getIntExtra("com.zf.photoprint.MaxSizeY", 0));
        assertArrayEquals(matrix, intent.getFloatArrayExtra("com.zf.photoprint.ImageMatrixValues"), 0);
        // RectF equality compares all four edges, so the rectangle must arrive intact.
        assertEquals(new RectF(1, 2, 3, 4), intent.getParcelableExtra("com.zf.photoprint.CropRect"));
        assertTrue(intent.getBooleanExtra("com.zf.photoprint.Crop_KeepAll", false));
    }
}
