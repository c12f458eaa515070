// Stand-in for the app's backend: the start-up and plumbing routes. log/install, sms/add and
// sms/check, preload, version, asset, badword, plugin/qcloud, the file upload the Tencent COS
// stand-in uses (POST /upload?name=), msg/upload, msg/check, the app's web pages (/h5?id=) and
// shared-link pages (/share), and GET /files/<id> for every file URL the server hands out.
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AppRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AppRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.open("log/install", c -> {
            s.installs.add(c.str("udid"));
            return Json.ok();
        });

        // type 1 sign-up, 2 forgotten password, 4 family, 5 bind a phone. The code is kept for sms/check (and
        // smsCodeFor), as if texted to the phone; the reply does not carry it.
        r.open("sms/add", c -> {
            String mobile = c.str("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return Json.fail(1, "手机号码格式不正确");
            }
            int type = c.integer("type", 1);
            if ((type == 1 || type == 5) && s.byField(u -> u.username, mobile) != null) {
                return Json.fail(1, "该手机号已注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(mobile, code);
            s.verifiedPhones.remove(mobile);
            return Json.ok();
        });

        r.open("sms/check", c -> {
            String code = s.smsCodes.get(c.str("mobile"));
            if (code == null || !code.equals(c.str("code").trim())) {
                return Json.fail(1, "验证码错误");
            }
            s.verifiedPhones.add(c.str("mobile"));
            return Json.ok();
        });

        r.open("preload", c -> preload(s));

        // the app's web pages: their addresses come in the preload's h5 list
        r.open("h5", c -> {
            String title = s.h5Pages.get(c.integer("id", 0));
            if (title == null) {
                return new Json.Raw(new byte[0], "text/plain", 404);
            }
            return page(title);
        });

        // the page a shared link opens (share_format urls): the family, the host or the inviter it names
        r.open("share", c -> {
            Store.Family f = s.families.get(c.integer("family_uid", 0));
            Store.User u = s.user(c.integer(c.has("live_uid") ? "live_uid" : "uid", 0));
            return page(f != null ? f.name + "家族" : u != null ? u.nickname + "的菠萝街" : "菠萝街直播回放");
        });

        r.open("version", c -> {
            if (s.version == null) {
                return Json.fail(1001, "已是最新版本");
            }
            return Json.ok("version", Json.obj("ver", s.version[0], "text", s.version[1], "link", s.version[2]));
        });

        r.open("asset", c -> {
            List<Object> list = new ArrayList<>();
            for (Store.Asset a : s.assets) {
                list.add(Json.obj("related_id", a.relatedId, "type", a.type, "subtype", a.subtype, "ver", a.ver,
                        "path", s.fileUrl(a.fileId)));
            }
            return Json.ok("list", list);
        });

        // badword_ver is the version the app holds: the list comes when the server's is newer.
        r.open("badword", c -> Json.ok("list",
                c.integer("badword_ver", 0) < s.badwordVer ? new ArrayList<>(s.badwords) : new ArrayList<>()));

        // The upload bucket and its authorization (keys spelt as the app reads them). The
        // authorization is what the COS stand-in is handed; the upload route does not need it.
        r.open("plugin/qcloud", c -> Json.ok("buctetName", "standin", "authorization",
                Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.currentTimeMillis())));

        r.open("upload", c -> {
            if (c.body.length == 0) {
                return Json.fail(1, "文件为空");
            }
            String name = c.has("name") ? c.str("name") : "file";
            String id = s.putFile(name, typeOf(name), c.body);
            return Json.ok("url", s.fileUrl(id));
        });

        r.open("files/", c -> {
            Store.StoredFile f = s.files.get(c.route.substring("files/".length()));
            if (f == null) {
                return new Json.Raw(new byte[0], "text/plain", 404);
            }
            return new Json.Raw(f.bytes, f.contentType, 200);
        });

        // Multipart parts become stored files; a GET names already uploaded URLs in fs.
        r.user("msg/upload", c -> {
            List<String> urls = new ArrayList<>();
            for (Call.Part p : c.files) {
                String name = p.fileName.substring(p.fileName.lastIndexOf('/') + 1);
                urls.add(s.fileUrl(s.putFile(name, typeOf(name), p.bytes)));
            }
            urls.addAll(c.list("fs"));
            if (urls.isEmpty()) {
                return Json.fail(1, "文件为空");
            }
            return Json.ok("file", urls);
        });

        // Reports and feedback are kept (Store.reports); text or an image is needed.
        for (String route : new String[]{"user/report", "quan/report", "active/report", "live/report", "feedback/add"}) {
            r.user(route, c -> {
                if (c.str("text").trim().isEmpty() && !c.has("fs") && !c.has("image")) {
                    return Json.fail(1, "内容不能为空");
                }
                Map<String, String> params = new java.util.LinkedHashMap<>(c.params);
                params.remove("token");
                s.reports.add(new Store.Report(c.route, c.user.uid, params));
                return Json.ok();
            });
        }

        r.user("log/live_node", c -> Json.ok());

        // Whether from_uid may write to to_uid: not when to_uid has blacklisted it.
        r.user("msg/check", c -> {
            int to = c.integer("to_uid", 0);
            if (s.user(to) == null) {
                return Json.fail(1, "用户不存在");
            }
            if (s.blacklist(to).contains(c.user.uid)) {
                return Json.fail(1, "对方已将你拉黑");
            }
            return Json.ok();
        });
    }

    static Map<String, Object> preload(Store s) {
        List<Object> homeTags = new ArrayList<>();
        List<Object> home2Tags = new ArrayList<>();
        for (Map.Entry<Integer, String> t : s.homeTags.entrySet()) {
            homeTags.add(Json.obj("id", t.getKey(), "name", t.getValue()));
            home2Tags.add(Json.obj("id", t.getKey(), "menu", HomeTags.menu(s, t.getKey())));
        }
        int maxLevel = 1;
        for (Store.User u : s.users.values()) {
            maxLevel = Math.max(maxLevel, u.level());
        }
        List<Object> grades = new ArrayList<>();
        for (int lv = 1; lv <= maxLevel; lv++) {
            grades.add(Json.obj("id", lv, "lv", lv));
        }
        List<Object> gifts = Views.gifts(s);
        // the red packet (mode 13) is a live-room gift only
        List<Object> chatGifts = new ArrayList<>();
        for (Object g : gifts) {
            if (Integer.valueOf(0).equals(((Map<?, ?>) g).get("mode"))) {
                chatGifts.add(g);
            }
        }
        Map<String, Object> m = Json.ok("badwordVer", s.badwordVer, "badword_ver", s.badwordVer,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "rtmp_host", true, "gift", chatGifts, "gift_live", gifts, "user_grade", grades,
                "home_tag", homeTags, "home2_tag", home2Tags, "setting", s.setting,
                "chat_language", new ArrayList<>(),
                "no_new_contact", new ArrayList<>(), "recharge_vip", PayRoutes.vipPlans(s),
                "exchange", WalletRoutes.options(s), "tool", Views.tools(s), "emjoy", MagicEmotes.preload(s));
        // lists of things this server has none of
        for (String key : new String[]{"bar_vip", "bar_live", "bar_new_live"}) {
            m.put(key, new ArrayList<>());
        }
        // the grade page (3) takes the token in place of _token_; the others get it appended
        List<Object> h5 = new ArrayList<>();
        for (Integer id : s.h5Pages.keySet()) {
            h5.add(Json.obj("id", id, "url", s.baseUrl + "/h5?id=" + id + (id == 3 ? "&token=_token_" : "")));
        }
        m.put("h5", h5);
        m.put("url_grade", s.baseUrl + "/h5?id=3&token=_token_");
        // every index up to the last one the app reads; those it does not read repeat the first
        List<Object> shareFormats = new ArrayList<>();
        for (int i = 0; i <= s.shareFormats.lastKey(); i++) {
            String[] f = s.shareFormats.getOrDefault(i, s.shareFormats.firstEntry().getValue());
            shareFormats.add(Json.obj("content", f[0], "url", s.baseUrl + "/share?" + f[1]));
        }
        m.put("share_format", shareFormats);
        m.put("share_default", s.shareDefault);
        return m;
    }

    /** A web page showing the title. */
    static Json.Raw page(String title) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1></body></html>";
        return new Json.Raw(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8", 200);
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        if (n.endsWith(".zip")) {
            return "application/zip";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }
}
