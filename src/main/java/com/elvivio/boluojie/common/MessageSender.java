/*
 * Builds XML chat payloads and hands them to the application's connectionHelper. Person-to-person
 * and team messages start from an XML template resource that buildMessage or buildTeamMessage
 * fills with id, time, sender and receiver. The typed senders then add their own attributes,
 * serialize to a string, clear the element and pass the string to sendRaw or sendRawTeam. Room
 * messages in send are built element by element from a Gpmsg instead. When connectionHelper is
 * null nothing is sent, and the boolean senders return false.
 */
package com.elvivio.boluojie.common;

import android.content.Context;
import android.text.TextUtils;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.xml.XmlElement;
import com.elvivio.boluojie.xml.XmlParser;

public class MessageSender
{

	/**
	 * context is cast to BaseActivity, so any other Context throws ClassCastException. The id
	 * attribute reuses the message's id when it has one and otherwise comes from makeId. dateline
	 * holds the current time as formatted text, unlike send, which uses epoch seconds.
	 */
	public static XmlElement buildMessage(final Context context, final MessageInfo message, final int xmlResId)
	{
		final UserInfo mUserInfo = ((BaseActivity) context).mApplication.mUserInfo;

		/* 解析模板文件 */
		final XmlElement rootXe = XmlParser.parseElement(context.getResources().getXml(xmlResId));
		rootXe.setAttributeValue("from", mUserInfo.getJid());
		rootXe.setAttributeValue("to", message.getTo_jid());
		rootXe.setAttributeValue("id",
				TextUtils.isEmpty(message.getId()) ? MessageSender.makeId(mUserInfo.getJid(), message.getTo_jid())
						: message.getId());
		rootXe.setAttributeValue("dateline", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
		// type is the body type's numeric id as text.
		rootXe.setAttributeValue("type", "" + message.getBodyType().getId());
		rootXe.setAttributeByPath("message:send", "uid", "" + mUserInfo.getUid());
		rootXe.setAttributeByPath("message:send", "nickname", mUserInfo.getNickname());
		rootXe.setAttributeByPath("message:send", "avatar", mUserInfo.getAvatar());
		rootXe.setAttributeByPath("message:send", "icon", mUserInfo.getMessageIcon());
		// grade and level both read the user's grade object.
		rootXe.setAttributeByPath("message:send", "grade", "" + mUserInfo.getGrade().getId());
		rootXe.setAttributeByPath("message:send", "level", "" + mUserInfo.getGrade().getLv());
		rootXe.setAttributeByPath("message:receive", "uid", "" + message.getTo_uid());
		rootXe.setAttributeByPath("message:receive", "nickname", message.getTo_name());
		rootXe.setAttributeByPath("message:receive", "avatar", message.getTo_avatar());
		rootXe.setAttributeByPath("message:receive", "icon", message.getTo_icon());
		// The "" + concatenation turns a null body, file or path into the text "null".
		rootXe.setAttributeByPath("message:msg", "body", "" + message.getBody());
		rootXe.setAttributeByPath("message:msg", "file", "" + message.getFile());
		rootXe.setAttributeByPath("message:msg", "file_location", "" + message.getFilePath());
		return rootXe;
	}

	/**
	 * Fills the same root attributes as buildMessage but writes under the tmmsg: paths and sets no
	 * sender grade or level.
	 */
	public static XmlElement buildTeamMessage(final Context context, final MessageInfo message, final int xmlResId)
	{
		final UserInfo mUserInfo = ((BaseActivity) context).mApplication.mUserInfo;

		/* 解析模板文件 */
		final XmlElement rootXe = XmlParser.parseElement(context.getResources().getXml(xmlResId));
		rootXe.setAttributeValue("from", mUserInfo.getJid());
		rootXe.setAttributeValue("to", message.getTo_jid());
		rootXe.setAttributeValue("id",
				TextUtils.isEmpty(message.getId()) ? MessageSender.makeId(mUserInfo.getJid(), message.getTo_jid())
						: message.getId());
		rootXe.setAttributeValue("dateline", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
		rootXe.setAttributeValue("type", "" + message.getBodyType().getId());
		rootXe.setAttributeByPath("tmmsg:send", "uid", "" + mUserInfo.getUid());
		rootXe.setAttributeByPath("tmmsg:send", "nickname", mUserInfo.getNickname());
		rootXe.setAttributeByPath("tmmsg:send", "avatar", mUserInfo.getAvatar());
		rootXe.setAttributeByPath("tmmsg:send", "icon", mUserInfo.getMessageIcon());
		rootXe.setAttributeByPath("tmmsg:receive", "uid", "" + message.getTo_uid());
		rootXe.setAttributeByPath("tmmsg:receive", "nickname", message.getTo_name());
		rootXe.setAttributeByPath("tmmsg:receive", "avatar", message.getTo_avatar());
		rootXe.setAttributeByPath("tmmsg:receive", "icon", message.getTo_icon());
		rootXe.setAttributeByPath("tmmsg:msg", "body", "" + message.getBody());
		rootXe.setAttributeByPath("tmmsg:msg", "file", "" + message.getFile());
		rootXe.setAttributeByPath("tmmsg:msg", "file_location", "" + message.getFilePath());
		return rootXe;
	}

	/**
	 * Sends a room message (chat, praise) to the chat room named by gpmsg.getNetease_to(), as the
	 * gpmsg XML that GpmsgParser reads: id, dateline, from, to and type on the root, the sender in
	 * send and the content in msg (types 1 and 17) or praise (type 11).
	 */
	public static void send(final Gpmsg gpmsg, final Context context)
	{
		// Uses the application context rather than casting context to BaseActivity, so any Context
		// from this app works here.
		BaseApplication application = (BaseApplication) context.getApplicationContext();
		XmlElement root = new XmlElement("gpmsg", null);
		// The id and dateline are stored on the caller's gpmsg itself, so sending the same object
		// again reuses them.
		if (TextUtils.isEmpty(gpmsg.getId()))
		{
			gpmsg.setId(makeId(gpmsg.getFrom(), gpmsg.getTo()));
		}
		if (TextUtils.isEmpty(gpmsg.getDateLine()))
		{
			// Epoch seconds as text, e.g. 1700000000123 ms gives "1700000000".
			gpmsg.setDateLine("" + System.currentTimeMillis() / 1000);
		}
		root.addAttribute("id", gpmsg.getId());
		root.addAttribute("dateline", gpmsg.getDateLine());
		root.addAttribute("from", gpmsg.getFrom());
		root.addAttribute("to", gpmsg.getTo());
		root.addAttribute("type", gpmsg.getType());
		XmlElement send = root.addChild("send", null);
		send.addAttribute("uid", gpmsg.getUid());
		send.addAttribute("nickname", gpmsg.getNickName());
		send.addAttribute("avatar", gpmsg.getAvatar());
		send.addAttribute("role_id", gpmsg.getRole_id());
		send.addAttribute("icon", gpmsg.getIcon());
		send.addAttribute("grade", gpmsg.getGrade());
		send.addAttribute("level", gpmsg.getLevel());
		// Type "11" carries only a praise count and no msg element. Every other type gets msg with
		// its body, plus file only when that is non-empty.
		if ("11".equals(gpmsg.getType()))
		{
			root.addChild("praise", null).addAttribute("num", "" + gpmsg.getPraiseNum());
		}
		else
		{
			XmlElement msg = root.addChild("msg", null);
			msg.addAttribute("body", gpmsg.getBody());
			if (!TextUtils.isEmpty(gpmsg.getFile()))
			{
				msg.addAttribute("file", gpmsg.getFile());
			}
		}
		// Without a connection helper the message is dropped with no signal to the caller. The
		// room is addressed by getNetease_to, not by the to attribute.
		if (application.connectionHelper != null)
			application.connectionHelper.sendChatRoomMessage(gpmsg.getNetease_to(), root.toXmlString());
	}

	/**
	 * Joins the parts with no separator: "a", "b" and 1700000000123 give "ab1700000000123". The
	 * same pair within one millisecond yields the same id.
	 */
	public static String makeId(final String from, final String to)
	{
		return from + to + System.currentTimeMillis();
	}

	/**
	 * Sends with isOnLinUser set to true.
	 */
	public static boolean sendMessage(final Context context, final MessageInfo mInfo)
	{
		return MessageSender.sendMessage(context, mInfo, true);
	}

	/**
	 * Returns the result of sendP2PMessage, or false when there is no connection helper;
	 * isOnLinUser is passed through unchanged.
	 */
	public static boolean sendMessage(final Context context, final MessageInfo mInfo, final boolean isOnLinUser)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_text);
		// The string is taken before clear runs, and that string is what gets sent.
		final String nData = data.toXmlString();

		data.clear();
		return MessageSender.sendRaw(application, nData, mInfo.getTo_jid(), isOnLinUser);
	}

