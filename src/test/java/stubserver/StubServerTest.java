package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Drives the stub server over HTTP the way the app's calls do; each test uses its own user. */
public class StubServerTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void addressesAreStoredEditedAndListedPerUser() throws Exception {
        assertEquals(1, post(null, "type", "post_addaddress", "userid", "11", "town", "", "detail", "中山路1号",
                "postcode", "", "phone", "13800000000", "recevier", "张三").getInt("code"));
        JSONObject a = get("type", "get_address", "userid", "11").getJSONArray("result").getJSONObject(0);
        assertEquals("中山路1号", a.getString("detail"));
        assertEquals("", a.getString("province"));

        post(null, "type", "post_editaddress", "userid", "11", "addressid", a.getString("id"), "province", "浙江省",
                "city", "杭州市", "town", "西湖区", "detail", "中山路2号", "postcode", "", "phone", "13800000000", "recevier", "张三");
        JSONArray list = get("type", "get_address", "userid", "11").getJSONArray("result");
        assertEquals(1, list.length());
        assertEquals("中山路2号", list.getJSONObject(0).getString("detail"));
        assertEquals(0, get("type", "get_address", "userid", "0").getJSONArray("result").length());
    }

    @Test
    public void cartItemKeepsItsUploadedPhotosUntilDeleted() throws Exception {
        long child = createChild("12", 2);
        byte[] photo = {1, 2, 3, 4};
        assertEquals(1, post(photo, "type", "post_uploadphoto", "userid", "12", "orderid", "" + child,
                "photoindex", "0", "filename", "0").getInt("code"));

        JSONObject cart = get("type", "get_shopcar", "userid", "12", "shopcar_key", "");
        assertEquals(1, cart.getInt("count"));
        JSONObject item = cart.getJSONArray("result").getJSONObject(0);
        assertEquals(child, item.getLong("id"));
        assertEquals(1, item.getInt("hasuploadcount"));
        assertArrayEquals(photo, fetch(item.getString("coverpic")));
        assertEquals(item.getString("coverpic"), get("type", "get_photodetail", "userid", "12", "childid", "" + child)
                .getJSONArray("result").getJSONObject(0).getString("url"));

        assertEquals(1, get("type", "get_del_shopcar", "userid", "12", "child_id", "" + child).getInt("code"));
        assertEquals(0, get("type", "get_shopcar", "userid", "12").getInt("count"));
        assertEquals(0, get("type", "get_del_shopcar", "userid", "12", "child_id", "" + child).getInt("code"));
    }

    @Test
    public void ordersAreListedByStatusAndChangeStatus() throws Exception {
        String kids = createChild("13", 1) + "," + createChild("13", 1) + ",";
        assertEquals(1, createParent("13", "P13", kids).getInt("code"));
        assertEquals(0, get("type", "get_shopcar", "userid", "13").getInt("count"));
        JSONObject waitpay = get("type", "get_parorder_bystatus", "userid", "13", "status", "1");
        assertEquals(1, waitpay.getInt("count"));
        assertEquals(2, waitpay.getJSONArray("result").getJSONObject(0).getJSONArray("childorder").length());
        JSONObject detail = get("type", "get_orderdetail", "userid", "13", "orderid", "P13");
        assertEquals("P13", detail.getString("id"));
        assertEquals(13L, Long.parseLong(detail.getString("userid")));

        post(null, "type", "post_updateorder", "userid", "13", "orderid", "P13", "status", "4");
        assertEquals(0, get("type", "get_parorder_bystatus", "userid", "13", "status", "1").getInt("count"));
        assertEquals(1, get("type", "get_parorder_bystatus", "userid", "13", "status", "4").getInt("count"));
        assertEquals(1, get("type", "get_parorder_bystatus", "userid", "13", "status", "99").getInt("count"));
        post(null, "type", "post_updateorder", "userid", "13", "orderid", "P13", "status", "-1");
        assertEquals(0, get("type", "get_parorder_bystatus", "userid", "13", "status", "99").getInt("count"));
    }

    @Test
    public void commentsArePagedAndCommentingEveryChildCompletesTheOrder() throws Exception {
        long a = createChild("14", 1), b = createChild("14", 1);
        createParent("14", "P14", a + "," + b + ",");
        String id = post(null, "type", "post_addcomment", "userid", "14", "orderid", "" + a, "content", "很好",
                "fromcommentid", "0").getString("commentid");
        assertEquals(id, post(new byte[]{9}, "type", "post_addcomment", "userid", "14", "orderid", "" + a,
                "content", "很好", "fromcommentid", id).getString("commentid"));
        post(null, "type", "post_addcomment", "userid", "14", "orderid", "" + b, "content", "不错", "fromcommentid", "0");

        JSONObject newest = page(1).getJSONArray("result").getJSONObject(0);
        assertEquals("不错", newest.getString("content"));
        JSONObject older = page(2).getJSONArray("result").getJSONObject(0);
        assertEquals("很好", older.getString("content"));
        assertTrue(older.getString("pic1").startsWith("http"));
        assertEquals("", older.getString("pic2"));
        assertEquals(0, page(3).getJSONArray("result").length());
        assertEquals(0, get("type", "get_commnet", "ordertype", "99", "pagesize", "10", "pagenum", "1").getInt("count"));

        get("type", "get_updatechildorder_comment", "userid", "14", "parid", "", "orderid", "" + a, "status", "1");
        assertEquals(1, get("type", "get_childorders_nocomment", "userid", "14", "parid", "P14").getInt("count"));
        get("type", "get_updatechildorder_comment", "userid", "14", "parid", "P14", "orderid", "" + b, "status", "1");
        assertEquals(0, get("type", "get_childorders_nocomment", "userid", "14", "parid", "P14").getInt("count"));
        assertEquals(5, get("type", "get_orderdetail", "userid", "14", "orderid", "P14").getInt("status"));
    }

    @Test
    public void postageIsFreeFromTheThresholdOn() throws Exception {
        JSONObject rule = get("type", "get_postprice", "addressid", "0", "paper", "0", "photonum", "0", "price_nopostprice", "");
        double freight = rule.getDouble("freight"), free = rule.getDouble("freePrice");
        assertTrue(freight > 0 && free > 0);
        JSONObject below = get("type", "get_postprice", "price_nopostprice", "" + (free - 1));
        assertEquals(freight, below.getDouble("postprice"), 0.001);
        assertEquals(free - 1 + freight, below.getDouble("totalprice"), 0.001);
        assertEquals(0, get("type", "get_postprice", "price_nopostprice", "" + free).getDouble("postprice"), 0.001);
    }

    private static long createChild(String user, int photos) throws Exception {
        return post(null, "type", "post_create_order_child", "userid", user, "size", "6寸", "material", "光面",
                "paper", "富士", "photocount", "" + photos, "copycount", "1", "singleprice", "0.8",
                "totalprice", "" + 0.8 * photos, "parid", "", "cover", "", "ordertype", "1").getLong("orderid");
    }

    private static JSONObject createParent(String user, String id, String kids) throws Exception {
        return form("type", "post_create_order_parent", "id", id, "userid", user, "child_ids", kids, "totalprice", "9.6",
                "postprice", "8.0", "note", "", "recevier_name", "李四", "recevier_phone", "13900000000",
                "recevier_address", "浙江省杭州市西湖区中山路1号", "recevier_postcode", "", "isdetect", "0", "status", "1");
    }

    private static JSONObject page(int n) throws Exception {
        return get("type", "get_commnet", "ordertype", "1", "pagesize", "1", "pagenum", "" + n);
    }

    private static JSONObject get(String... kv) throws Exception {
        return new JSONObject(new String(fetch(base() + "?" + encode(kv)), StandardCharsets.UTF_8));
    }

    private static JSONObject form(String... kv) throws Exception {
        return send("application/x-www-form-urlencoded", encode(kv).getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart POST, with a part "file" when file is not null. */
    private static JSONObject post(byte[] file, String... kv) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2)
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        if (file != null) {
            body.write("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"
                    .getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write("--B--\r\n".getBytes(StandardCharsets.UTF_8));
        return send("multipart/form-data; boundary=B", body.toByteArray());
    }

    private static JSONObject send(String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return new JSONObject(new String(read(c), StandardCharsets.UTF_8));
    }

    private static byte[] fetch(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static String encode(String... kv) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            s.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return s.toString();
    }

    private static String base() {
        return "http://127.0.0.1:" + server.port() + "/api";
    }
}
