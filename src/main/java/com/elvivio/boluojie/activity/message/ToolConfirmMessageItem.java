/*
 * Shows a confirmation-style tool message in the chat list, in one of three confirm modes: 3 is a
 * date confirmation, 5 a sung voice clip and 6 a pair of pictures. initViews inflates the layout,
 * colours it by whether the message is the user's own, and calls refreshStatus. refreshStatus
 * picks the text, icon and clickability from the confirm mode and the stored click status.
 * Container clicks are routed by mode to confirmDate, to playVoice, which toggles a MediaPlayer,
 * or to openPictures, which opens ImagePagerActivity. onStatusChanged writes a new status through
 * AppSqlite before copying it into the MessageInfo and redrawing.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.utils.ImageUtils;
import com.elvivio.boluojie.utils.FileUtils2;

import java.io.File;
import java.io.IOException;

public class ToolConfirmMessageItem extends com.elvivio.boluojie.activity.message.MessageItem {
    private ImageView voiceIcon;
    private TextView operateText;
    private TextView desText;
    private View divider;
    private LinearLayout statusLayout;
    /**
     * Created anew for each playback in playVoice and released either on completion or on the next
     * click; the playing flag decides which of the two branches a click takes.
     */
    private MediaPlayer player;
    private boolean playing = false;
    /**
     * Copied once when the item is built, after the superclass constructor has run; playVoice
     * plays this copy, while getAudioDurationSeconds reads the message's path again each time.
     */
    private String filePath = new String(messageInfo.getFilePath());
    public static final String VOICE_UPDATE_ACTION = "com.elvivio.boluojie.message.voice.update";
    public static final String VOICE_FINISH_UPDATE_ACTION = "com.elvivio.boluojie.message.voice.finishupdate";

    public ToolConfirmMessageItem(BaseApplication app, MessageInfo msg, Context context) {
        super(app, msg, context);
    }

    @Override
    protected void initViews() {
        // With a null root the layout's root attributes from XML are not applied; addView then
        // attaches the view to messageContainer with that container's default layout parameters.
        View view = inflater.inflate(R.layout.message_tool_confirm, null);
        messageContainer.addView(view);
        voiceIcon = (ImageView) view.findViewById(R.id.iv_voice);
        operateText = (TextView) view.findViewById(R.id.tv_operate);
        desText = (TextView) view.findViewById(R.id.tv_des);
        divider = view.findViewById(R.id.v_line);
        statusLayout = (LinearLayout) view.findViewById(R.id.linear_status);

        // Own messages get a white divider and text and the _right voice drawable; others get the
        // divider, hot-text and chat-time colours and the _left drawable. playVoice restores the
        // same drawable pair when playback ends.
        if (messageInfo.getSelf()) {
            divider.setBackgroundColor(context.getResources().getColor(
                    R.color.white));
            voiceIcon.setImageResource(R.drawable.voicerecord_right);
            desText.setTextColor(context.getResources().getColor(
                    R.color.white));
            operateText.setTextColor(context.getResources().getColor(
                    R.color.white));
        } else {
            divider.setBackgroundColor(context.getResources().getColor(
                    R.color.msg_emote_divider));
            voiceIcon.setImageResource(R.drawable.voicerecord_left);
            desText.setTextColor(context.getResources().getColor(
                    R.color.hot_text_color));
            operateText.setTextColor(context.getResources().getColor(
                    R.color.font_chat_time));
        }
        refreshStatus();
        messageContainer.setOnClickListener(this);
    }

    /**
     * Sets the card's text and controls from the confirm mode. A mode other than 3, 5 or 6 leaves
     * the views as they were inflated.
     */
    private void refreshStatus() {
        switch (messageInfo.getConfirmMode()) {
            case 3:
                desText.setText("我已同意你的约会请求，约见后记得下面确认一下哦");
                // The sender check compares from_jid with the uid of the user held by the hosting
                // BaseActivity, so the context must be a BaseActivity. When they match, only the
                // description stays, because the divider and status row are hidden.
                if (messageInfo.getFrom_jid().equals(String.valueOf(((BaseActivity)context).self.getUid()))) {
                    divider.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                } else {
                    voiceIcon.setVisibility(View.GONE);
                    operateText.setVisibility(View.VISIBLE);
                    // DATEED, APPEALED, AGREE and CLICKED each show a fixed label and make the
                    // container unclickable. Any other status shows the confirm label and makes
                    // the container clickable again.
                    if (messageInfo.getClickStatus() == MessageInfo.ClickStatus.DATEED.getId()) {
                        operateText.setText("已约见");
                        messageContainer.setClickable(false);
                    } else if (messageInfo.getClickStatus() == MessageInfo.ClickStatus.APPEALED.getId()) {
                        operateText.setText("已申诉");
                        messageContainer.setClickable(false);
                    } else if (messageInfo.getClickStatus() == MessageInfo.ClickStatus.AGREE.getId()) {
                        operateText.setText("已同意");
                        messageContainer.setClickable(false);
                    } else if (messageInfo.getClickStatus() == MessageInfo.ClickStatus.CLICKED.getId()) {
                        operateText.setText("已处理");
                        messageContainer.setClickable(false);
                    } else {
                        operateText.setText("约会确认");
                        messageContainer.setClickable(true);
                    }
                }
                break;
            case 5:
                desText.setText("我唱了一首歌快来听下！");
                voiceIcon.setVisibility(View.VISIBLE);
                operateText.setVisibility(View.GONE);
                // The duration is shown as whole seconds followed by two single quotes, for
                // example 12''. The dot view is hidden for this mode.
                audioLengthText.setVisibility(View.VISIBLE);
                audioDot.setVisibility(View.GONE);
                audioLengthText.setText(getAudioDurationSeconds() + "''");
                break;
            case 6:
                desText.setText("我的独家美图发给你咯~");
                operateText.setText("查看");
                voiceIcon.setVisibility(View.GONE);
                operateText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Integer-divides the value returned by FileUtils2.getAudioDuration by 1000 and raises any
     * result of zero or less to 1. For example, 800 gives 0 and is raised to 1, and 12500 gives
     * 12. On IOException the trace is printed and 0 is returned.
     */
    private int getAudioDurationSeconds() {
        File file = new File(messageInfo.getFilePath());
        int mediaLength = 0;
        try {
            mediaLength = (int) (FileUtils2.getAudioDuration(file) / 1000);
            if (mediaLength <= 0) {
                mediaLength = 1;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaLength;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.message_layout_messagecontainer:
                switch (messageInfo.getConfirmMode()) {
                    case 3:
                        // Mode 3 goes on only while the status is not DATEED, APPEALED or CLICKED.
                        // It first stores this message's position in ChatActivity.listPosition,
                        // which requires the context to be a ChatActivity.
                        if (messageInfo.getClickStatus() != MessageInfo.ClickStatus.DATEED.getId()
                                && messageInfo.getClickStatus() != MessageInfo.ClickStatus.APPEALED.getId()
                                && messageInfo.getClickStatus() != MessageInfo.ClickStatus.CLICKED.getId()) {
                            ((ChatActivity) context).listPosition = messageInfo.getPos();
                            confirmDate();
                        }
                        break;
                    case 5:
                        playVoice();
                        break;
                    case 6:
                        openPictures();
                        break;
                }
                break;
        }
    }

    private void confirmDate() {
    }

    private void openPictures() {
        // Joins the two confirm pictures into one comma-separated path extra. For example, names
        // a.png and b.png give "a.png,b.png". The pager always starts at index 0.
        String pic1 = ImageUtils.getPngFileName(messageInfo.getConfirmPic1()) + ",";
        String pic2 = pic1
                + ImageUtils.getPngFileName(messageInfo.getConfirmPic2());
        Intent intent;
        intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("path", pic2);
        intent.putExtra("pos", 0);
        context.startActivity(intent);
    }

    /**
     * Toggles playback. When nothing is playing, it builds and starts a player. Otherwise it stops
     * the player if it is still running, releases it and restores the idle icon.
     */
    private void playVoice() {
        if (!playing) {
            AppLogger.logInfo("onClick");
            player = new MediaPlayer();
            try {
                AppLogger.logInfo(filePath);
                // prepare is synchronous, so the stop icon and the playing flag are set only after
                // the file has loaded. A bad path throws IOException before playing becomes true.
                player.setDataSource(filePath);
                player.prepare();
                if (messageInfo.getSelf()) {
                    voiceIcon
                            .setImageResource(R.drawable.voicerecord_stop_white);
                } else {
                    voiceIcon
                            .setImageResource(R.drawable.voicerecord_stop_black);
                }
                playing = true;
                player.start();
                AppLogger.logInfo(
                        "Mediaplayer start()");
                // On completion the listener restores the idle icon, stops and releases the
                // player, and clears playing. The next click therefore takes the first branch and
                // builds a fresh player instead of touching the released one.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playing == true) {
                            if (messageInfo.getSelf()) {
                                voiceIcon
                                        .setImageResource(R.drawable.voicerecord_right);
                            } else {
                                voiceIcon
                                        .setImageResource(R.drawable.voicerecord_left);
                            }
                            playing = false;
                            player.stop();
                            player.release();
                            AppLogger.logInfo(
                                    "Mediaplayer release()");
                        }
                    }
                });
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // The player is released here only if the failure came before playing was set.
                // Once playing is true, the player is kept, and the else branch releases it on the
                // next click.
                if (!playing) {
                    player.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!playing) {
                    player.release();
                }
            }
        } else {
            AppLogger.logInfo("else");
            // isPlaying can be false here when start failed after playing was set. In either case
            // the player is released and playing is cleared.
            if (player.isPlaying() == true) {
                player.stop();
                player.release();
                playing = false;
            } else {
                playing = false;
                player.release();
            }
            if (messageInfo.getSelf()) {
                voiceIcon
                        .setImageResource(R.drawable.voicerecord_right);
            } else {
                voiceIcon
                        .setImageResource(R.drawable.voicerecord_left);
            }
        }
    }

    @Override
    protected void bindContent() {
    }

    @Override
    public void onStatusChanged(int status) {
        switch (messageInfo.getConfirmMode()) {
            case 3:
                try {
                    if (status == MessageInfo.ClickStatus.AGREE.getId()) {
                        AppSqlite.setMessageClicked(messageInfo.getId(), MessageInfo.ClickStatus.DATEED.getId());
                        messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.DATEED.getId());
                    } else {
                        AppSqlite.setMessageClicked(messageInfo.getId(), status);
                        messageInfo.setMsgClickStatus(status);
                    }
                } catch (DbException e) {
                    AppLogger.logError("ToolConfirmMessageItem.setStatus.e-" + e.getMessage());
                    return;
                }
                refreshStatus();
                break;
        }
    }

}
