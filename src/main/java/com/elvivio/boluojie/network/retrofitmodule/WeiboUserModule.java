/*
 * Plain holder for a Weibo user's screen name, gender and high-resolution avatar URL, with a
 * getter and setter per field and no logic; unlike the app's own answers it extends no base
 * envelope class.
 */
package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of api.weibo.com 2/users/show.json (not the app envelope): gender "m" means male.
 */
public class WeiboUserModule {

    private String screen_name;
    private String gender;
    private String avatar_hd;

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public void setAvatar_hd(String avatar_hd) {
        this.avatar_hd = avatar_hd;
    }

}
