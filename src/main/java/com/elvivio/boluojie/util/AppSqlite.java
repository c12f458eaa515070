package com.elvivio.boluojie.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.db.TbCommonWord;
import com.elvivio.boluojie.entity.db.TbGroup;
import com.elvivio.boluojie.entity.db.TbGroupList;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.entity.db.TbMessageList;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.fragment.HomeMessageFragment;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.sqlite.SqliteHelper;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供sqlite数据库操作实现
 *
 */
public class AppSqlite {
	private static SqliteHelper sqlite = new SqliteHelper();
	private static String currentJid = null;

	/**
	 * 初始化，在操作sqlite数据库之前必须先调用此方法
	 */
	public static boolean init(String jid, Context context) {
		AppLogger.logInfo("AppSqlite.init jid = "+jid);
		if (TextUtils.isEmpty(jid) || "0".equals(jid) || context == null) return false;
		
		String name = jid + ".db";
		currentJid = jid;
		sqlite.open(name, context);
		sqlite.createTable(TbMessage.class);
		sqlite.createTable(TbMessageList.class);
		sqlite.createTable(TbNotify.class);
		sqlite.createTable(TbCommonWord.class);
		return true;
	}
	
	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public static boolean isMessageUnclicked(String messageId){
		String s = String.format("select count(1) from tb_message_4 where isclick = '0' and id ='%s';", 
				escapeSql(messageId));		
		int count = sqlite.queryCount(s);		
		return count > 0;
	}
	
	public static void setMessageClicked(String messageId,int isclick) throws DbException{
		TbMessage tbm = new TbMessage();
		tbm.setIsClick(isclick);
		sqlite.update(tbm, WhereBuilder.b("id", "=", messageId),"isclick");
	}
	
	public static void setNotifyClicked(String messageId,int isclick) throws DbException{
		TbNotify tbn = new TbNotify();
		tbn.setIsClick(isclick);
		sqlite.update(tbn, WhereBuilder.b("id", "=", messageId),"isclick");
	}
	
	public static void setMessageDisplayDate(String messageId) throws DbException{
		TbMessage tbm = new TbMessage();
		tbm.setIsDisplayDate(1);
		sqlite.update(tbm, WhereBuilder.b("id", "=", messageId),"isdisplaydate");
	}
	
	public static void setGroupDisplayDate(String messageId) throws DbException{
		TbGroup tbm = new TbGroup();
		tbm.setIsDisplayDate(1);
		sqlite.update(tbm, WhereBuilder.b("id", "=", messageId),"isdisplaydate");
	}
	
	private static boolean existsMessage(String fromJid, String messageId){
		TbMessage message = new TbMessage();
		message.setId(messageId);
		message.setFromJid(fromJid);
		List<TbMessage> tbm = sqlite.query(Selector.from(TbMessage.class)
				.where(WhereBuilder.b("fromjid", "=", fromJid).and("id", "=", messageId)));
		if (tbm == null || tbm.size() <= 0) return false;
		return true;
	}
	
	public static int markMessagesRead(String jid) throws DbException{
		TbMessage message = new TbMessage();
		message.setIsRead(1);
		String condition = String.format("isread = '0' and (fromjid = '%s' or tojid = '%s')", escapeSql(jid), escapeSql(jid));
		List<TbMessage> unreadMessages = sqlite.query(Selector.from(TbMessage.class)
				.where(WhereBuilder.b().expr(condition.toString())));
		int count = 0;
		if (unreadMessages != null && unreadMessages.size() > 0){
			count = unreadMessages.size();
		}
		sqlite.update(message, WhereBuilder.b().expr(condition.toString()), "isread");
		return count;
	}
	
	public static boolean saveMessage(String messageId, String from, String to, String msg) throws DbException{
		return saveMessage(messageId, from, to, msg, 0);
	}
	
	public static boolean saveGroupMessage(String messageId, String from, String to, String msg) throws DbException{
		return saveGroupMessage(messageId, from, to, msg, 0);
	}
	
