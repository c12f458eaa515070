/*
 * Holds two private strings, ret and msg, with no accessors, and does not extend Entity.
 */
package com.elvivio.boluojie.entity;

public class RedPacketEntity {
    private String ret;
    private String msg;
}
