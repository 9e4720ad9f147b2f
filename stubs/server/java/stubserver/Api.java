/*
 * Each call runs under the object's lock, so the in-memory lists and the single seq counter change
 * one request at a time; seq numbers users, addresses, cart items, comments, coupons, uploads and
 * order numbers alike. Records are matched on the string form of a field through find, and own
 * also requires the request's userid, so most requests answer a missing or foreign record with
 * {"code":0}. A cart item leaves the cart when a parent order, whose id the client sends, writes
 * that id into its parid. Deleting a cart item also drops its stored photos, which file serves
 * back by their "/up/" path.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's state and its dispatcher on the "type" parameter. Users, addresses,
 * cart items (child orders) with their photos, parent orders, comments, coupons and suggestions
 * live in memory; catalogue replies come from the data file. "{host}" in a reply stands for this
 * server's own address and is filled in by StubServer.
 */
class Api {
    // com.zf.constant.status
    static final int COMPLETED = 5, CANCELED = -1, ALL = 99;

    static final String[] CHILD = {"id", "size", "material", "paper", "singleprice", "totalprice",
            "coverpic", "ordertype", "orderTypeName", "photocount", "copycount", "hasuploadcount"};
    static final String[] PARENT = {"id", "orderno", "userid", "totalprice", "postprice", "status",
            "waycode", "postcompany", "note", "recevier_name", "recevier_phone", "recevier_address",
            "recevier_postcode", "isdetect", "createdate", "updatedate"};
    static final String[] ADDRESS = {"id", "province", "city", "town", "detail", "recevier", "phone", "postcode"};
    static final String[] COUPON = {"id", "title", "money", "limit", "ordertype", "picurl", "url"};

    /** A file part of a multipart request. */
    static final class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private final JSONObject cat;
    private final List<JSONObject> users = new ArrayList<>(), addresses = new ArrayList<>(),
            children = new ArrayList<>(), parents = new ArrayList<>(), comments = new ArrayList<>(),
            coupons = new ArrayList<>(), suggestions = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long seq;

