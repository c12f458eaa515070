/*
 * Models one row of the message list: the conversation id strings, name, avatar, latest body and
 * dateline, unread count, list kind and team details. It also defines the jid and msgtype
 * constants that classify rows, and the FLAG_TYPE and BODY_TYPE enums that MessageInfo reuses for
 * single messages. Values are only stored and returned, apart from isHintType and the MAX_TYPE
 * value computed when BODY_TYPE loads.
 */
package com.elvivio.boluojie.entity;

public class MessageListInfo extends Entity {

    /**
     * These are Strings, so compare them with jid through equals, not ==.
     */
    public final static String MESSAGE_LIST_NOTICE_JID = "1";
    public final static String MESSAGE_LIST_NEW_JID = "2";
    public final static String MESSAGE_LIST_QUAN_JID = "3";
    /**
     * Codes for msgtype; they are not in order and skip 3, so treat them as separate codes, not a
     * range. An unset msgtype is 0, which equals MSG_TYPE_USER.
     */
    public final static int MSG_TYPE_NOTICE = 4;
    public final static int MSG_TYPE_NEW =5;
    public final static int MSG_TYPE_QUN = 1;
    public final static int MSG_TYPE_QUN_INVITE = 2;
    public final static int MSG_TYPE_TEAM = 8;
    public final static int MSG_TYPE_USER = 0;
    public final static int MSG_TYPE_SERVER = 9;
    public final static int MSG_TYPE_USER_NEW = 6;
    public final static int MSG_TYPE_QUAN = 7;
    
	private static final long serialVersionUID = 7542456599409768924L;
	private int id = 0;
    private String jid = "";
    private String in_jid = "";
    private String name = "";
    private String avatar = "";
    private String body = "";
    private String dateline = "";
    private int unreadNum = 0;
    /**
     * bodyType and flagType start null, so isHintType is false until a type is set.
     */
    private BODY_TYPE bodyType;
    private int msgtype;
    private FLAG_TYPE flagType;
    private String icon = "";
    private int mode;
    private int toolId;
    /**
     * Starts at 2000000 rather than 0, while the other team fields start empty.
     */
    private int teamId = 2000000;
    private String teamjid ="";
    private String teamNickName = "";
    private String teamAvatar = "";
    /**
     * Unlike the other Strings, noticeType starts null.
     */
    private String noticeType;

    /**
     * True only for HINT; GROUP_MIDOFY, which MessageInfo.isHintMessage also accepts, gives false
     * here.
     */
    public boolean isHintType() {
        return bodyType == BODY_TYPE.HINT;
    }
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public BODY_TYPE getBodyType() {
        return bodyType;
    }

    public void setBodyType(BODY_TYPE bodyType) {
        this.bodyType = bodyType;
    }

    public FLAG_TYPE getFlagType() {
        return flagType;
    }

    public void setFlagType(FLAG_TYPE flagType) {
        this.flagType = flagType;
    }

    

    public int getToolId() {
        return toolId;
    }

    public void setToolId(int toolId) {
        this.toolId = toolId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getIn_jid() {
        return in_jid;
    }

    public void setIn_jid(String in_jid) {
        this.in_jid = in_jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    /**
     * getBodytype, setBodytype, getFlagtype and setFlagtype are second spellings over the same
     * fields as getBodyType and getFlagType.
     */
    public BODY_TYPE getBodytype() {
        return bodyType;
    }

    public void setBodytype(BODY_TYPE bodyType) {
        this.bodyType = bodyType;
    }

    public FLAG_TYPE getFlagtype() {
        return flagType;
    }

    public void setFlagtype(FLAG_TYPE flagType) {
        this.flagType = flagType;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }
    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getTeamjid() {
        return teamjid;
    }

    public void setTeamjid(String teamjid) {
        this.teamjid = teamjid;
    }
    

    public String getTeamNickName() {
        return teamNickName;
    }

    public void setTeamNickName(String teamNickName) {
        this.teamNickName = teamNickName;
    }

    public String getTeamAvatar() {
        return teamAvatar;
    }

    public void setTeamAvatar(String teamAvatar) {
        this.teamAvatar = teamAvatar;
    }
    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }
    /**
     * Three flag kinds with no extra data; this class and MessageInfo each store one in flagType.
     */
    public static enum FLAG_TYPE{
        RECEIVER,SEND,DATELINE
    }
    /**
     * Body kinds, each with an int id and a description; ids run from -1000 for EMPTY up to 13,
     * and they do not equal ordinal(), since EMPTY is ordinal 0.
     */
    public static enum BODY_TYPE {
        EMPTY(-1000, "错误"), QUAN(-1, "同城圈"), NOTICE(0, "通知"), 
        TEXT(1, "文字消息"), 
        IMAGE(2, "图片消息"), 
        VOICE(3, "声音消息"), 
        GIFT_DEALING(4, "礼物"), 
        ACTIVE_INVITE(5, "活动邀请"), 
        ACTIVE_USER(6, "活动报名"), 
        TOOL(7, "道具"), 
        CONFIRM_TOOL(8, "道具确认"),
        VIP(9, "VIP"),
        MAGIC(10, "魔法表情"),
        HINT(11,"群系统消息"),
        GROUP_MIDOFY(12,"修改群信息"),
        REFRESH_GOLD(13,"更新金币")
        ;
        private String des;
        private int id;
        /**
         * Enum static fields are set after all constants exist, so values() is complete here;
         * MAX_TYPE takes the id of the last declared constant, REFRESH_GOLD, giving 13. Adding a
         * constant at the end changes it, adding a higher id earlier does not, and later setId
         * calls never update it. The field is not final, so it can be reassigned.
         */
        public static int MAX_TYPE = BODY_TYPE.values()[BODY_TYPE.values().length - 1].getId();

        BODY_TYPE(int id, String des) {
            this.des = des;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Changes the shared constant for every user of it; ids already stored elsewhere are not
         * remapped.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getDes() {
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

    }
    
}
