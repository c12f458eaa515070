/*
 * A small popup with a praise frame and a comment frame for one friend circle post. The caller
 * binds a FriendCircleInfo, which sets the praise label from that post's praise flag, and
 * registers one action listener. A tap on either frame is handed to that listener along with the
 * tapped frame view, so the listener tells the two apart by view id. After acting, the caller can
 * use togglePraise to flip the bound flag and label locally, and isPraised to read the flag back.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.FriendCircleInfo;

/**
 * 朋友圈点赞 评论 PopupWindow
 */
public class FriendCirclePopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ViewGroup rootView;
    private View.OnClickListener actionListener;
    private ImageView ivPraise;
    private TextView tvPraise;
    private TextView tvComment;
    private ImageView ivComment;
    private FrameLayout framePraise;
    private FrameLayout frameComment;
    private FriendCircleInfo friendCircleInfo;

    public FriendCirclePopup(Context context) {
        super(context);
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popup_quan_action, null);
        setContentView(rootView);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with outside touchable, lets a touch outside the
        // popup close it while drawing nothing behind the content.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setOutsideTouchable(true);
        this.context = context;
        frameComment = (FrameLayout) rootView.findViewById(R.id.frame_comment);
        framePraise = (FrameLayout) rootView.findViewById(R.id.frame_praise);
        ivComment = (ImageView) rootView.findViewById(R.id.iv_comment);
        ivPraise = (ImageView) rootView.findViewById(R.id.iv_praise);
        tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
        tvPraise = (TextView) rootView.findViewById(R.id.tv_praise);
        framePraise.setOnClickListener(this);
        frameComment.setOnClickListener(this);
    }

    public void setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Must run before togglePraise or isPraised. The label becomes 取消 when the post is already
     * praised, and 赞 otherwise.
     */
    public void bindCircleInfo(FriendCircleInfo friendCircleInfo) {
        this.friendCircleInfo = friendCircleInfo;
        if (friendCircleInfo.getPraise().getIs_praise()) {
            tvPraise.setText("取消");
        } else {
            tvPraise.setText("赞");
        }
    }

    /**
     * Flips the bound post's praise flag in place and swaps the label to match. It does nothing
     * when no post has been bound yet.
     */
    public void togglePraise() {
        if (friendCircleInfo != null) {
            if (friendCircleInfo.getPraise().getIs_praise()) {
                friendCircleInfo.getPraise().setIs_praise(false);
                tvPraise.setText("赞");
            } else {
                friendCircleInfo.getPraise().setIs_praise(true);
                tvPraise.setText("取消");
            }

        }
    }

    /**
     * Unlike togglePraise this has no null check, so bindCircleInfo must have been called first.
     */
    public boolean isPraised() {
        return friendCircleInfo.getPraise().getIs_praise();
    }

    @Override
    public void onClick(View v) {
        // Both cases forward the click in the same way. A tap is dropped silently when no action
        // listener is set.
        switch (v.getId()) {
            case R.id.frame_praise:
                if (actionListener != null){
                    actionListener.onClick(v);
                }
                break;
            case R.id.frame_comment:
                if (actionListener != null){
                    actionListener.onClick(v);
                }
                break;
        }
    }
}
