// Stand-in for the app's backend: invitations to activities (active/). A chat's date card (tool 10)
// goes with an invitation of its sender's activity to its receiver (the tool message carries the
// activity's and the invitation's ids). The receiver accepts it (joins the activity; the card's
// dealing is then agreed through user/agree_dealing) or deletes it (the card's dealing is rejected:
// the gold goes back to its sender).
package standin.server;

final class ActiveRoutes {
    private ActiveRoutes() {
    }

    static void register(BackendServer.Routes r, Store s) {
        // id: the invitation; active_id its activity; dealing_id the date card that brought it
        r.user("active/agree_invite", c -> {
            Store.Active a = invitedTo(s, c);
            if (a == null) {
                return Json.fail(1, "邀请不存在");
            }
            a.invites.remove(c.integer("id", 0));
            a.agreed.add(c.user.uid);
            return Json.ok();
        });

        r.user("active/del_invite", c -> {
            Store.Active a = invitedTo(s, c);
            if (a == null) {
                return Json.fail(1, "邀请不存在");
            }
            a.invites.remove(c.integer("id", 0));
            for (Store.Dealing d : s.dealings) {
                if (d.id == c.integer("dealing_id", 0) && d.fromUid == a.uid && d.toUid == c.user.uid && d.status == 0) {
                    DealingRoutes.settle(s, d, 2);
                }
            }
            return Json.ok();
        });
    }

    /** The activity of active_id whose open invitation id is the caller's, or null. */
    private static Store.Active invitedTo(Store s, Call c) {
        Store.Active a = s.actives.get(c.integer("active_id", 0));
        return a != null && Integer.valueOf(c.user.uid).equals(a.invites.get(c.integer("id", 0))) ? a : null;
    }
}
