/*
 * Holds the limits attached to one group role as plain int fields with getters and setters; each
 * starts at 0 until set.
 */
package com.elvivio.boluojie.entity;

/**
 * 群身份信息
 */
public class GroupRoleInfo extends Entity {

    /**
     * No method here checks these values, so negative numbers or a max_from above max_to are
     * stored as given.
     */
    private int id;
    private int max_number;
    private int max_manager;
    private int max_from;
    private int max_to;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMax_number() {
        return max_number;
    }

    public void setMax_number(int max_number) {
        this.max_number = max_number;
    }

    public int getMax_manager() {
        return max_manager;
    }

    public void setMax_manager(int max_manager) {
        this.max_manager = max_manager;
    }

    public int getMax_from() {
        return max_from;
    }

    public void setMax_from(int max_from) {
        this.max_from = max_from;
    }

    public int getMax_to() {
        return max_to;
    }

    public void setMax_to(int max_to) {
        this.max_to = max_to;
    }
}
