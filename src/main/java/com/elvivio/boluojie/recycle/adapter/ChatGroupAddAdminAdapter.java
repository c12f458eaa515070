/*
 * Shows group members as rows with avatar, nickname, age, gender icon and grade badges, so admins
 * can be chosen from them. A tap on a row flips that member's check flag and passes the member to
 * the hosting ChatGroupAddAdminActivity, which must be the context given to the constructor. The
 * checked state lives on the ChatGroupUserInfo objects themselves rather than in the adapter, so
 * it survives rebinding of recycled rows.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ChatGroupAddAdminActivity;
import com.elvivio.boluojie.entity.ChatGroupUserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class ChatGroupAddAdminAdapter extends LiveRecyclerAdapter<ChatGroupAddAdminAdapter.ChatGroupAddAdminViewHolder> {
  public ChatGroupAddAdminAdapter(Context context, List<?> items, BaseApplication app) {
    super(context, items, app);
  }

  private int mode = 1;

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public void onBindViewHolder(ChatGroupAddAdminViewHolder holder, int position) {
    // Reads the backing list directly rather than through getItem. Each entry must be a
    // ChatGroupUserInfo with a non-null user, since every line below dereferences getUser().
    final ChatGroupUserInfo member = (ChatGroupUserInfo) items.get(position);
    // Appending an empty string turns the numeric age into text before it is set.
    holder.ageText.setText((member.getUser().getAge() + ""));
    holder.nicknameText.setText(member.getUser().getNickname());
    holder.icoLayout.setGrade(app, member.getUser().getGrade());
    holder.icoLayout.setImagesVisible(member.getUser().getIco(), 1);
    // The avatar is cropped to a circle, and Glide caches both the source image and the
    // transformed result on disk.
    com.bumptech.glide.Glide.with(context).load(member.getUser().getAvatar()).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView);
    // Only gender 1 and 2 set an icon. Any other value clears the image view.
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
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The flag is flipped before the activity is told, so addAdmin sees the member's new
        // state. A second tap flips it back and calls addAdmin again with the cleared flag.
        member.setCheck(!member.isCheck());
        ((ChatGroupAddAdminActivity) context).addAdmin(member);
      }
    });
  }

  @Override
  public ChatGroupAddAdminViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_chat_group_add_admin, parent, false);
    return new ChatGroupAddAdminViewHolder(view);
  }

  /**
   * Looks up each child view once when the row is inflated, so binding only fills in their
   * contents.
   */
  public static class ChatGroupAddAdminViewHolder extends RecyclerView.ViewHolder {
    ImageView avatarView;
    TextView nicknameText;
    ImageView genderIcon;
    LinearLayout genderAgeLayout;
    TextView ageText;
    IconLinearLayout icoLayout;

    public ChatGroupAddAdminViewHolder(View view) {
      super(view);
      avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
      nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
      genderIcon = (ImageView) view.findViewById(R.id.iv_gender);
      genderAgeLayout = (LinearLayout) view.findViewById(R.id.linear_gender_age);
      ageText = (TextView) view.findViewById(R.id.tv_age);
      icoLayout = (IconLinearLayout) view.findViewById(R.id.ico_layout);
    }
  }
}
