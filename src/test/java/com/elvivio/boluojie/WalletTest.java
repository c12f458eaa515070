/*
 * Drives the wallet screens under Robolectric against a local backend and checks both what they
 * show and what the server records: orders, gold, credits and role. Before each test the backend
 * starts and one account signs in, and its uid keys the server queries. Payments pass through
 * PayTask, whose static result status is put back after every test, so orders stay unpaid unless a
 * test confirms one on the server. A second account's gifts supply credits. Screens that fill from
 * the backend are polled with AppHost.waitFor rather than checked at once.
 */
package com.elvivio.boluojie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elvivio.boluojie.activity.ConvertCash2Activity;
import com.elvivio.boluojie.activity.ConvertCashActivity;
import com.elvivio.boluojie.activity.CreditActivity;
import com.elvivio.boluojie.activity.GoldRechargeActivity;
import com.elvivio.boluojie.activity.GoldRechargeRecordActivity;
import com.elvivio.boluojie.activity.OrdersActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.BackendServer;

/** The wallet: recharge and VIP (paid only when a test says so), orders, earnings, exchange. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static final String PHONE = "13800000021";
    private static final String PASSWORD = "secret1";
    private BackendServer server;
    /**
     * Read from the application's user info once signIn has finished, and used by ordersOf, goldOf
     * and the gift target.
     */
    private int uid;

    @Before
    public void signIn() throws Exception {
        server = StartExample.startBackend();
        AppHost.signIn(server, PHONE, PASSWORD, "小钱");
        uid = BaseApplication.getInstance().mUserInfo.getUid();
    }

    @After
    public void stopBackend() {
        // RESULT_STATUS is static and would outlive the test, so a test that sets 9000 must not
        // leak it; 6001 is the status under which the recharge screen answers 支付失败.
        PayTask.RESULT_STATUS = "6001";
        server.stop();
    }

    /**
     * The three recharge options arrive from the backend after setup, so the grid is polled for
     * them. Callers pass in the controller when they later need to pause and resume the screen.
     */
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
        // Row 1 is paid by Alipay under status 6001, so the screen answers 支付失败; the server keeps
        // one order, and gold stays 0 both on the server and on screen.
        AppHost.touchRow(grid, 1);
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
        // Under 9000 the screen answers 支付成功, but gold changes only once the server confirms the
        // order, and the screen shows it after a pause and resume. No row is touched, so the
        // default option is paid: its order reads 充值 6 元 in ordersAndEarningsAreListed, and the
        // gold expected here is 60.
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
        // The VIP center lists two plans. Row 1 paid through WeChat opens WXPayEntryActivity,
        // which answers 充值失败, leaving one order and role_id 0 on the server.
        assertEquals(2, plans.getAdapter().getCount());
        assertTrue(AppHost.shows(vip, "3个月, 优惠￥10.0"));
        AppHost.touchRow(plans, 1);
        AppHost.click(vip, R.id.iv_selected_wchatpay);
        AppHost.click(vip, R.id.btn_recharge);
        AppHost.next(vip, WXPayEntryActivity.class);
        AppHost.waitFor("payment answer", () -> AppHost.shows(vip, "充值失败"));
        assertEquals(1, server.ordersOf(uid).size());
        JsonObject self = AppHost.call(server, "user/get_self", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonObject("self");
        assertEquals(0, self.get("role_id").getAsInt());
    }

    /** Another account sends the signed-in one number lollipops (10 credits each). */
    private String giftsFromAnother(int number) throws Exception {
        // The second account is given exactly the gold the gifts cost, 10 per lollipop, so 15
        // gifts cost 150 gold and give the signed-in account 150 credits. The returned name is
        // what the receiving screens show for the sender.
        JsonObject other = AppHost.account(server, "13800000022", "secret2", "阿富");
        server.addGold(other.get("uid").getAsInt(), 10 * number);
        AppHost.call(server, "user/add_dealing", other.get("token").getAsString(), "to_uid", String.valueOf(uid),
                "gift_id", "2", "gift_number", String.valueOf(number));
        return "阿富";
    }

    @Test
    public void ordersAndEarningsAreListed() throws Exception {
        String sender = giftsFromAnother(3);
        RechargeActivity recharge = openRecharge(Robolectric.buildActivity(RechargeActivity.class));
        AppHost.click(recharge, R.id.btn_recharge);
        // WeChat's payment screen opens over the recharge screen once the order is made, and closes on its answer
        assertTrue(AppHost.next(recharge, WXPayEntryActivity.class).isFinishing());
        // The title's right button opens the order list. Once focus is given by hand, the unpaid
        // order from above appears as 充值 6 元, 未付款.
        AppHost.click(recharge, R.id.tv_title_right);
        OrdersActivity orders = AppHost.next(recharge, OrdersActivity.class);
        orders.onWindowFocusChanged(true);
        AppHost.waitFor("order row", () -> AppHost.shows(orders, "充值 6 元"));
        assertTrue(AppHost.shows(orders, "未付款"));

        // The extras "to" and "30" open the credit history directly. Its row names the sender with
        // 棒棒糖X3 and +30魅力, which is three gifts at 10 credits each, and 我的魅力值 marks it as the
        // user's own.
        Intent intent = new Intent().putExtra("type", "to").putExtra("value", "30");
        CreditActivity credits = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
        credits.onWindowFocusChanged(true);
        AppHost.waitFor("gift row", () -> AppHost.shows(credits, sender));
        assertTrue(AppHost.shows(credits, "棒棒糖X3"));
        assertTrue(AppHost.shows(credits, "+30魅力"));
        assertTrue(AppHost.shows(credits, "我的魅力值"));
    }

    /** My charm history, from my page, lists my gifts as mine; the sender's, opened from its row, is withheld. */
    @Test
    public void onlyMyOwnGiftHistoryIsListed() throws Exception {
        String sender = giftsFromAnother(1);
        // Logging in again through the login screen returns the home activity; the credit entry on
        // its my tab appears only after the tab is clicked.
        android.app.Activity main = AppHost.logIn(PHONE, PASSWORD);
        AppHost.click(main, R.id.rb_button_my);
        AppHost.waitFor("my page", () -> main.findViewById(R.id.linear_credit) != null);
        AppHost.clickText(main.getWindow().getDecorView(), "知道了"); // the one-time guide over 我的
        AppHost.click(main, R.id.linear_credit);
        CreditActivity mine = AppHost.next(main, CreditActivity.class);
        mine.onWindowFocusChanged(true);
        AppHost.waitFor("my history", () -> AppHost.shows(mine, sender) && AppHost.shows(mine, "我的魅力值"));
        // Tapping the sender's row opens that account's profile. From there, its credit history
        // shows 明细不公开 and lacks the 我的魅力值 header seen on the user's own.
        AppHost.touch(AppHost.rowWithText((android.widget.ListView) mine.findViewById(R.id.lv_credit), sender));
        android.app.Activity profile = AppHost.next(mine, com.elvivio.boluojie.activity.UserInfoActivity.class);
        AppHost.waitFor("the sender's profile", () -> AppHost.shows(profile, sender));
        AppHost.click(profile, R.id.ll_credit);
        CreditActivity theirs = AppHost.next(profile, CreditActivity.class);
        theirs.onWindowFocusChanged(true);
        AppHost.waitFor("the sender's history withheld", () -> AppHost.shows(theirs, "明细不公开"));
        assertTrue(!AppHost.shows(theirs, "我的魅力值"));
    }

    @Test
    public void creditsTurnIntoGoldUntilTheyRunShort() throws Exception {
        // Fifteen gifts give 150 credits. The first exchange option turns 100 of them into 100
        // gold, leaving 50. The second is then refused with 积分不足, and gold stays at 100.
        giftsFromAnother(15);
        ConvertCashActivity earnings = Robolectric.buildActivity(ConvertCashActivity.class).setup().get();
        AppHost.click(earnings, R.id.bt_recharge);
        GoldRechargeActivity exchange = AppHost.next(earnings, GoldRechargeActivity.class);
        // The exchange buttons and the gold and credit fields are found by id across the whole
        // window, taking the first match for each field.
        List<View> buttons = AppHost.all(exchange.getWindow().getDecorView(), R.id.tv_recharge);
        assertEquals(2, buttons.size());
        AppHost.touch(buttons.get(0));
        AppHost.waitFor("exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, server.goldOf(uid));
        TextView gold = (TextView) AppHost.all(exchange.getWindow().getDecorView(), R.id.tv_gold).get(0);
        TextView left = (TextView) AppHost.all(exchange.getWindow().getDecorView(), R.id.tv_credit).get(0);
        assertEquals("100", gold.getText().toString());
        assertEquals("50", left.getText().toString());

        AppHost.touch(buttons.get(1));
        AppHost.waitFor("refusal", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "积分不足"));
        assertEquals(100, server.goldOf(uid));
        // The refusal dialog is closed and the exchange screen backed out of. Then the earnings
        // screen's title button opens the records, which show the 100 credits spent as -100魅力.
        AppHost.clickInDialog("确定");
        AppHost.back(exchange.getWindow().getDecorView());

        AppHost.click(earnings, R.id.tv_title_right);
        GoldRechargeRecordActivity records = AppHost.next(earnings, GoldRechargeRecordActivity.class);
        records.onWindowFocusChanged(true);
        AppHost.waitFor("exchange record", () -> AppHost.shows(records, "-100魅力"));
    }

    @Test
    public void withdrawalNeedsOneYuanThenWaitsForThePayout() throws Exception {
        // With no credits yet, the cash button is refused on the same screen with 满1元才能提现.
        ConvertCashActivity empty = Robolectric.buildActivity(ConvertCashActivity.class).setup().get();
        AppHost.click(empty, R.id.bt_cash);
        AppHost.waitFor("refusal", () -> AppHost.shows(empty, "满1元才能提现"));

        giftsFromAnother(15);
        // After the fresh login, the earnings screen reads the 150 credits as 1.5, so 100 credits
        // make one yuan.
        AppHost.logIn(PHONE, PASSWORD);
        ConvertCashActivity earnings = Robolectric.buildActivity(ConvertCashActivity.class).setup().get();
        assertEquals("1.5", ((TextView) earnings.findViewById(R.id.tv_convertMoney)).getText().toString());
        AppHost.click(earnings, R.id.bt_cash);
        ConvertCash2Activity cash = AppHost.next(earnings, ConvertCash2Activity.class);
        // The amount is prefilled with the whole yuan, 1. Submitting it leaves 50 credits on the
        // server (150 − 100) and stores the Alipay account from the form under exchange.
        assertEquals("1", ((EditText) cash.findViewById(R.id.et_money)).getText().toString());
        ((EditText) cash.findViewById(R.id.et_alipay)).setText("xiaoqian@example.com");
        ((EditText) cash.findViewById(R.id.et_name)).setText("王小钱");
        AppHost.click(cash, R.id.bt_recharge);
        AppHost.waitFor("answer", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提现申请已提交"));
        JsonObject self = AppHost.call(server, "user/get_self", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonObject("self");
        assertEquals(50, self.get("sum_credits").getAsInt());
        assertEquals("xiaoqian@example.com", self.getAsJsonObject("exchange").get("alipay").getAsString());
    }

    @Test
    public void aWithdrawalOfJustAPointIsRefused() throws Exception {
        giftsFromAnother(15);
        AppHost.logIn(PHONE, PASSWORD);
        ConvertCashActivity earnings = Robolectric.buildActivity(ConvertCashActivity.class).setup().get();
        AppHost.click(earnings, R.id.bt_cash);
        ConvertCash2Activity cash = AppHost.next(earnings, ConvertCash2Activity.class);
        // An amount of only a dot is refused with a toast, and the server still holds all 150
        // credits.
        AppHost.type(cash.getWindow().getDecorView(), R.id.et_money, ".");
        AppHost.type(cash.getWindow().getDecorView(), R.id.et_alipay, "xiaoqian@example.com");
        AppHost.type(cash.getWindow().getDecorView(), R.id.et_name, "王小钱");
        AppHost.click(cash, R.id.bt_recharge);
        assertEquals("提现金额必须大于0元", AppHost.toastText());
        assertEquals(150, AppHost.call(server, "user/get_self", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonObject("self").get("sum_credits").getAsInt());
    }

    /** The text's nearest view that takes clicks, on the page's view. */
    private static View tappable(android.support.v4.app.Fragment page, String text) {
        // Starts at the view holding the text and climbs its parents until one has a click
        // listener. It returns null while the text is not yet shown, so waitFor can poll it.
        View view = AppHost.viewWithText(page.getView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aCarBoughtFromMyPageIsUsedAndADearerOneWantsGold() throws Exception {
        // 150 gold covers the 100-gold car and leaves 50, which is short of the 5000 one.
        server.addGold(uid, 150);
        android.app.Activity main = AppHost.logIn(PHONE, PASSWORD);
        AppHost.click(main, R.id.rb_button_my);
        AppHost.waitFor("my page", () -> main.findViewById(R.id.include_3) != null);
        AppHost.clickText(main.getWindow().getDecorView(), "知道了"); // the one-time guide over 我的
        AppHost.click(main, R.id.include_3);
        com.elvivio.boluojie.activity.CarCenterActivity cars =
                AppHost.next(main, com.elvivio.boluojie.activity.CarCenterActivity.class);
        // As the waits below use them, page 0 is the shop and page 1 the owned cars.
        List<android.support.v4.app.Fragment> pages = cars.getSupportFragmentManager().getFragments();
        AppHost.waitFor("the shop", () -> AppHost.hasText(pages.get(0).getView(), "小毛驴"));
        // The buy button shares a parent with the car's name, so it is found from that parent.
        AppHost.touch(((View) AppHost.viewWithText(pages.get(0).getView(), "小毛驴").getParent()).findViewById(R.id.bt_buy));
        AppHost.waitFor("the prices", () -> AppHost.dialogText().contains("100金币"));
        // The 100金币 option in the price dialog buys the car; the 购买成功 toast and the server's 50
        // gold confirm it.
        AppHost.clickInDialog("100金币");
        AppHost.waitFor("the purchase", () -> "购买成功".equals(AppHost.toastText()));
        assertEquals(50, server.goldOf(uid));
        AppHost.waitFor("the car owned", () -> tappable(pages.get(1), "使用") != null);
        AppHost.touch(tappable(pages.get(1), "使用"));
        AppHost.waitFor("the car in use", () -> AppHost.hasText(pages.get(1).getView(), "剩余"));

        AppHost.touch(((View) AppHost.viewWithText(pages.get(0).getView(), "法拉利").getParent()).findViewById(R.id.bt_buy));
        AppHost.waitFor("the prices", () -> AppHost.dialogText().contains("5000金币"));
        AppHost.clickInDialog("5000金币");
        // Choosing 5000 with only 50 gold leaves a 金币不足 dialog and takes nothing.
        assertTrue(AppHost.dialogText().contains("金币不足"));
        assertEquals(50, server.goldOf(uid));
    }

    /** Shares the VIP page to WeChat from the VIP center, as the user does; the share is reported done. */
    private static void shareForTrial(VIPCenterActivity vip) throws Exception {
        // The share intent started by ll_vip_more is run in a WXEntryActivity built from it, and
        // that activity answers the share.
        AppHost.click(vip, R.id.ll_vip_more);
        Intent share = AppHost.nextIntent(com.elvivio.boluojie.wxapi.WXEntryActivity.class);
        Robolectric.buildActivity(com.elvivio.boluojie.wxapi.WXEntryActivity.class, share).setup();
        AppHost.next(vip, com.elvivio.boluojie.wxapi.WXEntryActivity.class);
        // the share's answer started WXEntryActivity too (by the same filter), so the result goes by its code
        org.robolectric.Shadows.shadowOf(vip).callOnActivityResult(57, android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void theVipTrialIsGrantedOnceAfterASharing() throws Exception {
        RechargeActivity recharge = openRecharge(Robolectric.buildActivity(RechargeActivity.class));
        AppHost.click(recharge, R.id.linear_vip);
        VIPCenterActivity vip = AppHost.next(recharge, VIPCenterActivity.class);
        shareForTrial(vip);
        // The first share grants the trial: the dialog says 试用成功 and the local user's role_id
        // becomes 2. After the dialog is dismissed, a second share is refused with 您已试用过VIP, and
        // either a toast or a dialog counts.
        AppHost.waitFor("the trial", () -> AppHost.dialogText().contains("试用成功"));
        assertEquals(2, BaseApplication.getInstance().mUserInfo.getRole_id());

        ShadowDialog.getLatestDialog().dismiss();
        shareForTrial(vip);
        AppHost.waitFor("the refusal", () -> AppHost.toastText().contains("您已试用过VIP")
                || AppHost.dialogText().contains("您已试用过VIP"));
    }

    @Test
    public void aVipInviteIsPaidThroughTheChosenChannelAndStaysUnpaid() throws Exception {
        Intent invite = new Intent().putExtra("uid", uid).putExtra("vip_id", 2);
        android.app.Activity offer = Robolectric.buildActivity(com.elvivio.boluojie.activity.VipInviteActivity.class, invite)
                .setup().get();
        // The invite opens for the signed-in uid with vip_id 2, and confirming it opens a dialog
        // of payment channels.
        AppHost.click(offer, R.id.bt_sure);
        // the row around the label takes the tap
        AppHost.touch(AppHost.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付宝"));
        // The order reaches the server asynchronously, so its count is polled. With no payment
        // confirmed, role_id stays 0.
        AppHost.waitFor("the VIP order", () -> server.ordersOf(uid).size() == 1);
        JsonObject self = AppHost.call(server, "user/get_self", Prefs.getString(Prefs.USER_TOKEN, ""))
                .getAsJsonObject("self");
        assertEquals(0, self.get("role_id").getAsInt());
    }
}
