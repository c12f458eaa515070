/*
 * Shows ranked users numbered from place four onward. Each row has a number, circular avatar,
 * nickname, value, grade and badge icons, and gender with age. The number is the adapter position
 * plus 4. Tapping a row opens UserInfoActivity for that user's uid using request code 26, which
 * needs the context to be an Activity.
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
import com.elvivio.boluojie.entity.RankInfo;
import com.elvivio.boluojie.widget.GenderLinearLayout;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class RankAdapter extends LiveRecyclerAdapter {

    public RankAdapter(Context context, List beanList, BaseApplication app) {
        super(context, beanList, app);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, so viewType is not used.
        return createRankHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankHolder((RankViewHolder) holder, position);
    }


    public void bindRankHolder(RankViewHolder holder, final int position) {
        final RankInfo rankInfo = (RankInfo) getItem(position);
        holder.nicknameText.setText(rankInfo.getNickname());
        // Concatenating with "" turns the value into a string before it goes to setText.
        holder.valueText.setText(rankInfo.getValue() + "");
        // Position 0 shows "4" and position 6 shows "10"; the int sum happens first because + is
        // evaluated left to right.
        holder.noText.setText(position + 4 + "");
        holder.iconLayout.setGrade(app, rankInfo.getGrade());
        holder.iconLayout.setImagesVisible(rankInfo.getIco(), 1);
        // The avatar is cropped to a circle, fully disk cached, and shows a placeholder while
        // loading.
        com.bumptech.glide.Glide.with(context).load(rankInfo.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .placeholder(R.drawable.pic_message_null)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatarImage);
        holder.genderLayout.setGender(rankInfo.getGender(),rankInfo.getAge());

        // The whole row is the click target. The listener is reset on every bind so a recycled row
        // opens the user it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the item again by the bound position at click time.
                RankInfo rankInfo = (RankInfo) getItem(position);
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", rankInfo.getUid());
                ((Activity) context).startActivityForResult(intent, 26);
            }
        });
    }

    public RankViewHolder createRankHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_rank_item, parent, false);
        return new RankViewHolder(view);

    }


    /**
     * Looks up the row's views once, when the holder is created, so binding does no findViewById
     * calls.
     */
    static class RankViewHolder extends RecyclerView.ViewHolder {
        TextView noText;
        ImageView avatarImage;
        TextView nicknameText;
        TextView valueText;
        GenderLinearLayout genderLayout;
        IconLinearLayout iconLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            noText = (TextView) itemView.findViewById(R.id.tv_no);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            valueText = (TextView) itemView.findViewById(R.id.tv_value);
            genderLayout = (GenderLinearLayout) itemView.findViewById(R.id.gender_layout);
            iconLayout = (IconLinearLayout) itemView.findViewById(R.id.ico_layout);
        }
    }
}
