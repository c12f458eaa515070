/*
 * Models one chat message: sender and receiver ids and names, body and file data, delivery and
 * click states, and extra fields for gifts, activities, tools, confirmations and VIP cards. The
 * body and flag kinds reuse the BODY_TYPE and FLAG_TYPE enums declared in MessageListInfo.
 * Delivery and click states are kept as int ids taken from the nested MessageStatus and
 * ClickStatus enums. A few derived checks read these fields, and getSelf compares the sender with
 * the current user id stored in Prefs. Several fields can be reached through two different setter
 * or getter names.
 */
package com.elvivio.boluojie.entity;

import com.elvivio.boluojie.entity.MessageListInfo.BODY_TYPE;
import com.elvivio.boluojie.entity.MessageListInfo.FLAG_TYPE;
import com.elvivio.boluojie.util.Prefs;

import java.io.Serializable;

public class MessageInfo  extends Entity implements Serializable{

    /**
     * Fixed value keeps serialized instances readable across compatible class changes; the enum
     * fields are written by constant name, so their mutable ids are not carried along.
     */
    private static final long serialVersionUID = 5883467911388493125L;
    private int pos = 0;
    /**
     * Most String fields start as an empty string rather than null, so their getters return ""
     * until set.
     */
    private String id = "";
    private String from_jid = "";
    private String to_jid = "";
    private int uid = 0;
    private String name = "";
    private String avatar = "";
    private String icon = "";
    private int to_uid = 0;
    private String to_name = "";
    private String to_avatar = "";
    private String to_icon = "";
    private String body = "";
    private String file = "";
    private String filePath = "";
    private String dateline = "";
    /**
     * Boxed Boolean: the setters accept null, and getIs_read or getIs_success then return null,
     * which throws if unboxed.
     */
    private Boolean is_read = false;
    private Boolean is_success = false;
    /**
     * Both are null after the no-argument constructor, so isHintMessage is false until a body type
     * is set.
     */
    private FLAG_TYPE flagType;
    private BODY_TYPE bodyType;
    /**
     * Stores the int id of a MessageStatus, not the enum; a new message starts at SENDING, id 0,
     * and setStatus accepts any int without checking it against the enum.
     */
    private int status = MessageStatus.SENDING.getId();
    /**
     * Int id of a ClickStatus, starting at UNCLICK (0); it is read with getClickStatus and written
     * with setMsgClickStatus.
     */
    private int clickStatus = ClickStatus.UNCLICK.getId();
    private boolean is_system = false;
    private boolean is_display_date = false;
    private int giftId = 0;
    private String giftAccept = "";
    private int giftMode = 0;
    private String giftImage = "";
    private String giftName = "";
    private int giftNumber = 0;
    private int giftDealingId = 0;
    private int activeId = 0;
    private String activeImage = "";
    private String activeName = "";
    private String activeTitle = "";
    private String activeDateline = "";
    /**
     * Defaults to 7 rather than 0, unlike the other activity ids.
     */
    private int activeCategoryId = 7;
    private int activeUserId = 0;
    private int activeInviteId = 0;
    private int toolId = 0;
    private String toolAccept = "";
    private int toolMode = 0;
    /**
     * The tool, confirm media and VIP fields from here on have no initializer, so their Strings
     * start null and their ints start at 0; callers must handle null for them.
     */
    private String toolName;
    private String toolImage;
    private int toolCredit = 0;
    private int toolNumber = 0;
    private int toolActivityId = 0;
    private String toolActivityName;
    private String toolActivityDateline;
    private int confirmId = 0;
    private String confirmAccept = "";
    private int confirmMode = 0;
    private int confirmActiveId = 0;
    private int confirmInviteId = 0;
    private int confirmDealingId = 0;
    private String confirmPic1;
    private String confirmPic2;
    private String confirmVoice;
    private int toolDealingId;
    /**
     * Kept as a String here, while LoadInfo stores its percentage as an int.
     */
    private String percentage = "";
    private int toolConfirmStatue = 0;
    
