// Stand-in for the Netease NIM SDK: the in-process IM and chat-room router behind NIMClient, and
// the one public entry point through which the backend stand-in (same JVM) talks to the client.
//
// The client in this process logs in as one account (AuthService.login). Observers it registers
// receive, on the main looper:
//   - P2P messages sent to that account, and team messages of teams it belongs to;
//   - messages of the chat rooms it has entered (ChatRoomService.enterChatRoom);
//   - its online status (LOGINING, LOGINED, UNLOGIN, PWD_ERROR, and KICKOUT when the same account
//     logs in elsewhere).
//
// Entry point for the backend stand-in:
//   deliverMessage(fromAccount, toAccount, content)            P2P message to an account
//   deliverTeamMessage(fromAccount, teamId, content)           team message to the team's members
//   deliverRoomMessage(roomId, fromAccount, content, ext)      room broadcast (ext: remote extension or null)
//   setTeamMembers(teamId, accounts)                           team membership (unknown team: every
//                                                              logged-in account but the sender)
//   setToken(account, token)                                   token login must present (unset: any non-empty)
//   loginElsewhere(account)                                    the same account logs in elsewhere: kicks it out
//   observeOutgoing(observer, register)                        sees every message this client sends
//                                                              (P2P, team and room), on the sending thread
//   loggedInAccount(), enteredRooms()                          the client's state
//   createMessage(...), createRoomMessage(...)                 build messages (also used by the builders)
//   reset()                                                    back to the initial state (tests)
// The deliver* methods return true when a logged-in client in this process was addressed.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInRouter {
    /** failure codes handed to RequestCallback.onFailed */
    public static final int CODE_BAD_LOGIN = 302;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_NOT_LOGGED_IN = 1000;

    private static final Object LOCK = new Object();
    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static final Set<String> rooms = new LinkedHashSet<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Set<String>> teams = new HashMap<>();

    private static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<ChatRoomMessage>>> roomObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<IMMessage>> outgoingObservers = new CopyOnWriteArrayList<>();

    private static final Object[] SERVICES = {new Auth(), new Msg(), new ChatRoom(), new ChatRoomObserver()};

    private StandInRouter() {
    }

    // ---- entry point for the backend stand-in ----

    public static boolean deliverMessage(String fromAccount, String toAccount, String content) {
        synchronized (LOCK) {
            if (account == null || !account.equals(toAccount)) {
                return false;
            }
        }
        // The receiver sees the sender's account as the session id of a P2P message.
        Message m = new Message(null, fromAccount, SessionTypeEnum.P2P, fromAccount, content, null, System.currentTimeMillis());
        m.status = MsgStatusEnum.success;
        postToAll(receiveObservers, Collections.<IMMessage>singletonList(m));
        return true;
    }

    public static boolean deliverTeamMessage(String fromAccount, String teamId, String content) {
        if (!isTeamReceiver(teamId, fromAccount)) {
            return false;
        }
        Message m = new Message(null, teamId, SessionTypeEnum.Team, fromAccount, content, null, System.currentTimeMillis());
        m.status = MsgStatusEnum.success;
        postToAll(receiveObservers, Collections.<IMMessage>singletonList(m));
        return true;
    }

    public static boolean deliverRoomMessage(String roomId, String fromAccount, String content, Map<String, Object> remoteExtension) {
        synchronized (LOCK) {
            if (account == null || !rooms.contains(roomId)) {
                return false;
            }
        }
        Message m = new Message(null, roomId, SessionTypeEnum.ChatRoom, fromAccount, content, remoteExtension, System.currentTimeMillis());
        m.status = MsgStatusEnum.success;
        postToAll(roomObservers, Collections.<ChatRoomMessage>singletonList(m));
        return true;
    }

    public static void setTeamMembers(String teamId, Collection<String> accounts) {
        synchronized (LOCK) {
            teams.put(teamId, new HashSet<>(accounts));
        }
    }

    /** token null removes the requirement for the account. */
    public static void setToken(String account, String token) {
        synchronized (LOCK) {
            if (token == null) {
                tokens.remove(account);
            } else {
                tokens.put(account, token);
            }
        }
    }

    /** Returns true when the client here was logged in as the account and is now kicked out. */
    public static boolean loginElsewhere(String otherLogin) {
        synchronized (LOCK) {
            if (account == null || !account.equals(otherLogin)) {
                return false;
            }
            account = null;
            rooms.clear();
        }
        setStatus(StatusCode.KICKOUT);
        return true;
    }

    public static void observeOutgoing(Observer<IMMessage> observer, boolean register) {
        register(outgoingObservers, observer, register);
    }

    public static String loggedInAccount() {
        synchronized (LOCK) {
            return account;
        }
    }

    public static Set<String> enteredRooms() {
        synchronized (LOCK) {
            return new LinkedHashSet<>(rooms);
        }
    }

    /** A P2P or team message; uuid null makes a new one, fromAccount null is filled in when sent. */
    public static IMMessage createMessage(String uuid, String sessionId, SessionTypeEnum type, String fromAccount,
                                          String content, Map<String, Object> remoteExtension, long time) {
        return new Message(uuid, sessionId, type, fromAccount, content, remoteExtension, time);
    }

    /** A chat-room message; messages with the same uuid are equal (a replay can pass its own ids). */
    public static ChatRoomMessage createRoomMessage(String uuid, String roomId, String fromAccount, String content,
                                                    Map<String, Object> remoteExtension, long time) {
        return new Message(uuid, roomId, SessionTypeEnum.ChatRoom, fromAccount, content, remoteExtension, time);
    }

    public static void reset() {
        synchronized (LOCK) {
            account = null;
            status = StatusCode.UNLOGIN;
            rooms.clear();
            tokens.clear();
            teams.clear();
        }
        statusObservers.clear();
        receiveObservers.clear();
        msgStatusObservers.clear();
        roomObservers.clear();
        outgoingObservers.clear();
    }

    // ---- the router ----

    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> clazz) {
        for (Object s : SERVICES) {
            if (clazz.isInstance(s)) {
                return (T) s;
            }
        }
        throw new IllegalArgumentException("no such service: " + clazz.getName());
    }

    private static boolean isTeamReceiver(String teamId, String fromAccount) {
        synchronized (LOCK) {
            if (account == null || account.equals(fromAccount)) {
                return false;
            }
            Set<String> members = teams.get(teamId);
            return members == null || members.contains(account);
        }
    }

    private static void setStatus(StatusCode code) {
        synchronized (LOCK) {
            status = code;
        }
        postToAll(statusObservers, code);
    }

    private static <T> void register(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private static <T> void postToAll(List<Observer<T>> list, final T event) {
        final List<Observer<T>> snapshot = new ArrayList<>(list);
        if (snapshot.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : snapshot) {
                    o.onEvent(event);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A future whose result is known at once; the callback runs on the main looper. */
    private static final class Result<T> implements AbortableFuture<T> {
        private final T value;
        private final int code;
        private boolean aborted;
        private boolean done;

        Result(T value, int code) {
            this.value = value;
            this.code = code;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Result.this) {
                        if (aborted) {
                            return;
                        }
                        done = true;
                    }
                    if (code == 0) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }

        @Override
        public synchronized boolean abort() {
            if (done) {
                return false;
            }
            aborted = true;
            return true;
        }
    }

    private static final class Auth implements AuthService, AuthServiceObserver {

        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            setStatus(StatusCode.LOGINING);
            boolean ok;
            synchronized (LOCK) {
                String expected = info == null ? null : tokens.get(info.getAccount());
                ok = info != null && info.getAccount() != null && !info.getAccount().isEmpty()
                        && info.getToken() != null && !info.getToken().isEmpty()
                        && (expected == null || expected.equals(info.getToken()));
                if (ok) {
                    if (!info.getAccount().equals(account)) {
                        rooms.clear();
                    }
                    account = info.getAccount();
                }
            }
            setStatus(ok ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
            return new Result<>(info, ok ? 0 : CODE_BAD_LOGIN);
        }

        @Override
        public void logout() {
            synchronized (LOCK) {
                account = null;
                rooms.clear();
            }
            setStatus(StatusCode.UNLOGIN);
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            StandInRouter.register(statusObservers, observer, register);
        }

    }

    private static final class Msg implements MsgService, MsgServiceObserve {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            // resend is ignored here, so a resent message is handled like a first send; in NIM it
            // marks the resend of a message whose earlier send failed.
            Message m = (Message) message;
            String from = loggedInAccount();
            if (from == null) {
                m.status = MsgStatusEnum.fail;
                postToAll(msgStatusObservers, (IMMessage) m);
                return new Result<>(null, CODE_NOT_LOGGED_IN);
            }
            m.fromAccount = from;
            m.status = MsgStatusEnum.success;
            for (Observer<IMMessage> o : outgoingObservers) {
                o.onEvent(m);
            }
            if (m.sessionType == SessionTypeEnum.P2P && from.equals(m.sessionId)) {
                // sent to itself: the account's own observers receive it
                postToAll(receiveObservers, Collections.<IMMessage>singletonList(m));
            }
            postToAll(msgStatusObservers, (IMMessage) m);
            return new Result<>(null, 0);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            StandInRouter.register(receiveObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            StandInRouter.register(msgStatusObservers, observer, register);
        }

    }

    private static final class ChatRoom implements ChatRoomService {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
            String roomId = data == null ? null : data.getRoomId();
            synchronized (LOCK) {
                if (account == null) {
                    return new Result<>(null, CODE_NOT_LOGGED_IN);
                }
                if (roomId == null || roomId.isEmpty()) {
                    return new Result<>(null, CODE_NOT_FOUND);
                }
                rooms.add(roomId);
            }
            return new Result<>(new EnterChatRoomResultData(roomId), 0);
        }

        @Override
        public void exitChatRoom(String roomId) {
            synchronized (LOCK) {
                rooms.remove(roomId);
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            // resend is ignored here as well.
            Message m = (Message) message;
            String from;
            synchronized (LOCK) {
                from = account;
                if (from == null) {
                    m.status = MsgStatusEnum.fail;
                    return new Result<>(null, CODE_NOT_LOGGED_IN);
                }
                if (!rooms.contains(m.sessionId)) {
                    m.status = MsgStatusEnum.fail;
                    return new Result<>(null, CODE_NOT_FOUND);
                }
            }
            m.fromAccount = from;
            m.status = MsgStatusEnum.success;
            for (Observer<IMMessage> o : outgoingObservers) {
                o.onEvent(m);
            }
            return new Result<>(null, 0);
        }

    }

    private static final class ChatRoomObserver implements ChatRoomServiceObserver {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            StandInRouter.register(roomObservers, observer, register);
        }
    }

    private static final class Message implements ChatRoomMessage {
        final String uuid;
        final String sessionId;
        final SessionTypeEnum sessionType;
        volatile String fromAccount;
        final String content;
        final long time;
        final Map<String, Object> remoteExtension;
        volatile MsgStatusEnum status = MsgStatusEnum.sending;
        /**
         * The router only stores and returns pushContent and config and never acts on them, while
         * NIM uses the push content as the offline push notification text and CustomMessageConfig
         * to switch off push, history, roaming or unread counting for the message.
         */
        String pushContent;
        CustomMessageConfig config;

        Message(String uuid, String sessionId, SessionTypeEnum sessionType, String fromAccount, String content,
                Map<String, Object> remoteExtension, long time) {
            this.uuid = uuid != null ? uuid : UUID.randomUUID().toString();
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.fromAccount = fromAccount;
            this.content = content;
            this.remoteExtension = remoteExtension;
            this.time = time;
        }

        @Override public String getUuid() { return uuid; }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return fromAccount; }
        @Override public String getContent() { return content; }
        @Override public long getTime() { return time; }
        @Override public MsgStatusEnum getStatus() { return status; }
        @Override public Map<String, Object> getRemoteExtension() { return remoteExtension; }
        @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }
        @Override public String getPushContent() { return pushContent; }
        @Override public void setConfig(CustomMessageConfig config) { this.config = config; }
        @Override public CustomMessageConfig getConfig() { return config; }

        @Override
        public boolean equals(Object o) {
            return o instanceof Message && ((Message) o).uuid.equals(uuid);
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }

        @Override
        public String toString() {
            return sessionType + " " + sessionId + " from " + fromAccount + ": " + content;
        }
    }
}
