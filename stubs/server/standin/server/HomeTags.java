// Stand-in for the app's backend: the home tags as home_tags.json (beside this file) describes
// them, each with its page type, template, columns, waterfall, filter menu and banners. A banner
// "live" is the most watched open room of a host with an avatar (its picture), one "tag|id" opens
// that tag's page (its "image", or a plain placeholder picture of its "colour"); the menu's value
// (arg1) keeps the rooms whose host has that gender (0 all); a "follow" tag lists the open rooms
// of the hosts the user follows, or, while there are none, recommends the others (RECOMMEND).
package standin.server;

import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class HomeTags {
    private HomeTags() {
    }

    /** Reads home_tags.json into the store's home tags. */
    static void load(Store s) {
        try (Reader in = new InputStreamReader(HomeTags.class.getResourceAsStream("home_tags.json"),
                StandardCharsets.UTF_8)) {
            List<Map<String, Object>> tags = Json.GSON.fromJson(in, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            for (Map<String, Object> t : tags) {
                int id = ((Number) t.get("id")).intValue();
                s.homeTags.put(id, (String) t.get("name"));
                s.homeTagTypes.put(id, (String) t.get("type"));
                s.homeTagData.put(id, t);
            }
        } catch (Exception e) {
            throw new IllegalStateException("home_tags.json: " + e, e);
        }
    }

    static Object get(Store s, Call c, String key, Object fallback) {
        Map<String, Object> t = s.homeTagData.get(c.integer("tag_id", 0));
        return t == null || t.get(key) == null ? fallback : t.get(key);
    }

    static Object menu(Store s, int tagId) {
        Map<String, Object> t = s.homeTagData.get(tagId);
        return t == null || t.get("menu") == null ? new ArrayList<>() : t.get("menu");
    }

    /** Whether the tag recommends rooms to follow: a follow tag while the user follows no open room. */
    static boolean recommend(Store s, Call c) {
        if (!Boolean.TRUE.equals(get(s, c, "follow", false))) {
            return false;
        }
        for (Store.Live l : s.lives.values()) {
            if (c.user != null && s.isFollowing(c.user.uid, l.hostUid)) {
                return false;
            }
        }
        return true;
    }

    static String template(Store s, Call c) {
        return recommend(s, c) ? "RECOMMEND" : (String) get(s, c, "template", "NORMAL");
    }

    /** The tag's rooms out of all: by the menu's gender, by the follows. */
    static List<Store.Live> filter(Store s, Call c, List<Store.Live> rooms) {
        int gender = c.integer("arg1", 0);
        boolean follow = Boolean.TRUE.equals(get(s, c, "follow", false));
        boolean recommend = recommend(s, c);
        List<Store.Live> out = new ArrayList<>();
        for (Store.Live l : rooms) {
            boolean mine = c.user != null && l.hostUid == c.user.uid;
            if ((gender == 0 || s.user(l.hostUid).gender == gender) && (!follow
                    || (recommend ? !mine : s.isFollowing(c.user.uid, l.hostUid)))) {
                out.add(l);
            }
        }
        return out;
    }

    /** The tag's banners (ItemEntity). */
    static List<Object> bar(Store s, Call c) {
        List<Object> out = new ArrayList<>();
        for (Object o : (List<?>) get(s, c, "bar", new ArrayList<>())) {
            String parameters = (String) ((Map<?, ?>) o).get("parameters");
            if ("live".equals(parameters)) {
                Store.Live top = top(s);
                if (top != null) {
                    Store.User host = s.user(top.hostUid);
                    out.add(Json.obj("image", host.avatar, "parameters",
                            "live|" + top.hostUid + "," + top.rtmp(s.baseUrl) + "," + host.avatar));
                }
            } else {
                Object image = ((Map<?, ?>) o).get("image");
                Object colour = ((Map<?, ?>) o).get("colour");
                if (image == null && colour != null) { // a plain placeholder picture of that colour
                    String id = "banner-" + colour;
                    if (!s.files.containsKey(id)) {
                        try {
                            s.files.put(id, new Store.StoredFile("banner.png", "image/png",
                                    MagicEmotes.picture(Integer.parseInt((String) colour, 16), "png")));
                        } catch (java.io.IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    image = s.fileUrl(id);
                }
                out.add(Json.obj("image", image, "parameters", parameters));
            }
        }
        return out;
    }

    /** The most watched open room whose host has an avatar (the banner's picture), or null. */
    static Store.Live top(Store s) {
        return s.lives.values().stream().filter(l -> !s.user(l.hostUid).avatar.isEmpty())
                .max(Comparator.comparingInt(l -> l.viewers.size())).orElse(null);
    }

    /** The multi page's recommendation strip (template TRANSVERSE) of the most watched rooms, or null. */
    static Map<String, Object> transverse(Store s, Call c) {
        if (!Boolean.TRUE.equals(get(s, c, "transverse", false)) || c.page() > 1 || s.lives.isEmpty()) {
            return null;
        }
        List<Store.Live> rooms = new ArrayList<>(s.lives.values());
        rooms.sort(Comparator.comparingInt((Store.Live l) -> l.viewers.size()).reversed());
        List<Object> lives = new ArrayList<>();
        for (Store.Live l : Json.page(rooms, 1, 10)) {
            lives.add(Views.live(s, l));
        }
        return Json.obj("template", "TRANSVERSE", "line", 1, "name", "推荐", "numerical", "USERS",
                "waterfall", false, "is_show_name", true, "parameters", "", "livelist", lives);
    }
}
