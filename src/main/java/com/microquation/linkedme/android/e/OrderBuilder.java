package com.microquation.linkedme.android.e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.microquation.linkedme.android.util.JsonKeys.JsonKey;

/**
 * 订单数据，可添加订单明细
 */
public class OrderBuilder extends JSONObject {

    /**
     * 人民币
     */
    public static final String CURRENCY_CNY = "CNY";
    /**
     * 港币
     */
    public static final String CURRENCY_HKD = "HKD";
    /**
     * 台币
     */
    public static final String CURRENCY_TWD = "TWD";
    /**
     * 美元
     */
    public static final String CURRENCY_USD = "USD";
    /**
     * 欧元
     */
    public static final String CURRENCY_EUR = "EUR";
    /**
     * 英镑
     */
    public static final String CURRENCY_GBP = "GBP";
    /**
     * 日元
     */
    public static final String CURRENCY_JPY = "JPY";
    /**
     * 订单明细，首次添加物品时创建
     */
    private JSONArray orderDetails = null; // 订单数据


    /**
     * The three top-level fields are written once here. Later changes only add ORDER_DETAIL. A
     * JSONException is swallowed, leaving the key absent.
     */
    private OrderBuilder(String orderId, int orderTotalPrice, String currency) {
        super();
        try {
            put(JsonKey.ORDER_ID.getKey(), orderId);
            put(JsonKey.TOTAL_PRICE.getKey(), orderTotalPrice);
            put(JsonKey.CURRENCY.getKey(), currency);
        } catch (JSONException ignored) {
        }
    }

    /**
     * 创建订单生成器.
     *
     * @param orderId 订单ID
     * @param orderTotalPrice 订单总价
     * @param currency 币种
     * @return an OrderBuilder that can add items.
     */
    public static OrderBuilder create(String orderId, int orderTotalPrice, String currency) {
        // Values are stored as given, without checks on orderId, price or currency length.
        return new OrderBuilder(orderId, orderTotalPrice, currency);
    }

    /**
     * 在订单中新建一条物品数据
     *
     * @param itemCategory 物品种类
     * @param itemName 物品名称
     * @param itemPrice 物品价格
     * @param itemNum   物品数量
     * @return the OrderBuilder for chaining.
     */
    public synchronized OrderBuilder addItem(String itemCategory, String itemName, int itemPrice, int itemNum) {
        // Synchronized so that two threads adding the first item cannot each create an array and
        // lose one array's items.
        try {
            // The array is created lazily, so an order with no items has no ORDER_DETAIL key at
            // all.
            if (orderDetails == null) {
                orderDetails = new JSONArray();
                // Stored by reference. Items appended to orderDetails later show up in this object
                // without another put.
                put(JsonKey.ORDER_DETAIL.getKey(), orderDetails);
            }
            // Each call appends a new entry. Adding the same item twice gives two entries, not a
            // combined count.
            JSONObject item = new JSONObject();
            item.put(JsonKey.ITEM_NAME.getKey(), itemName);
            item.put(JsonKey.ITEM_PRICE.getKey(), itemPrice);
            item.put(JsonKey.ITEM_NUM.getKey(), itemNum);
            item.put(JsonKey.ITEM_CATEGORY.getKey(), itemCategory);
            orderDetails.put(item);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * 在订单中新建一条物品数据
     *
     * @param itemId       物品编号
     * @param itemCategory 物品种类
     * @param itemName     物品名称
     * @param itemPrice    物品价格
     * @param itemNum      物品数量
     * @return the OrderBuilder for chaining.
     */
    public synchronized OrderBuilder addItemWithId(String itemId, String itemCategory, String itemName, int itemPrice, int itemNum) {
        // Same as addItem, plus ITEM_ID. Both methods share one detail array, so entries with and
        // without an id can mix.
        try {
            if (orderDetails == null) {
                orderDetails = new JSONArray();
                put(JsonKey.ORDER_DETAIL.getKey(), orderDetails);
            }
            JSONObject item = new JSONObject();
            item.put(JsonKey.ITEM_ID.getKey(), itemId);
            item.put(JsonKey.ITEM_NAME.getKey(), itemName);
            item.put(JsonKey.ITEM_PRICE.getKey(), itemPrice);
            item.put(JsonKey.ITEM_NUM.getKey(), itemNum);
            item.put(JsonKey.ITEM_CATEGORY.getKey(), itemCategory);
            orderDetails.put(item);
        } catch (JSONException ignored) {
        }
        return this;
    }

}
