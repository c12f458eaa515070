package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.activity.VIPCenterActivity;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.BackendServer;

/** The wallet: recharge and VIP (paid only when a test says so), orders, earnings, exchange. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private BackendServer server;
    private int uid;

    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.signIn(server, "13800000021", "secret1", "小钱");
        uid = BaseApplication.getInstance().mUserInfo.getUid();
    }

    @After
    public void stopBackend() {
        PayTask.RESULT_STATUS = "6001";
        server.stop();
    }

    private RechargeActivity openRecharge(ActivityController<RechargeActivity> controller) throws Exception {
        final RechargeActivity recharge = controller.setup().get();
        final GridView grid = (GridView) recharge.findViewById(R.id.lv_rechargeVip);
        AppHost.waitFor("recharge options", () -> grid.getAdapter().getCount() == 3);
        return recharge;
    }

    @Test
    public void rechargeCreatesAnOrderThatStaysUnpaid() throws Exception {
        RechargeActivity recharge = openRecharge(Robolectric.buildActivity(RechargeActivity.class));
        GridView grid = (GridView) recharge.findViewById(R.id.lv_rechargeVip);
        assertTrue(AppHost.shows(recharge, "￥30"));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppHost.click(recharge, R.id.iv_selected_alipay);
        AppHost.click(recharge, R.id.btn_recharge);
        AppHost.waitFor("payment answer", () -> AppHost.shows(recharge, "支付失败"));
        List<Integer> orders = server.ordersOf(uid);
        assertEquals(1, orders.size());
        assertEquals(0, server.goldOf(uid));
        assertEquals("0", ((TextView) recharge.findViewById(R.id.tv_gold)).getText().toString());
    }

    @Test
    public void aConfirmedPaymentShowsTheNewGoldOnReturn() throws Exception {
        PayTask.RESULT_STATUS = "9000";
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class);
        RechargeActivity recharge = openRecharge(controller);
        AppHost.click(recharge, R.id.iv_selected_alipay);
        AppHost.click(recharge, R.id.btn_recharge);
        AppHost.waitFor("payment answer", () -> AppHost.shows(recharge, "支付成功"));
        assertTrue(server.confirmPayment(server.ordersOf(uid).get(0)));
        controller.pause().resume();
        TextView gold = (TextView) recharge.findViewById(R.id.tv_gold);
        AppHost.waitFor("new gold", () -> "60".equals(gold.getText().toString()));
    }

    @Test
    public void vipPlansListAndBuyingWithWeChatStaysUnpaid() throws Exception {
        RechargeActivity recharge = openRecharge(Robolectric.buildActivity(RechargeActivity.class));
        AppHost.click(recharge, R.id.linear_vip);
        VIPCenterActivity vip = AppHost.next(recharge, VIPCenterActivity.class);
        GridView plans = (GridView) vip.findViewById(R.id.lv_rechargeVip);
        assertEquals(2, plans.getAdapter().getCount());
        assertTrue(AppHost.shows(vip, "3个月"));
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        AppHost.click(vip, R.id.iv_selected_wchatpay);
        AppHost.click(vip, R.id.btn_recharge);
        AppHost.next(vip, WXPayEntryActivity.class);
        AppHost.waitFor("payment answer", () -> AppHost.shows(vip, "充值失败"));
        assertEquals(1, server.ordersOf(uid).size());
        JsonObject self = AppHost.call(server, "user/get_self", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonObject("self");
        assertEquals(0, self.get("role_id").getAsInt());
    }
}
