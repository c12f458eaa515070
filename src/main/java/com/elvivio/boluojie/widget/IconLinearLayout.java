/*
 * Shows a user's grade badge followed by up to four status icons in one vertically centered row.
 * initViews inflates the badge from layout_grade, then appends four ImageViews that start GONE,
 * each with a fixed drawable. Every visibility method relies on the icon index order: official,
 * sale, VIP, hot. setGrade paints the badge with an icon URL, color and level number from
 * GradeUtils, or hides it when the level is 0. The setImagesVisible and hide methods toggle icons
 * by index, and areIconsHidden reports whether any icon is still VISIBLE.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.IcoInfo;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.GradeUtils;

/**
 * 等级  认证
 */
public class IconLinearLayout extends LinearLayout {

    /**
     * Indexed in the same order as iconResIds and created in initViews, so every method that
     * touches it needs a constructor to have run first.
     */
    private ImageView[] iconViews;
    private static final int iconCount = 4;
    private View gradeRoot;
    private GradientDrawable gradeBackground;
    private LinearLayout gradeContainer;
    private TextView gradeText;
    private ImageView gradeIcon;
    private Context context;
    /**
     * Index i here becomes iconViews[i], and setImagesVisible ties them to flags: 0 official, 1
     * sale, 2 VIP, 3 heat.
     */
    private int[] iconResIds = new int[]{R.drawable.ic_home_user_official, R.drawable.ic_home_user_sale, R.drawable.ic_home_user_vip, R.drawable.ic_live_hot};

    public IconLinearLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public IconLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public IconLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        iconViews = new ImageView[iconCount];
        // One params object is shared by the badge and all four icons: wrapped width, 14dp high
        // and a 2dp right margin, so every item in the row has the same height and gap.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(14));
        layoutParams.setMargins(0, 0, dpToPx(2), 0);
        // Inflated with attachToRoot false so that addView below applies the shared params; the
        // three child lookups must be done before setGrade can be used.
        gradeRoot = LayoutInflater.from(context).inflate(R.layout.layout_grade, this, false);
        gradeText = (TextView) gradeRoot.findViewById(R.id.tv_grade);
        gradeContainer = (LinearLayout) gradeRoot.findViewById(R.id.linear_grade);
        gradeIcon = (ImageView) gradeRoot.findViewById(R.id.iv_grade);
        addView(gradeRoot,layoutParams);
        //等级背景
        gradeBackground = new GradientDrawable();
        // Only the corner radius is fixed here; setGrade fills in the color for each grade and
        // reuses this one drawable.
        gradeBackground.setCornerRadius(DensityUtils.dpToPx(context, 4));
        for (int i = 0; i < iconCount; i ++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setVisibility(GONE);
            imageView.setImageResource(iconResIds[i]);
            iconViews[i] = imageView;
            addView(imageView);
        }
    }

    /**
     * Each icon follows its own flag, so official and VIP set gives icons 0 and 2 VISIBLE and
     * icons 1 and 3 GONE. The flags object must be non-null.
     */
    public void setImagesVisible(IcoInfo flages) {
        if (flages.isOfficial()) {
            iconViews[0].setVisibility(VISIBLE);
        } else {
            iconViews[0].setVisibility(GONE);
        }

        if (flages.isSale()) {
            iconViews[1].setVisibility(VISIBLE);
        } else {
            iconViews[1].setVisibility(GONE);
        }

        if (flages.isVip()) {
            iconViews[2].setVisibility(VISIBLE);
        } else {
            iconViews[2].setVisibility(GONE);
        }

        if (flages.isHeat()) {
            iconViews[3].setVisibility(VISIBLE);
        } else {
            iconViews[3].setVisibility(GONE);
        }
    }

    /**
     * Hides indexes 0, 1 and 3 and leaves the VIP icon at index 2 in whatever state it had.
     */
    public void hideAllButVip() {
        iconViews[0].setVisibility(GONE);
        iconViews[1].setVisibility(GONE);
        iconViews[3].setVisibility(GONE);
    }

    //all of icons gone
    public void hideAllIcons() {
        iconViews[0].setVisibility(GONE);
        iconViews[1].setVisibility(GONE);
        iconViews[2].setVisibility(GONE);
        iconViews[3].setVisibility(GONE);
    }

    /**
     * Touches only the VIP icon at index 2; the other three keep their current visibility.
     */
    public void setImagesVisible(IcoInfo flages, int visibility) {
        if (flages.isVip()) {
            iconViews[2].setVisibility(VISIBLE);
        } else {
            iconViews[2].setVisibility(GONE);
        }
    }

    /**
     * A null info is replaced by a default object so the reads below don't dereference null. A
     * level of 0 hides the whole badge container.
     */
    public void setGrade(BaseApplication baseApplication, UserGradeInfo userGradeInfo) {
        if (userGradeInfo == null) {
            userGradeInfo = new UserGradeInfo();
        }
        if (userGradeInfo.getLv() != 0) {
            //如果等级不显示
            if (!gradeContainer.isShown()) {
                gradeContainer.setVisibility(VISIBLE);
            }
            String iconUrl = GradeUtils.getGradeIconUrl(baseApplication, userGradeInfo.getId());
            com.bumptech.glide.Glide.with(context).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(gradeIcon);
            int gradeColor = GradeUtils.getGradeColor(baseApplication, userGradeInfo.getId());
            gradeBackground.setColor(gradeColor);
            // API 16 and below use the older setBackgroundDrawable, and newer levels use
            // setBackground; both get the same tinted drawable.
            if (Build.VERSION.SDK_INT <= 16) {
                gradeContainer.setBackgroundDrawable(gradeBackground);
            }else{
                gradeContainer.setBackground(gradeBackground);
            }
            // Appending an empty string turns the int into its digits, so level 12 shows "12".
            gradeText.setText(userGradeInfo.getLv()+"");
        } else {
            if (gradeContainer.getVisibility() != GONE) {
                gradeContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Same steps as the UserGradeInfo overload, but the id and level are passed directly, so no
     * null check is needed.
     */
    public void setGrade(BaseApplication baseApplication, int gradeId, int gradeLv) {
        if (gradeLv != 0) {
            //如果等级不显示
            if (!gradeContainer.isShown()) {
                gradeContainer.setVisibility(VISIBLE);
            }
            String iconUrl = GradeUtils.getGradeIconUrl(baseApplication, gradeId);
            com.bumptech.glide.Glide.with(context).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(gradeIcon);
            int gradeColor = GradeUtils.getGradeColor(baseApplication, gradeId);
            gradeBackground.setColor(gradeColor);
            if (Build.VERSION.SDK_INT <= 16) {
                gradeContainer.setBackgroundDrawable(gradeBackground);
            }else{
                gradeContainer.setBackground(gradeBackground);
            }
            gradeText.setText(gradeLv+"");
        } else {
            if (gradeContainer.getVisibility() != GONE) {
                gradeContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns true when no icon is VISIBLE, with GONE and INVISIBLE both counting as hidden. With
     * only the VIP icon shown it returns false, and after hideAllIcons it returns true.
     */
    public boolean areIconsHidden() {
        boolean flag = true;
        for (int i = 0; i < iconViews.length; i ++) {
            if (iconViews[i].getVisibility() == VISIBLE) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Scales by the display density and truncates, so at density 2.75 a value of 14dp is 38.5 and
     * becomes 38 px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

}
