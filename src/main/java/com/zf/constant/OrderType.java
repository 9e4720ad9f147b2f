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

/**
 * Picks the screen a home menu opens. The caller adds the "indexmenu" extra and starts it.
 */
public class OrderType {
    //极清冲印
    public static final int OrderType_Special = 5;

    /**
     * A menu with children opens the second-level menu; any other goes by its order type.
     */
    public static Intent getIntent(Context context, IndexMenu menu) {
        if (menu.ishaschild == 1) {
            return new Intent(context, SecondIndex_Activity.class);
        }
        return getIntentFromSecondIndex(context, menu);
    }

    /**
     * Child menus carry no ishaschild, so only the order type counts. Never returns null: an
     * unknown type opens the ordinary print page.
     */
    public static Intent getIntentFromSecondIndex(Context context, IndexMenu menu) {
        Class<?> target;
        switch (menu.ordertype) {
            case 2:
                // Twin of Desc_PaiLiDe_Activity; this one also previews each style's picture.
                target = PhotoPrintDesc_PaiLiDe_Activity.class;
                break;
            case 3:
            case 4:
                // Twin of Desc_Photobook_Activity; this one handles both 3 and the butterfly book 4.
                target = PhotoPrintDesc_Photobook_Activity.class;
                break;
            case OrderType_Special:
                target = PhotoPrintDesc_Special_Activity.class;
                break;
            case 9:
                target = MingHuaDesc_Activity.class;
                break;
            case 10:
                target = Desc_BigPhoto_Activity.class;
                break;
            case 11:
                target = PhotoPrintDesc_ZJ_Activity.class;
                break;
            case 12:
                target = Desc_BaiTai_Activity.class;
                break;
            case 13:
                target = Puzzle_Activity.class;
                break;
            case 14:
                target = ImageTextActivity.class;
                break;
            case 15:
                target = PhotoBook_Free_Activity.class;
                break;
            case 16:
                target = Desc_PhotoBook_JYYZY_Activity.class;
                break;
            default:
                // 1 and unknown types. Twin of PhotoPrintDesc_Activity; this one greys out materials a size lacks.
                target = Desc_CommonPhoto_Activity.class;
                break;
        }
        return new Intent(context, target);
    }
}
