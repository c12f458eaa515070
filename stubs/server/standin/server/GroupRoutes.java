// Stand-in for the app's backend: chat groups (group/). Creating one (its NIM team id is
// netease_tid), the groups one owns and joined, members and managers, adding and removing members
// (the owner and managers; anyone may leave), renaming, a new image, deleting. A user's group role
// (its limits, shown on the group screens) is a VIP's or the ordinary one.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GroupRoutes {
    private static final int PAGE = 20;

    private GroupRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("group/get_list", c -> {
            List<Object> from = new ArrayList<>();
            List<Object> to = new ArrayList<>();
            for (Store.Group g : s.groups.values()) {
                if (g.owner == c.user.uid) {
                    from.add(item(g));
                } else if (g.members.contains(c.user.uid)) {
                    to.add(item(g));
                }
            }
            return Json.ok("fromlist", from, "tolist", to);
        });

        r.user("group/add", c -> {
            if (c.str("name").trim().isEmpty()) {
                return Json.fail(1, "群名称不能为空");
            }
            Store.Group g = new Store.Group(s.newId(), c.user.uid);
            g.name = c.str("name").trim();
            g.avatar = c.has("fs") ? c.list("fs").get(0) : c.user.avatar;
            g.members.add(c.user.uid);
            s.groups.put(g.id, g);
            return Json.ok("info", group(s, g, c.user));
        });

        r.user("group/get_imploded", c -> {
            Store.Group g = s.groups.get(c.integer("id", 0));
            if (g == null) {
                return Json.fail(1, "群不存在");
            }
            return Json.ok("group", group(s, g, c.user));
        });

        r.user("group/get_user", c -> {
            Store.Group g = s.groups.get(c.integer("group_id", 0));
            if (g == null) {
                return Json.fail(1, "群不存在");
            }
            List<Object> list = new ArrayList<>();
            for (int uid : g.members) {
                if (matches(s.user(uid), c.str("keyword"))) {
                    list.add(member(s, g, uid));
                }
            }
            return Json.ok("list", Json.page(list, c.page(), PAGE));
        });

        // The user's fans; those not in the group yet (whom the group can take in) have uid 0.
        r.user("group/get_user_fans", c -> {
            Store.Group g = s.groups.get(c.integer("group_id", 0));
            if (g == null) {
                return Json.fail(1, "群不存在");
            }
            List<Object> list = new ArrayList<>();
            for (int uid : s.fansOf(c.user.uid)) {
                if (matches(s.user(uid), c.str("keyword"))) {
                    Map<String, Object> fan = member(s, g, uid);
                    fan.put("uid", g.members.contains(uid) ? uid : 0);
                    list.add(fan);
                }
            }
            return Json.ok("list", Json.page(list, c.page(), PAGE));
        });

        r.user("group/add_user", c -> {
            Store.Group g = s.groups.get(c.integer("group_id", 0));
            if (g == null || !canManage(g, c.user.uid)) {
                return Json.fail(1, "没有权限");
            }
            for (String uid : c.list("uids")) {
                if (s.user(Integer.parseInt(uid)) != null) {
                    g.members.add(Integer.parseInt(uid));
                }
            }
            return Json.ok();
        });

        r.user("group/del_user", c -> {
            Store.Group g = s.groups.get(c.integer("group_id", 0));
            if (g == null) {
                return Json.fail(1, "群不存在");
            }
            List<String> uids = c.has("uids") ? c.list("uids") : c.list("uid");
            for (String u : uids) {
                int uid = Integer.parseInt(u);
                boolean self = uid == c.user.uid;
                if (uid == g.owner || (!self && !canManage(g, c.user.uid))
                        || (!self && g.managers.contains(uid) && g.owner != c.user.uid)) {
                    return Json.fail(1, "没有权限");
                }
                g.members.remove(uid);
                g.managers.remove(uid);
            }
            return Json.ok();
        });

        r.user("group/edit_user_manage", c -> {
            Store.Group g = s.groups.get(c.integer("group_id", 0));
            if (g == null || g.owner != c.user.uid) {
                return Json.fail(1, "只有群主可以设置管理员");
            }
            for (String u : c.list("uids")) {
                int uid = Integer.parseInt(u);
                if (g.members.contains(uid)) {
                    if (c.integer("manage", 1) == 1) {
                        g.managers.add(uid);
                    } else {
                        g.managers.remove(uid);
                    }
                }
            }
            return Json.ok();
        });

        r.user("group/del", c -> {
            Store.Group g = s.groups.get(c.integer("id", 0));
            if (g == null || g.owner != c.user.uid) {
                return Json.fail(1, "只有群主可以解散群");
            }
            s.groups.remove(g.id);
            return Json.ok();
        });

        r.user("group/edit_image", c -> {
            Store.Group g = s.groups.get(c.integer("id", 0));
            if (g == null || !canManage(g, c.user.uid) || !c.has("fs")) {
                return Json.fail(1, "没有权限");
            }
            g.avatar = c.list("fs").get(0);
            return Json.ok();
        });

        r.user("group/edit_name", c -> {
            Store.Group g = s.groups.get(c.integer("id", 0));
            if (g == null || !canManage(g, c.user.uid) || c.str("name").trim().isEmpty()) {
                return Json.fail(1, "没有权限");
            }
            g.name = c.str("name").trim();
            return Json.ok();
        });
    }

    private static boolean canManage(Store.Group g, int uid) {
        return g.owner == uid || g.managers.contains(uid);
    }

    private static boolean matches(Store.User u, String keyword) {
        return keyword.trim().isEmpty() || u.nickname.contains(keyword.trim()) || String.valueOf(u.uid).equals(keyword.trim());
    }

    static String teamId(Store.Group g) {
        return "team" + g.id;
    }

    private static Map<String, Object> item(Store.Group g) {
        return Json.obj("id", g.id, "name", g.name, "image", g.avatar, "netease_tid", teamId(g));
    }

    /** 1 owner (群主), 2 manager (管理员), 3 member (普通成员), as the app reads them. */
    private static int role(Store.Group g, int uid) {
        return g.owner == uid ? 1 : g.managers.contains(uid) ? 2 : 3;
    }

    /** The user's group role (GroupRoleInfo): a VIP's, else the ordinary one. */
    static Map<String, Object> groupRole(Store s, Store.User u) {
        int id = u.vipUntil > System.currentTimeMillis() ? 2 : 1;
        int[] role = s.groupRoles.get(id);
        return Json.obj("id", id, "max_number", role[0], "max_manager", role[1], "max_from", role[2]);
    }

    private static Map<String, Object> member(Store s, Store.Group g, int uid) {
        return Json.obj("uid", uid, "role", role(g, uid), "user", Views.brief(s.user(uid)));
    }

    private static Map<String, Object> group(Store s, Store.Group g, Store.User viewer) {
        Map<String, Object> m = item(g);
        m.put("idx", String.valueOf(g.id));
        m.put("users", g.members.size());
        Map<String, Object> owner = Views.brief(s.user(g.owner));
        owner.put("group_role", groupRole(s, s.user(g.owner)));
        m.put("user", owner);
        if (g.members.contains(viewer.uid)) {
            m.put("group_user", member(s, g, viewer.uid));
        }
        return m;
    }
}
