/*
 * Renders a sectioned list that mixes heading rows with group-member rows, and a tap on a member
 * row asks the host to remove that user's admin role. getItemViewType picks the row kind only from
 * the runtime class of the element in items. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends the work to bindUser or bindTitle after casting the holder. All three
 * methods must use the same type codes, because the casts in onBindViewHolder depend on the holder
 * having been built for that code. The adapter's context must be a ChatGroupAdminInfoActivity,
 * since the row click casts it to one.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ChatGroupAdminInfoActivity;
import com.elvivio.boluojie.entity.GroupListTitleInfo;
import com.elvivio.boluojie.entity.GroupUserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class ChatGroupAddAdminAdapter2 extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on.
     */
    private static final int TYPE_USER = 1001;
    private static final int TYPE_TITLE = 1002;

    public ChatGroupAddAdminAdapter2(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row kind is worked out again from the item, not read from the holder. The cast below
        // holds only because onCreateViewHolder built the holder from the same code.
        switch (getItemViewType(position)) {
            case TYPE_USER:
                bindUser((UserViewHolder) holder, position);
                break;

            case TYPE_TITLE:
                bindTitle((TitleViewHolder) holder, position);
                break;

            default:
                break;
        }
    }

    public void bindUser(UserViewHolder holder, final int position) {
        final GroupUserInfo groupUser = (GroupUserInfo) items.get(position);

        // Appending "" turns the int age into text. Passing the int straight to setText would make
        // Android treat it as a string resource id.
        holder.ageText.setText(groupUser.getUser().getAge() + "");
        holder.nickname.setText(groupUser.getUser().getNickname());
        holder.icoLayout.setGrade(app, groupUser.getUser().getGrade());
        holder.icoLayout.setImagesVisible(groupUser.getUser().getIco(), 1);
        // The avatar is cropped to a circle. DiskCacheStrategy.ALL keeps both the source image and
        // the transformed result on disk.
        Glide.with(context).load(groupUser.getUser().getAvatar())
                .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatar);

        // Gender 1 shows the male icon and 2 the female icon. Any other value clears the icon, so
        // a recycled holder does not keep the previous user's icon.
        switch (groupUser.getUser().getGender()) {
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

        // The position captured at bind time goes to confirmRemoveAdmin along with the user's uid
        // and nickname.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatGroupAdminInfoActivity) context).confirmRemoveAdmin(groupUser.getUser().getUid(), groupUser.getUser().getNickname(), position);
            }
        });
    }

    public void bindTitle(TitleViewHolder holder, int position) {
        GroupListTitleInfo titleInfo = (GroupListTitleInfo) items.get(position);
        holder.titleText.setText(titleInfo.getText());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_USER:
                View viewUser = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_add_admin_item, parent, false);
                viewHolder = new UserViewHolder(viewUser);
                break;

            case TYPE_TITLE:
                View viewTitle = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_add_admin_title_item, parent, false);
                viewHolder = new TitleViewHolder(viewTitle);
                break;

            // Unknown view types fall back to the heading layout, the same as getItemViewType's
            // own fallback.
            default:
                View viewTitle0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_add_admin_title_item, parent, false);
                viewHolder = new TitleViewHolder(viewTitle0);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list, a position past the end, or a GroupListTitleInfo element each give a
        // heading. For example, with items [title, user, user], positions 0, 1 and 2 map to
        // TYPE_TITLE, TYPE_USER and TYPE_USER. An element of any other class also falls through to
        // TYPE_TITLE.
        if (items == null || items.size() <= position || items.get(position) instanceof GroupListTitleInfo) {
            return TYPE_TITLE;
        } else if (items.get(position) instanceof GroupUserInfo) {
            return TYPE_USER;
        } else {
            return TYPE_TITLE;
        }
    }

    /**
     * Looks up the member row's child views once when the holder is created, so bindUser does no
     * findViewById calls.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname;
        ImageView genderIcon;
        LinearLayout genderAgeLayout;
        TextView ageText;
        IconLinearLayout icoLayout;

        public UserViewHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
            genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
            genderAgeLayout = (LinearLayout) view.findViewById(R.id.linear_gender_age);
            ageText = (TextView) view.findViewById(R.id.tv_age);
            icoLayout = (IconLinearLayout) view.findViewById(R.id.ico_layout);
        }
    }

    /**
     * Holds the single text view of a heading row.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
