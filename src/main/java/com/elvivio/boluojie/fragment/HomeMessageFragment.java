/*
 * Shows the home message list: one fixed customer-service row, chat and group rows loaded from the
 * local database, a new-contacts row and one row per notice type, sorted by date. initListener
 * starts a background thread that reads AppSqlite.getMessageListInfos and posts the result to
 * MessageHandler. The handler filters the rows and calls setMessageList, which rebuilds
 * messageList, adds notice rows, attaches the adapter and replays any notices queued in the
 * meantime. After that, handleNotice and the bus subscribers registered in onCreate patch
 * messageList in place and refresh the adapter. Taps open chat, group, notice or new-contact
 * screens, and the results of those screens come back through onActivityResult.
 */
package com.elvivio.boluojie.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.GroupInfoChangedEvent;
import com.elvivio.boluojie.event.OptionalNoticeHolder;
import com.elvivio.boluojie.event.TextHolder;
import com.elvivio.boluojie.activity.MainActivity;
import com.elvivio.boluojie.activity.MessageFriendActivity;
import com.elvivio.boluojie.activity.NewContactsActivity;
import com.elvivio.boluojie.activity.NoticeListActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.adapter.MessageListAdapter;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.MessageTypes2;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.xml.XmlParser;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as both the item-click and long-click listener of its own list, and initData installs it as
 * both.
 */
