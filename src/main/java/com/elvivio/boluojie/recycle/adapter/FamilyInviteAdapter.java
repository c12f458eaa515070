/*
 * Lists family invitations, each showing the invitee's avatar, nickname and invitation status.
 * bindInvite shows a resend button only for status 1, and that button passes the invitee's uid to
 * the hosting FamilyInviteActivity.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInviteActivity;
import com.elvivio.boluojie.entity.FamilyInviteInfo;

import java.util.List;

public class FamilyInviteAdapter extends LiveRecyclerAdapter {

    public FamilyInviteAdapter(Context context, List items, BaseApplication app) {
        super(context, items, app);
    }

    public InviteViewHolder createInviteViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_family_invite, parent, false);
        return new InviteViewHolder(itemView);
    }

    public void bindInvite(InviteViewHolder holder, int position) {
        // The entry at this position is cast to FamilyInviteInfo, so the list must hold only that
        // type.
        final FamilyInviteInfo invite = (FamilyInviteInfo) getItem(position);
        holder.nicknameView.setText(invite.getNickname());

        // The avatar is center-cropped to fill the image view.
        com.bumptech.glide.Glide.with(context)
                .load(invite.getAvatar())
                .centerCrop()
                .into(holder.avatarView);

        // Status 1 shows that an invitation was sent and offers a button to send it again. Every
        // other status shows that the streamer agreed to join and hides the button.
        if (invite.getStatus() == 1) {

            holder.inviteButton.setText("重新邀请");
            holder.statusView.setText("已发送邀请");
            holder.inviteButton.setVisibility(View.VISIBLE);
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing unless the host is FamilyInviteActivity. The status is checked
                    // again at tap time, so a change on the same object after binding stops the
                    // resend.
                    if (context instanceof FamilyInviteActivity) {
                        if (invite.getStatus() == 1) {
                            ((FamilyInviteActivity) context).inviteUser("" + invite.getUid(), false);
                        }
                    }
                }
            });
        } else {
            holder.statusView.setText("主播已同意加入");
            holder.inviteButton.setText("已同意");
            holder.inviteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInviteViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindInvite((InviteViewHolder) holder, position);
    }

    /**
     * Holds one invitation row's views; the invite "button" is a TextView.
     */
    static class InviteViewHolder extends RecyclerView.ViewHolder {

        TextView inviteButton;
        TextView nicknameView;
        ImageView avatarView;
        TextView statusView;

        public InviteViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            inviteButton = (TextView) itemView.findViewById(R.id.tv_invite);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            statusView = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
