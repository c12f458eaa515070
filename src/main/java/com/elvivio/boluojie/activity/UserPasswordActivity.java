/*
 * Changes the signed-in user's password. A submit tap copies the three fields, validates them in a
 * fixed order, and sends the MD5 hashes of the old and new passwords through a Retrofit call. The
 * Rx chain shows a loading dialog while the request runs and, on success, a dialog that closes the
 * screen.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.Md5Util;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class UserPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText			oldPasswordEdit;
    private EditText			newPasswordEdit;
    private EditText			confirmPasswordEdit;
    private TextView			submitView;
    /**
     * Snapshots of the inputs taken on each submit tap; isInputValid and submitPasswordChange read
     * these rather than the views.
     */
    private String				oldPassword;
    private String				newPassword;
    private String				confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password);
        initTitle(this.getResources().getStringArray(R.array.user_password_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        oldPasswordEdit = (EditText) findViewById(R.id.et_password);
        newPasswordEdit = (EditText) findViewById(R.id.et_password_1);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_password_2);
        submitView = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void initEvents() {
        submitView.setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_submit:
            oldPassword = oldPasswordEdit.getText().toString();
            newPassword = newPasswordEdit.getText().toString();
            confirmPassword = confirmPasswordEdit.getText().toString();
            if (isInputValid()) {
                submitPasswordChange();
            }

            break;
        default:
            break;
        }
    }

    /**
     * Returns true only when every check passes. The checks run in order, and the first one that
     * fails shows its toast and stops the rest. Length and equality use trimmed text, and the new
     * password must have 6 to 20 characters after trimming. Example: "abc123 " trims to 6
     * characters and matches a confirmation of "abc123".
     */
    private boolean isInputValid() {
        boolean isEmpty = false;
        if (oldPassword == null || "".equals(oldPassword.trim())) {
            showCustomToast("原密码不能为空");
        } else if (newPassword == null || "".equals(newPassword.trim())) {
            showCustomToast("新密码不能为空");
        } else if (newPassword.trim().length() < 6 || newPassword.trim().length() > 20) {
            showCustomToast("新密码长度至少6位");
        } else if (!newPassword.trim().equals(confirmPassword.trim())) {
            showCustomToast("两次密码输入不一致");
        } else {
            isEmpty = true;
        }

        return isEmpty;
    }

    private void submitPasswordChange() {

        // The hashes are taken from the untrimmed strings, so spaces that validation ignored are
        // part of what is sent. The loading dialog opens when the subscription starts, and
        // doOnTerminate closes it after either completion or error.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).editUserPassword(self.getUid() + "", Md5Util.md5(oldPassword), Md5Util.md5(newPassword))
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadingDialog("修改中...");
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissLoadingDialog();
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResult((BaseModule) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any error only shows a toast, and the screen stays open so the user can submit
                // again.
                showCustomToast("密码修改失败，请稍后重试");
            }

            // The success dialog appears only when isCorrectRet accepts the response and the
            // activity is not already finishing; otherwise this handler shows nothing itself.
            public void handleResult(BaseModule module) {
                if (isCorrectRet(module) && !UserPasswordActivity.this.isFinishing()) {
                    new CustomAlertDialog(UserPasswordActivity.this).centerMessage().setMessage("密码修改成功")
                            .setNegButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * Left empty because this screen's request goes through Retrofit, not through the tag-based
     * reply path.
     */
    @Override
    protected void onDataRecv(JSONObject jsonObj, int tag) {

    }

    /**
     * Umeng session tracking, paired with the onPause call below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
