/*
 * Shows one gift notice in a live room: an avatar, a nickname and a text line, all taken from a
 * Gpmsg that setData stores as the view's tag. The click handler reads the sender uid from that
 * tag to open user info in the hosting BaseLiveActivity. hideIfSameGift compares the tag's id with
 * an incoming message to hide a repeated notice.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;

/**
 *
 * 自定义的用于直播中信息展示（宝物赠送）
 *
 * */
public class PreciousGiftInfoLayout extends LinearLayout {

    private Context context;
    private TextView iconView;
    private TextView nicknameView;
    private TextView bodyView;
    private ImageView avatarView;

    public PreciousGiftInfoLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
        initClick();
        initExtra();
    }

    public PreciousGiftInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initClick();
        initExtra();
    }

    public PreciousGiftInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initClick();
        initExtra();
    }


    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.precious_gift_info_layout, this);
        bodyView = (TextView) findViewById(R.id.tv_precious_gift_text);
        nicknameView = (TextView) findViewById(R.id.tv_precious_gift_nickname);
        iconView = (TextView) findViewById(R.id.tv_icon);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
    }

    public void initClick() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setData there is no tag, so clicks do nothing. A context that is not a
                // BaseLiveActivity, or a uid that is not a number, throws, and the catch ignores
                // it.
                if (getTag() != null) {
                    try {
                        ((BaseLiveActivity) context).openUserInfo(Integer.parseInt(((Gpmsg) getTag()).getUid()));
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void initExtra() {

    }

    public void hideIfSameGift(Gpmsg gpmsg){
        // Nothing is hidden before any data is set; gpmsg and its id must be non-null, since
        // equals is called on that id.
        if (getTag() != null && gpmsg.getId().equals(((Gpmsg) getTag()).getId())) {
            setVisibility(View.GONE);
        }
    }

    public void setData(Gpmsg gift) {
        setTag(gift);
        setVisibility(View.VISIBLE);
        // The avatar is cropped to a circle, skips the memory cache, and is cached on disk as both
        // source and transformed image.
        com.bumptech.glide.Glide.with(context).load(gift.getAvatar())
                .skipMemoryCache(true)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarView);
        // With live-level theme 4, the icon and the sender's own body text are shown. Otherwise
        // the icon is hidden and a count line is built, and one-by-one gifts always report a count
        // of 1.
        if (gift.getLiveLevel() != null && gift.getLiveLevel().getTheme() == 4) {
            iconView.setVisibility(View.VISIBLE);
            nicknameView.setText(gift.getNickName());
            bodyView.setText(gift.getBody());
        } else {
            iconView.setVisibility(View.GONE);
            if (gift.isGiftOnebyone()) {
                bodyView.setText("送出1个" + gift.getGiftName());
            } else {
                bodyView.setText("送" + gift.getGiftNumber() + "个" + gift.getGiftName());
            }
            nicknameView.setText(gift.getNickName());
        }
    }
}
