/*
 * Connects the NetEase NIM SDK to the app: it registers SDK observers for online status, incoming
 * P2P/team messages, send status and chat-room messages, parses each message body as XML and
 * routes it by its root tag. Incoming bodies go through dispatchMessage or
 * dispatchMessageWithExtension into handleOneMessage, handleTeamMessage or the gpmsg listener.
 * Those handlers store rows through AppSqlite and call the registered listeners. When no message
 * or gpmsg listener is set and the user's preferences allow, they also post a system notification.
 * Outgoing text is an XML string sent through the SDK with a push summary from describeMessage,
 * and it can also be stored locally. The mutable noticeType field is written by the handlers and
 * then read by createNotice and both notification builders, so it must be set before those calls.
 */
package com.elvivio.boluojie.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.common.GpmsgParser;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.common.UnreadFansCounter;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.QuanAvatarEvent;
import com.elvivio.boluojie.service.AmrFileHelper;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.xml.XmlElement;
import com.elvivio.boluojie.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NimMessageReceiver {
	/**
	 * Used only to build notifications; when it is null, both notification methods do nothing.
	 */
	private Context context;
	private BaseApplication app;
	private AbortableFuture<LoginInfo> loginFuture;

	public static final String KICKOUT_CODE = "1000";
	/**
	 * Values that noticeType takes. The value is also the PendingIntent request code and the
	 * notification id, so each type keeps a single system notification that newer ones of the same
	 * type replace.
	 */
	public static final int TYPE_MESSAGE = 90000;
	public static final int TYPE_NOTIFY = 90001;
	public static final int TYPE_QUAN = 90002;
	public static final int TYPE_TEAM = 90003;

	
	/**
	 * Root tag names. The dispatch switches match them exactly, while the handlers and save
	 * methods compare them ignoring case.
	 */
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_NOTIFY = "notify";
	private static final String TAG_TEAM = "tmmsg";
	private static final String TAG_CUSTOM = "";
	private static final String TAG_RESERVED = "";

	/**
	 * Callbacks for the UI; a null field means nobody is told and, for messageListener and
	 * gpmsgListener, lets system notifications be shown instead.
	 */
	private SummaryListener summaryListener;
	private MessageListener messageListener;
	private List<QuanListener> quanListeners;
	private NoticeListener noticeListener;
	private GpmsgListener gpmsgListener;
	private ReadyListener readyListener;
	private LogoutListener logoutListener;
	private SyncCallback syncCallback;
	/**
	 * Reloaded from Prefs in each handler just before the notification decision, so these initial
	 * true values only matter until the first message arrives.
	 */
	private boolean notifyEnabled = true;
	private boolean soundEnabled = true;
	private boolean vibrationEnabled = true;
	/**
	 * Shared state set by handleOneMessage/handleTeamMessage and read afterwards by createNotice
	 * and the notification builders.
	 */
	private int noticeType = TYPE_MESSAGE;
	/**
	 * The default is 10 * 60 * 1000 = 600000 ms. It is read by isNoticeStale.
	 */
	private long noticeIntervalMillis = 10 * 60 * 1000;
	/**
	 * These flags stop the register methods from adding the same observers twice.
	 */
	private boolean messageObserversRegistered = false;
	private boolean chatRoomRegistered=false;
	/**
	 * Observer instances are kept so the unregister methods can pass the same objects back to the
	 * SDK with false.
	 */
	private Observer<List<ChatRoomMessage>> chatRoomObserver;
	private Observer<StatusCode> onlineStatusObserver;
	private Observer<List<IMMessage>> receiveMessageObserver;
	private Observer<IMMessage> msgStatusObserver;
	
	/**
	 * Called with an empty code by the online-status observer on KICKOUT.
	 */
	public interface LogoutListener {
		void onLogout(String errcode);
	}

	public interface SyncCallback {
		void onSync();
	}

	/**
	 * onMessageStatus gets the id attribute of the sent body's root element and whether the SDK
	 * reported success (true) or failure (false).
	 */
	public interface MessageListener {
		void onMessage(NewNotice notice);

		void onMessageStatus(String toid, boolean flag);
	}

	/**
	 * Several of these can be registered at once through addQuanListener; each one is called for
	 * notify type 1.
	 */
	public interface QuanListener {
		void onQuan(NewNotice notice);
	}

	public interface NoticeListener {
		void onNotice(NewNotice notice);
	}

	public interface SummaryListener {
		void onSummary(NewNotice notice);
	}

	public interface GpmsgListener {
		void onGpmsg(Gpmsg gmpmsg);
	}

	public interface ReadyListener {
		void onReady();
	}



	/**
	 * Stores the context and application; no SDK registration happens until registerNimObservers
	 * or registerChatRoom is called.
	 */
	public NimMessageReceiver(Context context, BaseApplication app) {
		this.context = context;
		this.app = app;
	}

	/**
	 * Converts minutes to milliseconds for isNoticeStale, e.g. 5 gives 5 * 60 * 1000 = 300000.
	 */
	public void setIntervalMinutes(long minutes) {
		this.noticeIntervalMillis = minutes * 60 * 1000;
	}



    /**
     * Registers the chat-room observer only once, until unregisterChatRoom resets the flag. Each
     * non-empty batch is passed on one message at a time to onChatRoomMessage.
     */
    public void registerChatRoom(){
    	if(!chatRoomRegistered){
    		AppLogger.logInfo("registerChatRoom");
    		chatRoomRegistered=true;
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(chatRoomObserver = new Observer<List<ChatRoomMessage>>() {


    			@Override
    			public void onEvent(List<ChatRoomMessage> messages) {
    				if(messages!=null && !messages.isEmpty()){
    					for(ChatRoomMessage message: messages)
    					onChatRoomMessage(message);
    				}

    			}
    		}, true);
    	}
    	
    }
    
    /**
     * Does not check the flag; it always passes the stored observer with false and then lets the
     * next registerChatRoom register again.
     */
    public void unregisterChatRoom(){
            NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(chatRoomObserver, false);
            chatRoomRegistered=false;
    
    	
    }
    
    
    /**
     * Removes all three observers added by registerNimObservers and clears the flag so a later
     * registration takes effect.
     */
    public void unregisterNimObservers(){
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
        
        
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver, false);
        
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, false);
        messageObserversRegistered=false;
        
        
    }
    
    
    
	/**
	 * Registers the status, receive and send-status observers once, until unregisterNimObservers
	 * runs.
	 */
	public void registerNimObservers() {
		if(!messageObserversRegistered){
			AppLogger.logInfo("registerMsg");
			messageObserversRegistered=true;
	        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver = new Observer<StatusCode>() {
	            @Override
	            public void onEvent(StatusCode code) {
	                AppLogger.logInfo("NIMClient User status changed to: " + code);
	                // Only KICKOUT is acted on. It calls the logout listener with an empty code,
	                // not KICKOUT_CODE, and leaves Prefs untouched.
	                switch (code){
	                	case KICKOUT:
	                		if(logoutListener!=null){
	                			logoutListener.onLogout("");
	                		}
	                	break;
	                }
	            	
	            }
	        }, true);
	        
	        
	        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveMessageObserver = new Observer<List<IMMessage>>() {
	            @Override
	            public void onEvent(List<IMMessage> list) {
	                
	            	
	            	// Bodies with empty content are skipped. The others are parsed and dispatched
	            	// with isPush false, so local notifications are allowed.
	            	if (list != null) {
	            	  for(IMMessage message: list){
	            		AppLogger.logInfo("收到了一条消息-----"+message.getContent());
	          			String content = message.getContent();
	          			if (TextUtils.isEmpty(content)) {
	          				continue;
	          			}
	          			XmlElement xmle = XmlParser.parseString(content, "utf-8");
	          			dispatchMessage(xmle, false);
	            	  }
	            	}
	            }
	        }, true);
	        
	        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver = new Observer<IMMessage>() {
	            @Override
	            public void onEvent(IMMessage message) {
	            	// Success and failure are both reported by the body's id attribute; every
	            	// other status is ignored.
	            	if(MsgStatusEnum.success==message.getStatus()){
	            		String content = message.getContent();
	            		XmlElement xmle = XmlParser.parseString(content, "utf-8");
	                    String toid = xmle.getAttribute("id");
	                    if(messageListener!=null){
	                		messageListener.onMessageStatus(toid, true);
	                		AppLogger.logInfo(""+toid);
	                	}
	            		
	            	} else if (MsgStatusEnum.fail == message.getStatus() && messageListener != null) {
	            		messageListener.onMessageStatus(XmlParser.parseString(message.getContent(), "utf-8").getAttribute("id"), false);
	            	}
	            	
	            }
	        }, true);
		}
		
	}
	/**
	 * A message that carries a remote extension goes through dispatchMessageWithExtension, which
	 * always asks for a notification for message/notify tags and hands the extension map to
	 * GpmsgParser.
	 */
	public void onChatRoomMessage(ChatRoomMessage cmsg){
		AppLogger.logInfo("收到了一条ChatRoom消息-----"+cmsg.getContent());
			String content = cmsg.getContent();
			if (TextUtils.isEmpty(content)) {
			return;
			}
			XmlElement xmle = XmlParser.parseString(content, "utf-8");
			if(cmsg.getRemoteExtension()!=null){
				dispatchMessageWithExtension(xmle, cmsg.getRemoteExtension());
			}else{
				dispatchMessage(xmle, false);
			}
		
	}
	/**
	 * The text goes out exactly as given, with no push content or CustomMessageConfig, unlike the
	 * P2P and team senders.
	 */
	public void sendChatRoomMessage(String roomId,String text){
		AppLogger.logInfo("发送了一条消息给-----"+text);
		
		AppLogger.logInfo(roomId);
		
		final ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId,text);
        NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
		
		
	
	}
	
	private void handleLogoutCode(String errcode) {
		switch (errcode) {
		case KICKOUT_CODE:
			Prefs.putInt("user_uid", 0);
			Prefs.putString("user_token", "");
			break;
		}
		if (logoutListener != null) {
			logoutListener.onLogout(errcode);
		}

	}

	/**
	 * Clears every UI listener and drops the quan list, which addQuanListener recreates.
	 * logoutListener and syncCallback are kept.
	 */
	public void releaseListeners() {
		this.summaryListener = null;
		if (quanListeners != null) {
			quanListeners.clear();
			quanListeners = null;
		}
		this.noticeListener = null;
		this.gpmsgListener = null;
		this.messageListener = null;
		this.readyListener = null;
	}

	/**
	 * msg must be the XML body; it is parsed twice, once for the push summary and once for saving.
	 * History is turned off in the config. The SDK sends asynchronously, so the true result does
	 * not mean delivery; that is reported later through onMessageStatus.
	 */
	public boolean sendP2PMessage(String touid, String msg, boolean smsFlag) {
		AppLogger.logInfo("发送了一条消息给-----"+msg);
		
		AppLogger.logInfo(touid);
		IMMessage msgpack = MessageBuilder.createTextMessage(touid,SessionTypeEnum.P2P,msg);
		
		msgpack.setPushContent(summarizeMessage(msg));
		CustomMessageConfig mc=new CustomMessageConfig();
		mc.enableHistory=false;
		msgpack.setConfig(mc);
		
		NIMClient.getService(MsgService.class).sendMessage(msgpack, false);
		
		
		// When smsFlag is set, the sent body is also written to the local database as a P2P
		// message.
		if (smsFlag) {
			saveP2PMessage(msg);
		}
		return true;
	}
	
	/**
	 * Same flow as sendP2PMessage but for a team session, and the local copy is written by
	 * saveTeamMessage.
	 */
	public boolean sendTeamMessage(String teamId, String msg, boolean smsFlag) {
		AppLogger.logInfo("发送了一条消息给-----"+msg);
		AppLogger.logInfo(teamId);
		IMMessage msgpack = MessageBuilder.createTextMessage(teamId,SessionTypeEnum.Team,msg);
		
		msgpack.setPushContent(summarizeMessage(msg));
		CustomMessageConfig mc=new CustomMessageConfig();
		mc.enableHistory=false;
		msgpack.setConfig(mc);
		NIMClient.getService(MsgService.class).sendMessage(msgpack, false);
		if (smsFlag) {
			saveTeamMessage(msg);
		}
		return true;
	}

	/**
	 * Stores the body only when it parses, has both from and to attributes and its root tag is
	 * message in any case. The conversation-list row is keyed by the to attribute with list type
	 * "0". Database errors are only logged.
	 */
	public boolean saveP2PMessage(String msg) {
		XmlElement xmle = XmlParser.parseString(msg, "utf-8");
		String touid = null;
		String fromjid = null;
		String tag = null;
		if (xmle != null) {
			fromjid = xmle.getAttribute("from");
			touid = xmle.getAttribute("to");

			tag = xmle.getTagName();
			if (fromjid != null && touid != null && tag != null && tag.compareToIgnoreCase(NimMessageReceiver.TAG_MESSAGE) == 0) {
				try {
					AppSqlite.saveMessage(xmle.getAttribute("id"), fromjid, touid, xmle.toXmlString());
					AppSqlite.handleListType(touid, "0");
				} catch (DbException e) {
					AppLogger.logError("LongConnection.sendString.e-" + e.getMessage());
				}

			}
		}

		return false;
	}

	/**
	 * Same as saveP2PMessage but it requires the tmmsg tag and marks the list row with type "8".
	 */
	public boolean saveTeamMessage(String msg) {
		XmlElement xmle = XmlParser.parseString(msg, "utf-8");
		String touid = null;
		String fromjid = null;
		String tag = null;
		if (xmle != null) {
			fromjid = xmle.getAttribute("from");
			touid = xmle.getAttribute("to");

			tag = xmle.getTagName();
			if (fromjid != null && touid != null && tag != null && tag.compareToIgnoreCase(NimMessageReceiver.TAG_TEAM) == 0) {
				try {
					AppSqlite.saveMessage(xmle.getAttribute("id"), fromjid, touid, xmle.toXmlString());
					AppSqlite.handleListType(touid, "8");
				} catch (DbException e) {
					AppLogger.logError("LongConnection.sendString.e-" + e.getMessage());
				}

			}
		}

		return false;
	}



	/**
	 * Returns true when a handler took the message. For message/notify/tmmsg, the type attribute
	 * must be at most MAX_TYPE, otherwise the message is dropped. For example, a pushed message of
	 * type 1 goes to handleOneMessage with shouldNotify false.
	 */
	private boolean dispatchMessage(XmlElement xmle, boolean isPush) {
		if (xmle == null) return false;
		switch(xmle.getTagName()) {
			case TAG_MESSAGE:
			case TAG_NOTIFY:
				int type = StringUtils.toInt(xmle.getAttribute("type"));
				if (type <= MessageListInfo.BODY_TYPE.MAX_TYPE) {
					// pushed messages get no local notification
					return handleOneMessage(xmle, !isPush);
				}
				break;
			case "tmmsg":
				type = StringUtils.toInt(xmle.getAttribute("type"));
				if (type <= MessageListInfo.BODY_TYPE.MAX_TYPE) {
					return handleTeamMessage(xmle);
				}
				break;
			// gpmsg and lwmsg go only to gpmsgListener. With no listener, a pushed one still
			// counts as handled while an SDK one returns false.
			case "gpmsg":
			case "lwmsg":
				Gpmsg gpmsg = GpmsgParser.parseMessage(xmle);
				if (gpmsgListener != null) {
					gpmsgListener.onGpmsg(gpmsg);
					return true;
				}
				if (isPush) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
	
	/**
	 * Mirrors dispatchMessage for chat-room messages with an extension. Here message/notify always
	 * ask for a notification, and gpmsg without a listener returns false.
	 */
	private boolean dispatchMessageWithExtension(XmlElement xmle, Map map) {
		if (xmle == null) return false;
		switch(xmle.getTagName()) {
			case TAG_MESSAGE:
			case TAG_NOTIFY:
				int type = StringUtils.toInt(xmle.getAttribute("type"));
				if (type <= MessageListInfo.BODY_TYPE.MAX_TYPE) {
					return handleOneMessage(xmle, true);
				}
				break;
			case "tmmsg":
				type = StringUtils.toInt(xmle.getAttribute("type"));
				if (type <= MessageListInfo.BODY_TYPE.MAX_TYPE) {
					return handleTeamMessage(xmle);
				}
				break;
			case "gpmsg":
			case "lwmsg":
				Gpmsg gpmsg = GpmsgParser.parseMessageWithExtension(xmle,map);
				if (gpmsgListener != null) {
					gpmsgListener.onGpmsg(gpmsg);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Copies the voice attribute of the tool_confirm child, if present and non-empty, into a new
	 * file child of msg so later parsing sees it.
	 */
	private void attachVoiceFile(XmlElement xmle, XmlElement msg) {
		XmlElement tool_confirm = xmle.findChild("tool_confirm");
		if (tool_confirm != null) {
			String file = tool_confirm.getAttribute("voice");
			if (!TextUtils.isEmpty(file)) {
				msg.addChild("file", file);
			}
		}
	}

	/**
	 * Same as createNotice with smsFlag false.
	 */
	private NewNotice buildNotice(String fromjid) {
		return createNotice(fromjid, false);
	}

	/**
	 * The result depends on the current noticeType. For example, TYPE_MESSAGE with smsFlag true
	 * gives jid = fromjid and msgType 5, while TYPE_NOTIFY ignores fromjid and gives jid "1" and
	 * msgType 4. smsFlag matters only for TYPE_MESSAGE; callers pass the handleListType result for
	 * it.
	 */
	private NewNotice createNotice(String fromjid, boolean smsFlag) {
		NewNotice notice = new NewNotice();
		switch (noticeType) {
		case NimMessageReceiver.TYPE_MESSAGE:
			notice.setJid(fromjid);
			notice.setMsgType(smsFlag ? 5 : 0);
			break;
		case NimMessageReceiver.TYPE_NOTIFY:
			notice.setJid("1");
			notice.setMsgType(4);
			break;
		case NimMessageReceiver.TYPE_QUAN:
			notice.setJid("3");
			notice.setMsgType(7);
			break;
		case NimMessageReceiver.TYPE_TEAM:
			notice.setJid(fromjid);
			notice.setMsgType(8);
			break;
		}
		return notice;
	}

	/**
	 * Builds the push summary text for an outgoing XML body.
	 */
	private String summarizeMessage(String msg) {
		XmlElement xmle = XmlParser.parseString(msg, "utf-8");
		return describeMessage(xmle);
	}

	/**
	 * Builds the summary text from the body. For message, it starts with the send child's nickname
	 * and adds a phrase chosen by the type attribute; type 1 adds ":" plus the msg body. Types 7
	 * and 8 choose a phrase by the mode of the tool or tool_confirm child, and unknown types or
	 * modes leave just the nickname. If nothing was built, a fixed fallback phrase is returned.
	 */
	private String describeMessage(XmlElement xmle) {
		String messageInfo = "";
		XmlElement msg = xmle.findChild("msg");

		XmlElement send = xmle.findChild("send");
		int type = StringUtils.toInt(xmle.getAttribute("type"));

		if (xmle.getTagName().compareToIgnoreCase("message") == 0) {
			if (send != null) {
				messageInfo = "" + send.getAttribute("nickname");
			}

			switch (type) {
			case 1:
				messageInfo = messageInfo + ":" + msg.getAttribute("body");
				break;
			case 2:
				messageInfo = messageInfo + "发来了一张图片";
				break;
			case 3:
				messageInfo = messageInfo + "发来了一段语音";
				break;
			case 4:
				messageInfo = messageInfo + "赠送了礼物给你";
				break;
			case 5:
				messageInfo = messageInfo + "邀请你参加新的活动";
				break;
			case 6:
				messageInfo = messageInfo + "申请了你的活动";
				break;
			case 7:
				XmlElement tool = xmle.findChild("tool");
				int mode = 0;
				if (tool != null) {
					mode = StringUtils.toInt(tool.getAttribute("mode"));
				}

				switch (mode) {
				case 3:
					messageInfo = messageInfo + "赠送了你约会卡";
					break;
				case 5:
					messageInfo = messageInfo + "赠送了你一张点歌卡";
					break;
				case 6:
					messageInfo = messageInfo + "赠送了你一张照片卡";
					break;
				}

				break;
			case 9:
				messageInfo = messageInfo + "";
				break;
			case 8:
				XmlElement tool_confirm = xmle.findChild("tool_confirm");
				mode = 0;
				if (tool_confirm != null) {
					mode = StringUtils.toInt(tool_confirm.getAttribute("mode"));
				}

				switch (mode) {
				case 3:
					messageInfo = messageInfo + ":我已同意你的约会请求，约见后记得下面确认一下哦";
					break;
				case 5:
					messageInfo = messageInfo + ":我唱了一首歌快来听下";
					break;
				case 6:
					messageInfo = messageInfo + ":我的独家美图发给你喽";
					break;
				}
				break;
			default:
				break;
			}
		} else if (xmle.getTagName().compareToIgnoreCase("notify") == 0) {
			// The notify type stays a string here. Only "0" to "4" map to a number; anything else
			// stays -1 and falls to the default branch that shows the msg body.
			String s = xmle.getAttribute("type");
			int notiftype = -1;
            switch(s)
            {
                case "0":
                    notiftype = 0;
                    break;

                case "1":
                    notiftype = 1;   
                    break;
                case "2":
                    notiftype = 2;
                    break;
                case "3":
                    notiftype = 3;
                    break;
                case "4":
                    notiftype = 4;
                    break;
            }
			// Cases 1, 2 and 4 read the send child's nickname, and case 1 also reads the msg
			// child's type to pick between the body text and a fixed phrase.
			switch (notiftype) {
			case 0:
				messageInfo = "" + msg.getAttribute("body");
				break;
			case 1:
				int msgType = StringUtils.toInt(msg.getAttribute("type"));
				if (1 == msgType) {
					messageInfo = send.getAttribute("nickname") + "" + msg.getAttribute("body");
				} else if (2 == msgType) {
					messageInfo = send.getAttribute("nickname") + "觉得你的事很赞";
				}
				break;
			case 2:
				messageInfo = send.getAttribute("nickname") + "发布了一个新的活动，赶紧去看下吧";
				break;
			case 3:
				messageInfo = "" + msg.getAttribute("body");
				break;
			case 4:
				messageInfo = send.getAttribute("nickname") + "喜欢了你，赶紧去看下吧";
				break;
			default:
				messageInfo = "" + msg.getAttribute("body");
				break;
			}
		}

		if (TextUtils.isEmpty(messageInfo)){
			messageInfo = "一条未读消息";
		}
		return messageInfo;
	}

	/**
	 * Team version of describeMessage: sender nickname plus text for types 1 to 3 only, otherwise
	 * just the nickname or the fallback phrase.
	 */
	private String describeTeamMessage(XmlElement xmle) {
		String messageInfo = "";
		XmlElement msg = xmle.findChild("msg");

		XmlElement send = xmle.findChild("send");
		int type = StringUtils.toInt(xmle.getAttribute("type"));

		if (xmle.getTagName().compareToIgnoreCase(TAG_TEAM) == 0) {
			if (send != null) {
				messageInfo = "" + send.getAttribute("nickname");
			}

			switch (type) {
			case 1:
				messageInfo = messageInfo + ":" + msg.getAttribute("body");
				break;
			case 2:
				messageInfo = messageInfo + "发来了一张图片";
				break;
			case 3:
				messageInfo = messageInfo + "发来了一段语音";
				break;
			}
		}

		if (TextUtils.isEmpty(messageInfo)){
			messageInfo = "一条未读消息";
		}
		return messageInfo;
	}

	/**
	 * Opens MainActivity with the message id and noticeType as extras. FLAG_UPDATE_CURRENT with
	 * noticeType as the request code means the extras of an earlier pending intent of the same
	 * type are replaced.
	 */
	private void showAlertNotification(XmlElement xmle) {
		String info = describeMessage(xmle);
		String toid = xmle.getAttribute("id");

		if (context != null) {
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("msg_id", toid);
			notificationIntent.putExtra("type", noticeType);
			PendingIntent contentIntent = PendingIntent.getActivity(context, noticeType, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager nm = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));

			NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
			nb.setSmallIcon(R.drawable.ic_logo)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(info)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setOngoing(false)
					.setContentIntent(contentIntent)
					.setTicker(info);

			Notification n = nb.build();

			// Sound and vibration defaults are added after build, based on the values the caller
			// has just reloaded from Prefs.
			if (soundEnabled) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}

			if (vibrationEnabled) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
			}

			nm.notify(noticeType, n);
		}

	}


	/**
	 * Same as showAlertNotification but with the team summary text and no sound or vibration
	 * defaults.
	 */
	private void showSilentNotification(XmlElement xmle) {
		String info = describeTeamMessage(xmle);
		String toid = xmle.getAttribute("id");

		if (context != null) {
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("msg_id", toid);
			notificationIntent.putExtra("type", noticeType);
			PendingIntent contentIntent = PendingIntent.getActivity(context, noticeType, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager nm = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));

			NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
			nb.setSmallIcon(R.drawable.ic_logo)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(info)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setOngoing(false)
					.setContentIntent(contentIntent)
					.setTicker(info);

			Notification n = nb.build();

			nm.notify(noticeType, n);
		}

	}

	/**
	 * Entry point for push payloads: empty strings, null parses and parse exceptions are dropped
	 * (exceptions are logged), and everything else is dispatched with isPush true.
	 */
	public void onPushMessage(String msg) {

		if (!TextUtils.isEmpty(msg)) {
			XmlElement xmle = null;
			try {
				xmle = XmlParser.parseString(msg, "utf-8");
				if (xmle == null) {
					return;
				}
			} catch (Exception e) {
				AppLogger.logError("收到个推推送解析错误 收到消息是" + msg);
				return;
			}

			dispatchMessage(xmle, true);
		}
	}

	/**
	 * A notice is stale when its dateline, converted by str2Time, is below current_time2 minus the
	 * interval. With the default interval, a time more than 600000 below the current value counts
	 * as stale.
	 */
	private boolean isNoticeStale(String noticeTime) {
		AppLogger.logInfo("noticeTime = " + noticeTime);
		return DateFormatUtils.str2Time(noticeTime) < DateFormatUtils.current_time2() - noticeIntervalMillis;
	}

	/**
	 * Picks the conversation-list type used in handleOneMessage: icon "1" or "2" gives "0", any
	 * other icon gives "6".
	 */
	private boolean isSpecialIcon(MessageInfo msg) {
		return "1".equals(msg.getIcon()) || "2".equals(msg.getIcon());
	}

	private boolean isNoNewContact(String fromjid) {
		AppLogger.logInfo("uid " + fromjid);
		List<String> jids = app.mPreload.getNoNewContact();
		if (jids != null) {
			for (String id : jids) {
				if (fromjid.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hint messages are stored but skip the list update, the summary listener and the notification
	 * in handleTeamMessage.
	 */
	private boolean isHintMessage(XmlElement xmle) {
		return StringUtils.toInt(xmle.getAttribute("type")) == MessageListInfo.BODY_TYPE.HINT.getId();
	}

	private boolean isGroupModifyMessage(XmlElement xmle) {
		return StringUtils.toInt(xmle.getAttribute("type")) == MessageListInfo.BODY_TYPE.GROUP_MIDOFY.getId();
	}

	/**
	 * Resolves voice files for types 3 and 8, sets noticeType to TYPE_TEAM, updates the team's
	 * list row unless it is a hint, saves the message and tells the listener with a notice keyed
	 * by the team id (to). When saveMessage returns false, it returns true without telling anyone
	 * or notifying. A DbException returns false. It returns true only when both from and the tag
	 * are present.
	 */
	private boolean handleTeamMessage(XmlElement xmle) {
		 XmlElement msg = xmle.findChild("msg");
		 attachVoiceFile(xmle, msg);
        if (3 == StringUtils.toInt(xmle.getAttribute("type")) || 8 == StringUtils.toInt(xmle.getAttribute("type"))) {
            AmrFileHelper.resolveFileLocation(msg);
        }
		 
		 boolean handled=false;
		String fromjid = xmle.getAttribute("from");
		if (TextUtils.isEmpty(fromjid)) {
			AppLogger.logError("dealWithTeamMessage.fromjid = null");
		}
		if (fromjid != null) {
			boolean isSuccess = false;
			String tag = xmle.getTagName();
			if (TextUtils.isEmpty(tag)) {
				AppLogger.logError("dealWithTeamMessage.tag = null");
			}
			if (tag != null) {
				String toid = xmle.getAttribute("to");
				try {
					if (tag.compareToIgnoreCase(TAG_TEAM) == 0) {
						noticeType = TYPE_TEAM;
						AppLogger.logInfo("toid:" + toid);
						if (!isHintMessage(xmle)) {
						isSuccess = AppSqlite.handleListType(toid, "8");
						}
						if (!AppSqlite.saveMessage(xmle.getAttribute("id"), fromjid, toid, xmle.toXmlString(), MessageInfo.MessageStatus.SUCCESS.getId())) {
							return true;
						}
						MessageInfo messageInfo = MessageParser.parseMessage(xmle, MessageListInfo.FLAG_TYPE.SEND);
						ChatGroupActivity.checkShowDateline(messageInfo, StringUtils.toInt(fromjid));

						if (messageListener != null) {
							messageListener.onMessage(createNotice(toid, isSuccess));
						}

					}
				} catch (DbException e) {

					AppLogger.logError("dealWithOneMessage.e-" + e.getMessage());
					return false;
				}

				// The summary uses the same isSuccess value, which stays false for hint messages
				// because handleListType was not called.
				if (summaryListener != null && !isHintMessage(xmle)) {
					summaryListener.onSummary(createNotice(toid, isSuccess));
				}
				// Notifications show only when no message or gpmsg listener is set, so an open
				// chat or group screen suppresses them; hint and group-modify messages never
				// notify.
				notifyEnabled = Prefs.getBoolean("user_setting_notify", true);
				soundEnabled = Prefs.getBoolean("user_setting_sound", true);
				vibrationEnabled = Prefs.getBoolean("user_setting_vibration", true);
				if (notifyEnabled && messageListener == null && gpmsgListener == null && 
						!isHintMessage(xmle) && ! isGroupModifyMessage(xmle)) {
					showSilentNotification(xmle);
				}
				handled=true;
			}
		}

	return handled;	
	}

	/**
	 * shouldNotify is the caller's request, but the notify branches may override it. It returns
	 * true once a message or notify has been handled or deliberately dropped, and false for the
	 * gold refresh, database errors or a missing from or tag.
	 */
	private boolean handleOneMessage(XmlElement xmle, boolean shouldNotify) {
		XmlElement msg = xmle.findChild("msg");
		attachVoiceFile(xmle, msg);
        if (3 == StringUtils.toInt(xmle.getAttribute("type")) || 8 == StringUtils.toInt(xmle.getAttribute("type"))) {
            AmrFileHelper.resolveFileLocation(msg);
        }
		// A REFRESH_GOLD message from "10000" only updates the in-memory gold from the receive
		// child's gold attribute; nothing is stored, no listener is called and no notification is
		// shown.
		if (xmle.getAttribute("from") != null && xmle.getAttribute("from").equals("10000") && MessageListInfo.BODY_TYPE.REFRESH_GOLD.getId() == StringUtils.toInt(xmle.getAttribute("type"))) {
			if (app.mUserInfo != null) {
				XmlElement receive = xmle.findChild("receive");
				if (receive != null) {
					String gold = receive.getAttribute("gold");
					if (!TextUtils.isEmpty(gold)) {
						app.mUserInfo.setGold(StringUtils.toInt(gold));
					}
				}
			}
			return false;
		}

		String fromjid = xmle.getAttribute("from");
		if (TextUtils.isEmpty(fromjid)) {
			AppLogger.logError("dealWithOneMessage.fromjid = null");
		}
		if (fromjid != null) {
			String tag = xmle.getTagName();
			if (TextUtils.isEmpty(tag)) {
				AppLogger.logError("dealWithOneMessage.tag = null");
			}
			if (tag != null) {
				String toid = xmle.getAttribute("to");
				boolean isSuccess = false;
				try {
					// Chat message: the list row is keyed by the sender. When saveMessage returns
					// false, it returns true with no listener call or notification.
					if (tag.compareToIgnoreCase(TAG_MESSAGE) == 0) {
						noticeType = TYPE_MESSAGE;

						MessageInfo messageInfo = MessageParser.parseMessage(xmle, MessageListInfo.FLAG_TYPE.SEND);
						if (isSpecialIcon(messageInfo)) {
							isSuccess = AppSqlite.handleListType(fromjid, "0");
						} else {
							isSuccess = AppSqlite.handleListType(fromjid, "6");
						}
						if (!AppSqlite.saveMessage(xmle.getAttribute("id"), fromjid, toid, xmle.toXmlString(), MessageInfo.MessageStatus.SUCCESS.getId())) {
							return true;
						}
						ChatActivity.updateDateline(messageInfo, StringUtils.toInt(fromjid));

						if (messageListener != null) {
							messageListener.onMessage(createNotice(fromjid, isSuccess));
						}
					} else if (tag.compareToIgnoreCase(TAG_NOTIFY) == 0) {
						int type = StringUtils.toInt(xmle.getAttribute("type"));
						AppLogger.logInfo("type=" + type);
						// The string comparisons are the same as comparing the int type, e.g. type
						// 1 gives "1".
						if ("1".equals(type+"")) {
							// Type 1 is stored and sent to every quan listener, and noticeType
							// becomes TYPE_QUAN. shouldNotify keeps the caller's value.
							AppSqlite.saveNotify(xmle.getAttribute("id"), fromjid, toid, xmle.toXmlString(), type);
							noticeType = TYPE_QUAN;
							if (quanListeners != null) {
								AppLogger.logInfo("mOnQuanListener");
								for (QuanListener quanListener : quanListeners) {
									quanListener.onQuan(buildNotice(fromjid));
								}
							}
						} else if ("8".equals(type+"")){
							// Type 8 is not stored: the sender's avatar goes into Prefs, an event
							// is posted, and the notification is turned off.
							noticeType = TYPE_QUAN;
							String QuanAvatar = xmle.findChild("send").getAttribute("avatar");
							AppLogger.logInfo("avatar = " + QuanAvatar);
							Prefs.putString("quan_avatar", QuanAvatar);
							DefaultStatusHolder.getDefaultStatus().post(new QuanAvatarEvent());
							shouldNotify = false;
						} else {
							String time = xmle.getAttribute("dateline");
							// Type 7 notices older than the interval are dropped unless they come
							// from "10000".
							if ("7".equals(type+"") && isNoticeStale(time) && !"10000".equals(fromjid)) {
								return true;
							}
							// Type 3 is stored as type 0. Because type is replaced, the type-4
							// check below is unaffected.
							if ("3".equals(type+"")) {
								type = 0;
							}
							AppSqlite.saveNotify(xmle.getAttribute("id"), fromjid, toid, xmle.toXmlString(), type);
							AppSqlite.handleListType("1", "4");
							noticeType = TYPE_NOTIFY;
							if (noticeListener != null) {
								noticeListener.onNotice(buildNotice(fromjid));
							}
							// All notices in this branch ask for a notification, even when they
							// arrived by push.
							shouldNotify = true;
						}
						// Type 4 reaches here only through the else branch above, after being
						// stored.
						if (4 == type) {
							UnreadFansCounter.incrementUnreadFans();
						}
					}
				} catch (DbException e) {
					AppLogger.logError("dealWithOneMessage.e-" + e.getMessage());
					return false;
				}

				// Runs for both message and notify. For notifies, isSuccess stays false.
				if (summaryListener != null) {
					summaryListener.onSummary(createNotice(fromjid, isSuccess));
				}

				notifyEnabled = Prefs.getBoolean("user_setting_notify", true);
				soundEnabled = Prefs.getBoolean("user_setting_sound", true);
				vibrationEnabled = Prefs.getBoolean("user_setting_vibration", true);
				if (notifyEnabled && shouldNotify && messageListener == null && gpmsgListener == null) {
					showAlertNotification(xmle);
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores the listener; releaseListeners clears it.
	 */
	public void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
	}

	public void setGpmsgListener(GpmsgListener gpmsgListener) {
		this.gpmsgListener = gpmsgListener;
	}

	/**
	 * The list is created on first use. Adding a listener already present (by equals) does
	 * nothing, so each listener gets one call per type-1 notice.
	 */
	public void addQuanListener(QuanListener quanListener) {
		if (quanListeners == null) {
			quanListeners = new ArrayList<QuanListener>();
		}
		if (!quanListeners.contains(quanListener)) {
			quanListeners.add(quanListener);
		}
	}

	/**
	 * Removing an unknown listener, or calling this before any add, does nothing.
	 */
	public void removeQuanListener(QuanListener quanListener) {
		if (quanListeners != null && quanListeners.contains(quanListener)) {
			quanListeners.remove(quanListener);
		}
	}

	public void setNoticeListener(NoticeListener noticeListener) {
		this.noticeListener = noticeListener;
	}

	/**
	 * While this is non-null, handleOneMessage and handleTeamMessage show no system notification.
	 */
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void setSummaryListener(SummaryListener summaryListener) {
		this.summaryListener = summaryListener;
	}

	/**
	 * Not cleared by releaseListeners, so it still receives kick-out events after the other
	 * listeners are released.
	 */
	public void setLogoutListener(LogoutListener listener) {
		this.logoutListener = listener;
	}

	public void setSyncCallback(SyncCallback syncCallback) {
		this.syncCallback = syncCallback;
	}
}
