package com.elvivio.boluojie.common;

import android.text.TextUtils;

import com.elvivio.boluojie.entity.LinkMicInfo;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.xml.XmlElement;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Reads the stored XML of chat messages and notices into entities.
 * <p>
 * A private message is &lt;message from to id dateline type&gt; (a group message &lt;tmmsg ...&gt;)
 * with children send (uid nickname avatar icon), receive (the same), msg (body file
 * file_location) and, by type, gift / active / tool / tool_confirm / vip, as MessageSender
 * writes them (res/xml/message_*.xml). type is a MessageListInfo.BODY_TYPE id.
 * <p>
 * A notice is &lt;notify from to id dateline type&gt; with send (uid nickname avatar icon),
 * msg (id body image rtmp url note type agree need_action link_mic) and family (id name avatar);
 * link_mic holds the link-mic state as JSON ({"live_info":{...},"user_list":[...]}).
 */
public class MessageParser {

    private static final String TAG_TEAM = "tmmsg";

    /**
     * The message as a row of the conversation list, seen by the signed-in user: from them it is
     * SEND (the row is the receiver), otherwise RECEIVER (the row is the sender). msgtype 0
     * (private chat), or 8 for a group message.
     */
    public static MessageListInfo parseDefaultMessageList(XmlElement xe) {
        int msgtype = isTeam(xe) ? MessageListInfo.MSG_TYPE_TEAM : MessageListInfo.MSG_TYPE_USER;
        return parseMessageListWithFlag(xe, flagForSelf(xe), msgtype);
    }

    /**
     * As parseDefaultMessageList, with the list type stored for the row (0 private, 8 group...).
     */
    public static MessageListInfo parseMessageListByType(XmlElement xe, int type) {
        return parseMessageListWithFlag(xe, flagForSelf(xe), type);
    }

    /**
     * The message as a conversation-list row. flag says who the other party is: RECEIVER means
     * the message came from them (send), SEND that it went to them (receive). A group message
     * (tmmsg) is listed under the group (to), with its sender as team fields.
     */
    public static MessageListInfo parseMessageListWithFlag(XmlElement xe, MessageListInfo.FLAG_TYPE flag, int msgtype) {
        MessageListInfo info = new MessageListInfo();
        info.setMsgtype(msgtype);
        info.setFlagType(flag);
        if (xe == null) {
            info.setBodyType(MessageListInfo.BODY_TYPE.EMPTY);
            return info;
        }
        XmlElement send = xe.findChild("send");
        XmlElement receive = xe.findChild("receive");
        XmlElement msg = xe.findChild("msg");
        MessageListInfo.BODY_TYPE bodyType = bodyType(attr(xe, "type"));
        info.setBodyType(bodyType);
        info.setDateline(attr(xe, "dateline"));
        info.setBody(summary(bodyType, attr(msg, "body")));

        if (isTeam(xe)) {
            String group = attr(xe, "to");
            info.setJid(group);
            info.setIn_jid(group);
            info.setId(toInt(attr(receive, "uid"), 0));
            info.setTeamId(toInt(group, info.getTeamId()));
            info.setName(attr(receive, "nickname"));
            info.setAvatar(attr(receive, "avatar"));
            info.setIcon(attr(receive, "icon"));
            info.setTeamjid(attr(xe, "from"));
            info.setTeamNickName(attr(send, "nickname"));
            info.setTeamAvatar(attr(send, "avatar"));
        } else {
            boolean fromOther = flag != MessageListInfo.FLAG_TYPE.SEND;
            XmlElement other = fromOther ? send : receive;
            String jid = fromOther ? attr(xe, "from") : attr(xe, "to");
            info.setJid(jid);
            info.setIn_jid(jid);
            info.setId(toInt(attr(other, "uid"), 0));
            info.setName(attr(other, "nickname"));
            info.setAvatar(attr(other, "avatar"));
            info.setIcon(attr(other, "icon"));
        }

        XmlElement tool = xe.findChild("tool");
        if (tool != null) {
            info.setToolId(toInt(attr(tool, "id"), 0));
            info.setMode(toInt(attr(tool, "mode"), 0));
        }
        XmlElement gift = xe.findChild("gift");
        if (gift != null) {
            info.setMode(toInt(attr(gift, "mode"), 0));
        }
        XmlElement confirm = xe.findChild("tool_confirm");
        if (confirm != null) {
            info.setMode(toInt(attr(confirm, "mode"), 0));
        }
        return info;
    }

