package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of "user/alipay_cert_sign": the signed URL that starts Alipay certification.
 */
public class UserAlipayCertSignModule extends BaseModule {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
