/*
 * Abstract base for the chat screen, which sets up the layout and manages the bottom input area
 * shared by subclasses. onCreate sets the layout, then calls initTitle, initViews and initEvents.
 * The view fields such as emoteView, giftView, plusView and inputEdit must hold views before any
 * panel method runs. Two pieces of state drive the input bar: inputType picks text or voice input,
 * and choiceBarType records which panel or keyboard is active. When leaving the soft keyboard,
 * switchChoiceBar hides it and starts a background thread that waits, then messages uiHandler,
 * which shows the panel on the handler's thread.
 */
package com.elvivio.boluojie;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.adapter.ChatAdapter;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.utils.AudioRecorder;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.GiftInputView;
import com.elvivio.boluojie.widget.PlusInputView;
import com.elvivio.boluojie.widget.ScrollLayout;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XChatListView;

import java.util.ArrayList;

/**
 * 聊天动作的基础类
 */
public abstract class BaseMessageActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        PlusInputView.OnPlusButtonClickListener, ScrollLayout.ScrollLayoutListener {
    /**
     * WHAT_EMOTE and WHAT_GIFT are the Message.what codes for uiHandler. 0 shows the emote
     * panel and 1 the gift panel. The plus panel uses the literal 2.
     */
    protected static final int WHAT_EMOTE = 0;
    protected static final int WHAT_GIFT = 1;
    /*各个类型的消息*/
    public static final int TYPE_IMAGE = 6;
    public static final int TYPE_VOICE = 15;
    public static final int TYPE_VIDEO = 12;
    public static final int TYPE_LOCATION = 7;
    public static final int TYPE_FILE = 8;
    public static final int TYPE_SYSTEM = 9;
    public static final int TYPE_GIFT = 10;
    public static final int TYPE_EMOTE = 11;
    public static final int TYPE_LINK = 14;
    public static final int TYPE_REPLY = 13;
    public static final int TYPE_LIVE = 24;
    /**
     * 消息列表
     */
    public ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
    protected Bitmap leftBitmap, rightBitmap;
    protected String myId;
    public int unreadCount = -1;
    public int listPosition;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView backView;
    protected Dialog loadingDialog;
    protected AudioRecorder helper;
    protected ChatAdapter chatAdapter;
    /**
     * 禮物表情键盘
     */
    protected GiftInputView giftView;
    protected EmoteInputView emoteView;
    protected PlusInputView plusView;
    protected int pendingCount = 0;
    /**
     * 键盘类型
     */
    protected ImportType inputType = ImportType.TEXT;
    protected ImageView voiceToggle;
    protected ImageView keyboardToggle;
    /**
     * 文字输入框
     */
    protected EmoticonsEditText inputEdit;
    protected CheckBox voiceCheck, moreCheck;
    protected Button sendButton;
    protected Button recordButton;
    protected String targetId;
    protected String targetName;
    /**
     * 列表显示聊天的消息
     */
    protected XChatListView chatList;
    /**
     * lastVisiblePosition and lastChildTop hold one idle-scroll sample between calls of
     * onScrollStateChanged; 0/0 means no sample is held.
     */
    protected float scrollOffset;
    private int lastVisiblePosition = 0;
    private int lastChildTop = 0;
    /**
     * 当前选中的输入面板
     */
    protected ChoiceBarType choiceBarType;
    /**
     * Built during field initialisation, so the handler is tied to the looper of the thread that
     * creates the activity. That lets DelayedMessageRunnable touch views from its own thread only
     * by way of this handler. Returning false also lets the Handler's own handleMessage run.
     */
    protected Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_EMOTE) {
                emoteView.setVisibility(View.VISIBLE);
            } else if (WHAT_GIFT == msg.what) {
                giftView.setVisibility(View.VISIBLE);
            } else if (2 == msg.what) {
                plusView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });
    protected int pendingSend = 0;
    protected Thread sendThread;

    /**
     * 仅在count更大或当前为0时更新
     * @param count
     */
    protected void updatePendingCount(int count) {
        // For example, with pendingCount 3, a count of 5 sets it to 5 and a count of 2 leaves 3.
        // With pendingCount 0, any count is taken, even 0 or a negative one.
        if (this.pendingCount < count || this.pendingCount == 0) {
            this.pendingCount = count;
        }
    }

    /**
     * 聊天输入框类型
     *
     */
    public static enum ChoiceBarType {
        /**
         * 键盘
         */
        KETBOARD,
        /**
         * 表情
         */
        EMOTE,
        /**
         * 礼物
         */
        GIFT,
        /**
         * 更多
         */
        PLUS;
    }

    /**
     * 键盘类型
     */
    public static enum ImportType {
        /**
         * 文字
         */
        TEXT,
        /**
         * 音频
         */
        AUDIO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in first so the later init steps can find its views.
        setContentView(R.layout.activity_chat);
        initTitle(new String[]{"", "", ""});
        initViews();
        initEvents();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only settled scrolls at the very end of the list count. Any other idle state falls
        // through to the reset below.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                //当前可见的最后一条的顶部位置
                View v = view.getChildAt(view.getChildCount() - 1);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int itemTop = location[1];
                // Both position and top differ from the stored sample, so this is a fresh landing
                // at the bottom. The sample is kept and the reset below is skipped.
                if (view.getLastVisiblePosition() != lastVisiblePosition && lastChildTop != itemTop) {
                    lastVisiblePosition = view.getLastVisiblePosition();
                    lastChildTop = itemTop;
                    return;
                } else if (view.getLastVisiblePosition() == lastVisiblePosition && lastChildTop == itemTop) {
                    emoteView.setVisibility(View.GONE);
                    if (getCurrentFocus() != null) {
                        hideKeyboard();
                    }
                }
            }
            lastVisiblePosition = 0;
            lastChildTop = 0;
        }
    }

    /**
     * 隐藏礼物面板，显示键盘
     */
    protected void showKeyboard() {
        // Only the gift panel is hidden here. The KETBOARD branch of switchChoiceBar hides the
        // emote and plus panels before calling this.
        giftView.setVisibility(View.GONE);
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEdit, 0);
    }

    /**
     * 如果键盘显示则隐藏键盘
     */
    protected void hideKeyboard() {
        // The window token comes from the focused view, so a focused view is needed. hideAllPanels
        // and onScrollStateChanged check for one before calling.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    // 切换输入框类型
    protected void setInputType(ImportType type) {
        // A null type or the current type changes nothing, so the views are toggled only on a real
        // switch.
        if (type == null) {
            return;
        }
        if (!inputType.equals(type)) {
            this.inputType = type;
            if (type.equals(ImportType.TEXT)) {
                voiceCheck.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                keyboardToggle.setVisibility(View.GONE);
                voiceToggle.setVisibility(View.VISIBLE);
                moreCheck.setVisibility(View.VISIBLE);
            } else if (type.equals(ImportType.AUDIO)) {
                voiceCheck.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                keyboardToggle.setVisibility(View.VISIBLE);
                voiceToggle.setVisibility(View.GONE);
                moreCheck.setVisibility(View.GONE);
                // Going to voice input closes every panel and the keyboard. Clearing choiceBarType
                // makes the next panel switch show its panel at once, not by way of the delayed
                // message.
                hideAllPanels();
                choiceBarType = null;
            }
        }

    }

    private boolean isKeyboardMode() {
        // The constant is the receiver, so a null choiceBarType gives false rather than an
        // exception.
        return ChoiceBarType.KETBOARD.equals(choiceBarType);
    }

    /**
     * 切换输入面板
     *
     * @param type 转换的类型
     */
    public void switchChoiceBar(ChoiceBarType type) {
        // Each panel branch works the same way. If the keyboard was active, it is hidden and the
        // panel is shown later by a DelayedMessageRunnable, and only if that panel is not already
        // on screen. Otherwise the panel is shown at once. The other panels are hidden and
        // choiceBarType is updated.
        if (type.equals(ChoiceBarType.EMOTE)) {
            if (isKeyboardMode()) {
                hideKeyboard();
                if (!emoteView.isShown()) {
                    // run() executes on a new thread, so the 150 ms wait does not block this
                    // thread before posting.
                    new Thread(new DelayedMessageRunnable(WHAT_EMOTE)).start();
                }
            } else {
                emoteView.setVisibility(View.VISIBLE);
            }
            choiceBarType = ChoiceBarType.EMOTE;
            giftView.setVisibility(View.GONE);
            plusView.setVisibility(View.GONE);
        } else if (type.equals(ChoiceBarType.GIFT)) {
            if (isKeyboardMode()) {
                hideKeyboard();
                if (!giftView.isShown()) {
                    new Thread(new DelayedMessageRunnable(WHAT_GIFT)).start();
                }
            } else {
                giftView.setVisibility(View.VISIBLE);
            }
            choiceBarType = ChoiceBarType.GIFT;
            emoteView.setVisibility(View.GONE);
            plusView.setVisibility(View.GONE);
        } else if (type.equals(ChoiceBarType.KETBOARD)) {
            // Switching to the keyboard closes all three panels before focusing the edit box.
            giftView.setVisibility(View.GONE);
            emoteView.setVisibility(View.GONE);
            plusView.setVisibility(View.GONE);
            showKeyboard();
            choiceBarType = ChoiceBarType.KETBOARD;
        } else if (type.equals(ChoiceBarType.PLUS)) {
            giftView.setVisibility(View.GONE);
            emoteView.setVisibility(View.GONE);
            if (isKeyboardMode()) {
                hideKeyboard();
                if (!plusView.isShown()) {
                    new Thread(new DelayedMessageRunnable(2)).start();
                }
            } else {
                plusView.setVisibility(View.VISIBLE);
            }
            choiceBarType = ChoiceBarType.PLUS;
        }
    }

    /**
     * This does not touch choiceBarType, so callers that need the state cleared must do it
     * themselves, as setInputType does.
     */
    protected void hideAllPanels() {
        emoteView.setVisibility(View.GONE);
        giftView.setVisibility(View.GONE);
        plusView.setVisibility(View.GONE);
        moreCheck.setChecked(false);
        if (getCurrentFocus() != null) {
            hideKeyboard();
        }
    }

    // 等待150毫秒后通知uiHandler显示对应面板
    class DelayedMessageRunnable implements Runnable {
        /**
         * One of WHAT_EMOTE, WHAT_GIFT or 2, the codes uiHandler knows.
         */
        private int messageWhat;

        public DelayedMessageRunnable(int messageWhat) {
            super();
            this.messageWhat = messageWhat;
        }

        @Override
        public void run() {
            // If the sleep is interrupted, no message is sent and the panel stays hidden.
            try {
                Thread.sleep(150);
                uiHandler.sendEmptyMessage(messageWhat);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    protected float scale = 0;
    protected double progress = 0;
    protected boolean sending = false;
}
