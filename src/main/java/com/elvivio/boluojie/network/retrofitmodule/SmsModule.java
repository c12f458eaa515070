package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of "sms/add": code is non-empty only where the server hands the code back directly.
 */
public class SmsModule extends BaseModule {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
