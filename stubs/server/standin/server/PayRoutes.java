// Stand-in for the app's backend: recharging (pay/). The recharge options and VIP plans, orders for
// Alipay and WeChat Pay (gold or VIP) and the order list. An order stays unpaid: the payment SDK
// stand-ins answer unpaid and nothing here marks it paid (BackendServer.confirmPayment does, for
// tests only); a paid VIP order makes the user VIP (role 2) for the plan's days.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class PayRoutes {
    private static final int PAGE = 10;

    private PayRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("pay/recharge", c -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, int[]> e : s.recharges.entrySet()) {
                list.add(Json.obj("id", e.getKey(), "fee", e.getValue()[0], "gold", e.getValue()[1]));
            }
            return UserRoutes.self(s, c.user, "gold", c.user.gold, "list", list);
        });

        r.user("pay/orders", c -> alipay(s, c, order(s, c, "alipay")));
        r.user("pay/orders_vip", c -> alipay(s, c, vipOrder(s, c, "alipay")));
        r.user("pay/orders_weixin", c -> weixin(s, c, order(s, c, "weixin")));
        r.user("pay/orders_weixin_vip", c -> weixin(s, c, vipOrder(s, c, "weixin")));

        // The free trial (a plan of fee 0), once per user.
        r.user("pay/try_vip", c -> {
            int[] plan = s.vips.get(c.integer("id", 0));
            if (plan == null || plan[0] != 0) {
                return Json.fail(1, "试用选项不存在");
            }
            if (c.user.vipTried) {
                return Json.fail(1, "您已试用过VIP");
            }
            c.user.vipTried = true;
            c.user.vipUntil = Math.max(c.user.vipUntil, System.currentTimeMillis()) + plan[1] * 86400000L;
            return UserRoutes.self(s, c.user);
        });

        r.user("pay/get_orders", c -> {
            List<Store.Order> mine = new ArrayList<>();
            for (Store.Order o : s.orders.values()) {
                if (o.uid == c.user.uid) {
                    mine.add(0, o);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Store.Order o : Json.page(mine, c.page(), PAGE)) {
                list.add(Json.obj("dateline", Views.date(o.time), "fee", o.fee, "gold", o.gold,
                        "status", o.paid ? "充值成功" : "未付款"));
            }
            return Json.ok("list", list);
        });
    }

    private static Store.Order order(Store s, Call c, String channel) {
        int[] option = s.recharges.get(c.integer("id", 0));
        if (option == null) {
            return null;
        }
        Store.Order o = new Store.Order(s.newId(), c.user.uid, option[0], option[1], channel);
        s.orders.put(o.id, o);
        return o;
    }

    /** A VIP order for plan id; the free trial (fee 0) is not sold. */
    private static Store.Order vipOrder(Store s, Call c, String channel) {
        int[] plan = s.vips.get(c.integer("id", 0));
        if (plan == null || plan[0] == 0) {
            return null;
        }
        Store.Order o = new Store.Order(s.newId(), c.user.uid, plan[0], 0, channel);
        o.vipDays = plan[1];
        s.orders.put(o.id, o);
        return o;
    }

    /** The preload "recharge_vip" list (RechargeVip). */
    static List<Object> vipPlans(Store s) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : s.vips.entrySet()) {
            out.add(Json.obj("id", e.getKey(), "fee", e.getValue()[0], "limit", e.getValue()[1],
                    "discount", e.getValue()[2]));
        }
        return out;
    }

    private static Object alipay(Store s, Call c, Store.Order o) {
        if (o == null) {
            return Json.fail(1, "充值选项不存在");
        }
        return Json.ok("ali", "out_trade_no=" + o.id + "&total_amount=" + o.fee + "&subject=" + (o.vipDays > 0 ? o.vipDays + "天VIP" : o.gold + "金币"));
    }

    private static Object weixin(Store s, Call c, Store.Order o) {
        if (o == null) {
            return Json.fail(1, "充值选项不存在");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        return Json.ok("weixin", Json.obj("prepay_id", "wx" + o.id, "nonce_str", nonce,
                "sign", Integer.toHexString((o.id + nonce).hashCode()), "time", String.valueOf(o.time / 1000)));
    }

    /** Marks the order paid and credits its gold; false when unknown or already paid. */
    static boolean confirm(Store s, int orderId) {
        Store.Order o = s.orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        Store.User u = s.user(o.uid);
        u.gold += o.gold;
        if (o.vipDays > 0) {
            u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + o.vipDays * 86400000L;
        }
        return true;
    }
}
