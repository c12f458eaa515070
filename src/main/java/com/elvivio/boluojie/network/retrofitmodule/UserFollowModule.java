/*
 * Carries follow_uid as a String and follow_status as an int over BaseModule. The uid stays text,
 * and follow_status is 0 both when the server sends 0 and when the key is absent.
 */
package com.elvivio.boluojie.network.retrofitmodule;

public class UserFollowModule extends BaseModule {

    private String follow_uid;
    private int follow_status;

    public String getFollow_uid() {
        return follow_uid;
    }

    public void setFollow_uid(String follow_uid) {
        this.follow_uid = follow_uid;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }


}
