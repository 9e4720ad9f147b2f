package com.zf.constant;

import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;

/**
 * The order in progress and the picker state shared between the screens of one order flow.
 */
public class CurrentStatic {
    /**
     * Starts as an empty order, because some screens read it before their flow assigns one.
     */
    public static Order_Child currentOrder = new Order_Child();
    public static ArrayList<Item> selectedItemCollection = new ArrayList<Item>();

    //选择照片的最大张数
    public static final int defalut_maxPhotoCount = 100;
    public static int maxPhotoCount = defalut_maxPhotoCount;

    /**
     * Luban's ignoreBy sizes in KB: photos at or below them are uploaded uncompressed. The _jq size
     * is for large prints and ID photos.
     */
    public static final int defalut_maxPhotoSize = 2048;
    public static final int defalut_maxPhotoSize_jq = 5120;
    public static int maxPhotoSize = defalut_maxPhotoSize;

    //包邮金额和邮费
    public static double freePrice = 0;
    public static double postPrice = 0;

    //上传失败的照片
    public static ArrayList<ImageItem> ImagesUploadFailed = new ArrayList<ImageItem>();

    public static String share_url = "";
    public static String share_imgurl = "";
    public static String KudiDi_webUrl = "";
}
