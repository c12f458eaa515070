/*
 * Lists visitors to the signed-in user's profile. Each row shows an avatar, nickname, badges, a
 * line with gender, age and city, and a follow toggle. A tap on the follow area sends an
 * add-follow or delete-follow request through Retrofit and RxJava. The request runs on the io
 * scheduler and its response is handled on the main thread, where success flips the visitor's
 * follow flag and redraws the whole list. A tap elsewhere on the row logs an analytics event and
 * opens the visitor's profile for a result. The row for the signed-in user shows neither follow
 * label.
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
import com.elvivio.boluojie.entity.UserVisitInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserVisitAdapter extends LiveRecyclerAdapter<UserVisitAdapter.UserVisitViewHolder> {
  public UserVisitAdapter(Context context, List<?> items, BaseApplication app) {
    super(context, items, app);
  }

  @Override
  public void onBindViewHolder(UserVisitViewHolder holder, int position) {
    // Each item must be a UserVisitInfo. It is captured as final so the listeners below act on
    // that same object.
    final UserVisitInfo visitInfo = (UserVisitInfo) getItem(position);

    com.bumptech.glide.Glide.with(context).load(visitInfo.getAvatar()).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView);
    holder.nicknameText.setText(visitInfo.getNickname());
    holder.icoLayout.setImagesVisible(visitInfo.getIco());
    holder.icoLayout.setGrade(app, visitInfo.getGrade());

    StringBuilder sb = new StringBuilder();
    if (visitInfo.getGender() == 2) {
      sb.append("女，");
    } else {
      sb.append("男，");
    }
    // For gender 2, age 25 and a blank city this builds "女，25岁，未知城市". Any gender other than 2 gets
    // the male prefix instead.
    sb.append(visitInfo.getAge() + "岁，").append(StringUtils.isBlank(visitInfo.getCity()) ? "未知城市" : visitInfo.getCity());
    holder.cityText.setText(sb);
    // app.mUserInfo must be set, because its uid is compared on every row. Only the signed-in
    // user's own row hides both follow labels.
    if (visitInfo.getUid() == app.mUserInfo.getUid()) {
      //自己
      holder.followText.setVisibility(View.GONE);
      holder.followedText.setVisibility(View.GONE);
    } else {
      // setFollowState leaves exactly one of the two labels visible, so a recycled holder never
      // shows both.
      holder.setFollowState(visitInfo.isFollow());
    }
    holder.followLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleFollow(visitInfo);
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isDoubleClick comes from the base adapter. Only when it returns false is the event
        // logged and the profile opened, with request code 26 for the hosting Activity.
        if (!isDoubleClick()) {
          MobclickAgent.onEvent(context, "user_visit", "点击用户头像");
          Intent intent = new Intent(context, UserInfoActivity.class);
          intent.putExtra("uid", visitInfo.getUid());
          ((Activity) context).startActivityForResult(intent, 26);
        }
      }
    });
  }

  /**
   * Chooses the request from the visitor's current flag: delFollow when already following,
   * addFollow otherwise. Both requests pass the signed-in uid first and the visitor's uid second,
   * as strings.
   */
  private void toggleFollow(final UserVisitInfo visitInfo) {
    String uid = visitInfo.getUid() + "";
    if (visitInfo.isFollow()) {
      //取消关注
      RetrofitNetwork.retrofitAPI
          .create(API.UserApi.class)
          .delFollow(app.mUserInfo.getUid() + "", uid)
          .subscribeOn(rx.schedulers.Schedulers.io())
          .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {

            }

            // A failed request only shows a message, so the flag and the list stay unchanged.
            @Override
            public void onError(Throwable e) {
              MessageUtils.showToastOrSnackbar(context, "取消关注失败");
            }

            @Override
            public void onNext(Object o) {
              handleFollowResponse((UserFollowModule) o);
            }

            public void handleFollowResponse(UserFollowModule response) {
              // Only ret 0 counts as success; any other ret leaves the flag as it was and shows
              // nothing. notifyDataSetChanged rebinds every row, which picks up the new flag
              // through setFollowState.
              if (response.getRet() == 0) {
                visitInfo.setFollow(false);
                UserVisitAdapter.this.notifyDataSetChanged();
              }
            }
          });
    } else {
      //添加关注
      RetrofitNetwork.retrofitAPI
          .create(API.UserApi.class)
          .addFollow(app.mUserInfo.getUid() + "", uid, null, null)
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
              handleFollowResponse((UserFollowModule) o);
            }

            public void handleFollowResponse(UserFollowModule response) {
              // Handled the same way as the unfollow branch, except that a ret of 0 sets the flag
              // to true.
              if (response.getRet() == 0) {
                visitInfo.setFollow(true);
                UserVisitAdapter.this.notifyDataSetChanged();
              }
            }

          });

    }
  }

  @Override
  public UserVisitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_user_visit_item, parent, false);
    return new UserVisitViewHolder(view);
  }

  public static class UserVisitViewHolder extends RecyclerView.ViewHolder {
    View itemLayout;
    ImageView avatarView;
    TextView cityText;
    TextView followText;
    TextView followedText;
    TextView nicknameText;
    IconLinearLayout icoLayout;
    View followLayout;

    public UserVisitViewHolder(View view) {
      super(view);
      itemLayout = view.findViewById(R.id.ll_item);
      nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
      avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
      icoLayout = (IconLinearLayout) view.findViewById(R.id.ico_layout);
      followText = (TextView) view.findViewById(R.id.tv_follow);
      followedText = (TextView) view.findViewById(R.id.tv_followed);
      cityText = (TextView) view.findViewById(R.id.tv_city);
      followLayout = view.findViewById(R.id.fl_follow);
    }

    /**
     * Switches between the follow and followed labels, so exactly one of them is visible after
     * each call.
     */
    public void setFollowState(boolean following) {
      if (following) {
        followText.setVisibility(View.GONE);
        followedText.setVisibility(View.VISIBLE);
      } else {
        followText.setVisibility(View.VISIBLE);
        followedText.setVisibility(View.GONE);
      }
    }
  }

}
