/*
 * Renders a tool request card whose tool mode chooses its content: 3 is an activity invite, 5 a
 * song request and 6 a request for two photos. initViews fills in the tool name, gold cost and
 * charm, and for others' messages calls refreshStatus, which maps the numeric click status to the
 * buttons and status text shown. The agree, reject and deal buttons pass the work to the hosting
 * ChatActivity, often after setting its listPosition, multImageKey or toolMessage. Status changes
 * are written through AppSqlite before being copied into the MessageInfo, so a DbException leaves
 * the in-memory status as it was.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.utils.CommonUtils;
import com.elvivio.boluojie.utils.ToolManager;
import com.elvivio.boluojie.widget.ToolRecordDialog;

public class ToolMessageItem extends MessageItem {
    private ImageView imageView;
    private Button agreeButton;
    private Button rejectButton;
    private Button dealButton;
    private TextView toolNameText;
    private TextView goldText;
    private TextView creditText;
    private TextView desText;
    private TextView statusText;
    private View divider;
    private LinearLayout statusLayout;
    private LinearLayout mainLayout;
    private ImageView activeIcon;

    public ToolMessageItem(BaseApplication app, MessageInfo msg, Context context) {
        super(app, msg, context);
    }

    @Override
    protected void initViews() {
        View view = inflater.inflate(R.layout.message_tool, null);
        messageContainer.addView(view);
        statusLayout = (LinearLayout) view.findViewById(R.id.linear_status);
        mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
        agreeButton = (Button) view.findViewById(R.id.btn_agree);
        rejectButton = (Button) view.findViewById(R.id.btn_reject);
        dealButton = (Button) view.findViewById(R.id.btn_deal);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        activeIcon = (ImageView) view.findViewById(R.id.iv_goActive);
        toolNameText = (TextView) view.findViewById(R.id.tv_toolName);
        goldText = (TextView) view.findViewById(R.id.tv_gold);
        creditText = (TextView) view.findViewById(R.id.tv_credit);
        desText = (TextView) view.findViewById(R.id.tv_des);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        divider = view.findViewById(R.id.v_line);
        // The three buttons and the main layout all report to this item's onClick, which tells
        // them apart by view id. mainLayout has no case there, so its clicks reach only
        // super.onClick.
        agreeButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        dealButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        toolNameText.setText(messageInfo.getToolName());

        // The gold figure comes from the ToolManager singleton's entry for this tool id, not from
        // the message itself, and is followed by the gold-coin suffix.
        ToolManager mToolHelper = ToolManager.getInstance();
        goldText.setText(mToolHelper.getTool(messageInfo.getToolId()).getFrom_gold()
                + "金币");
        // tool_item_charm is a format string filled with the message's tool credit.
        creditText.setText(String.format(
                context.getString(R.string.tool_item_charm),
                messageInfo.getToolCredit()));
        // Own messages hide the status row, deal button and description and keep the gold cost.
        // Others hide the gold cost and get their controls from refreshStatus, which initViews
        // calls only in this branch.
        if (messageInfo.getSelf()) {
            divider.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            dealButton.setVisibility(View.GONE);
            desText.setVisibility(View.GONE);
        } else {
            goldText.setVisibility(View.GONE);
            refreshStatus();
        }
    }

    /**
     * statusText is hidden first, so each case only shows it when it needs it. Code 0 and unlisted
     * codes show the status row and hide the deal button. Codes 1, 2, 3, 5 and 9 hide both and
     * show a status label. Codes 4 and 6 show a clickable deal button.
     */
    private void refreshStatus() {
        statusText.setVisibility(View.GONE);
        AppLogger.logInfo("mMsg.getClickStatus()="
                + messageInfo.getClickStatus());
        switch (messageInfo.getClickStatus()) {
            case -2:
                statusLayout.setVisibility(View.VISIBLE);
                dealButton.setVisibility(View.GONE);
                dealButton.setClickable(false);
                dealButton.setText("已失效");
                break;
            // The deal button stays visible but unclickable, so it acts only as an expired label.
            case -1:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.VISIBLE);
                dealButton.setClickable(false);
                dealButton.setText("已过期");
                break;
            case 0:
                statusLayout.setVisibility(View.VISIBLE);
                dealButton.setVisibility(View.GONE);
                break;
            case 1:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已处理");
                break;
            case 2:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已同意");
                break;
            case 3:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已拒绝");
                break;
            // The clickable deal button leads to onClick's btn_deal branch, which reopens the
            // recording dialog or the photo picker according to tool mode.
            case 4:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.VISIBLE);
                dealButton.setClickable(true);
                dealButton.setText("开始录音");
                break;
            case 5:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已发送");
                break;
            case 6:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.VISIBLE);
                dealButton.setClickable(true);
                dealButton.setText("添加照片");
                break;
            case 9:
                statusLayout.setVisibility(View.GONE);
                dealButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("发送中...");
                break;
            default:
                statusLayout.setVisibility(View.VISIBLE);
                dealButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void bindContent() {
        // Fills in the description by tool mode, then loads the tool image with Glide.
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        switch (messageInfo.getToolMode()) {
            case 3:
                // The active icon appears only on invites from others. Names longer than five
                // characters are shortened with CommonUtils.copyChars(name, 5) and closed with
                // "...]". A name of five characters or fewer is shown whole between brackets.
                activeIcon.setVisibility(messageInfo.getSelf() ? View.GONE : View.VISIBLE);
                String name = messageInfo.getToolActivityName();
                if (name.length() > 5) {
                    desText.setText("["
                            + CommonUtils.copyChars(name, 5)
                            + "...]");
                } else {
                    desText.setText("[" + name+ "]");
                }
                break;
            case 5:
                activeIcon.setVisibility(View.GONE);
                desText.setText("请你唱首歌");
                break;
            case 6:
                activeIcon.setVisibility(View.GONE);
                desText.setText("请求两张靓照");
                break;
        }
        Glide.with(context).load(messageInfo.getToolImage()).diskCacheStrategy(
                DiskCacheStrategy.ALL).into(
                imageView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch shares this try, so a DbException from any AppSqlite write is only logged,
        // and the steps after that write in the same branch are skipped.
        try {
            switch (v.getId()) {
                // For agree, mode 3 accepts the invite through ChatActivity.agreeInvite. Modes 5
                // and 6 hand the dealing id and this message to the activity before starting the
                // recording or photo step.
                case R.id.btn_agree:
                    ((ChatActivity) context).listPosition = messageInfo.getPos();
                    switch (messageInfo.getToolMode()) {
                        case 3:
                            ((ChatActivity) context).agreeInvite(messageInfo.getToolActivityInviteId(), messageInfo.getToolDealingId(),
                                    messageInfo.getToolActivityId(), 15);
                            break;
                        case 5:
                            ((ChatActivity) context).multImageKey = messageInfo
                                    .getToolDealingId();
                            ((ChatActivity) context).toolMessage = messageInfo;
                            // The START_RECORD write comes before the in-memory update and the
                            // dialog, so if the write fails, no dialog opens.
                            AppSqlite.setMessageClicked(messageInfo.getId(), MessageInfo.ClickStatus.START_RECORD.getId());
                            messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.START_RECORD.getId());
                            showRecordDialog();
                            break;
                        case 6:
                            ((ChatActivity) context).multImageKey = messageInfo
                                    .getToolDealingId();
                            ((ChatActivity) context).toolMessage = messageInfo;
                            ((ChatActivity) context).showPickPhotoDialog();
                            // Here the photo picker opens before the ADD_PIC write, so the picker
                            // still appears if the write fails; only the in-memory status is then
                            // left unchanged.
                            AppSqlite.setMessageClicked(messageInfo.getId(),
                                    MessageInfo.ClickStatus.ADD_PIC.getId());
                            messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.ADD_PIC.getId());
                            break;
                    }
                    break;
                case R.id.btn_reject:
                    // Reject removes the invite in mode 3 and rejects the dealing in every other
                    // mode, each after recording listPosition.
                    if (3 == messageInfo.getToolMode()) {
                        ((ChatActivity) context).listPosition = messageInfo.getPos();
                        ((ChatActivity) context).deleteInvite(messageInfo.getToolActivityInviteId(), messageInfo.getToolDealingId(),
                                messageInfo.getToolActivityId(), 11);
                    } else {
                        ((ChatActivity) context).listPosition = messageInfo.getPos();
                        ((ChatActivity) context).rejectDealing(messageInfo.getToolDealingId(), 7);
                    }
                    break;
                case R.id.btn_deal:
                    ((ChatActivity) context).listPosition = messageInfo.getPos();
                    // Deal reopens the step without writing any status. For modes other than 5 and
                    // 6, only listPosition is updated.
                    switch (messageInfo.getToolMode()) {
                        case 5:
                            showRecordDialog();
                            break;
                        case 6:
                            ((ChatActivity) context).multImageKey = messageInfo
                                    .getToolDealingId();
                            ((ChatActivity) context).toolMessage = messageInfo;
                            ((ChatActivity) context).showPickPhotoDialog();
                            break;
                    }
                    break;
            }
        } catch (DbException e) {
            AppLogger.logError("ToolMessageItem.onClick.e-" + e.getMessage());
        }

    }

    /**
     * Docks the record dialog at the bottom of its window and sets its width to the default
     * display's width in pixels before showing it. Getting the window manager requires the context
     * to be a ChatActivity.
     */
    private void showRecordDialog() {
        ToolRecordDialog dialog = new ToolRecordDialog(
                context, messageInfo);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager wm = ((ChatActivity)context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = d.getWidth() * 1;
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    // Marks the tool message as expired.
    @Override
    public void onShow() {
        // On a DbException the method returns before touching memory or the view, so the card
        // keeps its previous status.
        try {
            AppSqlite.setMessageClicked(messageInfo.getId(),
                    MessageInfo.ClickStatus.OUT_TIME.getId());
        } catch (DbException e) {
            AppLogger.logError("ToolMessageItem.setOutTime.e-" + e.getMessage());
            return;
        }
        messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.OUT_TIME.getId());
        refreshStatus();
    }

    // The tool message is still valid: continues the action for its tool mode.
    @Override
    public void onHide() {
        ((ChatActivity) context).toolMessage = messageInfo;
        // toolMessage is set before the try, for every mode. Mode 3 stores AGREE and redraws
        // before agreeDealing runs. Modes 5 and 6 open their dialog first and then store
        // START_RECORD or ADD_PIC, so the dialog appears even if the write fails.
        try {
            switch (messageInfo.getToolMode()) {
                case 3:
                    AppSqlite.setMessageClicked(messageInfo.getId(),
                            MessageInfo.ClickStatus.AGREE.getId());
                    messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.AGREE.getId());
                    refreshStatus();
                    ((ChatActivity) context).agreeDealing(messageInfo
                            .getToolDealingId(), messageInfo
                            .getToolActivityInviteId(), messageInfo.getToolActivityId());
                    break;
                case 5:
                    showRecordDialog();
                    AppSqlite.setMessageClicked(messageInfo.getId(),
                            MessageInfo.ClickStatus.START_RECORD.getId());
                    messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.START_RECORD.getId());
                    break;
                case 6:
                    ((ChatActivity) context).multImageKey = messageInfo
                            .getToolDealingId();
                    ((ChatActivity) context).toolMessage = messageInfo;
                    ((ChatActivity) context).showPickPhotoDialog();
                    AppSqlite.setMessageClicked(messageInfo.getId(),
                            MessageInfo.ClickStatus.ADD_PIC.getId());
                    messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.ADD_PIC.getId());
                    break;
            }
        } catch (DbException e) {
            AppLogger.logError("ToolMessageItem.setNotOutTime.e-" + e.getMessage());
            return;
        }
        // Redraws once more for every mode, including mode 3, which has already refreshed. A
        // DbException returns before reaching this line.
        refreshStatus();
    }

    @Override
    public void onStatusChanged(int status) {
        ((ChatActivity) context).toolMessage = messageInfo;
        try {
            if (status == MessageInfo.ClickStatus.AGREE.getId()) {
                switch (messageInfo.getToolMode()) {
                    case 5:
                        AppSqlite.setMessageClicked(messageInfo.getId(),
                                MessageInfo.ClickStatus.SEDNED.getId());
                        messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.SEDNED.getId());
                        refreshStatus();
                        break;
                    case 6:
                        AppSqlite.setMessageClicked(messageInfo.getId(),
                                MessageInfo.ClickStatus.SEDNED.getId());
                        messageInfo.setMsgClickStatus(MessageInfo.ClickStatus.SEDNED.getId());
                        refreshStatus();
                        break;
                }
            } else {
                AppSqlite.setMessageClicked(messageInfo.getId(), status);
                messageInfo.setMsgClickStatus(status);
                refreshStatus();
            }
        } catch (DbException e) {
            AppLogger.logError("ToolMessageItem.setStatus.e-" + e.getMessage());
            return;
        }

    }

}