public class HomeMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    private LinearLayout emptyView;
    private FrameLayout progressContainer;

    private MessageListAdapter adapter;
    /**
     * This is the single backing list for the adapter and for every handler here. Rows are mutated
     * in place and then announced with notifyDataSetChanged, so list positions in the click
     * handlers index straight into it.
     */
    private ArrayList<MessageListInfo> messageList = new ArrayList<>();

    /**
     * The handler is built when the fragment is constructed, so it is bound to that thread's
     * looper. Messages from the loader thread are therefore handled there and not on the worker
     * thread.
     */
    private HomeMessageFragment.MessageHandler messageHandler = new HomeMessageFragment.MessageHandler(this);
    /** Notices that arrive while the loader thread runs; its older snapshot would drop them, so they are applied again after it. */
    private ArrayList<NewNotice> noticesDuringLoad = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy. This lets the @Subscribe
        // methods receive events for the whole fragment lifetime, even while the view is torn
        // down.
        DefaultStatusHolder.getDefaultStatus().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused afterwards, so the base setup in
        // super.onCreateView runs only on the first call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_message_tabpage, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    public static HomeMessageFragment newInstance() {
        return new HomeMessageFragment();
    }

    /**
     * Types 0, 5, 6 and 8 count as chat rows. Notice rows (4) and the service row (9) are
     * excluded, so group-info events never rename them.
     */
    private boolean isChatMessage(MessageListInfo message) {
        switch (message.getMsgtype()) {
            case 0:
            case 5:
            case 6:
            case 8:
                return true;
        }
        return false;
    }

    @Subscribe
    public void onModifyGroupInfo(GroupInfoChangedEvent holder) {
        for (MessageListInfo messageInfo : messageList) {
            // Matching uses getId, not getIn_jid. Only fields the event actually carries
            // (non-null) are copied, and the loop stops at the first match.
            if (holder.getGroupId().equals(messageInfo.getId()) && isChatMessage(messageInfo)) {
                if (holder.getName() != null) {
                    messageInfo.setName(holder.getName());
                }
                if (holder.getAvatar() != null) {
                    messageInfo.setAvatar(holder.getAvatar());

                }
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 120 are the ones used when opening ChatActivity and
        // ChatGroupActivity in onItemClick, and 101 is the one used for NewContactsActivity.
        switch (requestCode) {
            case 1:
            case 120:
                if (data != null) {
                    // When a chat screen returns result 7 or 1 with a "uid" extra, the row whose
                    // in_jid equals that uid is dropped. For example, uid "abc" removes the first
                    // row with in_jid "abc".
                    if (7 == resultCode || 1 == resultCode) {
                        String uid = data.getStringExtra("uid");
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i).getIn_jid().equals(uid)) {
                                messageList.remove(i);
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
                break;
            case 101:
                // 从新联系人页面返回
                NewNotice newNotice = new NewNotice();
                newNotice.setJid("2");
                newNotice.setMsgType(5);
                // Posting is skipped when the hosting activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder(newNotice));
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onGroupDel(TextHolder holder) {
        // The holder text is compared with each row's in_jid. The break right after removal leaves
        // the for-each loop before its iterator can see the changed list and throw
        // ConcurrentModificationException.
        if (null != messageList) {
            for (MessageListInfo info : messageList) {
                if (holder.getText().equals(info.getIn_jid())) {
                    messageList.remove(info);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * This is called only after the background load. addServiceEntry clears messageList first, so
     * the result is the service row, then the loaded rows, then fresh notice rows. The adapter is
     * attached only after sorting.
     */
    public void setMessageList(ArrayList<MessageListInfo> messageList) {
        addServiceEntry();

        this.messageList.addAll(messageList);

        progressContainer.setVisibility(View.GONE);
        reloadNotices();
        if (null != adapter) {
            adapter.sortByDate();
            adapter.notifyDataSetChanged();
        }
        listView.setAdapter(adapter);
        // Once the adapter is set, handleNotice no longer queues new notices. This loop therefore
        // drains the queue without refilling it, and each notice is reapplied on top of the
        // freshly loaded list.
        while (!noticesDuringLoad.isEmpty()) {
            handleNotice(noticesDuringLoad.remove(0));
        }
    }

    /**
     * Rebuilds every type-4 row from the notify table, with one row per type in
     * MessageTypes2.SHOWN_TYPES that has a stored notify.
     */
    private void reloadNotices() {
        // Iterating backwards keeps removal safe. With two adjacent type-4 rows at indices 0 and
        // 1, a forward loop would remove index 0, shift the second row into index 0, and then skip
        // it.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            MessageListInfo messageItem = messageList.get(i);
            if (messageItem.getMsgtype() == 4) {
                messageList.remove(i);
            }
        }
        //通知列表for循环
        for (String typeId : MessageTypes2.SHOWN_TYPES) {
            TbNotify tbNotify = AppSqlite.getNotifyByType(typeId);
            int unreadCount = AppSqlite.getUnreadNotifyCount(typeId);
            if (null != tbNotify) {
                MessageListInfo info = new MessageListInfo();
                NotifyInfo notifyInfo = MessageParser.parseNotify(XmlParser.parseString(tbNotify.getMessage(), "utf-8"));
                // Converts the read flag into an unread flag: isRead 1 gives 0 and isRead 0 gives
                // 1.
                notifyInfo.setUnread(1 - tbNotify.getIsRead());
                // Notify type "11" takes its avatar from the family avatar field, and every other
                // type uses the plain avatar.
                if ("11".equals(notifyInfo.getType())) {
                    info.setAvatar(notifyInfo.getFamilyAvatar());
                } else {
                    info.setAvatar(notifyInfo.getAvatar());
                }
                info.setUnreadNum(unreadCount);
                info.setDateline(notifyInfo.getDateline());
                info.setIcon("");
                info.setBody(notifyInfo.getMsgBody());
                info.setName(MessageTypes2.getTypeTitle(typeId));
                info.setNoticeType(typeId);
                info.setMsgtype(4);
                messageList.add(info);
            }
        }
    }

    private void addServiceEntry() {
        // Clearing here makes this the reset point of the whole list. Both setMessageList and the
        // refresh-all branch of handleNotice rely on it, and afterwards only the type-9 service
        // row is present.
        messageList.clear();
        // 添加客服
        MessageListInfo serviceInfo = new MessageListInfo();
        serviceInfo.setMsgtype(9);
        serviceInfo.setName("官方客服");
        serviceInfo.setBody("很高兴为您服务，有问题请联系~");
        messageList.add(serviceInfo);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.lv_messageList);
        emptyView = (LinearLayout) findView(R.id.ll_nullChat);

        progressContainer = (FrameLayout) findView(R.id.fl_progressbar);
        // rightTitleView is not declared in this class, so it comes from BaseFragment.
        rightTitleView = (TextView) findView(R.id.tv_title_right);
    }

    @Override
    protected void initData() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        rightTitleView.setText("好友");
        rightTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageFriendActivity.class);
                HomeMessageFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void initListener() {
        // The progress overlay stays visible until setMessageList hides it when the load result
        // arrives.
        progressContainer.setVisibility(View.VISIBLE);
        // The adapter is created over the shared messageList but not yet attached to the ListView.
        // handleNotice uses that missing attachment as its "still loading" signal.
        adapter = new MessageListAdapter(getActivity(), messageList);
        listView.setEmptyView(emptyView);
        // The database read runs off the calling thread, and the list travels back to the handler
        // as message.obj with what = 0.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                message.obj = AppSqlite.getMessageListInfos();
                messageHandler.sendMessage(message);
            };
        }.start();

    }

    @Override
    protected void onDataRecv(JSONObject obj, int what) {
    }

    /**
     * Parses a stored XML message packet into a list row marked as RECEIVER with the given message
     * type.
     */
    private MessageListInfo createMessageInfo(String messagePacket, int msgType) {
        return MessageParser.parseMessageListWithFlag(XmlParser.parseString(messagePacket, "utf-8"), MessageListInfo.FLAG_TYPE.RECEIVER, msgType);
    }


    /**
     * Turns the last stored contact into the type-5 row. When both name and body are present, the
     * body becomes "name:body" (for example name "Ann" and body "hi" give "Ann:hi"), and then the
     * name is replaced by the fixed title.
     */
    public static MessageListInfo createNewContactEntry() {
        MessageListInfo newContactInfo = AppSqlite.getLastContactInfo();
        newContactInfo.setMsgtype(5);
        if (!TextUtils.isEmpty(newContactInfo.getName()) && !TextUtils.isEmpty(newContactInfo.getBody())) {
            newContactInfo.setBody(newContactInfo.getName() + ":" + newContactInfo.getBody());
        }
        newContactInfo.setName("新联系人");

        AppLogger.logInfo("addNewContact.jid-" + newContactInfo.getIn_jid());
        return newContactInfo;
    }

    /**
     * Applies one incoming notice to messageList, dispatching on refresh-all or on message types
     * 0, 8, 5 and 4. Every path that falls through ends by re-sorting and refreshing.
     */
    public void handleNotice(NewNotice notice) {
        // While the loader has not yet attached the adapter, the notice is remembered for replay
        // in setMessageList. It is still applied right away, because setMessageList will wipe the
        // list later anyway.
        if (null != listView && null == listView.getAdapter()) {
            noticesDuringLoad.add(notice);
        }
        if (null != notice && null != notice.getJid()) {
            // Refresh-all leaves only the service row, and it returns before any per-jid lookups.
            if (notice.isRefreshAll()) {
                addServiceEntry();
                if (null != adapter) {
                    adapter.sortByDate();
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            int unreadCount = AppSqlite.getUnreadCount(notice.getJid());

            // A one-to-one chat row is rebuilt from the latest stored message. Any existing type-0
            // row with the same jid is dropped first, so each jid has at most one row.
            if (notice.getMsgType() == 0) {
                TbMessage msgRecord = AppSqlite.getLastMessageWith(notice.getJid());
                // With no stored message the existing row is left untouched, and only a redraw
                // happens.
                if (null == msgRecord) {
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                MessageListInfo item = createMessageInfo(msgRecord.getMessage(), 0);
                item.setUnreadNum(unreadCount);
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getIn_jid().equals(notice.getJid()) && messageList.get(i).getMsgtype() == 0) {
                        messageList.remove(i);
                        break;
                    }
                }
                if (null != item) {
                    messageList.add(item);
                }
            } else if (8 == notice.getMsgType()) {
                TbMessage msgRecord = AppSqlite.getLastVisibleMessage(notice.getJid());
                if (null == msgRecord) {
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                MessageListInfo item = createMessageInfo(msgRecord.getMessage(), 8);
                item.setUnreadNum(AppSqlite.getUnreadNumByJid(notice.getJid()));
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getIn_jid().equals(notice.getJid())
                            && messageList.get(i).getMsgtype() == 8) {
                        messageList.remove(i);
                        break;
                    }
                }
                if (null != item && !item.isHintType()) {
                    messageList.add(item);
                }
            } else if (5 == notice.getMsgType()) {
                MessageListInfo item = createNewContactEntry();
                item.setUnreadNum(AppSqlite.getType6UnreadCount());
                for (int i = 0; i < messageList.size(); i++) {
                    if (5 == messageList.get(i).getMsgtype()) {
                        messageList.remove(i);
                        break;
                    }
                }
                if (null != item && !TextUtils.isEmpty(item.getBody())) {
                    messageList.add(item);
                }

                if (TextUtils.isEmpty(item.getBody())) {
                    AppSqlite.deleteMessageList("2");
                }
            } else if (4 == notice.getMsgType()) {
                reloadNotices();
            }
        }
        if (null != adapter) {
            adapter.sortByDate();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The count includes the service row, so it is at least 1 once setMessageList or a refresh-all
     * has run.
     */
    public int getMessageCount() {
        if (null != messageList && messageList.size() > 0) {
            return messageList.size();
        }
        return 0;
    }

    public void scrollToTop() {
        AppLogger.logInfo("mf.scrollTop");
        listView.smoothScrollToPosition(0);
        listView.scrollTo(0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_messageList:
                // The position indexes messageList directly, which assumes the ListView has no
                // header rows ahead of the data.
                MessageListInfo info = messageList.get(position);
                if (info != null) {
                    switch (info.getMsgtype()) {
                        case 0:
                            MobclickAgent.onEvent(getContext(), "chat_message", "单聊");
                            Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                            chatIntent.putExtra("uid", info.getId());
                            chatIntent.putExtra("jid", info.getIn_jid());
                            chatIntent.putExtra("nickname", info.getName());
                            chatIntent.putExtra("avatar", info.getAvatar());
                            chatIntent.putExtra("icon", info.getIcon());
                            chatIntent.putExtra("my_avatar", userInfo.getAvatar());
                            // The unread badge is cleared locally before the chat opens. Request
                            // code 1 routes the chat's result back to onActivityResult.
                            info.setUnreadNum(0);
                            adapter.notifyDataSetChanged();
                            startActivityForResult(chatIntent, 1);
                            break;
                        case 4:
                            // Notice rows built by createNoticeEntry have no notice type, so
                            // tapping them does nothing. Only rows from reloadNotices open the
                            // notice list.
                            if (info.getNoticeType() != null) {
                                MobclickAgent.onEvent(getContext(), "chat_message", MessageTypes2.getTypeTitle(info.getNoticeType()));
                                Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                                intent.putExtra("notice_type", info.getNoticeType());
                                info.setUnreadNum(0);
                                adapter.notifyDataSetChanged();
                                startActivityForResult(intent, 88);
                            }
                            break;
                        case 5:
                            MobclickAgent.onEvent(getContext(), "chat_message", "新联系人");
                            startActivityForResult(new Intent(getActivity(), NewContactsActivity.class), 101);
                            break;
                        case 8:    //群聊
                            MobclickAgent.onEvent(getContext(), "chat_message", "群聊");
                            Intent groupIntent = new Intent(getActivity(), ChatGroupActivity.class);
                            groupIntent.putExtra("uid", info.getId());
                            groupIntent.putExtra("jid", info.getIn_jid());
                            groupIntent.putExtra("nickname", info.getName());
                            groupIntent.putExtra("avatar", info.getAvatar());
                            groupIntent.putExtra("icon", info.getIcon());
                            groupIntent.putExtra("my_avatar", userInfo.getAvatar());
                            // Request code 120 is matched in onActivityResult so that a removed
                            // group row can be dropped.
                            startActivityForResult(groupIntent, 120);
                            break;
                        case 9:
                            // 客服
                            MainActivity.consultService(getActivity(),"http://www.liveapp.example/live", "示例应用", null);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_messageList:
                final MessageListInfo info = messageList.get(position);
                // The service row (type 9) cannot be deleted. Every other row asks for
                // confirmation first.
                if (9 != info.getMsgtype()) {
                    new CustomAlertDialog(getActivity())
                            .centerMessage()
                            .setMessage("确认要删除该信息吗？")
                            .setPosButton("确认", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (info != null) {
                                        // The row is removed from the list first. The per-type
                                        // deletes then clear the matching stored data: new
                                        // contacts for type 5, messages and list entry for types 0
                                        // and 8, and notifies of that type for type 4.
                                        messageList.remove(info);
                                        switch (info.getMsgtype()) {
                                            case 5:
                                                AppSqlite.deleteNewContacts();
                                                break;
                                            case 0:
                                                AppSqlite.deleteMessagesWith(info.getIn_jid());
                                                AppSqlite.deleteMessageList(info.getIn_jid());
                                                break;
                                            case 4:
                                                AppSqlite.deleteNotifyByType(info.getNoticeType());
                                                break;
                                            case 8:
                                                AppSqlite.deleteMessagesWith(info.getIn_jid());
                                                AppSqlite.deleteMessageList(info.getIn_jid());
                                                break;
                                        }
                                        // An empty OptionalNoticeHolder is posted on the bus after
                                        // any deletion.
                                        DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }).setNegButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // do nothing
                                }
                            }).show();
                }
                break;
            default:
                break;
        }

        // Returning true consumes the long press, so the item-click handler does not also fire for
        // it.
        return true;
    }

    /**
     * Builds a generic "notice" row from the first stored notify, with body "name:msgBody". When
     * no notify exists, the row has a title but no body or date.
     */
    public static MessageListInfo createNoticeEntry() {
        TbNotify tbNotify = AppSqlite.getFirstNotify();
        MessageListInfo info = new MessageListInfo();
        info.setMsgtype(4);
        info.setBodyType(MessageListInfo.BODY_TYPE.NOTICE);
        info.setName("通知");
        if (null != tbNotify) {
            NotifyInfo notifyInfo = parseNotifyInfo(tbNotify.getMessage());
            info.setBody(notifyInfo.getName() + ":" + notifyInfo.getMsgBody());
            info.setDateline(notifyInfo.getDateline());
        }
        return info;
    }

    public static NotifyInfo parseNotifyInfo(String messagePacket) {
        return MessageParser.parseNotify(XmlParser.parseString(messagePacket, "utf-8"));
    }

    /**
     * Holds the fragment weakly, so a message still queued does not keep a discarded fragment
     * reachable. Messages are dropped once it has been collected.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<HomeMessageFragment> fragmentRef;

        public MessageHandler(HomeMessageFragment fragment) {
            this.fragmentRef = new WeakReference<HomeMessageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() != null ) {
                @SuppressWarnings("unchecked")
                ArrayList<MessageListInfo> msgList = (ArrayList<MessageListInfo>) msg.obj;
                ArrayList<MessageListInfo> messageList = new ArrayList<MessageListInfo>();
                ArrayList<MessageListInfo> noticeList = new ArrayList<MessageListInfo>();
                // Only rows of types 0, 8, 5 and 6 are passed on. Stored type-4 rows are left out
                // because reloadNotices rebuilds them, and the service row is re-added by
                // addServiceEntry.
                for (MessageListInfo message : msgList) {
                    switch (message.getMsgtype()) {
                        case 0:
                        case 8:
                        case 5:
                        case 6:
                            messageList.add(message);
                            break;
                        case 4:
                            noticeList.add(message);
                            break;
                        default:
                            break;
                    }
                }
                // Any exception thrown while applying the list is swallowed, so the overlay and
                // adapter may stay as they were.
                try {
                    fragmentRef.get().setMessageList(messageList);
                } catch (Exception e) {

                }
            }

        }
    }

}
