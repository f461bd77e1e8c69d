// Stands in for the vendor's backend server (accounts, billing, user centre, its pages and downloads): in memory, on 127.0.0.1.
// Its cashier page (page/pay) answers unpaid unless a test called payNextOrder().
package com.zenvono.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/** start() gives the base URL for ServerApi.setPreInitUrl; start() clears all state, so hooks go after it. */
public class StubServer {
    /** The code of every SMS this server sends. */
    public static final String SMS_CODE = "246810";
    /** The game's AF_APPKEY as registered with the vendor: SMS answers carry md5(SMS_CODE + appKey). */
    public static volatile String appKey = "";
    private static final int ALLOW_SUB = 5, FILE_SIZE = 32 * 1024;
    private static final String[] USER_KEYS = {"uid", "username", "token", "open_id", "mobile", "avatar", "balance",
            "sub_nickname", "is_real_name", "real_name", "id_num", "is_adult"};
    private static final Map<String, H> OPEN = new HashMap<>(), AUTH = new HashMap<>();
    private static HttpServer server;
    private static String base, update;
    private static List<Acct> users;
    private static List<JSONObject> gifts, events;
    private static Map<String, JSONObject> orders;
    private static Map<String, Integer> nextCode, hits;
    private static Map<String, String> oneKey;
    private static Set<String> smsSent;
    private static boolean iap, forceUpdate, needBind, needReal, enforce, sns, payNext;
    private static int seq, beat;

    private interface H {
        Object on(Map<String, String> p, Acct a) throws Exception;
    }

    private static class Acct {
        final JSONObject u = new JSONObject();
        final List<JSONObject> subs = new ArrayList<>(), msgs = new ArrayList<>(), coupons = new ArrayList<>(),
                logins = new ArrayList<>();
        final Map<String, String> gifts = new HashMap<>();
        JSONObject role;
    }

    private static class No extends RuntimeException {
        final int code;

