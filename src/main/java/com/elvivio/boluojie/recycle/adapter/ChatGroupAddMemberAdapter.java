/*
 * Shows group members as rows with a check box, so the user can tick the members to add. Every
 * position uses one layout and one holder type, so onCreateViewHolder and onBindViewHolder need no
 * view-type dispatch. Only rows whose ChatGroupUserInfo.getUid() is 0 stay enabled; the other rows
 * are greyed out and disabled. A tap flips the member's check flag in the model, then reports the
 * member and the current mode to the hosting ChatGroupAddMemberActivity. The adapter's context
 * must be that activity.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ChatGroupAddMemberActivity;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class ChatGroupAddMemberAdapter extends LiveRecyclerAdapter {

    /**
     * Passed unchanged to onMemberChecked. The click listener reads this field at tap time, so
     * setMode affects later taps even on rows that are already bound.
     */
    private int mode = 1;

    public ChatGroupAddMemberAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position is treated as a member row, so items must hold only ChatGroupUserInfo
        // elements for the cast in bindMember to succeed.
        bindMember((MemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    public void bindMember(MemberViewHolder holder, int position) {
        final ChatGroupUserInfo member = (ChatGroupUserInfo) items.get(position);

        // Appending "" makes the age text, so setText does not treat the int as a resource id.
        holder.ageText.setText(member.getUser().getAge() + "");
        holder.nickname.setText(member.getUser().getNickname());
        holder.icoLayout.setGrade(app, member.getUser().getGrade());
        holder.icoLayout.setImagesVisible(member.getUser().getIco(), 1);
        Glide.with(context).load(member.getUser().getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatar);

        // Gender 1 is male and 2 is female. Anything else clears the icon, so a recycled row does
        // not show a stale one.
        switch (member.getUser().getGender()) {
            case 1:
                holder.genderIcon.setImageResource(R.drawable.ic_male);
                break;
            case 2:
                holder.genderIcon.setImageResource(R.drawable.ic_female);
                break;
            default:
                holder.genderIcon.setImageDrawable(null);
                break;
        }

        // The check box only mirrors member.isCheck(). Making it unclickable lets taps reach the
        // row's click listener instead of toggling the box on its own.
        holder.selectBox.setChecked(member.isCheck());
        holder.selectBox.setClickable(false);

        // Both branches set the background, clickable and enabled together, because a recycled
        // holder may still carry the other branch's state.
        if (member.getUid() == 0) {
            holder.itemView.setClickable(true);
            // API level 16 and below use the deprecated setBackgroundDrawable; later levels use
            // setBackground.
            if (Build.VERSION.SDK_INT <= 16) {
                holder.selectBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_chat_group_user));
            } else {
                holder.selectBox.setBackground(context.getResources().getDrawable(R.drawable.selector_chat_group_user));
            }
            holder.itemView.setEnabled(true);
        } else {
            // 置灰 不可点击
            if (Build.VERSION.SDK_INT <= 16) {
                holder.selectBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_chat_group_check_null));
            } else {
                holder.selectBox.setBackground(context.getResources().getDrawable(R.drawable.ic_chat_group_check_null));
            }
            holder.itemView.setClickable(false);
            holder.itemView.setEnabled(false);
        }

        // The listener is attached in both branches. On rows disabled above, touch taps do not
        // reach it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped in the model before the activity is called, so
                // onMemberChecked sees the new value. The check box itself redraws only when this
                // row is bound again.
                member.setCheck(!member.isCheck());
                ((ChatGroupAddMemberActivity) context).onMemberChecked(member, mode);
            }
        });
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_chat_group_add_member, parent, false);

        // Return a new holder instance
        MemberViewHolder viewHolder = new MemberViewHolder(view);

        return viewHolder;
    }

    /**
     * Caches the member row's child views, including the select check box, at creation time.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView nickname;
        ImageView genderIcon;
        LinearLayout genderAgeLayout;
        TextView ageText;
        IconLinearLayout icoLayout;
        CheckBox selectBox;

        public MemberViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
            genderAgeLayout = (LinearLayout) view.findViewById(R.id.linear_gender_age);
            ageText = (TextView) view.findViewById(R.id.tv_age);
            icoLayout = (IconLinearLayout) view.findViewById(R.id.ico_layout);
            selectBox = (CheckBox) view.findViewById(R.id.cb_select);
        }
    }
}
