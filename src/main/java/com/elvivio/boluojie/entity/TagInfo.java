/*
 * Holds a tag with its id, category and text, a boxed registration flag, a checked state and three
 * int resource ids. The two-argument constructor sets only id and tag, leaving category_id at 0,
 * is_reg false and the resource ids at 0.
 */
package com.elvivio.boluojie.entity;

public class TagInfo extends Entity {
    private int backgroundResId;
    private int id = 0;
    private int category_id = 0;
    private String tag = "";
    /**
     * A boxed Boolean, so setIs_reg(null) is accepted, and assigning getIs_reg() to a boolean then
     * throws NullPointerException on unboxing.
     */
    private Boolean is_reg = false;
    /**
     * A primitive that starts false; its setter takes a boolean, so it can never become null.
     */
    private boolean is_checked;
    private int leftDrawableResId;
    private int rightDrawableResId;

    public TagInfo() {
    }

    public TagInfo(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setIs_reg(Boolean is_reg) {
        this.is_reg = is_reg;
    }

    public Boolean getIs_reg() {
        return is_reg;
    }

    public void setIs_checked(boolean is_checked) {
        this.is_checked = is_checked;
    }

    public boolean getIs_checked() {
        return is_checked;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setLeftDrawableResId(int leftDrawableResId) {
        this.leftDrawableResId = leftDrawableResId;
    }

    public int getLeftDrawableResId() {
        return leftDrawableResId;
    }

    public void setRightDrawableResId(int rightDrawableResId) {
        this.rightDrawableResId = rightDrawableResId;
    }

    public int getRightDrawableResId() {
        return rightDrawableResId;
    }
}
