/*
 * Holds one message as a flat set of fields with plain getters and setters. The groups cover
 * sender and recipient ids, the sender's display data, live-room data, gift, like, red-packet and
 * link-mic details, plus the nested Car and Vip records. No method here checks or links the
 * fields. Most strings start as "" so their getters return empty text rather than null until a
 * setter stores something else. clone() makes a field copy so a message can be altered without
 * changing the original's own fields.
 */
package com.elvivio.boluojie.entity;

import java.util.ArrayList;

/**
 * 消息
 */
public class Gpmsg extends Entity implements Cloneable {
    /**
     * Java serialization compares this value when reading stored data back. Keeping it fixed lets
     * old data load after fields change, while changing it makes old data fail to load.
     */
    private static final long serialVersionUID = -5003572835699403812L;
    /**
     * These strings start as "" so calls such as isEmpty() or equals() on a getter result work
     * without a null check, unless a caller has stored null.
     */
    private String netease_to = "";
    private String id = "";
    private String dateLine = "";
    private String from = "";
    private String to = "";
    private String type = "";


    /**
     * uid is kept as text while prohibitUid further down is an int. Comparing the two needs a
     * conversion, e.g. "42".equals(String.valueOf(42)).
     */
    private String uid = "";
    private String nickName = "";
    private String avatar = "";
    private String role_id = "";

    private String icon = "";

    private String grade = "";
    private String level = "";//新加级别

    private String liveUid = "";
    private String liveNickName = "";
    private String liveAvatar = "";
    private String liveRtmp = "";

    private String liveTid = "";
    private String liveFamily_displayorder = "";

    private String audit_status = "";
    private String fail_reason = "";

    private String recommend_date = "";
    private String expire_date = "";
    private String apply_limit_text = "";

    /**
     * A message without a gift keeps giftId, giftNumber and the credit and gold counts at 0.
     * Nothing here ties giftNumber to those totals, so each is set on its own.
     */
    private int giftId = 0;
    private int giftMode = 0;//0--普通礼物  1--豪华礼物
    private String giftImage = "";
    private String giftName = "";
    private int giftToCredits = 0;// 加M币
    private int giftFromGolds = 0;// 减G币
    private int giftNumber = 0;
    private String giftExtension = "";
    private boolean giftOnebyone = false;// 连击

    /**
     * actionTotalNum is text while praiseNum is an int, so the total must be parsed, e.g.
     * Integer.parseInt("15"), before any arithmetic with it.
     */
    private String actionType = "";
    private String actionTotalNum = "";//点赞总数

    /**
     * car and vip start as null, unlike the strings above, so readers must null-check them before
     * calling getImage() or getType().
     */
    private Car car = null;
    private Vip vip = null;
    private int prohibitUid = 0;//禁言的uid
    private int praiseNum = 0;//点赞的数量

    private String body = "";
    /**
     * Defaults to false, so a message is not folded unless setFolding(true) is called.
     */
    private boolean folding;   //折叠

    private String file = "";
    private String file_location = "";

    /**
     * Left at 0 when unset. The value is in seconds, so 3 must become 3000 for an API that takes
     * milliseconds.
     */
    private int giftShowTime;//礼物动画播放时长,单位秒

    /**
     * redpocketId starts as "" but the red-packet strings below start as null. Code that checks
     * them must allow for both empty and null.
     */
    private String redpocketId = "";
    /**
     * An unset object reads 0 here, which is neither of the two listed red-packet types, and
     * redpocketTop also reads 0.
     */
    private int redpocketType;//红包类型：1-幸运红包，2-专属红包
    private int redpocketTop;//1-置顶消息，0-普通消息
    private String redpocketTid;//专属红包对应房间ID
    private String redpocketAvatar;//专属红包头像
    private String redpocketName;//专属红包名称
    private int redpocketGold;//专属红包G币数
    /**
     * Null until set. setRewards stores the list reference it is given, so later changes to that
     * list show through getRewards.
     */
    private ArrayList<RewardGiftInfo> rewards;//打赏的礼物列表

