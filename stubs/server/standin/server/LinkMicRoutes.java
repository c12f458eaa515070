// Stand-in for the app's backend: link mic (live/link_mic_*). A viewer applies to the host (or the
// host invites a viewer, who says yes or no), the host takes it up or refuses, the viewer confirms and
// goes on the mic, either side hangs up; each step is a type-32 broadcast to the host's room. A host
// invites another host, who agrees (then sends live/link_mic_live_receive as the heartbeat) or
// refuses. The sessions are kept in Store.linkMics; a room's LiveInfo lists its connected peers.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LinkMicRoutes {
    /** The node choices (ndselect) of this server's push and pull. */
    private static final int PUSH_NODE = 3;
    private static final int PULL_NODE = 2;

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
            m.linkMicType = 1;
            s.linkMics.put(m.id, m);
            broadcast(s, m, 0, 1, 0, false, c.user.uid);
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
        r.user("live/link_mic_user_apply_del", c -> step(s, c, true, false, Store.LinkMic.PENDING, Store.LinkMic.CANCELLED, -1, 1));
        // the viewer answers the host's invitation; agreed, the host takes it up (live/link_mic_live_agree)
        r.user("live/link_mic_user_agree", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m == null || m.uid != c.user.uid || m.launchType != 2 || m.status != Store.LinkMic.PENDING) {
                return Json.fail(1, "邀请已失效");
            }
            m.willing = true;
            m.linkMicType = 2; // the host invited: it takes the viewer up at once
            broadcast(s, m, 0, 1, 0, false, c.user.uid);
            return Json.ok();
        });
        r.user("live/link_mic_user_refuse", c -> step(s, c, true, false, Store.LinkMic.PENDING, Store.LinkMic.REFUSED, -2, 1));
        // the host asks the applicant to come up now
        r.user("live/link_mic_user_apply_invite", c -> step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.AGREED, 1, 2));
        // the viewer, agreed to, goes on the mic: the host's room opens for it (status 2), the viewer joins (8)
        r.user("live/link_mic_user_confirm", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m != null && m.uid == c.user.uid) {
                m.linkMicType = c.integer("link_mic_type", m.linkMicType);
            }
            Object answer = step(s, c, true, false, Store.LinkMic.AGREED, Store.LinkMic.CONNECTED, 2, 1);
            if (m != null && m.status == Store.LinkMic.CONNECTED) {
                broadcast(s, m, 8, 1, 0, true, c.user.uid);
            }
            return answer;
        });
        r.user("live/link_mic_user_hangup", c -> hangup(s, c, 1));

        // the host invites a viewer of its room (launch 2) or another host (launch 3)
        r.user("live/link_mic_live_invite", c -> {
            Store.Live mine = s.lives.get(c.user.uid);
            int uid = c.integer("uid", 0);
            if (mine != null && mine.viewers.contains(uid)) {
                if (s.user(uid).linkMicDisturb) {
                    return Json.fail(1, "对方设置了免打扰");
                }
                Store.LinkMic m = new Store.LinkMic(s.newId(), uid, c.user.uid, 2);
                m.linkMicType = 3;
                s.linkMics.put(m.id, m);
                broadcast(s, m, 0, 2, 0, false, c.user.uid);
                return Json.ok("info", info(s, m));
            }
            Store.Live other = s.lives.get(uid);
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
        r.user("live/link_mic_live_invite_del", c -> step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.CANCELLED, -1, 2));
        // the host refuses a viewer's application; an invited host refuses the invitation
        r.user("live/link_mic_live_refuse", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            boolean byHost = m == null || m.launchType != 3;
            return step(s, c, !byHost, byHost, Store.LinkMic.PENDING, Store.LinkMic.REFUSED, -2, 1);
        });
        // the host takes up a viewer (its application, or its yes to an invitation) at a slot of its room;
        // an invited host agrees
        r.user("live/link_mic_live_agree", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m != null && m.launchType != 3) {
                if (m.liveUid == c.user.uid) {
                    m.slot = c.integer("slot", m.slot);
                }
                if (m.launchType == 2 && !m.willing) {
                    return Json.fail(1, "对方尚未同意");
                }
                return step(s, c, false, true, Store.LinkMic.PENDING, Store.LinkMic.AGREED, 1, 1);
            }
            if (m != null && m.uid == c.user.uid) {
                m.linkMicType = c.integer("link_mic_type", 0);
                m.slot = c.integer("slot", 0);
            }
            return step(s, c, true, false, Store.LinkMic.PENDING, Store.LinkMic.CONNECTED, 0, 0);
        });
        // the heartbeat: ret 0 while the session is connected
        r.user("live/link_mic_live_receive", c -> {
            Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
            if (m == null || (m.uid != c.user.uid && m.liveUid != c.user.uid)) {
                return Json.fail(1, "连麦不存在");
            }
            return m.status == Store.LinkMic.CONNECTED ? Json.ok() : Json.fail(1, "连麦已结束");
        });
        r.user("live/link_mic_live_hangup", c -> hangup(s, c, 2));
    }

    /**
     * Moves session id from one status to the next, done by its uid side (byUid) or its host side, and
     * tells the room (type 32 with that status and launch type; launch 0: no broadcast).
     */
    private static Object step(Store s, Call c, boolean byUid, boolean byHost, int from, int to, int status, int launch) {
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
        if (launch != 0) {
            broadcast(s, m, status, launch, 0, false, c.user.uid);
        }
        return Json.ok();
    }

    /** hangupType 1: the viewer (uid side) hung up; 2: the host did. */
    private static Object hangup(Store s, Call c, int hangupType) {
        Store.LinkMic m = s.linkMics.get(c.integer("id", 0));
        if (m == null || (m.uid != c.user.uid && m.liveUid != c.user.uid)) {
            return Json.fail(1, "连麦不存在");
        }
        boolean open = m.status <= Store.LinkMic.CONNECTED;
        end(m, c.user.uid);
        if (open && m.launchType != 3) {
            broadcast(s, m, -4, 1, hangupType, false, c.user.uid);
        }
        return Json.ok();
    }

    /**
     * A link-mic step to the host's room: the session's viewer as the sender, but for the host's invitation
     * (status 0, launch 2), which comes from the inviting host; push: where it goes on the mic; by: who took
     * the step, named in its body.
     */
    private static void broadcast(Store s, Store.LinkMic m, int status, int launch, int hangupType, boolean push, int by) {
        Store.Live live = s.lives.get(m.liveUid);
        if (live == null) {
            return;
        }
        Map<String, Object> linkmic = Json.obj("id", m.id, "uid", m.uid, "live_uid", m.liveUid, "launch_type", launch,
                "status", status, "hangup_type", hangupType, "link_mic_type", m.linkMicType,
                "is_not_disturb", s.user(m.liveUid).linkMicDisturb);
        Broadcasts.linkMic(s, live, s.user(status == 0 && launch == 2 ? m.liveUid : m.uid), linkmic,
                push ? peer(s, live, String.valueOf(m.uid), m.slot) : null, body(s, m, status, launch, by == m.uid));
    }

    /** What the step says happened, and who did it: the session's uid side (byUid) or its host. */
    private static String body(Store s, Store.LinkMic m, int status, int launch, boolean byUid) {
        String uid = s.user(m.uid).nickname;
        String host = s.user(m.liveUid).nickname;
        switch (status) {
            case 0:
                return byUid ? uid + (m.launchType == 1 ? "申请连麦" : "接受了" + host + "的连麦邀请") : host + "邀请" + uid + "连麦";
            case 1:
                return host + (launch == 2 ? "请" + uid + "上麦" : "同意了" + uid + "的连麦");
            case 2:
            case 8:
                return uid + "已上麦";
            case -1:
                return byUid ? uid + "取消了连麦申请" : host + "取消了对" + uid + "的连麦邀请";
            case -2:
                return byUid ? uid + "拒绝了" + host + "的连麦邀请" : host + "拒绝了" + uid + "的连麦申请";
            default:
                return byUid ? uid + "挂断了连麦" : host + "挂断了与" + uid + "的连麦";
        }
    }

    static void end(Store.LinkMic m, int by) {
        if (m.status <= Store.LinkMic.CONNECTED) {
            m.status = Store.LinkMic.ENDED;
            m.hangupBy = by;
        }
    }

    /** Ends the user's sessions with the host (leaving the room, told to the room as its hang-up, or closing it). */
    static void endAll(Store s, int uid, int liveUid) {
        for (Store.LinkMic m : s.linkMics.values()) {
            if ((m.uid == uid || uid == 0) && m.liveUid == liveUid) {
                boolean open = m.status <= Store.LinkMic.CONNECTED;
                end(m, uid == 0 ? liveUid : uid);
                if (open && m.launchType != 3) {
                    broadcast(s, m, -4, 1, 1, false, m.hangupBy);
                }
            }
        }
    }

    /** LinkMicMessageInfo. */
    static Map<String, Object> info(Store s, Store.LinkMic m) {
        return Json.obj("id", m.id, "uid", String.valueOf(m.uid), "live_uid", String.valueOf(m.liveUid),
                "launch_type", m.launchType, "status", m.status, "link_mic_type", m.linkMicType,
                "is_not_disturb", s.user(m.uid).linkMicDisturb, "user", Views.livePlayer(s.user(m.uid)));
    }

    /** LinkMicInfo of the room: the host and its connected peers, with where they push, link and pull. */
    static Map<String, Object> roomInfo(Store s, Store.Live live) {
        List<Object> peers = new ArrayList<>();
        for (Store.LinkMic m : s.linkMics.values()) {
            if (m.liveUid == live.hostUid && m.status == Store.LinkMic.CONNECTED) {
                peers.add(peer(s, live, String.valueOf(m.uid), m.slot));
            }
        }
        return Json.obj("live_info", peer(s, live, String.valueOf(live.hostUid), 0), "user_list", peers);
    }

    /** LinkMicPeerInfo: the room's push, link and pull (enc) bases on this server's host and the node choices. */
    static Map<String, Object> peer(Store s, Store.Live live, String uid, int slot) {
        String host = "rtmp://" + s.baseUrl.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "");
        return Json.obj("uid", uid, "slot", slot, "room_id", live.seq, "pushUrl", host + "/push",
                "linkUrl", host + "/link", "encUrl", host + "/enc", "push_ndselect", PUSH_NODE, "pull_ndselect", PULL_NODE);
    }
}