	public static boolean saveMessage(String messageId, String from, String to, String msg,int messageStatus) throws DbException{
		TbMessage message = new TbMessage();
		message.setId(messageId);
		message.setFromJid(from);
		message.setToJid(to);
		message.setMessage(msg);
		message.setMessageStatus(messageStatus);
		if (existsMessage(from, messageId)){
			sqlite.update(message, WhereBuilder.b("fromjid", "=", from).and("id", "=", messageId),
					"message", "tojid", "messageStatus");
			return false;
		}
		else{
			message.setIsRead(0);
			sqlite.save(message);
			return true;
		}
	}
	
	public static boolean saveGroupMessage(String messageId, String from, String to, String msg,int messageStatus) throws DbException{
		TbGroup message = new TbGroup();
		message.setId(messageId);
		message.setFromJid(from);
		message.setToJid(to);
		message.setMessage(msg);
		message.setMessageStatus(messageStatus);
		if (existsMessage(from, messageId)){
			sqlite.update(message, WhereBuilder.b("fromjid", "=", from).and("id", "=", messageId),
					"message", "tojid", "messageStatus");
			return false;
		}
		else{
			sqlite.save(message);
			return true;
		}
	}

	public static int getUnreadCount(String fromJid) {
		int count = 0;
		List<TbMessage> unreadMessages = null;
		if (TextUtils.isEmpty(fromJid)){
			unreadMessages = sqlite.query(Selector.from(TbMessage.class)
					.where(WhereBuilder.b("isread", "=", 0)));
		}
		else{
			unreadMessages = sqlite.query(Selector.from(TbMessage.class)
					.where(WhereBuilder.b("fromjid", "=", fromJid).and("isread", "=", 0)));
		}
		if (unreadMessages != null && unreadMessages.size() > 0){
			count = unreadMessages.size();
		}
		return count;
	}

	public static TbMessage getFirstMessage(){
		return sqlite.findFirst(Selector.from(TbMessage.class).orderBy("tb_index", true));
	}
	
	public static TbGroup getFirstGroup(){
		return sqlite.findFirst(Selector.from(TbGroup.class).orderBy("tb_index", true));
	}
	
	public static TbMessage getLastMessageWith(String jid){
		return sqlite.findFirst(Selector.from(TbMessage.class)
				.where(WhereBuilder.b("fromjid", "=", jid).and("tojid", "=", currentJid)
						.or("tojid", "=", jid))
				.orderBy("tb_index", true));
	}
	
	public static TbMessage getLastVisibleMessage(String jid){
		return sqlite.findFirst(Selector.from(TbMessage.class)
				.where(WhereBuilder.b("tojid", "=", jid)).and("message", " not like ", "%type=\"11\"%")
				.orderBy("tb_index", true));
	}
	
	public static List<TbMessage> getMessagesForJids(List<String> jids){
		return sqlite.query(Selector.from(TbMessage.class)
				.where(WhereBuilder.b("fromjid", "in", jids).or("tojid", "in", jids))
				.orderBy("tb_index", true));
	}
	
	public static TbMessage getMessageById(String id){
		return sqlite.findFirst(Selector.from(TbMessage.class)
				.where(WhereBuilder.b("id", "=", id))
				.orderBy("tb_index", true));
	}
	
	public static TbGroup getGroupById(String id){
		return sqlite.findFirst(Selector.from(TbGroup.class)
				.where(WhereBuilder.b("id", "=", id))
				.orderBy("tb_index", true));
	}
	
	public static List<TbMessage> getUnreadMessages(String jid){
		String condition = String.format("isread = '0' and (fromjid = '%s' or tojid = '%s')", escapeSql(jid), escapeSql(jid));
		return sqlite.query(Selector.from(TbMessage.class)
				.where(WhereBuilder.b().expr(condition)));
	}
	
	public static List<TbMessage> getMessagePage(String fromJid, int pageSize, int pageNo){
		return sqlite.query(Selector.from(TbMessage.class)
				.where("fromjid", "=", fromJid)
				.and("tojid", "=", currentJid)
				.or("tojid", "=", fromJid)
				.orderBy("tb_index", true)
				.offset((pageNo-1)*pageSize)
				.limit(pageSize));
	}
	
	public static List<TbMessage> getReceivedMessagePage(String fromJid, int pageSize, int pageNo){
		return sqlite.query(Selector.from(TbMessage.class)
				.where("tojid", "=", fromJid)
				.orderBy("tb_index", true)
				.offset((pageNo-1)*pageSize)
				.limit(pageSize));
	}
	
	
	public static void setMessageStatus(String id, int status) throws DbException{
		TbMessage tbm = new TbMessage();
		tbm.setMessageStatus(status);
		sqlite.update(tbm, WhereBuilder.b("id", "=", id),"messageStatus");
	}
	
