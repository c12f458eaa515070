// Stand-in for the app's backend: the live-room routes under live/. Opening and closing a room (with
// its settlement), entering and leaving it, the room lists, managers, kicking a viewer out and the
// link-mic do-not-disturb switch.
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class LiveRoutes {
    private static final int PAGE = 20;

    private LiveRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        // What the server's settings require before going live: ret 3 Alipay certification (an identity
        // check submitted does too), 4 the identity check, 10 VIP once the free rooms are taken, 11 a grade.
        r.user("live/check_add", c -> {
            if (s.alipayRequired && !c.user.alipayCertified && c.user.authStatus == 0) {
                Map<String, Object> m = Json.fail(3, "请先完成支付宝实名认证");
                m.put("share", false);
                return m;
            }
            if (s.certificationRequired && c.user.authStatus == 0) {
                return Json.fail(4, "请先完成实名认证");
            }
            if (s.lives.size() >= s.vipFreeRooms && c.user.vipUntil < System.currentTimeMillis()) {
                return Json.fail(10, "当前直播过于拥挤");
            }
            if (c.user.level() < s.liveGrade) {
                return Json.fail(11, "等级达到" + s.liveGrade + "级才能直播，您当前" + c.user.level() + "级");
            }
            return Json.ok("share", false, "link_mic", !c.user.linkMicDisturb);
        });

        r.user("live/add", c -> {
            Store.Live watching = s.watching(c.user.uid);
            if (watching != null) {
                watching.viewers.remove(c.user.uid);
            }
            Store.Live live = s.openLive(c.user);
            live.title = c.str("title");
            live.lat = c.dbl("lat", c.user.lat);
            live.lng = c.dbl("lng", c.user.lng);
            live.city = c.has("city") ? c.str("city") : c.user.city;
            live.province = c.has("province") ? c.str("province") : c.user.province;
            live.linkMic = c.integer("is_link_mic", 0) == 1;
            return UserRoutes.self(s, c.user, "info", Views.live(s, live), "notice", "", "rec", RecommendRoutes.rec(s, c.user),
                    "user", Views.liveUsers(s, live), "gift", Views.gifts(s), "paster", Views.stickers(s),
                    "redpacket", new ArrayList<>());
        });

        r.user("live/add_user", c -> {
            Store.Live live = s.lives.get(c.integer("live_uid", 0));
            if (live == null) {
                return Json.fail(1, "直播已结束");
            }
            if (live.banned.contains(c.user.uid)) {
                return Json.fail(1, "你已被踢出直播间");
            }
            Store.Live before = s.watching(c.user.uid);
            if (before != null && before != live && before.viewers.remove(c.user.uid)) {
                Broadcasts.enter(s, before, c.user, false);
            }
            if (live.hostUid != c.user.uid) {
                live.everyone.add(c.user.uid);
                if (live.viewers.add(c.user.uid)) {
                    Broadcasts.enter(s, live, c.user, true);
                }
            }
            List<Object> others = new ArrayList<>();
            for (Store.Live l : s.lives.values()) {
                if (l != live) {
                    others.add(Views.live(s, l));
                }
            }
            return UserRoutes.self(s, c.user, "live", Views.live(s, live), "user", Views.liveUsers(s, live),
                    "gift", Views.gifts(s), "list", others, "notice", "", "ban", "",
                    "follow", s.isFollowing(c.user.uid, live.hostUid),
                    "manage", live.managers.contains(c.user.uid),
                    "redpacket", DealingRoutes.openRedPackets(s, live.hostUid));
        });

        r.user("live/del_user", c -> {
            Store.Live live = s.lives.get(c.integer("live_uid", 0));
            if (live != null) {
                if (live.viewers.remove(c.user.uid)) {
                    Broadcasts.enter(s, live, c.user, false);
                }
                LinkMicRoutes.endAll(s, c.user.uid, live.hostUid);
            }
            return Json.ok();
        });

        // Closes the host's room; the settlement sums up the broadcast.
        r.user("live/del", c -> {
            Store.Live live = s.lives.remove(c.user.uid);
            if (live == null) {
                return Json.fail(2, "直播已结束");
            }
            LinkMicRoutes.endAll(s, 0, live.hostUid);
            Broadcasts.closed(s, live, c.user);
            long minutes = (System.currentTimeMillis() - live.begin) / 60000;
            Map<String, Object> settle = Json.obj("minute", minutes, "users", live.viewers.size(),
                    "person", live.everyone.size(), "follows", live.followsGained, "credits", live.creditsEarned,
                    "rmb", live.creditsEarned / 100.0, "share", 0);
            RecordRoutes.store(s, live, settle);
            return UserRoutes.self(s, c.user, "settle", settle);
        });

        r.open("live/get_list", c -> list(s, c, new ArrayList<>(s.lives.values())));
        r.open("live/get_new", c -> {
            List<Store.Live> all = new ArrayList<>(s.lives.values());
            Collections.reverse(all);
            return list(s, c, all);
        });
        r.user("live/get_follow", c -> {
            List<Store.Live> all = new ArrayList<>();
            for (Store.Live l : s.lives.values()) {
                if (s.isFollowing(c.user.uid, l.hostUid)) {
                    all.add(l);
                }
            }
            return list(s, c, all);
        });
        r.user("live/get_nearby", c -> {
            List<Store.Live> all = new ArrayList<>(s.lives.values());
            final Store.User u = c.user;
            all.sort(Comparator.comparingDouble(l -> distanceKm(u.lat, u.lng, l.lat, l.lng)));
            return list(s, c, all);
        });

        r.user("live/shake", c -> {
            List<Store.Live> all = new ArrayList<>(s.lives.values());
            all.remove(s.lives.get(c.user.uid));
            if (all.isEmpty()) {
                return Json.fail(1, "当前没有直播");
            }
            return Json.ok("info", Views.live(s, all.get((int) (Math.random() * all.size()))));
        });

        r.user("live/get_user_manage", c -> {
            Store.Live live = s.lives.get(c.integer("live_uid", 0));
            if (live == null) {
                return Json.fail(1, "直播已结束");
            }
            List<Object> list = new ArrayList<>();
            for (int uid : live.managers) {
                list.add(Json.obj("uid", uid, "live_uid", live.hostUid, "is_online", live.viewers.contains(uid),
                        "manage", true, "user", Views.brief(s.user(uid))));
            }
            return Json.ok("list", list);
        });

        // Only the host names or removes managers.
        r.user("live/manage_user", c -> {
            Store.Live live = s.lives.get(c.integer("live_uid", 0));
            int uid = c.integer("uid", 0);
            if (live == null || live.hostUid != c.user.uid) {
                return Json.fail(1, "只有主播可以设置管理员");
            }
            if (s.user(uid) == null) {
                return Json.fail(1, "用户不存在");
            }
            if (c.integer("manage", 0) == 1) {
                if (live.managers.size() >= 5) {
                    return Json.fail(1, "管理员已满");
                }
                if (live.managers.add(uid)) {
                    Broadcasts.manager(s, live, s.user(uid), true);
                }
            } else if (live.managers.remove(uid)) {
                Broadcasts.manager(s, live, s.user(uid), false);
            }
            return Json.ok();
        });

        // The host or a manager puts a viewer out of the room.
        r.user("live/ban_user", c -> {
            Store.Live live = s.lives.get(c.integer("live_uid", 0));
            int uid = c.integer("uid", 0);
            if (live == null) {
                return Json.fail(1, "直播已结束");
            }
            if (live.hostUid != c.user.uid && !live.managers.contains(c.user.uid)) {
                return Json.fail(1, "没有权限");
            }
            if (uid == live.hostUid || (live.managers.contains(uid) && live.hostUid != c.user.uid)) {
                return Json.fail(1, "不能踢出该用户");
            }
            live.banned.add(uid);
            live.viewers.remove(uid);
            return Json.ok();
        });

        r.user("live/add_follow", c -> {
            for (String uid : c.list("follow_uids")) {
                Store.User other = s.user(Integer.parseInt(uid));
                if (other != null && other != c.user) {
                    s.following(c.user.uid).add(other.uid);
                }
            }
            return Json.ok();
        });

        r.user("live/link_mic_live_set", c -> {
            c.user.linkMicDisturb = c.bool("is_not_disturb");
            return Json.ok();
        });
    }

    private static Map<String, Object> list(Store s, Call c, List<Store.Live> all) {
        List<Object> list = new ArrayList<>();
        for (Store.Live l : Json.page(all, c.page(), PAGE)) {
            Map<String, Object> m = Views.live(s, l);
            if (c.user != null) {
                m.put("distance", String.format("%.1fkm", distanceKm(c.user.lat, c.user.lng, l.lat, l.lng)));
            }
            list.add(m);
        }
        return Json.ok("list", list, "bar", new ArrayList<>(), "status", 0);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
