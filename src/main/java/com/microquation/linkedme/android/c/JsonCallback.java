package com.microquation.linkedme.android.c;

import org.json.JSONObject;

import com.microquation.linkedme.android.f.LinkResult;

/**
 * 请求结果的回调
 */
public interface JsonCallback {
    /**
     * 回调请求结果
     */
    void onResult(JSONObject jsonResult, LinkResult linkResult);
}
