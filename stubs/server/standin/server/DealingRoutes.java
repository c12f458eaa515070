// Stand-in for the app's backend: gifts, danmu and the rankings. A dealing moves gold from the
// sender (free gold first, then gold) to the receiver's credits; every rank and "most dealing" list
// is summed from the dealings. A chat gift or tool is answered by its receiver (agreed, or rejected:
// the gold goes back) or complained of by its sender (the gold goes back).
package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DealingRoutes {
    private static final int PAGE = 20;
    /** Rank tags: 1 charm today, 2 charm all time (credits received), 3 wealth today, 4 wealth all time (gold spent). */
    private static final String[] RANK_NAMES = {"", "魅力日榜", "魅力总榜", "财富日榜", "财富总榜", "魅力昨日榜", "财富昨日榜"};
    /** The ranks (from 1) after which a list offers "follow the top N". */
    private static final int[] FOLLOW_TOP = {3, 10};

    private DealingRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        // args: [[gift_id,number],...]; or gift_id, gift_number and text; extension: a drawn gift.
        r.user("user/add_dealing_live", c -> {
            Store.User to = s.user(c.integer("to_uid", 0));
            if (to == null) {
                return Json.fail(1, "用户不存在");
            }
            List<int[]> items = new ArrayList<>();
            if (c.has("args")) {
                for (int[] pair : Json.GSON.fromJson(c.str("args"), int[][].class)) {
                    items.add(pair);
                }
            } else {
                items.add(new int[]{c.integer("gift_id", 0), Math.max(1, c.integer("gift_number", 1))});
            }
            return give(s, c.user, to, items, c.str("text"), c.str("extension"));
        });

        // A gift to to_uid; with redpacket_total_money a red packet in the room of to_uid (the host's
        // uid or the room id) whose gold redpacket_number viewers share at random (redpacket_type 1
        // claimed directly, 2 after a share).
        r.user("user/add_dealing", c -> {
            int money = c.integer("redpacket_total_money", 0);
            if (money > 0 || c.integer("redpacket_number", 0) > 0) {
                Store.Live live = s.liveOf(c.str("to_uid"));
                int number = c.integer("redpacket_number", 0);
                if (live == null) {
                    return Json.fail(1, "直播已结束");
                }
                if (number <= 0 || money < number) {
                    return Json.fail(1, "红包金额不能少于红包个数");
                }
                String limits = "redpacket" + (c.integer("redpacket_type", 1) == 2 ? 2 : 1) + "_"
                        + (c.integer("redpacket_overall", 0) == 1 ? "overall_" : "");
                if (money < s.setting.get(limits + "money_min") || number < s.setting.get(limits + "number_min")
                        || number > s.setting.get(limits + "number_max")) {
                    return Json.fail(1, "红包金额或个数不合要求");
                }
                if (!spend(c.user, money)) {
                    return Json.fail(1, "金币不足");
                }
                Store.RedPacket p = new Store.RedPacket(s.newId(), live.hostUid, c.user.uid,
                        c.integer("redpacket_type", 1) == 2 ? 2 : 1, c.integer("redpacket_overall", 0) == 1, money, number);
                s.redPackets.put(p.id, p);
                Broadcasts.redPacket(s, live, c.user, p);
                return UserRoutes.self(s, c.user, "redpacket", redPacket(s, p));
            }
            Store.User to = s.user(c.integer("to_uid", 0));
            if (to == null) {
                return Json.fail(1, "用户不存在");
            }
            List<int[]> items = new ArrayList<>();
            items.add(new int[]{c.integer("gift_id", 0), Math.max(1, c.integer("gift_number", 1))});
            return give(s, c.user, to, items, "", "");
        });

        // Grabs a share of red packet id: once per user, one claimed after a share once the user shared
        // the packet's own room; an empty packet gives nothing.
        r.user("user/robbed_redpacket", c -> {
            Store.RedPacket p = s.redPackets.get(c.integer("id", 0));
            if (p == null) {
                return Json.fail(1, "红包不存在");
            }
            Long got = p.grabs.get(c.user.uid);
            String msg = "";
            Store.Live own = s.lives.get(p.liveUid);
            if (got == null && p.type == 2 && (own == null || !own.sharers.contains(c.user.uid))) {
                return Json.fail(1, "分享直播间后才能领取");
            }
            if (got == null) {
                int left = p.number - p.grabs.size();
                if (left <= 0) {
                    got = 0L;
                    msg = "手慢了，红包派完了";
                } else {
                    long remaining = p.left();
                    if (left == 1) {
                        got = remaining;
                    } else {
                        // random share, at least 1 for each one left
                        long max = remaining - (left - 1);
                        got = 1 + (long) (Math.random() * Math.max(1, Math.min(max, 2 * remaining / left) - 1));
                    }
                    p.grabs.put(c.user.uid, got);
                    c.user.gold += got;
                }
            } else {
                msg = "你已经抢过这个红包了";
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : p.grabs.entrySet()) {
                Store.User u = s.user(e.getKey());
                list.add(Json.obj("avatar", u.avatar, "nickname", u.nickname, "gold", e.getValue()));
            }
            Map<String, Object> m = UserRoutes.self(s, c.user, "robbed", Json.obj("redpacket_id", p.id, "gold", got),
                    "list", list);
            m.put("msg", msg);
            return m;
        });

        // A danmu costs the setting's danmu_gold (all_danmu_gold to every room); the host of the room
        // gets it as credits.
        r.user("user/add_danmu", c -> {
            if (c.str("text").trim().isEmpty()) {
                return Json.fail(1, "弹幕不能为空");
            }
            long price = s.setting.getOrDefault(c.integer("overall", 0) == 1 ? "all_danmu_gold" : "danmu_gold", 0);
            if (!spend(c.user, price)) {
                return Json.fail(1, "金币不足");
            }
            Store.User to = s.user(c.integer("to_uid", 0));
            if (to != null) {
                to.credits += price;
                Store.Live live = s.lives.get(to.uid);
                if (live != null) {
                    live.creditsEarned += price;
                }
                s.dealings.add(new Store.Dealing(s.newId(), c.user.uid, to.uid, 0, "弹幕", 1, price, price,
                        live == null ? 0 : to.uid, c.str("text")));
                if (live != null) {
                    Broadcasts.danmu(s, live, c.user, c.str("text"), c.integer("overall", 0) == 1);
                }
            }
            return UserRoutes.self(s, c.user);
        });

        r.user("user/agree_dealing", c -> answer(s, c, false, 1));
        r.user("user/reject_dealing", c -> answer(s, c, false, 2));
        r.user("user/complaint_dealing", c -> answer(s, c, true, 3));

        // One's own gift history in full; another user's is withheld: a message and no entries.
        r.user("user/get_dealing_list", c -> {
            int uid = c.integer("uid", c.user.uid);
            boolean received = !"from".equals(c.str("type"));
            if (uid != c.user.uid) {
                return Json.ok("msg", (received ? "Ta的收礼" : "Ta的送礼") + "明细不公开", "list", new ArrayList<>());
            }
            List<Object> list = new ArrayList<>();
            List<Store.Dealing> mine = new ArrayList<>();
            for (Store.Dealing d : s.dealings) {
                if (received ? d.toUid == uid : d.fromUid == uid) {
                    mine.add(0, d);
                }
            }
            for (Store.Dealing d : Json.page(mine, c.page(), PAGE)) {
                list.add(Views.dealing(s, d, uid));
            }
            return Json.ok("list", list);
        });

        r.user("user/get_most_dealing_list", c -> Json.ok("list", defenders(s, c.integer("uid", c.user.uid))));

        r.open("rank/all", c -> Json.ok("credits", ranked(s, sums(s, 2, 0), c.user, 50),
                "gold", ranked(s, sums(s, 4, 0), c.user, 50)));

        r.open("rank/get_tag", c -> Json.ok("list", tags(1, 2, 3, 4)));
        r.open("rank/get_tag2", c -> Json.ok("list", java.util.Arrays.asList(
                Json.obj("name", "魅力榜", "tag_list", tags(1, 2)),
                Json.obj("name", "财富榜", "tag_list", tags(3, 4)))));
        r.open("rank/get_most_dealing_tag", c -> Json.ok("list", java.util.Arrays.asList(
                Json.obj("id", 3, "name", "今日"), Json.obj("id", 4, "name", "总榜"))));

        r.open("rank/get_list", c -> rankList(s, c, c.integer("tag_id", 1), 0));
        // the senders to one host
        r.open("rank/get_most_dealing_list", c -> rankList(s, c, c.integer("tag_id", 4), c.integer("live_uid", 0)));

        r.open("rank/credits2", c -> Json.ok("list", Json.page(ranked(s, sums(s, 2, 0), c.user, Integer.MAX_VALUE),
                c.page(), PAGE), "tag", Json.obj("id", 2, "name", RANK_NAMES[2])));
        r.open("rank/gold2", c -> Json.ok("list", Json.page(ranked(s, sums(s, 4, 0), c.user, Integer.MAX_VALUE),
                c.page(), PAGE), "tag", Json.obj("id", 4, "name", RANK_NAMES[4])));
    }

    /**
     * Sends the gifts; fails whole when one is unknown or the gold does not cover them all. A horn
     * (mode 8) calls its text out in every room; a drawn gift (mode 10) carries its drawing (extension).
     */
    private static Object give(Store s, Store.User from, Store.User to, List<int[]> items, String text, String extension) {
        if (from == to) {
            return Json.fail(1, "不能给自己送礼");
        }
        long total = 0;
        for (int[] item : items) {
            Store.Gift g = giftOrTool(s, item[0]);
            if (g == null || item[1] <= 0) {
                return Json.fail(1, "礼物不存在");
            }
            total += (long) g.fromGold * item[1];
        }
        if (!spend(from, total)) {
            return Json.fail(1, "金币不足");
        }
        Store.Live live = s.lives.get(to.uid);
        for (int[] item : items) {
            Store.Gift g = giftOrTool(s, item[0]);
            long gold = (long) g.fromGold * item[1];
            long credits = (long) g.toCredits * item[1];
            to.credits += credits;
            if (live != null) {
                live.creditsEarned += credits;
            }
            s.dealings.add(new Store.Dealing(s.newId(), from.uid, to.uid, g.id, g.name, item[1], gold, credits,
                    live == null ? 0 : to.uid, text));
            if (live != null && g.mode == 8) {
                Broadcasts.horn(s, live, from, text);
            } else if (live != null) {
                Broadcasts.gift(s, live, from, g, item[1], extension);
            }
        }
        return UserRoutes.self(s, from, "dealing_id", s.dealings.get(s.dealings.size() - 1).id);
    }

    /** A gift of the catalogue or a tool a chat gives. */
    private static Store.Gift giftOrTool(Store s, int id) {
        for (Store.Gift t : s.tools) {
            if (t.id == id) {
                return t;
            }
        }
        return s.gift(id);
    }

    /**
     * Settles the open (or, for a complaint, agreed) dealing id as status: its receiver answers
     * it, its sender complains of it; a rejected or complained dealing gives the gold back.
     */
    private static Object answer(Store s, Call c, boolean bySender, int status) {
        Store.Dealing d = null;
        for (Store.Dealing each : s.dealings) {
            if (each.id == c.integer("id", 0)) {
                d = each;
            }
        }
        if (d == null || (bySender ? d.fromUid : d.toUid) != c.user.uid) {
            return Json.fail(1, "交易不存在");
        }
        if (d.status != 0 && !(bySender && d.status == 1)) {
            return Json.fail(1, "已处理");
        }
        settle(s, d, status);
        return UserRoutes.self(s, c.user);
    }

    /** Answers the dealing as status; but for an agreement (1) the gold goes back to its sender. */
    static void settle(Store s, Store.Dealing d, int status) {
        d.status = status;
        if (status != 1) {
            Store.User from = s.user(d.fromUid);
            from.gold += d.gold;
            from.spent -= d.gold;
            s.user(d.toUid).credits -= d.credits;
        }
    }

    /** LiveRedPackageInfo. */
    static Map<String, Object> redPacket(Store s, Store.RedPacket p) {
        Store.User from = s.user(p.fromUid);
        return Json.obj("id", p.id, "avatar", from.avatar, "nickname", from.nickname, "gold", p.gold,
                "type", p.type, "overall", p.overall);
    }

    /** The red packets of the room that still have shares. */
    static List<Object> openRedPackets(Store s, int liveUid) {
        List<Object> out = new ArrayList<>();
        for (Store.RedPacket p : s.redPackets.values()) {
            if (p.liveUid == liveUid && p.grabs.size() < p.number) {
                out.add(redPacket(s, p));
            }
        }
        return out;
    }

    /** Takes the amount, free gold first; false (nothing taken) when it is not enough. */
    static boolean spend(Store.User u, long amount) {
        if (u.gold + u.freeGold < amount) {
            return false;
        }
        long fromFree = Math.min(u.freeGold, amount);
        u.freeGold -= fromFree;
        u.gold -= amount - fromFree;
        u.spent += amount;
        return true;
    }

    private static List<Object> tags(int... ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            out.add(Json.obj("id", id, "name", RANK_NAMES[id]));
        }
        return out;
    }

    /** Whether the tag's list ranks the senders (gold spent) rather than the receivers (credits). */
    private static boolean bySender(int tag, int toUid) {
        return tag == 3 || tag == 4 || tag == 6 || toUid != 0;
    }

    /**
     * uid -> value for the tag: 1/2/5 credits received, 3/4/6 gold sent (1 and 3 today only, 5 and 6
     * yesterday only, the daily boards' previous period);
     * toUid != 0 keeps the dealings to that user and ranks their senders.
     */
    static Map<Integer, Long> sums(Store s, int tag, int toUid) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        boolean today = tag == 1 || tag == 3;
        boolean yesterday = tag == 5 || tag == 6;
        long dayStart = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        boolean bySender = bySender(tag, toUid);
        Map<Integer, Long> sums = new LinkedHashMap<>();
        for (Store.Dealing d : s.dealings) {
            if ((today && d.time < dayStart) || (yesterday && (d.time < day.getTimeInMillis() || d.time >= dayStart))
                    || (toUid != 0 && d.toUid != toUid) || d.status > 1) {
                continue;
            }
            int uid = bySender ? d.fromUid : d.toUid;
            sums.merge(uid, bySender ? d.gold : d.credits, Long::sum);
        }
        return sums;
    }

    /** The users of the sums, highest first, as rank rows. */
    private static List<Object> ranked(Store s, Map<Integer, Long> sums, Store.User viewer, int max) {
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : entries) {
            if (out.size() >= max) {
                break;
            }
            Store.User u = s.user(e.getKey());
            Map<String, Object> m = Views.brief(u);
            m.put("avatar_original", u.avatar);
            m.put("value", e.getValue());
            m.put("trend", 0);
            Store.Live live = s.lives.get(u.uid);
            m.put("is_live", live != null);
            if (live != null) {
                m.put("live", Views.live(s, live));
            }
            m.put("is_follow", viewer != null && s.isFollowing(viewer.uid, u.uid));
            out.add(m);
        }
        return out;
    }

    private static Map<String, Object> rankList(Store s, Call c, int tag, int toUid) {
        if (tag < 1 || tag >= RANK_NAMES.length) {
            return Json.fail(1, "榜单不存在");
        }
        Map<Integer, Long> sums = sums(s, tag, toUid);
        List<Object> list = ranked(s, sums, c.user, 100);
        // a daily board's previous period is yesterday's (tag 5 or 6), shown while it has a top
        int last = tag == 1 ? 5 : tag == 3 ? 6 : 0;
        List<Object> lastList = last == 0 ? new ArrayList<>() : ranked(s, sums(s, last, toUid), c.user, 3);
        String unit = bySender(tag, toUid) ? "金币" : "积分";
        for (int i = 0; i < list.size(); i++) {
            long value = (Long) ((Map<?, ?>) list.get(i)).get("value");
            long above = i == 0 ? 0 : (Long) ((Map<?, ?>) list.get(i - 1)).get("value");
            ((Map<String, Object>) list.get(i)).put("previous_differ_credit_text",
                    i == 0 ? value + unit : "距上一名" + (above - value) + unit);
        }
        Map<String, Object> m = Json.ok("tag", Json.obj("id", tag, "name", RANK_NAMES[tag], "type", "day",
                "trend", false, "unit", unit, "akey_follow", FOLLOW_TOP, "last_tag_id", lastList.isEmpty() ? 0 : last,
                "last_rank_name", toUid != 0 ? "昨日守护" : RANK_NAMES[last]), "list", list, "last_list", lastList);
        if (c.user != null) {
            int rank = 0;
            for (int i = 0; i < list.size(); i++) {
                if (((Map<?, ?>) list.get(i)).get("uid").equals(c.user.uid)) {
                    rank = i + 1;
                }
            }
            String differ = "";
            if (rank > 1) {
                long above = (Long) ((Map<?, ?>) list.get(rank - 2)).get("value");
                differ = "距离上一名还差" + (above - sums.get(c.user.uid));
            }
            m.put("my_rank", Json.obj("rank_number", rank, "previous_differ_credit_text", differ));
        }
        return m;
    }

    /** UserDefendInfo rows: who gave the user the most credits. */
    static List<Object> defenders(Store s, int uid) {
        Map<Integer, Long> credits = new LinkedHashMap<>();
        for (Store.Dealing d : s.dealings) {
            if (d.toUid == uid && d.status <= 1) {
                credits.merge(d.fromUid, d.credits, Long::sum);
            }
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(credits.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : entries) {
            out.add(Json.obj("credits", e.getValue(), "user", Views.brief(s.user(e.getKey()))));
        }
        return out;
    }

    /** The user who gave uid the most credits, or null. */
    static Store.User topSender(Store s, int uid) {
        List<Object> d = defenders(s, uid);
        if (d.isEmpty()) {
            return null;
        }
        return s.user((Integer) ((Map<?, ?>) ((Map<?, ?>) d.get(0)).get("user")).get("uid"));
    }
}
