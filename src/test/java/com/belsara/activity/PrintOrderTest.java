/*
 * Exercises the print products end to end against the test server. page opens a product page from
 * its home menu with its options loaded; okAndPick confirms the popup, answers the picker and
 * opens the check screen. From there the tests go on to the submit screen, the upload and the
 * cart. Totals are checked against the 40 free-shipping threshold set in PrintJobSupport. Several
 * tests stop the server, or restart it with an edited catalog, to reach the failure paths, and
 * those that stop it start it again before they end.
 */
package com.belsara.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The print pages from the home menu, the check screens, the copies and the upload into the cart. */
@RunWith(RobolectricTestRunner.class)
public class PrintOrderTest extends PrintJobSupport {

    @Test
    public void photoPrintsGoFromTheHomeMenuIntoTheCart() throws Exception {
        login();
        // The page is built from the home menu's intent, so it carries that menu.
        Desc_CommonPhoto_Activity page = Robolectric.buildActivity(Desc_CommonPhoto_Activity.class,
                openFromHome("照片冲印")).setup().get();
        page.findViewById(R.id.btnok).performClick();
        // settle loads the options into the popup before any is chosen.
        settle();
        View popup = popup();
        find(popup, "6寸").performClick();
        find(popup, "绒面").performClick();
        // Six-inch matte costs 0.9 a photo, and the page's own label repeats the choice.
        assertEquals("¥0.9", text(popup, R.id.txtprice));
        assertEquals("已选 6寸绒面富士", text(page, R.id.txtchoosed_page));
        assertEquals("6寸", CurrentStatic.currentOrder.size);
        assertEquals(0.9, CurrentStatic.currentOrder.singleprice, 0);
        assertEquals(3, CurrentStatic.currentOrder.ratio_Y);
        popup.findViewById(R.id.btnok).performClick();
        pick(page, photos(3));

        PhotoCheck_Activity check = follow(page, PhotoCheck_Activity.class);
        // Three photos at 0.9 make 2.7, and 40 − 2.7 = 37.3 remains before free shipping.
        assertEquals("¥2.7(还差37.3元免邮)", text(check, R.id.txtprice));
        check.findViewById(R.id.txt_ok).performClick();
        // txt_ok opens the picker again and the new photo is added, making four.
        pick(check, photo("more", 0xff00ff00, 40, 60));
        RecyclerView grid = check.findViewById(R.id.noScrollgridview);
        // settle lets the RecyclerView lay out, so a view holder exists at position 0.
        settle();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_del).performClick();
        // Deleting the first photo leaves three, as the heading found here shows.
        find(check.getWindow().getDecorView(), "核对照片(6寸:3张)");
        clickMenu(check, "下一步");
        // Next shows a confirmation popup whose ok opens the submit screen.
        popup().findViewById(R.id.txtok).performClick();

        OrderSubmit_Activity submit = follow(check, OrderSubmit_Activity.class);
        assertEquals("已选: 6寸 绒面 富士", text(submit, R.id.txtdetail));
        submit.findViewById(R.id.img_add).performClick();
        assertEquals("x2份", text(submit, R.id.txtcopycount));
        // Two copies of three photos: 0.9 × 3 × 2 = 5.40.
        assertEquals("¥5.40", text(submit, R.id.txt_totalPrice));
        submit.findViewById(R.id.txtaddcar).performClick();