    /**
     * Both liveJump and theme start at their Java defaults, false and 0.
     */
    private boolean liveJump; // 直播间跳转

    private int theme;

    /**
     * These nested info objects are null until a setter stores one, so every getter below for them
     * can return null.
     */
    private LiveActiveInfo liveActive;
    private LiveLevelInfo liveLevel;//等级权益

    private LinkMicMessageInfo linkMic;
    private LinkMicPeerInfo linkMicPush;
    private MsgTagInfo msg_tag;
    private MsgMagicBall ball;

    /**
     * super.clone() copies each field of this message. Through the default Object.clone, the copy
     * shares Car, Vip, the rewards list and the other nested objects with the original. A setter
     * called on the copy leaves the original untouched, but changing the contents of a shared
     * nested object shows in both.
     */
    @Override
    public Gpmsg clone() {
        // Starts as null so that, if cloning fails, the method returns null and callers must
        // handle that.
        Gpmsg gpmsg = null;

        try {
            gpmsg = (Gpmsg) super.clone();
        } catch (CloneNotSupportedException e) {
            // The exception is only printed. Execution falls through and returns the null set
            // above instead of throwing.
            e.printStackTrace();
        }

        return gpmsg;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDateLine() {
        return dateLine;
    }

    public void setDateLine(String dateLine) {
        this.dateLine = dateLine;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }

    public String getGiftExtension() {
        return giftExtension;
    }

    public void setGiftExtension(String extension) {
        this.giftExtension = extension;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionTotalNum() {
        return actionTotalNum;
    }

    public void setActionTotalNum(String actionTotalNum) {
        this.actionTotalNum = actionTotalNum;
    }

    public boolean isFolding() {
        return folding;
    }

    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile_location() {
        return file_location;
    }

    public void setFile_location(String file_location) {
        this.file_location = file_location;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public int getProhibitUid() {
        return prohibitUid;
    }

    public void setProhibitUid(int prohibitUid) {
        this.prohibitUid = prohibitUid;
    }

    public String getLiveUid() {
        return liveUid;
    }

    public void setLiveUid(String liveUid) {
        this.liveUid = liveUid;
    }

    public String getLiveNickName() {
        return liveNickName;
    }

    public void setLiveNickName(String liveNickName) {
        this.liveNickName = liveNickName;
    }

    public String getLiveAvatar() {
        return liveAvatar;
    }

    public void setLiveAvatar(String liveAvatar) {
        this.liveAvatar = liveAvatar;
    }

    public String getLiveTid() {
        return liveTid;
    }

    public void setLiveTid(String liveTid) {
        this.liveTid = liveTid;
    }

    public String getLiveFamily_displayorder() {
        return liveFamily_displayorder;
    }

    public void setLiveFamily_displayorder(String liveFamily_displayorder) {
        this.liveFamily_displayorder = liveFamily_displayorder;
    }

    public String getLiveRtmp() {
        return liveRtmp;
    }

    public void setLiveRtmp(String liveRtmp) {
        this.liveRtmp = liveRtmp;
    }

    public int getGiftMode() {
        return giftMode;
    }

    public void setGiftMode(int giftMode) {
        this.giftMode = giftMode;
    }

    /**
     * Unlike the other booleans in this class, ban starts as true. A message built without
     * setBan(false) reports isBan() as true.
     */
    private boolean ban = true;

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getNetease_to() {
        return netease_to;
    }

    public void setNetease_to(String netease_to) {
        this.netease_to = netease_to;
    }

    public String getRedpocketId() {
        return redpocketId;
    }

    public void setRedpocketId(String redpocketId) {
        this.redpocketId = redpocketId;
    }

    public int getRedpocketType() {
        return redpocketType;
    }

    public void setRedpocketType(int redpocketType) {
        this.redpocketType = redpocketType;
    }

    public int getRedpocketTop() {
        return redpocketTop;
    }

    public void setRedpocketTop(int redpocketTop) {
        this.redpocketTop = redpocketTop;
    }

    public String getRedpocketTid() {
        return redpocketTid;
    }

    public void setRedpocketTid(String redpocketTid) {
        this.redpocketTid = redpocketTid;
    }

    public String getRedpocketAvatar() {
        return redpocketAvatar;
    }

    public void setRedpocketAvatar(String redpocketAvatar) {
        this.redpocketAvatar = redpocketAvatar;
    }

    public String getRedpocketName() {
        return redpocketName;
    }

    public void setRedpocketName(String redpocketName) {
        this.redpocketName = redpocketName;
    }

    public int getRedpocketGold() {
        return redpocketGold;
    }

    public void setRedpocketGold(int redpocketGold) {
        this.redpocketGold = redpocketGold;
    }

    public ArrayList<RewardGiftInfo> getRewards() {
        return rewards;
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller and this message share it.
     */
    public void setRewards(ArrayList<RewardGiftInfo> rewards) {
        this.rewards = rewards;
    }

    public Vip getVip() {
        return vip;
    }

    public void setVip(Vip vip) {
        this.vip = vip;
    }

    /**
     * The fields have package access, so code in this package can read them directly without the
     * accessors. type starts at 0 and image at null.
     */
    public static class Vip {

        int type;
        String image;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * Like Vip, the fields are package-visible with Java defaults: id and type at 0 and image at
     * null until set.
     */
    public static class Car {

        int id;
        int type;
        String image;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    public Car getCar() {
        return car;
    }

    /**
     * Stores the given object by reference; passing null clears the car again.
     */
    public void setCar(Car car) {
        this.car = car;
    }

    public boolean isGiftOnebyone() {
        return giftOnebyone;
    }

    public void setGiftOnebyone(boolean giftOnebyone) {
        this.giftOnebyone = giftOnebyone;
    }

    public int getGiftToCredits() {
        return giftToCredits;
    }

    public void setGiftToCredits(int giftToCredits) {
        this.giftToCredits = giftToCredits;
    }

    public int getGiftFromGolds() {
        return giftFromGolds;
    }

    public void setGiftFromGolds(int giftFromGolds) {
        this.giftFromGolds = giftFromGolds;
    }

    public int getGiftShowTime() {
        return giftShowTime;
    }

    public void setGiftShowTime(int giftShowTime) {
        this.giftShowTime = giftShowTime;
    }

    public LiveActiveInfo getLiveActive() {
        return liveActive;
    }

    public void setLiveActive(LiveActiveInfo liveActive) {
        this.liveActive = liveActive;
    }

    public LiveLevelInfo getLiveLevel() {
        return liveLevel;
    }

    public void setLiveLevel(LiveLevelInfo liveLevel) {
        this.liveLevel = liveLevel;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public boolean isLiveJump() {
        return liveJump;

    }

    public void setLiveJump(boolean liveJump) {
        this.liveJump = liveJump;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }

    public String getRecommend_date() {
        return recommend_date;
    }

    public void setRecommend_date(String recommend_date) {
        this.recommend_date = recommend_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getApply_limit_text() {
        return apply_limit_text;
    }

    public void setApply_limit_text(String apply_limit_text) {
        this.apply_limit_text = apply_limit_text;
    }


    public LinkMicMessageInfo getLinkMic() {
        return linkMic;
    }

    public void setLinkMic(LinkMicMessageInfo linkMic) {
        this.linkMic = linkMic;
    }

    public LinkMicPeerInfo getLinkMicPush() {
        return linkMicPush;
    }

    public void setLinkMicPush(LinkMicPeerInfo linkMicPush) {
        this.linkMicPush = linkMicPush;
    }

    public MsgTagInfo getMsg_tag() {
        return msg_tag;
    }

    public void setMsg_tag(MsgTagInfo msg_tag) {
        this.msg_tag = msg_tag;
    }

    public MsgMagicBall getBall() {
        return ball;
    }

    public void setBall(MsgMagicBall ball) {
        this.ball = ball;
    }
}
