/*
 * Renders a user's grade badge: a level number, a grade icon loaded by URL and a grade-colored
 * background. The constructor takes a private, mutated copy of the background shape before
 * inflating the layout. setData then fills all three parts from a UserGradeInfo, using GradeUtils
 * lookups keyed by the grade id.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.utils.GradeUtils;

public class LiveLevelLayout extends LinearLayout {
    private Context context;
    private LinearLayout levelLayout;
    private ImageView levelIcon;
    private TextView levelText;
    /**
     * This view's own copy of the shape; setData sets its color and attaches it to the inner
     * layout.
     */
    private GradientDrawable background;

    public LiveLevelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // mutate so that the color set per instance does not leak into other layouts sharing the resource
        background = (GradientDrawable) this.context.getResources().getDrawable(R.drawable.shape_live_chat_icon).mutate();
        initViews();
        initData();
    }

    public LiveLevelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveLevelLayout(Context context) {
        this(context, null, 0);
    }

    private void initViews() {
        inflate(context, R.layout.layout_live_level, this);
        levelLayout = (LinearLayout) findViewById(R.id.ll_level);
        levelText = (TextView) findViewById(R.id.tv_level);
        levelIcon = (ImageView) findViewById(R.id.iv_level);
    }

    private void initData() {

    }

    /**
     * A null info is replaced by a default object. A level below 1 is raised to 1 on the passed
     * object itself, so lv 0 is shown as "1" and the caller's info then reads 1 as well.
     */
    public void setData(UserGradeInfo gradeInfo, BaseApplication baseApplication) {
        if (gradeInfo == null) {
            gradeInfo = new UserGradeInfo();
        }
        if (gradeInfo.getLv() < 1) {
            gradeInfo.setLv(1);
        }
        levelText.setText(gradeInfo.getLv() + "");
        String gradeIconUrl = GradeUtils.getGradeIconUrl(baseApplication, gradeInfo.getId());
        int gradeColor = GradeUtils.getGradeColor(baseApplication, gradeInfo.getId());
        background.setColor(gradeColor);
        // The icon is fetched only when the host is a BaseActivity that is not finishing.
        // Otherwise the ImageView keeps its previous image, while the text and color still update.
        // Glide is bound to the application, with all disk caching enabled.
        if (this.context instanceof BaseActivity) {
            if (!((BaseActivity) this.context).isFinishing()) {
                Glide.with(baseApplication)
                        .load(gradeIconUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(levelIcon);
            }
        }
        // Made visible on every call, whatever state it was in before.
        levelLayout.setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT <= 16) {
            levelLayout.setBackgroundDrawable(background);
        } else {
            levelLayout.setBackground(background);
        }
    }
}
