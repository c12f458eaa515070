// Stand-in for the app's backend: the account and profile routes under user/. Sign-up (device,
// phone and QQ/WeChat/Weibo forms), login, session check, the profile and its edits, location,
// password, photos, visitors, follows, fans and the blacklist.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class UserRoutes {
    private static final int PAGE = 20;

    private UserRoutes() {
    }

    static Map<String, Object> self(Store s, Store.User u, Object... more) {
        Map<String, Object> m = Json.ok(more);
        m.put("self", Views.user(s, u, u));
        return m;
    }

    static void register(BackendServer.Routes r, Store s) {
        r.open("user/signup", c -> signup(s, c));

        r.open("user/login", c -> {
            Store.User u = s.byField(x -> x.username, c.str("username"));
            if (u == null || u.passwordMd5.isEmpty() || !u.passwordMd5.equalsIgnoreCase(c.str("password"))) {
                return Json.fail(1, "用户名或密码错误");
            }
            s.issueToken(u);
            setPlace(u, c);
            return self(s, u);
        });

        r.user("user/check_login", c -> {
            setPlace(c.user, c);
            return self(s, c.user);
        });

        r.user("user/get_self", c -> {
            List<Object> visit = new ArrayList<>();
            for (int uid : reversed(c.user.visitors)) {
                visit.add(visitor(s, uid, c.user));
            }
            return self(s, c.user, "visit", visit);
        });

        r.user("user/edit_user_latlng", c -> {
            setPlace(c.user, c);
            return Json.ok("city", c.user.city, "province", c.user.province);
        });

        r.user("user/get_info", c -> {
            Store.User u = s.user(c.integer("uid", 0));
            if (u == null) {
                return Json.fail(1, "用户不存在");
            }
            visit(c.user, u);
            Store.User top = DealingRoutes.topSender(s, u.uid);
            Map<String, Object> m = Json.ok("info", Views.user(s, u, c.user),
                    "follow", s.isFollowing(c.user.uid, u.uid));
            if (top != null) {
                m.put("most_dealing", Views.user(s, top, null));
            }
            return m;
        });

        r.user("user/get_imploded", c -> {
            Store.User u = s.user(c.integer("uid", 0));
            if (u == null) {
                return Json.fail(1, "用户不存在");
            }
            visit(c.user, u);
            List<Object> quan = new ArrayList<>();
            for (Store.Post p : s.posts.values()) {
                if (p.uid == u.uid) {
                    quan.add(0, Views.post(s, p, c.user));
                }
            }
            return Json.ok("user", Views.user(s, u, c.user), "follow", s.isFollowing(c.user.uid, u.uid),
                    "image", images(u), "quan", quan, "most_dealing_list", DealingRoutes.defenders(s, u.uid));
        });

        r.user("user/get_visit", c -> {
            Store.User u = c.has("uid") ? s.user(c.integer("uid", 0)) : c.user;
            if (u == null) {
                return Json.fail(1, "用户不存在");
            }
            List<Object> list = new ArrayList<>();
            for (int uid : Json.page(reversed(u.visitors), c.page(), PAGE)) {
                list.add(visitor(s, uid, c.user));
            }
            return Json.ok("list", list);
        });

        r.user("user/edit_user", c -> {
            Store.User u = c.user;
            if (c.params.containsKey("nickname")) {
                String nick = c.str("nickname").trim();
                if (nick.isEmpty() || nick.length() > 8) {
                    return Json.fail(1, "昵称在1到8位字符之间");
                }
                u.nickname = nick;
            }
            u.bday = c.params.containsKey("bday") ? c.str("bday") : u.bday;
            u.job = c.params.containsKey("job") ? c.str("job") : u.job;
            u.company = c.params.containsKey("company") ? c.str("company") : u.company;
            u.school = c.params.containsKey("school") ? c.str("school") : u.school;
            u.haunt = c.params.containsKey("haunt") ? c.str("haunt") : u.haunt;
            u.hobby = c.params.containsKey("hobby") ? c.str("hobby") : u.hobby;
            u.sign = c.params.containsKey("sign") ? c.str("sign") : u.sign;
            u.income = c.params.containsKey("income") ? c.str("income") : u.income;
            u.marriage = c.params.containsKey("marriage") ? c.str("marriage") : u.marriage;
            u.body = c.params.containsKey("body") ? c.str("body") : u.body;
            u.height = c.integer("height", u.height);
            u.weight = c.integer("weight", u.weight);
            u.age = c.integer("age", u.age);
            u.gender = c.integer("gender", u.gender);
            if (c.has("avatar")) {
                u.avatar = c.str("avatar");
            }
            return self(s, u);
        });

        r.user("user/edit_user_password", c -> {
            if (!c.user.passwordMd5.equalsIgnoreCase(c.str("old_password"))) {
                return Json.fail(1, "原密码错误");
            }
            if (!c.has("new_password")) {
                return Json.fail(1, "新密码不能为空");
            }
            c.user.passwordMd5 = c.str("new_password");
            return Json.ok();
        });

        r.open("user/find_user_password", c -> {
            Store.User u = s.byField(x -> x.username, c.str("username"));
            String code = s.smsCodes.get(c.str("username"));
            if (u == null) {
                return Json.fail(1, "该手机号未注册");
            }
            if (code == null || !code.equals(c.str("code"))) {
                return Json.fail(1, "验证码错误");
            }
            u.passwordMd5 = c.str("password");
            s.smsCodes.remove(c.str("username"));
            return Json.ok();
        });

        r.user("user/bind_mobile", c -> {
            String mobile = c.str("mobile");
            String code = s.smsCodes.get(mobile);
            if (code == null || !code.equals(c.str("code"))) {
                return Json.fail(1, "验证码错误");
            }
            Store.User other = s.byField(x -> x.username, mobile);
            if (other != null && other != c.user) {
                return Json.fail(1, "该手机号已注册");
            }
            c.user.username = mobile;
            c.user.mobile = mobile;
            c.user.passwordMd5 = c.str("password");
            s.smsCodes.remove(mobile);
            return self(s, c.user);
        });

        r.user("user/edit_user_setting", c -> {
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!e.getKey().equals("token")) {
                    c.user.settings.put(e.getKey(), c.integer(e.getKey(), 0));
                }
            }
            if (c.params.containsKey("link_mic_disturb")) {
                c.user.linkMicDisturb = c.integer("link_mic_disturb", 0) != 0;
            }
            return Json.ok();
        });

        // Alipay certification: the sign the Alipay SDK authorises, then the auth code and Alipay user id it gave.
        r.user("user/alipay_cert_sign", c -> {
            c.user.alipaySign = "apiname=com.alipay.account.auth&app_name=mc&biz_type=openservice&target_id="
                    + c.user.uid + "_" + s.newId() + "&scope=kuaijie&sign_type=RSA2";
            return Json.ok("url", c.user.alipaySign);
        });
        r.user("user/alipay_certification", c -> {
            if (c.user.alipaySign == null || !c.has("auth_code") || !c.has("user_id")) {
                return Json.fail(1, "支付宝认证失败");
            }
            c.user.alipaySign = null;
            c.user.alipayCertified = true;
            return Json.ok();
        });

        // Submits the identity check (a description and a photo URL); it waits for review (status 1).
        r.user("user/edit_certification", c -> {
            if (!c.has("image_1")) {
                return Json.fail(1, "请上传认证照片");
            }
            if (c.user.authStatus != 20) {
                c.user.authStatus = 1;
            }
            c.user.authDescribe = c.str("describe");
            return Json.ok();
        });
        // The first application (AuthenticateApplyActivity) is the same form: it waits for review too.
        r.user("user/add_certification", r.signedIn.get("user/edit_certification"));

        // A share of the room live_uid; a user's first share of each room brings share_live_gold.
        r.user("user/share_live", c -> {
            Store.Live live = s.liveOf(c.str("live_uid"));
            if (live == null) {
                return Json.fail(1, "直播已结束");
            }
            long gold = live.sharers.add(c.user.uid) ? s.setting.getOrDefault("share_live_gold", 0) : 0;
            c.user.gold += gold;
            Map<String, Object> self = Views.user(s, c.user, c.user);
            self.put("reward", Json.obj("gold", gold));
            return Json.ok("self", self);
        });

        r.user("user/edit_user_parentuid", c -> {
            String parent = c.str("parent_uid");
            if (!c.user.parentUid.isEmpty()) {
                return Json.fail(1, "推荐人已填写，不能修改");
            }
            if (s.user(c.integer("parent_uid", 0)) == null || parent.equals(String.valueOf(c.user.uid))) {
                return Json.fail(1, "上级号不存在");
            }
            c.user.parentUid = parent;
            return Json.ok();
        });

        r.user("user/edit_user_family_parentuid", c -> {
            if (!c.user.familyParentUid.isEmpty()) {
                return Json.fail(1, "家族长推荐人已填写，不能修改");
            }
            if (!s.families.containsKey(c.integer("parent_uid", 0))) {
                return Json.fail(1, "家族不存在");
            }
            c.user.familyParentUid = c.str("parent_uid");
            return Json.ok();
        });

        // the query code (设置 → 推荐人 → 查询码) is kept on the user
        r.user("user/edit_user_querytoken", c -> {
            c.user.queryToken = c.str("querytoken").trim();
            return Json.ok();
        });

        r.user("user/add_image", c -> {
            List<String> urls = c.list("fs");
            if (urls.isEmpty()) {
                return Json.fail(1, "图片为空");
            }
            for (String url : urls) {
                c.user.images.add(new Store.Image(s.newId(), url));
            }
            if (c.integer("is_avatar", 0) == 1) {
                c.user.avatar = urls.get(0);
            }
            return imageReply(s, c.user);
        });

        r.user("user/def_image", c -> {
            Store.Image img = image(c.user, c.integer("id", 0));
            if (img == null) {
                return Json.fail(1, "图片不存在");
            }
            c.user.avatar = img.url;
            return imageReply(s, c.user);
        });

        r.user("user/del_image", c -> {
            Store.Image img = image(c.user, c.integer("id", 0));
            if (img == null) {
                return Json.fail(1, "图片不存在");
            }
            c.user.images.remove(img);
            return imageReply(s, c.user);
        });

        r.user("user/get_list", c -> {
            String keyword = c.str("keyword").trim();
            int gender = c.integer("gender", 0);
            int ageFrom = c.integer("age_from", 0);
            int ageTo = c.integer("age_to", 0);
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u == c.user || s.blacklist(u.uid).contains(c.user.uid)
                        || (!keyword.isEmpty() && !u.nickname.contains(keyword) && !String.valueOf(u.uid).equals(keyword))
                        || (gender > 0 && u.gender != gender)
                        || (ageFrom > 0 && u.age < ageFrom) || (ageTo > 0 && u.age > ageTo)) {
                    continue;
                }
                found.add(u);
            }
            if ("regdate".equals(c.str("orderby"))) {
                Collections.reverse(found);
            }
            if ("distance".equals(c.str("orderby"))) {
                // nearest first from the position sent (else the user's last one), of those who sent one
                boolean sent = c.dbl("lat", 0) != 0 || c.dbl("lng", 0) != 0;
                double lat = sent ? c.dbl("lat", 0) : c.user.lat;
                double lng = sent ? c.dbl("lng", 0) : c.user.lng;
                found.removeIf(u -> u.lat == 0 && u.lng == 0);
                found.sort(java.util.Comparator.comparingDouble(u -> LiveRoutes.distanceKm(lat, lng, u.lat, u.lng)));
                List<Object> list = new ArrayList<>();
                for (Store.User u : Json.page(found, c.page(), PAGE)) {
                    Map<String, Object> m = Views.user(s, u, c.user);
                    m.put("distance", String.format("%.1fkm", LiveRoutes.distanceKm(lat, lng, u.lat, u.lng)));
                    list.add(m);
                }
                return Json.ok("list", list);
            }
            return Json.ok("list", users(s, Json.page(found, c.page(), PAGE), c.user));
        });

        r.user("user/shake", c -> {
            List<Store.User> others = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u != c.user) {
                    others.add(u);
                }
            }
            if (others.isEmpty()) {
                return Json.fail(1, "没有摇到人");
            }
            return Json.ok("info", Views.user(s, others.get((int) (Math.random() * others.size())), c.user));
        });

        // follows
        r.user("user/add_follow", c -> {
            Store.User other = s.user(c.integer("follow_uid", 0));
            if (other == null) {
                return Json.fail(1, "用户不存在");
            }
            if (other == c.user) {
                return Json.fail(1, "不能关注自己");
            }
            if (s.following(c.user.uid).add(other.uid)) {
                Store.Live live = s.lives.get(other.uid);
                if (live != null && c.integer("live_uid", 0) == other.uid) {
                    live.followsGained++;
                }
            }
            return followReply(s, c.user, other);
        });

        r.user("user/del_follow", c -> {
            Store.User other = s.user(c.integer("follow_uid", 0));
            if (other == null) {
                return Json.fail(1, "用户不存在");
            }
            s.following(c.user.uid).remove(other.uid);
            return followReply(s, c.user, other);
        });

        r.user("user/get_follow", c -> {
            int uid = c.integer("uid", c.user.uid);
            return Json.ok("list", followRows(s, Json.page(reversed(s.following(uid)), c.page(), PAGE), c.user));
        });

        r.user("user/get_follow2", c -> Json.ok("list",
                followRows(s, Json.page(reversed(s.following(c.user.uid)), c.page(), PAGE), c.user)));

        r.user("user/get_fans", c -> {
            List<Integer> fans = s.fansOf(c.integer("uid", c.user.uid));
            Collections.reverse(fans);
            return Json.ok("list", followRows(s, Json.page(fans, c.page(), PAGE), c.user));
        });

        r.user("user/get_friend", c -> {
            List<Integer> friends = new ArrayList<>();
            for (int uid : s.following(c.user.uid)) {
                if (s.isFollowing(uid, c.user.uid)) {
                    friends.add(uid);
                }
            }
            return Json.ok("list", followRows(s, Json.page(friends, c.page(), PAGE), c.user));
        });

        // blacklist
        r.user("user/add_black", c -> {
            Store.User other = s.user(c.integer("black_uid", 0));
            if (other == null || other == c.user) {
                return Json.fail(1, "用户不存在");
            }
            s.blacklist(c.user.uid).add(other.uid);
            s.following(c.user.uid).remove(other.uid);
            return Json.ok();
        });

        r.user("user/del_black", c -> {
            s.blacklist(c.user.uid).remove(c.integer("black_uid", 0));
            return Json.ok();
        });

        r.user("user/get_black", c -> {
            List<Object> list = new ArrayList<>();
            for (int uid : Json.page(reversed(s.blacklist(c.user.uid)), c.page(), PAGE)) {
                list.add(Views.brief(s.user(uid)));
            }
            return Json.ok("list", list);
        });

        // Whether the user is blacklisted by me; with live=1 also the room it is on air in.
        r.user("user/is_black", c -> {
            int other = c.integer("black_uid", 0);
            Map<String, Object> m = Json.ok("is_black", s.blacklist(c.user.uid).contains(other));
            Store.Live live = s.lives.get(other);
            if (c.integer("live", 0) == 1 && live != null) {
                m.put("live", Views.live(s, live));
            }
            return m;
        });
    }

    private static Object signup(Store s, Call c) {
        String username = c.str("username");
        String qq = c.str("qq");
        String weixin = c.str("weixin");
        String weibo = c.str("weibo");
        Store.User u = null;
        if (!qq.isEmpty()) {
            u = s.byField(x -> x.qq, qq);
        } else if (!weixin.isEmpty()) {
            u = s.byField(x -> x.weixin, weixin);
        } else if (!weibo.isEmpty()) {
            u = s.byField(x -> x.weibo, weibo);
        } else if (!username.isEmpty()) {
            if (!username.matches("1\\d{10}")) {
                return Json.fail(1, "手机号码格式不正确");
            }
            if (s.byField(x -> x.username, username) != null) {
                return Json.fail(1, "该手机号已注册");
            }
            if (!s.verifiedPhones.remove(username)) {
                return Json.fail(1, "请先验证手机号");
            }
        } else {
            // the device (guest) form: the device keeps its account
            String udid = c.str("udid");
            for (Store.User x : s.users.values()) {
                if (!udid.isEmpty() && udid.equals(x.udid) && x.username.isEmpty() && x.qq.isEmpty()
                        && x.weixin.isEmpty() && x.weibo.isEmpty()) {
                    u = x;
                    break;
                }
            }
        }
        if (u == null) {
            u = s.newUser();
            u.username = username;
            u.mobile = username.isEmpty() ? c.str("mobile") : username;
            u.passwordMd5 = c.str("password");
            u.qq = qq;
            u.weixin = weixin;
            u.weibo = weibo;
            u.qq2 = c.str("qq2");
            u.weixin2 = c.str("weixin2");
            u.udid = c.str("udid");
            if (c.has("nickname")) {
                u.nickname = c.str("nickname");
            }
            u.gender = c.integer("gender", 0);
            u.age = c.integer("age", 0);
            u.avatar = c.has("fs") ? c.list("fs").get(0) : c.str("avatar");
            u.hobby = c.str("hobby");
            if (s.user(c.integer("parent_uid", 0)) != null) {
                u.parentUid = c.str("parent_uid");
            }
        }
        setPlace(u, c);
        s.issueToken(u);
        return self(s, u);
    }

    /** Takes lat, lng, city and province when sent. */
    static void setPlace(Store.User u, Call c) {
        u.lat = c.dbl("lat", u.lat);
        u.lng = c.dbl("lng", u.lng);
        if (c.has("city")) {
            u.city = c.str("city");
        }
        if (c.has("province")) {
            u.province = c.str("province");
        }
    }

    private static void visit(Store.User visitor, Store.User u) {
        if (visitor != u) {
            u.visitors.remove(visitor.uid);
            u.visitors.add(visitor.uid);
        }
    }

    private static Map<String, Object> visitor(Store s, int uid, Store.User viewer) {
        Map<String, Object> m = Views.brief(s.user(uid));
        m.put("follow", s.isFollowing(viewer.uid, uid));
        return m;
    }

    static List<Object> users(Store s, List<Store.User> list, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.User u : list) {
            out.add(Views.user(s, u, viewer));
        }
        return out;
    }

    /** UserFollowInfo rows. */
    static List<Object> followRows(Store s, List<Integer> uids, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (int uid : uids) {
            Store.User u = s.user(uid);
            Map<String, Object> m = Views.brief(u);
            m.put("jid", String.valueOf(uid));
            m.put("follow_status", String.valueOf(followStatus(s, viewer.uid, uid)));
            Store.Live live = s.lives.get(uid);
            if (live != null) {
                m.put("live", Views.live(s, live));
            }
            out.add(m);
        }
        return out;
    }

    /** As the app reads it: 0 neither follows, 1 uid follows other, 2 other follows uid (a fan), 3 each other. */
    static int followStatus(Store s, int uid, int other) {
        return (s.isFollowing(uid, other) ? 1 : 0) + (s.isFollowing(other, uid) ? 2 : 0);
    }

    private static Map<String, Object> followReply(Store s, Store.User u, Store.User other) {
        return Json.ok("follow_uid", String.valueOf(other.uid), "follow_status", followStatus(s, u.uid, other.uid));
    }

    private static List<Object> images(Store.User u) {
        List<Object> list = new ArrayList<>();
        for (Store.Image i : u.images) {
            list.add(Json.obj("id", i.id, "image", i.url, "image_original", i.url));
        }
        return list;
    }

    private static Store.Image image(Store.User u, int id) {
        for (Store.Image i : u.images) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    private static Map<String, Object> imageReply(Store s, Store.User u) {
        return self(s, u, "list", images(u), "gold", u.gold, "avatar", u.avatar, "thumbnail", u.avatar);
    }

    static <T> List<T> reversed(java.util.Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        Collections.reverse(l);
        return l;
    }
}
