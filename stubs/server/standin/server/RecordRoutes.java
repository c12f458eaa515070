// Stand-in for the app's backend: replays. When a room ends its replay is stored as a friend-circle
// post of its host (quan_type 1) with the room's broadcasts as a message file named <begin>_<end>
// (ms) and a playlist for the player (one segment, the room's length); live/record_all_play opens one, live/record_all_del_quan
// deletes the replay of a room (its chat_id).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class RecordRoutes {
    private RecordRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("live/record_all_play", c -> {
            Store.Post p = post(s, c.integer("record_id", 0));
            if (p == null) {
                return Json.fail(1, "回放已删除");
            }
            Map<String, Object> live = Views.live(s, p.record.live);
            live.put("is_live", false);
            return Json.ok("follow", s.isFollowing(c.user.uid, p.uid), "live", live, "record_all", info(s, p));
        });

        r.user("live/record_all_del_quan", c -> {
            for (Store.Post p : s.posts.values()) {
                if (p.record != null && p.record.live.chatId().equals(c.str("chat_id"))) {
                    if (p.uid != c.user.uid) {
                        return Json.fail(1, "不能删除该回放");
                    }
                    s.posts.remove(p.id);
                    return Json.ok();
                }
            }
            return Json.fail(1, "回放已删除");
        });
    }

    /** Stores the replay of the room that ended, with its settlement; tells the settlement so. */
    static void store(Store s, Store.Live live, Map<String, Object> settle) {
        Store.Record rec = new Store.Record(s.newId(), live, settle);
        List<Object> messages = new ArrayList<>();
        for (String[] m : live.log) {
            messages.add(Json.obj("uuid", live.roomId() + "_" + messages.size(), "room_id", live.roomId(),
                    "from", m[1], "content", m[2], "timestamp", m[0]));
        }
        // served as files/<record id>/<begin>_<end>: the app reads the times from the URL's last part
        String name = rec.id + "/" + live.begin + "_" + rec.end;
        s.files.put(name, new Store.StoredFile(name, "application/json",
                Json.write(Json.obj("messages", messages)).getBytes(StandardCharsets.UTF_8)));
        rec.msgUrl = s.fileUrl(name);
        // one segment as long as the room was open (its picture a plain placeholder); ENDLIST: a replay, not a stream
        long length = rec.end - live.begin;
        rec.url = s.fileUrl(s.putFile(live.chatId() + ".m3u8", "application/vnd.apple.mpegurl",
                ("#EXTM3U\n#EXT-X-TARGETDURATION:" + (length + 999) / 1000 + "\n#EXTINF:" + length / 1000.0 + ",\n"
                        + s.fileUrl(s.putFile(live.chatId() + ".ts", "video/mp2t", new byte[0])) + "\n#EXT-X-ENDLIST\n")
                        .getBytes(StandardCharsets.UTF_8)));
        Store.Post p = new Store.Post(s.newId(), live.hostUid);
        p.text = live.title;
        p.location = live.city;
        p.lat = live.lat;
        p.lng = live.lng;
        p.record = rec;
        s.posts.put(p.id, p);
        settle.put("is_del_all_record", true);
        settle.put("all_record_text", "本场直播已生成回放，可在个人主页的直播中查看");
    }

    /** The post of the replay with this record id, or null. */
    private static Store.Post post(Store s, int recordId) {
        for (Store.Post p : s.posts.values()) {
            if (p.record != null && p.record.id == recordId) {
                return p;
            }
        }
        return null;
    }

    /** LiveRecordInfo of a replay's post; null for a plain post. */
    static Map<String, Object> info(Store s, Store.Post p) {
        if (p.record == null) {
            return null;
        }
        return Json.obj("id", p.record.id, "cover", s.user(p.uid).avatar, "url", p.record.url,
                "begin_live", p.record.live.begin, "msg_list", Collections.singletonList(p.record.msgUrl),
                "live_settle", p.record.settle);
    }
}
