package com.elvivio.boluojie.network.retrofitmodule;

import com.elvivio.boluojie.entity.Entity;

/**
 * Envelope of every backend answer: {"ret":0,"msg":"",...payload}. ret 0 is success;
 * msg is the text shown for the other codes.
 */
public class BaseModule extends Entity {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