        PhotoUpload_Activity upload = follow(submit, PhotoUpload_Activity.class);
        // Index 2 is the last of the three photos; status 3 on it marks the upload as done.
        waitFor(() -> upload.imageItems.get(2).uploadStatus == 3);
        ShopCar_Activity car = follow(upload, ShopCar_Activity.class);
        ListView list = car.findViewById(R.id.lvcontent);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("6寸 绒面 富士", text(row, R.id.txtdetail));
        assertEquals("已上传3张", text(row, R.id.txtphotocount));
        assertEquals("x2份", text(row, R.id.txtcopycount));
        // The cart row prints the same total without the trailing zero.
        assertEquals("¥5.4", text(row, R.id.txttotalprice));
        // The server holds three photos under the order id the upload screen created.
        assertEquals(3, api("type", "get_photodetail", "userid", "" + uid, "childid", "" + upload.orderId).getInt("count"));
    }

    @Test
    public void hdLargeAndDeskFramePagesPriceTheirChoicesAndPickPhotos() throws Exception {
        login();
        Activity hd = page("极清冲印", PhotoPrintDesc_Special_Activity.class);
        // Once its options load, the HD page prices a photo at 1.2 and sets order type 5.
        assertEquals(1.2, CurrentStatic.currentOrder.singleprice, 0);
        assertEquals(5, CurrentStatic.currentOrder.ordertype);
        PhotoCheck_Activity hdCheck = okAndPick(hd, photos(3));
        clickMenu(hdCheck, "下一步");
        OrderSubmit_Activity submit = follow(hdCheck, OrderSubmit_Activity.class);
        // Three photos at 1.2 make 3.60; one more copy gives 7.20, and taking it away again leaves
        // 3.6 in the cart.
        assertEquals("¥3.60", text(submit, R.id.txt_totalPrice));
        submit.findViewById(R.id.img_add).performClick();
        assertEquals("¥7.20", text(submit, R.id.txt_totalPrice));
        submit.findViewById(R.id.img_jian).performClick();
        submit.findViewById(R.id.txtaddcar).performClick();
        PhotoUpload_Activity upload = follow(submit, PhotoUpload_Activity.class);
        waitFor(() -> upload.imageItems.get(2).uploadStatus == 3);
        ListView cart = follow(upload, ShopCar_Activity.class).findViewById(R.id.lvcontent);
        assertEquals("¥3.6", text(cart.getAdapter().getView(0, null, cart), R.id.txttotalprice));

        Activity big = page("大尺寸冲印", Desc_BigPhoto_Activity.class);
        find(popup(), "10寸").performClick();
        // The 10-inch choice costs 4.0 a photo.
        assertEquals(4.0, CurrentStatic.currentOrder.singleprice, 0);
        PhotoCheck_Activity check = okAndPick(big, photos(10));
        // Ten photos make 40.0, which reaches the threshold, so the check screen shows free
        // shipping.
        assertEquals("¥40.0(已免邮)", text(check, R.id.txtprice));

        Activity desk = page("7寸摆台", Desc_BaiTai_Activity.class);
        find(popup(), "胡桃色").performClick();
        // The walnut desk frame costs 32.0, stores the colour as its paper and asks for a back
        // crop.
        assertEquals(32.0, CurrentStatic.currentOrder.singleprice, 0);
        assertEquals("胡桃色", CurrentStatic.currentOrder.paper);
        assertTrue(CurrentStatic.currentOrder.isNeedBackCrop);
        // For the desk frame only the start of the check screen is checked.
        okAndPick(desk, photos(1));
    }

    @Test
    public void instantPrintsGoThroughTheirOwnCheckScreen() throws Exception {
        login();
        PhotoPrintDesc_PaiLiDe_Activity page = (PhotoPrintDesc_PaiLiDe_Activity) page("拍立得", PhotoPrintDesc_PaiLiDe_Activity.class);
        View popup = popup();
        find(popup, "样式二").performClick();
        // Style two costs 1.2 a photo and is stored as the paper.
        assertEquals("¥1.2", text(popup, R.id.txtprice));
        assertEquals("样式二", CurrentStatic.currentOrder.paper);
        popup.findViewById(R.id.btnok).performClick();
        pick(page, photos(2));

        PhotoCheck_PaiLiDeActivity check = follow(page, PhotoCheck_PaiLiDeActivity.class);
        View root = check.getWindow().getDecorView();
        // Two photos make 2.4 with 37.6 to go; the third photo added below makes 3.6 and 36.4.
        assertEquals("¥2.4(还差37.6元免邮)", text(root, R.id.txtprice));
        check.findViewById(R.id.txt_ok).performClick();
        pick(check, photo("more", 0xff00ff00, 40, 60));
        assertEquals("¥3.6(还差36.4元免邮)", text(root, R.id.txtprice));
        settle();
        ((RecyclerView) check.findViewById(R.id.noScrollgridview)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.img_del).performClick();
        // Deleting the first photo brings the list back to two, so the submit total is 2.40.
        assertEquals(2, check.imageItems.size());
        clickMenu(check, "下一步");
        OrderSubmit_Activity submit = follow(check, OrderSubmit_Activity.class);
        assertEquals("已选: 3寸 光面 样式二", text(submit, R.id.txtdetail));
        assertEquals("¥2.40", text(submit, R.id.txt_totalPrice));
    }

    @Test
    public void checkScreensRefuseAnEmptyListAndShowTheFreeShippingRemainder() throws Exception {
        login();
        Activity page = page("照片冲印", Desc_CommonPhoto_Activity.class);
        PhotoCheck_Activity check = okAndPick(page, photos(2));
        View root = check.getWindow().getDecorView();
        assertEquals("¥1.2(还差38.8元免邮)", text(root, R.id.txtprice));
        // Deleting all resets the total to 0.0 with the whole 40.0 still to go.
        check.findViewById(R.id.txt_delall).performClick();
        assertEquals("¥0.0(还差40.0元免邮)", text(root, R.id.txtprice));
        clickMenu(check, "下一步");
        // An empty list is refused with a toast, and no submit screen starts.
        assertEquals("请先选择照片", toast());
        assertFalse(wasStarted(check, OrderSubmit_Activity.class));

        PhotoPrintDesc_PaiLiDe_Activity pld = (PhotoPrintDesc_PaiLiDe_Activity) page("拍立得", PhotoPrintDesc_PaiLiDe_Activity.class);
        // The instant-print check screen refuses an empty list the same way.
        PhotoCheck_PaiLiDeActivity check2 = okAndPick(pld, photos(1), PhotoCheck_PaiLiDeActivity.class);
        check2.findViewById(R.id.txt_delall).performClick();
        clickMenu(check2, "下一步");
        assertEquals("请先选择照片", toast());
    }

    @Test
    public void popupOkWaitsForDataAndAsksForLogin() throws Exception {
        Intent intent = openFromHome("照片冲印");
        Desc_CommonPhoto_Activity page = Robolectric.buildActivity(Desc_CommonPhoto_Activity.class, intent).setup().get();
        page.findViewById(R.id.btnok).performClick();
        View ok = popup().findViewById(R.id.btnok);
        ok.performClick();
        // Without login, confirm starts the login screen.
        assertTrue(wasStarted(page, LoginActivity.class));

        login();
        // Logged in but before settle the options are not loaded, so confirm only toasts the wait
        // message.
        ok.performClick();
        assertEquals("请等待数据加载完成", toast());
        settle();
        // Once the options are loaded, confirm opens the picker.
        ok.performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // With the server down, a fresh page's option request fails and the failure toast shows;
        // the server is started again for the tests that follow.
        stopServer();
        Desc_CommonPhoto_Activity again = Robolectric.buildActivity(Desc_CommonPhoto_Activity.class, intent).setup().get();
        again.findViewById(R.id.btnok).performClick();
        settle();
        assertEquals("获取数据失败", toast());
        startServer();
    }

    /**
     * Native graphics make the bitmap decoder run for real, so the text file below fails to decode
     * as a picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadRecordsFailedPhotosAndSendsUnpaddablePhotosAsTheyAre() throws Exception {
        login();
        File bad = new File(app.getCacheDir(), "bad.jpg");
        // bad.jpg holds text, not image data.
        Files.write(bad.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        // a picked photo with no file path can't be compressed, and its upload is refused
        ImageItem pathless = new ImageItem(), unpaddable = item(bad);
        // The crop flag asks for this photo to be padded; since it can't be decoded, it is sent as
        // written.
        unpaddable.setAllPhoto_Crop(true);
        // Three items: one with no path, one that can't be decoded, and a real photo.
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(pathless, unpaddable, item(new File(photos(1)[0].getPath()))));
        Order_Child order = CurrentStatic.currentOrder;
        order.size = "6寸";
        order.photoCount = 3;
        PhotoUpload_Activity upload = open(new Intent(app, PhotoUpload_Activity.class).putExtra("imageitems", items));
        // The upload ends by starting the cart.
        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        assertEquals(ShopCar_Activity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
        // Only the pathless item is recorded as failed.
        assertEquals(1, CurrentStatic.ImagesUploadFailed.size());
        assertNull(CurrentStatic.ImagesUploadFailed.get(0).getImagePath());
        JSONArray urls = api("type", "get_photodetail", "userid", "" + uid, "childid", "" + upload.orderId).getJSONArray("result");
        // The other two reach the server, and the first URL serves exactly the bytes of bad.jpg,
        // so it went up unchanged.
        assertEquals(2, urls.length());
        assertEquals(bad.length(), new OkHttpClient().newCall(new Request.Builder()
                .url(urls.getJSONObject(0).getString("url")).build()).execute().body().bytes().length);

        stopServer();
        // The same order is set as current again before the second run.
        CurrentStatic.currentOrder = order;
        PhotoUpload_Activity offline = open(new Intent(app, PhotoUpload_Activity.class).putExtra("imageitems", items));
        // With the server down, creating the order fails: the screen toasts and finishes.
        waitFor(offline::isFinishing);
        assertEquals("创建订单失败", toast());
        startServer();
    }

    @Test
    public void productPagesOpenedWithoutTheirMenuStillTakeChoices() throws Exception {
        login();
        for (Class<? extends Activity> type : Arrays.asList(Desc_BaiTai_Activity.class, Desc_PaiLiDe_Activity.class,
                PhotoPrintDesc_Activity.class, PhotoPrintDesc_Special_Activity.class, Desc_BigPhoto_Activity.class,
                Desc_CommonPhoto_Activity.class)) {
            // An empty intent has no indexmenu extra, so the page runs without its menu.
            Activity page = Robolectric.buildActivity(type, new Intent()).setup().get();
            page.findViewById(R.id.btnok).performClick();
            settle();
            // Clearing the current order checks that the popup's choices create a new one.
            CurrentStatic.currentOrder = null;
            clickRadioButtons(popup());
            assertNotNull(type.getSimpleName(), CurrentStatic.currentOrder);
        }
        // The ID photo page opens the picker straight from its button and goes on to its own check
        // screen.
        Activity idPhoto = Robolectric.buildActivity(PhotoPrintDesc_ZJ_Activity.class, new Intent()).setup().get();
        idPhoto.findViewById(R.id.btnok).performClick();
        pick(idPhoto, photos(1));
        assertTrue(wasStarted(idPhoto, PhotoCheck_Activity_ZJZ.class));
    }

    @Test
    public void emptyOptionListsAreReportedAndAnUnpricedChoiceOrdersNothing() throws Exception {
        stopServer();
        // The server's catalog is edited here, and the server then starts again with it.
        JSONObject catalog = catalog();
        // The three option lists behind the photo, large and desk pages are emptied.
        for (String list : new String[]{"get_printproperty", "get_printproperty_big", "get_printproperty_other"})
            catalog.put(list, new JSONArray());
        // A copy of the second special-print entry, with id 99 and the matte material, is
        // appended.
        JSONObject matte = new JSONObject(catalog.getJSONArray("get_specialproperty").getJSONObject(1).toString());
        catalog.getJSONArray("get_specialproperty").put(matte.put("id", 99).put("material", "绒面"));
        startServer(catalog);
        login();
        String[][] pages = {{"照片冲印", Desc_CommonPhoto_Activity.class.getName()},
                {"大尺寸冲印", Desc_BigPhoto_Activity.class.getName()}, {"7寸摆台", Desc_BaiTai_Activity.class.getName()}};
        for (String[] empty : pages) {
            // Resetting makes toast() report this page's toast rather than the previous page's.
            ShadowToast.reset();
            page(empty[0], Class.forName(empty[1]).asSubclass(Activity.class));
            assertEquals(empty[0], "获取数据失败", toast());
        }

        page("极清冲印", PhotoPrintDesc_Special_Activity.class);
        find(popup(), "6寸").performClick();
        // Six-inch costs 1.5 here.
        assertEquals(1.5, CurrentStatic.currentOrder.singleprice, 0);
        find(popup(), "5寸").performClick();
        find(popup(), "绒面").performClick();
        // The 5-inch matte choice has no price, so the current order is cleared and confirm then
        // only toasts the wait message.
        assertNull(CurrentStatic.currentOrder);
        popup().findViewById(R.id.btnok).performClick();
        assertEquals("请等待数据加载完成", toast());
    }

    private static ImageItem item(File file) {
        ImageItem item = new ImageItem();
        item.setImagePath(file.getPath());
        return item;
    }

    /**
     * Clicks every RadioButton depth-first in child order, so in each radio group the last button
     * clicked ends up checked.
     */
    private static void clickRadioButtons(View view) {
        if (view instanceof RadioButton)
            view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clickRadioButtons(((ViewGroup) view).getChildAt(i));
    }

    /** Opens the product page of that home menu and its choice popup, with the options loaded. */
    private Activity page(String title, Class<? extends Activity> type) {
        Intent intent = openFromHome(title);
        // The home menu must lead to the expected page class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, intent).setup().get();
        page.findViewById(R.id.btnok).performClick();
        settle();
        return page;
    }

    private PhotoCheck_Activity okAndPick(Activity page, Uri... photos) {
        return okAndPick(page, photos, PhotoCheck_Activity.class);
    }

    private <T extends Activity> T okAndPick(Activity page, Uri[] photos, Class<T> check) {
        // Confirms the latest popup, answers the picker and opens the given check screen.
        popup().findViewById(R.id.btnok).performClick();
        pick(page, photos);
        return follow(page, check);
    }
}
