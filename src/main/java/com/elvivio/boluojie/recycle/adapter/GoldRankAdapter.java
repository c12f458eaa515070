/*
 * Shows a ranking list where each row has a place badge, circular avatar, nickname, grade icons, a
 * value with its unit and a follow control. Places 0 to 2 show medal images, and position 0 also
 * gets its own layout; later rows show a one-based number. Tapping the follow area sends a follow
 * or unfollow request on the io scheduler. On success it posts a TextFlagHolder event and does not
 * change the row here, so the event alone carries the new state. Tapping the user area opens
 * UserInfoActivity for a result, which needs an Activity context.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class GoldRankAdapter extends LiveRecyclerAdapter {
    /**
     * Supplies the unit label for values; while it is null, a default wealth label is used.
     */
    private RankListModule.Taginfo tagInfo;

    public GoldRankAdapter(Context context, List beanList, BaseApplication app) {
        super(context, beanList, app);
    }

    /**
     * Takes effect on the next bind; it does not refresh rows already on screen.
     */
    public void setTagInfo(RankListModule.Taginfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGoldRankHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGoldRankHolder((GoldRankViewHolder) holder, position);
    }

    public void bindGoldRankHolder(GoldRankViewHolder holder, final int position) {
        final RankListModule.RankInfo rankInfo = (RankListModule.RankInfo) getItem(position);
        holder.nicknameText.setText(rankInfo.getNickname());
        // A unit "pts" and value 120 give "pts  120", with two spaces between them.
        String tagValue = tagInfo == null ? "财富值" : tagInfo.getUnit();
        holder.valueText.setText(tagValue + "  " + rankInfo.getValue());
        // Every branch sets both noText and noImage visibility, because a recycled holder may last
        // have shown another place.
        switch (position) {
            case 0:
                holder.noText.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);
                holder.noImage.setImageResource(R.drawable.ic_rank_1);
                break;
            case 1:
                holder.noText.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);
                holder.noImage.setImageResource(R.drawable.ic_rank_2);
                break;
            case 2:
                holder.noText.setVisibility(View.GONE);
                holder.noImage.setVisibility(View.VISIBLE);
                holder.noImage.setImageResource(R.drawable.ic_rank_3);
                break;
            default:
                holder.noText.setVisibility(View.VISIBLE);
                holder.noImage.setVisibility(View.GONE);
                // Positions are zero-based, so position 3 shows "4". The int sum is computed
                // before the concatenation with "".
                holder.noText.setText(position + 1 + "");
                break;
        }
        // On the logged-in user's own row, both follow views are hidden and the item is marked
        // followed locally.
        if (rankInfo.getUid() == app.mUserInfo.getUid()) {
            rankInfo.setIs_follow(true);
            holder.followButton.setVisibility(View.GONE);
            holder.followedText.setVisibility(View.GONE);
        } else {
            holder.setFollowed(rankInfo.isIs_follow());
        }
        // toggleFollow reads is_follow when the tap happens, so it acts on the state at that
        // moment rather than at bind time.
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(rankInfo);
            }
        });
        // The avatar is cropped to a circle, fully disk cached, and shows a default user picture
        // while loading.
        com.bumptech.glide.Glide.with(context).load(rankInfo.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .placeholder(R.drawable.pic_user_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarImage);
        holder.levelLayout.setGrade(app, rankInfo.getGrade());

        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up again by the position captured at bind time, instead of using
                // the rankInfo bound above.
                RankListModule.RankInfo rankInfo = (RankListModule.RankInfo) getItem(position);
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", rankInfo.getUid());
                ((Activity) context).startActivityForResult(intent, 26);
            }
        });
    }


    /**
     * Chooses unfollow or follow from the item's current is_follow flag. Both requests send the
     * logged-in uid and the target uid as strings, run on the io scheduler and deliver results on
     * the main thread.
     */
    private void toggleFollow(final RankListModule.RankInfo rankInfo) {
        final String userId = rankInfo.getUid() + "";
        if (rankInfo.isIs_follow()) {
            //关注状态 去取消关注
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                    .delFollow(app.mUserInfo.getUid() + "", userId)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure only shows a message; is_follow and the row are left
                            // unchanged.
                            MessageUtils.showToastOrSnackbar(context, "取消关注失败");
                        }

                        @Override
                        public void onNext(Object o) {
                            // The raw Subscriber hands onNext an Object, which is cast to
                            // UserFollowModule.
                            onFollowResult((UserFollowModule) o);


                        }

                        private void onFollowResult(UserFollowModule userFollowModule) {
                            // Only ret 0 counts as success. It then broadcasts the target uid as
                            // unfollowed (false); any other code is ignored without a message.
                            if (userFollowModule.getRet() == 0) {
                                DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(userId, false));
                            }
                        }
                    });
        } else {
            //未关注 去关注
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                    .addFollow(app.mUserInfo.getUid() + "", userId, null, null)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed follow only shows a message and leaves the state unchanged.
                            MessageUtils.showToastOrSnackbar(context, "关注失败");
                        }

                        @Override
                        public void onNext(Object o) {

                            onFollowResult((UserFollowModule) o);
                        }

                        private void onFollowResult(UserFollowModule userFollowModule) {
                            // On ret 0 the event carries true, marking the target uid as followed;
                            // other codes are ignored.
                            if (userFollowModule.getRet() == 0) {
                                DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(userId, true));
                            }
                        }
                    });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 0 and every later position maps to type 1, so only the top row
        // gets the first-place layout.
        return position > 0 ? 1 : position;
    }

    public GoldRankViewHolder createGoldRankHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType comes from getItemViewType, so type 0 is exactly the top row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_gold_item_first, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_gold_item, parent, false);
        }
        return new GoldRankViewHolder(view);
    }


    static class GoldRankViewHolder extends RecyclerView.ViewHolder {
        TextView noText;
        ImageView noImage;
        ImageView avatarImage;
        TextView nicknameText;
        IconLinearLayout levelLayout;
        TextView valueText;
        TextView followButton, followedText;
        View userInfoLayout;
        View followLayout;

        public GoldRankViewHolder(View itemView) {
            super(itemView);
            noText = (TextView) itemView.findViewById(R.id.tv_no);
            noImage = (ImageView) itemView.findViewById(R.id.iv_no);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            levelLayout = (IconLinearLayout) itemView.findViewById(R.id.ll_user_level);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow);
            followedText = (TextView) itemView.findViewById(R.id.tv_followed);
            userInfoLayout = itemView.findViewById(R.id.ll_user_info);
            followLayout = itemView.findViewById(R.id.fl_follow);
        }

        /**
         * Shows exactly one of the two follow views; the own-user case in bind hides both instead.
         */
        public void setFollowed(boolean followed) {
            if (followed) {
                followButton.setVisibility(View.GONE);
                followedText.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followedText.setVisibility(View.GONE);
            }
        }
    }
}