        No(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static String start() {
        stop();
        try {
            users = new ArrayList<>();
            gifts = new ArrayList<>();
            events = new ArrayList<>();
            orders = new LinkedHashMap<>();
            nextCode = new HashMap<>();
            hits = new HashMap<>();
            oneKey = new HashMap<>();
            smsSent = new HashSet<>();
            iap = true;
            forceUpdate = needBind = needReal = enforce = sns = payNext = false;
            update = null;
            seq = beat = 0;
            for (int i = 1; i <= 7; i++) {
                gifts.add(new JSONObject().put("id", i).put("title", "新手礼包" + i).put("content", "金币x" + i * 100)
                        .put("date", LocalDate.now().toString()).put("stock", i < 7 ? 100 : 0));
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            server.start();
            return base;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** true: an order goes through the channel's billing (YSDK); false: the SDK's own pay screen. */
    public static synchronized void setIap(boolean on) {
        iap = on;
    }

    /** null: no update; else initialize offers that version, forced or not. */
    public static synchronized void setUpdate(String version, boolean force) {
        update = version;
        forceUpdate = force;
    }

    /** The config's bind-phone and real-name prompts (a login without the Tencent channel shows them). */
    public static synchronized void setNeeds(boolean bindPhone, boolean realName, boolean enforced) {
        needBind = bindPhone;
        needReal = realName;
        enforce = enforced;
    }

    /** The cashier page (page/pay) answers unpaid; after this call, the next order it shows is paid. */
    public static synchronized void payNextOrder() {
        payNext = true;
    }

    /** The heartbeat's answers ask for this interval (ms) from now on; 0 (the start): they ask for none. */
    public static synchronized void setHeartbeatInterval(int ms) {
        beat = ms;
    }

    public static synchronized void setSns(boolean enabled) {
        sns = enabled;
    }

    /** The next answer to action (e.g. "api/pay/order/new") carries code (100, 101, 102, 110 ...). */
    public static synchronized void answerNext(String action, int code) {
        nextCode.put(action, code);
    }

    /** The events api/user/event has recorded ("event", "data"), oldest first. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** How many requests action (e.g. "msa/v4/app/heartbeat") has had, answered or refused. */
    public static synchronized int hits(String action) {
        return hits.getOrDefault(action, 0);
    }

    /** The last role api/user/report_role took from the user of this token (zone_id, role_id, role_level, role_name). */
    public static synchronized JSONObject role(String token) {
        Acct a = find("token", token);
        return a == null ? null : a.role;
    }

    /** The server sends the user of this token a text message. */
    public static synchronized void sendMessage(String token, String text) throws JSONException {
        msg(find("token", token), 2, "通知", text, "");
    }

    /** The user of this token has no sub-account yet. */
    public static synchronized void clearSubAccounts(String token) {
        find("token", token).subs.clear();
    }

    /** An SMS reaches the server's number: a one-key sms_token sent from a phone logs that phone in. */
    public static synchronized void receiveSms(String from, String body) {
        if (oneKey.containsKey(body)) {
            oneKey.put(body, from);
        }
    }

    static {
        OPEN.put("api/app/preinit", (p, a) -> new JSONObject().put("domain", base));
        OPEN.put("api/app/initialize", (p, a) -> config());
        OPEN.put("msa/v4/notices", (p, a) -> new JSONArray()
                .put(new JSONObject().put("id", "1").put("type", 1).put("show_limit", 0).put("title", "公告")
                        .put("content", "欢迎来到示例游戏"))
                .put(new JSONObject().put("id", "2").put("type", 2).put("show_limit", 1).put("title", "活动")
                        .put("url", base + "page/notice").put("image_url", base + "img/notice.png"))
                .put(new JSONObject().put("id", "3").put("type", 3).put("show_limit", 1).put("title", "更新说明")
                        .put("url", base + "page/notice"))
                .put(new JSONObject().put("id", "4").put("type", 1).put("show_limit", 0).put("title", "客服")
                        .put("content", "客服电话 4000000000")));
        OPEN.put("api/user/event", (p, a) -> {
            events.add(pick(p, "event", "data"));
            return null;
        });
        OPEN.put("msa/v4/recommend_game_list", (p, a) -> {
            List<JSONObject> l = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                l.add(new JSONObject().put("id", "10" + i).put("name", "示例游戏" + i).put("category", "休闲")
                        .put("size", FILE_SIZE).put("intro", "一款示例游戏").put("iconUrl", base + "img/game" + i + ".png")
                        .put("downloadUrl", base + "files/game" + i + ".apk").put("packageName", "com.zenvono.demo.game" + i)
                        .put("versionCode", 1));
            }
            return new JSONArray(l);
        });
        OPEN.put("api/account/username", (p, a) -> {
            String n;
            do {
                n = "zn" + token().substring(0, 8);
            } while (find("username", n) != null);
            return new JSONObject().put("username", n);
        });
        OPEN.put("api/account/register", (p, a) -> {
            String n = p.getOrDefault("username", "");
            no(!n.matches("\\w{4,20}"), "用户名须为4-20位字母、数字或下划线");
            no(find("username", n) != null || find("mobile", n) != null, "用户名已被使用");
            String pw = password(p.get("password"));
            a = account(n, "");
            a.u.put("password", pw);
            return login(a);
        });
        OPEN.put("api/account/login", (p, a) -> {
            String n = p.getOrDefault("username", "");
            a = find("username", n);
            a = a != null ? a : find("mobile", n);
            no(a == null, "用户不存在");
            String pw = a.u.getString("password");
            no(pw.isEmpty() || !pw.equals(p.get("password")), "密码错误");
            return login(a);
        });
        OPEN.put("api/account/mobile/sms_login", (p, a) -> sms(mobile(p)));
        OPEN.put("api/account/mobile/login", (p, a) -> login(byMobile(code(p))));
        OPEN.put("api/account/token/login", (p, a) -> {
            no(a == null, "登录已失效，请重新登录");
            String id = p.get("user_sub_id");
            if (id != null) {
                JSONObject sub = null;
                for (JSONObject s : a.subs) {
                    sub = s.getString("id").equals(id) ? s : sub;
                }
                no(sub == null, "小号不存在");
                a.u.put("open_id", id).put("sub_nickname", sub.getString("nickname"));
            }
            return login(a);
        });
        OPEN.put("api/account/oauth/login", (p, a) -> {
            String o = p.getOrDefault("type", "") + "_" + p.getOrDefault("openid", "");
            no(o.endsWith("_"), "缺少openid");
            a = find("oauth", o);
            if (a == null) {
                (a = account(o, "")).u.put("oauth", o);
            }
            return login(a);
        });
        OPEN.put("api/account/onekey/sms_token", (p, a) -> {
            String t = token().substring(0, 12);
            oneKey.put(t, "");
            return new JSONObject().put("sms_token", t).put("sms_send_to", new JSONObject().put("中国移动", "10690000001")
                    .put("中国联通", "10690000002").put("中国电信", "10690000003"));
        });
        OPEN.put("api/account/onekey/login", (p, a) -> {
            String m = oneKey.get(p.getOrDefault("sms_token", ""));
            no(m == null, "验证失败，请重试");
            if (m.isEmpty()) {
                throw new No(104, "正在等待短信");
            }
            oneKey.remove(p.get("sms_token"));
            return login(byMobile(m));
        });
        OPEN.put("api/account/user/sms_reset_password", (p, a) -> {
            no(find("mobile", mobile(p)) == null, "该手机号未绑定账号");
            return sms(mobile(p));
        });
        OPEN.put("api/account/user/reset_password", (p, a) -> {
            a = find("mobile", code(p));
            no(a == null, "该手机号未绑定账号");
            a.u.put("password", password(p.get("password")));
            return null;
        });
        OPEN.put("msa/v4/message/read", (p, a) -> {
            if (a != null) {
                for (JSONObject m : a.msgs) {
                    m.put("is_read", m.getBoolean("is_read") || m.getString("id").equals(p.get("message_id")));
                }
            }
            return null;
        });
        AUTH.put("api/app/logout", (p, a) -> {
            a.u.put("token", token());
            return null;
        });
        AUTH.put("api/user/sms_bind_phone", (p, a) -> {
            no(find("mobile", mobile(p)) != null, "该手机号已被绑定");
            return sms(mobile(p));
        });
        AUTH.put("api/user/bind_phone", (p, a) -> {
            String m = code(p);
            no(find("mobile", m) != null, "该手机号已被绑定");
            a.u.put("mobile", m);
            return user(a);
        });
        H ownSms = (p, a) -> sms(bound(a));
        AUTH.put("api/user/sms_unbind_phone", ownSms);
        AUTH.put("api/user/sms_phone_reset_password", ownSms);
        AUTH.put("api/user/unbind_phone", (p, a) -> {
            p.put("mobile", bound(a));
            code(p);
            a.u.put("mobile", "");
            return user(a);
        });
        AUTH.put("api/user/phone_reset_password", (p, a) -> {
            p.put("mobile", bound(a));
            code(p);
            a.u.put("password", password(p.get("password")));
            return null;
        });
        AUTH.put("api/user/by_oldpassword_reset", (p, a) -> {
            String pw = a.u.getString("password");
            no(pw.isEmpty() || !pw.equals(p.get("old_password")), "原密码错误");
            a.u.put("password", password(p.get("new_password")));
            return null;
        });
        AUTH.put("api/user/attest", (p, a) -> {
            String n = p.getOrDefault("name", ""), id = p.getOrDefault("card_id", "").toUpperCase(Locale.ROOT);
            no(n.length() < 2 || !id.matches("\\d{17}[\\dX]"), "姓名或身份证号码有误");
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            a.u.put("is_real_name", true).put("real_name", n).put("id_num", id)
                    .put("is_adult", !birth.plusYears(18).isAfter(LocalDate.now()));
            return null;
        });
        AUTH.put("api/user/balance", (p, a) -> new JSONObject().put("balance", a.u.getString("balance")));
        AUTH.put("api/user/report_role", (p, a) -> {
            no(p.getOrDefault("zone_id", "").isEmpty() || p.getOrDefault("role_id", "").isEmpty(), "角色信息不完整");
            a.role = pick(p, "zone_id", "role_id", "role_level", "role_name");
            return null;
        });
        AUTH.put("api/user/login_list", (p, a) -> new JSONObject().put("list", page(a.logins, p, 8))
                .put("count", a.logins.size()));
        AUTH.put("api/user/recharge", (p, a) -> records(a, "recharge", p));
        AUTH.put("api/user/consume", (p, a) -> records(a, "consume", p));
        AUTH.put("api/user_sub/list", (p, a) -> {
            for (JSONObject s : a.subs) {
                s.put("status", s.getString("id").equals(a.u.getString("open_id")) ? 1 : 0);
            }
            return new JSONObject().put("allow_num", ALLOW_SUB).put("data", new JSONArray(a.subs));
        });
        AUTH.put("api/user_sub/new", (p, a) -> {
            no(a.subs.size() >= ALLOW_SUB, "小号数量已达上限");
            return newSub(a);
        });
        AUTH.put("msa/v4/app/heartbeat", (p, a) -> new JSONObject().put("message", unread(a))
                .put("gift_num", newGifts(a)).put("broadcast", new JSONArray()).put("interval", beat == 0 ? null : beat));
        AUTH.put("msa/v4/messages", (p, a) -> page(a.msgs, p, 10));
        AUTH.put("msa/v4.2/messages", (p, a) -> {
            a.msgs.removeIf(m -> picked(p, "delete_all", m));
            return null;
        });
        AUTH.put("msa/v4.2/message/read", (p, a) -> {
            for (JSONObject m : a.msgs) {
                m.put("is_read", m.getBoolean("is_read") || picked(p, "read_all", m));
            }
            return null;
        });
        AUTH.put("msa/v4/coupons", (p, a) -> new JSONArray(a.coupons));
        AUTH.put("msa/v4/gifts", (p, a) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : gifts) {
                l.add(new JSONObject(g.toString()).put("code", a.gifts.getOrDefault(g.getString("id"), "")));
            }
            return new JSONObject().put("giftId", 1).put("addNum", newGifts(a)).put("totalNum", l.size())
                    .put("gameInfo", new JSONObject().put("iconUrl", base + "img/game.png").put("name", "示例游戏"))
                    .put("gifts", page(l, p, 5));
        });
        AUTH.put("msa/v4/get_gift", (p, a) -> {
            String id = p.getOrDefault("gift_id", p.getOrDefault("id", ""));
            JSONObject g = null;
            for (JSONObject x : gifts) {
                g = x.getString("id").equals(id) ? x : g;
            }
            no(g == null, "礼包不存在");
            if (!a.gifts.containsKey(id)) {
                no(g.getInt("stock") < 1, "礼包已领完");
                g.put("stock", g.getInt("stock") - 1);
                a.gifts.put(id, "ZN" + id + token().substring(0, 8).toUpperCase(Locale.ROOT));
            }
            return new JSONObject().put("code", a.gifts.get(id));
        });
        AUTH.put("api/pay/order/new", (p, a) -> order(a, p, "consume").put("iap", iap));
        AUTH.put("api/pay/order/f/new", (p, a) -> order(a, p, "recharge"));
        H cashier = (p, a) -> {
            JSONObject o = own(a, p);
            no(o.getBoolean("paid"), "订单已支付");
            return new JSONObject().put("pay_type", 2).put("url", base + "page/pay?order_id=" + o.getString("order_id"));
        };
        for (String s : new String[]{"nowpay_wechat", "alipay", "unionpay"}) {
            AUTH.put("api/pay/" + s + "/request", cashier);
        }
        AUTH.put("api/pay/f/request", (p, a) -> {
            JSONObject o = own(a, p);
            double left = Double.parseDouble(a.u.getString("balance")) - o.getDouble("fee");
            no(o.getBoolean("paid") || o.getString("kind").equals("recharge"), "订单状态有误");
            no(left < 0, "余额不足");
            a.u.put("balance", money(left));
            return new JSONObject().put("result", pay(o)).put("balance", a.u.getString("balance"));
        });
        AUTH.put("api/pay/yingyongbao/request", (p, a) -> new JSONObject().put("result", pay(own(a, p))));
    }

    private static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1), type = "application/json;charset=utf-8";
        byte[] out;
        int status = 200;
        try {
            Map<String, String> p = new HashMap<>();
            String q = x.getRequestURI().getRawQuery();
            for (String s : ((q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
                int i = s.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
                }
            }
            if (path.startsWith("page/")) {
                String html = page(path.substring(5), p);
                out = html == null ? null : html.getBytes(UTF_8);
                type = "text/html;charset=utf-8";
            } else if (path.startsWith("img/")) {
                // Every image is a 32x32 PNG filled with one colour taken from the path's hash, so
                // the picture differs only by path and never shows real content.
                BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 1024; i++) {
                    im.setRGB(i % 32, i / 32, path.hashCode());
                }
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                ImageIO.write(im, "png", o);
                out = o.toByteArray();
                type = "image/png";
            } else if (path.startsWith("files/")) {
                // Every download is FILE_SIZE zero bytes served with the APK content type, not an
                // installable package; the size matches the one the game list reports.
                out = new byte[FILE_SIZE];
                type = "application/vnd.android.package-archive";
            } else {
                JSONObject r = answer(path, p);
                out = r == null ? null : r.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = null;
            status = 500;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Cache-Control", "no-store");
        x.sendResponseHeaders(out == null && status == 200 ? 404 : status, out == null ? -1 : out.length);
        if (out != null) {
            x.getResponseBody().write(out);
        }
        x.close();
    }

    private static synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        H h = OPEN.containsKey(path) ? OPEN.get(path) : AUTH.get(path);
        if (h == null) {
            return null;
        }
        hits.merge(path, 1, Integer::sum);
        Integer code = nextCode.remove(path);
        try {
            if (code != null) {
                throw new No(code, "特殊返回码 " + code);
            }
            Acct a = find("token", p.get("_token"));
            if (a == null && AUTH.containsKey(path)) {
                throw new No(102, "登录已失效，请重新登录");
            }
            Object d = h.on(p, a);
            return env(1, "success", d == null ? new JSONObject() : d);
        } catch (No e) {
            return env(e.code, e.getMessage(), e.code == 102 ? new JSONObject().put("_token", p.getOrDefault("_token", "")) : "");
        } catch (Exception e) {
            e.printStackTrace();
            return env(0, "请求参数有误", "");
        }
    }

