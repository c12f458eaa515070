/*
 * Shows one level mark beside a live avatar. Identity types "1" and "2" get an official or sale
 * drawable, and any other type gets a grade icon loaded by URL on a background tinted with the
 * grade's color. Every constructor funnels into the three-argument one, which inflates the layout
 * and finds the container and icon once.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.utils.GradeUtils;

/**
 * 放在直播头象的view   等级
 */

public class LiveAvatarLevelLayout extends LinearLayout {

    private Context context;

    private LinearLayout levelContainer;
    private ImageView levelIcon;


    public LiveAvatarLevelLayout(Context context) {
        this(context,null);
    }

    public LiveAvatarLevelLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LiveAvatarLevelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        onViewsReady();
    }

    private void initViews() {
        inflate(context, R.layout.layout_live_avatar_level, this);
        levelContainer = (LinearLayout) findViewById(R.id.ll_level);
        levelIcon = (ImageView) findViewById(R.id.iv_level);
    }

    private void onViewsReady() {

    }


    /**
     * Identity type takes precedence over grade. "1" and "2" set a fixed drawable and leave the
     * container's background as it was, while any other value, including null, uses the grade.
     */
    public void setLevel(UserGradeInfo userGradeInfo, BaseApplication baseApplication, String identityType) {
        if ("1".equals(identityType)) {
            levelIcon.setVisibility(VISIBLE);
            levelIcon.setImageResource(R.drawable.ic_live_official);
        } else if ("2".equals(identityType)) {
            levelIcon.setVisibility(VISIBLE);
            levelIcon.setImageResource(R.drawable.ic_live_sale);
        } else {
            // A null grade is replaced by a default object before its id is read.
            if (userGradeInfo == null) {
                userGradeInfo = new UserGradeInfo();
            }
            String iconUrl = GradeUtils.getGradeIconUrl(baseApplication, userGradeInfo.getId());
            com.bumptech.glide.Glide.with(context).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(levelIcon);
            int gradeColor = GradeUtils.getGradeColor(baseApplication, userGradeInfo.getId());
            // mutate gives this drawable its own state, so setting the color doesn't change other
            // views that use the same shape resource.
            GradientDrawable gradeBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.shape_live_avatar_icon).mutate();
            gradeBackground.setColor(gradeColor);
            if (Build.VERSION.SDK_INT <= 16) {
                levelContainer.setBackgroundDrawable(gradeBackground);
            }else{
                levelContainer.setBackground(gradeBackground);
            }
        }

    }








}
