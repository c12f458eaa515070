// Stand-in for the app's backend: families. Founding one (the owner's phone checked by an SMS code
// of type 4; the banks to choose from), editing it, applying (with the tips shown) and inviting,
// agreeing, the family lists and the family pages (family/ tags: 1 everyone, 2 on air now).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FamilyRoutes {
    private static final int PAGE = 20;

    private FamilyRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("user/add_family", c -> {
            if (s.familyOf(c.user) != null) {
                return Json.fail(1, "你已加入家族");
            }
            if (c.str("name").trim().isEmpty()) {
                return Json.fail(1, "家族名称不能为空");
            }
            String code = s.smsCodes.get(c.str("mobile"));
            if (code == null || !code.equals(c.str("code"))) {
                return Json.fail(1, "验证码错误");
            }
            s.smsCodes.remove(c.str("mobile"));
            Store.Family f = new Store.Family(c.user.uid);
            edit(f, c);
            f.members.add(c.user.uid);
            s.families.put(f.uid, f);
            c.user.familyUid = f.uid;
            return Json.ok("info", Views.userFamily(s, f, c.user));
        });

        r.user("user/edit_family", c -> {
            Store.Family f = s.families.get(c.user.uid);
            if (f == null) {
                return Json.fail(1, "只有族长可以编辑家族");
            }
            edit(f, c);
            return Json.ok("info", Views.userFamily(s, f, c.user));
        });

        r.user("user/get_family", c -> {
            Store.Family f = s.families.get(c.integer("uid", 0));
            if (f == null) {
                Store.User u = s.user(c.integer("uid", 0));
                f = u == null ? null : s.familyOf(u);
            }
            if (f == null) {
                return Json.fail(1, "家族不存在");
            }
            return Json.ok("info", Views.family(s, f, c.user), "tag", tags());
        });

        r.user("user/add_family_apply", c -> {
            Store.Family f = s.families.get(c.integer("family_uid", 0));
            if (f == null) {
                return Json.fail(1, "家族不存在");
            }
            if (s.familyOf(c.user) != null) {
                return Json.fail(1, "你已加入家族");
            }
            f.applies.put(c.user.uid, c.str("reason"));
            Broadcasts.familyApply(s, f, c.user, c.str("reason"));
            return Json.ok();
        });

        r.user("user/agree_family_apply", c -> {
            Store.Family f = s.families.get(c.user.uid);
            int uid = c.integer("uid", 0);
            if (f == null || !f.applies.containsKey(uid)) {
                return Json.fail(1, "申请不存在");
            }
            f.applies.remove(uid);
            return join(s, f, s.user(uid));
        });

        r.user("user/add_family_invite", c -> {
            Store.Family f = s.families.get(c.user.uid);
            Store.User u = s.user(c.integer("uid", 0));
            if (f == null) {
                return Json.fail(1, "只有族长可以邀请");
            }
            if (u == null) {
                return Json.fail(1, "用户不存在");
            }
            if (s.familyOf(u) != null) {
                return Json.fail(1, "对方已加入家族");
            }
            f.invites.put(u.uid, c.str("reason"));
            return Json.ok("info", Json.obj("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "status", 0));
        });

        r.user("user/agree_family_invite", c -> {
            Store.Family f = s.families.get(c.integer("family_uid", 0));
            if (f == null || !f.invites.containsKey(c.user.uid)) {
                return Json.fail(1, "邀请不存在");
            }
            f.invites.remove(c.user.uid);
            return join(s, f, c.user);
        });

        // The owner sees the applications to the family; anyone else the invitations received.
        r.user("user/get_family_invite", c -> {
            List<Object> list = new ArrayList<>();
            Store.Family own = s.families.get(c.user.uid);
            if (own != null) {
                for (int uid : own.applies.keySet()) {
                    Store.User u = s.user(uid);
                    list.add(Json.obj("uid", uid, "nickname", u.nickname, "avatar", u.avatar, "status", 0));
                }
            } else {
                for (Store.Family f : s.families.values()) {
                    if (f.invites.containsKey(c.user.uid)) {
                        list.add(Json.obj("uid", f.uid, "nickname", f.name, "avatar", f.avatar, "status", 0));
                    }
                }
            }
            return Json.ok("list", Json.page(list, c.page(), PAGE), "successful_msg", "");
        });

        r.user("user/get_family_list", c -> {
            String keyword = c.str("keyword").trim();
            List<Object> list = new ArrayList<>();
            for (Store.Family f : s.families.values()) {
                if (keyword.isEmpty() || f.name.contains(keyword) || String.valueOf(f.uid).equals(keyword)) {
                    list.add(Views.family(s, f, c.user));
                }
            }
            return Json.ok("list", Json.page(list, c.page(), PAGE));
        });

        r.open("family/get_tag", c -> Json.ok("list", tags()));

        r.open("plugin/bank", c -> Json.ok("bank", new ArrayList<>(s.banks)));

        r.open("plugin/family_prompt", c -> Json.ok("prompt", new ArrayList<>(s.familyPrompts)));

        // The members of the family uid (tag 2: those on air), as LiveInfo rows.
        r.open("family/get_person", c -> {
            Store.Family f = s.families.get(c.integer("uid", 0));
            if (f == null) {
                return Json.fail(1, "家族不存在");
            }
            List<Object> list = new ArrayList<>();
            for (int uid : f.members) {
                Store.Live live = s.lives.get(uid);
                if (live != null) {
                    list.add(Views.live(s, live));
                } else if (c.integer("tag_id", 1) != 2) {
                    Store.User u = s.user(uid);
                    list.add(Json.obj("uid", uid, "cover", u.avatar, "is_live", false, "user", Views.livePlayer(u)));
                }
            }
            return Json.ok("list", Json.page(list, c.page(), PAGE), "bar", new ArrayList<>());
        });

        r.open("family/get_site", c -> {
            List<Object> list = new ArrayList<>();
            for (Store.Family f : s.families.values()) {
                Map<String, Object> m = Views.family(s, f, c.user);
                if (c.integer("tag_id", 1) != 2 || (Integer) m.get("lives_now") > 0) {
                    list.add(m);
                }
            }
            return Json.ok("list", Json.page(list, c.page(), PAGE), "bar", new ArrayList<>());
        });
    }

    private static List<Object> tags() {
        List<Object> list = new ArrayList<>();
        list.add(Json.obj("id", 1, "name", "全部"));
        list.add(Json.obj("id", 2, "name", "直播中"));
        return list;
    }

    private static void edit(Store.Family f, Call c) {
        if (c.has("name")) {
            f.name = c.str("name");
        }
        if (c.params.containsKey("slogan")) {
            f.slogan = c.str("slogan");
        }
        if (c.params.containsKey("notice")) {
            f.notice = c.str("notice");
        }
        if (c.has("fs")) {
            f.avatar = c.list("fs").get(0);
        }
        if (c.has("mobile")) {
            f.mobile = c.str("mobile");
        }
        if (c.params.containsKey("bank_name")) {
            f.bankName = c.str("bank_name");
        }
        if (c.params.containsKey("bank_branch")) {
            f.bankBranch = c.str("bank_branch");
        }
        if (c.params.containsKey("bank_card")) {
            f.bankCard = c.str("bank_card");
        }
    }

    private static Object join(Store s, Store.Family f, Store.User u) {
        if (s.familyOf(u) != null) {
            return Json.fail(1, "已加入家族");
        }
        f.members.add(u.uid);
        u.familyUid = f.uid;
        return Json.ok();
    }
}
