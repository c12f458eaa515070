// Stand-in for the app's backend: all of its state, in memory. Users and their tokens, the SMS
// codes issued, the open live rooms, follows and blacklists, gift dealings, friend-circle posts,
// families, chat groups, activities and their invitations, the stored files and the server's catalogue (gifts, recharge options, group roles,
// home tags, version, bad words, assets, settings). The handlers compute every answer from it.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    public static final class User {
        public final int uid;
        String username = "";
        String passwordMd5 = "";
        String mobile = "";
        String nickname = "";
        String avatar = "";
        int gender;
        int age;
        long gold;
        long freeGold;
        /** Credits of the gifts received, less those exchanged (the account's sum_credits). */
        long credits;
        /** Gold spent. */
        long spent;
        String city = "";
        String province = "";
        double lat;
        double lng;
        String sign = "";
        String hobby = "";
        String job = "";
        String company = "";
        String school = "";
        String haunt = "";
        String bday = "";
        int height;
        int weight;
        String income = "";
        String marriage = "";
        String body = "";
        String parentUid = "";
        String familyParentUid = "";
        String queryToken = "";
        String udid = "";
        String qq = "";
        String weixin = "";
        String weibo = "";
        String qq2 = "";
        String weixin2 = "";
        String token;
        String neteaseToken;
        final long regdate = System.currentTimeMillis();
        long lastVisit = regdate;
        /** The family (its owner's uid) this user belongs to; 0 none. */
        int familyUid;
        boolean linkMicDisturb;
        /** Identity check: 0 none, 1 submitted (user/edit_certification), 20 passed. */
        int authStatus;
        String authDescribe = "";
        /** The Alipay account and name of the last cash withdrawal. */
        String alipay = "";
        String alipayName = "";
        /** VIP (role 2) until this time; 0 never. */
        long vipUntil;
        /** Whether the user had the free VIP trial (pay/try_vip, once). */
        boolean vipTried;
        /** Alipay certification: the sign issued by user/alipay_cert_sign, then passed. */
        String alipaySign;
        boolean alipayCertified;
        /** Asking to be recommended (RecommendRoutes): its status, the review's reasons, when recommended. */
        int recStatus = 4;
        String recFailReason = "";
        long recDate;
        final Map<String, Integer> settings = new LinkedHashMap<>();
        final List<Image> images = new ArrayList<>();
        /** Visitors of the profile, most recent last. */
        final LinkedHashSet<Integer> visitors = new LinkedHashSet<>();

        User(int uid) {
            this.uid = uid;
        }

        public int getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public long getGold() {
            return gold;
        }

        public String getNickname() {
            return nickname;
        }

        /** The grade: one level per 1000 gold spent, from 1. */
        int level() {
            return 1 + (int) (spent / 1000);
        }
    }

    static final class Image {
        final int id;
        final String url;

        Image(int id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    static final class Live {
        final int hostUid;
        final int seq;
        String title = "";
        String city = "";
        String province = "";
        double lat;
        double lng;
        boolean linkMic;
        final long begin = System.currentTimeMillis();
        final LinkedHashSet<Integer> viewers = new LinkedHashSet<>();
        final Set<Integer> everyone = new LinkedHashSet<>();
        final Set<Integer> managers = new LinkedHashSet<>();
        final Set<Integer> banned = new LinkedHashSet<>();
        /** Who shared the room (user/share_live). */
        final Set<Integer> sharers = new LinkedHashSet<>();
        long creditsEarned;
        int followsGained;
        /** The room's broadcasts {millis, from uid, gpmsg}, kept for its replay. */
        final List<String[]> log = new ArrayList<>();

        Live(int hostUid, int seq) {
            this.hostUid = hostUid;
            this.seq = seq;
        }

        String roomId() {
            return "room" + hostUid + "_" + seq;
        }

        String chatId() {
            return hostUid + "_" + seq;
        }

        String rtmp(String base) {
            return "rtmp://" + base.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "") + "/live/" + hostUid + "_" + seq;
        }
    }

    static final class Gift {
        final int id;
        final String name;
        final int fromGold;
        final int toCredits;
        /**
         * the app's gift mode: 0 a plain gift, 8 the horn (a text called out in every room), 10 drawn
         * (its price is per point drawn), 13 the red packet (opens the red packet form).
         */
        final int mode;
        /** The stored file of its picture; "" none. */
        String image = "";

        Gift(int id, String name, int fromGold, int toCredits) {
            this(id, name, fromGold, toCredits, 0);
        }

        Gift(int id, String name, int fromGold, int toCredits, int mode) {
            this.id = id;
            this.name = name;
            this.fromGold = fromGold;
            this.toCredits = toCredits;
            this.mode = mode;
        }
    }

    static final class Dealing {
        final int id;
        final int fromUid;
        final int toUid;
        final int giftId;
        final String giftName;
        final int number;
        final long gold;
        final long credits;
        final int liveUid;
        final String text;
        long time = System.currentTimeMillis();
        /** 0 open, 1 agreed, 2 rejected, 3 complained of (DealingRoutes.answer). */
        int status;

        Dealing(int id, int fromUid, int toUid, int giftId, String giftName, int number, long gold, long credits,
                int liveUid, String text) {
            this.id = id;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.giftId = giftId;
            this.giftName = giftName;
            this.number = number;
            this.gold = gold;
            this.credits = credits;
            this.liveUid = liveUid;
            this.text = text;
        }
    }

    /** A red packet sent in a room: its gold split among the first number viewers who grab it. */
    static final class RedPacket {
        final int id;
        final int liveUid;
        final int fromUid;
        /** 1 claimed directly, 2 claimed after sharing the room; the shares are random. */
        final int type;
        final boolean overall;
        final long gold;
        final int number;
        /** uid -> gold grabbed, in grabbing order. */
        final Map<Integer, Long> grabs = new LinkedHashMap<>();

        RedPacket(int id, int liveUid, int fromUid, int type, boolean overall, long gold, int number) {
            this.id = id;
            this.liveUid = liveUid;
            this.fromUid = fromUid;
            this.type = type;
            this.overall = overall;
            this.gold = gold;
            this.number = number;
        }

        long left() {
            long taken = 0;
            for (long g : grabs.values()) {
                taken += g;
            }
            return gold - taken;
        }
    }

    /** A link-mic session: a viewer who applied to the host (launch 1), a viewer the host invited (2), or two hosts (3). */
    static final class LinkMic {
        static final int PENDING = 0, AGREED = 1, CONNECTED = 2, REFUSED = 3, ENDED = 4, CANCELLED = 5;
        final int id;
        /** The viewer who applied, or the host invited. */
        final int uid;
        /** The host applied to, or the inviting host. */
        final int liveUid;
        final int launchType;
        int status = PENDING;
        int linkMicType;
        int slot;
        int hangupBy;
        /** An invited viewer said yes (launch 2); the host then takes it up. */
        boolean willing;

        LinkMic(int id, int uid, int liveUid, int launchType) {
            this.id = id;
            this.uid = uid;
            this.liveUid = liveUid;
            this.launchType = launchType;
        }
    }

    /** A report or a feedback: who, about what, the text and image URLs. */
    static final class Report {
        final String route;
        final int uid;
        final Map<String, String> params;
        final long time = System.currentTimeMillis();

        Report(String route, int uid, Map<String, String> params) {
            this.route = route;
            this.uid = uid;
            this.params = params;
        }
    }

    /** A replay, stored when a room ends: the room, when it ended, its settlement and the files served for it. */
    static final class Record {
        final int id;
        final Live live;
        final long end = System.currentTimeMillis();
        final java.util.Map<String, Object> settle;
        String url;
        String msgUrl;

        Record(int id, Live live, java.util.Map<String, Object> settle) {
            this.id = id;
            this.live = live;
            this.settle = settle;
        }
    }

    static final class Post {
        final int id;
        final int uid;
        String text = "";
        String location = "";
        double lat;
        double lng;
        boolean followersOnly;
        /** A replay's post (quan_type 1): its record; null for a plain post. */
        Record record;
        final List<String> images = new ArrayList<>();
        final long time = System.currentTimeMillis();
        final LinkedHashSet<Integer> praises = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Post(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    static final class Comment {
        final int id;
        final int quanId;
        final int uid;
        final int replyUid;
        final String text;
        final long time = System.currentTimeMillis();

        Comment(int id, int quanId, int uid, int replyUid, String text) {
            this.id = id;
            this.quanId = quanId;
            this.uid = uid;
            this.replyUid = replyUid;
            this.text = text;
        }
    }

    static final class Family {
        /** A family is named by its owner's uid. */
        final int uid;
        String name = "";
        String slogan = "";
        String notice = "";
        String avatar = "";
        String mobile = "";
        String bankName = "";
        String bankBranch = "";
        String bankCard = "";
        final LinkedHashSet<Integer> members = new LinkedHashSet<>();
        /** uid asking to join, with the reason. */
        final Map<Integer, String> applies = new LinkedHashMap<>();
        /** uid invited, with the reason. */
        final Map<Integer, String> invites = new LinkedHashMap<>();

        Family(int uid) {
            this.uid = uid;
        }
    }

    static final class Group {
        final int id;
        final int owner;
        String name = "";
        String avatar = "";
        final LinkedHashSet<Integer> members = new LinkedHashSet<>();
        final Set<Integer> managers = new LinkedHashSet<>();

        Group(int id, int owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** An activity (活动) a user holds; the users it invites join it by accepting (ActiveRoutes). */
    static final class Active {
        final int id;
        final int uid;
        final String name;
        /** The open invitations: invitation id -> the invited uid; who accepted one is in agreed. */
        final Map<Integer, Integer> invites = new LinkedHashMap<>();
        final Set<Integer> agreed = new LinkedHashSet<>();

        Active(int id, int uid, String name) {
            this.id = id;
            this.uid = uid;
            this.name = name;
        }
    }

    /** A recharge or VIP order; paid only when a payment is confirmed (never by the payment stand-ins). */
    static final class Order {
        final int id;
        final int uid;
        final int fee;
        final int gold;
        final String channel;
        final long time = System.currentTimeMillis();
        /** Days of VIP a VIP order buys; 0 for gold. */
        int vipDays;
        boolean paid;

        Order(int id, int uid, int fee, int gold, String channel) {
            this.id = id;
            this.uid = uid;
            this.fee = fee;
            this.gold = gold;
            this.channel = channel;
        }
    }

    static final class StoredFile {
        final String name;
        final String contentType;
        final byte[] bytes;

        StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** A magic emoticon set (MagicEmotes): file ids of its zip and icon, and {name, png, gif} per emoticon. */
    static final class MagicSet {
        final int id;
        final String name;
        final boolean vip;
        String zipFile;
        String iconFile;
        final List<String[]> emotes = new ArrayList<>();

        MagicSet(int id, String name, boolean vip) {
            this.id = id;
            this.name = name;
            this.vip = vip;
        }
    }

    static final class Asset {
        final int relatedId;
        final String type;
        final String subtype;
        final int ver;
        final String fileId;

        Asset(int relatedId, String type, String subtype, int ver, String fileId) {
            this.relatedId = relatedId;
            this.type = type;
            this.subtype = subtype;
            this.ver = ver;
            this.fileId = fileId;
        }
    }

    /** Who else sees the room broadcasts and notices (a test that watches them); null: nobody. */
    RoomBroadcaster broadcaster;
    Notifier notifier;

    /** scheme://host:port of the server, no trailing slash; set when it starts. */
    String baseUrl = "";

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Phones whose SMS code was checked and not yet used by a sign-up or bind. */
    final Set<String> verifiedPhones = new LinkedHashSet<>();
    /** The open rooms, by host uid, in opening order. */
    final Map<Integer, Live> lives = new LinkedHashMap<>();
    /** uid -> the uids it follows, in following order. */
    final Map<Integer, LinkedHashSet<Integer>> follows = new LinkedHashMap<>();
    final Map<Integer, LinkedHashSet<Integer>> blacks = new LinkedHashMap<>();
    final List<Dealing> dealings = new ArrayList<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Family> families = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Active> actives = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, RedPacket> redPackets = new LinkedHashMap<>();
    final Map<Integer, LinkMic> linkMics = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    final Set<String> installs = new LinkedHashSet<>();
    /** The cars on sale and the cars users bought (CarRoutes). */
    final List<CarRoutes.Car> cars = new ArrayList<>();
    final List<CarRoutes.UserCar> userCars = new ArrayList<>();

    // the server's catalogue
    final List<Gift> gifts = new ArrayList<>();
    /** The tools a chat can give (the preload's tool list; id 10 is the app's date card); mode: the tool message's. */
    final List<Gift> tools = new ArrayList<>();
    /** Recharge options: id -> {fee (yuan), gold}. */
    final Map<Integer, int[]> recharges = new LinkedHashMap<>();
    /** VIP plans (preload recharge_vip): id -> {fee (yuan), days, discount (yuan)}; fee 0 is the free trial. */
    final Map<Integer, int[]> vips = new LinkedHashMap<>();
    /** Group roles (a user's group_role): id -> {max_number (members of a group), max_manager, max_from (groups one founds)}; 2 a VIP's, 1 anyone else's. */
    final Map<Integer, int[]> groupRoles = new LinkedHashMap<>();
    /** Credits-to-gold options: id -> {credits, gold}. */
    final Map<Integer, int[]> exchanges = new LinkedHashMap<>();
    /** Exchanges made: {uid, credits, gold, rmb, status (0 pending, 20 done, 21 failed), type (1 cash, 2 gold), time}. */
    final List<long[]> exchangeLog = new ArrayList<>();
    /** Home tabs: id -> name. */
    final Map<Integer, String> homeTags = new LinkedHashMap<>();
    /** Which page shows each home tag (HomeRoutes): "multi", "section", else a single list. */
    final Map<Integer, String> homeTagTypes = new LinkedHashMap<>();
    /** Each home tag as home_tags.json gives it: template, line, waterfall, menu, bar (HomeTags). */
    final Map<Integer, Map<String, Object>> homeTagData = new LinkedHashMap<>();
    final List<String> badwords = new ArrayList<>();
    /** Goes up by one each time the bad-word list changes; 0: no list. */
    int badwordVer;
    final List<Asset> assets = new ArrayList<>();
    final List<MagicSet> magicSets = new ArrayList<>();
    /** The room stickers (live/add paster): id -> {thumbnail file id, sticker file id}. */
    final Map<Integer, String[]> stickers = new LinkedHashMap<>();
    /** Values of the preload "setting" (prices and limits). */
    final Map<String, Integer> setting = new LinkedHashMap<>();
    /** The banks a family's income may be paid to (plugin/bank). */
    final List<String> banks = new ArrayList<>();
    /** The tips shown to someone applying to a family (plugin/family_prompt). */
    final List<String> familyPrompts = new ArrayList<>();
    /** Latest app version {ver, text, link}; null: the app is up to date. */
    String[] version;
    /** live/check_add: an account must be certified before it may broadcast. */
    boolean certificationRequired;
    /** The app's web pages (preload h5, served at /h5?id=): page id -> title. */
    final Map<Integer, String> h5Pages = new java.util.TreeMap<>(Map.of(1, "关于我们", 2, "用户协议&免责声明",
            3, "等级说明", 7, "关于提现", 8, "联系客服", 10, "帮助", 11, "群聊说明"));
    /**
     * Share formats (preload share_format, at the index the app reads): index -> {content, query of
     * the /share page}; 0 the app, 7 and 8 a family, 11 and 12 a live room (Weibo, WeChat), 13 and 14 a replay.
     */
    final java.util.TreeMap<Integer, String[]> shareFormats = new java.util.TreeMap<>(Map.of(
            0, new String[]{"菠萝街，汇集人气主播，快来围观！", "uid=_uid_"},
            7, new String[]{"_name_家族：_title_", "family_uid=_family_uid_"},
            8, new String[]{"快来加入我的菠萝街家族！", "family_uid=_family_uid_"},
            11, new String[]{"_nickname_正在菠萝街直播：_title_ #菠萝街#", "live_uid=_live_uid_"},
            12, new String[]{"_nickname_正在菠萝街直播：_title_", "live_uid=_live_uid_"},
            13, new String[]{"_nickname_的菠萝街直播回放：_title_ #菠萝街#", "record_id=_record_id_"},
            14, new String[]{"_nickname_的菠萝街直播回放：_title_", "record_id=_record_id_"}));
    /** The share title of a room left untitled (preload share_default). */
    String shareDefault = "快来看我的直播";
    /** live/check_add: Alipay certification first; VIP once this many rooms are open; this grade at least. */
    boolean alipayRequired;
    int vipFreeRooms = Integer.MAX_VALUE;
    int liveGrade;

    private int nextUid = 10001;
    private int nextId = 1;
    private int nextLiveSeq = 1;

    Store() {
        gifts.add(new Gift(1, "玫瑰", 1, 1));
        gifts.add(new Gift(2, "棒棒糖", 10, 10));
        gifts.add(new Gift(3, "跑车", 1000, 1000));
        gifts.add(new Gift(4, "红包", 1, 0, 13));
        gifts.add(new Gift(5, "喇叭", 50, 50, 8));
        gifts.add(new Gift(6, "手绘爱心", 1, 1, 10));
        try { // the drawn gift's picture, stamped at each point drawn: a plain placeholder
            gift(6).image = putFile("gift6.png", "image/png", MagicEmotes.picture(0xe8496a, "png"));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        tools.add(new Gift(10, "约会卡", 100, 100, 3));
        tools.add(new Gift(11, "靓照卡", 50, 50, 6));
        recharges.put(1, new int[]{6, 60});
        recharges.put(2, new int[]{30, 300});
        recharges.put(3, new int[]{98, 980});
        vips.put(1, new int[]{0, 1, 0});
        vips.put(2, new int[]{30, 30, 0});
        vips.put(3, new int[]{80, 90, 10});
        groupRoles.put(1, new int[]{100, 3, 3});
        groupRoles.put(2, new int[]{500, 10, 10});
        exchanges.put(1, new int[]{100, 100});
        exchanges.put(2, new int[]{1000, 1000});
        HomeTags.load(this);
        setting.put("danmu_gold", 1);
        // the all-area danmu's price (the app's allDanmuGold)
        setting.put("all_danmu_gold", 8888);
        setting.put("quan_max", 9);
        MagicEmotes.add(this, "萌宠", false, new String[]{"摇头", "挥手"}, new int[]{0xf4a7b9, 0x8fd3f4});
        setting.put("keys_gold", 10);
        // the gold of a user's first share of a room (user/share_live)
        setting.put("share_live_gold", 5);
        // a red packet's least gold and its count bounds: redpacket1_ grabbed, redpacket2_ claimed after
        // a share; the overall_ forms for a packet to all rooms
        for (String type : new String[]{"redpacket1_", "redpacket2_"}) {
            setting.put(type + "money_min", 10);
            setting.put(type + "number_min", 1);
            setting.put(type + "number_max", 100);
            setting.put(type + "overall_money_min", 1000);
            setting.put(type + "overall_number_min", 10);
            setting.put(type + "overall_number_max", 200);
        }
        banks.add("中国工商银行");
        banks.add("中国建设银行");
        banks.add("中国农业银行");
        familyPrompts.add("申请提交后由族长审核");
        familyPrompts.add("每人只能加入一个家族");
    }

    int newId() {
        return nextId++;
    }

    User newUser() {
        User u = new User(nextUid++);
        u.nickname = "用户" + u.uid;
        users.put(u.uid, u);
        return u;
    }

    /** Issues a new token (the old one stops working) and a NIM token if the user has none. */
    String issueToken(User u) {
        if (u.token != null) {
            tokens.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        if (u.neteaseToken == null) {
            u.neteaseToken = UUID.randomUUID().toString().replace("-", "");
        }
        tokens.put(u.token, u.uid);
        return u.token;
    }

    User byToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    User user(int uid) {
        return users.get(uid);
    }

    User byField(java.util.function.Function<User, String> field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (value.equals(field.apply(u))) {
                return u;
            }
        }
        return null;
    }

    Live openLive(User host) {
        Live live = new Live(host.uid, nextLiveSeq++);
        lives.remove(host.uid);
        lives.put(host.uid, live);
        return live;
    }

    /** The open room of the host uid, or of the room id (netease_tid) the app passes instead. */
    Live liveOf(String uidOrRoom) {
        for (Live l : lives.values()) {
            if (String.valueOf(l.hostUid).equals(uidOrRoom) || l.roomId().equals(uidOrRoom)) {
                return l;
            }
        }
        return null;
    }

    /** The room the user watches, or null. */
    Live watching(int uid) {
        for (Live l : lives.values()) {
            if (l.viewers.contains(uid)) {
                return l;
            }
        }
        return null;
    }

    LinkedHashSet<Integer> following(int uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    boolean isFollowing(int uid, int other) {
        LinkedHashSet<Integer> s = follows.get(uid);
        return s != null && s.contains(other);
    }

    List<Integer> fansOf(int uid) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashSet<Integer>> e : follows.entrySet()) {
            if (e.getValue().contains(uid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    LinkedHashSet<Integer> blacklist(int uid) {
        return blacks.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    Gift gift(int id) {
        for (Gift g : gifts) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    String putFile(String name, String contentType, byte[] bytes) {
        String id = Integer.toString(newId()) + "-" + UUID.randomUUID().toString().substring(0, 8);
        files.put(id, new StoredFile(name, contentType, bytes));
        return id;
    }

    String fileUrl(String id) {
        return baseUrl + "/files/" + id;
    }

    /** The URL of the gift's picture, "" when it has none. */
    String giftImage(Gift g) {
        return g.image.isEmpty() ? "" : fileUrl(g.image);
    }

    /** Family the user owns or belongs to, or null. */
    Family familyOf(User u) {
        Family own = families.get(u.uid);
        return own != null ? own : families.get(u.familyUid);
    }
}