    private String vipImage;
    private String vipName;
    private String vipDes;
    private int vipId;
    private int vipType;
    private int toolActivityInviteId;
    public MessageInfo(){
        
    }
    
	/**
	 * Takes only the body and flag kinds from the arguments and leaves every other field at its
	 * default.
	 */
	public MessageInfo(BODY_TYPE hint, FLAG_TYPE self) {
		this.bodyType = hint;
		this.flagType = self;
	}

	/**
	 * Same as the two-argument constructor, plus the body text and dateline, which are stored as
	 * given, null included.
	 */
	public MessageInfo(String body, String dateline,
			BODY_TYPE hint, FLAG_TYPE self) {
		this.body = body;
		this.dateline = dateline;
		this.bodyType = hint;
		this.flagType = self;
	}

	/**
	 * True only for HINT or GROUP_MIDOFY; MessageListInfo.isHintType accepts HINT alone. A null
	 * bodyType gives false.
	 */
	public boolean isHintMessage() {
		return bodyType == BODY_TYPE.HINT || bodyType == BODY_TYPE.GROUP_MIDOFY;
	}
    public String getTo_icon() {
		return to_icon;
	}

	public void setTo_icon(String to_icon) {
		this.to_icon = to_icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGiftAccept() {
		return giftAccept;
	}

	public void setGiftAccept(String giftAccept) {
		this.giftAccept = giftAccept;
	}

	/**
	 * True only when giftMode is exactly 2; with the default 0 it is false.
	 */
	public boolean isGiftLuck() {
		return 2 == giftMode;
	}
	/**
	 * Calls equals on the literal "1", so a null giftAccept gives false instead of throwing; "0",
	 * "" or " 1" are also false.
	 */
	public boolean isGiftAccept(){
		return "1".equals(giftAccept);
	}

	public int getGiftMode() {
		return giftMode;
	}

	public void setGiftMode(int giftMode) {
		this.giftMode = giftMode;
	}

	public String getToolAccept() {
		return toolAccept;
	}

	public void setToolAccept(String toolAccept) {
		this.toolAccept = toolAccept;
	}

	public int getToolMode() {
		return toolMode;
	}

	public void setToolMode(int toolMode) {
		this.toolMode = toolMode;
	}

    public String getConfirmAccept() {
        return confirmAccept;
    }

    public void setConfirmAccept(String confirmAccept) {
        this.confirmAccept = confirmAccept;
    }

    public int getConfirmMode() {
        return confirmMode;
    }

    public void setConfirmMode(int confirmMode) {
        this.confirmMode = confirmMode;
    }
    public int getConfirmInviteId() {
        return confirmInviteId;
    }

    public void setConfirmInviteId(int confirmInviteId) {
        this.confirmInviteId = confirmInviteId;
    }

    public int getToolActivityInviteId() {
        return toolActivityInviteId;
    }

    public void setToolActivityInviteId(int toolActivityInviteId) {
        this.toolActivityInviteId = toolActivityInviteId;
    }

    public int getConfirmActiveId() {
        return confirmActiveId;
    }

    public void setConfirmActiveId(int confirmActiveId) {
        this.confirmActiveId = confirmActiveId;
    }

    public int getConfirmDealingId() {
        return confirmDealingId;
    }

    public void setConfirmDealingId(int confirmDealingId) {
        this.confirmDealingId = confirmDealingId;
    }

    public int getToolNumber() {
        return toolNumber;
    }

    public void setToolNumber(int toolNumber) {
        this.toolNumber = toolNumber;
    }

    public String getToolImage() {
        return toolImage;
    }

    public void setToolImage(String toolImage) {
        this.toolImage = toolImage;
    }

    public int getToolCredit() {
        return toolCredit;
    }

    public void setToolCredit(int toolCredit) {
        this.toolCredit = toolCredit;
    }
    public String getActiveDateline() {
        return activeDateline;
    }

    public void setActiveDateline(String activeDateline) {
        this.activeDateline = activeDateline;
    }

    public int getToolActivityId() {
        return toolActivityId;
    }

    public void setToolActivityId(int toolActivityId) {
        this.toolActivityId = toolActivityId;
    }

    public String getToolActivityName() {
        return toolActivityName;
    }

    public void setToolActivityName(String toolActivityName) {
        this.toolActivityName = toolActivityName;
    }

    public String getToolActivityDateline() {
        return toolActivityDateline;
    }

    public void setToolActivityDateline(String toolActivityDateline) {
        this.toolActivityDateline = toolActivityDateline;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public int getToolId() {
        return toolId;
    }

    public void setToolId(int toolId) {
        this.toolId = toolId;
    }
    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public int getToolDealingId() {
        return toolDealingId;
    }

    public void setToolDealingId(int toolDealingId) {
        this.toolDealingId = toolDealingId;
    }
    public int getConfirmId() {
        return confirmId;
    }

    public void setConfirmId(int confirmId) {
        this.confirmId = confirmId;
    }

    public String getConfirmPic1() {
        return confirmPic1;
    }

    public void setConfirmPic1(String confirmPic1) {
        this.confirmPic1 = confirmPic1;
    }

    public String getConfirmPic2() {
        return confirmPic2;
    }

    public void setConfirmPic2(String confirmPic2) {
        this.confirmPic2 = confirmPic2;
    }

    public String getConfirmVoice() {
        return confirmVoice;
    }

    public void setConfirmVoice(String confirmVoice) {
        this.confirmVoice = confirmVoice;
    }
    public int getToolConfirmStatue() {
        return toolConfirmStatue;
    }

    public void setToolConfirmStatue(int toolConfirmStatue) {
        this.toolConfirmStatue = toolConfirmStatue;
    }

    public int getClickStatus() {
		return clickStatus;
	}

	/**
	 * Setter paired with getClickStatus despite the different name; it stores any int, for example
	 * ClickStatus.AGREE.getId() stores 2.
	 */
	public void setMsgClickStatus(int clickStatus) {
		this.clickStatus = clickStatus;
	}

	/**
	 * Delivery states of a message, each carrying a display label and an int id from 0 to 2; the
	 * status field stores that id.
	 */
	public static enum MessageStatus {

        SENDING("发送中", 0),

        SUCCESS("成功", 1),

        FAILURE("失败", 2);

        private String label;
        private int id;

        /**
         * The ids follow declaration order here, so SENDING.ordinal() equals its id 0, but stored
         * values come from getId.
         */
        MessageStatus(String label, int id) {
            this.label = label;
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public int getId() {
            return id;
        }
    }
    /**
     * Click states, each with an int id from -2 to 9 and a description; clickStatus stores the id.
     */
    public static enum ClickStatus {
        /**
         * Ids do not match ordinal(): INVALID has id -2 but ordinal 0, so store and compare
         * getId() values.
         */
        INVALID(-2, "已失效"),
        OUT_TIME(-1, "已过期"),
        UNCLICK(0, "未点击"),
        CLICKED(1, "已处理"),

        AGREE(2, "已同意"),

        REJECT(3, "已拒绝"),
        START_RECORD(4, "开始录音"),
        SEDNED(5, "已发送"),
        ADD_PIC(6, "添加照片"),
        DATEED(7, "已约见"),
        APPEALED(8, "已申诉"),
        SEDNING(9, "发送中");

        private int id;
        private String des;

        ClickStatus(int id, String des) {
            this.id = id;
            this.des = des;
        }

        public int getId() {
            return id;
        }

        /**
         * Changes the single shared constant, so the new id is seen everywhere the constant is
         * used, including comparisons against stored clickStatus ints.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getDes() {
            return des;
        }

        /**
         * Like setId, this changes the shared constant for every caller.
         */
        public void setDes(String des) {
            this.des = des;
        }
    }


    /**
     * Returns the raw int; compare it with a MessageStatus getId(), for example 1 for SUCCESS.
     */
    public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BODY_TYPE getBodyType() {
        return bodyType;
    }

    public void setBodyType(BODY_TYPE bodyType) {
        this.bodyType = bodyType;
    }

    /**
     * getFlagType and getFlagtype, and setFlagType and setFlagtype, all use the same flagType
     * field, so either spelling sees the other's writes.
     */
    public FLAG_TYPE getFlagType() {
        return flagType;
    }

    public void setFlagType(FLAG_TYPE flagType) {
        this.flagType = flagType;
    }
    public int getActiveCategoryId() {
        return activeCategoryId;
    }

    public void setActiveCategoryId(int activeCategoryId) {
        this.activeCategoryId = activeCategoryId;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getTo_avatar() {
        return to_avatar;
    }

    public void setTo_avatar(String to_avatar) {
        this.to_avatar = to_avatar;
    }

    /**
     * setIs_read and setIsRead both write is_read; likewise setIs_success and setIsSuccess write
     * is_success, and setIs_system and setSystem write is_system.
     */
    public void setIs_read(Boolean is_read) {
        this.is_read = is_read;
    }

    public void setIs_success(Boolean is_success) {
        this.is_success = is_success;
    }

    public void setIs_system(boolean is_system) {
        this.is_system = is_system;
    }

    public boolean isIs_display_date() {
        return is_display_date;
    }

    public void setIs_display_date(boolean is_display_date) {
        this.is_display_date = is_display_date;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    

    /**
     * This for system message
     */
    public boolean getIs_system() {
        return is_system;
    }

    public void setSystem(boolean is_system) {
        this.is_system = is_system;
    }

    /**
     * Turns the stored user_uid int into a String and compares it with from_jid, so a sender of
     * "1234" matches a stored uid of 1234; with no stored uid the default 0 gives "0". A null
     * from_jid, set through setFrom_jid(null), throws NullPointerException because equals is
     * called on it.
     */
    public Boolean getSelf() {
        return from_jid.equals(Prefs.getInt("user_uid", 0)+"");
    }

    public FLAG_TYPE getFlagtype() {
        return flagType;
    }

    public void setFlagtype(FLAG_TYPE flagType) {
        this.flagType = flagType;
    }

    public Boolean getIs_read() {
        return is_read;
    }

    public void setIsRead(Boolean is_read) {
        this.is_read = is_read;
    }

    /**
     * This is the value getSelf matches against the current user's uid string.
     */
    public String getFrom_jid() {
        return from_jid;
    }

    public void setFrom_jid(String from_jid) {
        this.from_jid = from_jid;
    }

    public String getTo_jid() {
        return to_jid;
    }

    public void setTo_jid(String to_jid) {
        this.to_jid = to_jid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public Boolean getIs_success() {
        return is_success;
    }

    public void setIsSuccess(Boolean is_success) {
        this.is_success = is_success;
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

    public int getGiftDealingId() {
        return giftDealingId;
    }

    public void setGiftDealingId(int giftDealingId) {
        this.giftDealingId = giftDealingId;
    }

    public int getActiveId() {
        return activeId;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public String getActiveImage() {
        return activeImage;
    }

    public void setActiveImage(String activeImage) {
        this.activeImage = activeImage;
    }

    public String getActiveTitle() {
        return activeTitle;
    }

    public void setActiveTitle(String activeTitle) {
        this.activeTitle = activeTitle;
    }

    public int getActiveUserId() {
        return activeUserId;
    }

    public void setActiveUserId(int activeUserId) {
        this.activeUserId = activeUserId;
    }

    public int getActiveInviteId() {
        return activeInviteId;
    }

    public void setActiveInviteId(int activeInviteId) {
        this.activeInviteId = activeInviteId;
    }

    public String getVipImage() {
        return vipImage;
    }

    public void setVipImage(String vipImage) {
        this.vipImage = vipImage;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipDes() {
        return vipDes;
    }

    public void setVipDes(String vipDes) {
        this.vipDes = vipDes;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    
}