    Api(JSONObject cat) {
        this.cat = cat;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Answers one request: JSON text, except for get_alisign, which answers the raw order string. */
    synchronized String call(Map<String, String> p, Upload file) throws JSONException {
        String type = s(p, "type"), uid = s(p, "userid");
        JSONObject r = new JSONObject().put("code", 1);
        JSONObject u, c, o;
        JSONArray list = new JSONArray();
        switch (type) {
            case "post_speciallogin": {
                if (s(p, "uid").isEmpty())
                    return fail();
                int known = users.size();
                u = user(s(p, "uid"), s(p, "usertype"), s(p, "nickname"), s(p, "avatar"));
                // "1": a new account (a QQ client then sends its profile), "2": a known one.
                return r.put("status", users.size() > known ? "1" : "2").put("userid", u.getInt("id")).toString();
            }
            case "get_login_wx":
                if (s(p, "code").isEmpty())
                    return r.put("status", "-1").toString();
                u = user("wx_" + s(p, "code"), "2", "微信用户", "{host}/img/wxuser.png");
                return r.put("status", "1").put("userid", u.getInt("id")).put("nickname", u.getString("nickname"))
                        .put("figureurl_qq_1", u.getString("avatar")).toString();
            case "post_updateuserinfo":
                u = find(users, "uid", s(p, "uid"));
                if (u == null)
                    return fail();
                if (!s(p, "nickname").isEmpty())
                    u.put("nickname", s(p, "nickname"));
                if (!s(p, "avatar").isEmpty())
                    u.put("avatar", s(p, "avatar"));
                return r.toString();
            case "get_myinfo":
                u = find(users, "id", uid);
                if (u == null)
                    return fail();
                return r.put("userid", u.getString("id")).put("nickname", u.getString("nickname"))
                        .put("avatar", u.getString("avatar")).toString();

            case "post_addaddress":
                o = new JSONObject().put("id", ++seq).put("userid", uid);
                for (String k : ADDRESS)
                    if (!k.equals("id"))
                        o.put(k, s(p, k));
                addresses.add(o);
                return r.toString();
            case "post_editaddress":
                o = own(addresses, "id", s(p, "addressid"), uid);
                if (o == null)
                    return fail();
                copy(p, o, "province", "city", "town", "detail", "recevier", "phone", "postcode");
                return r.toString();
            case "get_address":
                for (JSONObject a : addresses)
                    if (a.getString("userid").equals(uid))
                        list.put(pick(a, ADDRESS));
                return r.put("result", list).toString();

            case "post_create_order_child": {
                int ordertype = (int) d(p, "ordertype"), photos = (int) d(p, "photocount"), copies = (int) d(p, "copycount");
                double single = money(p, "singleprice"), total = money(p, "totalprice");
                c = new JSONObject().put("id", ++seq).put("userid", uid).put("parid", "")
                        .put("size", s(p, "size")).put("material", s(p, "material")).put("paper", s(p, "paper"))
                        .put("photocount", photos).put("copycount", copies).put("singleprice", single)
                        .put("totalprice", total).put("coverpic", s(p, "cover")).put("ordertype", ordertype)
                        .put("orderTypeName", cat.getJSONObject("ordertypes").optString("" + ordertype))
                        .put("hasuploadcount", 0).put("photos", new JSONArray()).put("commented", 0)
                        .put("created", now());
                children.add(c);
                return r.put("orderid", c.getLong("id")).toString();
            }
            case "post_uploadphoto":
            case "post_uploadphoto_zjz": {
                c = own(children, "id", s(p, "orderid"), uid);
                if (c == null || file == null)
                    return fail();
                String url = store(file);
                c.getJSONArray("photos").put(url);
                c.put("hasuploadcount", c.getInt("hasuploadcount") + 1);
                if (c.getString("coverpic").isEmpty())
                    c.put("coverpic", url);
                return r.put("url", url).toString();
            }
            case "get_photodetail":
                c = own(children, "id", s(p, "childid"), uid);
                if (c != null)
                    for (int i = 0; i < c.getJSONArray("photos").length(); i++)
                        list.put(new JSONObject().put("url", c.getJSONArray("photos").getString(i)));
                return r.put("count", list.length()).put("result", list).toString();
            case "get_shopcar":
                for (int i = children.size() - 1; i >= 0; i--)
                    if (children.get(i).getString("userid").equals(uid) && children.get(i).getString("parid").isEmpty())
                        list.put(pick(children.get(i), CHILD));
                return r.put("count", list.length()).put("result", list).toString();
            case "get_del_shopcar":
                c = own(children, "id", s(p, "child_id"), uid);
                if (c == null || !c.getString("parid").isEmpty())
                    return fail();
                children.remove(c);
                for (int i = 0; i < c.getJSONArray("photos").length(); i++)
                    files.remove(c.getJSONArray("photos").getString(i).substring("{host}".length()));
                return r.toString();

            case "post_create_order_parent": {
                String id = s(p, "id");
                if (id.isEmpty())
                    return fail();
                if (find(parents, "id", id) != null)
                    return r.toString(); // a replayed request
                JSONArray kids = new JSONArray();
                for (String k : s(p, "child_ids").split(",")) {
                    if (k.trim().isEmpty())
                        continue;
                    c = own(children, "id", k.trim(), uid);
                    if (c == null || !c.getString("parid").isEmpty())
                        return fail();
                    kids.put(c.getLong("id"));
                }
                if (kids.length() == 0)
                    return fail();
                for (int i = 0; i < kids.length(); i++)
                    find(children, "id", kids.getString(i)).put("parid", id);
                String now = now();
                o = new JSONObject().put("id", id).put("userid", uid).put("childids", kids)
                        .put("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq))
                        .put("totalprice", money(p, "totalprice")).put("postprice", money(p, "postprice"))
                        .put("status", (int) d(p, "status")).put("isdetect", (int) d(p, "isdetect"))
                        .put("waycode", "").put("postcompany", "").put("createdate", now).put("updatedate", now);
                copy(p, o, "note", "recevier_name", "recevier_phone", "recevier_address", "recevier_postcode");
                for (String k : PARENT)
                    if (!o.has(k))
                        o.put(k, "");
                parents.add(o);
                return r.toString();
            }
            case "get_parorder_bystatus": {
                int status = (int) d(p, "status");
                for (int i = parents.size() - 1; i >= 0; i--) {
                    o = parents.get(i);
                    int st = o.getInt("status");
                    if (o.getString("userid").equals(uid) && st != CANCELED && (status == ALL || st == status))
                        list.put(order(o));
                }
                return r.put("count", list.length()).put("result", list).toString();
            }
            case "get_orderdetail":
                o = own(parents, "id", s(p, "orderid"), uid);
                if (o == null)
                    return fail();
                return order(o).put("code", 1).toString();
            case "post_updateorder":
                o = own(parents, "id", s(p, "orderid"), uid);
                if (o == null || !p.containsKey("status"))
                    return fail();
                o.put("status", (int) d(p, "status")).put("updatedate", now());
                return r.toString();

            case "post_addcomment": {
                c = own(children, "id", s(p, "orderid"), uid);
                if (c == null)
                    return fail();
                JSONObject cm = find(comments, "id", s(p, "fromcommentid"));
                if (cm == null || !cm.getString("userid").equals(uid)) {
                    if (s(p, "content").trim().isEmpty())
                        return fail();
                    cm = new JSONObject().put("id", ++seq).put("userid", uid).put("childid", c.getLong("id"))
                            .put("ordertype", c.getInt("ordertype")).put("orderTypeName", c.getString("orderTypeName"))
                            .put("content", s(p, "content")).put("created", now())
                            .put("pic1", "").put("pic2", "").put("pic3", "").put("pic4", "");
                    comments.add(cm);
                }
                if (file != null)
                    for (int k = 1; k <= 4; k++)
                        if (cm.getString("pic" + k).isEmpty()) {
                            cm.put("pic" + k, store(file));
                            break;
                        }
                return r.put("commentid", cm.getString("id")).toString();
            }
            case "get_commnet": {
                String ordertype = s(p, "ordertype");
                int size = Math.max((int) d(p, "pagesize"), 1), from = (Math.max((int) d(p, "pagenum"), 1) - 1) * size, n = 0;
                for (int i = comments.size() - 1; i >= 0 && list.length() < size; i--) {
                    JSONObject cm = comments.get(i);
                    if (!ordertype.isEmpty() && !cm.getString("ordertype").equals(ordertype) || n++ < from)
                        continue;
                    u = find(users, "id", cm.getString("userid"));
                    list.put(pick(cm, "id", "content", "ordertype", "orderTypeName", "created", "pic1", "pic2", "pic3", "pic4")
                            .put("nickname", u == null ? "" : u.getString("nickname"))
                            .put("avatar", u == null ? "" : u.getString("avatar")));
                }
                return r.put("count", list.length()).put("result", list).toString();
            }
            case "get_childorders_nocomment":
                o = own(parents, "id", s(p, "parid"), uid);
                if (o != null)
                    for (JSONObject k : kids(o))
                        if (k.getInt("commented") == 0)
                            list.put(pick(k, CHILD));
                return r.put("count", list.length()).put("result", list).toString();
            case "get_updatechildorder_comment": {
                c = own(children, "id", s(p, "orderid"), uid);
                if (c == null)
                    return fail();
                c.put("commented", 1);
                o = find(parents, "id", c.getString("parid"));
                boolean all = o != null;
                if (o != null)
                    for (JSONObject k : kids(o))
                        all &= k.getInt("commented") == 1;
                if (all)
                    o.put("status", COMPLETED).put("updatedate", now());
                return r.toString();
            }

            case "post_allocation_redbag": {
                double money = money(p, "money"), limit = money(p, "limit");
                if (uid.isEmpty() || uid.equals("0") || money <= 0 || held(uid, money, limit))
                    return fail();
                JSONObject tpl = null;
                for (int i = 0; i < cat.getJSONArray("redbags").length(); i++) {
                    JSONObject b = cat.getJSONArray("redbags").getJSONObject(i);
                    if (b.getDouble("money") == money && b.getDouble("limit") == limit)
                        tpl = b;
                }
                coupons.add(new JSONObject().put("id", "" + (++seq)).put("userid", uid)
                        .put("title", tpl != null ? tpl.getString("title") : "满" + num(limit) + "减" + num(money))
                        .put("money", money).put("limit", limit).put("ordertype", (int) d(p, "ordertype"))
                        .put("picurl", tpl != null ? tpl.getString("picurl") : "")
                        .put("url", tpl != null ? tpl.getString("url") : ""));
                return r.toString();
            }
            case "get_redbagsbyuser":
            case "get_redbags_pay":
                for (JSONObject b : coupons)
                    if (b.getString("userid").equals(uid) && (type.equals("get_redbagsbyuser") || b.getDouble("limit") <= d(p, "limit")))
                        list.put(pick(b, COUPON));
                return r.put("count", list.length()).put("result", list).toString();
            case "get_redbags":
                for (int i = 0; i < cat.getJSONArray("redbags").length(); i++) {
                    JSONObject b = cat.getJSONArray("redbags").getJSONObject(i);
                    if (!held(uid, b.getDouble("money"), b.getDouble("limit")))
                        list.put(pick(b, COUPON));
                }
                return r.put("count", list.length()).put("result", list).toString();
            case "post_suggest":
                if (s(p, "content").trim().isEmpty())
                    return fail();
                suggestions.add(new JSONObject().put("userid", uid).put("content", s(p, "content"))
                        .put("contact", s(p, "contact")).put("created", now()));
                return r.toString();

            case "get_postprice": {
                JSONObject post = cat.getJSONObject("postage");
                double freight = post.getDouble("freight"), free = post.getDouble("freePrice");
                r.put("freight", freight).put("freePrice", free);
                // The postage of an amount: free from the threshold on.
                if (!s(p, "price_nopostprice").isEmpty()) {
                    double amount = money(p, "price_nopostprice"), postprice = amount >= free ? 0 : freight;
                    r.put("postprice", postprice).put("totalprice", round(amount + postprice));
                }
                return r.toString();
            }
            case "get_version": {
                JSONObject v = cat.getJSONObject("version");
                copy(v, r);
                int latest = Integer.getInteger("stubserver.versioncode", v.getInt("versioncode"));
                return r.put("versioncode", latest).put("isupdate", latest > (int) d(p, "version") ? 1 : 0).toString();
            }
            case "get_kefuinfo":
                copy(cat.getJSONObject("kefu"), r);
                return r.toString();
            case "get_alisign":
                o = own(parents, "id", s(p, "orderid"), uid);
                if (o == null)
                    return "";
                return "app_id=0&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                        + enc(new JSONObject().put("out_trade_no", o.getString("id")).put("total_amount", num(o.getDouble("totalprice")))
                        .put("subject", "订单" + o.getString("orderno")).put("product_code", "QUICK_MSECURITY_PAY").toString());
            case "get_wxsign":
                if (own(parents, "id", s(p, "orderid"), uid) == null)
                    return fail();
                return r.put("url", "{host}/page/wxpay").put("refer_url", "{host}/").toString();

            default: {
                // Catalogue lists: an array, or arrays keyed by one request parameter.
                Object entry = cat.opt(type);
                if (entry instanceof JSONArray)
                    list = (JSONArray) entry;
                else if (entry instanceof JSONObject && ((JSONObject) entry).has("by")) {
                    JSONObject e = (JSONObject) entry;
                    JSONArray a = e.getJSONObject("items").optJSONArray(s(p, e.getString("by")));
                    if (a != null)
                        list = a;
                } else
                    return fail();
                return r.put("count", list.length()).put("result", list).toString();
            }
        }
    }

    private JSONObject user(String uid, String usertype, String nickname, String avatar) throws JSONException {
        for (JSONObject u : users)
            if (u.getString("uid").equals(uid) && u.getString("usertype").equals(usertype)) {
                if (!nickname.isEmpty())
                    u.put("nickname", nickname);
                if (!avatar.isEmpty())
                    u.put("avatar", avatar);
                return u;
            }
        JSONObject u = new JSONObject().put("id", (int) ++seq).put("uid", uid).put("usertype", usertype)
                .put("nickname", nickname).put("avatar", avatar);
        users.add(u);
        return u;
    }

    private JSONObject order(JSONObject o) throws JSONException {
        JSONArray kids = new JSONArray();
        for (JSONObject k : kids(o))
            kids.put(pick(k, CHILD));
        return pick(o, PARENT).put("childorder", kids);
    }

    private List<JSONObject> kids(JSONObject parent) throws JSONException {
        List<JSONObject> kids = new ArrayList<>();
        for (JSONObject c : children)
            if (c.getString("parid").equals(parent.getString("id")))
                kids.add(c);
        return kids;
    }

    private boolean held(String uid, double money, double limit) throws JSONException {
        for (JSONObject b : coupons)
            if (b.getString("userid").equals(uid) && b.getDouble("money") == money && b.getDouble("limit") == limit)
                return true;
        return false;
    }

    private String store(Upload file) {
        String name = file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/up/" + (++seq) + "_" + (name.isEmpty() ? "photo.jpg" : name);
        files.put(path, file.data);
        return "{host}" + path;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list)
            if (o.optString(key).equals(value))
                return o;
        return null;
    }

    private static JSONObject own(List<JSONObject> list, String key, String value, String uid) {
        JSONObject o = find(list, key, value);
        return o != null && o.optString("userid").equals(uid) ? o : null;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys)
            out.put(k, o.get(k));
        return out;
    }

    private static void copy(Map<String, String> p, JSONObject o, String... keys) throws JSONException {
        for (String k : keys)
            if (p.containsKey(k))
                o.put(k, p.get(k));
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static double d(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(s(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A money value of the request, kept to cents as a shop's decimal column keeps it. */
    private static double money(Map<String, String> p, String key) {
        return round(d(p, key));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String num(double v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String fail() {
        return "{\"code\":0}";
    }
}
