/*
 * Static entry points for reporting user and commerce events. Each method validates its arguments,
 * logs an info message through SdkConfig, and passes the values with the stored application
 * context to EventSender. Invalid input is not thrown back to the caller: the method logs why and
 * returns without sending. setContext must be called before reporting, because every send uses the
 * static appContext, which stays null until then. The payment variants differ only in the pay type
 * and extras they forward, with payOrder fixing the type to "default".
 */
package com.microquation.linkedme.android.e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.f.SdkConfig;

import org.json.JSONObject;

/**
 * <p>当需要上报事件时调用此类中的方法</p>
 *
 */
public class EventReporter {

    /**
     * Static and shared by every report method; the value read is whatever setContext last stored,
     * or null if it was never called.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;


    private EventReporter() {
    }

    /**
     * The reference is stored as given, with no null check, and a later call replaces it for all
     * reports that follow.
     */
    public static void setContext(Context context) {
        appContext = context;
    }


    /**
     * <p>上报查看购物车事件</p>
     *
     * @param cart 购物车数据
     */
    public static void viewShoppingCart(ShoppingCart cart) {
        // Only null is rejected; a cart from ShoppingCart.create() with no items added is still
        // sent.
        if (null == cart) {
            SdkConfig.info(LinkedME.TAG, "onViewShoppingCart called --> ShoppingCart不能为null");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onViewShoppingCart called");
        EventSender.sendViewShoppingCart(cart, appContext);
    }

    /**
     * <p>上报注册事件</p>
     *
     * @param account 用户账号
     */
    public static void register(String account) {
        // TextUtils.isEmpty treats null and "" as empty, but a blank string such as " " passes and
        // is sent.
        if (TextUtils.isEmpty(account)) {
            SdkConfig.info(LinkedME.TAG, "onRegister called --> 账号不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onRegister called --> 账号为:" + account);
        EventSender.sendRegister(account, appContext);
    }

    /**
     * <p>上报支付事件，支付类型为"default"</p>
     *
     * @param account 用户账号
     * @param orderId 用户订单编号
     * @param amount  订单金额
     * @param currency  币种，须为3位，例如CNY
     */
    public static void payOrder(String account, String orderId, int amount, String currency) {
        // Checks run in order and stop at the first failure, so an empty orderId is the only
        // message logged even when the currency is also wrong.
        if (TextUtils.isEmpty(orderId)) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        // currency must not be null, since trim is called on it directly; only the trimmed length
        // is tested, so " CNY " passes yet is forwarded untrimmed, while "RMB1" (length 4) is
        // rejected.
        if (currency.trim().length() != 3) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onPay() called with: pay_account = [" + account + "], order_id = [" + orderId + "], amount = [" + amount + "], currency = [" + currency + "]");
        // The pay type is fixed to "default" and no order details are attached.
        EventSender.sendPay(account, orderId, amount, currency, "default", null, appContext);
    }

    /**
     * <p>上报支付事件</p>
     *
     * @param account 用户账号
     * @param orderId 用户订单编号
     * @param amount  订单金额
     * @param currency  币种，须为3位，例如CNY
     * @param payType 支付类型
     */
    public static void payOrderWithType(String account, String orderId, int amount, String currency, String payType) {
        // Same validation as payOrder; payType itself is not checked, so null or empty values are
        // forwarded.
        if (TextUtils.isEmpty(orderId)) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        if (currency.trim().length() != 3) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onPay() called with: pay_account = [" + account + "], order_id = [" + orderId + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + payType + "]");
        // Differs from payOrder only in forwarding the caller's payType instead of "default".
        EventSender.sendPay(account, orderId, amount, currency, payType, null, appContext);
    }

    /**
     * <p>上报支付事件（包含订单详情）</p>
     *
     * @param account 用户账号
     * @param orderId 用户订单编号
     * @param amount  订单金额
     * @param currency  币种，须为3位，例如CNY
     * @param payType 支付类型
     * @param order   订单详情
     */
    public static void payOrderDetailed(String account, String orderId, int amount, String currency, String payType, OrderBuilder order) {
        if (TextUtils.isEmpty(orderId)) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        if (currency.trim().length() != 3) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        // The order is concatenated into the log, so its full JSON text appears there, or "null".
        SdkConfig.info(LinkedME.TAG, "onPay() called with: pay_account = [" + account + "], order_id = [" + orderId + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + payType + "], order = [" + order + "]");
        // order is not validated; a null order makes this call identical to payOrderWithType,
        // which passes null in the same position.
        EventSender.sendPay(account, orderId, amount, currency, payType, order, appContext);
    }

    /**
     * <p>上报单个物品的支付事件</p>
     *
     * @param account 用户账号
     * @param orderId 用户订单编号
     * @param amount  订单金额
     * @param currency  币种，须为3位，例如CNY
     * @param payType 支付类型
     * @param itemId  物品编号
     * @param itemNum 物品数量
     */
    public static void payItemOrder(String account, String orderId, int amount, String currency, String payType, String itemId, int itemNum) {
        if (TextUtils.isEmpty(orderId)) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 订单id不能为null或者空字符串");
            return;
        }
        if (currency.trim().length() != 3) {
            SdkConfig.info(LinkedME.TAG, "onPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onPay() called with: pay_account = [" + account + "], order_id = [" + orderId + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + payType + "], item_id = [" + itemId + "], item_num = [" + itemNum + "]");
        // itemId and itemNum are not checked here, unlike the cart methods, so an item count of
        // zero or below is forwarded.
        EventSender.sendPayItem(account, orderId, amount, currency, payType, itemId, itemNum, appContext);
    }

    /**
     * <p>上报已付款事件</p>
     *
     * @param account 用户账号
     * @param orderId 用户订单编号
     * @param amount  支付金额
     * @param currency  币种，须为3位，例如CNY
     * @param payType 支付类型
     */
    public static void orderPaid(String account, String orderId, String amount, String currency, String payType) {
        if (TextUtils.isEmpty(orderId)) {
            SdkConfig.info(LinkedME.TAG, "onOrderPay called --> 订单id不能为null或者空字符串");
            return;
        }
        // Unlike the other payment methods, amount is a String and is checked for emptiness; it is
        // not parsed, so a value like "abc" still passes.
        if (TextUtils.isEmpty(amount)) {
            SdkConfig.info(LinkedME.TAG, "onOrderPay called --> 支付金额不能为null或者空字符串");
            return;
        }
        if (currency.trim().length() != 3) {
            SdkConfig.info(LinkedME.TAG, "onOrderPay called --> 币种必须为3位，例如：CNY");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onOrderPaySucc() called with: pay_account = [" + account + "], order_id = [" + orderId + "], amount = [" + amount + "], currency = [" + currency + "], pay_type = [" + payType + "]");
        // The argument after payType is always the literal "0" from this entry point.
        EventSender.sendOrderPaid(account, orderId, amount, currency, payType, "0", appContext);
    }

    /**
     * <p>上报查看物品事件</p>
     *
     * @param itemId       物品编号
     * @param itemCategory 物品分类
     * @param itemName     物品名称
     * @param itemPrice    物品价格
     */
    public static void viewItem(String itemId, String itemCategory, String itemName, int itemPrice) {
        // Only itemId and itemName are required; itemCategory may be null and itemPrice may be
        // zero or negative.
        if (TextUtils.isEmpty(itemId)) {
            SdkConfig.info(LinkedME.TAG, "onViewItem called --> 物品编号不能为null或者空字符串");
            return;
        }
        if (TextUtils.isEmpty(itemName)) {
            SdkConfig.info(LinkedME.TAG, "onViewItem called --> 物品名称不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onViewItem() called with: item_id = [" + itemId + "], item_category = [" + itemCategory + "], item_name = [" + itemName + "], item_price = [" + itemPrice + "]");
        EventSender.sendViewItem(itemId, itemCategory, itemName, itemPrice, appContext);
    }

    /**
     * <p>上报加入购物车事件</p>
     *
     * @param itemId       物品编号
     * @param itemCategory 物品分类
     * @param itemName     物品名称
     * @param itemPrice    物品价格
     * @param itemNum      物品数量，须为正数
     */
    public static void addItemToCart(String itemId, String itemCategory, String itemName, int itemPrice, int itemNum) {
        if (TextUtils.isEmpty(itemId)) {
            SdkConfig.info(LinkedME.TAG, "addItemToShoppingCart called --> 物品编号不能为null或者空字符串");
            return;
        }
        if (TextUtils.isEmpty(itemName)) {
            SdkConfig.info(LinkedME.TAG, "addItemToShoppingCart called --> 物品名称不能为null或者空字符串");
            return;
        }
        // Example: itemNum 0 or -3 logs and returns, while 1 continues; itemPrice gets no such
        // check.
        if (itemNum <= 0) {
            SdkConfig.info(LinkedME.TAG, "addItemToShoppingCart called --> 物品购买数量正能为正数");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onViewItem() called with: item_id = [" + itemId + "], item_category = [" + itemCategory + "], item_name = [" + itemName + "], item_price = [" + itemPrice + "], item_num = [" + itemNum + "]");
        EventSender.sendAddItemToCart(itemId, itemCategory, itemName, itemPrice, itemNum, appContext);
    }

    /**
     * <p>上报登录事件</p>
     *
     * @param account 用户账号
     */
    public static void login(String account) {
        // Same emptiness check as register; the account is then written to the info log as given.
        if (TextUtils.isEmpty(account)) {
            SdkConfig.info(LinkedME.TAG, "onLogin called --> 账号不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onLogin called --> 账号为:" + account);
        EventSender.sendLogin(account, appContext);
    }

    /**
     * <p>上报从购物车中移除物品事件</p>
     *
     * @param itemId       物品编号
     * @param itemCategory 物品分类
     * @param itemName     物品名称
     * @param itemPrice    物品价格
     * @param itemNum      物品数量，须为正数
     */
    public static void removeItemFromCart(String itemId, String itemCategory, String itemName, int itemPrice, int itemNum) {
        // Mirrors addItemToCart, with the same three checks in the same order, but sends through
        // the removal sender.
        if (TextUtils.isEmpty(itemId)) {
            SdkConfig.info(LinkedME.TAG, "removeItemFromShoppingCart called --> 物品编号不能为null或者空字符串");
            return;
        }
        if (TextUtils.isEmpty(itemName)) {
            SdkConfig.info(LinkedME.TAG, "removeItemFromShoppingCart called --> 物品名称不能为null或者空字符串");
            return;
        }
        if (itemNum <= 0) {
            SdkConfig.info(LinkedME.TAG, "removeItemFromShoppingCart called --> 物品购买数量正能为正数");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "removeItemFromShoppingCart() called with: item_id = [" + itemId + "], item_category = [" + itemCategory + "], item_name = [" + itemName + "], item_price = [" + itemPrice + "], item_num = [" + itemNum + "]");
        EventSender.sendRemoveItemFromCart(itemId, itemCategory, itemName, itemPrice, itemNum, appContext);
    }

    /**
     * <p>上报注销事件</p>
     *
     * @param account 用户账号
     */
    public static void logout(String account) {
        // Only the emptiness of account is checked; nothing here ties this call to an earlier
        // login.
        if (TextUtils.isEmpty(account)) {
            SdkConfig.info(LinkedME.TAG, "onLogout called --> 账号不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onLogout called --> 账号为:" + account);
        EventSender.sendLogout(account, appContext);
    }

    /**
     * <p>上报创建角色事件</p>
     *
     * @param name 角色名称
     */
    public static void createRole(String name) {
        // Role names follow the same null-or-empty rule, so names made only of whitespace are
        // accepted.
        if (TextUtils.isEmpty(name)) {
            SdkConfig.info(LinkedME.TAG, "onCreateRole called --> 角色名不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onCreateRole called --> 角色名为:" + name);
        EventSender.sendCreateRole(name, appContext);
    }

    /**
     * <p>上报删除角色事件</p>
     *
     * @param name 角色名称
     */
    public static void deleteRole(String name) {
        // Same rule as createRole; the name is not matched against roles created earlier.
        if (TextUtils.isEmpty(name)) {
            SdkConfig.info(LinkedME.TAG, "onDeleteRole called --> 角色名不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onDeleteRole called --> 角色名为:" + name);
        EventSender.sendDeleteRole(name, appContext);
    }

    /**
     * <p>上报签到事件</p>
     *
     * @param account 用户名
     */
    public static void sign(String account) {
        // Checks only that account is non-empty before forwarding it to the sign sender.
        if (TextUtils.isEmpty(account)) {
            SdkConfig.info(LinkedME.TAG, "onSign called --> 用户名不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onSign called --> 用户名为:" + account);
        EventSender.sendSign(account, appContext);
    }

    /**
     * <p>上报自定义事件</p>
     *
     * @param name 自定义效果名称，不能为空
     */
    public static void trackCustomEvent(String name) {
        // Any non-empty name is forwarded; this class keeps no list of allowed event names.
        if (TextUtils.isEmpty(name)) {
            SdkConfig.info(LinkedME.TAG, "onCustEvent called --> 自定义效果名称不能为null或者空字符串");
            return;
        }
        SdkConfig.info(LinkedME.TAG, "onCustEvent called --> 自定义效果名称为:" + name);
        EventSender.sendCustomEvent(name, appContext);
    }

    /**
     * <p>上报下单事件（包含订单数据）</p>
     *
     * @param account 用户账号
     * @param order   订单详情
     */
    public static void placeOrder(String account, JSONObject order) {
        // The account is checked before the order, so when both are invalid only the account
        // message is logged.
        if (TextUtils.isEmpty(account)) {
            SdkConfig.info(LinkedME.TAG, "onPlaceOrder called --> 账号不能为null或者空字符串");
            return;
        }
        // order.length() counts top-level keys, so both null and an object with no keys, such as
        // {}, are refused; an order with at least one key passes.
        if (order == null || order.length() == 0) {
            SdkConfig.info(LinkedME.TAG, "onPlaceOrder called --> 订单不能为null或者订单不能为空");
            return;
        }
        // toString serializes the whole order, nested arrays included, into the log line.
        SdkConfig.info(LinkedME.TAG, "onPlaceOrder called --> 账号为:" + account + ", 订单为：" + order.toString());
        EventSender.sendPlaceOrder(account, order, appContext);
    }

}
