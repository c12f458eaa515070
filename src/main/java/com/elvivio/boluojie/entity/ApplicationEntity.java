/*
 * Gathers app-wide session state into one Serializable object: the current user, preload data,
 * message and notification ids, recharge options, a saved post draft, the fields typed during
 * registration, two int time values for registration and password recovery, and the current
 * province, city and coordinates. Instance fields travel with the object when it is serialized.
 * The static fields, the open id, the two codes and the dateline map, are shared by every instance
 * and are skipped by Java serialization. Accessors simply read or replace fields and do no
 * validation.
 */
package com.elvivio.boluojie.entity;

import android.util.SparseArray;

import java.util.ArrayList;

public class ApplicationEntity extends Entity{

    /**
     * Pinned so stored copies keep deserializing after the class gains or loses fields.
     */
    private static final long serialVersionUID = 8393500512569260325L;

    /**
     * The UserInfo, PreloadEntity and RechargeInfo values held here must themselves be
     * Serializable when non-null, or writing this object throws NotSerializableException.
     */
    private UserInfo mUserInfo;
    private PreloadEntity mPreloadEntity;
    private String mMsgId;
    private int mNotificationId;
    /**
     * Starts as an empty list, so the getter returns a usable list until a setter stores null; the
     * getter hands out this same list, so changes made by callers show up here.
     */
    private ArrayList<RechargeInfo> mRechargeInfoList = new ArrayList<RechargeInfo>();
    /**
     * Null until a draft is stored, so readers must check before use.
     */
    private ActiveSaveInfo mActiveAddSave = null;

    //注册页面
    private String mRegisterUsername = "";
    private String mRegisterPassword = "";
    private String mRegisterNickname = "";
    private String mRegisterAvatar = "";
    private int mRegisterGender = 0;
    private String mRegisterBday = "";
    private int mRegisterAge = 0;
    private int mRegisterParentUid = 0;
    private String mRegisterHobby = "";
    private int mRegisterTime = 0;
    private int mForgetPasswordTime = 0;
    /**
     * Static, so one value is shared by all instances and is not written when an instance is
     * serialized, unlike the instance fields.
     */
    private static String mOpenID;
    private static String mWXCode;
    private static String mWXErrCode;

    /**
     * Starts true while mLat and mLng start at 0; the flag and the coordinates have independent
     * setters, so callers must keep them consistent.
     */
    private boolean mHasLatAndLng = true;

    private long mFriendCircleTime = 0;



    /**
     * Int-keyed map of strings shared by all instances because it is static; the getter returns
     * the live map and setmLastDatelineMap swaps it for every holder at once.
     */
    private static SparseArray<String> mLastDatelineMap = new SparseArray<String>();



