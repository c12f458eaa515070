/*
 * Shows a chat group's member list as a RecyclerView that mixes section headers with member rows.
 * getItemViewType picks the row kind from the class of each entry in the shared items list, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then passes the holder to
 * bindUser or bindTitle, which cast the entry to the matching entity. Tapping a member opens their
 * profile and waits for a result. Long-pressing a member sends the member's uid and position to
 * the hosting ChatGroupUserListActivity, so the adapter must be created with that activity as its
 * context.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ChatGroupUserListActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.entity.GroupListTitleInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class ChatGroupMemberAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * The two view-type codes only need to differ from each other; getItemViewType,
     * onCreateViewHolder and onBindViewHolder all switch on them.
     */
    private static final int USER_VIEW_TYPE = 0x03e9;
    private static final int TITLE_VIEW_TYPE = 0x03ea;

    public ChatGroupMemberAdapter(Context context, List<?> items, BaseApplication app) {
        super(context, items, app);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Works out the type again from the entry, so each cast below matches the holder that
        // onCreateViewHolder built for the same type.
        switch (getItemViewType(position)) {

            case USER_VIEW_TYPE:
                bindUser((UserViewHolder) holder, position);
                break;

            case TITLE_VIEW_TYPE:
                bindTitle((TitleViewHolder) holder, position);
                break;
        }
    }

    public void bindUser(UserViewHolder holder, int position) {

        // The cast holds because this method is only reached for positions whose entry
        // getItemViewType found to be a ChatGroupUserInfo.
        final ChatGroupUserInfo info = (ChatGroupUserInfo) items.get(position);
        // Appending "" turns the numeric age into text; passing a bare int to setText would be
        // read as a string resource id.
        holder.ageView.setText(info.getUser().getAge() + "");
        holder.nicknameView.setText(info.getUser().getNickname());
        holder.iconLayout.setGrade(app,info.getUser().getGrade());
        holder.iconLayout.setImagesVisible(info.getUser().getIco(),1);

        // Glide crops the avatar to a circle, and DiskCacheStrategy.ALL caches both the source
        // image and the cropped result on disk.
        com.bumptech.glide.Glide.with(context).load(info.getUser().getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);

        // Only gender values 1 and 2 set an image. Any other value clears the view, so a recycled
        // row does not keep the icon it showed before.
        switch (info.getUser().getGender()) {
            case 1:
                holder.genderView.setImageResource(R.drawable.ic_male);
                break;

            case 2:
                holder.genderView.setImageResource(R.drawable.ic_female);
                break;

            default:
                holder.genderView.setImageDrawable(null);
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // The cast on the next line needs context to be an Activity; 26 is the request
                // code the host receives in onActivityResult.
                intent.putExtra("uid", info.getUser().getUid());
                ((Activity) context).startActivityForResult(intent, 26);
            }
        });

        // The long press sends info.getUid() from the group entry itself, where the tap uses the
        // nested user's uid. It also sends the position captured when the row was bound.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((ChatGroupUserListActivity)context).deleteUser(info.getUid(),position);
                // Returning true consumes the long press, so releasing the press does not also
                // fire the click listener above.
                return true;
            }
        });
    }

    public void bindTitle(TitleViewHolder holder, int position) {
        GroupListTitleInfo info = (GroupListTitleInfo) items.get(position);
        // Type 1 labels the owner section. Type 2 labels administrators with a count against a
        // limit: length 2 and maxlength 5 show "管理员(2/5)". Type 3 labels members with a count. Any
        // other type value sets no text.
        switch (info.getType()) {

            case 1:
                holder.titleView.setText("群主");
                break;

            case 2:
                holder.titleView.setText("管理员(" + info.getLength() + "/" + info.getMaxlength() + ")");
                break;

            case 3:
                holder.titleView.setText("群员(" + info.getLength() + ")");
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // An unknown view type falls back to the title layout, the same fallback getItemViewType
        // uses, so every type gets a holder.
        switch (viewType) {

            case USER_VIEW_TYPE:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_user_item, parent, false);
                holder = new UserViewHolder(itemView);
                break;

            case TITLE_VIEW_TYPE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_user_title_item, parent, false);
                holder = new TitleViewHolder(itemView);
                break;

            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_user_title_item, parent, false);
                holder = new TitleViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // A null list or a position past the end reports the title type instead of throwing, as
        // does an entry that is neither entity class.
        if (items == null || items.size() <= position) {
            return TITLE_VIEW_TYPE;
        }

        if (items.get(position) instanceof GroupListTitleInfo) {
            return TITLE_VIEW_TYPE;
        } else if (items.get(position) instanceof ChatGroupUserInfo) {
            return USER_VIEW_TYPE;
        }
        return TITLE_VIEW_TYPE;
    }

    /**
     * Holds a member row's views, looked up once per inflated row so that binding needs no
     * findViewById calls.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nicknameView;
        ImageView genderView;
        LinearLayout genderAgeLayout;
        TextView ageView;
        IconLinearLayout iconLayout;

        public UserViewHolder(View itemView) {

            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            genderView = (ImageView) itemView.findViewById(R.id.iv_gender);
            genderAgeLayout = (LinearLayout) itemView.findViewById(R.id.linear_gender_age);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            iconLayout = (IconLinearLayout)itemView.findViewById(R.id.ico_layout);
        }
    }

    /**
     * A header row's only view is its title text.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
