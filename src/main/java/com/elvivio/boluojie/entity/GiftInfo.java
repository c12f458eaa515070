/*
 * Describes one gift as a Serializable bean: display text and images, sending rules such as
 * minimum count and acceptance, and the credits, gold and experience moved when it is sent.
 * Accessors only read or replace single fields. The id, image, name and amount fields have
 * explicit defaults, while the rest start as null, 0 or false.
 */
package com.elvivio.boluojie.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * members changes it and previously serialized gifts then fail to load.
 */
public class GiftInfo extends Entity implements Serializable {
    private String type;
    private int mode;
    private String text;
    private String description;
    private int min_send;
    /**
     * Bean naming for a boolean adds an is prefix, which is why its getter is isIs_accept.
     */
    private boolean is_accept;
    private int automatic;
    private int show_time;
    private String image_type;
    /**
     * The explicit zeros match Java's own defaults; only the empty-string defaults differ from the
     * null that the other strings start with.
     */
    private int id = 0;
    private String image = ""; // 礼物图片
    private String name = ""; // 礼物名称
    private int to_credits = 0; // 赠送获得积分
    private int to_gold = 0; // 赠送获得钻石
    private int from_gold = 0; // 赠送消耗营养石
    private int to_exp = 0; // 赠送获得经验
    private int from_exp = 0; // 赠送消耗经验
    /**
     * Null by default, unlike image and name, so callers must check it before use.
     */
    private String zipUrl;
    /**
     * Kept beside the numeric from_gold; no accessor derives one from the other, so both must be
     * set together.
     */
    private String from_gold_text;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMin_send() {
        return min_send;
    }

    public void setMin_send(int min_send) {
        this.min_send = min_send;
    }

    public boolean isIs_accept() {
        return is_accept;
    }

    public void setIs_accept(boolean is_accept) {
        this.is_accept = is_accept;
    }

    public int getAutomatic() {
        return automatic;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTo_credits() {
        return to_credits;
    }

    public void setTo_credits(int to_credits) {
        this.to_credits = to_credits;
    }

    public int getTo_gold() {
        return to_gold;
    }

    public void setTo_gold(int to_gold) {
        this.to_gold = to_gold;
    }

    public int getFrom_gold() {
        return from_gold;
    }

    public void setFrom_gold(int from_gold) {
        this.from_gold = from_gold;
    }

    public int getTo_exp() {
        return to_exp;
    }

    public void setTo_exp(int to_exp) {
        this.to_exp = to_exp;
    }

    public int getFrom_exp() {
        return from_exp;
    }

    public void setFrom_exp(int from_exp) {
        this.from_exp = from_exp;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getFrom_gold_text() {
        return from_gold_text;
    }

    public void setFrom_gold_text(String from_gold_text) {
        this.from_gold_text = from_gold_text;
    }

    public int getShow_time() {
        return show_time;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }
}