    private static synchronized String page(String name, Map<String, String> p) throws JSONException {
        String[] titles = {"service", "客服中心", "agreement", "用户协议", "sns", "玩家社区", "share", "分享",
                "notice", "公告", "msg", "消息", "pay", "收银台", "oauth", "授权登录"};
        int i = Arrays.asList(titles).indexOf(name);
        if (i < 0 || i % 2 == 1) {
            return null;
        }
        String title = titles[i + 1], body = "<p>" + title + "（示例页面）</p>", js = "";
        JSONObject o = orders.get(p.getOrDefault("order_id", ""));
        if (name.equals("pay") && o != null) {
            String id = o.getString("order_id"), sn = JSONObject.quote(new JSONObject().put("sn", id).toString());
            boolean ok = payNext && pay(o);
            payNext = false;
            body = "<p>订单 " + id + "：¥" + o.getString("fee") + "</p>";
            js = "window.sdk.payResult(" + ok + ",'" + (ok ? "支付成功" : "支付未完成") + "'," + sn + ")";
        } else if (name.equals("oauth")) {
            String t = p.getOrDefault("type", "qq");
            body = "<a href='?type=" + t + "&go=1'>" + title + "</a>";
            if (p.containsKey("go")) {
                Map<String, String> q = new HashMap<>();
                q.put("type", t);
                q.put("openid", "web");
                js = "window.sdk.login(" + JSONObject.quote(answer("api/account/oauth/login", q).toString()) + ")";
            }
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "<script>" + js + "</script></body></html>";
    }

    private static JSONObject config() throws JSONException {
        long now = now();
        return new JSONObject().put("allow_sub_num", ALLOW_SUB).put("bind_phone", need(needBind))
                .put("real_name", need(needReal).put("pay_need", false).put("pay_enforce", false))
                .put("service", new JSONObject().put("qq", "800000000").put("page", base + "page/service")
                        .put("phone", "4000000000").put("share", base + "page/share").put("interval", 3000)
                        .put("af_download", base + "files/helper.apk").put("qrcode_url", base + "img/qrcode.png"))
                .put("oauth_login", new JSONObject().put("qq", url("page/oauth?type=qq"))
                        .put("weibo", url("page/oauth?type=weibo")))
                .put("protocol", url("page/agreement"))
                .put("update", update == null ? new JSONObject() : new JSONObject()
                        .put("down_url", base + "files/update.apk").put("version", update).put("force_update", forceUpdate))
                .put("init_msg", new JSONObject().put("icon_url", base + "img/ball.png").put("start_time", now - 86400)
                        .put("end_time", now + 30 * 86400).put("show_delay", 60).put("max_daily_count", 3)
                        .put("show_interval", 600).put("remind_text", "新活动上线啦"))
                .put("is_speed", false)
                .put("sns", new JSONObject().put("url", base + "page/sns").put("enable", sns)
                        .put("icon", base + "img/sns.png").put("title", "玩家社区"));
    }

    private static JSONObject need(boolean need) throws JSONException {
        return new JSONObject().put("need", need).put("enforce", enforce).put("interval", 86400);
    }

    private static JSONObject url(String path) throws JSONException {
        return new JSONObject().put("url", base + path);
    }

    private static JSONObject env(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    private static void no(boolean bad, String msg) {
        if (bad) {
            throw new No(0, msg);
        }
    }

    private static Acct find(String key, String value) {
        for (Acct a : users) {
            if (value != null && !value.isEmpty() && value.equals(a.u.optString(key))) {
                return a;
            }
        }
        return null;
    }

    private static Acct account(String name, String mobile) throws JSONException {
        Acct a = new Acct();
        a.u.put("uid", "" + (10000 + ++seq)).put("username", name).put("token", token()).put("mobile", mobile)
                .put("avatar", base + "img/avatar.png").put("balance", "0.00").put("is_real_name", false)
                .put("real_name", "").put("id_num", "").put("is_adult", false).put("password", "").put("oauth", "");
        JSONObject sub = newSub(a);
        a.u.put("open_id", sub.getString("id")).put("sub_nickname", sub.getString("nickname"));
        msg(a, 1, "欢迎加入", "账号创建成功，祝您游戏愉快", base + "page/msg");
        msg(a, 2, "新服开启", "全新服务器今日开放", "");
        msg(a, 3, "玩家社区", "社区活动火热进行中", base + "page/sns");
        long now = now();
        a.coupons.add(new JSONObject().put("id", "c" + ++seq).put("title", "5元代金券").put("amount", 5).put("type", 1)
                .put("gameName", "示例游戏").put("isPermanent", false).put("startTime", now)
                .put("endTime", now + 30 * 86400).put("rule", "满50元可用"));
        a.coupons.add(new JSONObject().put("id", "c" + ++seq).put("title", "10元通用券").put("amount", 10).put("type", 2)
                .put("gameRange", "全部游戏").put("isPermanent", true).put("startTime", 0).put("endTime", 0)
                .put("rule", "满100元可用"));
        users.add(a);
        return a;
    }

    private static JSONObject newSub(Acct a) throws JSONException {
        JSONObject s = new JSONObject().put("id", "" + (900000 + ++seq)).put("nickname", "小号" + (a.subs.size() + 1))
                .put("status", 0);
        a.subs.add(s);
        return s;
    }

    private static void msg(Acct a, int type, String title, String text, String url) throws JSONException {
        a.msgs.add(new JSONObject().put("id", "" + ++seq).put("type", type).put("title", title).put("summary", text)
                .put("content", "<p>" + text + "</p>").put("img", base + "img/msg.png").put("url", url)
                .put("is_read", false));
    }

    private static JSONObject login(Acct a) throws JSONException {
        // The ip and address in each login record are fixed values rather than the caller's.
        a.logins.add(0, new JSONObject().put("pname", a.u.getString("username")).put("ip", "127.0.0.1")
                .put("ts", now()).put("address", "本机"));
        return user(a);
    }

    private static JSONObject user(Acct a) throws JSONException {
        return new JSONObject(a.u, USER_KEYS);
    }

    private static Acct byMobile(String m) throws JSONException {
        Acct a = find("mobile", m);
        return a != null ? a : account(m, m);
    }

    private static String mobile(Map<String, String> p) {
        String m = p.getOrDefault("mobile", p.getOrDefault("phone", ""));
        no(!m.matches("1\\d{10}"), "手机号格式有误");
        return m;
    }

    private static String bound(Acct a) throws JSONException {
        no(a.u.getString("mobile").isEmpty(), "未绑定手机号");
        return a.u.getString("mobile");
    }

    /**
     * No text message reaches the phone: the number is only noted in smsSent, and every number
     * gets the same fixed SMS_CODE, which is answered as its MD5 with appKey; code() then accepts
     * that one value for any noted number.
     */
    private static JSONObject sms(String mobile) throws Exception {
        smsSent.add(mobile);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((SMS_CODE + appKey).getBytes(UTF_8));
        return new JSONObject().put("code", String.format("%032x", new BigInteger(1, md5)));
    }

    /** The mobile of a request whose SMS code is right. */
    private static String code(Map<String, String> p) {
        String m = mobile(p);
        no(!smsSent.contains(m) || !SMS_CODE.equals(p.get("code")), "验证码错误");
        return m;
    }

    private static String password(String pw) {
        no(pw == null || pw.length() < 6 || pw.length() > 20, "密码须为6-20位");
        return pw;
    }

    private static JSONObject order(Acct a, Map<String, String> p, String kind) throws JSONException {
        double fee = Double.parseDouble(p.get("fee"));
        no(!(fee > 0), "金额有误");
        String id = String.format(Locale.ROOT, "ZN%d%04d", System.currentTimeMillis(), ++seq);
        orders.put(id, pick(p, "vorderid", "body", "notify_url", "zone_id", "role_id").put("order_id", id)
                .put("subject", p.getOrDefault("subject", "充值")).put("uid", a.u.getString("uid")).put("kind", kind)
                .put("fee", money(fee)).put("paid", false).put("time", now()));
        return new JSONObject().put("order_id", id).put("fee", money(fee)).put("coupons", new JSONArray(a.coupons))
                .put("pay_methods", new JSONArray().put(method("wechat", "2", "nowpay_wechat"))
                        .put(method("alipay", "1", "alipay")).put(method("unionpay", "1", "unionpay")));
    }

    private static JSONObject method(String type, String payType, String api) throws JSONException {
        return new JSONObject().put("type", type).put("pay_type", payType).put("api", "api/pay/" + api + "/request");
    }

    private static JSONObject own(Acct a, Map<String, String> p) throws JSONException {
        JSONObject o = orders.get(p.getOrDefault("order_id", ""));
        no(o == null || !o.getString("uid").equals(a.u.getString("uid")), "订单不存在");
        return o;
    }

    /** Marks an unpaid order paid (a top-up adds to the balance); false if it was paid already. */
    private static boolean pay(JSONObject o) throws JSONException {
        if (o.getBoolean("paid")) {
            return false;
        }
        o.put("paid", true).put("time", now());
        if (o.getString("kind").equals("recharge")) {
            Acct a = find("uid", o.getString("uid"));
            a.u.put("balance", money(Double.parseDouble(a.u.getString("balance")) + o.getDouble("fee")));
        }
        return true;
    }

    private static JSONObject records(Acct a, String kind, Map<String, String> p) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (o.getBoolean("paid") && o.getString("kind").equals(kind) && o.getString("uid").equals(a.u.getString("uid"))) {
                l.add(0, new JSONObject(o, new String[]{"order_id", "subject", "fee", "time"}));
            }
        }
        return new JSONObject().put("list", page(l, p, 10)).put("count", l.size());
    }

    private static JSONArray page(List<JSONObject> l, Map<String, String> p, int count) {
        int c = Integer.parseInt(p.getOrDefault("count", "" + count));
        int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * c;
        return new JSONArray(l.subList(Math.min(from, l.size()), Math.min(from + c, l.size())));
    }

    private static boolean picked(Map<String, String> p, String all, JSONObject m) {
        return "1".equals(p.get(all)) || Arrays.asList(p.getOrDefault("id_list", "").replaceAll("[\\[\\]\"\\s]", "")
                .split(",")).contains(m.optString("id"));
    }

    private static int unread(Acct a) {
        int n = 0;
        for (JSONObject m : a.msgs) {
            n += m.optBoolean("is_read") ? 0 : 1;
        }
        return n;
    }

    private static int newGifts(Acct a) {
        int n = 0;
        for (JSONObject g : gifts) {
            n += g.optInt("stock") > 0 && !a.gifts.containsKey(g.optString("id")) ? 1 : 0;
        }
        return n;
    }

    private static JSONObject pick(Map<String, String> p, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, p.get(k));
        }
        return o;
    }

    private static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
