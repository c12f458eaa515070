// Stand-in for the LinkedME deep-link SDK: JSON keys of its event reports.
package com.microquation.linkedme.android.util;

public class JsonKeys {
    public enum JsonKey {
        ORDER_ID("order_id"),
        TOTAL_PRICE("total_price"),
        CURRENCY("currency"),
        ORDER_DETAIL("order_detail"),
        ITEM_ID("item_id"),
        ITEM_NAME("item_name"),
        ITEM_PRICE("item_price"),
        ITEM_NUM("item_num"),
        ITEM_CATEGORY("item_category");

        private final String key;

        JsonKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
