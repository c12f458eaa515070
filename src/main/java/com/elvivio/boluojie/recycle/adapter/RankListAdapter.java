/*
 * Binds a ranked list of RankInfo entries, each row showing nickname, previous-differ credit text,
 * grade, a circular avatar and a rank badge: medal icons for the first three positions and a
 * zero-padded number for the rest. The top row gets its own layout through getItemViewType and
 * createRankViewHolder. Tapping the follow area calls the follow or unfollow API off the main
 * thread and, on success, posts a TextFlagHolder with the uid and new state to the
 * DefaultStatusHolder bus instead of changing the row itself. Tapping the user area opens
 * UserInfoActivity for that uid when clicks are enabled and a LivePlayerActivity host does not
 * intercept the tap.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule.RankInfo;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule.Taginfo;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class RankListAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    private Taginfo tagInfo;

    /**
     * When false, taps on the user area never open the profile; the follow area is not affected by
     * this flag.
     */
    private boolean enableClick = true;

    public RankListAdapter(Context context, List<?> mList, BaseApplication app) {
        super(context, mList, app);
    }

    public RankListAdapter(Context context, List<?> mList, BaseApplication app,boolean enableClick) {
        super(context, mList, app);
        this.enableClick = enableClick;
    }

    public void setTagInfo(Taginfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankItem((RankViewHolder) holder, position);
    }

    public void bindRankItem(final RankViewHolder holder, final int position) {
        // getItem comes from LiveRecyclerAdapter; the list must hold RankInfo objects or this cast
        // throws ClassCastException.
        final RankInfo rankInfo = (RankInfo) getItem(position);
        holder.nickname.setText(rankInfo.getNickname());

        holder.valueText.setText(rankInfo.getPrevious_differ_credit_text());
        // Every branch sets the visibility of both rankText and rankIcon because holders are
        // recycled between top-three rows and lower rows.
        switch (position) {
            case 0:
                holder.rankText.setVisibility(View.GONE);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.ic_rank_1);
                break;
            case 1:
                holder.rankText.setVisibility(View.GONE);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.ic_rank_2);
                break;
            case 2:
                holder.rankText.setVisibility(View.GONE);
                holder.rankIcon.setVisibility(View.VISIBLE);
                holder.rankIcon.setImageResource(R.drawable.ic_rank_3);
                break;
            default:
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankIcon.setVisibility(View.GONE);
                // Only positions 3 to 8 get a leading zero so numbers below ten keep two digits:
                // position 3 shows "04", position 8 shows "09", position 9 shows "10".
                if (position < 9)
                    holder.rankText.setText("0" + (position + 1));
                else
                    holder.rankText.setText("" + (position + 1));
                break;
        }
        // The signed-in user's own row hides both follow labels and marks the entry as followed,
        // so a call to toggleFollow for it would take the unfollow branch.
        if (rankInfo.getUid() == app.mUserInfo.getUid()) {
            rankInfo.setIs_follow(true);
            holder.followText.setVisibility(View.GONE);
            holder.followedText.setVisibility(View.GONE);
        } else {
            // Other rows show the followed or follow label from the is_follow flag that came with
            // the entry.
            holder.updateFollowState(rankInfo.isIs_follow());
        }
        // The listener captures this bind's rankInfo; binding the holder again installs a new
        // listener for the new entry.
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(rankInfo);
            }
        });
        // The avatar is cropped to a circle, with the default user picture shown until the image
        // loads.
        Glide.with(context).load(rankInfo.getAvatar()).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation
                (context)).placeholder(R.drawable.pic_user_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);
        holder.levelView.setGrade(app,rankInfo.getGrade());

        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs enableClick. Inside LivePlayerActivity it also needs
                // interceptClick(true) to return false; any other context goes straight
                // through.
                if (enableClick && (!(context instanceof LivePlayerActivity) || !((LivePlayerActivity)context).interceptClick(true))) {
                    // The entry is read again at tap time using the position captured when the row
                    // was bound.
                    RankInfo rankinfo = (RankInfo) getItem(position);
                    Intent intent = new Intent(context,UserInfoActivity.class);
                    // The profile opens for the entry's uid with request code 26, so the host
                    // receives the result in onActivityResult; context must be an Activity or the
                    // cast throws.
                    intent.putExtra("uid",rankinfo.getUid());
                    ((Activity)context).startActivityForResult(intent, 26);
                }
            }
        });
    }

    /**
     * Picks unfollow or follow from is_follow, sending the signed-in uid as the actor and the
     * row's uid as the target, both as strings. Neither the row nor is_follow is changed here;
     * success is announced only by a TextFlagHolder event. A thrown error shows a toast or
     * snackbar, and a response with nonzero ret posts nothing.
     */
    private void toggleFollow(final RankInfo rankInfo) {
        final String uid = "" + rankInfo.getUid();
        if (rankInfo.isIs_follow()) {
            // The request runs on the RxJava IO scheduler and delivers on the Android main thread,
            // so the callbacks can show messages and post UI events.
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class).delFollow("" + app.mUserInfo.getUid(), uid).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                MessageUtils.showToastOrSnackbar(context, "取消关注失败");
                            }

                            @Override
                            public void onNext(Object userFollowModule) {
                                handleFollowResponse((UserFollowModule) userFollowModule);
                            }

                            public void handleFollowResponse(UserFollowModule response) {
                                // A ret of 0 counts as success; the event carries false as the new
                                // follow state for this uid.
                                if (response.getRet() == 0) {
                                    DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(uid, false));

                                }
                            }
                        }

                    );

        } else {
            // Same threading as the unfollow call: the request runs on the IO scheduler and
            // results arrive on the main thread.
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addFollow("" + app.mUserInfo.getUid(), uid, null, null).subscribeOn(rx.schedulers.Schedulers.io()).
                    observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    MessageUtils.showToastOrSnackbar(context, "关注失败");
                }

                @Override
                public void onNext(Object userFollowModule) {
                    handleFollowResponse((UserFollowModule) userFollowModule);
                }

                public void handleFollowResponse(UserFollowModule response) {
                    if (response.getRet() == 0) {
                        // On success the event carries true as the new follow state for this uid.
                        DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(uid, true));
                    }
                }

            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 0 and every later position to type 1, so only the top row uses
        // the first-place layout.
        return position > 0 ? 1 : position;
    }

    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Type 0 inflates the first-place layout; both layouts need every id the holder looks up,
        // since findViewById returns null for a missing id and binding would then throw.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_defender_item_first, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_defender_item, parent, false);
        }
        RankViewHolder vh = new RankViewHolder(v);
        return vh;
    }


    /**
     * Looks up the row's views once per holder so each bind reuses them instead of searching the
     * view tree again.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        ImageView rankIcon;
        ImageView avatar;
        TextView nickname;
        TextView followText;
        TextView followedText;
        IconLinearLayout levelView;
        TextView valueText;
        View userInfoLayout;
        View followLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            this.rankText = (TextView) itemView.findViewById(R.id.tv_no);
            this.rankIcon = (ImageView) itemView.findViewById(R.id.iv_no);
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            this.nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            this.levelView = (IconLinearLayout) itemView.findViewById(R.id.ll_user_level);
            this.valueText = (TextView) itemView.findViewById(R.id.tv_value);
            this.followText = (TextView) itemView.findViewById(R.id.tv_follow);
            this.followedText = (TextView) itemView.findViewById(R.id.tv_followed);
            this.userInfoLayout = itemView.findViewById(R.id.ll_user_info);
            this.followLayout = itemView.findViewById(R.id.fl_follow);
        }

        /**
         * Shows exactly one of the two follow labels: followed when true, follow when false.
         */
        public void updateFollowState(boolean follow) {
            if (follow) {
                followText.setVisibility(View.GONE);
                followedText.setVisibility(View.VISIBLE);
            } else {
                followText.setVisibility(View.VISIBLE);
                followedText.setVisibility(View.GONE);
            }
        }
    }


}
