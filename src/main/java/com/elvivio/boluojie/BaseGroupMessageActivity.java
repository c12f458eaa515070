/*
 * Base activity for group chat screens. It inflates activity_group, sets an empty title, and calls
 * initViews and initEvents. It manages an input bar that switches between text and audio modes and
 * among keyboard, emote, gift and plus panels, with currentChoice recording the active one. When
 * switching away from the keyboard, the new panel appears 150 ms later: a background thread posts
 * to switchHandler, which changes the panel's visibility. It also holds chat list, paging and
 * recording state, plus message type constants.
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

import com.elvivio.boluojie.adapter.ChatMessageAdapter;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.utils.AudioRecorder;
import com.elvivio.boluojie.widget.EmoteInputView;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.GiftInputView;
import com.elvivio.boluojie.widget.GroupPlusInputView;
import com.elvivio.boluojie.widget.ScrollLayout;
import com.elvivio.boluojie.widget.markmaopulltorefresh.XChatListView;

import java.util.ArrayList;

public abstract class BaseGroupMessageActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        GroupPlusInputView.GroupPlusInputListener, ScrollLayout.ScrollLayoutListener {

    protected String groupId;
    protected String groupName;

    protected TextView leftTitleView;
    protected TextView rightTitleView;
    protected ImageView titleImageView;

    protected Dialog progressDialog;

    protected Bitmap previewBitmap;
    protected Bitmap avatarBitmap;

    protected XChatListView chatListView;

    protected EmoteInputView emoteInputView;
    protected GiftInputView giftInputView;
    protected GroupPlusInputView plusInputView;

    protected ImageView audioButton;
    protected ImageView keyboardButton;
    protected EmoticonsEditText inputEditText;
    protected CheckBox audioCheckBox;
    protected CheckBox emoteCheckBox;
    protected Button recordButton;
    protected Button sendButton;

    protected Thread recordThread;
    protected boolean isRecording;
    protected double elapsedTime;
    protected float touchStartX;
    /**
     * Starts at 0 and is not otherwise handled in this class.
     */
    protected int recordState = 0;
    public static final int TYPE_IMAGE = 6;
    public static final int TYPE_VOICE = 15;
    public static final int TYPE_VIDEO = 12;
    protected float scrollOffset;
    protected AudioRecorder chatHelper;

    protected ChatMessageAdapter messageAdapter;
    public ArrayList<MessageInfo> messageList = new ArrayList<>();
    public int pageIndex;
    public int loadedPosition = -1;

    /**
     * 0 means no height has been recorded yet.
     */
    protected int keyboardHeight = 0;

    /**
     * Starts as TEXT, so calling setInputType(TEXT) at start does nothing.
     */
    protected ImportType inputType = ImportType.TEXT;

    public enum ImportType {
        TEXT, AUDIO
    }

    protected String pendingText;

    /**
     * Null means no panel is chosen, for example right after switching to audio input.
     */
    protected ChoiceBarType currentChoice;

    public enum ChoiceBarType {
        KETBOARD, EMOTE, GIFT, PLUS
    }

    /**
     * Keeps the largest height reported so far; for example, 0 then 600 gives 600, a later 400
     * leaves 600, and 800 raises it to 800.
     */
    protected void setKeyboardHeight(int tmpHeight) {
        if (keyboardHeight < tmpHeight || keyboardHeight == 0)
            keyboardHeight = tmpHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initTitle(new String[]{"", "", ""});
        initViews();
        initEvents();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Remember the last visible position and on-screen y of the bottom item from the previous idle
     * state.
     */
    private int lastScrollPosition = 0;
    private int lastScrollTop = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle at the bottom: the first time a new position and y appear, they are recorded and
        // the method returns. If the same position and y repeat on a later idle, the emote panel
        // and keyboard are hidden. Any other idle clears both back to 0.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // The last child is the bottom item currently on screen; its screen y tells
                // whether the list moved since the previous idle.
                View itemView = view.getChildAt(view.getChildCount() - 1);
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                int y = location[1];
                //位置和坐标都变化时记录下来
                if (view.getLastVisiblePosition() != lastScrollPosition && lastScrollTop != y) {
                    lastScrollPosition = view.getLastVisiblePosition();
                    lastScrollTop = y;
                    return;
                }
                //位置和坐标都没变化时隐藏表情和键盘
                if (view.getLastVisiblePosition() == lastScrollPosition && lastScrollTop == y) {
                    emoteInputView.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
            // Reached after hiding, or when only one of position and y changed, so the next idle
            // at the bottom starts a new comparison.
            lastScrollPosition = 0;
            lastScrollTop = 0;
        }
    }

    protected void showKeyboard() {
        // Only the gift panel is hidden here; setChoiceBar hides the other panels before calling
        // this.
        giftInputView.setVisibility(View.GONE);
        // The edit text takes focus first so the soft input has a view to attach to.
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, 0);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // When no view has focus there is no window token to hide from, so nothing happens.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void setInputType(ImportType type) {
        // Does nothing for a null type or the current type, so the views are changed only on a
        // real switch.
        if (type == null || inputType.equals(type)) return;
        this.inputType = type;
        if (type.equals(ImportType.TEXT)) {
            audioCheckBox.setVisibility(View.GONE);
            inputEditText.setVisibility(View.VISIBLE);
            keyboardButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.VISIBLE);
            emoteCheckBox.setVisibility(View.VISIBLE);
        } else if (type.equals(ImportType.AUDIO)) {
            audioCheckBox.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.GONE);
            emoteCheckBox.setVisibility(View.GONE);
            // Switching to audio also closes every panel and the keyboard and clears
            // currentChoice.
            resetInputBar();
            currentChoice = null;
        }
    }

    private boolean isKeyboardChoice() {
        return ChoiceBarType.KETBOARD.equals(currentChoice);
    }

    /**
     * The type must be non-null because equals is called on it. When the keyboard was the active
     * choice, it is hidden and the chosen panel appears after a 150 ms delay through
     * switchHandler; otherwise the panel is shown at once. The other panels are hidden immediately
     * in every case.
     */
    public void setChoiceBar(ChoiceBarType type) {
        if (type.equals(ChoiceBarType.EMOTE)) {
            if (isKeyboardChoice()) {
                hideKeyboard();
                if (!emoteInputView.isShown()) {
                    // The delay is started only if the panel is not already on screen, so repeated
                    // taps do not queue extra messages.
                    new Thread(new DelayedSwitchRunnable(WHAT_EMOTE)).start();
                }
            } else {
                emoteInputView.setVisibility(View.VISIBLE);
            }
            currentChoice = ChoiceBarType.EMOTE;
            giftInputView.setVisibility(View.GONE);
            plusInputView.setVisibility(View.GONE);

        } else if (type.equals(ChoiceBarType.GIFT)) {
            if (isKeyboardChoice()) {
                hideKeyboard();
                if (!giftInputView.isShown()) {
                    new Thread(new DelayedSwitchRunnable(WHAT_GIFT)).start();
                }
            } else {
                giftInputView.setVisibility(View.VISIBLE);
            }
            currentChoice = ChoiceBarType.GIFT;
            emoteInputView.setVisibility(View.GONE);
            plusInputView.setVisibility(View.GONE);
        } else if (type.equals(ChoiceBarType.KETBOARD)) {
            giftInputView.setVisibility(View.GONE);
            emoteInputView.setVisibility(View.GONE);
            plusInputView.setVisibility(View.GONE);
            showKeyboard();
            currentChoice = ChoiceBarType.KETBOARD;
        } else if (type.equals(ChoiceBarType.PLUS)) {
            giftInputView.setVisibility(View.GONE);
            emoteInputView.setVisibility(View.GONE);
            if (isKeyboardChoice()) {
                hideKeyboard();
                if (!plusInputView.isShown()) {
                    // The value 2 is the plus-panel message handled in switchHandler; it has no
                    // named constant.
                    new Thread(new DelayedSwitchRunnable(2)).start();
                }
            } else {
                plusInputView.setVisibility(View.VISIBLE);
            }
            currentChoice = ChoiceBarType.PLUS;
        }
    }

    protected static final int WHAT_EMOTE = 0;
    protected static final int WHAT_GIFT = 1;

    /**
     * Created as a field while the activity is being built, so it handles messages on that
     * thread's looper, where the panels can safely change visibility.
     */
    protected Handler switchHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_EMOTE) {
                emoteInputView.setVisibility(View.VISIBLE);
            } else if (WHAT_GIFT == msg.what) {
                giftInputView.setVisibility(View.VISIBLE);
            } else if (2 == msg.what) {
                plusInputView.setVisibility(View.VISIBLE);
            }
            return false;
        }
    });

    protected void resetInputBar() {
        emoteInputView.setVisibility(View.GONE);
        giftInputView.setVisibility(View.GONE);
        plusInputView.setVisibility(View.GONE);
        // The emote check box is unchecked as well, so its state matches the now-hidden emote
        // panel.
        emoteCheckBox.setChecked(false);
        if (getCurrentFocus() != null) {
            hideKeyboard();
        }
    }

    /**
     * setChoiceBar runs it on a new thread, so the 150 ms sleep does not block the calling thread
     * before the message is posted.
     */
    class DelayedSwitchRunnable implements Runnable {
        /**
         * One of WHAT_EMOTE, WHAT_GIFT or 2, which is sent to switchHandler after the sleep.
         */
        private int what;

        public DelayedSwitchRunnable(int w) {
            this.what = w;
        }

        public void run() {
            try {
                Thread.sleep(150);
                switchHandler.sendEmptyMessage(what);
            } catch (InterruptedException e) {
                // If the thread is interrupted during the sleep, no message is sent and the panel
                // stays hidden.
                e.printStackTrace();
            }
        }

    }

    public static final int TYPE_LOCATION = 7;

    public static final int TYPE_FILE = 8;

    public static final int TYPE_SYSTEM = 9;

    public static final int TYPE_GIFT = 10;

    public static final int TYPE_EMOTE = 11;


    public static final int TYPE_LINK = 14;


    public static final int TYPE_REPLY = 13;

    public static final int TYPE_LIVE = 24;


}
