/*
 * Holds the server base URLs, read once from configuration when the class is first used, and the
 * fixed strings that name each server request. Callers pick a base URL and pass one of the request
 * names. The names must match what the server expects character for character, so they are kept
 * exactly as the server spells them.
 */
package http.net.http;

import com.zf.utils.NetConfigUtils;

/**
 * The server's base URLs and the request types sent as the "type" parameter.
 * The base URLs come from assets/netConfig.properties, which NetConfigUtils loads at start.
 */
public class netType {
    /**
     * These static finals are set by method calls, so they are filled in during class
     * initialization and never change for the life of the process. NetConfigUtils must have loaded
     * its properties before any code touches netType, or the values are whatever it returns at
     * that moment.
     */
    public static final String http_url = NetConfigUtils.getStringConfig("http_url", "");
    public static final String http_url_shop = NetConfigUtils.getStringConfig("http_url_shop", "");
    public static final String httpUrlMingHua = NetConfigUtils.getStringConfig("httpUrlMingHua", "");
    /**
     * The two pay endpoints have base URLs of their own, separate from the main and shop ones.
     */
    public static final String http_url_pay_zfb = NetConfigUtils.getStringConfig("http_url_pay_zfb", "");
    public static final String http_url_pay_wx = NetConfigUtils.getStringConfig("http_url_pay_wx", "");

    /**
     * Unlike the URLs, these are compile-time constants, so the compiler copies their values into
     * every class that uses them. Changing one needs those classes rebuilt, and reading one does
     * not initialize netType or load the URLs.
     */
    public static final String get_address = "get_address";
    public static final String get_alisign = "get_alisign";
    public static final String get_banner = "get_banner";
    public static final String get_childorders_nocomment = "get_childorders_nocomment";
    public static final String get_commnet = "get_commnet";
    public static final String get_del_shopcar = "get_del_shopcar";
    public static final String get_imagetext_tag = "get_imagetext_tag";
    public static final String get_indexmenu = "get_indexmenu";
    public static final String get_indexmenuchild = "get_indexmenuchild";
    public static final String get_kefuinfo = "get_kefuinfo";
    public static final String get_login_wx = "get_login_wx";
    public static final String get_minghua_bytype = "get_minghua_bytype";
    public static final String get_minghua_recomand = "get_minghua_recomand";
    public static final String get_minghua_size = "get_minghua_size";
    public static final String get_minghua_type = "get_minghua_type";
    public static final String get_myinfo = "get_myinfo";
    public static final String get_orderdetail = "get_orderdetail";
    public static final String get_parorder_bystatus = "get_parorder_bystatus";
    public static final String get_photobook_template = "get_photobook_template";
    public static final String get_photobook_template_detail = "get_photobook_template_detail";
    public static final String get_photobookproperty = "get_photobookproperty";
    public static final String get_photodetail = "get_photodetail";
    public static final String get_postprice = "get_postprice";
    public static final String get_printproperty = "get_printproperty";
    public static final String get_printproperty_big = "get_printproperty_big";
    public static final String get_printproperty_other = "get_printproperty_other";
    public static final String get_printproperty_pld = "get_printproperty_pld";
    public static final String get_printproperty_zjz = "get_printproperty_zjz";
    public static final String get_redbags = "get_redbags";
    public static final String get_redbags_pay = "get_redbags_pay";
    public static final String get_redbagsbyuser = "get_redbagsbyuser";
    public static final String get_shop_product_category = "get_shop_product_category";
    public static final String get_shop_products = "get_shop_products";
    public static final String get_shopcar = "get_shopcar";
    public static final String get_specialproperty = "get_specialproperty";
    public static final String get_updatechildorder_comment = "get_updatechildorder_comment";
    public static final String get_version = "get_version";
    public static final String get_wxsign = "get_wxsign";
    /**
     * The list is sorted by name, get_ entries first and then post_; the order has no effect on
     * behaviour.
     */
    public static final String post_addaddress = "post_addaddress";
    public static final String post_addcomment = "post_addcomment";
    public static final String post_allocation_redbag = "post_allocation_redbag";
    public static final String post_create_order_child = "post_create_order_child";
    public static final String post_create_order_parent = "post_create_order_parent";
    public static final String post_editaddress = "post_editaddress";
    public static final String post_speciallogin = "post_speciallogin";
    public static final String post_suggest = "post_suggest";
    public static final String post_updateorder = "post_updateorder";
    public static final String post_updateuserinfo = "post_updateuserinfo";
    public static final String post_uploadphoto = "post_uploadphoto";
    public static final String post_uploadphoto_zjz = "post_uploadphoto_zjz";
}