	/**
	 * Same flow as sendMessage, but with the team template and delivery through sendTeamMessage on
	 * the connection helper.
	 */
	public static boolean sendTeamMessage(final Context context, final MessageInfo mInfo, final boolean isOnLinUser)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildTeamMessage(context, mInfo, R.xml.team_text);
		final String nData = data.toXmlString();

		data.clear();
		return MessageSender.sendRawTeam(application, nData, mInfo.getTo_jid(), isOnLinUser);
	}

	/**
	 * Adds gift fields under message:gift and its dealing child; the send result is discarded.
	 */
	public static void sendGiftMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_gift);
		data.setAttributeByPath("message:gift", "id", "" + mInfo.getGiftId());
		data.setAttributeByPath("message:gift", "accept", mInfo.getGiftAccept());
		data.setAttributeByPath("message:gift", "mode", "" + mInfo.getGiftMode());
		data.setAttributeByPath("message:gift", "name", mInfo.getGiftName());
		data.setAttributeByPath("message:gift", "image", mInfo.getGiftImage());
		data.setAttributeByPath("message:gift", "number", "" + mInfo.getGiftNumber());
		data.setAttributeByPath("message:gift:dealing", "id", "" + mInfo.getGiftDealingId());
		final String nData = data.toXmlString();

		data.clear();
		MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * Adds activity fields and the invite id; sendActiveUserMessage uses the same template but
	 * writes message:active:user instead of invite.
	 */
	public static void sendActiveMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_active);
		data.setAttributeByPath("message:active", "id", "" + mInfo.getActiveId());
		data.setAttributeByPath("message:active", "name", mInfo.getActiveName());
		data.setAttributeByPath("message:active", "image", mInfo.getActiveImage());
		data.setAttributeByPath("message:active", "category_id", "" + mInfo.getActiveCategoryId());
		data.setAttributeByPath("message:active:invite", "id", "" + mInfo.getActiveInviteId());
		final String nData = data.toXmlString();

		data.clear();
		MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * Same as sendActiveMessage except that the user id goes under message:active:user; the send
	 * result is discarded.
	 */
	public static void sendActiveUserMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_active);
		data.setAttributeByPath("message:active", "id", "" + mInfo.getActiveId());
		data.setAttributeByPath("message:active", "name", mInfo.getActiveName());
		data.setAttributeByPath("message:active", "image", mInfo.getActiveImage());
		data.setAttributeByPath("message:active", "category_id", "" + mInfo.getActiveCategoryId());
		data.setAttributeByPath("message:active:user", "id", "" + mInfo.getActiveUserId());
		final String nData = data.toXmlString();

		data.clear();
		MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * Adds tool fields and the related activity under message:tool:active; the send result is
	 * discarded.
	 */
	public static void sendToolMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_tool);
		data.setAttributeByPath("message:tool", "id", "" + mInfo.getToolId());
		data.setAttributeByPath("message:tool", "accept", mInfo.getToolAccept());
		data.setAttributeByPath("message:tool", "mode", mInfo.getToolMode() + "");
		// Combines name and count into one attribute, e.g. "Cup" and 3 give "Cup x 3".
		data.setAttributeByPath("message:tool", "name", mInfo.getToolName() + " x " + mInfo.getToolNumber());
		data.setAttributeByPath("message:tool", "image", mInfo.getToolImage());
		data.setAttributeByPath("message:tool", "dealing_id", mInfo.getToolDealingId() + "");
		data.setAttributeByPath("message:tool", "credit", mInfo.getToolCredit() + "");
		data.setAttributeByPath("message:tool:active", "id", "" + mInfo.getToolActivityId());
		data.setAttributeByPath("message:tool:active", "invite_id", "" + mInfo.getToolActivityInviteId());
		data.setAttributeByPath("message:tool:active", "name", "" + mInfo.getToolActivityName());
		data.setAttributeByPath("message:tool:active", "dateline", "" + mInfo.getToolActivityDateline());
		final String nData = data.toXmlString();

		data.clear();
		MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * Fills tool_confirm and its active child, then writes msg file and file_location from the
	 * message's file fields; returns the send result.
	 */
	public static boolean sendToolConfirmMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_toolconfirm);
		data.setAttributeByPath("message:tool_confirm", "id", "" + mInfo.getConfirmId());
		data.setAttributeByPath("message:tool_confirm", "accept", mInfo.getConfirmAccept());
		data.setAttributeByPath("message:tool_confirm", "mode", mInfo.getConfirmMode() + "");
		data.setAttributeByPath("message:tool_confirm", "pic1", mInfo.getConfirmPic1());
		data.setAttributeByPath("message:tool_confirm", "pic2", "" + mInfo.getConfirmPic2());
		data.setAttributeByPath("message:tool_confirm", "voice", "" + mInfo.getConfirmVoice());
		data.setAttributeByPath("message:tool_confirm", "dealing_id", mInfo.getConfirmDealingId() + "");
		data.setAttributeByPath("message:tool_confirm:active", "id", "" + mInfo.getConfirmActiveId());
		data.setAttributeByPath("message:tool_confirm:active", "invite_id", "" + mInfo.getConfirmInviteId());

		data.setAttributeByPath("message:msg", "file", "" + mInfo.getFile());
		data.setAttributeByPath("message:msg", "file_location", "" + mInfo.getFilePath());
		final String nData = data.toXmlString();

		data.clear();
		return MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * Adds vip fields under message:vip and returns the send result.
	 */
	public static boolean sendVipMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_vip);
		data.setAttributeByPath("message:vip", "id", "" + mInfo.getVipId());
		data.setAttributeByPath("message:vip", "name", mInfo.getVipName());
		data.setAttributeByPath("message:vip", "des", "" + mInfo.getVipDes());
		data.setAttributeByPath("message:vip", "image", mInfo.getVipImage());
		data.setAttributeByPath("message:vip", "type", "" + mInfo.getVipType());
		final String nData = data.toXmlString();

		data.clear();
		return MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * The magic template gets only the common fields that buildMessage sets.
	 */
	public static boolean sendMagicMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildMessage(context, mInfo, R.xml.message_magic);
		final String nData = data.toXmlString();

		data.clear();
		return MessageSender.sendRaw(application, nData, mInfo.getTo_jid());
	}

	/**
	 * Always sends with isOnLineUser set to true through the team path.
	 */
	public static boolean sendTeamMagicMessage(final Context context, final MessageInfo mInfo)
	{
		final BaseApplication application = (BaseApplication) ((BaseActivity) context).getApplication();
		final XmlElement data = MessageSender.buildTeamMessage(context, mInfo, R.xml.team_magic);
		final String nData = data.toXmlString();

		data.clear();
		return MessageSender.sendRawTeam(application, nData, mInfo.getTo_jid(), true);
	}

	/**
	 * All person-to-person sends end here; returns false when no connection helper exists.
	 */
	private static boolean sendRaw(final BaseApplication application, final String data, final String to,
			final boolean isOnLineUser)
	{
		boolean isSend = false;
		if (application.connectionHelper != null)
			isSend = application.connectionHelper.sendP2PMessage(to, data, isOnLineUser);
		return isSend;
	}

	/**
	 * The team counterpart of sendRaw, with the same false result when no connection helper
	 * exists.
	 */
	private static boolean sendRawTeam(final BaseApplication application, final String data, final String to,
			final boolean isOnLineUser)
	{
		boolean isSend = false;
		if (application.connectionHelper != null)
			isSend = application.connectionHelper.sendTeamMessage(to, data, isOnLineUser);
		return isSend;
	}

	/**
	 * Shorthand for sending with isOnLineUser set to true.
	 */
	private static boolean sendRaw(final BaseApplication application, final String data, final String to)
	{
		return MessageSender.sendRaw(application, data, to, true);
	}
}
