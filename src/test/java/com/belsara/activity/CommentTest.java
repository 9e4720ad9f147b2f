/*
 * Covers writing and reading comments. Orders waiting for a comment are opened from the My tab,
 * and each item is commented through the publish screen with photos from a simulated content
 * picker. The results are read back through the get_commnet call. pick() writes real JPEG files to
 * the cache and hands them over as ClipData, so the screen loads them like picker results. The
 * list tests check four things: the public list holds only print comments, a product page shows
 * its own, a refresh adds no duplicates, and a page that failed offline is fetched again.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belsara.element.Comment;
import com.belsara.element.Order_Child;
import com.belsara.fragment.main_comment;
import com.belsara.fragment.main_shop;
import com.zf.constant.status;
import com.zf.photoprint.MainActivity;
import com.zf.photoprint.R;

import com.lzy.okgo.OkGo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commenting on an order's items with photos, and reading comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends OrderTestSupport {

    /** Answers the picker the activity opened last with that many photos (JPEGs made here). */
    void pick(Activity activity, int count) throws Exception {
        // The first photo creates the ClipData and later ones are added to it, so a count of 0
        // leaves it null.
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File f = new File(app.getCacheDir(), "pick" + i + ".jpg");
            // Each file gets a red value of 40 * i, so the files differ; with five photos the
            // largest is 160, inside 0–255.
            Files.write(f.toPath(), image(Color.rgb(40 * i, 90, 160), 40, 30, Bitmap.CompressFormat.JPEG));
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            if (clip == null)
                clip = new ClipData("", new String[]{"image/jpeg"}, item);
            else
                clip.addItem(item);
        }
        // The activity must already have started a picker for a result, and the test checks it is
        // an ACTION_GET_CONTENT request before answering it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
    }

    /**
     * Opens the publish screen from the first row's comment button and types the text; because
     * commented items leave the list, row 0 is the next item still waiting.
     */
    Comment_Publish_Activity publish(Comment_OrderChild_Activity items, String text) {
        clickInRow((ListView) items.findViewById(R.id.listorder), 0, R.id.txtcomment);
        Comment_Publish_Activity publish = next(items, Comment_Publish_Activity.class);
        ((EditText) publish.findViewById(R.id.editcontent)).setText(text);
        return publish;
    }

    @Test
    public void eachItemOfAnOrderIsCommentedWithPhotosThenTheOrderIsCompleted() throws Exception {
        login();
        grantStorage();
        // An order in the wait-for-comment state with two items, of 20 and 30 photos.
        String id = order(status.waitcomment_code, cartItem(1, 20, 1), cartItem(1, 30, 1));
        OrdersActivity orders = ordersFromMyTab(R.id.txt_waitcomment);
        clickInRow((ListView) orders.findViewById(R.id.lvcontent), 0, R.id.txtcomment);
        Comment_OrderChild_Activity items = next(orders, Comment_OrderChild_Activity.class);
        ListView rows = items.findViewById(R.id.listorder);
        assertEquals(2, rows.getAdapter().getCount());

        Comment_Publish_Activity first = publish(items, "颜色很正");
        click(first, R.id.txtadd);
        pick(first, 2);
        // The grid shows the two picked photos.
        assertEquals(2, ((GridView) first.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        click(first, R.id.txtok);
        waitFor(first::isFinishing);
        assertEquals(first.getString(R.string.comment_suc), toast());
        // The items screen reloads when handed the publish screen's result, which drops the
        // commented item.
        shadowOf(items).receiveResult(first.getIntent(), Activity.RESULT_OK, null);
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        // The order stays waiting while one item is still uncommented.
        assertEquals(status.waitcomment_code, serverOrder(id).getInt("status"));

        Comment_Publish_Activity last = publish(items, "很好");
        click(last, R.id.txtok);
        // Without photos the publish finishes within the click, so no wait is needed.
        assertTrue(last.isFinishing());
        assertTrue(items.isFinishing()); // the close broadcast
        // Commenting the last item completes the order on the server.
        assertEquals(status.completed, serverOrder(id).getInt("status"));
        JSONArray shown = api("type", "get_commnet", "ordertype", "1", "pagesize", "10", "pagenum", "1").getJSONArray("result");
        // The newest comment comes first.
        assertEquals("很好 颜色很正", shown.getJSONObject(0).getString("content") + " " + shown.getJSONObject(1).getString("content"));
        // Two photos fill pic1 and pic2 with URLs and leave pic3 empty.
        assertTrue(shown.getJSONObject(1).getString("pic2").startsWith("http") && shown.getJSONObject(1).getString("pic3").isEmpty());
    }

    @Test
    public void everyoneSaysShowsPrintCommentsAndAProductPageItsOwnWithoutDuplicatesOnRefresh() throws Exception {
        login();
        // The second comment is on an item of total 99 with no photo uploaded, and the assertions
        // below find it only on the product page.
        api("type", "post_addcomment", "userid", "" + uid, "orderid", "" + cartItem(1, 20, 1), "content", "照片不错");
        api("type", "post_addcomment", "userid", "" + uid, "orderid", "" + cartItem(99, 20, 0), "content", "相框结实");
        MainActivity main = openMain();
        // Tab 2 is the comment tab, and it lists only the first comment.
        ListView everyone = tab(main, 2, main_comment.class).findViewById(R.id.listcomment);
        assertEquals(1, everyone.getAdapter().getCount());
        assertEquals("照片不错", ((Comment) everyone.getAdapter().getItem(0)).content);

        ((GridView) tab(main, 1, main_shop.class).findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        ShopProductDetail product = next(main, ShopProductDetail.class);
        click(product, R.id.linright);
        Comment_View_Activity view = next(product, Comment_View_Activity.class);
        ListView list = view.findViewById(R.id.listcomment);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("相框结实", ((Comment) list.getAdapter().getItem(0)).content);
        view.onRefresh(); // the pull
        settle();
        // Refreshing replaces the page rather than appending to it, so the count stays 1.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgain() throws Exception {
        login();
        // Eleven comments make two pages of ten: 10 on the first and 1 on the second.
        for (int i = 0; i < 11; i++)
            api("type", "post_addcomment", "userid", "" + uid, "orderid", "" + cartItem(1, 20, 1), "content", "第" + i + "条");
        MainActivity main = openMain();
        ListView everyone = tab(main, 2, main_comment.class).findViewById(R.id.listcomment);
        // The fragment instance is needed so the test can call onLoadMore directly.
        main_comment tab = (main_comment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof main_comment).findFirst().get();
        assertEquals(10, everyone.getAdapter().getCount());
        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        // An interceptor that throws makes each request fail, so this load-more for the second
        // page fails.
        OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        tab.onLoadMore();
        settle();
        // Restoring the client lets the next load-more request the same page again, which brings
        // the count to 11.
        OkGo.getInstance().setOkHttpClient(online);
        tab.onLoadMore();
        settle();
        assertEquals(11, everyone.getAdapter().getCount());
    }

    /**
     * Opens the publish screen directly for one item, bypassing the order list, with a parid
     * extra.
     */
    Comment_Publish_Activity publishOn(long item) {
        Order_Child order = new Order_Child();
        order.id = item;
        return Robolectric.buildActivity(Comment_Publish_Activity.class,
                new Intent(app, Comment_Publish_Activity.class).putExtra("order", order).putExtra("parid", "")).setup().get();
    }

    @Test
    public void aCommentNeedsTextTakesFourPhotosAtMostAndARefusedOneIsTold() throws Exception {
        login();
        grantStorage();
        Comment_Publish_Activity publish = publishOn(cartItem(1, 20, 1));
        // Empty text is refused before anything is sent.
        click(publish, R.id.txtok);
        assertEquals(publish.getString(R.string.comment_error), toast());
        click(publish, R.id.txtadd);
        // Picking five photos keeps four and warns.
        pick(publish, 5);
        assertEquals("最多只能选择4张", toast());
        assertEquals(4, ((GridView) publish.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        // At four photos the add button refuses to open another picker.
        click(publish, R.id.txtadd);
        assertEquals("最多只能上传4张照片", toast());
        assertNull(shadowOf(publish).getNextStartedActivityForResult());

        Comment_Publish_Activity refused = publishOn(999); // not an item of the user's
        ((EditText) refused.findViewById(R.id.editcontent)).setText("很好");
        click(refused, R.id.txtok);
        assertEquals(refused.getString(R.string.error_operate), toast());
        // The refused save keeps the screen open and hides the loading dialog.
        assertFalse(refused.isFinishing() || refused.loadingDia.isShowing());
        // With a photo attached, the refused comment goes through the upload path, which also ends
        // with the dialog hidden and the screen open.
        click(refused, R.id.txtadd);
        pick(refused, 1);
        click(refused, R.id.txtok);
        waitFor(() -> !refused.loadingDia.isShowing());
        assertFalse(refused.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCantBeCompressedIsSentAsItIsOnAScreenOpenedWithoutAParentOrder() throws Exception {
        login();
        grantStorage();
        Order_Child order = new Order_Child();
        order.id = cartItem(1, 20, 1);
        // No parid extra is given, so the screen runs without a parent order.
        Comment_Publish_Activity publish = Robolectric.buildActivity(Comment_Publish_Activity.class,
                new Intent(app, Comment_Publish_Activity.class).putExtra("order", order)).setup().get();
        ((EditText) publish.findViewById(R.id.editcontent)).setText("很好");
        click(publish, R.id.txtadd);
        File odd = new File(app.getCacheDir(), "odd.jpg");
        // 400 KB of zero bytes can't be decoded as an image, so compression fails and the file is
        // uploaded as it is.
        Files.write(odd.toPath(), new byte[400 * 1024]);
        Intent answer = new Intent();
        answer.setClipData(ClipData.newRawUri("", Uri.fromFile(odd)));
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        click(publish, R.id.txtok);
        waitFor(publish::isFinishing);
        JSONArray shown = api("type", "get_commnet", "ordertype", "1", "pagesize", "10", "pagenum", "1").getJSONArray("result");
        // The raw file still arrives as the comment's first photo.
        assertTrue(shown.getJSONObject(0).getString("pic1").startsWith("http"));
    }
}
