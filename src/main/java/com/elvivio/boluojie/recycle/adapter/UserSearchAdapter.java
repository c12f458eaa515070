/*
 * Renders mixed search results in one list. UserInfo entries become user rows, LiveInfo entries
 * become broadcaster rows, and any other entry becomes a 15dp spacer. getItemViewType picks the
 * row kind from the item's class, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder routes to the matching bind method. User rows carry a follow control whose look
 * depends on the follow status, and taps on it are handed to the hosting UserFindActivity. Live
 * rows open the user's profile, or a live player from their living badge. The context must be an
 * Activity, and a UserFindActivity whenever user rows appear, because the click handlers cast it.
 */
package com.elvivio.boluojie.recycle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.UserFindActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.GenderLinearLayout;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class UserSearchAdapter extends LiveRecyclerAdapter<RecyclerView.ViewHolder> {
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_OTHER = 0;
  public static final int TYPE_FIRST = 1;
  public static final int TYPE_SECOND = 2;
  public static final int TYPE_THIRD = 3;
  /**
   * These are the two real row view types. They differ from TYPE_OTHER (0), which spacer items
   * use, so a spacer never shares a type with a row.
   */
  private final int liveItemType = 101;
  private final int userItemType = 102;

  public UserSearchAdapter(Context context, List<?> items, BaseApplication app) {
    super(context, items, app);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // The view type is recomputed from the item, so the holder cast in each bind method matches
    // what onCreateViewHolder built. Spacer rows need no binding.
    switch (getItemViewType(position)) {
      case liveItemType:
        bindLiveViewHolder(holder, position);
        break;
      case userItemType:
        bindUserViewHolder(holder, position);
        break;
      default:
        break;
    }
  }

  private void bindUserViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // position is final so the click listeners below can capture it. They act on whatever item
    // sits at that index when tapped.
    final UserInfo user = (UserInfo) getItem(position);
    UserSearchUserViewHolder userHolder = (UserSearchUserViewHolder) holder;
    com.bumptech.glide.Glide.with(context).load(user.getAvatar()).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(userHolder.avatarView);

    userHolder.valueText.setText(user.getNickname());

    StringBuilder sb = new StringBuilder();
    // Gender 2 is shown as female and every other value as male. A blank city is replaced by the
    // unknown-city text, so gender 2 with no city yields "女，未知城市".
    if (user.getGender() == 2) {
      sb.append("女，");
    } else {
      sb.append("男，");
    }
    sb.append(StringUtils.isBlank(user.getCity()) ? "未知城市" : user.getCity());
    userHolder.cityText.setText(sb);

    // Statuses 0 and 2 both get the add icon, the normal background and the follow label. Status 1
    // shows followed, status 3 shows mutual follow, and status -1 hides the whole status area.
    if (user.getFollow_status() == 0) {
      //未关注
      userHolder.statusLayout.setVisibility(View.VISIBLE);
      Drawable drawable = context.getResources().getDrawable(R.drawable.ic_follow_add);
      // Sizes the drawable to its minimum width and height before it is given to the image view.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      userHolder.statusIcon.setImageDrawable(drawable);
      // API levels up to 16 use the older setBackgroundDrawable call and later levels use
      // setBackground. The same drawable is applied either way.
      if (android.os.Build.VERSION.SDK_INT <= 16) {
        userHolder.statusLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_normal));
      } else {
        userHolder.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_normal));
      }
      userHolder.statusText.setText("关注");
    } else if (user.getFollow_status() == 1) {
      //已关注
      userHolder.statusLayout.setVisibility(View.VISIBLE);
      Drawable drawable = context.getResources().getDrawable(R.drawable.ic_follow_followed);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      userHolder.statusIcon.setImageDrawable(drawable);
      if (android.os.Build.VERSION.SDK_INT <= 16) {
        userHolder.statusLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_check));
      } else {
        userHolder.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_check));
      }
      userHolder.statusText.setText("已关注");
    } else if (user.getFollow_status() == 2) {
      // Status 2 looks exactly like status 0, and a tap on it follows rather than unfollows.
      userHolder.statusLayout.setVisibility(View.VISIBLE);
      Drawable drawable = context.getResources().getDrawable(R.drawable.ic_follow_add);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      userHolder.statusIcon.setImageDrawable(drawable);
      if (android.os.Build.VERSION.SDK_INT <= 16) {
        userHolder.statusLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_normal));
      } else {
        userHolder.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_normal));
      }
      userHolder.statusText.setText("关注");
    } else if (user.getFollow_status() == 3) {
      //互相关注
      userHolder.statusLayout.setVisibility(View.VISIBLE);
      Drawable drawable = context.getResources().getDrawable(R.drawable.ic_follow_each);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      userHolder.statusIcon.setImageDrawable(drawable);
      if (android.os.Build.VERSION.SDK_INT <= 16) {
        userHolder.statusLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_check));
      } else {
        userHolder.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_rectangle_user_relationship_check));
      }
      userHolder.statusText.setText("互相关注");
    } else if (user.getFollow_status() == -1) {
      // GONE also removes the status area from layout, so the row has no empty gap where it was.
      userHolder.statusLayout.setVisibility(View.GONE);

    }

    // The listener sits on the label text, not on the whole status area. It stores the row
    // position in the activity's selectedIndex first, so the activity knows which row the request
    // belongs to. Statuses 0 and 2 send a follow and any other status sends an unfollow, with the
    // uid passed as a string.
    userHolder.statusText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((UserFindActivity) context).selectedIndex = position;
        if (user.getFollow_status() == 0 || user.getFollow_status() == 2) {
          ((UserFindActivity) context).followUser(user.getUid() + "");
        } else {
          ((UserFindActivity) context).unfollowUser(user.getUid() + "");
        }
      }
    });
    userHolder.icoLayout.setImagesVisible(user.getIco());
    userHolder.icoLayout.setGrade(app, user.getGrade());
    userHolder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The item is read again at click time from the captured position, and its uid is passed
        // as the profile to open.
        UserInfo userSearchResult = (UserInfo) getItem(position);
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", userSearchResult.getUid());
        context.startActivity(intent);
      }
    });
  }

  private void bindLiveViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Each LiveInfo needs a non-null user, which supplies the avatar, nickname, gender, age,
    // badges and grade.
    LiveInfo liveSearchResult = (LiveInfo) getItem(position);
    UserSearchLiveViewHolder liveHolder = (UserSearchLiveViewHolder) holder;
    com.bumptech.glide.Glide.with(context)
        .load(liveSearchResult.getUser().getAvatar())
        .bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context))
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(liveHolder.avatarView);
    liveHolder.valueText.setText(liveSearchResult.getUser().getNickname());
    // GenderLinearLayout takes gender and age together, whereas user rows build a gender and city
    // text string instead.
    liveHolder.genderLayout.setGender(liveSearchResult.getUser().getGender(), liveSearchResult.getUser().getAge());
    liveHolder.icoLayout.setImagesVisible(liveSearchResult.getUser().getIco());
    liveHolder.icoLayout.setGrade(app, liveSearchResult.getUser().getGrade());
    // The living badge shows only while the entry is live, and that badge is the only way into the
    // player.
    if (liveSearchResult.isIs_live()) {
      liveHolder.livingLayout.setVisibility(View.VISIBLE);
    } else {
      liveHolder.livingLayout.setVisibility(View.GONE);
    }
    liveHolder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        LiveInfo liveSearchResult = (LiveInfo) getItem(position);

        Intent intent = new Intent(context, UserInfoActivity.class);
        // Here the profile uid comes from the LiveInfo itself, not from its user object.
        intent.putExtra("uid", liveSearchResult.getUid());
        context.startActivity(intent);

      }
    });
    liveHolder.livingLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        //打开直播前关闭其他直播间
        if (context.getApplicationContext() instanceof BaseApplication) {
          ((BaseApplication) context.getApplicationContext()).clearLives();
        }
        // The player gets the broadcaster's uid, the RTMP address, the user object and the viewer
        // count. It is started for a result with request code 103, which the hosting Activity's
        // onActivityResult receives when it returns.
        final LiveInfo liveSearchResult = (LiveInfo) getItem(position);
        String live_rtmp = liveSearchResult.getRtmp();

        Intent intent = new Intent(context, LivePlayerActivity.class);
        intent.putExtra("id", liveSearchResult.getUser().getUid());
        intent.putExtra("rtmp", live_rtmp);
        intent.putExtra("user", liveSearchResult.getUser());
        intent.putExtra("num", liveSearchResult.getUsers());
        ((Activity) context).startActivityForResult(intent, 103);
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    View view;
    // Any view type other than the two row types falls through to the spacer, so an item that is
    // neither a user nor a live entry renders as a gap.
    switch (viewType) {
      case liveItemType:
        view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_user_search_live_item, parent, false);
        holder = new UserSearchLiveViewHolder(view);
        break;
      case userItemType:
        view = LayoutInflater.from(context).inflate(R.layout.recycler_adapter_user_search_normal_item, parent, false);
        holder = new UserSearchUserViewHolder(view);
        break;
      default:
        //间隔
        view = new View(context);
        // The spacer fills the width and is 15dp tall, converted to pixels by dpToPx.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dpToPx(15));
        view.setLayoutParams(params);
        view.setBackgroundColor(context.getResources().getColor(R.color.hot_live_list_background_color));
        holder = new EmptyViewHolder(view);
    }
    return holder;
  }

  @Override
  public int getItemViewType(int position) {
    int type;
    // Only the item's class decides the row kind. A null entry fails both instanceof tests and
    // becomes a spacer.
    if (getItem(position) instanceof UserInfo) {
      type = userItemType;
    } else if (getItem(position) instanceof LiveInfo) {
      type = liveItemType;
    } else {
      type = TYPE_OTHER;
    }
    return type;
  }

  /**
   * Looks up the user row's views once per inflation so they can be reused across bindings.
   */
  public static class UserSearchUserViewHolder extends RecyclerView.ViewHolder {
    TextView keyText;
    TextView valueText;
    TextView cityText;
    TextView fansText;
    TextView statusText;
    ImageView avatarView;
    ImageView statusIcon;
    IconLinearLayout icoLayout;
    LinearLayout statusLayout;

    public UserSearchUserViewHolder(View itemView) {
      super(itemView);

      keyText = (TextView) itemView.findViewById(R.id.tv_search_key);
      valueText = (TextView) itemView.findViewById(R.id.tv_search_value);
      statusText = (TextView) itemView.findViewById(R.id.tv_status);
      avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
      statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
      icoLayout = (IconLinearLayout) itemView.findViewById(R.id.ico_layout);
      statusLayout = (LinearLayout) itemView.findViewById(R.id.ll_status);
      cityText = (TextView) itemView.findViewById(R.id.tv_city);
      fansText = (TextView) itemView.findViewById(R.id.tv_sum_fans);
    }
  }

  public static class UserSearchLiveViewHolder extends RecyclerView.ViewHolder {
    TextView keyText;
    TextView valueText;
    ImageView avatarView;
    GenderLinearLayout genderLayout;
    IconLinearLayout icoLayout;
    LinearLayout livingLayout;

    public UserSearchLiveViewHolder(View itemView) {
      super(itemView);

      keyText = (TextView) itemView.findViewById(R.id.tv_search_key);
      valueText = (TextView) itemView.findViewById(R.id.tv_search_value);
      avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
      genderLayout = (GenderLinearLayout) itemView.findViewById(R.id.gender_layout);
      icoLayout = (IconLinearLayout) itemView.findViewById(R.id.ico_layout);
      livingLayout = (LinearLayout) itemView.findViewById(R.id.linear_living);
    }
  }

  /**
   * Wraps the spacer view. It needs no fields because nothing is bound to a spacer.
   */
  public static class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * applyDimension scales by screen density and returns a float, and the cast truncates it. For
   * example, 15dp at density 1.5 gives 22.5, which becomes 22px.
   */
  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
}
