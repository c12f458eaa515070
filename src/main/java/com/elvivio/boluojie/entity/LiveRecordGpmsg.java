package com.elvivio.boluojie.entity;

import com.netease.nimlib.sdk.StandInRouter;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import java.util.ArrayList;
import java.util.Map;

public class LiveRecordGpmsg extends Entity {

	private ArrayList<LiveRecordMsg> messages = new ArrayList<LiveRecordMsg>();

	public ArrayList<LiveRecordMsg> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<LiveRecordMsg> messages) {
		this.messages = messages;
	}

	/**
	 * One recorded chat-room message: its content, extension and time (timestamp, ms).
	 */
	public static class LiveRecordMsg extends Entity {
		private String uuid;
		private String room_id;
		private String from;
		private String content;
		private Map<String, Object> ext;
		private String timestamp;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getRoom_id() {
			return room_id;
		}

		public void setRoom_id(String room_id) {
			this.room_id = room_id;
		}

		public String getFrom() {
			return from;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public Map<String, Object> getExt() {
			return ext;
		}

		public void setExt(Map<String, Object> ext) {
			this.ext = ext;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		/**
		 * The message as the chat room delivered it, with its recorded id and time, so that a
		 * replay can queue it by time and tell repeats apart.
		 */
		public ChatRoomMessage toChatRoomMessage() {
			long time = 0;
			try {
				time = Long.parseLong(timestamp);
			} catch (NumberFormatException e) {
			}
			// A record without ids gets one from its time and content, so a second read of the
			// same file yields equal messages.
			String id = uuid != null ? uuid : timestamp + ":" + (content == null ? 0 : content.hashCode());
			return StandInRouter.createRoomMessage(id, room_id, from, content, ext, time);
		}
	}

}
