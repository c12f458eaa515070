// Stand-in for the LinkedME deep-link SDK: sends the events EventReporter reports. There is no
// LinkedME server here: each event is only written to the log (SdkConfig.info, debug mode).
package com.microquation.linkedme.android.e;

import android.content.Context;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.f.SdkConfig;

import org.json.JSONObject;

class EventSender {
    private static void send(String event, Context context, Object... values) {
        StringBuilder b = new StringBuilder("event ").append(event);
        for (Object v : values) {
            b.append(' ').append(v);
        }
        SdkConfig.info(LinkedME.TAG, b.toString());
    }

    static void sendViewShoppingCart(ShoppingCart cart, Context c) { send("view_cart", c, cart); }
    static void sendRegister(String account, Context c) { send("register", c, account); }
    static void sendPay(String account, String orderId, int amount, String currency, String payType, OrderBuilder order, Context c) { send("pay", c, account, orderId, amount, currency, payType, order); }
    static void sendPayItem(String account, String orderId, int amount, String currency, String payType, String itemId, int itemNum, Context c) { send("pay_item", c, account, orderId, amount, currency, payType, itemId, itemNum); }
    static void sendOrderPaid(String account, String orderId, String amount, String currency, String payType, String status, Context c) { send("order_paid", c, account, orderId, amount, currency, payType, status); }
    static void sendViewItem(String itemId, String itemCategory, String itemName, int itemPrice, Context c) { send("view_item", c, itemId, itemCategory, itemName, itemPrice); }
    static void sendAddItemToCart(String itemId, String itemCategory, String itemName, int itemPrice, int itemNum, Context c) { send("add_to_cart", c, itemId, itemCategory, itemName, itemPrice, itemNum); }
    static void sendRemoveItemFromCart(String itemId, String itemCategory, String itemName, int itemPrice, int itemNum, Context c) { send("remove_from_cart", c, itemId, itemCategory, itemName, itemPrice, itemNum); }
    static void sendLogin(String account, Context c) { send("login", c, account); }
    static void sendLogout(String account, Context c) { send("logout", c, account); }
    static void sendCreateRole(String name, Context c) { send("create_role", c, name); }
    static void sendDeleteRole(String name, Context c) { send("delete_role", c, name); }
    static void sendSign(String account, Context c) { send("sign", c, account); }
    static void sendCustomEvent(String name, Context c) { send("custom", c, name); }
    static void sendPlaceOrder(String account, JSONObject order, Context c) { send("place_order", c, account, order); }
}
