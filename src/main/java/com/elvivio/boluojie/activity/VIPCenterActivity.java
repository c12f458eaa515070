/*
 * Lets the user buy a VIP plan. It lists the preloaded recharge plans in a grid, lets one be
 * selected, and pays for it through WeChat or Alipay, depending on which payment icon was tapped
 * last. It shows the current VIP state from the user's role id and offers a share-to-WeChat path
 * whose success requests a trial VIP from the server. It reacts to payment and phone-binding
 * events on the shared event bus, which it joins in onCreate and leaves in onDestroy. Server
 * replies arrive in onDataRecv, which replaces the app-wide user info with the returned self
 * object.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.VipRechargeAdapter;
import com.elvivio.boluojie.common.ActionDispatcher;
import com.elvivio.boluojie.entity.ItemEntity;
import com.elvivio.boluojie.entity.RechargeVip;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.StatusHolder;
import com.elvivio.boluojie.event.ToggleHolder;
import com.elvivio.boluojie.login.PaymentHelper;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.NoScrollGridView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class VIPCenterActivity extends BaseActivity {
    private TextView selectMoneyText;
    private TextView outdateText;
    private LinearLayout dateLayout;

    // 充VIP
    private NoScrollGridView gridView;
    private View moreView;
    private ImageView wechatCheck;
    private ImageView alipayCheck;
    private Button rechargeButton;
    private VipRechargeAdapter vipAdapter;
    private TextView contactText;
    private ImageView vipImage;
    /**
     * Chosen payment channel: 1 for WeChat, 2 for Alipay. init starts it at 1, and each check icon
     * switches it and dims the other icon to one fifth opacity.
     */
    private int payType;

    /**
     * msgUid and liveUid come from the launching intent, defaulting to 0, and are passed to both
     * payment calls; the getters below expose them.
     */
    private int msgUid;
    private int liveUid;
    /**
     * Request code for the trial-VIP request sent by tryVip; onDataRecv matches replies against
     * it.
     */
    private final int tryVipCode = 1001;
    private List<RechargeVip> vipList;
    /**
     * Pending two-second delay before the bind-phone screen opens. It is cancelled on pause and
     * whenever recharge is tapped again, so a leftover timer cannot open that screen later.
     */
    private Subscription timerSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // Registration must stay paired with the unregister in onDestroy; until then, the
        // Subscribe handlers below receive bus events.
        DefaultStatusHolder.getDefaultStatus().register(this);
        initTitle(getResources().getStringArray(R.array.vip_center_activity_title));

        initViews();
        init();
        initEvents();
    }

    @Override
    protected void initViews() {
        vipImage = (ImageView)findViewById(R.id.iv_pic_vip);
        selectMoneyText = (TextView) findViewById(R.id.tv_select_money);
        outdateText = (TextView) findViewById(R.id.tv_outdate);
        dateLayout = (LinearLayout) findViewById(R.id.ll_vip_date);

        gridView = (NoScrollGridView) findViewById(R.id.lv_rechargeVip);
        moreView = findViewById(R.id.ll_vip_more);
        wechatCheck = (ImageView) findViewById(R.id.iv_selected_wchatpay);
        alipayCheck = (ImageView) findViewById(R.id.iv_selected_alipay);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        contactText = (TextView)findViewById(R.id.tv_contact);
    }

    @Override
    protected void initEvents() {
        // first bar entry that carries parameters, or null
        String firstParameters = null;
        // The preloaded bar list is iterated directly, so it must be non-null when the screen
        // opens.
        for (ItemEntity itemEntity : mApplication.mPreload.getBar_vip()) {
            if (!StringUtils.isBlank(itemEntity.getParameters())) {
                firstParameters = itemEntity.getParameters();
                break;
            }
        }
        // The value is copied into a final local so the listener can capture it. With no entry
        // carrying parameters, tapping the more-view shares the VIP page to WeChat; a share done
        // asks for the trial (onActivityResult 57).
        final String parameters = firstParameters;
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isBlank(parameters)) {
                    ActionDispatcher.dispatch(VIPCenterActivity.this, parameters, mApplication);
                } else {
                    startActivityForResult(new Intent(VIPCenterActivity.this,
                            com.elvivio.boluojie.wxapi.WXEntryActivity.class).putExtra("issharetovip", true), 57);
                }

            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection lives in the adapter, and the recharge button reads it back from
                // there to pick the plan; notifyDataSetChanged makes the grid redraw with the new
                // selection.
                vipAdapter.setSelectedPosition(i);
                vipAdapter.notifyDataSetChanged();
            }
        });
        wechatCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 1;
                alipayCheck.setAlpha(1 / 5f);
                wechatCheck.setAlpha(1f);
            }
        });
        alipayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                alipayCheck.setAlpha(1f);
                wechatCheck.setAlpha(1 / 5f);
            }
        });


        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A timer left from an earlier successful payment is cancelled first, so the
                // bind-phone screen cannot open over a new payment.
                if (timerSubscription != null && !timerSubscription.isUnsubscribed())
                    timerSubscription.unsubscribe();
                // An empty list means no paid plan was preloaded; without this check, vipList.get
                // would throw.
                if (vipList == null || vipList.size() == 0) {
                    MessageUtils.showSnackbar(VIPCenterActivity.this, "充值信息出错，请重启应用");
                    return;
                }
                // The selected grid position indexes vipList directly, which works because the
                // adapter was built on the same list object. Both payment calls receive the plan
                // id, msgUid and liveUid; any payType other than 1 or 2 does nothing.
                if (payType == 1) {
                    WeixinManager.payWithWeixin(2, vipList.get(vipAdapter.getSelectedPosition()).getId(), 0, msgUid, liveUid,
                            VIPCenterActivity.this, 3);

                } else if (payType == 2) {
                    PaymentHelper.payOrder(2, vipList.get(vipAdapter.getSelectedPosition()).getId(), 0, msgUid, liveUid,
                            VIPCenterActivity.this);
                }

            }
        });
        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a web page whose address UrlUtil builds; request code 62 has no branch in
                // onActivityResult.
                Intent intent = new Intent(VIPCenterActivity.this,WebActivity.class);
                intent.putExtra("url", UrlUtil.getUrl(mApplication,8));
                startActivityForResult(intent,62);
            }


        });
    }

    @Override
    protected void init() {
        msgUid = getIntent().getIntExtra("msg_uid", 0);
        liveUid = getIntent().getIntExtra("live_uid", 0);
        // vipList must be built before the adapter, which is constructed on that same list.
        loadRechargeVips();
        vipAdapter = new VipRechargeAdapter(this, vipList);
        gridView.setAdapter(vipAdapter);
        payType = 1;
        alipayCheck.setAlpha(1 / 5f);
        wechatCheck.setAlpha(1f);
        // A role id of 2 shows the expiry row with getVip_off and the VIP picture, and hides the
        // amount hint. Any other role gets the opposite layout and the non-VIP picture.
        if (2 == mApplication.mUserInfo.getRole_id()) {
            dateLayout.setVisibility(View.VISIBLE);
            selectMoneyText.setVisibility(View.GONE);
            outdateText.setText(mApplication.mUserInfo.getVip_off() + " 到期");
            vipImage.setImageResource(R.drawable.pic_vip_yes);
        }else{
            dateLayout.setVisibility(View.GONE);
            selectMoneyText.setVisibility(View.VISIBLE);
            vipImage.setImageResource(R.drawable.pic_vip_no);
        }

    }


    /**
     * Removes only the first zero-fee plan from a copy of the list returned by getRecharge_vip. The break
     * right after remove stops the for-each from continuing over a changed list, which would throw
     * ConcurrentModificationException.
     */
    private void loadRechargeVips() {
        vipList = new java.util.ArrayList<RechargeVip>(mApplication.mPreload.getRecharge_vip());
        for (RechargeVip vip : vipList) {
            if (0 == vip.getFee()) {
                vipList.remove(vip);
                break;
            }
        }
    }

    @Subscribe
    public void onBindPhone(StatusHolder event) {
        if (event != null) {
            // 绑定手机
            if (event.getCount() == 3 && !isFinishing()) {
                new CustomAlertDialog(this).centerMessage()
                        .setTitle("绑定成功！您可以使用手机号" + event.getLabel() + "和对应的密码登录菠萝街直播")
                        .setPosButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
            }
        }
    }

    @Subscribe
    public void onShowToast(ToggleHolder event) {
        if (event.getMode() == 3) {
            if (event.getEnabled()) {
                MessageUtils.showSnackbar(this, "充值成功");
                startUserInfoActivity();
            } else {
                MessageUtils.showSnackbar(this, "充值失败");
            }
        }
    }

    public void startUserInfoActivity() {
        // Only a user with an empty username is sent on to binding. Observable.timer emits a
        // single 0L after two seconds and then completes, and onNext casts that value back to
        // Long.
        if (TextUtils.isEmpty(mApplication.mUserInfo.getUsername())) {
            timerSubscription = Observable.timer(2L, TimeUnit.SECONDS)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            openBindPhone((Long) o);
                        }

                        public void openBindPhone(Long tick) {
                            // The isUnsubscribed check covers a timer cancelled between emission
                            // and delivery; the started intent carries type 3.
                            if (!isUnsubscribed() && !isFinishing()) {
                                Intent intent = new Intent(VIPCenterActivity.this, BindPhoneActivity.class);
                                intent.putExtra("type", 3);
                                startActivity(intent);
                            }
                        }
                    });
        }
    }


    public int getMsgUid() {
        return msgUid;
    }

    public int getLiveUid() {
        return liveUid;
    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {
        switch (iCode) {
            case 9010:
                // Replies with code 9010 carry the refreshed user under "self"; the whole
                // app-level user object is replaced, not merged.
                mApplication.mUserInfo = gson.fromJson(JsonUtils.getString(jsonObj, "self"),
                        new TypeToken<UserInfo>() {
                        }.getType());
                break;
            case tryVipCode:
                mApplication.mUserInfo = gson.fromJson(JsonUtils.getString(jsonObj, "self"), new TypeToken<UserInfo>() {
                }.getType());
                new CustomAlertDialog(this).centerMessage().setTitle("试用成功！")
                        .setPosButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void tryVip() {
        // Posts id=1 to the trial endpoint; the reply comes back through onDataRecv under
        // tryVipCode.
        sendData("pay/try_vip", "id=1", tryVipCode, "数据处理中。。。");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logInfo("result" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The share result is read from the app-wide mWXErrCode rather than from data. Only
        // "success" triggers the trial request; any other value is ignored.
        if (requestCode == 57) {
            if (!TextUtils.isEmpty(mApplication.mWXErrCode)) {
                switch (mApplication.mWXErrCode) {
                    case "success":
                        AppLogger.logInfo("succes");
                        tryVip();
                        break;
                }
            }

        }

        // This check does not depend on requestCode: any returning activity that sets result code
        // 1001 with an extras code of "0" counts as a successful recharge, and getSelf is then
        // called.
        switch (resultCode) {
            case 1001:
                if (data != null) {
                    String str = data.getExtras().getString("code", "");
                    if ("0".equals(str)) {
                        MessageUtils.showSnackbar(this, "充值成功");
                        getSelf();
                    } else {
                        MessageUtils.showSnackbar(this, "充值失败，请重试");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DefaultStatusHolder.getDefaultStatus().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels the pending timer, so leaving the screen within two seconds of a
        // successful payment means the bind-phone screen is not opened.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed())
            timerSubscription.unsubscribe();
    }

}
