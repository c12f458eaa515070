/*
 * Plain holder for a WeChat user profile: nickname, sex code, avatar URL and union id, each with a
 * getter and setter and no checks on the values.
 */
package com.elvivio.boluojie.network.retrofitmodule;

/**
 * Answer of api.weixin.qq.com sns/userinfo (not the app envelope): sex 1 male, 2 female.
 */
public class WeixinUserInfoModule {

    private String nickname;
    /**
     * An int, so an answer that carries no sex leaves the Java default of 0, which is neither 1
     * nor 2.
     */
    private int sex;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

}
