/*
 * Wraps one WxPay object read from the JSON key weixin over BaseModule's fields; it is null when
 * absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.WxPay;

public class WxPayModule extends BaseModule {

    private WxPay weixin;

    public WxPay getWeixin() {
        return weixin;
    }

    public void setWeixin(WxPay weixin) {
        this.weixin = weixin;
    }

}
