// Stand-in for the app's backend: a host asking to be recommended (live/add_apply_rec), the state
// live/add sends as `rec`, and the review's outcome, broadcast to the host's room (type 31).
package standin.server;

import java.util.Map;

final class RecommendRoutes {
    static final String LIMIT = "每个主播每周只能被推荐一次";
    private static final long WEEK = 7 * 86400000L;

    private RecommendRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("live/add_apply_rec", c -> {
            if (!s.lives.containsKey(c.user.uid)) {
                return Json.fail(1, "请先开始直播");
            }
            int status = status(c.user);
            if (status == 0) {
                return Json.fail(1, "申请审核中");
            }
            if (status == 1 || status == 3) {
                return Json.fail(1, LIMIT);
            }
            c.user.recStatus = 0;
            c.user.recFailReason = "";
            return Json.ok();
        });
    }

    /** 4 may apply, 0 under review, 1 passed (recommended from recDate), 2 refused, 3 recommended. */
    static int status(Store.User u) {
        long now = System.currentTimeMillis();
        if ((u.recStatus == 1 || u.recStatus == 3) && now - u.recDate > WEEK) {
            return 4;
        }
        return u.recStatus == 1 && now >= u.recDate ? 3 : u.recStatus;
    }

    /** RecommendInfo: shown to a host whose room is open. */
    static Map<String, Object> rec(Store s, Store.User u) {
        return Json.obj("audit_status", status(u), "fail_reason", u.recFailReason,
                "expire_date", Views.date(u.recDate), "apply_limit_text", LIMIT, "is_show", s.lives.containsKey(u.uid));
    }

    /** The review of the host's application: passed (recommended from inMillis on) or refused with reasons ("a;b"). */
    static void review(Store s, Store.User u, String failReason, long inMillis) {
        if (u.recStatus != 0) {
            return;
        }
        u.recStatus = failReason == null ? 1 : 2;
        u.recFailReason = failReason == null ? "" : failReason;
        u.recDate = System.currentTimeMillis() + inMillis;
        Store.Live live = s.lives.get(u.uid);
        if (live != null) {
            Map<String, Object> rec = rec(s, u);
            rec.remove("is_show");
            Broadcasts.recommend(s, live, u, rec);
        }
    }
}
