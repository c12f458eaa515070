/*
 * Wraps one Gpmsg together with a textType code that marks the kind of chat entry; both are read
 * and written through plain accessors.
 */
package com.elvivio.boluojie.entity;

/**
 * 猜客系列
 */
public class LiveChat extends Entity {

    private static final long serialVersionUID = -2476930240105616009L;

    /**
     * Null until setGpmsg is called; the setter keeps the caller's object, not a copy.
     */
    private Gpmsg gpmsg;

    /**
     * 0:普通聊天   100:haimi  101:五子棋
     */
    private int textType = 0;


    public Gpmsg getGpmsg() {
        return gpmsg;
    }

    public void setGpmsg(Gpmsg gpmsg) {
        this.gpmsg = gpmsg;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }
}
