// Stand-in for the app's backend: turning the credits received from gifts into gold (type 2, by the
// preload "exchange" options) or into cash to an Alipay account (type 1, 100 credits a yuan; the
// payout stays pending), and the list of those exchanges.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WalletRoutes {
    private static final int PAGE = 20;
    private static final int CREDITS_PER_YUAN = 100;

    private WalletRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("user/add_exchange", c -> {
            Store.User u = c.user;
            if (c.integer("type", 1) == 2) {
                int[] option = s.exchanges.get(c.integer("id", 0));
                if (option == null) {
                    return Json.fail(1, "兑换选项不存在");
                }
                if (u.credits < option[0]) {
                    return Json.fail(1, "积分不足");
                }
                u.credits -= option[0];
                u.gold += option[1];
                s.exchangeLog.add(new long[]{u.uid, option[0], option[1], 0, 20, 2, System.currentTimeMillis()});
                return UserRoutes.self(s, u);
            }
            int rmb = c.integer("rmb", 0);
            if (c.str("alipay").trim().isEmpty() || c.str("name").trim().isEmpty()) {
                return Json.fail(1, "请填写支付宝账号和姓名");
            }
            if (rmb <= 0) {
                return Json.fail(1, "请输入提现金额");
            }
            long credits = (long) rmb * CREDITS_PER_YUAN;
            if (u.credits < credits) {
                return Json.fail(1, "可提现金额不足");
            }
            u.credits -= credits;
            u.alipay = c.str("alipay").trim();
            u.alipayName = c.str("name").trim();
            s.exchangeLog.add(new long[]{u.uid, credits, 0, rmb, 0, 1, System.currentTimeMillis()});
            Map<String, Object> m = UserRoutes.self(s, u);
            m.put("msg", "提现申请已提交");
            return m;
        });

        r.user("user/get_exchange", c -> {
            List<Object> mine = new ArrayList<>();
            for (long[] e : s.exchangeLog) {
                if (e[0] == c.user.uid) {
                    mine.add(0, Json.obj("credits", e[1], "gold", e[2], "rmb", e[3], "status", e[4], "type", e[5],
                            "dateline", Views.date(e[6])));
                }
            }
            return Json.ok("list", Json.page(mine, c.page(), PAGE));
        });
    }

    /** The wallet part of the self "judge": exchanging is open to all; a withdrawal needs 1 yuan. */
    static java.util.Map<String, Object> judge(Store.User u) {
        return Json.obj("add_exchange", true, "add_exchange_2", true, "add_exchange_2_msg", "",
                "add_exchange_1", true, "add_exchange_1_msg", "",
                "add_exchange_1_range", 1, "add_exchange_1_range_msg", "满1元才能提现",
                "add_exchange_1_certification", false, "add_exchange_1_certification_msg", "",
                // the identity check asks for a photo (user/edit_certification and add_certification need image_1)
                "certification", true);
    }

    /** The preload "exchange" list. */
    static List<Object> options(Store s) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : s.exchanges.entrySet()) {
            out.add(Json.obj("id", e.getKey(), "credits", e.getValue()[0], "gold", e.getValue()[1]));
        }
        return out;
    }
}