    /**
     * The whole message for the chat screen; flag says whether it is the user's own (SEND) or
     * received (RECEIVER).
     */
    public static MessageInfo parseMessage(XmlElement xe, MessageListInfo.FLAG_TYPE flag) {
        MessageInfo info = new MessageInfo();
        info.setFlagType(flag);
        if (xe == null) {
            info.setBodyType(MessageListInfo.BODY_TYPE.EMPTY);
            return info;
        }
        info.setId(attr(xe, "id"));
        info.setFrom_jid(attr(xe, "from"));
        info.setTo_jid(attr(xe, "to"));
        info.setDateline(attr(xe, "dateline"));
        info.setBodyType(bodyType(attr(xe, "type")));

        XmlElement send = xe.findChild("send");
        info.setUid(toInt(attr(send, "uid"), 0));
        info.setName(attr(send, "nickname"));
        info.setAvatar(attr(send, "avatar"));
        info.setIcon(attr(send, "icon"));

        XmlElement receive = xe.findChild("receive");
        info.setTo_uid(toInt(attr(receive, "uid"), 0));
        info.setTo_name(attr(receive, "nickname"));
        info.setTo_avatar(attr(receive, "avatar"));
        info.setTo_icon(attr(receive, "icon"));

        XmlElement msg = xe.findChild("msg");
        info.setBody(attr(msg, "body"));
        info.setFile(attr(msg, "file"));
        info.setFilePath(attr(msg, "file_location"));

        XmlElement gift = xe.findChild("gift");
        if (gift != null) {
            info.setGiftId(toInt(attr(gift, "id"), 0));
            info.setGiftAccept(attr(gift, "accept"));
            info.setGiftMode(toInt(attr(gift, "mode"), 0));
            info.setGiftName(attr(gift, "name"));
            info.setGiftImage(attr(gift, "image"));
            info.setGiftNumber(toInt(attr(gift, "number"), 0));
            info.setGiftDealingId(toInt(attr(gift.findChild("dealing"), "id"), 0));
        }

        XmlElement active = xe.findChild("active");
        if (active != null) {
            info.setActiveId(toInt(attr(active, "id"), 0));
            info.setActiveName(attr(active, "name"));
            info.setActiveImage(attr(active, "image"));
            info.setActiveCategoryId(toInt(attr(active, "category_id"), info.getActiveCategoryId()));
            info.setActiveInviteId(toInt(attr(active.findChild("invite"), "id"), 0));
            info.setActiveUserId(toInt(attr(active.findChild("user"), "id"), 0));
        }

        XmlElement tool = xe.findChild("tool");
        if (tool != null) {
            info.setToolId(toInt(attr(tool, "id"), 0));
            info.setToolAccept(attr(tool, "accept"));
            info.setToolMode(toInt(attr(tool, "mode"), 0));
            // MessageSender writes the name as "<name> x <number>".
            String name = attr(tool, "name");
            int cut = name.lastIndexOf(" x ");
            if (cut >= 0) {
                info.setToolName(name.substring(0, cut));
                info.setToolNumber(toInt(name.substring(cut + 3), 0));
            } else {
                info.setToolName(name);
            }
            info.setToolImage(attr(tool, "image"));
            info.setToolDealingId(toInt(attr(tool, "dealing_id"), 0));
            info.setToolCredit(toInt(attr(tool, "credit"), 0));
            XmlElement toolActive = tool.findChild("active");
            info.setToolActivityId(toInt(attr(toolActive, "id"), 0));
            info.setToolActivityInviteId(toInt(attr(toolActive, "invite_id"), 0));
            info.setToolActivityName(attr(toolActive, "name"));
            info.setToolActivityDateline(attr(toolActive, "dateline"));
        }

        XmlElement confirm = xe.findChild("tool_confirm");
        if (confirm != null) {
            info.setConfirmId(toInt(attr(confirm, "id"), 0));
            info.setConfirmAccept(attr(confirm, "accept"));
            info.setConfirmMode(toInt(attr(confirm, "mode"), 0));
            info.setConfirmPic1(attr(confirm, "pic1"));
            info.setConfirmPic2(attr(confirm, "pic2"));
            info.setConfirmVoice(attr(confirm, "voice"));
            info.setConfirmDealingId(toInt(attr(confirm, "dealing_id"), 0));
            XmlElement confirmActive = confirm.findChild("active");
            info.setConfirmActiveId(toInt(attr(confirmActive, "id"), 0));
            info.setConfirmInviteId(toInt(attr(confirmActive, "invite_id"), 0));
        }

        XmlElement vip = xe.findChild("vip");
        if (vip != null) {
            info.setVipId(toInt(attr(vip, "id"), 0));
            info.setVipName(attr(vip, "name"));
            info.setVipDes(attr(vip, "des"));
            info.setVipImage(attr(vip, "image"));
            info.setVipType(toInt(attr(vip, "type"), 0));
        }
        return info;
    }

