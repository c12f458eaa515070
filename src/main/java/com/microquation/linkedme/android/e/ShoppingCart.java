package com.microquation.linkedme.android.e;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.microquation.linkedme.android.util.JsonKeys.JsonKey;

/**
 * 购物车数据
 */
public class ShoppingCart extends JSONArray {

    /**
     * Starts empty. It is built only through create().
     */
    private ShoppingCart() {
        super();
    }

    /**
     * 创建购物车.
     *
     * @return an empty ShoppingCart.
     */
    public static ShoppingCart create() {
        return new ShoppingCart();
    }

    /**
     * @param itemId       物品编号
     * @param itemCategory 物品种类
     * @param itemName     物品名称
     * @param itemPrice    物品价格
     * @param itemNum      物品数量
     * @return the ShoppingCart for chaining.
     */
    public synchronized ShoppingCart addItem(String itemId, String itemCategory, String itemName, int itemPrice, int itemNum) {
        // Synchronized so concurrent calls append whole entries. Each call adds one entry, so
        // repeating an itemId gives separate entries with no merged count.
        try {
            JSONObject item = new JSONObject();
            item.put(JsonKey.ITEM_ID.getKey(), itemId);
            item.put(JsonKey.ITEM_NAME.getKey(), itemName);
            item.put(JsonKey.ITEM_PRICE.getKey(), itemPrice);
            item.put(JsonKey.ITEM_NUM.getKey(), itemNum);
            item.put(JsonKey.ITEM_CATEGORY.getKey(), itemCategory);
            // If building the entry throws, nothing is appended and the cart is returned
            // unchanged.
            put(item);
        } catch (JSONException ignored) {
        }
        return this;
    }

}
