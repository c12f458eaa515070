/*
 * Overrides every required BaseActivity hook with an empty body and adds no other behavior of its
 * own.
 */
package com.elvivio.boluojie.activity;

import com.elvivio.boluojie.BaseActivity;

import org.json.JSONObject;

public class FamilyManageActivity extends BaseActivity{

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void onDataRecv(JSONObject jsonObj, int iCode) {

    }
}
