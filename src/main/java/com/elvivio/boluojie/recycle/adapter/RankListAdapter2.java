/*
 * Renders a ranking list where each row shows a medal or rank number, avatar, nickname, grade, a
 * unit-and-value label, a live marker and the follow state. A row may also show a button that
 * follows everyone from the top down to that row at once. Position 0 gets its own layout through
 * getItemViewType. Follow and unfollow requests go through Retrofit with RxJava, run on the io
 * scheduler and deliver on the main thread. On success they post a TextFlagHolder through
 * DefaultStatusHolder instead of changing the row. tagInfo supplies the unit text and decides
 * which positions offer follow-all. Taps open the live player for live users and UserInfoActivity
 * otherwise.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.HomeSingleModule;
import com.elvivio.boluojie.network.retrofitmodule.RankListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class RankListAdapter2 extends LiveRecyclerAdapter<RankListAdapter2.RankViewHolder> {

    public RankListAdapter2(Context context, List data, BaseApplication app) {
        super(context, data, app);
    }

    /**
     * Null until setTagInfo is called. While null, binding uses a fixed unit label and shows no
     * follow-all button. Rows that were already bound keep their text until they are bound again.
     */
    private RankListModule.Taginfo tagInfo;

    public void setTagInfo(RankListModule.Taginfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public void onBindViewHolder(final RankViewHolder holder, final int position) {
        // The cast assumes every item is a RankListModule.RankInfo; the follow-all scan and its
        // click handler make the same cast for every earlier position.
        final RankListModule.RankInfo info = (RankListModule.RankInfo) getItem(position);

        holder.nicknameText.setText(info.getNickname());
        String unit = (tagInfo == null) ? "魅力值" : tagInfo.getUnit();
        // Example: a unit from tagInfo and a value of 1200 produce the unit, two spaces, then
        // 1200.
        String tag = unit + "  " + info.getValue();
        holder.valueText.setText(tag);

        // Positions 0 to 2 show medal drawables and hide the number, and every later position
        // shows position + 1, so position 5 reads 6. Each case sets both views because the holder
        // may be recycled from the other kind of row.
        switch (position) {
            case 0:
                holder.rankNumberText.setVisibility(View.GONE);
                holder.rankIconView.setVisibility(View.VISIBLE);
                holder.rankIconView.setImageResource(R.drawable.ic_rank_1);
                break;
            case 1:
                holder.rankNumberText.setVisibility(View.GONE);
                holder.rankIconView.setVisibility(View.VISIBLE);
                holder.rankIconView.setImageResource(R.drawable.ic_rank_2);
                break;
            case 2:
                holder.rankNumberText.setVisibility(View.GONE);
                holder.rankIconView.setVisibility(View.VISIBLE);
                holder.rankIconView.setImageResource(R.drawable.ic_rank_3);
                break;
            default:
                holder.rankNumberText.setVisibility(View.VISIBLE);
                holder.rankIconView.setVisibility(View.GONE);
                holder.rankNumberText.setText(position + 1 + "");
                break;
        }

        // The current user's own row is marked followed and shows neither follow button. Marking
        // it followed also keeps it out of the follow-all scan and out of the uid list built on
        // click.
        if (info.getUid() == app.mUserInfo.getUid()) {
            info.setIs_follow(true);
            holder.followButton.setVisibility(View.GONE);
            holder.followedButton.setVisibility(View.GONE);
        }else {
            holder.setFollowState(info.isIs_follow());
        }

        // Reset on every bind because holders are reused. It becomes true only when
        // tagInfo.containKeyFollow accepts this position and at least one row from 0 through this
        // one is not followed. Example: at position 2 with row 1 unfollowed, the button shows.
        holder.showFollowTop = false;
        if (tagInfo != null && tagInfo.containKeyFollow(position)) {
            for (int i = 0; i <= position; i++) {
                if (!((RankListModule.RankInfo) getItem(i)).isIs_follow()) {
                    holder.showFollowTop = true;
                    break;
                }
            }
        }

        if (holder.showFollowTop) {
            // The height is set back to 50 dp each time the button is shown, because a successful
            // follow-all animates this same view down to 0 height.
            holder.followTopButton.getLayoutParams().height = DensityUtils.dpToPx(context, 50);
            holder.followTopButton.requestLayout();
            holder.followTopButton.setVisibility(View.VISIBLE);

            final String followTopHint = context.getResources().getString(R.string.rank_follow_top_n);
            // The format gets position + 1, the number of rows from the top through this one; at
            // position 2 that is 3.
            holder.followTopButton.setText(String.format(followTopHint, position + 1));
        } else {
            holder.followTopButton.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden. The unfollowed scan is repeated
        // at click time, so it uses follow states as they are when the user taps.
        holder.followTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the uids of unfollowed rows from position 0 through this one, each
                // followed by a comma, then drops the last comma: uids 7 and 9 give "7,9," and
                // then "7,9".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i <= position; i++) {
                    if (!((RankListModule.RankInfo) getItem(i)).isIs_follow()) {
                        sb.append(((RankListModule.RankInfo) getItem(i)).getUid() + ",");
                    }
                }


                final String uids = sb.toString().substring(0, sb.length() - 1);

                // addFollow gets the joined uids and 0. The request runs on the io scheduler and
                // its result arrives on the main thread, where the button's layout can be changed.
                RetrofitNetwork.retrofitAPI
                        .create(API.HomeApi.class)
                        .addFollow(uids, 0)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed request only shows a toast; the button and the follow
                                // states stay as they were.
                                MessageUtils.showToastOrSnackbar(context, "关注失败");
                            }

                            @Override
                            public void onNext(Object o) {
                                handleAddFollowResult((HomeSingleModule) o);
                            }

                            public void handleAddFollowResult(HomeSingleModule module) {
                                int code = module.getRet();
                                // Only ret 0 counts as success; any other code ends without
                                // feedback.
                                if (code == 0) {
                                    // Shrinks the button from 50 dp to 0 over 300 ms by rewriting
                                    // its layout height on each frame and asking for a new layout.
                                    ValueAnimator animator = ValueAnimator.ofInt(DensityUtils.dpToPx(context, 50), 0);
                                    animator.setDuration(300);
                                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int value = (int) valueAnimator.getAnimatedValue();
                                            holder.followTopButton.getLayoutParams().height = value;
                                            holder.followTopButton.requestLayout();
                                        }
                                    });
                                    animator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                            // Posted only when the animation ends, after the
                                            // button has reached 0 height; it carries every uid
                                            // just followed and true.
                                            DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(
                                                    uids, true));
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });

                                    animator.start();
                                }
                            }
                        });
            }
        });

        // The whole follow area toggles. toggleFollow chooses between follow and unfollow from
        // info's state at tap time.
        holder.followContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(info);
            }
        });

        com.bumptech.glide.Glide.with(context)
                .load(info.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .placeholder(R.drawable.pic_user_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarView);

        // Both branches set visibility so a recycled row never keeps a previous user's live
        // marker.
        if (info.isIs_live()) {
            holder.liveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.liveIcon.setVisibility(View.GONE);
        }

        holder.levelLayout.setGrade(app, info.getGrade());
        // Live users open the player with their uid, the stream's rtmp address and the avatar, so
        // info.getLive() must be non-null whenever isIs_live is true. Other users open
        // UserInfoActivity with request code 26, which needs an Activity context.
        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.isIs_live()) {
                    LiveInfo live = info.getLive();
                    LivePlayerLauncher.startLivePlayerWithAvatar(
                            context,
                            info.getUid(),
                            live.getRtmp(),
                            info.getAvatar(),
                            app.mPreload.isRtmp_host());
                } else {
                    RankListModule.RankInfo live = (RankListModule.RankInfo) getItem(position);
                    Intent i = new Intent(context, UserInfoActivity.class);
                    i.putExtra("uid", live.getUid());
                    ((Activity) context).startActivityForResult(i, 26);
                }
            }
        });
    }

    /**
     * Unfollows the user in info if isIs_follow is true and follows otherwise, sending the current
     * user's uid and the target uid as strings. It changes no row state itself. On ret 0 it posts
     * a TextFlagHolder with that uid, false after unfollowing and true after following; on error
     * it shows a toast.
     */
    private void toggleFollow(final RankListModule.RankInfo info) {
        final String uid = "" + info.getUid();
        if (info.isIs_follow()) {
            RetrofitNetwork.retrofitAPI
                    .create(API.UserApi.class)
                    .delFollow("" + app.mUserInfo.getUid(), uid)
                    .subscribeOn(rx.schedulers.Schedulers.io())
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
                        public void onNext(Object o) {
                            handleFollowResult((UserFollowModule) o);
                        }

                        public void handleFollowResult(UserFollowModule module) {
                            if (module.getRet() == 0) {
                                DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(
                                        uid, false));
                            }
                        }
                    });
        } else {
            // The last two arguments of addFollow are passed as null.
            RetrofitNetwork.retrofitAPI
                    .create(API.UserApi.class)
                    .addFollow("" + app.mUserInfo.getUid(), uid, null, null)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            MessageUtils.showToastOrSnackbar(context, "关注失败");
                        }

                        @Override
                        public void onNext(Object o) {
                            handleFollowResult((UserFollowModule) o);
                        }

                        public void handleFollowResult(UserFollowModule module) {
                            if (module.getRet() == 0) {
                                DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(
                                        uid, true));
                            }
                        }
                    });
        }
    }

    /**
     * Position 0 gets type 0 and every later position type 1, so onCreateViewHolder inflates the
     * first-place layout only for the top row.
     */
    @Override
    public int getItemViewType(int position) {
        return position > 0 ? 1 : position;
    }

    @Override
    public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_adapter_credit_item_first, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_adapter_credit_item, parent, false);
        }
        return new RankViewHolder(itemView);
    }

    /**
     * Binding uses every field, so both row layouts need all the ids looked up here; a missing id
     * leaves a null field and the bind throws.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {

        TextView rankNumberText;
        ImageView rankIconView;

        ImageView avatarView;
        TextView nicknameText;
        ImageView liveIcon;

        IconLinearLayout levelLayout;
        TextView valueText;
        TextView followButton;
        TextView followedButton;

        TextView followTopButton;

        View userInfoLayout;
        View followContainer;

        /**
         * Recomputed on every bind; it records whether this row currently shows the follow-all
         * button.
         */
        boolean showFollowTop;

        public RankViewHolder(View itemView) {
            super(itemView);

            rankNumberText = (TextView) itemView.findViewById(R.id.tv_no);
            rankIconView = (ImageView) itemView.findViewById(R.id.iv_no);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            liveIcon = (ImageView) itemView.findViewById(R.id.iv_live);

            levelLayout = (IconLinearLayout) itemView.findViewById(R.id.ll_user_level);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow);
            followedButton = (TextView) itemView.findViewById(R.id.tv_followed);

            followTopButton = (TextView) itemView.findViewById(R.id.tv_follow_top);

            userInfoLayout = itemView.findViewById(R.id.ll_user_info);
            followContainer = itemView.findViewById(R.id.fl_follow);
        }

        /**
         * Shows exactly one of the two follow buttons: followedButton when followed is true,
         * followButton when it is false.
         */
        public void setFollowState(boolean followed){
            if (followed){
                followButton.setVisibility(View.GONE);
                followedButton.setVisibility(View.VISIBLE);
            }else {
                followButton.setVisibility(View.VISIBLE);
                followedButton.setVisibility(View.GONE);
            }
        }
    }
}
