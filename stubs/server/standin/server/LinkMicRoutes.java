// Stand-in for the app's backend: link mic (live/link_mic_*). A viewer applies to the host, the host
// agrees or refuses, the viewer confirms, either side hangs up; a host invites another host, who
// agrees (then sends live/link_mic_live_receive as the heartbeat) or refuses. The sessions are kept
// in Store.linkMics; a room's LiveInfo lists its connected peers.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LinkMicRoutes {
    private LinkMicRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("live/link_mic_user_apply", c -> {
            Store.Live live = s.lives.get(c.integer("live_uid", 0));
            if (live == null) {
                return Json.fail(1, "直播已结束");
            }
            if (!live.linkMic || s.user(live.hostUid).linkMicDisturb) {
                return Json.fail(1, "主播暂不接受连麦");
            }
            for (Store.LinkMic m : s.linkMics.values()) {
                if (m.uid == c.user.uid && m.liveUid == live.hostUid && m.status <= Store.LinkMic.CONNECTED) {
                    return Json.ok("info", info(s, m));
                }
            }
            Store.LinkMic m = new Store.LinkMic(s.newId(), c.user.uid, live.hostUid, 1);
            s.linkMics.put(m.id, m);
            return Json.ok("info", info(s, m));
        });

        r.user("live/get_link_mic_apply_list", c -> {
            int liveUid = c.integer("live_uid", c.user.uid);
            List<Object> list = new ArrayList<>();
            for (Store.LinkMic m : s.linkMics.values()) {
                if (m.liveUid == liveUid && m.launchType == 1 && m.status == Store.LinkMic.PENDING) {
                    list.add(info(s, m));
                }
            }
            return Json.ok("list", list);
        });

        // the applicant withdraws
        r.user("live/link_mic_user_apply_del", c -> step(s, c, true, false, Store.LinkMic.PENDING, Store.LinkMic.CANCELLED));
        // the host answers
        r.user("live/link_mic_user_agree", c -> step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.AGREED));
        r.user("live/link_mic_user_refuse", c -> step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.REFUSED));
        // the host asks the applicant to come up now
        r.user("live/link_mic_user_apply_invite", c -> step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.AGREED));
        // the applicant, agreed to, connects
        r.user("live/link_mic_user_confirm", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m != null && m.uid == c.user.uid) {
                m.linkMicType = c.integer("link_mic_type", 0);
            }
            return step(s, c, true, false, Store.LinkMic.AGREED, Store.LinkMic.CONNECTED);
        });
        r.user("live/link_mic_user_hangup", c -> hangup(s, c));

        // host to host
        r.user("live/link_mic_live_invite", c -> {
            Store.Live mine = s.lives.get(c.user.uid);
            Store.Live other = s.lives.get(c.integer("uid", 0));
            if (mine == null || other == null) {
                return Json.fail(1, "对方不在直播");
            }
            if (s.user(other.hostUid).linkMicDisturb) {
                return Json.fail(1, "对方设置了免打扰");
            }
            Store.LinkMic m = new Store.LinkMic(s.newId(), other.hostUid, c.user.uid, 3);
            s.linkMics.put(m.id, m);
            return Json.ok("info", info(s, m));
        });
        r.user("live/link_mic_live_invite_del", c -> step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.CANCELLED));
        r.user("live/link_mic_live_refuse", c -> step(s, c, true, false, Store.LinkMic.PENDING, Store.LinkMic.REFUSED));
        r.user("live/link_mic_live_agree", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m != null && m.uid == c.user.uid) {
                m.linkMicType = c.integer("link_mic_type", 0);
                m.slot = c.integer("slot", 0);
            }
            return step(s, c, true, false, Store.LinkMic.PENDING, Store.LinkMic.CONNECTED);
        });
        // the heartbeat: ret 0 while the session is connected
        r.user("live/link_mic_live_receive", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m == null || (m.uid != c.user.uid && m.liveUid != c.user.uid)) {
                return Json.fail(1, "连麦不存在");
            }
            return m.status == Store.LinkMic.CONNECTED ? Json.ok() : Json.fail(1, "连麦已结束");
        });
        r.user("live/link_mic_live_hangup", c -> hangup(s, c));
    }

    /** Moves session id from one status to the next, done by its uid side (byUid) or its host side. */
    private static Object step(Store s, Call c, boolean byUid, boolean byHost, int from, int to) {
        Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
        if (m == null) {
            return Json.fail(1, "连麦不存在");
        }
        if ((byUid && m.uid != c.user.uid) || (byHost && m.liveUid != c.user.uid)) {
            return Json.fail(1, "没有权限");
        }
        if (m.status != from) {
            return Json.fail(1, "连麦状态已改变");
        }
        if (to == Store.LinkMic.CONNECTED && s.lives.get(m.liveUid) == null) {
            return Json.fail(1, "直播已结束");
        }
        m.status = to;
        return Json.ok();
    }

    private static Object hangup(Store s, Call c) {
        Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
        if (m == null || (m.uid != c.user.uid && m.liveUid != c.user.uid)) {
            return Json.fail(1, "连麦不存在");
        }
        end(m, c.user.uid);
        return Json.ok();
    }

    static void end(Store.LinkMic m, int by) {
        if (m.status <= Store.LinkMic.CONNECTED) {
            m.status = Store.LinkMic.ENDED;
            m.hangupBy = by;
        }
    }

    /** Ends the user's sessions with the host (leaving the room or closing it). */
    static void endAll(Store s, int uid, int liveUid) {
        for (Store.LinkMic m : s.linkMics.values()) {
            if ((m.uid == uid || uid == 0) && m.liveUid == liveUid) {
                end(m, uid == 0 ? liveUid : uid);
            }
        }
    }

    /** LinkMicMessageInfo. */
    static Map<String, Object> info(Store s, Store.LinkMic m) {
        return Json.obj("id", m.id, "uid", String.valueOf(m.uid), "live_uid", String.valueOf(m.liveUid),
                "launch_type", m.launchType, "status", m.status, "link_mic_type", m.linkMicType,
                "is_not_disturb", s.user(m.uid).linkMicDisturb, "user", Views.livePlayer(s.user(m.uid)));
    }

    /** LinkMicInfo of the room: the host and its connected peers. */
    static Map<String, Object> roomInfo(Store s, Store.Live live) {
        List<Object> peers = new ArrayList<>();
        for (Store.LinkMic m : s.linkMics.values()) {
            if (m.liveUid == live.hostUid && m.status == Store.LinkMic.CONNECTED) {
                peers.add(Json.obj("uid", String.valueOf(m.uid), "slot", m.slot, "room_id", live.seq));
            }
        }
        return Json.obj("live_info", Json.obj("uid", String.valueOf(live.hostUid), "slot", 0, "room_id", live.seq),
                "user_list", peers);
    }
}