    /**
     * A notice (follow, praise, family, live start...) for the notice lists; unread is 1 (the
     * callers set it from the stored read flag).
     */
    public static NotifyInfo parseNotify(XmlElement xe) {
        NotifyInfo info = new NotifyInfo();
        if (xe == null) {
            return info;
        }
        info.setId(attr(xe, "id"));
        info.setType(attr(xe, "type"));
        info.setDateline(attr(xe, "dateline"));
        info.setFromJid(attr(xe, "from"));
        info.setUnread(1);

        XmlElement send = xe.findChild("send");
        info.setUid(toInt(attr(send, "uid"), 0));
        info.setName(attr(send, "nickname"));
        info.setAvatar(attr(send, "avatar"));
        info.setIcon(attr(send, "icon"));

        XmlElement msg = xe.findChild("msg");
        info.setMsgId(toInt(attr(msg, "id"), 0));
        info.setMsgBody(attr(msg, "body"));
        info.setMsgImage(attr(msg, "image"));
        info.setMsgRtmp(attr(msg, "rtmp"));
        info.setMsgUrl(attr(msg, "url"));
        info.setNote(attr(msg, "note"));
        info.setAgree(isTrue(attr(msg, "agree")));
        info.setNeedAction(isTrue(attr(msg, "need_action")));
        String linkMic = attr(msg, "link_mic");
        if (!TextUtils.isEmpty(linkMic)) {
            try {
                info.setLinkMicInfo(new Gson().fromJson(linkMic, LinkMicInfo.class));
            } catch (JsonSyntaxException e) {
                info.setLinkMicInfo(null);
            }
        }

        XmlElement family = xe.findChild("family");
        info.setFamilyId(attr(family, "id"));
        info.setFamilyName(attr(family, "name"));
        info.setFamilyAvatar(attr(family, "avatar"));
        return info;
    }

    private static boolean isTeam(XmlElement xe) {
        return xe != null && TAG_TEAM.equalsIgnoreCase(xe.getTagName());
    }

    private static MessageListInfo.FLAG_TYPE flagForSelf(XmlElement xe) {
        String self = Prefs.getString(Prefs.USER_JID, "");
        if (!TextUtils.isEmpty(self) && self.equals(attr(xe, "from"))) {
            return MessageListInfo.FLAG_TYPE.SEND;
        }
        return MessageListInfo.FLAG_TYPE.RECEIVER;
    }

    /** The body type with that id; EMPTY when unknown. */
    private static MessageListInfo.BODY_TYPE bodyType(String id) {
        int value = toInt(id, Integer.MIN_VALUE);
        for (MessageListInfo.BODY_TYPE type : MessageListInfo.BODY_TYPE.values()) {
            if (type.getId() == value) {
                return type;
            }
        }
        return MessageListInfo.BODY_TYPE.EMPTY;
    }

    /** Text shown for the last message in the list: the text itself, else "[<kind>]". */
    private static String summary(MessageListInfo.BODY_TYPE type, String body) {
        if (type == MessageListInfo.BODY_TYPE.TEXT || type == MessageListInfo.BODY_TYPE.HINT
                || type == MessageListInfo.BODY_TYPE.GROUP_MIDOFY || type == MessageListInfo.BODY_TYPE.NOTICE) {
            return body;
        }
        return "[" + type.getDes() + "]";
    }

    private static String attr(XmlElement element, String name) {
        if (element == null) {
            return "";
        }
        String value = element.getAttribute(name);
        return value == null ? "" : value;
    }

    private static int toInt(String text, int defValue) {
        if (TextUtils.isEmpty(text)) {
            return defValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static boolean isTrue(String text) {
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }
}
