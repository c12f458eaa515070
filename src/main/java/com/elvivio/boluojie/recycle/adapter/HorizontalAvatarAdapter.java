/*
 * Shows a live room's audience as a horizontal strip of round avatars with level badges. sortUsers
 * reorders the shared items list in place with LevelComparator, which turns each user's icon
 * string into a rank and passes ranks and levels to compareRank. The sort sends no change notice,
 * so the caller has to refresh the adapter to show the new order. Tapping an avatar either hides
 * the soft keyboard or opens a user menu, depending on which live activity hosts the adapter.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.LiveAvatarLevelLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HorizontalAvatarAdapter extends LiveRecyclerAdapter {

    /**
     * One fallback grade shared by the comparator and by every user bound without a grade.
     */
    UserGradeInfo defaultGrade = new UserGradeInfo();

    public HorizontalAvatarAdapter(Context context, List items, BaseApplication app) {
        super(context, items, app);
    }

    public void sortUsers() {
        // Sorts in place; every entry must be a LiveUserInfo, or the casts in compare throw
        // ClassCastException.
        Collections.sort(items,new LevelComparator());
    }

    class LevelComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            LiveUserInfo a = (LiveUserInfo) lhs;
            LiveUserInfo b = (LiveUserInfo) rhs;

            // A user with a null or empty icon keeps rank 0 and level 0. Rank 0 falls to the level
            // comparison, where it sorts behind any user with a positive level.
            int aRank = 0;
            int at = 0;

            if (a != null && !TextUtils.isEmpty(a.getUser().getIcon())){
                aRank = StringUtils.toInt(a.getUser().getIcon());
                at = a.getUser().getGrade() == null ? defaultGrade.getLv() : a.getUser().getGrade().getLv();
            }

            // This side also checks getUser() for null; a b without an icon is compared as rank 0,
            // level 0.
            if (b != null && b.getUser() != null && !TextUtils.isEmpty(b.getUser().getIcon())){
                int bRank = StringUtils.toInt(b.getUser().getIcon());
                int bt = b.getUser().getGrade() == null ? defaultGrade.getLv() : b.getUser().getGrade().getLv();

                return compareRank(aRank,bRank,at,bt);
            }else {
                return compareRank(aRank,0,at,0);
            }
        }
    }

    /**
     * Rank 1 sorts first, then rank 2; users without either rank are ordered by level, highest first.
     */
    private int compareRank(int a,int b,int at,int bt){

        // Every branch below assigns status, so the initial value is never returned. A negative
        // value places a before b.
        int status = -1;

        // Any rank other than 1 or 2, including 0 from a missing icon, reaches the level
        // comparison in the final else.
        if (a == 1 && b == 1) {
            status = 0;
        } else if (a == 1 && b == 2) {
            status = -1;
        } else if (a == 1 && (b > 2 || b <= 0)) {
            status = -1;
        } else if (a == 2 && b == 1) {
            status = 1;
        } else if (a == 2 && b == 2) {
            status = 0;
        } else if (a == 2 && (b > 2 || b <= 0)) {
            status = -1;
        } else if ((a > 2 || a <= 0) && b == 1) {
            status = 1;
        } else if ((a > 2 || a <= 0) && b == 2) {
            status = 1;
        } else {
            // Example: both ranks 0 with at 12 and bt 5 returns -1, so the higher level comes
            // first; at 5 against bt 12 returns 1.
            if (at == bt) {
                status = 0;
            } else if (at <= bt) {
                status = 1;
            }else {
                status = -1;
            }
        }

        return status;
    }

    public void bindAvatar(AvatarViewHolder holder, int position) {

        final LiveUserInfo userInfo = (LiveUserInfo) items.get(position);

        // Stays empty when the entry or its user is null, and is passed on to the level badge.
        String messageIcon = "";
        if (userInfo != null && userInfo.getUser() != null){
            messageIcon = userInfo.getUser().getMessageIcon();
        }

        // The default picture shows while the avatar loads, and the result is cropped to a circle
        // and cached on disk.
        com.bumptech.glide.Glide.with(context).load(userInfo.getUser().getAvatar())
                .placeholder(R.drawable.pic_user_default)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);

        // Stores the shared default grade in the user model, so later binds and the comparator
        // find a non-null grade.
        if (userInfo.getUser().getGrade() == null) {
            userInfo.getUser().setGrade(defaultGrade);
        }
        holder.levelLayout.setLevel(userInfo.getUser().getGrade(), app,messageIcon);

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivePlayerInfo playerInfo = new LivePlayerInfo();
                playerInfo.setAge(userInfo.getUser().getAge());
                playerInfo.setAvatar(userInfo.getUser().getAvatar());
                playerInfo.setGender(userInfo.getUser().getGender());
                playerInfo.setNickname(userInfo.getUser().getNickname());
                playerInfo.setRole_id(userInfo.getUser().getRole_id());
                playerInfo.setUid(userInfo.getUser().getUid());

                if (context instanceof LivePlayerActivity){
                    // While the host's inputShown flag is set, a tap only hides the keyboard; the
                    // next tap opens the user menu.
                    if (((LivePlayerActivity)context).inputShown){
                        ((LivePlayerActivity) context).hideInputMethod();
                    }else {
                        ((LivePlayerActivity) context).showUserMenu(userInfo.getUser().getUid());
                    }
                }else if (context instanceof LivePublishActivity){
                    // Same behaviour when hosted by LivePublishActivity; any other host ignores
                    // the tap.
                    if (((LivePublishActivity)context).inputShown){
                        ((LivePublishActivity)context).hideInputMethod();
                    }else {
                        ((LivePublishActivity)context).showUserActionSheet(userInfo.getUser().getUid());
                    }
                }
            }
        });
    }

    public AvatarViewHolder createAvatarViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter_horizonta_avatar_adapter, parent, false);

        return new AvatarViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAvatarViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAvatar((AvatarViewHolder) holder, position);
    }

    /**
     * Holds one avatar cell's image and level badge views.
     */
    public static class AvatarViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        LiveAvatarLevelLayout levelLayout;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            levelLayout = (LiveAvatarLevelLayout) itemView.findViewById(R.id.ll_level);
        }
    }
}