	public static void deleteMessagesWith(String jid){
		sqlite.delete(TbMessage.class, WhereBuilder.b("fromjid", "=", jid).or("tojid", "=", jid));
	}
	
	public static void deleteMessageById(String msgId){
		sqlite.delete(TbMessage.class, WhereBuilder.b("id", "=", msgId));
	}
	
	public static void clearAllMessages(){
		sqlite.delete(TbMessageList.class, WhereBuilder.b());
		sqlite.delete(TbMessage.class, WhereBuilder.b());
		sqlite.delete(TbNotify.class, WhereBuilder.b());
	}
	
	public static MessageListInfo getLastContactInfo() {
		DbUtils db = sqlite.getDbUtils();
		MessageListInfo info = new MessageListInfo();
		Cursor cursor = null;
		try {
			cursor = db.execQuery("select l.jid, l.unread_num, l.type, m.message "
									+"from tb_msg_list l, tb_message_4 m "
									+"where (l.jid == m.fromjid or l.jid == m.tojid) and l.type = '6'"
									+"and m.tb_index = (select Max(tb_index) from tb_message_4 where (l.jid == fromjid or l.jid == tojid)) order by m.tb_index desc limit 1");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				info = new MessageListInfo();
				int unreadNum = cursor.getInt(1);
				String sContent = cursor.getString(3);
				com.elvivio.boluojie.xml.XmlElement xmlString = XmlParser.parseString(sContent, "utf-8");
				info = MessageParser.parseDefaultMessageList(xmlString);
				info.setUnreadNum(unreadNum);
				cursor.moveToNext();
			}
		} catch (DbException e) {
			AppLogger.logError("getLastNewContactsListInfo.DbException--" + e.getMessage());
		} finally{
			if (cursor != null)
				cursor.close();
		}
		return info;
	}
	
	public static ArrayList<MessageListInfo> getContactsListInfo() {
		DbUtils db = sqlite.getDbUtils();
		ArrayList<MessageListInfo> list = new ArrayList<MessageListInfo>();
		Cursor cursor = null;
		try {
			cursor = db.execQuery("select l.jid, l.unread_num, l.type, m.message "
									+"from tb_msg_list l, tb_message_4 m "
									+"where (l.jid == m.fromjid or l.jid == m.tojid) and l.type = '6'"
									+"and m.tb_index = (select Max(tb_index) from tb_message_4 where (l.jid == fromjid or l.jid == tojid)) order by m.tb_index desc");
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				AppLogger.logInfo("getNewContactsListInfo.jid");
				MessageListInfo info = new MessageListInfo();
				String jid = cursor.getString(0);
				int unreadNum = cursor.getInt(1);
				String sContent = cursor.getString(3);
				com.elvivio.boluojie.xml.XmlElement xmlString = XmlParser.parseString(sContent, "utf-8");
				info = MessageParser.parseDefaultMessageList(xmlString);
				info.setUnreadNum(unreadNum);
				list.add(info);
				AppLogger.logInfo("getMessageListInfo.jid=" + jid);
				cursor.moveToNext();
			}
		} catch (DbException e) {
			AppLogger.logError("getNewContactsListInfo.DbException--" + e.getMessage());
			return null;
		} finally{
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public static ArrayList<MessageListInfo> getMessageListInfos(){
		DbUtils db = sqlite.getDbUtils();
		ArrayList<MessageListInfo> list = new ArrayList<MessageListInfo>();
		Cursor cursor = null;
		try {
			cursor = db.execQuery("select distinct l.jid, l.unread_num, l.type, m.message "
					+"from tb_msg_list l, tb_message_4 m where (((l.jid == m.fromjid or l.jid == m.tojid) and l.type = 0) or (l.jid == m.tojid and l.type = 8))"
					+" and m.tb_index = (select Max(tb_index) from tb_message_4" +
										" m where ((l.jid == fromjid or l.jid == tojid) and (m.message not like '%type=\"11\"%')))");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageListInfo info = new MessageListInfo();
				String jid = cursor.getString(0);
				int unreadNum = cursor.getInt(1);
				int type = cursor.getInt(2);
				String sContent = cursor.getString(3);
				AppLogger.logInfo("type3:"+type);
				com.elvivio.boluojie.xml.XmlElement xmlString = XmlParser.parseString(sContent, "utf-8");
				info = MessageParser.parseMessageListByType(xmlString, type);
				if(info.getMsgtype() == MessageListInfo.MSG_TYPE_USER){
					info.setUnreadNum(unreadNum);
					list.add(info);
				}
				if(info.getMsgtype() == MessageListInfo.MSG_TYPE_TEAM){
					info.setUnreadNum(unreadNum);
					list.add(info);
				}
				cursor.moveToNext();
			}
			List<TbMessageList> temp = sqlite.query(Selector.from(TbMessageList.class)
					.where(WhereBuilder.b("type", "!=", 0)));
			for (TbMessageList list2 : temp) {
				AppLogger.logInfo("type:"+StringUtils.toInt(list2.getType()));
				if(StringUtils.toInt(list2.getType())==4){
					MessageListInfo info = HomeMessageFragment.createNoticeEntry();
					info.setUnreadNum(list2.getUnreadNum());
					list.add(info);
				}
				if(StringUtils.toInt(list2.getType())==5){
					MessageListInfo info = HomeMessageFragment.createNewContactEntry();
					info.setUnreadNum(AppSqlite.getType6UnreadCount());
					list.add(info);
				}
			}
		} catch (DbException e) {
			AppLogger.logError("getMessageListInfo.e=" + e.getMessage());
			e.printStackTrace();
			return null;
		} finally{
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	private static MessageListInfo buildNewContactEntry(){
		MessageListInfo newContact = new MessageListInfo();
		newContact = AppSqlite.getLastContactInfo();
		newContact.setMsgtype(MessageListInfo.MSG_TYPE_NEW);
		
		if(!TextUtils.isEmpty(newContact.getName())&&!TextUtils.isEmpty(newContact.getBody())){
			newContact.setBody(newContact.getName()+ ":"+ newContact.getBody());
		}
		newContact.setName("新联系人");
		AppLogger.logInfo("addNewContact.jid-"+newContact.getIn_jid());
		return newContact;
	}
	
	public static int getUnreadNumByJid(String jid){
		String sql = "select unread_num from tb_msg_list where jid = '"+escapeSql(jid)+"'";
		return sqlite.queryCount(sql);
	}
	
	public static TbMessageList getMessageListByJid(String jid){
		return sqlite.findFirst(Selector.from(TbMessageList.class).where("jid", "=", jid));
	}
	
	public static void resetListType(String jid) throws DbException{
		TbMessageList message = new TbMessageList();
		message.setType("0");
		sqlite.update(message, WhereBuilder.b("jid", "=", jid),"type");
	}

	public static boolean isSpecialListType(String jid){
		TbMessageList list = sqlite.findFirst(Selector.from(TbMessageList.class)
				.where("jid", "=", jid));
		if (list != null){
			return list.getType().equals("6");
		}
		return false;
	}
	
	public static int getTotalUnreadCount(){
		String s = "select sum(unread_num) from tb_msg_list";
		return sqlite.queryCount(s);
	}
	
	public static int getUnreadCountExcludingSystem(){
		String s = "select sum(unread_num) from tb_msg_list where type != '4'";
		int count = sqlite.queryCount(s);
		for (String action : MessageTypes2.ACTION_TYPES) {
			count += getUnreadNotifyCount(action);
		}
		return count;
	}
	
	public static int getType4UnreadCount(){
		String s = "select sum(unread_num) from tb_msg_list where type = '4'";
		return sqlite.queryCount(s);
	}
	
	public static int getType6UnreadCount(){
		String s = "select sum(unread_num) from tb_msg_list where type = '6'";
		return sqlite.queryCount(s);
	}
	
	private static boolean existsMessageList(String jid){
		TbMessageList message = new TbMessageList();
		message.setJid(jid);
		List<TbMessageList> tbm = sqlite.query(Selector.from(TbMessageList.class)
				.where(WhereBuilder.b("jid", "=", jid)));
		if (tbm == null || tbm.size() <= 0) return false;
		return true;
	}
	
	private static boolean existsGroupList(String jid){
		TbGroupList message = new TbGroupList();
		message.setJid(jid);
		List<TbGroupList> tbm = sqlite.query(Selector.from(TbGroupList.class)
				.where(WhereBuilder.b("jid", "=", jid)));
		if (tbm == null || tbm.size() <= 0) return false;
		return true;
	}
	
	private static boolean hasType5MessageList(){
		int num = sqlite.queryCount("select count(*) from tb_msg_list where type = '5'");
		if (num > 0) return true;
		return false;
	}
	
	public static TbMessageList saveMessageList(TbMessageList listItem) throws DbException{
		String tojid = listItem.getJid();
		TbMessageList ret = listItem;
		
		Gson gson = new Gson();
		if (!existsMessageList(tojid)){
			listItem.setUnreadNum(1);
			AppLogger.logInfo("tbmessagelist1:"+gson.toJson(listItem));
			sqlite.save(listItem);
		}else{
			TbMessageList original = sqlite.findFirst(Selector.from(TbMessageList.class)
					.where(WhereBuilder.b("jid", "=", tojid)));
			int newUnreadNum = original.getUnreadNum() + 1;
			original.setUnreadNum(newUnreadNum);
			AppLogger.logInfo("tbmessagelist2:"+gson.toJson(original));
			sqlite.update(original, WhereBuilder.b("jid", "=", tojid), "unread_num");
			ret = original;
		}
		return ret;
	}
	
	public static TbGroupList saveGroupList(TbGroupList listItem) throws DbException{
		String tojid = listItem.getJid();
		TbGroupList ret = listItem;
		
		if(!existsGroupList(tojid)){
			listItem.setUnreadNum(1);
			sqlite.save(listItem);
		}else{
			TbGroupList original = sqlite.findFirst(Selector.from(TbGroupList.class)
					.where(WhereBuilder.b("jid", "=", tojid)));
			int newUnreadNum = original.getUnreadNum() + 1;
			original.setUnreadNum(newUnreadNum);
			sqlite.update(original, WhereBuilder.b("jid", "=", tojid), "unread_num");
			ret = original;
		}
		return ret;
	}
	
	/**
	 * 
	 * @param jid
	 * @param type
	 * @return true: 消息类型是6，即新联系人 false: 消息类型是0
	 * @throws DbException 
	 */
	public static boolean handleListType(String jid, String type) throws DbException{
		TbMessageList listitem = new TbMessageList();
		listitem.setJid(jid);
		listitem.setType(type);
		AppLogger.logInfo("stype:"+type);
		boolean ret = false;
		
		switch (type) {
		case "0":
			saveMessageList(listitem);
			break;
		case "8":
			saveMessageList(listitem);
			break;
		case "6":
			{
				TbMessageList original = saveMessageList(listitem);
				ret = original.getType().equals("6");
				if (ret && !hasType5MessageList()){
					original.setUnreadNum(0);
					original.setType("5");
					original.setJid("2");
					sqlite.save(original);
				}
			}
			break;
		case "4":
			saveMessageList(listitem);
			break;
		default:
			break;
		}
		return ret;
	}
	
	public static boolean handleGroupListType(String jid, String type) throws DbException{
		TbGroupList listitem = new TbGroupList();
		listitem.setJid(jid);
		listitem.setType(type);
		
		switch (type) {
		case "0":
			saveGroupList(listitem);
			break;
		case "4":
			saveGroupList(listitem);
			break;
		default:
			break;
		}
		return false;
	}
	
	public static void deleteMessageList(String jid){
		sqlite.delete(TbMessageList.class, WhereBuilder.b("jid", "=", jid));
	}

	public static void deleteNewContacts(){
		List<TbMessageList> lists = sqlite.query(Selector.from(TbMessageList.class).where("type", "=", "6"));
		if (lists != null) {
			for (TbMessageList list : lists) {
				deleteMessagesWith(list.getJid());
			}
		}
		sqlite.delete(TbMessageList.class, WhereBuilder.b("type", "=", "6"));
	}
	
	public static void initMessageListTriggers(){
		DbUtils db = sqlite.getDbUtils();
		String sql = null;
		try {
			sql = "create trigger fk_Delete before delete on tb_msg_list " +
			    "for each row begin delete from tb_message_4 where fromjid = " +
			    "old.jid or tojid = old.jid; end";
			db.execQuery(sql);
		} catch (DbException e) {
			// the trigger may already exist
		}
		sqlite.delete(TbMessageList.class, WhereBuilder.b("type", "=", 5).or("type", "=", 6));
	}
	
	public static void deleteNotifyByType(String type){
		sqlite.delete(TbNotify.class, WhereBuilder.b("type", "=", type));
	}
	
	public static void setUnreadNum(String jid, int unreadNum) throws DbException{
		TbMessageList tml = new TbMessageList();
		tml.setUnreadNum(unreadNum);
		sqlite.update(tml, WhereBuilder.b("jid", "=", jid), "unread_num");
	}
	
	public static void setUnreadNumByType(String jid, int unreadNum, String listType) throws DbException{
		TbMessageList tml = new TbMessageList();
		tml.setUnreadNum(unreadNum);
		sqlite.update(tml, WhereBuilder.b("jid", "=", jid).and("type", "=", listType), "unread_num");
	}
	
	public static void setType8Unread(String jid, int unreadNum) throws DbException{
		TbMessageList tml = new TbMessageList();
		tml.setType("8");
		tml.setUnreadNum(unreadNum);
		sqlite.update(tml, WhereBuilder.b("jid", "=", jid), "unread_num", "type");
	}
	
	public static void incrementUnread(String jid) throws DbException{
		TbMessageList original = sqlite.findFirst(Selector.from(TbMessageList.class).where(WhereBuilder.b("jid", "=", jid)));
		int newUnread = original.getUnreadNum() + 1;
		original.setUnreadNum(newUnread);
		sqlite.update(original,	WhereBuilder.b("jid", "=", jid), "unread_num");
	}
	
	public static void saveNotify(String messageId, String from, String to, String msg,int type) throws DbException{
		TbNotify message = new TbNotify();
		message.setId(messageId);
		message.setFromJid(from);
		message.setToJid(to);
		message.setMessage(msg);
		message.setType(type);
		sqlite.save(message);
	}
	
	public static boolean hasUnreadNotify(String from, String messageId){
		String s = String.format("select count(1) from tb_notify_list " +
				" where fromjid = '%s' and id = '%s'" +
				" and isread = '0';", 
				escapeSql(from), escapeSql(messageId));		
		int count = sqlite.queryCount(s);
		return count > 0;
	}
	
	public static int markNotifyRead(String id) throws DbException{
		TbNotify message = new TbNotify();
		message.setIsRead(1);
		String condition = String.format("isread = '0' and id = '%s'", escapeSql(id));
		List<TbNotify> unreadMessages = sqlite.query(Selector.from(TbNotify.class)
				.where(WhereBuilder.b().expr(condition.toString())));
		int count = 0;
		if (unreadMessages != null && unreadMessages.size() > 0){
			count = unreadMessages.size();
		}
		sqlite.update(message, WhereBuilder.b().expr(condition.toString()), "isread");
		return count;
	}
	
	public static void deleteNotifyById(String msgId){
		sqlite.delete(TbNotify.class, WhereBuilder.b("id", "=", msgId));
	}
	
	public static TbNotify getFirstNotify(){
		return sqlite.findFirst(Selector.from(TbNotify.class)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("type", "!=", 1)));
	}
	
	public static List<TbNotify> getNotifyPage(int pageNo, int pageSize){
		return sqlite.query(Selector.from(TbNotify.class)
		.limit(pageSize)
		.offset((pageNo-1)*pageSize)
		.orderBy("tb_index", true)
		.where(WhereBuilder.b("type", "!=", 1)));
	}
	
	public static List<TbNotify> getNotifyPageByType(int pageNo, int pageSize, String type){
		return sqlite.query(Selector.from(TbNotify.class)
		.limit(pageSize)
		.offset((pageNo-1)*pageSize)
		.orderBy("tb_index", true)
		.where(WhereBuilder.b("type", "=", type)));
	}
	
	public static TbNotify getNotifyByType(String type){
		return sqlite.findFirst(Selector.from(TbNotify.class)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("type", "=", type)));
	}
	
	public static TbNotify getNotifyById(String id){
		return sqlite.findFirst(Selector.from(TbNotify.class)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("id", "=", id)));
	}

	public static int getUnreadNotifyCount(String type){
		String s = "select count(*) from tb_notify_list where type = '" + escapeSql(type) +"' and isread = 0";
		return sqlite.queryCount(s);
	}
	
	public static void deleteNonSystemNotifies(){
		sqlite.delete(TbNotify.class, WhereBuilder.b("type", "!=", 1));
	}
	
	public static Integer getUnreadNotifyTotal(){
		String s = "select count(*) from tb_notify_list" +
				" where type <> 1"+
				" and isread = 0";
		return sqlite.queryCount(s);
	}
	
	public static void markAllNotifiesRead() throws DbException{
		TbNotify notifyRead = new TbNotify();
		notifyRead.setIsRead(1);
		sqlite.update(notifyRead, WhereBuilder.b("isread", "=", 0).and("type", "!=", 1), "isread");
	}
	
	public static void markNotifyReadById(String id) throws DbException{
		TbNotify notifyRead = new TbNotify();
		notifyRead.setIsRead(1);
		sqlite.update(notifyRead, WhereBuilder.b("isread", "=", 0).and("id", "=", id), "isread");
	}
	
	public static void markNotifyReadByType(String type) throws DbException{
		TbNotify notifyRead = new TbNotify();
		notifyRead.setIsRead(1);
		sqlite.update(notifyRead, WhereBuilder.b("isread", "=", 0).and("type", "=", type), "isread");
	}
	
	public static List<TbNotify> getSystemNotifyPage(int pageNo, int pageSize, int offset){
		return sqlite.query(Selector.from(TbNotify.class)
				.limit(pageSize)
				.offset((pageNo)*pageSize+offset)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("type", "=", 1)));
	}

	public static int getSystemUnreadCount() {
		String s = "select count(*) from tb_notify_list where type = 1 and isread = 0";
		return sqlite.queryCount(s);
	}
	
	public static List<TbNotify> getUnreadSystemNotifies(){
		return sqlite.query(Selector.from(TbNotify.class)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("type", "=", 1).
						and("isread", "=", 0)));		
	}

	public static TbNotify getFirstUnreadSystemNotify() {
		TbNotify ret = sqlite.findFirst(Selector.from(TbNotify.class)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("type", "=", 1).
						and("isread", "=", 0)));
		if (ret == null){
			ret = new TbNotify();
		}
		return ret;		
	}
	
	public static TbNotify getFirstSystemNotify(){
		return sqlite.findFirst(Selector.from(TbNotify.class)
				.orderBy("tb_index", true)
				.where(WhereBuilder.b("type", "=", 1)));
	}

	public static void clearSystemNotifies(){
		sqlite.delete(TbNotify.class, WhereBuilder.b("type", "=", 1));
		TbMessageList systemList = new TbMessageList();
		systemList.setUnreadNum(0);
		try {
			sqlite.update(systemList, WhereBuilder.b("jid", "=", "3").
					and("type", "=", 7), "unread_num");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteSystemNotifyById(String notifyId){
		sqlite.delete(TbNotify.class, WhereBuilder.b("type", "=", 1)
				.and("id", "=", notifyId));
	}

	public static void markSystemNotifiesRead() throws DbException{
		TbNotify notifyRead = new TbNotify();
		notifyRead.setIsRead(1);
		sqlite.update(notifyRead, WhereBuilder.b("isread", "=", 0).and("type", "=", 1), "isread");
		TbMessageList systemList = new TbMessageList();
		systemList.setUnreadNum(0);
		sqlite.update(systemList, WhereBuilder.b("jid", "=", "3").
				and("type", "=", 7), "unread_num");
	}

	public static List<TbCommonWord> getCommonWords(){
		return sqlite.query(Selector.from(TbCommonWord.class)
				.orderBy("tb_index", false)
				);
	}
	
	public static void saveCommonWord(TbCommonWord tcw) throws DbException{
		if (!existsCommonWord(tcw.getWord())){
			sqlite.save(tcw);
		}
	}
	
	public static boolean existsCommonWord(String word){
		List<TbCommonWord> tcw = sqlite.query(Selector.from(TbCommonWord.class).
				where(WhereBuilder.b("word", "=", word)));
		if (tcw == null || tcw.size() > 0) return true;
		return false;
	}
	
	public static void deleteCommonWord(String word){
		sqlite.delete(TbCommonWord.class, WhereBuilder.b("word", "=", word));
	}
}
