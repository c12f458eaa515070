/*
 * Wraps the price list for a purchase screen; the list is null until setPricelist runs and is
 * returned without copying.
 */
package com.elvivio.boluojie.entity;

import java.util.List;

/**
 * 购买界面数据
 */
public class CarBuyInfo extends Entity {

    private List<CarPriceInfo> pricelist;

    public List<CarPriceInfo> getPricelist() {
        return pricelist;
    }

    public void setPricelist(List<CarPriceInfo> pricelist) {
        this.pricelist = pricelist;
    }

}
