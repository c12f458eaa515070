// Stand-in for the app's backend: how its state reads as JSON. The keys are the field names of the
// app's entities (UserInfo, LiveInfo, LivePlayerInfo, GiftInfo, FriendCircleInfo, FamilyInfo, ...).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Views {
    private Views() {
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    static Map<String, Object> grade(Store.User u) {
        return Json.obj("id", u.level(), "lv", u.level());
    }

    /** UserInfo as viewer sees it; viewer == u adds the account's own keys (token, gold...). */
    static Map<String, Object> user(Store s, Store.User u, Store.User viewer) {
        Map<String, Object> m = brief(u);
        boolean self = viewer != null && viewer.uid == u.uid;
        m.put("username", u.username);
        m.put("jid", String.valueOf(u.uid));
        m.put("avatar_original", u.avatar);
        m.put("province", u.province);
        m.put("sign", u.sign);
        m.put("hobby", u.hobby);
        m.put("job", u.job);
        m.put("company", u.company);
        m.put("school", u.school);
        m.put("haunt", u.haunt);
        m.put("bday", u.bday);
        m.put("height", u.height);
        m.put("weight", u.weight);
        m.put("income", u.income);
        m.put("marriage", u.marriage);
        m.put("body", u.body);
        m.put("parent_uid", u.parentUid);
        // credits: the charm value, all the credits received; the account's own sum_credits: what
        // of them is left to exchange
        long received = 0;
        for (Store.Dealing d : s.dealings) {
            if (d.toUid == u.uid) {
                received += d.credits;
            }
        }
        m.put("credits", received);
        m.put("sum_gold", u.spent);
        m.put("sum_fans", s.fansOf(u.uid).size());
        m.put("sum_follow", s.following(u.uid).size());
        m.put("lastvisit2", date(u.lastVisit));
        m.put("complete", complete(u));
        m.put("authenticate", Json.obj("status", u.authStatus, "describe", u.authDescribe));
        Store.Family f = s.familyOf(u);
        if (f != null) {
            m.put("family", userFamily(s, f, u));
        }
        // the family referrer (user/edit_user_family_parentuid), read as family.parent_uid
        ((Map<String, Object>) m.computeIfAbsent("family", k -> Json.obj())).put("parent_uid", u.familyParentUid);
        Store.Live live = s.lives.get(u.uid);
        // off air the entry is still there, with is_live false: the profile reads it for every user
        m.put("live", live != null ? liveForUser(s, live) : Json.obj("uid", u.uid, "is_live", false));
        if (viewer != null && !self) {
            boolean following = s.isFollowing(viewer.uid, u.uid);
            m.put("follow", following);
            m.put("follow_status", UserRoutes.followStatus(s, viewer.uid, u.uid));
        }
        if (self) {
            m.put("token", u.token);
            m.put("netease_token", u.neteaseToken);
            m.put("gold", u.gold);
            m.put("free_gold", u.freeGold);
            boolean vip = u.vipUntil > System.currentTimeMillis();
            m.put("role_id", vip ? 2 : 0);
            m.put("vip_off", vip ? date(u.vipUntil).substring(0, 10) : "");
            m.put("group_role", GroupRoutes.groupRole(s, u));
            m.put("sum_credits", u.credits);
            m.put("cars", CarRoutes.count(s, u));
            m.put("rmb", u.credits / 100.0);
            Map<String, Object> judge = WalletRoutes.judge(u);
            // the referrer screens offer 提交 while that referrer is still empty
            judge.put("edit_parent_uid", u.parentUid.isEmpty());
            judge.put("edit_family_parent_uid", u.familyParentUid.isEmpty());
            m.put("judge", judge);
            m.put("exchange", Json.obj("alipay", u.alipay, "name", u.alipayName));
            Map<String, Object> setting = Json.obj("uid", u.uid);
            for (String key : new String[]{"sound", "vibration", "follow", "quan_comment", "active_invite", "disturb", "live"}) {
                // notifications start on, do-not-disturb off
                setting.put(key, u.settings.getOrDefault(key, "disturb".equals(key) ? 0 : 1) != 0);
            }
            m.put("setting", setting);
        }
        return m;
    }

    /** The keys the short user rows share (UserFollowInfo, UserBlackInfo, UserVisitInfo, RankInfo...). */
    static Map<String, Object> brief(Store.User u) {
        return Json.obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "gender", u.gender,
                "age", u.age, "city", u.city, "grade", grade(u));
    }

    /** Percent of the profile filled in. */
    static int complete(Store.User u) {
        String[] fields = {u.nickname, u.avatar, u.sign, u.hobby, u.job, u.bday, u.city, u.school};
        int filled = 0;
        for (String f : fields) {
            if (f != null && !f.isEmpty()) {
                filled++;
            }
        }
        return filled * 100 / fields.length;
    }

    static Map<String, Object> livePlayer(Store.User u) {
        return Json.obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "city", u.city,
                "age", u.age, "gender", u.gender, "sign", u.sign, "grade", grade(u));
    }

    /** LiveInfo. */
    static Map<String, Object> live(Store s, Store.Live l) {
        Store.User host = s.user(l.hostUid);
        Map<String, Object> m = Json.obj("uid", l.hostUid, "title", l.title, "cover", host.avatar,
                "rtmp", l.rtmp(s.baseUrl), "netease_tid", l.roomId(), "chat_id", l.chatId(),
                "begin_live", date(l.begin), "users", l.viewers.size(), "is_live", true,
                "is_link_mic", l.linkMic, "max_manager", 5, "user", livePlayer(host),
                "link_mic", LinkMicRoutes.roomInfo(s, l));
        // the rows read the room's city (live/add) from its user
        ((Map<String, Object>) m.get("user")).put("city", l.city);
        Store.Family f = s.familyOf(host);
        if (f != null) {
            m.put("family", userFamily(s, f, host));
        }
        return m;
    }

    /** LiveForUserInfo (the "live" key of a user who is on air). */
    static Map<String, Object> liveForUser(Store s, Store.Live l) {
        return Json.obj("uid", l.hostUid, "title", l.title, "cover", s.user(l.hostUid).avatar,
                "users", l.viewers.size(), "is_live", true, "rtmp", l.rtmp(s.baseUrl),
                "begin_live", date(l.begin), "is_link_mic", l.linkMic);
    }

    /** LiveUserInfo rows of the viewers. */
    static List<Object> liveUsers(Store s, Store.Live l) {
        List<Object> out = new ArrayList<>();
        for (int uid : l.viewers) {
            Store.User u = s.user(uid);
            out.add(Json.obj("uid", uid, "live_uid", l.hostUid, "is_online", true,
                    "manage", l.managers.contains(uid), "user", Json.obj("uid", uid, "nickname", u.nickname,
                            "avatar", u.avatar, "role_id", 0, "grade", grade(u))));
        }
        return out;
    }

    static List<Object> gifts(Store s) {
        List<Object> out = new ArrayList<>();
        for (Store.Gift g : s.gifts) {
            out.add(Json.obj("id", g.id, "name", g.name, "image", s.giftImage(g), "mode", g.mode, "from_gold", g.fromGold, "to_credits", g.toCredits,
                    "to_gold", 0, "min_send", 1, "is_accept", true, "type", "NORMAL",
                    "from_gold_text", g.fromGold + "金币"));
        }
        return out;
    }

    /** StickerInfo rows. */
    static List<Object> stickers(Store s) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, String[]> e : s.stickers.entrySet()) {
            out.add(Json.obj("id", e.getKey(), "image", s.fileUrl(e.getValue()[0]), "paster_url", s.fileUrl(e.getValue()[1])));
        }
        return out;
    }

    static List<Object> tools(Store s) {
        List<Object> out = new ArrayList<>();
        for (Store.Gift g : s.tools) {
            out.add(Json.obj("id", g.id, "name", g.name, "image", "", "from_gold", g.fromGold, "to_credits", g.toCredits,
                    "text", "", "description", "", "mode", g.mode));
        }
        return out;
    }

    /** UserDealingInfo, seen from the side of uid. */
    static Map<String, Object> dealing(Store s, Store.Dealing d, int uid) {
        Store.User other = s.user(d.fromUid == uid ? d.toUid : d.fromUid);
        return Json.obj("uid", other.uid, "nickname", other.nickname, "avatar", other.avatar,
                "dateline", date(d.time), "gift_name", d.giftName, "gift_number", d.number,
                "gift_from_gold", d.gold / d.number, "gift_to_credits", d.credits / d.number,
                "value", String.valueOf(d.fromUid == uid ? d.gold : d.credits));
    }

    static Map<String, Object> comment(Store s, Store.Comment c) {
        Store.User u = s.user(c.uid);
        Store.User r = s.user(c.replyUid);
        return Json.obj("id", c.id, "uid", c.uid, "nickname", u.nickname, "reply_uid", c.replyUid,
                "reply_nickname", r == null ? "" : r.nickname, "text", c.text, "dateline", date(c.time),
                "user", brief(u));
    }

    static Map<String, Object> praise(Store s, int uid) {
        Store.User u = s.user(uid);
        return Json.obj("uid", uid, "nickname", u.nickname, "user", brief(u));
    }

    /** FriendCircleInfo. */
    static Map<String, Object> post(Store s, Store.Post p, Store.User viewer) {
        List<Object> images = new ArrayList<>();
        for (String url : p.images) {
            images.add(Json.obj("image", url, "image_original", url));
        }
        List<Object> comments = new ArrayList<>();
        for (Store.Comment c : p.comments) {
            comments.add(comment(s, c));
        }
        List<Object> praises = new ArrayList<>();
        for (int uid : p.praises) {
            praises.add(praise(s, uid));
        }
        return Json.obj("id", p.id, "uid", p.uid, "user", brief(s.user(p.uid)), "text", p.text,
                "location", p.location, "dateline", date(p.time), "dateline2", date(p.time), "dateline3", date(p.time),
                "images", images, "praises", p.praises.size(), "comments", String.valueOf(p.comments.size()),
                "commentlist", comments, "praiselist", praises,
                "is_praise", viewer != null && p.praises.contains(viewer.uid),
                "praise", Json.obj("is_praise", viewer != null && p.praises.contains(viewer.uid)),
                "quan_type", p.record == null ? 0 : 1, "live_record_all", RecordRoutes.info(s, p));
    }

    /** UserFamilyInfo (a user's family). */
    static Map<String, Object> userFamily(Store s, Store.Family f, Store.User u) {
        return Json.obj("uid", f.uid, "name", f.name, "slogan", f.slogan, "notice", f.notice, "avatar", f.avatar,
                "mobile", f.mobile, "bank_name", f.bankName, "bank_branch", f.bankBranch, "bank_card", f.bankCard,
                "owner", u != null && f.uid == u.uid, "member", u != null && f.members.contains(u.uid),
                "successful", true);
    }

    /** FamilyInfo (the family as a site). */
    static Map<String, Object> family(Store s, Store.Family f, Store.User viewer) {
        int liveNow = 0;
        for (int uid : f.members) {
            if (s.lives.containsKey(uid)) {
                liveNow++;
            }
        }
        return Json.obj("uid", f.uid, "name", f.name, "slogan", f.slogan, "notice", f.notice, "avatar", f.avatar,
                "lives_now", liveNow, "lives", f.members.size(),
                "owner", viewer != null && viewer.uid == f.uid,
                "member", viewer != null && f.members.contains(viewer.uid));
    }
}
