/*
 * Holds one in-progress post as a mutable Serializable bean: cover image, voice clip, topic,
 * place, time, fee, visibility flag, text, voice length and local file paths. Every field has a
 * default, with strings starting empty and numbers at zero, so a fresh instance returns no nulls
 * until a setter stores one. Getters and setters only read and write their own field. Nothing
 * keeps related values in step, such as voice and voice_len or the image paths.
 */
package com.elvivio.boluojie.entity;

/**
 * 需要保存的临时数据，包括提交表单、保存到本地的数据…
 *
 */
public class ActiveSaveInfo extends Entity {

    /**
     * Fixed so that copies saved with Java serialization still load after the class changes;
     * altering it makes previously stored instances fail to deserialize.
     */
    private static final long serialVersionUID = -4258366374903434330L;

    private int category_id = 0;
    /**
     * 封面图
     */
    private String image = "";

    /**
     * 语音
     */
    private String voice = "";

    /**
     * 话题
     */
    private String name = "";

    /**
     * 所在位置
     */
    private String location = "";

    /**
     * 时间
     */
    private String time = "";

    /**
     * 男嘉宾费用
     */
    private int defray = 0;

    //默认为公开
    private int timesign = 1;

    private String text = "";

    /**
     * Kept apart from voice and voice_path; neither of their setters updates it, so callers must
     * set the length themselves when the clip changes.
     */
    private int voice_len = 0;
    private String tv_time = "";
    //语音存放路径
    private String voice_path = "";
    //图像路径
    private String image_path = "";

    /**
     * A third image location beside image and image_path, each written only through its own
     * setter, so replacing the picture means setting whichever of them the reader uses.
     */
    private String imagefilepath = "";


    private boolean invite = false;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDefray() {
        return defray;
    }

    public void setDefray(int defray) {
        this.defray = defray;
    }

    public int getTimesign() {
        return timesign;
    }

    public void setTimesign(int timesign) {
        this.timesign = timesign;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVoice_len() {
        return voice_len;
    }

    public void setVoice_len(int voice_len) {
        this.voice_len = voice_len;
    }

    public String getTv_time() {
        return tv_time;
    }

    public void setTv_time(String tv_time) {
        this.tv_time = tv_time;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public boolean isInvite() {
        return invite;
    }

    public void setInvite(boolean invite) {
        this.invite = invite;
    }

    public String getImagefilepath() {
        return imagefilepath;
    }

    public void setImagefilepath(String imagefilepath) {
        this.imagefilepath = imagefilepath;
    }

}
