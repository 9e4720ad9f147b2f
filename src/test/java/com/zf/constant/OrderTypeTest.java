/*
 * Checks how OrderType turns an IndexMenu into the Intent of the screen to open, through both
 * getIntent (the home grid) and getIntentFromSecondIndex (the second-level grid). Each case builds
 * a bare IndexMenu with only ordertype and ishaschild set, asks OrderType for an Intent and
 * compares the class name of its target component. Robolectric supplies the application Context
 * that the Intents are built with.
 */
package com.zf.constant;

import android.content.Context;
import android.content.Intent;

import com.belsara.activity.Desc_BaiTai_Activity;
import com.belsara.activity.Desc_BigPhoto_Activity;
import com.belsara.activity.Desc_CommonPhoto_Activity;
import com.belsara.activity.Desc_PhotoBook_JYYZY_Activity;
import com.belsara.activity.ImageTextActivity;
import com.belsara.activity.MingHuaDesc_Activity;
import com.belsara.activity.PhotoBook_Free_Activity;
import com.belsara.activity.PhotoPrintDesc_PaiLiDe_Activity;
import com.belsara.activity.PhotoPrintDesc_Photobook_Activity;
import com.belsara.activity.PhotoPrintDesc_Special_Activity;
import com.belsara.activity.PhotoPrintDesc_ZJ_Activity;
import com.belsara.activity.Puzzle_Activity;
import com.belsara.activity.SecondIndex_Activity;
import com.belsara.element.IndexMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Intent and Context are Android classes, so the test runs under Robolectric rather than as a
 * plain JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTypeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the two fields these tests vary; every other field keeps IndexMenu's defaults.
     */
    private static IndexMenu menu(int ordertype, int ishaschild) {
        IndexMenu menu = new IndexMenu();
        menu.ordertype = ordertype;
        menu.ishaschild = ishaschild;
        return menu;
    }

    /**
     * Reads the target class through getComponent, which is non-null only for an explicit Intent,
     * so an implicit one would fail here with an exception rather than an assertion.
     */
    private String home(int ordertype, int ishaschild) {
        return OrderType.getIntent(context, menu(ordertype, ishaschild)).getComponent().getClassName();
    }

    @Test
    public void homeMenusOpenTheirProductPages() {
        // Each row pairs an order type with the screen it must open; types 3 and 4 share one
        // screen, and the special type is referred to through its OrderType constant.
        Object[][] routes = {
                {1, Desc_CommonPhoto_Activity.class}, {2, PhotoPrintDesc_PaiLiDe_Activity.class},
                {3, PhotoPrintDesc_Photobook_Activity.class}, {4, PhotoPrintDesc_Photobook_Activity.class},
                {OrderType.OrderType_Special, PhotoPrintDesc_Special_Activity.class}, {9, MingHuaDesc_Activity.class},
                {10, Desc_BigPhoto_Activity.class}, {11, PhotoPrintDesc_ZJ_Activity.class},
                {12, Desc_BaiTai_Activity.class}, {13, Puzzle_Activity.class}, {14, ImageTextActivity.class},
                {15, PhotoBook_Free_Activity.class}, {16, Desc_PhotoBook_JYYZY_Activity.class},
                // An unknown type still opens a page.
                {0, Desc_CommonPhoto_Activity.class}};
        // Every row is checked on both routes with ishaschild 0, so for leaf menus the two routes
        // must agree; the assertion message names the type that failed.
        for (Object[] route : routes) {
            String expected = ((Class<?>) route[1]).getName();
            assertEquals("ordertype " + route[0], expected, home((Integer) route[0], 0));
            Intent fromSecond = OrderType.getIntentFromSecondIndex(context, menu((Integer) route[0], 0));
            assertEquals("ordertype " + route[0], expected, fromSecond.getComponent().getClassName());
        }
    }

    @Test
    public void menusWithChildrenOpenTheSecondLevelOnlyFromHome() {
        // On the home route, ishaschild 1 outranks the order type: type 1 opens the second-level
        // grid instead of its product page.
        assertEquals(SecondIndex_Activity.class.getName(), home(1, 1));
        // Child menus carry no ishaschild; only the order type counts there.
        assertEquals(PhotoPrintDesc_ZJ_Activity.class.getName(),
                OrderType.getIntentFromSecondIndex(context, menu(11, 1)).getComponent().getClassName());
    }
}
