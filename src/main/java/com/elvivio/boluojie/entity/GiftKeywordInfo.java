/*
 * Holds a single int keyword, starting at 0, as a Serializable entity.
 */
package com.elvivio.boluojie.entity;

public class GiftKeywordInfo extends Entity {
    private int keyword;

    public int getKeyword() {
        return keyword;
    }

    public void setKeyword(int keyword) {
        this.keyword = keyword;
    }
}
