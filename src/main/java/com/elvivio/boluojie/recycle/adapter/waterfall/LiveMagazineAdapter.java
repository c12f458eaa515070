/*
 * Shows each LiveInfo entry as one row with the owner's circular avatar and signature text, using
 * one holder type for every position. onCreateViewHolder always inflates the same layout, and
 * onBindViewHolder casts every holder to that type. Tapping a row opens the owner's profile screen
 * for a result.
 */
package com.elvivio.boluojie.recycle.adapter.waterfall;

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
import com.bumptech.glide.load.Transformation;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.LiveRecyclerAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.LiveInfo;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Extends the raw LiveRecyclerAdapter type, so holders arrive as RecyclerView.ViewHolder and are
 * cast at bind time.
 */
public class LiveMagazineAdapter extends LiveRecyclerAdapter {

    class LiveMagazineHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView textView;

        public LiveMagazineHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            textView = (TextView) itemView.findViewById(R.id.tv_text);

        }

    }

    public LiveMagazineAdapter(Context context, List list, BaseApplication application) {
        super(context, list, application);
    }

    /**
     * The avatar is cropped to a circle with CropCircleTransformation and shows pic_message_null
     * while loading. The tap handler needs context to be an Activity, because it is cast to start
     * UserInfoActivity for a result with request code 26 and the owner's uid as the "uid" extra.
     */
    public void bindMagazineHolder(LiveMagazineHolder holder, int position) {

        final LiveInfo liveInfo = (LiveInfo) items.get(position);

        holder.textView.setText(liveInfo.getUser().getSign());

        Glide.with(context).load(liveInfo.getUser().getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.pic_message_null).bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                .into(holder.avatarView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isDoubleClick()) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid", liveInfo.getUser().getUid());
                    ((Activity) context).startActivityForResult(intent, 26);
                }
            }
        });
    }


    /**
     * viewType is ignored, so every row uses the magazine layout. It is inflated without attaching
     * so that RecyclerView can add it itself.
     */
    public LiveMagazineHolder createMagazineHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_live_module_magezine_adapter, parent, false);

        return new LiveMagazineHolder(view);
    }

    /**
     * This cast holds because createMagazineHolder is the only holder factory; any other holder
     * class would throw here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMagazineHolder((LiveMagazineHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMagazineHolder(parent, viewType);
    }

}
