// Stand-in for the app's backend: the home screen's routes under home/. The tabs are the server's
// home tags; each tab lists the rooms open on the server (opened by live/add): "热门" by viewers,
// "最新" newest first, "附近" by distance from the user, any other tab in opening order. Each tab's
// type says which page shows it: "multi" (home/get_multi), "section" (home/get_single: the rooms in
// the user's city, then, once those run out, a grid per other city), any other a home/get_single list.
// The tags, their templates, menus and banners are in home_tags.json (HomeTags).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomeRoutes {
    private static final int PAGE = 20;

    private HomeRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.open("home/get_tag", c -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, String> t : s.homeTags.entrySet()) {
                list.add(Json.obj("id", t.getKey(), "name", t.getValue(), "menu", HomeTags.menu(s, t.getKey()),
                        "type", s.homeTagTypes.getOrDefault(t.getKey(), "single")));
            }
            return Json.ok("list", list);
        });

        // One section per page: the tab's rooms of that page, as a two-column grid.
        r.open("home/get_multi", c -> {
            Map<String, Object> section = section(s, c, 2);
            List<Object> list = new ArrayList<>();
            if (HomeTags.transverse(s, c) != null) {
                list.add(HomeTags.transverse(s, c));
            }
            if (!((List<?>) section.get("livelist")).isEmpty()) {
                list.add(section);
            }
            return Json.ok("bar", HomeTags.bar(s, c), "list", list);
        });

        // The tab as one single-column list; a "section" tab lists the user's city, then the other cities.
        r.open("home/get_single", c -> {
            if (!"section".equals(s.homeTagTypes.get(c.integer("tag_id", 0))) || c.user == null) {
                return Json.ok("info", section(s, c, 1), "bar", HomeTags.bar(s, c), "list", new ArrayList<>());
            }
            List<Store.Live> here = new ArrayList<>();
            Map<String, List<Store.Live>> others = new LinkedHashMap<>();
            for (Store.Live l : rooms(s, c)) {
                if (l.city.equals(c.user.city)) {
                    here.add(l);
                } else {
                    others.computeIfAbsent(l.city, k -> new ArrayList<>()).add(l);
                }
            }
            List<Object> list = new ArrayList<>();
            if (c.page() * PAGE >= here.size()) {
                for (Map.Entry<String, List<Store.Live>> e : others.entrySet()) {
                    list.add(info(s, e.getKey().isEmpty() ? "其他" : e.getKey(), 2, e.getValue(), e.getValue().size()));
                }
            }
            return Json.ok("info", info(s, c.user.city, 1, Json.page(here, c.page(), PAGE), here.size()),
                    "bar", HomeTags.bar(s, c), "list", list);
        });

        r.user("home/add_follow", c -> {
            for (String uid : c.list("follow_uids")) {
                Store.User other = s.user(Integer.parseInt(uid));
                if (other != null && other != c.user) {
                    s.following(c.user.uid).add(other.uid);
                }
            }
            // the tag's page again (HomeSingleModule): the followed rooms now
            return Json.ok("info", section(s, c, 1), "bar", HomeTags.bar(s, c), "list", new ArrayList<>());
        });
    }

    /** HomeInfo of the tab's rooms on the requested page. */
    private static Map<String, Object> section(Store s, Call c, int line) {
        List<Store.Live> rooms = rooms(s, c);
        Map<String, Object> m = info(s, s.homeTags.getOrDefault(c.integer("tag_id", 0), ""),
                ((Number) HomeTags.get(s, c, "line", line)).intValue(), Json.page(rooms, c.page(), PAGE), rooms.size());
        m.put("template", HomeTags.template(s, c));
        m.put("waterfall", HomeTags.get(s, c, "waterfall", false));
        return m;
    }

    /** The rooms open on the server in the order of the tab tag_id. */
    private static List<Store.Live> rooms(Store s, Call c) {
        String name = s.homeTags.getOrDefault(c.integer("tag_id", 0), "");
        List<Store.Live> rooms = new ArrayList<>(s.lives.values());
        if ("热门".equals(name)) {
            rooms.sort(Comparator.comparingInt((Store.Live l) -> l.viewers.size()).reversed());
        } else if ("最新".equals(name)) {
            Collections.reverse(rooms);
        } else if ("附近".equals(name) && c.user != null) {
            final Store.User u = c.user;
            rooms.sort(Comparator.comparingDouble(l -> LiveRoutes.distanceKm(u.lat, u.lng, l.lat, l.lng)));
        }
        return HomeTags.filter(s, c, rooms);
    }

    /** HomeInfo named name of the rooms shown, out of total. */
    private static Map<String, Object> info(Store s, String name, int line, List<Store.Live> shown, int total) {
        List<Object> lives = new ArrayList<>();
        for (Store.Live l : shown) {
            lives.add(Views.live(s, l));
        }
        return Json.obj("template", "NORMAL", "line", line, "name", name, "numerical", total + "个直播",
                "waterfall", false, "is_show_name", line != 1, "parameters", "", "livelist", lives);
    }
}
