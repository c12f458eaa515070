/*
 * Shows a level-up dialog. The constructor inflates the layout, looks up the views and wires the
 * two clickable texts; the caller then fills in the level, the remaining experience and the avatar
 * through showGradeInfo. Tapping one text closes the dialog. Tapping the other opens WebActivity
 * on the grade page, with the user's token spliced into its URL.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.util.Prefs;

/**
 * 等级系统
 */
public class GradeUpDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private BaseApplication app;
    private TextView levelText;
    private TextView expText;
    private TextView howText;
    private TextView knowText;
    private ImageView avatarView;

    /**
     * setContentView must run before initViews, because findViewById only finds views of the
     * inflated layout. initListeners in turn needs the views that initViews stored.
     */
    public GradeUpDialog(Context context, BaseApplication applicaiton) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_grade_up_layout);
        this.context = context;
        this.app = applicaiton;
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        levelText = (TextView) findViewById(R.id.tv_grade_up_lv);
        expText = (TextView) findViewById(R.id.tv_grade_up_exp);
        howText = (TextView) findViewById(R.id.tv_grade_up_how);
        knowText = (TextView) findViewById(R.id.tv_grade_up_know);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
    }

    private void initListeners() {
        knowText.setOnClickListener(this);
        howText.setOnClickListener(this);
    }

    private void initData() {
    }

    /**
     * Example: grade 3 and exp "120" give "现在 3 级，升到下一级还需要:" and "120 经验值。". The avatar load skips
     * Glide's memory cache but may use its disk cache.
     */
    public void showGradeInfo(int grade, String exp, String url) {
        expText.setText(exp + " 经验值。");
        levelText.setText("现在 " + grade + " 级，升到下一级还需要:");
        Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(avatarView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_grade_up_know:
                dismiss();
                break;
            case R.id.tv_grade_up_how:
                Intent intent = new Intent(context, WebActivity.class);
                String grade_url = app.mPreload.getUrl_grade();
                // The grade URL holds a "_token_" placeholder, which is replaced with the saved
                // user_token preference, read with "" as the default argument. This branch does
                // not dismiss the dialog, so it stays open under the started page.
                grade_url = grade_url.replace("_token_", Prefs.getString("user_token", ""));
                intent.putExtra("url", grade_url);
                intent.putExtra("title", "等级");
                context.startActivity(intent);
                break;
        }
    }
}
