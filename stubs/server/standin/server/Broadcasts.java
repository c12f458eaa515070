// Stand-in for the app's backend: the room broadcasts it sends through the NIM stand-in's room router
// (StandInRouter, the IM side of the same service; a RoomBroadcaster set by a test sees them too), as the
// gpmsg XML the app's GpmsgParser reads: a viewer entering (type 10, action 1) or leaving (action 2)
// with the viewer count, the host closing the room (action 3), a gift (type 4), a danmu (type 17), a viewer made or unmade a manager
// (18, 19), a red packet (claimed directly: type 22 in the room, 24 to every room; claimed after a
// share: 35 in the room, 36 to every room), the review of a host's application to be recommended (31), a link-mic step (32).
// And the notices to one account, through the router's P2P messages (and a Notifier set by a test):
// an application to join a family, to its founder (notify type 10); a comment or praise on a
// friend-circle post, to its author (notify type 1, msg id the post's).
package standin.server;

import com.netease.nimlib.sdk.StandInRouter;

final class Broadcasts {
    private Broadcasts() {
    }

    static void enter(Store s, Store.Live live, Store.User u, boolean entering) {
        send(s, live, u, "10", "<action" + attrs("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar,
                "role_id", 0, "icon", 0, "grade", u.level(), "level", u.level(), "type", entering ? 1 : 2,
                "total_num", live.viewers.size(), "folding", false, "body", "") + "/>");
    }

    /** The host closed the room; the notice's dateline is the broadcast's begin time (begin_live). */
    static void closed(Store s, Store.Live live, Store.User host) {
        send(s, live, host, "10", Views.date(live.begin), "<action" + attrs("uid", host.uid, "nickname", host.nickname,
                "avatar", host.avatar, "type", 3, "total_num", live.viewers.size(), "body", "直播已结束") + "/>");
    }

    static void gift(Store s, Store.Live live, Store.User from, Store.Gift g, int number, String extension) {
        Store.User host = s.user(live.hostUid);
        send(s, live, from, "4", sender(from)
                + "<gift" + attrs("id", g.id, "mode", g.mode, "name", g.name, "image", s.giftImage(g), "to_credits", g.toCredits,
                "from_gold", g.fromGold, "number", number, "show_time", 0, "extension", extension) + "/>"
                + "<live" + attrs("uid", host.uid, "avatar", host.avatar, "nickname", host.nickname,
                "rtmp", live.rtmp(s.baseUrl)) + "/>");
    }

    /** A horn given in the room: its text called out in every open room (type 20, theme 1). */
    static void horn(Store s, Store.Live live, Store.User from, String text) {
        Store.User host = s.user(live.hostUid);
        String body = sender(from) + "<msg" + attrs("body", text, "theme", 1) + "/>"
                + "<live" + attrs("uid", host.uid, "avatar", host.avatar, "nickname", host.nickname,
                "rtmp", live.rtmp(s.baseUrl)) + "/>";
        for (Store.Live l : s.lives.values()) {
            send(s, l, from, "20", body);
        }
    }

    /** overall: to every open room. */
    static void danmu(Store s, Store.Live live, Store.User from, String text, boolean overall) {
        String body = sender(from) + "<msg" + attrs("body", text) + "/>";
        for (Store.Live l : overall ? s.lives.values() : java.util.Collections.singletonList(live)) {
            send(s, l, from, "17", body);
        }
    }

    static void manager(Store s, Store.Live live, Store.User u, boolean manage) {
        send(s, live, u, manage ? "18" : "19", sender(u));
    }

    /** The review of the host's application to be recommended (type 31). */
    static void recommend(Store s, Store.Live live, Store.User host, java.util.Map<String, Object> rec) {
        send(s, live, host, "31", "<rec" + attrs(rec) + "/>");
    }

    /** A link-mic step (type 32) from the session's viewer; push: where the viewer goes on the mic; body: what happened. */
    static void linkMic(Store s, Store.Live live, Store.User viewer, java.util.Map<String, Object> linkmic,
            java.util.Map<String, Object> push, String body) {
        send(s, live, viewer, "32", sender(viewer) + "<linkmic" + attrs(linkmic) + "/>"
                + (push == null ? "" : "<linkmic_push" + attrs(push) + "/>") + "<msg" + attrs("body", body) + "/>");
    }

