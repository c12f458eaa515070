/*
 * Lists group members with a check box each, so the user can pick members to edit; every position
 * uses the recycler_adapter_chat_group_add_member layout and one holder type. No row is disabled:
 * any tap flips the member's check flag in the model and then calls updateSelection on the hosting
 * ChatGroupEditUserActivity with the member and the current mode. The adapter's context must be
 * that activity.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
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
import com.elvivio.boluojie.activity.ChatGroupEditUserActivity;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class ChatGroupEditUserAdapter extends LiveRecyclerAdapter {
    /**
     * Forwarded unchanged to updateSelection. The listener reads the field at tap time, so setMode
     * takes effect on later taps without rebinding.
     */
    private int mode = 1;

    public ChatGroupEditUserAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every position is a member row, so items must contain only ChatGroupUserInfo elements.
        bindMember((MemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    public void bindMember(MemberViewHolder holder, int position) {
        final ChatGroupUserInfo member = (ChatGroupUserInfo) items.get(position);

        // The "" concatenation keeps setText from reading the int age as a resource id.
        holder.ageText.setText(member.getUser().getAge() + "");
        holder.nickname.setText(member.getUser().getNickname());
        holder.icoLayout.setGrade(app, member.getUser().getGrade());
        holder.icoLayout.setImagesVisible(member.getUser().getIco(), 1);
        Glide.with(context).load(member.getUser().getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatar);

        // 1 maps to the male icon, 2 to the female icon, and any other value clears it for
        // recycled rows.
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

        // The check box is display only; with clicks disabled on it, taps go to the row listener
        // below.
        holder.selectBox.setChecked(member.isCheck());
        holder.selectBox.setClickable(false);

        // The model flag is toggled before updateSelection, so the activity sees the new state.
        // The check box shows it only after the row is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                member.setCheck(!member.isCheck());
                ((ChatGroupEditUserActivity) context).updateSelection(member, mode);
            }
        });
    }

    /**
     * viewType is unused because there is a single row layout.
     */
    public MemberViewHolder createMemberHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_chat_group_add_member, parent, false);

        // Return a new holder instance
        MemberViewHolder viewHolder = new MemberViewHolder(view);

        return viewHolder;
    }

    /**
     * Caches the row's child views once per holder, so bindMember does no view lookups.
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
