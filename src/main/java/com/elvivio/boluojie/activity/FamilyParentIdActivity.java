/*
 * Lets the user view or set the id of their family-head recommender. init picks one of three
 * layouts from the cached user info: the existing parent id, the no-parent layout with the
 * title-bar submit button, or editableParentLayout when the edit flag is false. Submitting takes
 * two steps: lookUpParentId fetches the entered user's nickname and shows it in a confirm dialog,
 * and only confirming there calls submitParentUid, which caches the id and closes the screen. Both
 * requests show a loading dialog while they run.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.UserInfoModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class FamilyParentIdActivity extends BaseActivity implements View.OnClickListener {
    private EditText parentIdEditText;
    private TextView parentIdView;
    private TextView contactView;
    private LinearLayout noParentLayout;
    private LinearLayout yesParentLayout;
    private LinearLayout editableParentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parentid);
        initTitle(getResources().getStringArray(R.array.family_parentid_activity_title));
        // initViews must run before initEvents and init, which use the views it looks up.
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        parentIdEditText = (EditText) findViewById(R.id.ed_parentid);
        parentIdView = (TextView) findViewById(R.id.tv_parentid);
        contactView = (TextView) findViewById(R.id.tv_contact);
        noParentLayout = (LinearLayout) findViewById(R.id.linear_no);
        yesParentLayout = (LinearLayout) findViewById(R.id.linear_yes);
        editableParentLayout = (LinearLayout) findViewById(R.id.linear_parent_editable);
    }

    @Override
    protected void initEvents() {
        // mTvTitleRight is the inherited title-bar view, which acts as the submit button on this
        // screen.
        mTvTitleRight.setOnClickListener(this);
        contactView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // A parent counts as set only when parent_uid is non-empty and not "0"; then the id is
        // shown read-only and the submit button is hidden. Otherwise the judge flag decides: true
        // shows the no-parent layout with the submit button, and false shows editableParentLayout
        // with the button hidden.
        if (!TextUtils.isEmpty(mApplication.mUserInfo.getFamily().getParent_uid()) && !mApplication.mUserInfo.getFamily().getParent_uid().equals("0")) {
            mTvTitleRight.setVisibility(View.GONE);
            parentIdView.setText(mApplication.mUserInfo.getFamily().getParent_uid());
            yesParentLayout.setVisibility(View.VISIBLE);
        } else {
            AppLogger.logInfo("parent_uid:" + mApplication.mUserInfo.getJudge().isEdit_family_parent_uid());
            if (mApplication.mUserInfo.getJudge().isEdit_family_parent_uid()) {
                mTvTitleRight.setVisibility(View.VISIBLE);
                noParentLayout.setVisibility(View.VISIBLE);
            } else {
                editableParentLayout.setVisibility(View.VISIBLE);
                mTvTitleRight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_title_right:
                // Validation runs before any network call; a valid id only starts the lookup, not
                // the submit.
                if (checkParentIdInput()) {
                    lookUpParentId();
                }
                break;
            case R.id.tv_contact:
                Intent intent = new Intent(FamilyParentIdActivity.this, WebActivity.class);
                intent.putExtra("url", UrlUtil.getUrl(mApplication, 8));
                startActivityForResult(intent, 62);
                break;
        }
    }

    private void lookUpParentId() {
        // Looks up the entered id so its nickname can be confirmed before anything is saved.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .getInfo(parentIdEditText.getText().toString()).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // doOnSubscribe shows the loading dialog when the request starts; the
                // doOnTerminate below hides it after either success or error.
                showLoadingDialog("正在获取数据");
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
            @Override
            public void call() {
                dismissLoadingDialog();
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfoModule>() {
            @Override
            public void onError(Throwable e) {
                showCustomToast("获取数据失败,请检查网络后重试");
            }

            @Override
            public void onNext(UserInfoModule userInfoModule) {
                handleUserInfoResult(userInfoModule);
            }

            @Override
            public void onCompleted() {

            }

            public void handleUserInfoResult(UserInfoModule result) {

                // isFinishing keeps a dialog from being shown on an activity that is closing,
                // which Android would reject with a bad-token error; a result failing isCorrectRet
                // shows no confirm dialog.
                if (isCorrectRet(result) && !isFinishing()) {
                    new CustomAlertDialog(FamilyParentIdActivity.this)
                            .centerMessage().setTitle("家族长推荐人昵称").setMessage(result.getInfo().getNickname()).setPosButton("提交", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only this confirm button submits; cancel does nothing further.
                            submitParentUid();
                        }
                    }).setNegButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            }
        });
    }

    private void submitParentUid() {
        // Sends the current user's uid together with the entered parent id.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .editUserFamilyParentUid( self.getUid() + "", parentIdEditText.getText().toString())
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("提交中");
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseModule>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showCustomToast("提交失败,请检查网络后重试");
                    }

                    @Override
                    public void onNext(BaseModule result) {
                        handleBindResult(result);
                    }

                    public void handleBindResult(BaseModule result) {
                        if (isCorrectRet(result)) {
                            // On success the id is cached in Prefs under "user_family_parent_uid"
                            // and the screen closes; a result failing isCorrectRet keeps the
                            // screen open.
                            Prefs.putString("user_family_parent_uid", parentIdEditText.getText().toString());
                            finish();
                        }
                    }
                });
    }

    private boolean checkParentIdInput() {
        // Rejects an id that is blank after trimming, then one equal to the user's own uid; e.g.
        // with own uid 1001, entering 1001 shows a toast and returns false.
        if (TextUtils.isEmpty(parentIdEditText.getText().toString().trim())) {
            showCustomToast("请填写Id号");
            return false;
        } else if (TextUtils.equals(parentIdEditText.getText().toString(), self.getUid() + "")) {
            showCustomToast("不能选择自己作为家族长推荐人!");
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs its onResume and onPause calls paired for each activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
