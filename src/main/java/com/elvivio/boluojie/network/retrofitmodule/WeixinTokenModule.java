package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of api.weixin.qq.com sns/oauth2/access_token (not the app envelope). The JSON key of the
 * open id is "openid".
 */
public class WeixinTokenModule {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /** Never null: "" when the answer carried no openid (an error answer). */
    public String getOpenId() {
        return openid == null ? "" : openid;
    }

    public void setOpenId(String openid) {
        this.openid = openid;
    }

}
