/*
 * Binds a ranked list of UserDefendInfo entries, showing each user's nickname, credits, grade,
 * circular avatar and a rank badge: medal icons for the first three positions and a plain number
 * below them. Row 0 gets its own layout through getItemViewType and createDefenderViewHolder.
 * Follow state comes from the user's numeric follow_status, where 1 and 3 count as followed.
 * Tapping the follow area calls unfollow or follow off the main thread, and on success writes the
 * new status into the UserInfo and refreshes that holder's labels directly. Tapping the row opens
 * UserInfoActivity for the user when clickEnabled is true.
 */
package com.elvivio.boluojie.recycle.adapter;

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
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.UserDefendInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class UserDefenderAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Read at bind time; when false no profile click listener is attached to rows.
     */
    private boolean clickEnabled = true;

    public UserDefenderAdapter(Context context, List<?> mList, BaseApplication app) {
        super(context, mList, app);
    }

    public UserDefenderAdapter(Context context, List<?> mList, BaseApplication app,boolean clickEnabled) {
        super(context, mList, app);
        this.clickEnabled = clickEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDefenderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserItem((UserDefenderViewHolder) holder, position);
    }


    private void bindUserItem(final UserDefenderViewHolder holder, final int position) {
        // getItem comes from LiveRecyclerAdapter; the list must hold UserDefendInfo objects or
        // this cast throws ClassCastException.
        final UserDefendInfo userDefendInfo = (UserDefendInfo) getItem(position);
        holder.nickname.setText(userDefendInfo.getUser().getNickname());
        // The credits follow a fixed prefix with no separator; credits of 120 show as "贡献120".
        holder.valueText.setText("贡献" + userDefendInfo.getCredits());
        holder.levelView.setGrade(app,userDefendInfo.getUser().getGrade());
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
                // No zero padding here: position 3 shows "4" and position 9 shows "10".
                holder.rankText.setText("" + (position + 1));
                break;
        }

        // The signed-in user's row hides both labels and sets follow_status to 0, so a call to
        // toggleFollow for it would take the follow branch.
        if (userDefendInfo.getUser().getUid() == app.mUserInfo.getUid()) {
            userDefendInfo.getUser().setFollow_status(0);
            holder.followText.setVisibility(View.GONE);
            holder.followedText.setVisibility(View.GONE);
        } else {
            // The labels follow the numeric follow_status, and toggleFollow branches on it too.
            holder.updateFollowState(userDefendInfo.getUser().getFollow_status());
        }

        // Captures this holder and this bind's UserInfo; toggleFollow writes its result back into
        // both.
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(holder, userDefendInfo.getUser());
            }
        });
        // The avatar is cropped to a circle; DiskCacheStrategy.ALL caches both the source image
        // and the transformed result on disk.
        Glide.with(context).load(userDefendInfo.getUser().getAvatar()).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation
                (context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);


        //跳转到用户详情页
        if(clickEnabled)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context must be a BaseActivity or the cast throws; the profile opens for the
                    // user's uid with request code 26, so the host receives the result in
                    // onActivityResult.
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", userDefendInfo.getUser().getUid());
                    ((BaseActivity) context).startActivityForResult(intent, 26);
                }
            });

    }

    /**
     * Changes the holder's labels and the user's follow_status on success, so the next tap
     * branches on the updated status.
     */
    private void toggleFollow(final UserDefenderViewHolder holder, final UserInfo user) {
        // The target uid is sent as a string, with the signed-in user's uid as the actor.
        final String uid = "" + user.getUid();
        // Statuses 1 and 3 unfollow, every other value follows, matching the test in
        // updateFollowState. Example: status 3 calls delFollow and on success becomes 0; status 2
        // calls addFollow and on success becomes 1.
        if (user.getFollow_status() == 1 || user.getFollow_status() == 3) {
            // The request runs on the RxJava IO scheduler and delivers on the Android main thread,
            // so the callback can update the holder's views.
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
                                // Passing 0 shows "follow" again. Failures with a nonzero ret show
                                // a message.
                                if (response.getRet() == 0) {
                                    user.setFollow_status(0);
                                    holder.updateFollowState(0);
                                } else {
                                    MessageUtils.showToastOrSnackbar(context, "取消关注失败");
                                }
                            }
                        }

                    );

        } else {
            // Same threading as the unfollow call; results arrive on the main thread so the labels
            // can change in the callback.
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
                        // On success the status becomes 1 whatever it was before, so a user
                        // previously at 0 or 2 both end at 1.
                        user.setFollow_status(1);
                        holder.updateFollowState(1);
                    } else {
                        // A nonzero ret shows the same message as a thrown error, so the failure
                        // is reported whichever way it arrives.
                        MessageUtils.showToastOrSnackbar(context, "关注失败");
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

    public UserDefenderViewHolder createDefenderViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        if (viewType == 0) {
            // Type 0 inflates the first-place layout; both layouts need every id the holder looks
            // up, since findViewById returns null for a missing id and binding would then throw.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_user_defender_first, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_user_defender_noraml, parent, false);
        }

        UserDefenderViewHolder vh = new UserDefenderViewHolder(v);
        return vh;
    }

    /**
     * Looks up the row's views once per holder so each bind reuses them instead of searching the
     * view tree again.
     */
    private static class UserDefenderViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        ImageView rankIcon;
        ImageView avatar;
        TextView nickname;
        ImageView liveIcon;

        TextView followText;
        TextView followedText;
        IconLinearLayout levelView;
        TextView valueText;
        View userInfoLayout;
        View followLayout;

        public UserDefenderViewHolder(View itemView) {
            super(itemView);
            this.rankText = (TextView) itemView.findViewById(R.id.tv_no);
            this.rankIcon = (ImageView) itemView.findViewById(R.id.iv_no);
            this.avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            this.nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            this.liveIcon = (ImageView) itemView.findViewById(R.id.iv_live);
            this.levelView = (IconLinearLayout) itemView.findViewById(R.id.ll_user_level);
            this.valueText = (TextView) itemView.findViewById(R.id.tv_value);
            this.followText = (TextView) itemView.findViewById(R.id.tv_follow);
            this.followedText = (TextView) itemView.findViewById(R.id.tv_followed);
            this.userInfoLayout = itemView.findViewById(R.id.ll_user_info);
            this.followLayout = itemView.findViewById(R.id.fl_follow);


        }

        // status 1 and 3 show the user as already followed
        public void updateFollowState(int followStatus) {
            // Any other status, such as 0 or 2, shows the follow label and hides the followed one.
            if (followStatus != 1 && followStatus != 3) {
                followText.setVisibility(View.VISIBLE);
                followedText.setVisibility(View.GONE);
            } else {
                followText.setVisibility(View.GONE);
                followedText.setVisibility(View.VISIBLE);
            }

        }
    }

}
