/*
 * Lets the user apply to join one family, identified by the "uid" Intent extra. On start it loads
 * prompt lines from the server and, on a good response, appends each to tvOpinion and makes
 * tvOpinion and tvTip visible. Tapping the title bar's right button hides the keyboard and sends
 * the typed application text. A good response shows a dialog whose button closes the screen, while
 * a request error shows a toast.
 */
package com.elvivio.boluojie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.PluginFamilyPromptModule;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 加入某家族申请：提交申请
 *
 * @ClassName: FamilyAddUserActivity
 * @Description: 加入某家族申请：提交申请
 */
public class FamilyAddUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target family id from the "uid" extra; 0 when the extra is missing.
     */
    private int familyUid;

    private EditText etApplyText;
    private TextView tvOpinion;
    private TextView tvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_add_user);
        initTitle(this.getResources().getStringArray(R.array.family_add_user_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void onDataRecv(JSONObject result, int resultcode) {
    }

    @Override
    protected void initViews() {
        etApplyText = (EditText) findViewById(R.id.ed_text);
        tvOpinion = (TextView) findViewById(R.id.tv_opinion);
        tvTip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void initEvents() {
        // Only the title bar's right button is wired; it acts as the submit action.
        mTvTitleRight.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Intent intent = this.getIntent();
        familyUid = intent.getIntExtra("uid", 0);


        RetrofitNetwork.retrofitAPI.create(API.PluginApi.class)
                .getFamilyPrompt().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PluginFamilyPromptModule>() {

                    @Override
                    public void onCompleted() {
                    }

                    // Errors from the prompt request are ignored, so the opinion and tip views
                    // keep the visibility the layout gives them.
                    @Override
                    public void onError(Throwable e) {
                    }

                    public void onNext(PluginFamilyPromptModule obj) {
                        if (isCorrectRet(obj)) {
                            tvOpinion.setVisibility(View.VISIBLE);
                            tvTip.setVisibility(View.VISIBLE);
                            ArrayList<String> mList = obj.getPrompt();
                            // Each tip is followed by a newline, so three tips give three lines
                            // plus a trailing line break. A null list leaves tvOpinion unchanged
                            // while both views are still shown.
                            if (mList != null) {
                                for (String tip : mList) {
                                    tvOpinion.append(tip + "\n");
                                }
                            }
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                // 收起软键盘
                hideKeyboard();
                // The application text is sent as typed, even when empty; a response that fails
                // isCorrectRet shows no dialog here.
                RetrofitNetwork.retrofitAPI
                        .create(API.UserApi.class)
                        .addFamilyApply(familyUid, etApplyText.getText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseModule>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(FamilyAddUserActivity.this, "提交申请失败", Toast.LENGTH_SHORT).show();
                            }

                            public void onNext(BaseModule obj) {
                                if (isCorrectRet(obj)) {
                                    // The screen closes only when the dialog's button is pressed,
                                    // not when the dialog appears.
                                    new CustomAlertDialog(FamilyAddUserActivity.this).centerMessage().setTitle("提交申请成功")
                                            .setNegButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    FamilyAddUserActivity.this.finish();
                                                }
                                            })
                                            .show();
                                }
                            }

                        });
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is checked for null before its window token is read, so the call is
        // skipped when no view has focus.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
