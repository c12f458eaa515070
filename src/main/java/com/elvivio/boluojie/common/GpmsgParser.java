/*
 * Turns one parsed XML chat element from a live room into a Gpmsg entity, creating the Lwmsg
 * subclass when the element's tag is "lwmsg". parseMessage first copies the header attributes, the
 * optional "send" sender block and the optional "msg_tag" block. It then switches on the "type"
 * attribute string to read the child elements that belong to that kind of message. Absent child
 * elements are skipped, so the returned object keeps default values for them.
 * parseMessageWithExtension runs the same parse and then replaces the gift extension with a JSON
 * string built from a map the caller supplies.
 */
package com.elvivio.boluojie.common;

import com.google.gson.Gson;
import com.elvivio.boluojie.entity.DrawGiftInfo;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.LinkMicPeerInfo;
import com.elvivio.boluojie.entity.LiveActiveInfo;
import com.elvivio.boluojie.entity.LiveLevelInfo;
import com.elvivio.boluojie.entity.Lwmsg;
import com.elvivio.boluojie.entity.MsgMagicBall;
import com.elvivio.boluojie.entity.MsgTagInfo;
import com.elvivio.boluojie.entity.RewardGiftInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.xml.XmlElement;

import java.util.ArrayList;
import java.util.Map;

public class GpmsgParser
{
	/**
	 * One Gson instance shared by every call of parseMessageWithExtension; it is used only to
	 * serialize DrawGiftInfo.
	 */
	private static Gson gson = new Gson();

