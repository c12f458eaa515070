/*
 * Keeps one socket session logged in and routes its framed XML traffic. onCreate stores the jid,
 * token and address, then starts a receive thread that logs in, reconnects, sends <a/> heartbeats
 * and passes each incoming element to the listeners. sendString runs each outgoing packet on its
 * own thread. For packets with an id, that thread learns of the acknowledgement by polling a
 * ReceivedIdCache that the receive thread fills. mRecvLock keeps reads and reconnects apart on the
 * socket, and mLock serializes the send-result and error callbacks.
 */
package com.elvivio.boluojie.socket;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.common.AppVersion;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.xml.XmlElement;
import com.elvivio.boluojie.xml.XmlParser;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public class LongConnection implements Serializable {
	private static final long serialVersionUID = -2131282638935369135L;
	private ReceiveListener mOnReceiveListener;
	private ReconnectedListener mOnReconnectedListener;
	private SendCallback mOnSendCallbackListener;
	private ErrorListener mOnErrorListener;
	private String mJid = "";
	private String mToken = "";
	private String mSocketIp = "";
	private String mSocketPort = "";
	private volatile boolean mRunning = true;
	private Context mContext = null;
	private TimedLock mLock = new TimedLock();
	private TimedLock mRecvLock = new TimedLock();
	private SocketClient mSocket = new SocketClient();
	/**
	 * Set to 30 s; once that long passes without a received element, the loop sends an <a/>
	 * heartbeat.
	 */
	private Timeout mSendTimeout = new Timeout();
	/**
	 * Set to 50 s; if nothing is parsed for that long, the socket is closed and the loop
	 * reconnects.
	 */
	private Timeout mReceiveTimeout = new Timeout();
	private Thread mReceiveThread = null;
	private ReceivedIdCache mReceive = new ReceivedIdCache();
	/**
	 * Counts the send threads now running, capped by mMaxSendString.
	 */
	private AtomicInteger mSendString = new AtomicInteger(0);
	private int mMaxSendString = 4;

	public interface ReceiveListener {
		boolean onReceive(XmlElement element, boolean batch);
	}

	public interface ReconnectedListener {
		void onReconnected();
	}

	public interface SendCallback {
		void onSendResult(String id, boolean success);
	}

	public interface ErrorListener {
		void onError(String code);
	}

	public void setOnReceiveListener(ReceiveListener listener) {
		mOnReceiveListener = listener;
	}

	public void setOnReconnectedListener(ReconnectedListener listener) {
		mOnReconnectedListener = listener;
	}

	public void setOnSendCallbackListener(SendCallback listener) {
		mOnSendCallbackListener = listener;
	}

	public void setOnErrorListener(ErrorListener listener) {
		mOnErrorListener = listener;
	}

	private boolean dispatchReceive(XmlElement element, boolean batch) {
		boolean result = false;
		if (mOnReceiveListener != null) {
			result = mOnReceiveListener.onReceive(element, batch);
		}
		return result;
	}

	/**
	 * Fields are assigned before validation, so if any of the four strings is empty the values are
	 * kept but no socket is configured and no receive thread starts. A second call joins the old
	 * receive thread before starting a new one.
	 */
	public void onCreate(Context context, String jid, String token,
			String socketIp, String socketPort) {
		mContext = context;
		mJid = jid;
		mToken = token;
		mSocketIp = socketIp;
		mSocketPort = socketPort;
		if (!areParamsValid(mJid, mToken, mSocketIp, mSocketPort)) {
			return;
		}
		AppLogger.logInfo("longConnection create");

		mSocket.setAddress(mSocketIp, StringUtils.toInt(mSocketPort));
		// SocketClient only accepts connect timeouts above 5000 ms, so its default stays; the 5000
		// ms read timeout bounds each blocking receive.
		mSocket.setTimeouts(5000, 5000);
		mSendTimeout.setTimeout(30000);
		mReceiveTimeout.setTimeout(50000);
		restartReceiving();
	}

	private boolean areParamsValid(String jid, String token, String socketIp,
			String socketPort) {
		return !TextUtils.isEmpty(jid) && !TextUtils.isEmpty(token)
				&& !TextUtils.isEmpty(socketIp)
				&& !TextUtils.isEmpty(socketPort);
	}

	private void clearCredentials() {
		mJid = "";
		mToken = "";
		mSocketIp = "";
		mSocketPort = "";
	}

	public void onDestroy() {
		AppLogger.logCallerTrace("onDestroy");
		mSocket.close();
		stopReceiving();
	}

	/**
	 * The receive thread keeps running; with the jid cleared it idles in 5 s pauses until onCreate
	 * sets new credentials.
	 */
	public void close() {
		AppLogger.logCallerTrace("close");
		clearCredentials();
		mSocket.close();
	}

	/**
	 * Joins without a timeout, so it can wait through a read or reconnect that is in progress.
	 */
	private void stopReceiveThread() {
		if (mReceiveThread != null) {
			try {
				mReceiveThread.join();
			} catch (Exception e) {

			}
			mReceiveThread = null;
		}
	}

	private void stopReceiving() {
		mRunning = false;
		stopReceiveThread();
	}

	private void restartReceiving() {
		stopReceiving();
		mRunning = true;
		startReceiveThread();
	}

	/**
	 * Echoes the element's id as <r id='…'/>; an element with no id or an empty id gets no
	 * receipt.
	 */
	private void sendReceipt(XmlElement element) {
		String msgId = element.getAttribute("id");
		if ((msgId != null) && (msgId.length() > 0)) {
			String result = "<r id='" + msgId + "'/>";
			mSocket.sendString(result);
			AppLogger.logInfo(result);
		}
	}

	private void sendPresence() {
		if ((mJid != null) && (mJid.length() > 0)) {
			String result = "<m from='" + mJid + "'/>";
			mSocket.sendString(result);
			AppLogger.logInfo(result);
		}
	}

	/**
	 * Stops at the first child the listener refuses. Presence is sent only when no child was
	 * refused and at least one non-null child was dispatched. For children A, B, C with B refused,
	 * C is never dispatched and no presence goes out.
	 */
	private void handleMessages(XmlElement element) {
		if (element.getChildCount() > 0) {
			boolean insertSuccess = false;
			for (int i = 0; i < element.getChildCount(); i++) {
				XmlElement msg = element.getChild(i);
				if (msg != null) {
					insertSuccess = dispatchReceive(msg, true);
					if (!insertSuccess) {
						break;
					}
				}
			}
			AppLogger.logInfo("insertSuccess=" + insertSuccess);
			if (insertSuccess) {
				sendPresence();
			}
		}
	}

	/**
	 * Returns true only when the read threw, which tells the loop to pause; a read timeout, or a
	 * read skipped for lack of mRecvLock, returns false.
	 */
	private boolean receiveOnce() {
		String strXml = null;
		boolean needreconnect = false;
		// Waits only 50 ms so the loop is not held while a send thread reconnects.
		if (mRecvLock.tryLock(50)) {
			try {
				strXml = mSocket.recvStringChecked("utf-8");
			} catch (Exception eee) {
				AppLogger.logInfo("mSocket.recvString.eee");
				needreconnect = true;
			}
			mRecvLock.unlock();
		}

		if (strXml != null) {
			AppLogger.logInfo("收到消息----------------------");
			AppLogger.logInfo(strXml);
			XmlElement element = XmlParser.parseString(strXml, "utf-8");
			if (element == null) {
				return needreconnect;
			}

			mReceiveTimeout.reset();
			mSendTimeout.reset();
			String tag = element.getTagName();
			String id = element.getAttribute("id");
			// The lock and unlock pair waits for any send-result or error callback in progress to
			// return before this element is handled.
			mLock.lock();
			mLock.unlock();

			if (id != null) {
				mReceive.add(id);
			}

			// The send callback may also hear about this id from the send thread that was waiting
			// on it.
			if (tag.equals("a")) {
				notifySendCallback(id, true);
			} else if (tag.equals("messages")) {
				handleMessages(element);
			} else if (tag.equals("notify") || tag.equals("message")
					|| tag.equals("gpmsg") || tag.equals("lwmsg")) {
				boolean handled = dispatchReceive(element, false);
				if (handled) {
					sendReceipt(element);
				}
			} else {
				AppLogger.logInfo("未知标签，直接返回</r>");
				sendReceipt(element);
			}
		}
		return needreconnect;
	}

	private void handleOfflineMessages(String response) {
		XmlElement element = XmlParser.parseString(response, "utf-8");
		if ((element != null) && (element.getTagName().equals("messages"))) {
			AppLogger.logInfo("登录的时候收到离线消息" + response);
			handleMessages(element);
		}
	}

	private boolean isReceiveThreadAlive() {
		return mReceiveThread != null && mReceiveThread.isAlive();
	}

	/**
	 * When a jid is set and the socket is connected, the loop sends a heartbeat if due and then
	 * reads one frame; a failed heartbeat or an expired receive timeout closes the socket. A
	 * closed socket triggers a login attempt, and the reconnected listener runs only after a
	 * successful login.
	 */
	private void startReceiveThread() {
		mReceiveThread = new Thread() {
			public void run() {
				while (mRunning) {
					boolean needDelay;
					if (!"".equals(mJid)) {
						if (mSocket.isConnected()) {
							if (sendHeartbeatIfDue()) {
								needDelay = receiveOnce();
								if (mReceiveTimeout.isExpired()) {
									mSocket.close();
									needDelay = true;
								}
							} else {
								mSocket.close();
								needDelay = true;
							}
						} else {
							needDelay = false;
						}

						if (!mSocket.isConnected()) {
							AppLogger.logCallerTrace("A. Reconnection");
							if (mRecvLock.tryLock(50)) {
								needDelay = (!reconnect());
								if (!needDelay && mOnReconnectedListener != null) {
									mOnReconnectedListener.onReconnected();
								}
								mRecvLock.unlock();
							} else {
								needDelay = true;
							}
						}
					} else {
						needDelay = true;
					}

					if (needDelay) {
						AppLogger.logInfo("连接失败，进入5s延迟");
						// 20 steps of 250 ms make the 5 s pause while rechecking mRunning, so a
						// stop ends the wait within one step.
						for (int i = 0; (mRunning) && (i < 20); i++)
							try {
								Thread.sleep(250L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					}
				}
			}
		};
		mReceiveThread.start();
	}

	private boolean sendHeartbeatIfDue() {
		boolean success = true;
		if (mSendTimeout.isExpired()) {
			mSendTimeout.reset();
			success = mSocket.sendString("<a/>");
			AppLogger.logInfo("<a/>");
		}
		return success;
	}

	/**
	 * Always starts from a fresh socket and reads one reply to the <client …/> packet. An <error>
	 * reply fails; code 1000 also clears the credentials, which idles the loop, and reports the
	 * code to the error listener. Any other parsed reply counts as a login and may carry offline
	 * messages. A non-null reply that cannot be parsed also counts, followed by presence. A null
	 * reply fails, and every failure after connecting closes the socket.
	 */
	private boolean reconnect() {
		boolean logined = false;
		mSocket.close();

		if (!mRunning || !mSocket.connect()) {
			AppLogger.logInfo("B1. Reconnection Connect error");
			logined = false;
		} else {

			if (TextUtils.isEmpty(mJid) || TextUtils.isEmpty(mToken)) {
				logined = false;
			} else {
				String versionName = AppVersion.getVersionName(mContext);
				String clientXml = "<client from='" + mJid + "' token='"
						+ mToken + "' version='" + versionName + "'/>";
				// the token is left out of the log
				AppLogger.logInfo("<client from='" + mJid + "' version='"
						+ versionName + "'/>");
				if (!mRunning || !mSocket.sendString(clientXml)) {
					logined = false;
				} else {
					String loginInfo = mSocket.recvString();
					AppLogger.logInfo(loginInfo);
					if (loginInfo != null) {
						XmlElement element = XmlParser.parseString(loginInfo,
								"utf-8");
						if (element != null) {
							String tag = element.getTagName();
							String code = element.getAttribute("code");
							if (tag.equals("error")) {
								if ("1000".equals(code)) {
									clearCredentials();
									logined = false;
									mLock.lock();
									AppLogger.logInfo("error code = " + code);
									if (mOnErrorListener != null) {
										mOnErrorListener.onError(code);
									}
									mLock.unlock();
								}
							} else {
								mReceiveTimeout.reset();
								mSendTimeout.reset();
								handleOfflineMessages(loginInfo);
								logined = true;
							}
						} else {
							mReceiveTimeout.reset();
							mSendTimeout.reset();
							sendPresence();
							logined = true;
						}
					}
				}
			}

			if (!logined) {
				mSocket.close();
			}

		}
		AppLogger.logInfo("B3. Reconnection:" + logined);
		return logined;
	}

	/**
	 * Blocks until any read or reconnect in progress ends; send threads call it after a failed
	 * send.
	 */
	private boolean lockAndReconnect() {
		boolean success = false;
		AppLogger.logInfo("3. LockAndReconnection");
		mRecvLock.lock();
		success = reconnect();
		mRecvLock.unlock();
		return success;
	}

	/**
	 * With an id, the write result is dropped. Success then means the id showed up in mReceive
	 * within 15 s, polled every 50 ms. The entry is removed, so one acknowledgement counts once.
	 */
	private boolean sendAndWaitAck(String packet, String id) {
		AppLogger.logInfo(packet);
		boolean success = mSocket.sendString(packet);
		if (id != null) {
			success = false;
			Timeout timeout = new Timeout();
			timeout.setTimeout(15000);
			timeout.reset();
			do {
				if (mReceive.remove(id)) {
					success = true;
					break;
				}
				try {
					Thread.sleep(50L);
				} catch (Exception e) {
				}
			} while (!timeout.isExpired());
		}
		return success;
	}

	public boolean sendString(String xml) {
		return sendString(xml, true);
	}

	/**
	 * True means the packet was handed to a send thread, not that it was delivered; the outcome
	 * comes later through SendCallback. Fails at once if the xml does not parse, lacks from, to or
	 * a tag name, or a message cannot be saved locally. A failed send is retried once if a
	 * blocking reconnect succeeds.
	 */
	public boolean sendString(final String xml, boolean sendSelf) {
		boolean success = false;
		final XmlElement element = XmlParser.parseString(xml, "utf-8");
		if (element == null) {
			return false;
		}
		String from = element.getAttribute("from");
		String to = element.getAttribute("to");
		String tagName = element.getTagName();

		if ((from == null) || (to == null) || (tagName == null)) {
			return false;
		}
		if (sendSelf && (tagName.compareToIgnoreCase("message") == 0)) {
			try {
				AppSqlite.saveMessage(element.getAttribute("id"), from, to,
						element.toXmlString());
				AppSqlite.handleListType(to, "0");
			} catch (DbException e) {
				AppLogger.logError("LongConnection.sendString.e-"
						+ e.getMessage());
				return false;
			}
		}

		// Increment, then compare: with the cap of 4, a fifth concurrent call sees 5, undoes its
		// increment and returns false.
		if (mSendString.incrementAndGet() <= mMaxSendString) {
			Thread sendThread = new Thread() {
				public void run() {
					String id = null;
					boolean success = false;
					XmlElement element = XmlParser.parseString(xml, "utf-8");
					if (element != null) {
						id = element.getAttribute("id");
					} else {
						return;
					}
					if (id != null) {
						success = sendAndWaitAck(xml, id);
						if (!success && lockAndReconnect()) {
							success = sendAndWaitAck(xml, id);
						}
					} else {
						success = mSocket.sendString(xml);
						if (!success && lockAndReconnect()) {
							success = mSocket.sendString(xml);
						}
					}
					mSendString.decrementAndGet();
					notifySendCallback(id, success);
				}
			};
			sendThread.start();
			success = true;
		} else {
			mSendString.decrementAndGet();
		}
		return success;
	}

	/**
	 * Listener exceptions are logged and swallowed so that mLock is always released.
	 */
	private void notifySendCallback(String id, boolean success) {
		mLock.lock();
		if (mOnSendCallbackListener != null) {
			try {
				mOnSendCallbackListener.onSendResult(id, success);
			} catch (Exception e) {
				AppLogger.logError("LongConnection.notifySendCallback.e-"
						+ e.getMessage());
			}
		}
		mLock.unlock();
	}

}
