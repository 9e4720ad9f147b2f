/*
 * Feeds hand-written JSON replies into the parsers and pins how each one behaves on success, on
 * code 0, on missing keys and on null input. Depending on the parser, the answer is null, an empty
 * list, an object of defaults, or a thrown exception. The JSON uses single quotes, which the
 * org.json tokenizer accepts. Some parsers take a String and others a JSONObject made by j.
 * assertThrows is a local helper that checks the type of exception a lambda throws.
 */
package com.belsara.jsonpar;

import com.belsara.element.Comment;
import com.belsara.element.IndexMenu;
import com.belsara.element.MingHua;
import com.belsara.element.MingHua_Category;
import com.belsara.element.Order_Child;
import com.belsara.element.Order_Parent;
import com.belsara.element.PhotoProperty;
import com.belsara.element.PhotoProperty_Pld;
import com.belsara.element.RedBag_User;
import com.belsara.element.Shop_Product;
import com.belsara.element.Versions;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The parsers on made-up server replies: success, code 0 and missing keys, as their comments
 * describe.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

    private static JSONObject j(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so a lambda can call parsers that
     * declare JSONException.
     */
    private interface Parse {
        void run() throws Exception;
    }

    /**
     * fail throws AssertionError, which is an Error, not an Exception, so it escapes the catch
     * below and a parse that throws nothing fails the test.
     */
    private static void assertThrows(Class<? extends Exception> type, Parse parse) {
        try {
            parse.run();
            fail("expected " + type.getSimpleName());
        } catch (Exception e) {
            // The exception's toString is the failure message, so a wrong type shows what was
            // actually thrown.
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    @Test
    public void aSuccessWithoutAResultIsAnEmptyList() throws Exception {
        // Code 1 with no result gives an empty list here; for the same two parsers, code 0 gives
        // null (see the address and comment checks further down).
        assertTrue(get_address_json.GetFromJson(j("{'code':1}")).isEmpty());
        assertTrue(get_comment_json.GetFromJson(j("{'code':1}")).isEmpty());
    }

    @Test
    public void homeBannersMenusAndStickers() throws Exception {
        // picid is read into id.
        assertEquals(3, get_index_json.GetFromJson("{'code':1,'result':[{'picid':3,'title':'t','picurl':'p',"
                + "'href':'h','opentype':2,'activity_name':'a'}]}").get(0).id);
        assertNull(get_index_json.GetFromJson("{'code':0}"));

        IndexMenu menu = get_indexmenu_json.GetFromJson("{'code':1,'result':[{'picid':7,'title':'t','picurl':'p',"
                + "'href':'h','backcolor':'#fff','ordertype':11,'ishaschild':1}]}").get(0);
        assertEquals(7, menu.id);
        assertEquals(11, menu.ordertype);
        assertEquals(1, menu.ishaschild);
        // An absent banner1 defaults to the empty string at the top level.
        assertEquals("", menu.banner1);
        // The child parser requires the banners the top-level one treats as optional.
        assertThrows(JSONException.class, () -> get_indexmenu_child_json.GetFromJson("{'code':1,'result':[{'title':'t',"
                + "'picurl':'p','href':'h','ordertype':2,'banner1':'a','banner2':'b'}]}"));

        // Code 0 and a missing result both give an empty list, and a numeric id of 5 comes back as
        // the string "5".
        assertEquals(0, get_imagetext_tag.GetFromJson("{'code':0}").size());
        assertEquals(0, get_imagetext_tag.GetFromJson("{'code':1}").size());
        assertEquals("5", get_imagetext_tag.GetFromJson("{'code':1,'result':[{'id':5,'title':'t','url':'u'}]}").get(0).id);
    }

    @Test
    public void printAndPhotoBookProperties() throws Exception {
        PhotoProperty p = get_printproperty_json.GetFromJson("{'code':1,'result':[{'id':1,'size':'6寸','paper':'p',"
                + "'material':'光面','singleprice':0.5,'ratio_x':2,'ratio_y':3,'width':1200,'height':1800}]}").get(0);
        // ratio_y is read into ratio_Y, and an absent desc defaults to "".
        assertEquals(0.5, p.singleprice, 0);
        assertEquals(3, p.ratio_Y);
        assertEquals("", p.desc);
        assertNull(get_printproperty_json.GetFromJson("{'code':0}"));
        // Dropping height makes the parse throw, so width and height are required while desc is
        // optional.
        assertThrows(JSONException.class, () -> get_printproperty_json.GetFromJson("{'code':1,'result':[{'id':1,"
                + "'size':'6寸','paper':'p','material':'m','singleprice':1,'ratio_x':2,'ratio_y':3,'width':1}]}"));

        // With no ratio or height keys, this parser fills ratio_X, ratio_Y and height_ with 1.
        PhotoProperty_Pld pld = get_printproperty_pld_json.GetFromJson("{'code':1,'result':[{'id':1,'size':'s',"
                + "'paper':'p','picurl':'u','style':'白边','material':'m','singleprice':1.2}]}").get(0);
        assertEquals(1, pld.ratio_X);
        assertEquals(1, pld.ratio_Y);
        assertEquals(1, pld.height_);

        // price is a JSON string filled in by String.format, so the parser must convert it to a
        // number itself.
        String book = "{'code':1,'result':[{'id':1,'size':'s','material':'m','direction':'d','pagedesc':'20P',"
                + "'price':'%s','picurl':'u','href':'h','size_desc':'sd','material_cover':'c','material_page':'mp'}]}";
        assertEquals(59.5, get_printproperty_photobook_json.GetFromJson(String.format(book, "59.5")).get(0).price, 0);
        // A non-numeric price throws NumberFormatException, not JSONException.
        assertThrows(NumberFormatException.class, () -> get_printproperty_photobook_json.GetFromJson(String.format(book, "x")));
    }

    @Test
    public void ordersCartAndOrderIds() throws Exception {
        // The order id comes back as a Long, and code 0 and null input both give 0.
        assertEquals(Long.valueOf(42), create_order_json.GetFromJson(j("{'code':1,'orderid':42}")));
        assertEquals(Long.valueOf(0), create_order_json.GetFromJson(j("{'code':0}")));
        assertEquals(Long.valueOf(0), create_order_json.GetFromJson(null));

        // Template for one child order; the %s adds optional keys, such as hasuploadcount or
        // orderTypeName, after copycount.
        String child = "{'id':8,'size':'6寸','material':'m','paper':'p','singleprice':1,'totalprice':3,'coverpic':'c',"
                + "'ordertype':1,'photocount':3,'copycount':1%s}";
        List<Order_Parent> orders = get_orderlist_json.GetFromJson(j("{'code':1,'count':1,'result':[{'id':'P1',"
                + "'totalprice':3,'postprice':0,'status':2,'waycode':'','postcompany':'','childorder':["
                + String.format(child, "") + "]}]}"));
        // status is read into mstatus, and orderTypeName defaults to "" when absent.
        assertEquals(2, orders.get(0).mstatus);
        assertEquals(8, orders.get(0).childOrders.get(0).id);
        assertEquals("", orders.get(0).childOrders.get(0).orderTypeName);
        // This parser gives three different results: null for code 1 with count 0, a JSONException
        // for code 0, and an empty list for null input.
        assertNull(get_orderlist_json.GetFromJson(j("{'code':1,'count':0}")));
        assertThrows(JSONException.class, () -> get_orderlist_json.GetFromJson(j("{'code':0}")));
        assertEquals(0, get_orderlist_json.GetFromJson(null).size());

        // The detail parser reads the order object itself, with no code wrapper around it.
        Order_Parent detail = get_orderdetail_json.GetFromJson(j("{'id':'P1','totalprice':3,'postprice':6,'userid':'57',"
                + "'orderno':'n','recevier_name':'r','recevier_phone':'1','recevier_address':'a','recevier_postcode':'0',"
                + "'note':'','status':1,'waycode':'','postcompany':'','createdate':'c','updatedate':'u','childorder':["
                + "{'id':8,'size':'s','material':'m','paper':'p','singleprice':1,'totalprice':3,'photocount':3,"
                + "'coverpic':'c','ordertype':1}]}"));
        Order_Child detailChild = detail.childOrders.get(0);
        // copycount is absent here and defaults to 1. parId is copied from the parent's id, and
        // userId is the parent's '57' parsed to a Long.
        assertEquals(1, detailChild.copyCount);
        assertEquals("P1", detailChild.parId);
        assertEquals(Long.valueOf(57), detailChild.userId);
        // Null input gives an object whose id is null, not a null result.
        assertNull(get_orderdetail_json.GetFromJson(null).id);

        String cart = "{'code':1,'count':1,'result':[" + String.format(child, ",'hasuploadcount':2") + "]}";
        // The cart needs hasuploadcount: the same child without it throws, while count 0 and code
        // 0 give empty lists.
        assertEquals(2, get_order_shopcar_json.GetFromJson(j(cart)).get(0).hasuploadcount);
        assertEquals(0, get_order_shopcar_json.GetFromJson(j("{'code':1,'count':0}")).size());
        assertEquals(0, get_order_shopcar_json.GetFromJson(j("{'code':0}")).size());
        assertThrows(JSONException.class, () -> get_order_shopcar_json.GetFromJson(j("{'code':1,'count':1,'result':["
                + String.format(child, "") + "]}")));

        // This parser needs orderTypeName on each child and throws without it.
        assertEquals("冲印", get_childorder_nocomment_json.GetFromJson(j("{'code':1,'count':1,'result':["
                + String.format(child, ",'orderTypeName':'冲印'") + "]}")).get(0).orderTypeName);
        assertThrows(JSONException.class, () -> get_childorder_nocomment_json.GetFromJson(j("{'code':1,'count':1,"
                + "'result':[" + String.format(child, "") + "]}")));
        assertEquals(0, get_childorder_nocomment_json.GetFromJson(j("{'code':0}")).size());
    }

    @Test
    public void commentsAndUploads() throws Exception {
        Comment c = get_comment_json.GetFromJson(j("{'code':1,'result':[{'nickname':'n','avatar':'a','content':'好',"
                + "'ordertype':'1','created':'c','pic1':'u1','pic2':'','pic3':'u3','pic4':''}]}")).get(0);
        // Only non-empty pic1 to pic4 go into imglist, in order: u1, '', u3, '' gives [u1, u3].
        assertEquals(Arrays.asList("u1", "u3"), c.imglist);
        // orderTypeName stays "" even though ordertype is given.
        assertEquals("", c.orderTypeName);
        assertNull(get_comment_json.GetFromJson(j("{'code':0}")));

        // The comment id comes back as a string, and code 0 gives "0".
        assertEquals("12", get_addcomment_josn.GetFromJson(j("{'code':1,'commentid':12}")));
        assertEquals("0", get_addcomment_josn.GetFromJson(j("{'code':0}")));

        // Code 1 gives "1", and null input gives "0".
        assertEquals("1", get_uploadimg_json.GetFromJson(j("{'code':1}")));
        assertEquals("0", get_uploadimg_json.GetFromJson(null));
    }

    @Test
    public void paintingsShopAndTemplates() throws Exception {
        // Only id is present, so title falls back to "".
        MingHua m = get_minghuas_json.GetFromJson(j("{'code':1,'count':1,'result':[{'id':4}]}")).get(0);
        assertEquals(4, m.id);
        assertEquals("", m.title);
        assertEquals(0, get_minghuas_json.GetFromJson(j("{'code':1,'count':0}")).size());
        // Count 2 with no result array still gives an empty list, the same as count 0.
        assertEquals(0, get_minghuas_json.GetFromJson(j("{'code':1,'count':2}")).size());
        assertNull(get_minghuas_json.GetFromJson(j("{'code':0}")));
        // An absent price becomes 0, and kucun_count is read into kuncun_count.
        MingHua_Category size = get_minghuas_json.GetDialogSizeFromJson(j("{'code':1,'result':[{'id':2,'kucun_count':9}]}")).get(0);
        assertEquals(0, size.price, 0);
        assertEquals(9, size.kuncun_count);
        assertEquals("", get_minghuatypes_json.GetFromJson(j("{'code':1,'result':[{'id':1}]}")).get(0).desc);

        // Id, title and picurl alone are not enough for a category, so the parse throws.
        assertThrows(JSONException.class, () -> shopProduct_category_json.GetFromJson(j("{'code':1,'result':[{'id':1,"
                + "'title':'t','picurl':'p'}]}")));
        assertNull(shopProduct_category_json.GetFromJson(j("{'code':0}")));
        // Products are flattened across categories: the first category gives two, the empty one
        // adds none, and each product carries its category's title as typeName.
        List<Shop_Product> products = shopProducts_json.GetFromJson(j("{'code':1,'result':[{'id':1,'title':'相框','product':"
                + "[{'id':5,'title':'a','price':9.9,'imgurl':'i','url':'u'},{'id':6,'title':'b','price':1,'imgurl':'i',"
                + "'url':'u'}]},{'id':2,'title':'空','product':[]}]}"));
        assertEquals(2, products.size());
        assertEquals("相框", products.get(1).typeName);
        // An absent welcome_count is 0.
        assertEquals(0, products.get(0).welcome_count);

        // coverpic is read into picurl.
        assertEquals("cov", get_template_photobook_json.GetFromJson(j("{'code':1,'result':[{'id':1,'title':'t',"
                + "'coverpic':'cov','pagecount':20,'photocount':22,'cover_photocount':1,'bottom_photocount':1,"
                + "'content_photocount':20}]}")).get(0).picurl);
        assertNull(get_template_photobook_json.GetFromJson(j("{'code':0}")));
        assertEquals("p", get_templateDetail_photobook_json.GetFromJson(j("{'code':1,'result':[{'title':'t','picurl':'p'}]}"))
                .get(0).picurl);
        assertEquals(0, get_templateDetail_photobook_json.GetFromJson(null).size());
    }

    @Test
    public void accountServiceVersionAndAddresses() throws Exception {
        // userid arrives as the string '57' and is parsed to the int 57.
        assertEquals(57, get_myinfo_json.GetFromJson("{'code':1,'userid':'57','nickname':'n','avatar':'a'}").id);
        assertNull(get_myinfo_json.GetFromJson("{'code':0}"));
        assertEquals("q", get_service_json.GetFromJson("{'code':1,'qq':'q','wx':'w','service_url':'s','notice':'n'}").qq);
        assertNull(get_service_json.GetFromJson("{'code':0}"));

        Versions v = get_version_json.GetFromJson(j("{'code':1,'versioncode':3,'versionname':'1.3','isupdate':1,"
                + "'isforce':0,'updateurl':'u','updatecontent':'c','backimg':'b','backupdate':1,'kuaidi_weburl':'k'}"));
        // versioncode is read into versonCode, and an absent share URL is "". Code 0 returns an
        // object with a null versionName rather than null.
        assertEquals(3, v.versonCode);
        assertEquals("", v.share_Url);
        assertNull(get_version_json.GetFromJson(j("{'code':0}")).versionName);

        // Address template whose %s optionally adds postcode; without postcode the parse throws.
        String address = "{'code':1,'result':[{'id':3,'province':'p','city':'c','town':'t','detail':'d','recevier':'r',"
                + "'phone':'13800000000'%s}]}";
        assertEquals("0", get_address_json.GetFromJson(j(String.format(address, ",'postcode':'0'"))).get(0).postcode);
        assertThrows(JSONException.class, () -> get_address_json.GetFromJson(j(String.format(address, ""))));
        assertNull(get_address_json.GetFromJson(j("{'code':0}")));
        assertEquals(0, get_address_json.GetFromJson(null).size());
    }

    @Test
    public void uploadedPhotosAndCoupons() throws Exception {
        // Result entries may be objects with a url or bare strings, and both are collected in
        // order.
        assertEquals(Arrays.asList("http://h/1.jpg", "http://h/2.jpg"), get_photodetail_json.GetFromJson(
                j("{'code':1,'count':2,'result':[{'url':'http://h/1.jpg'},'http://h/2.jpg']}")));
        assertEquals(0, get_photodetail_json.GetFromJson(j("{'code':1}")).size());
        assertNull(get_photodetail_json.GetFromJson(j("{'code':0}")));
        assertEquals(0, get_photodetail_json.GetFromJson(null).size());

        RedBag_User r = get_redbag_json.GetFromJson_My(j("{'code':1,'count':1,'result':[{'id':5,'title':'满50减2',"
                + "'money':2,'limit':50}]}")).get(0);
        // A numeric id comes back as the string "5", and money and limit are read as numbers.
        // Absent picurl and ordertype default to "" and 0.
        assertEquals("5", r.id);
        assertEquals(2, r.money, 0);
        assertEquals(50, r.limit, 0);
        assertEquals("", r.picurl);
        assertEquals(0, r.ordertype);
        // Code 0, a missing result and null input all give an empty list, but an entry lacking
        // money and limit throws.
        assertEquals(0, get_redbag_json.GetFromJson_My(j("{'code':0}")).size());
        assertEquals(0, get_redbag_json.GetFromJson_My(j("{'code':1}")).size());
        assertEquals(0, get_redbag_json.GetFromJson_My(null).size());
        assertThrows(JSONException.class, () -> get_redbag_json.GetFromJson_My(j("{'code':1,'result':[{'id':5,'title':'t'}]}")));
    }
}