	/**
	 * Returns a non-null message when no exception escapes. Each type-specific field is filled
	 * only when its child element exists, and type codes not handled below leave only the header,
	 * sender and tag data. If getAttribute gives null for a missing "type", the String switch
	 * throws NullPointerException.
	 */
	public static Gpmsg parseMessage(XmlElement e)
	{
		Gpmsg msg = null;
		// Only the tag name picks the class; all later parsing treats both alike through the Gpmsg
		// setters.
		if ("lwmsg".equals(e.getTagName()))
		{
			msg = new Lwmsg();
		}
		else
		{
			msg = new Gpmsg();
		}
		// 消息头
		msg.setId(e.getAttribute("id"));
		msg.setDateLine(e.getAttribute("dateline"));
		msg.setFrom(e.getAttribute("from"));
		msg.setTo(e.getAttribute("to"));
		String type = e.getAttribute("type");
		msg.setType(type);
		// 发送者
		XmlElement sendElement = e.findChild("send");
		// Sender fields are copied as raw strings; type "10" may later overwrite them from its
		// "action" child.
		if (sendElement != null)
		{
			msg.setUid(sendElement.getAttribute("uid"));
			msg.setNickName(sendElement.getAttribute("nickname"));
			msg.setAvatar(sendElement.getAttribute("avatar"));
			msg.setRole_id(sendElement.getAttribute("role_id"));
			msg.setIcon(sendElement.getAttribute("icon"));
			msg.setGrade(sendElement.getAttribute("grade"));
			msg.setLevel(sendElement.getAttribute("level"));
		}
		// 消息标签
		XmlElement msgTagElement = e.findChild("msg_tag");
		// The two numeric tag fields go through StringUtils.toInt, while "tag" stays a string.
		if (msgTagElement != null)
		{
			MsgTagInfo msgTagInfo = new MsgTagInfo();
			msgTagInfo.setInto_room_type(StringUtils.toInt(msgTagElement.getAttribute("into_room_type")));
			msgTagInfo.setTag_type(StringUtils.toInt(msgTagElement.getAttribute("tag_type")));
			msgTagInfo.setTag(msgTagElement.getAttribute("tag"));
			msg.setMsg_tag(msgTagInfo);
		}
		AppLogger.logInfo("type:" + type);
		// Each case reads only the children it names from the top-level element e. The same child
		// name, such as "gift" or "live", is parsed separately in several cases, each with a
		// different subset of fields.
		switch (type)
		{
		// Types "1" and "17" share a plain message body plus optional file attachment attributes.
		case "1":
		case "17":
			XmlElement messayeElement = e.findChild("msg");
			if (messayeElement != null)
			{
				msg.setBody(messayeElement.getAttribute("body"));
				msg.setFile(messayeElement.getAttribute("file"));
				msg.setFile_location(messayeElement.getAttribute("file_location"));
			}
			break;
		// Type "11" carries only a praise count.
		case "11":
			XmlElement praiseElement = e.findChild("praise");
			if (praiseElement != null)
			{
				msg.setPraiseNum(StringUtils.toInt(praiseElement.getAttribute("num")));
			}
			break;
		// The "action" child repeats the user attributes. For type "10" its values therefore
		// replace what the "send" block set earlier, even for attributes the action element lacks,
		// which take whatever getAttribute returns.
		case "10":
			XmlElement actionElement = e.findChild("action");
			if (actionElement != null)
			{
				msg.setUid(actionElement.getAttribute("uid"));
				msg.setNickName(actionElement.getAttribute("nickname"));
				msg.setAvatar(actionElement.getAttribute("avatar"));
				msg.setRole_id(actionElement.getAttribute("role_id"));
				msg.setIcon(actionElement.getAttribute("icon"));
				msg.setGrade(actionElement.getAttribute("grade"));
				msg.setLevel(actionElement.getAttribute("level"));
				msg.setActionType(actionElement.getAttribute("type"));
				msg.setActionTotalNum(actionElement.getAttribute("total_num"));
				// Boolean.valueOf yields true only for the text "true" in any letter case; a
				// missing or different value gives false.
				msg.setFolding(Boolean.valueOf(actionElement.getAttribute("folding")));
				msg.setBody(actionElement.getAttribute("body"));
				XmlElement carElement = actionElement.findChild("car");
				if (carElement != null)
				{
					Gpmsg.Car car = new Gpmsg.Car();
					car.setType(StringUtils.toInt(carElement.getAttribute("type")));
					car.setImage(carElement.getAttribute("image"));
					car.setId(StringUtils.toInt(carElement.getAttribute("id")));
					msg.setCar(car);
				}
				XmlElement vipElement = actionElement.findChild("vip");
				if (vipElement != null)
				{
					Gpmsg.Vip vip = new Gpmsg.Vip();
					vip.setType(StringUtils.toInt(vipElement.getAttribute("type")));
					vip.setImage(vipElement.getAttribute("image"));//VIP图
					msg.setVip(vip);
				}
			}
			break;
		// Type "4" is the fullest gift form. Only this case reads credits, gold, the extension,
		// the "xnebyone" flag and the "rewards_1" list, and it reads the "live" block even when
		// there is no "gift" child.
		case "4":
			// 送礼
			XmlElement giftElement = e.findChild("gift");
			if (giftElement != null)
			{
				msg.setGiftId(StringUtils.toInt(giftElement.getAttribute("id")));
				msg.setGiftMode(StringUtils.toInt(giftElement.getAttribute("mode")));
				msg.setGiftName(giftElement.getAttribute("name"));
				msg.setGiftImage(giftElement.getAttribute("image"));
				msg.setGiftToCredits(StringUtils.toInt(giftElement.getAttribute("to_credits")));
				msg.setGiftFromGolds(StringUtils.toInt(giftElement.getAttribute("from_gold")));
				msg.setGiftNumber(StringUtils.toInt(giftElement.getAttribute("number")));
				msg.setGiftExtension(giftElement.getAttribute("extension"));
				// Same Boolean.valueOf rule as "folding": only "true" in any case sets the flag.
				msg.setGiftOnebyone(Boolean.valueOf(giftElement.getAttribute("xnebyone")));
				msg.setGiftShowTime(StringUtils.toInt(giftElement.getAttribute("show_time")));
				XmlElement rewardsElement = giftElement.findChild("rewards_1");
				if (rewardsElement != null)
				{
					ArrayList<RewardGiftInfo> rewardsList = new ArrayList<>();
					// When "rewards_1" has no children, setRewards is never called, so the message
					// keeps its existing rewards value rather than getting an empty list.
					if (rewardsElement.getChildren() != null && rewardsElement.getChildren().size() > 0)
					{
						for (XmlElement child : rewardsElement.getChildren())
						{
							RewardGiftInfo rewardGiftInfo = new RewardGiftInfo();
							rewardGiftInfo.setGold(StringUtils.toInt(child.getAttribute("gold")));
							rewardGiftInfo.setMultiple(StringUtils.toInt(child.getAttribute("multiple")));
							rewardGiftInfo.setType(StringUtils.toInt(child.getAttribute("type")));
							rewardGiftInfo.setNumber(StringUtils.toInt(child.getAttribute("number")));
							// 按数量重复加入同一奖励
							for (int i = 0; i < rewardGiftInfo.getNumber(); i++)
							{
								// The list holds the same RewardGiftInfo reference once per unit
								// of "number". A number of 3 gives three entries that are one
								// object, so changing one entry changes all three; a number of 0
								// or below adds nothing for that child.
								rewardsList.add(rewardGiftInfo);
							}
						}
						AppLogger.logInfo("reward:" + rewardsList.toString());
						// The list is set after every child is processed, so its size is the sum
						// of all "number" values; children with 2 and 3 give five entries.
						msg.setRewards(rewardsList);
					}
				}
			}
			XmlElement liveElement = e.findChild("live");
			if (liveElement != null)
			{
				msg.setLiveUid(liveElement.getAttribute("uid"));
				msg.setLiveAvatar(liveElement.getAttribute("avatar"));
				msg.setLiveNickName(liveElement.getAttribute("nickname"));
				msg.setLiveRtmp(liveElement.getAttribute("rtmp"));
			}
			break;
		// Type "14" reads a smaller gift subset with no show time, plus the live streamer block.
		case "14":
			XmlElement showMicGiftElement = e.findChild("gift");
			if (showMicGiftElement != null)
			{
				msg.setGiftId(StringUtils.toInt(showMicGiftElement.getAttribute("id")));
				msg.setGiftMode(StringUtils.toInt(showMicGiftElement.getAttribute("mode")));
				msg.setGiftName(showMicGiftElement.getAttribute("name"));
				msg.setGiftImage(showMicGiftElement.getAttribute("image"));
				msg.setGiftNumber(StringUtils.toInt(showMicGiftElement.getAttribute("number")));
			}
			XmlElement liveElement5 = e.findChild("live");
			if (liveElement5 != null)
			{
				msg.setLiveUid(liveElement5.getAttribute("uid"));
				msg.setLiveAvatar(liveElement5.getAttribute("avatar"));
				msg.setLiveNickName(liveElement5.getAttribute("nickname"));
				msg.setLiveRtmp(liveElement5.getAttribute("rtmp"));
			}
			break;
		// These five types share one layout: gift, message body with theme, live streamer with a
		// jump flag, the co-hosting push block and a red-packet block. Each part is optional and
		// parsed independently.
		case "20":
		case "37":
		case "33":
		case "36":
		case "35":
			XmlElement giftElement2 = e.findChild("gift");
			if (giftElement2 != null)
			{
				msg.setGiftId(StringUtils.toInt(giftElement2.getAttribute("id")));
				msg.setGiftMode(StringUtils.toInt(giftElement2.getAttribute("mode")));
				msg.setGiftName(giftElement2.getAttribute("name"));
				msg.setGiftImage(giftElement2.getAttribute("image"));
				msg.setGiftNumber(StringUtils.toInt(giftElement2.getAttribute("number")));
				msg.setGiftShowTime(StringUtils.toInt(giftElement2.getAttribute("show_time")));
			}
			XmlElement messayeElement2 = e.findChild("msg");
			if (messayeElement2 != null)
			{
				msg.setBody(messayeElement2.getAttribute("body"));
				msg.setTheme(StringUtils.toInt(messayeElement2.getAttribute("theme")));
			}
			XmlElement giftElement3 = e.findChild("gift");
			if (giftElement3 != null)
			{
				msg.setGiftImage(giftElement3.getAttribute("image"));
			}
			XmlElement liveElement2 = e.findChild("live");
			if (liveElement2 != null)
			{
				msg.setLiveUid(liveElement2.getAttribute("uid"));
				msg.setLiveAvatar(liveElement2.getAttribute("avatar"));
				msg.setLiveNickName(liveElement2.getAttribute("nickname"));
				msg.setLiveRtmp(liveElement2.getAttribute("rtmp"));
				// Boolean.parseBoolean returns false rather than throwing on null or unknown text,
				// so the jump flag is false unless the attribute reads "true" in any case.
				try
				{
					msg.setLiveJump(Boolean.parseBoolean(liveElement2.getAttribute("jump")));
				}
				catch (Exception e2)
				{
				}
			}
			// 连麦
			XmlElement linkmicPushElement = e.findChild("linkmic_push");
			// Same structure as the push block parsed for type "32"; the slot, room and ndselect
			// values go through StringUtils.toInt.
			if (linkmicPushElement != null)
			{
				LinkMicPeerInfo linkMicPeerInfo = new LinkMicPeerInfo();
				linkMicPeerInfo.setUid(linkmicPushElement.getAttribute("uid"));
				linkMicPeerInfo.setEncUrl(linkmicPushElement.getAttribute("encUrl"));
				linkMicPeerInfo.setLinkUrl(linkmicPushElement.getAttribute("linkUrl"));
				linkMicPeerInfo.setPushUrl(linkmicPushElement.getAttribute("pushUrl"));
				linkMicPeerInfo.setSlot(StringUtils.toInt(linkmicPushElement.getAttribute("slot")));// 位置
				linkMicPeerInfo.setRoom_id(StringUtils.toInt(linkmicPushElement.getAttribute("room_id")));
				linkMicPeerInfo.setPull_ndselect(StringUtils.toInt(linkmicPushElement.getAttribute("pull_ndselect")));
				linkMicPeerInfo.setPush_ndselect(StringUtils.toInt(linkmicPushElement.getAttribute("push_ndselect")));
				msg.setLinkMicPush(linkMicPeerInfo);
			}
			// 红包
			XmlElement redpocketElement = e.findChild("redpocket");
			// The red packet's "nickname" attribute is stored as the red-packet name. The same six
			// attributes are read the same way for type "38" and for types "22", "24" and "25".
			if (redpocketElement != null)
			{
				msg.setRedpocketId(redpocketElement.getAttribute("id"));
				msg.setRedpocketName(redpocketElement.getAttribute("nickname"));
				msg.setRedpocketAvatar(redpocketElement.getAttribute("avatar"));
				msg.setRedpocketTop(StringUtils.toInt(redpocketElement.getAttribute("top")));
				msg.setRedpocketType(StringUtils.toInt(redpocketElement.getAttribute("type")));
				msg.setRedpocketGold(StringUtils.toInt(redpocketElement.getAttribute("gold")));
			}
			break;
		// Type "21" carries only a text body.
		case "21":
			XmlElement messageElement5 = e.findChild("msg");
			if (messageElement5 != null)
			{
				msg.setBody(messageElement5.getAttribute("body"));
			}
			break;
		// Types "26" and "27" read the live block with tid and family display order instead of the
		// nickname.
		case "26":
		case "27":
			XmlElement liveElement3 = e.findChild("live");
			if (liveElement3 != null)
			{
				msg.setLiveUid(liveElement3.getAttribute("uid"));
				msg.setLiveAvatar(liveElement3.getAttribute("avatar"));
				msg.setLiveTid(liveElement3.getAttribute("tid"));
				msg.setLiveFamily_displayorder(liveElement3.getAttribute("family_displayorder"));
				msg.setLiveRtmp(liveElement3.getAttribute("rtmp"));
			}
			break;
		case "29":
			// 活动信息
			XmlElement activeElement = e.findChild("active");
			XmlElement messageElement = e.findChild("msg");
			if (messageElement != null)
			{
				msg.setBody(messageElement.getAttribute("body"));
			}
			// The body is set before the activity is parsed, so a failure in the activity block
			// still leaves the body in place.
			if (activeElement != null)
			{
				try
				{
					LiveActiveInfo liveActiveInfo = new LiveActiveInfo();
					liveActiveInfo.setId(StringUtils.toInt(activeElement.getAttribute("id")));
					liveActiveInfo.setMember(Boolean.parseBoolean(activeElement.getAttribute("member")));
					liveActiveInfo.setLogo(activeElement.getAttribute("logo"));
					liveActiveInfo.setUrl(activeElement.getAttribute("url"));
					// Long.parseLong throws NumberFormatException on a missing or non-numeric
					// "praise". The catch then drops the whole activity object, so setLiveActive
					// is not called even though id, logo and url were already read.
					liveActiveInfo.setPraise(Long.parseLong(activeElement.getAttribute("praise")));
					msg.setLiveActive(liveActiveInfo);
				}
				catch (Exception e2)
				{
				}
			}
			break;
		case "30":
			XmlElement levelElement = e.findChild("level");
			XmlElement messageElement2 = e.findChild("msg");
			if (messageElement2 != null)
			{
				msg.setBody(messageElement2.getAttribute("body"));
			}
			if (levelElement != null)
			{
				// Integer.parseInt throws on a missing or non-numeric level or theme; the catch
				// then leaves the live level unset rather than partly filled.
				try
				{
					LiveLevelInfo liveLevelInfo = new LiveLevelInfo();
					liveLevelInfo.setLevel(Integer.parseInt(levelElement.getAttribute("level")));
					liveLevelInfo.setTheme(Integer.parseInt(levelElement.getAttribute("theme")));
					msg.setLiveLevel(liveLevelInfo);
				}
				catch (Exception e2)
				{
				}
			}
			break;
		// Type "31" copies the recommendation audit fields as unconverted strings.
		case "31":
			XmlElement recElement = e.findChild("rec");
			if (recElement != null)
			{
				msg.setAudit_status(recElement.getAttribute("audit_status"));
				msg.setFail_reason(recElement.getAttribute("fail_reason"));
				msg.setRecommend_date(recElement.getAttribute("recommend_date"));
				msg.setExpire_date(recElement.getAttribute("expire_date"));
				msg.setApply_limit_text(recElement.getAttribute("apply_limit_text"));
			}
			break;
		// Type "32" combines the co-hosting peer data, its push and pull stream data and an
		// optional body.
		case "32":
			// 连麦对方信息
			XmlElement linkmicElement = e.findChild("linkmic");
			if (linkmicElement != null)
			{
				LinkMicMessageInfo messageInfo = new LinkMicMessageInfo();
				messageInfo.setUid(linkmicElement.getAttribute("uid"));
				messageInfo.setHangup_type(StringUtils.toInt(linkmicElement.getAttribute("hangup_type")));
				messageInfo.setLaunch_type(StringUtils.toInt(linkmicElement.getAttribute("launch_type")));
				messageInfo.setIs_not_disturb(Boolean.parseBoolean(linkmicElement.getAttribute("is_not_disturb")));
				messageInfo.setId(StringUtils.toInt(linkmicElement.getAttribute("id")));
				messageInfo.setLive_uid(linkmicElement.getAttribute("live_uid"));
				messageInfo.setLink_mic_type(StringUtils.toInt(linkmicElement.getAttribute("link_mic_type")));
				messageInfo.setStatus(StringUtils.toInt(linkmicElement.getAttribute("status")));
				msg.setLinkMic(messageInfo);
			}
			// 连麦推流信息
			XmlElement linkmicPushElement2 = e.findChild("linkmic_push");
			if (linkmicPushElement2 != null)
			{
				LinkMicPeerInfo linkMicPeerInfo = new LinkMicPeerInfo();
				linkMicPeerInfo.setUid(linkmicPushElement2.getAttribute("uid"));
				linkMicPeerInfo.setEncUrl(linkmicPushElement2.getAttribute("encUrl"));
				linkMicPeerInfo.setLinkUrl(linkmicPushElement2.getAttribute("linkUrl"));
				linkMicPeerInfo.setPushUrl(linkmicPushElement2.getAttribute("pushUrl"));
				linkMicPeerInfo.setSlot(StringUtils.toInt(linkmicPushElement2.getAttribute("slot")));// 位置
				linkMicPeerInfo.setRoom_id(StringUtils.toInt(linkmicPushElement2.getAttribute("room_id")));
				linkMicPeerInfo.setPull_ndselect(StringUtils.toInt(linkmicPushElement2.getAttribute("pull_ndselect")));
				linkMicPeerInfo.setPush_ndselect(StringUtils.toInt(linkmicPushElement2.getAttribute("push_ndselect")));
				msg.setLinkMicPush(linkMicPeerInfo);
			}
			XmlElement messageElement3 = e.findChild("msg");
			if (messageElement3 != null)
			{
				msg.setBody(messageElement3.getAttribute("body"));
			}
			break;
		case "34":
			// 魔法球
			XmlElement ballElement = e.findChild("ball");
			if (ballElement != null)
			{
				// The ball is set only when "magic", "add_magic" and "percent_magic" all parse,
				// because any failure throws inside the try. For example, percent_magic "0.5"
				// parses, while an empty string drops the whole ball.
				try
				{
					MsgMagicBall msgMagicBall = new MsgMagicBall();
					msgMagicBall.setMagic(Long.parseLong(ballElement.getAttribute("magic")));
					msgMagicBall.setAdd_magic(Long.parseLong(ballElement.getAttribute("add_magic")));
					msgMagicBall.setPercent_magic(Float.parseFloat(ballElement.getAttribute("percent_magic")));
					msgMagicBall.setPercent_magic_word(ballElement.getAttribute("percent_magic_word"));
					msg.setBall(msgMagicBall);
				}
				catch (Exception e2)
				{
				}
			}
			break;
		// Type "38" carries only the red-packet block.
		case "38":
			// 红包
			XmlElement redpocketElement2 = e.findChild("redpocket");
			if (redpocketElement2 != null)
			{
				msg.setRedpocketId(redpocketElement2.getAttribute("id"));
				msg.setRedpocketName(redpocketElement2.getAttribute("nickname"));
				msg.setRedpocketAvatar(redpocketElement2.getAttribute("avatar"));
				msg.setRedpocketTop(StringUtils.toInt(redpocketElement2.getAttribute("top")));
				msg.setRedpocketType(StringUtils.toInt(redpocketElement2.getAttribute("type")));
				msg.setRedpocketGold(StringUtils.toInt(redpocketElement2.getAttribute("gold")));
			}
			break;
		// Types "22", "24" and "25" read gift, live, red-packet and body data.
		case "22":
		case "25":
		case "24":
			XmlElement giftElement4 = e.findChild("gift");
			if (giftElement4 != null)
			{
				msg.setGiftId(StringUtils.toInt(giftElement4.getAttribute("id")));
				msg.setGiftMode(StringUtils.toInt(giftElement4.getAttribute("mode")));
				msg.setGiftName(giftElement4.getAttribute("name"));
				msg.setGiftImage(giftElement4.getAttribute("image"));
				msg.setGiftNumber(StringUtils.toInt(giftElement4.getAttribute("number")));
				msg.setGiftShowTime(StringUtils.toInt(giftElement4.getAttribute("show_time")));
			}
			XmlElement liveElement4 = e.findChild("live");
			if (liveElement4 != null)
			{
				msg.setLiveUid(liveElement4.getAttribute("uid"));
				msg.setLiveAvatar(liveElement4.getAttribute("avatar"));
				msg.setLiveNickName(liveElement4.getAttribute("nickname"));
				msg.setLiveRtmp(liveElement4.getAttribute("rtmp"));
				// Here the live element's "tid" is stored through setRedpocketTid rather than a
				// live field.
				msg.setRedpocketTid(liveElement4.getAttribute("tid"));
			}
			// 红包
			XmlElement redpocketElement3 = e.findChild("redpocket");
			if (redpocketElement3 != null)
			{
				msg.setRedpocketId(redpocketElement3.getAttribute("id"));
				msg.setRedpocketName(redpocketElement3.getAttribute("nickname"));
				msg.setRedpocketAvatar(redpocketElement3.getAttribute("avatar"));
				msg.setRedpocketTop(StringUtils.toInt(redpocketElement3.getAttribute("top")));
				msg.setRedpocketType(StringUtils.toInt(redpocketElement3.getAttribute("type")));
				msg.setRedpocketGold(StringUtils.toInt(redpocketElement3.getAttribute("gold")));
			}
			XmlElement messageElement4 = e.findChild("msg");
			if (messageElement4 != null)
			{
				msg.setBody(messageElement4.getAttribute("body"));
			}
			break;
		// These listed types, and every type not matched above, return with only the header,
		// sender and tag data.
		case "12":
		case "15":
		case "16":
		default:
			break;
		}
		return msg;
	}

	/**
	 * Builds the message exactly as parseMessage does, then replaces the gift extension with the
	 * JSON form of a DrawGiftInfo made from the map. This overwrites any "extension" attribute
	 * read for type "4".
	 */
	public static Gpmsg parseMessageWithExtension(XmlElement e, Map<String, String> extension) {
		Gpmsg msg = parseMessage(e);
		// If building or serializing DrawGiftInfo throws, the exception is swallowed and the
		// message keeps the extension set by parseMessage. Exceptions from parseMessage itself are
		// not caught here.
		try {
			DrawGiftInfo drawGiftInfo = new DrawGiftInfo(extension);
			String extensionStr = gson.toJson(drawGiftInfo);
			msg.setGiftExtension(extensionStr);
		} catch (Exception e2) {
		}
		return msg;
	}
}