    private static String attrs(java.util.Map<String, Object> m) {
        StringBuilder a = new StringBuilder();
        for (java.util.Map.Entry<String, Object> e : m.entrySet()) {
            a.append(attrs(e.getKey(), e.getValue()));
        }
        return a.toString();
    }

    static void redPacket(Store s, Store.Live live, Store.User from, Store.RedPacket p) {
        Store.User host = s.user(live.hostUid);
        String body = sender(from) + "<gift" + attrs("id", 0, "number", 1) + "/>"
                + "<msg" + attrs("body", from.nickname + "发了一个红包", "theme", 4) + "/>"
                + "<live" + attrs("uid", host.uid, "avatar", host.avatar, "nickname", host.nickname,
                "rtmp", live.rtmp(s.baseUrl)) + "/>"
                + "<redpocket" + attrs("id", p.id, "nickname", from.nickname, "avatar", from.avatar, "top", 0,
                "type", p.type, "gold", p.gold) + "/>";
        // type 1 is claimed directly (22 in the room, 24 to every room), 2 after a share (35, 36); every room's copy
        // names the room it was sent in as its to
        boolean share = p.type == 2;
        if (p.overall) {
            for (Store.Live l : s.lives.values()) {
                send(s, l, live.hostUid, from, share ? "36" : "24", now(), body);
            }
        } else {
            send(s, live, from, share ? "35" : "22", body);
        }
    }

    static void familyApply(Store s, Store.Family f, Store.User applicant, String reason) {
        String xml = "<notify" + attrs("id", "srv" + s.newId(), "from", applicant.uid, "to", f.uid, "type", 10,
                "dateline", Views.date(System.currentTimeMillis())) + ">" + sender(applicant)
                + "<msg" + attrs("body", "申请加入" + f.name, "note", reason, "need_action", 1, "agree", 0) + "/>"
                + "<family" + attrs("id", f.uid, "name", f.name, "avatar", f.avatar) + "/></notify>";
        notify(s, String.valueOf(applicant.uid), String.valueOf(f.uid), xml);
    }

    static void quanNotice(Store s, Store.Post p, Store.User from, String body) {
        if (p.uid == from.uid) {
            return;
        }
        String xml = "<notify" + attrs("id", "srv" + s.newId(), "from", from.uid, "to", p.uid, "type", 1,
                "dateline", Views.date(System.currentTimeMillis())) + ">" + sender(from)
                + "<msg" + attrs("id", p.id, "body", body, "image", p.images.isEmpty() ? "" : p.images.get(0))
                + "/></notify>";
        notify(s, String.valueOf(from.uid), String.valueOf(p.uid), xml);
    }

    private static void notify(Store s, String from, String to, String xml) {
        StandInRouter.deliverMessage(from, to, xml);
        if (s.notifier != null) {
            s.notifier.send(from, to, xml);
        }
    }

    private static String sender(Store.User u) {
        return "<send" + attrs("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "role_id", 0,
                "icon", 0, "grade", u.level(), "level", u.level()) + "/>";
    }

    private static void send(Store s, Store.Live live, Store.User from, String type, String children) {
        send(s, live, from, type, now(), children);
    }

    /** A message's dateline for now, in seconds. */
    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static void send(Store s, Store.Live live, Store.User from, String type, String dateline, String children) {
        send(s, live, live.hostUid, from, type, dateline, children);
    }

    /** to: the room (its host's uid) that the message names as sent in. */
    private static void send(Store s, Store.Live live, int to, Store.User from, String type, String dateline,
            String children) {
        String xml = "<gpmsg" + attrs("id", "srv" + s.newId(), "dateline", dateline,
                "from", from.uid, "to", to, "type", type) + ">" + children + "</gpmsg>";
        if (s.lives.get(live.hostUid) == live) {
            live.log.add(new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(from.uid), xml});
        }
        StandInRouter.deliverRoomMessage(live.roomId(), String.valueOf(from.uid), xml, null);
        if (s.broadcaster != null) {
            s.broadcaster.broadcast(live.roomId(), String.valueOf(from.uid), xml);
        }
    }

    private static String attrs(Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append("=\"").append(escape(String.valueOf(kv[i + 1]))).append('"');
        }
        return sb.toString();
    }

    private static String escape(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
