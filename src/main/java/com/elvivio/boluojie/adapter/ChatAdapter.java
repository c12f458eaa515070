/*
 * Backs a chat list in which each position gets its own MessageItem view, built once and kept in a
 * position-keyed cache instead of being recycled through convertView. startProgressThread and
 * startCompleteThread start background threads that clone that cache every 500 ms until they find
 * a view for the given message id, then post to a Handler that updates the view (percentage) or
 * stores and shows a status. reset swaps in empty caches under the same adapter lock that the
 * threads hold while cloning. startItem, stopItem, resetItem and updateProgress forward calls to
 * the MessageItem cached at a position.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.activity.message.MessageItem;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatAdapter extends CommonListAdapter {

    /**
     * Views keyed by list position; getView writes it under the adapter lock, reset replaces it,
     * and the polling threads only read a clone.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();
    /**
     * Message id to position, filled when a position's view is first built and emptied only by
     * reset.
     */
    private Map<String, Integer> positionMap = new HashMap<String, Integer>();
    /**
     * Written by startCompleteThread and copied by CompleteNotifyThread's field initializers, so
     * it must be set before that thread object is constructed.
     */
    private int position;
    /**
     * Written by startProgressThread; the thread it starts gets its own copy through the
     * constructor.
     */
    private String percentage;
    private String messageId;

    /**
     * what 1 passes the found view a percentage string; what 0 stores arg1 for the id in the data,
     * then shows it on the view. msg.obj is always the cached View whose tag is a ChatItemHolder.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    AppLogger.logInfo("msg.getData().getString====" + msg.getData().getString("percentage"));
                    ChatItemHolder viewHolder = (ChatItemHolder) ((View) msg.obj).getTag();
                    viewHolder.view.onAvatarLoaded(msg.getData().getString("percentage"));
                    break;
                }
                case 0: {
                    try {
                        // The id and position travel with the message, so each delivery stores
                        // the status of its own message.
                        AppSqlite.setMessageStatus(msg.getData().getString("id"), msg.arg1);
                    } catch (DbException e) {
                        // On a database error the break skips setStatus, so the view keeps its
                        // previous status.
                        AppLogger.logError("ChatAdapter.handleMessage.e-" + e.getMessage());
                        break;
                    }
                    ChatItemHolder viewHolder = (ChatItemHolder) ((View) msg.obj).getTag();
                    viewHolder.view.setStatus(msg.arg1);
                    break;
                }
            }
            // Returning false lets the Handler run its own handleMessage afterwards, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    public ChatAdapter(BaseApplication app, Context context, ArrayList<? extends Entity> items) {
        super(app, context, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageInfo msg = (MessageInfo) getItem(position);
        // The entity records the position it was last drawn at on every getView call.
        msg.setPos(position);
         View view;
        ChatItemHolder viewHolder;
        if (viewCache.get(position) == null) { // 按位置缓存视图
            viewHolder = new ChatItemHolder();
            // A new MessageItem is built only on a cache miss; after that, only reset makes the
            // position build a fresh one.
            MessageItem messageItem = MessageItem.create(app, msg, context);
            viewHolder.view = messageItem;
            view = messageItem.getContentView();
            // Locked so the put cannot overlap a clone taken by a polling thread.
            synchronized (this) {
                viewCache.put(position, view);
            }
            positionMap.put(msg.getId(), position);
            view.setTag(viewHolder);
        } else {
            view = viewCache.get(position);
            viewHolder = (ChatItemHolder) view.getTag();
        }
        // render runs for new and cached views alike, so each getView call redraws the row.
        viewHolder.view.render();// 进行渲染
        return view;
    }


    /**
     * Calls onDetach on the cached item; a position not yet drawn has no cached view, so getTag on
     * null throws NullPointerException. The same holds for stopItem, resetItem and updateProgress.
     */
    public void startItem(int position) {
        View childView = viewCache.get(position);
        ChatItemHolder holder = (ChatItemHolder) childView.getTag();
        holder.view.onDetach();

    }

    public void stopItem(int position) {
        View childView = viewCache.get(position);
        ChatItemHolder holder = (ChatItemHolder) childView.getTag();
        holder.view.onHide();
    }

    public void resetItem(int position) {
        View childView = viewCache.get(position);
        ChatItemHolder holder = (ChatItemHolder) childView.getTag();
        holder.view.onShow();
    }

    /**
     * Passes the progress value to onStatusChanged of the item cached at that position.
     */
    public void updateProgress(int postion, int progress) {
        View childView = viewCache.get(postion);
        ChatItemHolder holder = (ChatItemHolder) childView.getTag();
        holder.view.onStatusChanged(progress);
    }

    /**
     * The thread receives messageId and percentage through its constructor, so a later call does
     * not change what an earlier thread sends.
     */
    public void startProgressThread(String messageId, String percentage) {
        this.messageId = messageId;
        this.percentage = percentage;
        new ProgressUpdateThread(1, messageId, percentage).start();
    }

    /**
     * Both fields are set before new CompleteNotifyThread, whose field initializers copy them at
     * construction; arg1 of the posted message is this position.
     */
    public void startCompleteThread(String messageId, int position) {
        this.messageId = messageId;
        this.position = position;
        new CompleteNotifyThread(0).start();
    }

    /**
     * Replaces the items but keeps viewCache, so positions already drawn keep their old views
     * until reset.
     */
    public void setMessages(ArrayList<MessageInfo> messages) {
        this.items = messages;
    }

    /**
     * Tag of every cached view, letting the threads and the handler reach its MessageItem.
     */
    public class ChatItemHolder {
        public MessageItem view;
        public int position;
    }

    /**
     * Holds the adapter lock, the same monitor the threads take while cloning, so a clone sees
     * either the old cache or the new one.
     */
    public synchronized void reset() {
        viewCache = new SparseArray<View>();
        positionMap = new HashMap<String, Integer>();
    }

    // 轮询缓存的视图，直到找到对应消息后把进度发给主线程
    class ProgressUpdateThread extends Thread {
        /**
         * Handler message code; startProgressThread passes 1, which the handler treats as a
         * percentage update.
         */
        private int what;
        private String messageId;
        private String percentage;

        public ProgressUpdateThread(int what, String messageId, String percentage) {
            this.what = what;
            this.messageId = messageId;
            this.percentage = percentage;
        }

        /**
         * Scans all cached views each pass and sleeps 500 ms between passes until a view with this
         * message id turns up or the screen is finishing. An interrupt is only logged and does not
         * stop the polling.
         */
        @Override
        public void run() {
            super.run();
            boolean flag = false;
            while (!flag) {
                SparseArray<View> cache;
                synchronized (ChatAdapter.this) {
                    cache = viewCache.clone();
                }
                int size = cache.size();
                // The inner loop does not stop at a match, so every cached view with this id gets
                // its own message before the outer loop ends.
                for (int i = 0; i < size; i++) {
                    View view = cache.valueAt(i);
                    ChatItemHolder holder = (ChatItemHolder) view.getTag();
                    if (holder.view.getMessageId().equals(messageId)) {
                        Message msg = new Message();
                        msg.what = what;
                        msg.obj = view;
                        Bundle data = new Bundle();
                        data.putString("id", messageId);
                        data.putString("percentage", percentage);
                        msg.setData(data);
                        handler.sendMessage(msg);
                        flag = true;
                    }
                }
                if (!flag) {
                    // Casts context to Activity; the loop's only other exit is a match, so a
                    // finishing screen is what ends an unanswered search.
                    if (((Activity) context).isFinishing()) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 轮询缓存的视图，直到找到对应消息后通知主线程更新状态
    class CompleteNotifyThread extends Thread {
        private int what;
        /**
         * Initializers run when the thread object is built, copying the adapter fields that
         * startCompleteThread has just set.
         */
        private String messageId = ChatAdapter.this.messageId;
        private int position = ChatAdapter.this.position;

        public CompleteNotifyThread(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            super.run();
            boolean flag = false;
            // Same polling as ProgressUpdateThread: clone under the lock, scan every view, sleep
            // 500 ms and retry until a match or the screen is finishing.
            while (!flag) {
                SparseArray<View> cache;
                synchronized (ChatAdapter.this) {
                    cache = viewCache.clone();
                }
                int size = cache.size();
                for (int i = 0; i < size; i++) {
                    View view = cache.valueAt(i);
                    ChatItemHolder holder = (ChatItemHolder) view.getTag();
                    if (holder.view.getMessageId().equals(messageId)) {
                        // Carries the id, position and view found, so later calls do not change
                        // what this message stores and shows.
                        Message msg = handler.obtainMessage(what, position, 0, view);
                        Bundle data = new Bundle();
                        data.putString("id", messageId);
                        msg.setData(data);
                        handler.sendMessage(msg);
                        flag = true;
                    }
                }
                if (!flag) {
                    if (((Activity) context).isFinishing()) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
