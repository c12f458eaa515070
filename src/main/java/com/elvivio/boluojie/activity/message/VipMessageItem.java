/*
 * Renders a VIP offer card with the offer's name, description and image, plus a status label for
 * messages from others. The agree button stores the message position in the hosting ChatActivity
 * and calls openVipInvite with the VIP id. Status changes arrive through onStatusChanged, which
 * writes them via AppSqlite before copying them into the MessageInfo and redrawing the label.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.view.View;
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

public class VipMessageItem extends MessageItem implements View.OnClickListener,
        View.OnLongClickListener {
    private ImageView vipImage;
    private TextView nameText;
    private TextView desText;
    private Button agreeButton;
    private TextView statusText;
    private View divider;
    private LinearLayout statusLayout;

    public VipMessageItem(BaseApplication app, MessageInfo msg, Context context) {
        super(app, msg, context);
    }

    @Override
    protected void initViews() {
        View view = inflater.inflate(R.layout.message_vip, null);
        messageContainer.addView(view);
        vipImage = (ImageView) view.findViewById(R.id.iv_image);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        desText = (TextView) view.findViewById(R.id.tv_des);
        agreeButton = (Button) view.findViewById(R.id.btn_agree);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        divider = view.findViewById(R.id.v_line);
        statusLayout = (LinearLayout) view.findViewById(R.id.linear_status);
        // Container clicks also reach onClick, but they only get super.onClick, because the switch
        // handles only btn_agree.
        messageContainer.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        nameText.setText(messageInfo.getVipName());
        desText.setText(messageInfo.getVipDes());
        AppLogger.logInfo("getFrom_jid------" + messageInfo.getFrom_jid());
        AppLogger.logInfo("mMsg.getSelf()------" + messageInfo.getSelf());
        // Own messages hide the divider, status row and label. In initViews, only others' messages
        // get a label from refreshStatus.
        if (messageInfo.getSelf()) {
            divider.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
        } else {
            refreshStatus();
        }
    }

    /**
     * Only codes 1, -1 and -2 set a label. Any other code leaves statusText exactly as it already
     * is, rather than hiding it.
     */
    private void refreshStatus() {
        switch (messageInfo.getClickStatus()) {
            case 1:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("开通成功");
                break;
            case -1:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已过期");
                break;
            case -2:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("已失效");
                break;
        }
    }

    @Override
    protected void bindContent() {
        // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
        Glide.with(context).load(messageInfo.getVipImage()).diskCacheStrategy(
                DiskCacheStrategy.ALL).into(
                vipImage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_agree:
                ((ChatActivity) context).listPosition = messageInfo
                        .getPos();
                ((ChatActivity) context).openVipInvite(messageInfo.getVipId());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onStatusChanged(int status) {
        try {
            AppSqlite.setMessageClicked(messageInfo.getId(), status);
        } catch (DbException e) {
            AppLogger.logError("VipMessageItem.setStatus.e-" + e.getMessage());
            return;
        }
        messageInfo.setMsgClickStatus(status);
        refreshStatus();
    }

}
