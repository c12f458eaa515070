/*
 * Holds one link-mic message: its id, the user and live uids, how the link was launched, its
 * status and hang-up kind, push settings as raw JSON text, a do-not-disturb flag, the link-mic
 * request kind and the applicant's player data. All members are plain fields with accessors and no
 * logic.
 */
package com.elvivio.boluojie.entity;

public class LinkMicMessageInfo extends Entity {
    private int id;
    private String uid;
    private String live_uid;
    /**
     * An unset object reads 0 here, which is not one of the listed launch types.
     */
    private int launch_type;//链麦类型，1:主动被邀请订阅方；2:主动发起方 3:被动邀请订阅方
    /**
     * Defaults to 0, the same value the field comment gives for a refusal, so an object whose
     * status was never set cannot be told apart from a refused request.
     */
    private int status;//状态,0:拒绝;1:接受；3：发起；8：观众中途断开直播 9：主播中途断开直播
    private int hangup_type;// 1-被挂断 2-主动发起方 3-自己挂断 1-6
    /**
     * Kept as a raw string and null until set; nothing in this class parses it.
     */
    private String push_json_info;//推流信息
    private boolean is_not_disturb;//是否免打扰
    private int link_mic_type; //1-主播申请连麦，2-观众申请连麦，3-主播邀请连麦，4-观众邀请连麦
    /**
     * Null until set, so readers must check before using the applicant's details.
     */
    private LivePlayerInfo user;//连麦申请人

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLive_uid() {
        return live_uid;
    }

    public void setLive_uid(String live_uid) {
        this.live_uid = live_uid;
    }

    public int getLaunch_type() {
        return launch_type;
    }

    public void setLaunch_type(int launch_type) {
        this.launch_type = launch_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHangup_type() {
        return hangup_type;
    }

    public void setHangup_type(int hangup_type) {
        this.hangup_type = hangup_type;
    }

    public String getPush_json_info() {
        return push_json_info;
    }

    public void setPush_json_info(String push_json_info) {
        this.push_json_info = push_json_info;
    }

    public boolean is_not_disturb() {
        return is_not_disturb;
    }

    public void setIs_not_disturb(boolean is_not_disturb) {
        this.is_not_disturb = is_not_disturb;
    }

    public int getLink_mic_type() {
        return link_mic_type;
    }

    public void setLink_mic_type(int link_mic_type) {
        this.link_mic_type = link_mic_type;
    }

    public LivePlayerInfo getUser() {
        return user;
    }

    public void setUser(LivePlayerInfo user) {
        this.user = user;
    }
}
