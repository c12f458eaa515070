/*
 * Lets the user view or set the id of a parent (referrer) user. init shows one of three layouts
 * based on the user's current parent_uid and the edit flag in the application's user info. Setting
 * a parent runs in two steps: the title-right button validates the input and looks up that id's
 * user info. Confirming the nickname dialog then submits the id, saves it to Prefs and closes the
 * screen. Both network calls run on the io scheduler, with results handled on the main thread
 * while a loading dialog is shown.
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

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ParentIdActivity extends BaseActivity implements View.OnClickListener{
    private EditText parentIdInput;
    private TextView currentParentIdView;
    private LinearLayout noParentLayout;
    private LinearLayout hasParentLayout;
    private LinearLayout editableParentLayout;
    private TextView contactView;
    /**
     * searchRequestCode and submitRequestCode are not passed to either request; the Retrofit calls
     * report through their own subscribers.
     */
    private final int searchRequestCode = 4;
    private final int submitRequestCode = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parentid);
        initTitle(getResources().getStringArray(R.array.parentid_activity_title));
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        parentIdInput = (EditText)findViewById(R.id.ed_parentid);
        currentParentIdView = (TextView)findViewById(R.id.tv_parentid);
        contactView = (TextView)findViewById(R.id.tv_contact);
        noParentLayout = (LinearLayout)findViewById(R.id.linear_no);
        hasParentLayout = (LinearLayout)findViewById(R.id.linear_yes);
        editableParentLayout = (LinearLayout)findViewById(R.id.linear_parent_editable);
    }

    @Override
    protected void initEvents() {
        mTvTitleRight.setOnClickListener(this);
        contactView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // An empty parent_uid and "0" both count as no parent. In that case isEdit_parent_uid
        // decides whether the input and the title-right action are shown.
        if(!TextUtils.isEmpty(self.getParent_uid()) && !self.getParent_uid().equals("0")){
            mTvTitleRight.setVisibility(View.GONE);
            currentParentIdView.setText(self.getParent_uid());
            hasParentLayout.setVisibility(View.VISIBLE);
        }else {
            AppLogger.logInfo("parent_uid:" + mApplication.mUserInfo.getJudge().isEdit_parent_uid());
            if (mApplication.mUserInfo.getJudge().isEdit_parent_uid()) {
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title_right:
                // The lookup starts only after validateInput accepts the text.
                if(validateInput()){
                    lookUpParentId();
                }
                break;
            case R.id.tv_contact:
                Intent intent = new Intent(ParentIdActivity.this,
                        WebActivity.class);
                // The contact screen opens in WebActivity with a URL built by UrlUtil from the
                // application.
                intent.putExtra("url", UrlUtil.buildUrl(mApplication, 8));
                startActivityForResult(intent, 62);
                break;
        }
    }

    private void lookUpParentId() {
        // The trimmed input is the id looked up. The loading dialog is shown when the call is
        // subscribed, and it is dismissed by doOnTerminate on both success and error.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getInfo(parentIdInput.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("正在获取数据");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse errors show one generic retry toast; no dialog is
                        // shown.
                        showCustomToast("获取数据失败,请稍后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is raw, so each item is cast to UserInfoModule here.
                        handleUserInfo((UserInfoModule)o);
                    }

                    public void handleUserInfo(UserInfoModule userInfoModule){
                        // The confirmation dialog appears only when isCorrectRet accepts the
                        // response and the activity is not finishing, so no dialog is shown on a
                        // screen being closed.
                        if(isCorrectRet(userInfoModule)){
                            if(!isFinishing()){
                                CustomAlertDialog alertDialog = new CustomAlertDialog(ParentIdActivity.this);
                                alertDialog.centerMessage().setTitle("推荐人昵称").setMessage(userInfoModule.getInfo().getNickname()).setPosButton("提交", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // submitParent reads the input again when clicked, so text
                                        // edited after the lookup is what gets submitted.
                                        submitParent();
                                    }
                                }).setNegButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                            }
                        }
                    }
                });
    }

    private void submitParent(){
        // Sends the user's own uid with the trimmed input id, using the same loading-dialog and
        // main-thread pattern as the lookup.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).editUserParentUid(""+self.getUid(), parentIdInput.getText().toString().trim())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("提交中");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showCustomToast("提交失败,请稍后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSubmitResult((BaseModule)o);
                    }

                    public void handleSubmitResult(BaseModule baseModule){
                        if(isCorrectRet(baseModule)){
                            // The new parent id is saved to Prefs and the screen closes only when
                            // isCorrectRet accepts the reply.
                            Prefs.putString("user_parent_uid", parentIdInput.getText().toString().trim());
                            finish();
                        }
                    }
                });
    }

    private boolean validateInput(){
        // Blank or whitespace-only input is rejected before any request is sent.
        if(TextUtils.isEmpty(parentIdInput.getText().toString().trim())){
            showCustomToast("请填写Id号");
            return false;
        }
        // Compared trimmed against the user's own uid as a string.
        if(TextUtils.equals(parentIdInput.getText().toString().trim(), "" + self.getUid())){
            showCustomToast("不能选择自己作为推荐人!");
            return false;
        }
        return true;
    }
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
