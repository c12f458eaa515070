// Stand-in for the app's backend: the friend circle (quan/). Posts with their image URLs, the lists
// (everyone's, one user's, the followed users'), a post with its comments and praises, commenting,
// praising, deleting. A post made "is_follow" is seen by its author's followers only.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the friend-circle handlers, which read and change the posts kept in the store and
 * answer with JSON. A post marked followers-only is readable only by its author and by users who
 * follow the author, and that check guards reading, commenting and praising. Lists are filtered,
 * turned newest first and served 20 to a page. A comment notifies the author each time, but a
 * praise does so only on the user's first praise of that post.
 */
final class QuanRoutes {
    private static final int PAGE = 20;

    private QuanRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        r.user("quan/add", c -> {
            List<String> images = c.list("fs");
            if (c.str("text").trim().isEmpty() && images.isEmpty()) {
                return Json.fail(1, "内容不能为空");
            }
            int max = s.setting.getOrDefault("quan_max", 9);
            if (images.size() > max) {
                return Json.fail(1, "最多" + max + "张图片");
            }
            Store.Post p = new Store.Post(s.newId(), c.user.uid);
            p.text = c.str("text");
            p.location = c.str("location");
            p.lat = c.dbl("lat", c.user.lat);
            p.lng = c.dbl("lng", c.user.lng);
            p.followersOnly = c.integer("is_follow", 0) == 1;
            p.images.addAll(images);
            s.posts.put(p.id, p);
            return UserRoutes.self(s, c.user, "info", Views.post(s, p, c.user));
        });

        // With uid: that user's posts; otherwise everyone's. Newest first.
        r.user("quan/get_list", c -> {
            int uid = c.integer("uid", 0);
            List<Object> list = new ArrayList<>();
            for (Store.Post p : Json.page(visible(s, c.user, uid, false), c.page(), PAGE)) {
                list.add(Views.post(s, p, c.user));
            }
            return Json.ok("list", list);
        });

        r.user("quan/get_follow", c -> {
            List<Object> list = new ArrayList<>();
            for (Store.Post p : Json.page(visible(s, c.user, 0, true), c.page(), PAGE)) {
                list.add(Views.post(s, p, c.user));
            }
            return Json.ok("list", list);
        });

        r.user("quan/get_imploded", c -> {
            Store.Post p = s.posts.get(c.integer("id", 0));
            if (p == null || !canSee(s, c.user, p)) {
                return Json.fail(1, "该动态已删除");
            }
            List<Object> comments = new ArrayList<>();
            for (Store.Comment cm : p.comments) {
                comments.add(Views.comment(s, cm));
            }
            return Json.ok("info", Views.post(s, p, c.user), "comment", comments, "praise", praises(s, p));
        });

        r.user("quan/del", c -> {
            Store.Post p = s.posts.get(c.integer("id", 0));
            if (p == null || p.uid != c.user.uid) {
                return Json.fail(1, "不能删除该动态");
            }
            s.posts.remove(p.id);
            return Json.ok();
        });

        r.user("quan/add_comment", c -> {
            Store.Post p = s.posts.get(c.integer("quan_id", 0));
            if (p == null || !canSee(s, c.user, p)) {
                return Json.fail(1, "该动态已删除");
            }
            if (c.str("text").trim().isEmpty()) {
                return Json.fail(1, "评论不能为空");
            }
            int reply = c.integer("reply_uid", 0);
            Store.Comment cm = new Store.Comment(s.newId(), p.id, c.user.uid, s.user(reply) == null ? 0 : reply,
                    c.str("text"));
            p.comments.add(cm);
            Broadcasts.quanNotice(s, p, c.user, "评论了你：" + cm.text);
            return Json.ok("info", Views.comment(s, cm));
        });

        // The comment's author or the post's author removes it.
        r.user("quan/del_comment", c -> {
            int id = c.integer("id", 0);
            for (Store.Post p : s.posts.values()) {
                for (Store.Comment cm : p.comments) {
                    if (cm.id == id) {
                        if (cm.uid != c.user.uid && p.uid != c.user.uid) {
                            return Json.fail(1, "不能删除该评论");
                        }
                        p.comments.remove(cm);
                        return Json.ok();
                    }
                }
            }
            return Json.fail(1, "该评论已删除");
        });

        r.user("quan/add_praise", c -> {
            Store.Post p = s.posts.get(c.integer("quan_id", 0));
            if (p == null || !canSee(s, c.user, p)) {
                return Json.fail(1, "该动态已删除");
            }
            if (p.praises.add(c.user.uid)) {
                Broadcasts.quanNotice(s, p, c.user, "赞了你");
            }
            return Json.ok("info", Views.praise(s, c.user.uid));
        });

        r.user("quan/del_praise", c -> {
            Store.Post p = s.posts.get(c.integer("quan_id", 0));
            if (p != null) {
                p.praises.remove(c.user.uid);
            }
            return Json.ok();
        });

        r.user("quan/get_praise", c -> {
            Store.Post p = s.posts.get(c.integer("quan_id", 0));
            if (p == null) {
                return Json.fail(1, "该动态已删除");
            }
            return Json.ok("list", praises(s, p));
        });
    }

    private static List<Object> praises(Store s, Store.Post p) {
        List<Object> out = new ArrayList<>();
        for (int uid : p.praises) {
            out.add(Views.praise(s, uid));
        }
        return out;
    }

    private static boolean canSee(Store s, Store.User viewer, Store.Post p) {
        return !p.followersOnly || p.uid == viewer.uid || s.isFollowing(viewer.uid, p.uid);
    }

    /** Newest first: uid's posts (uid != 0), the followed users' and own (followed), or all. */
    private static List<Store.Post> visible(Store s, Store.User viewer, int uid, boolean followed) {
        List<Store.Post> out = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            if ((uid != 0 && p.uid != uid)
                    || (followed && p.uid != viewer.uid && !s.isFollowing(viewer.uid, p.uid))
                    || !canSee(s, viewer, p) || s.blacklist(viewer.uid).contains(p.uid)) {
                continue;
            }
            out.add(0, p);
        }
        return out;
    }
}