    public UserInfo getmUserInfo() {
        return mUserInfo;
    }
    public void setmUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
    public PreloadEntity getmPreloadEntity() {
        return mPreloadEntity;
    }
    public void setmPreloadEntity(PreloadEntity mPreloadEntity) {
        this.mPreloadEntity = mPreloadEntity;
    }
    public String getmMsgId() {
        return mMsgId;
    }
    public void setmMsgId(String mMsgId) {
        this.mMsgId = mMsgId;
    }
    public int getmNotificationId() {
        return mNotificationId;
    }
    public void setmNotificationId(int mNotificationId) {
        this.mNotificationId = mNotificationId;
    }
    public ArrayList<RechargeInfo> getmRechargeInfoList() {
        return mRechargeInfoList;
    }
    public void setmRechargeInfoList(ArrayList<RechargeInfo> mRechargeInfoList) {
        this.mRechargeInfoList = mRechargeInfoList;
    }
    public ActiveSaveInfo getmActiveAddSave() {
        return mActiveAddSave;
    }
    public void setmActiveAddSave(ActiveSaveInfo mActiveAddSave) {
        this.mActiveAddSave = mActiveAddSave;
    }
    public String getmRegisterUsername() {
        return mRegisterUsername;
    }
    public void setmRegisterUsername(String mRegisterUsername) {
        this.mRegisterUsername = mRegisterUsername;
    }
    public String getmRegisterPassword() {
        return mRegisterPassword;
    }
    public void setmRegisterPassword(String mRegisterPassword) {
        this.mRegisterPassword = mRegisterPassword;
    }
    public String getmRegisterNickname() {
        return mRegisterNickname;
    }
    public void setmRegisterNickname(String mRegisterNickname) {
        this.mRegisterNickname = mRegisterNickname;
    }
    public String getmRegisterAvatar() {
        return mRegisterAvatar;
    }
    public void setmRegisterAvatar(String mRegisterAvatar) {
        this.mRegisterAvatar = mRegisterAvatar;
    }
    public int getmRegisterGender() {
        return mRegisterGender;
    }
    public void setmRegisterGender(int mRegisterGender) {
        this.mRegisterGender = mRegisterGender;
    }
    public String getmRegisterBday() {
        return mRegisterBday;
    }
    public void setmRegisterBday(String mRegisterBday) {
        this.mRegisterBday = mRegisterBday;
    }
    public int getmRegisterAge() {
        return mRegisterAge;
    }
    public void setmRegisterAge(int mRegisterAge) {
        this.mRegisterAge = mRegisterAge;
    }
    public int getmRegisterParentUid() {
        return mRegisterParentUid;
    }
    public void setmRegisterParentUid(int mRegisterParentUid) {
        this.mRegisterParentUid = mRegisterParentUid;
    }
    public String getmRegisterHobby() {
        return mRegisterHobby;
    }
    public void setmRegisterHobby(String mRegisterHobby) {
        this.mRegisterHobby = mRegisterHobby;
    }
    /**
     * Static accessor for the serialization constant, unrelated to any instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    public static SparseArray<String> getmLastDatelineMap() {
        return mLastDatelineMap;
    }
    public static void setmLastDatelineMap(SparseArray<String> mLastDatelineMap) {
        ApplicationEntity.mLastDatelineMap = mLastDatelineMap;
    }
    public int getmRegisterTime() {
        return mRegisterTime;
    }
    public void setmRegisterTime(int mRegisterTime) {
        this.mRegisterTime = mRegisterTime;
    }
    public int getmForgetPasswordTime() {
        return mForgetPasswordTime;
    }
    public void setmForgetPasswordTime(int mForgetPasswordTime) {
        this.mForgetPasswordTime = mForgetPasswordTime;
    }
    public static String getmOpenID() {
        return mOpenID;
    }
    public static void setmOpenID(String mOpenID) {
        ApplicationEntity.mOpenID = mOpenID;
    }
    public static String getmWXCode() {
        return mWXCode;
    }
    public static void setmWXCode(String mWXCode) {
        ApplicationEntity.mWXCode = mWXCode;
    }
    public static String getmWXErrCode() {
        return mWXErrCode;
    }
    public static void setmWXErrCode(String mWXErrCode) {
        ApplicationEntity.mWXErrCode = mWXErrCode;
    }

    public boolean ismHasLatAndLng() {
        return mHasLatAndLng;
    }

    public void setmHasLatAndLng(boolean mHasLatAndLng) {
        this.mHasLatAndLng = mHasLatAndLng;
    }

    public long getmFriendCircleTime() {
        return mFriendCircleTime;
    }

    public void setmFriendCircleTime(long mFriendCircleTime) {
        this.mFriendCircleTime = mFriendCircleTime;
    }


    /**
     * Declared after the methods but still initialized with the other instance fields when an
     * object is built; all four start empty or at 0.
     */
    private String mProvince = "";
    private String mCity = "";
    private double mLng = 0;
    private double mLat = 0;


    public String getmProvince() {
        return mProvince;
    }

    public void setmProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public double getmLng() {
        return mLng;
    }

    public void setmLng(double mLng) {
        this.mLng = mLng;
    }

    public double getmLat() {
        return mLat;
    }

    public void setmLat(double mLat) {
        this.mLat = mLat;
    }


}
