/*
 * Withdrawal form: it pre-fills the amount, Alipay account and name from the cached user info,
 * checks the input and submits it through the Retrofit UserApi on an RxJava chain. init runs on
 * create and again on every resume, so returning from the about page resets the fields to the
 * cached values. A successful reply replaces the cached user info and shows a dialog whose button
 * closes the screen. A failed call shows a toast.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class ConvertCash2Activity extends BaseActivity implements View.OnClickListener {

    private EditText moneyInput, alipayInput, nameInput;
    private Button rechargeButton;
    private TextView aboutCashLink;
    /**
     * Sent as the last argument of addExchange on every submission.
     */
    private final int type = 1;

    /**
     * 初始化页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_cash2);
        initTitle(new String[]{"", "提现", ""});
        initViews();
        initEvents();
        init();
    }

    @Override
    protected void initViews() {
        moneyInput = (EditText) findViewById(R.id.et_money);
        alipayInput = (EditText) findViewById(R.id.et_alipay);
        nameInput = (EditText) findViewById(R.id.et_name);
        rechargeButton = (Button) findViewById(R.id.bt_recharge);
        aboutCashLink = (TextView) findViewById(R.id.tv_about_cash);
    }

    @Override
    protected void initEvents() {
        rechargeButton.setOnClickListener(this);
        aboutCashLink.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The cast truncates the balance, e.g. 12.9 becomes "12".
        moneyInput.setText("" + (int) mApplication.mUserInfo.getRmb());
        alipayInput.setText(mApplication.mUserInfo.getExchange().getAlipay());
        nameInput.setText(mApplication.mUserInfo.getExchange().getName());
        AppLogger.logInfo("mEtAlipay=" + mApplication.mUserInfo.getExchange().getAlipay());
        AppLogger.logInfo("mEtName=" + mApplication.mUserInfo.getExchange().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after onCreate's own init, so the fields are filled twice on first start.
        // They are overwritten with cached values each time the screen comes back.
        init();
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
    }

    /**
     * 处理按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recharge:
                if (validateInput()) {
                    submitExchange();
                }
                break;
            case R.id.tv_about_cash:
                Intent mIntent = new Intent(this, WebActivity.class);
                mIntent.putExtra("url", UrlUtil.getUrl(mApplication, 7));
                mIntent.putExtra("title", "关于提现");
                // Request code 62 is not handled here; the about page is only shown.
                startActivityForResult(mIntent, 62);
                break;
            default:
                break;
        }
    }

    /**
     * @return boolean
     * @Description 校验输入数据的合法性该
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with its own toast: empty
        // amount, amount not above 0, empty Alipay account, then empty name.
        boolean ret = false;
        String strContent = moneyInput.getText().toString();
        if (TextUtils.isEmpty(strContent)) {
            MessageUtils.showToast(this, "请输入提现金额");
        } else if (parseAmount(strContent) <= 0) {
            MessageUtils.showToast(this, "提现金额必须大于0元");
        } else if (TextUtils.isEmpty(alipayInput.getText().toString())) {
            MessageUtils.showToast(this, "请输入支付宝");
        } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
            MessageUtils.showToast(this, "请输入姓名");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns 0 instead of throwing on unparsable text, and validateInput treats 0 as an invalid
     * amount.
     */
    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void submitExchange() {
        // The amount is sent as the raw text from the field, not the parsed number.
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addExchange(alipayInput.getText().toString(),
                nameInput.getText().toString(), moneyInput.getText().toString(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadingDialog("正在请求...");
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
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing error ends here with a generic toast, and the
                        // form keeps what was typed.
                        MessageUtils.showToast(ConvertCash2Activity.this, "请求失败，请稍后重试");
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to BaseSelfModule before it is handled.
                        handleExchangeResult((BaseSelfModule) o);
                    }

                    public void handleExchangeResult(BaseSelfModule selfModule) {
                        // If isCorrectRet rejects the reply, this method does nothing further and
                        // shows no dialog.
                        if (isCorrectRet(selfModule)) {
                            UserInfo userInfo = selfModule.getSelf();
                            String msg = selfModule.getMsg();
                            if (TextUtils.isEmpty(msg)) {
                                // The server's message is used when present; otherwise a fixed
                                // success text is shown.
                                msg = "兑换成功";
                            }
                            // The returned user replaces the cached one, so the next init reads
                            // the new balance and Alipay details.
                            mApplication.mUserInfo = userInfo;
                            new CustomAlertDialog(ConvertCash2Activity.this)
                                    .centerMessage()
                                    .setMessage(msg).
                                    setNegButton(getResources().getString(R.string.sure),
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // On success the screen closes only from this dialog
                                                    // button, not when the reply arrives.
                                                    finish();
                                                }
                                            }).show();
                        }
                    }
                });
    }
}
