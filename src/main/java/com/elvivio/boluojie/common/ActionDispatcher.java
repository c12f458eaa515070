/*
 * Turns a pipe-separated command string into an in-app action: the text before the first '|' picks
 * the action and the text after it is its value. An html action opens WebActivity on the value URL
 * with the stored token and user id appended, a tag action posts the value as an int through the
 * shared status holder, and a live action starts the live player from a comma-separated value.
 */
package com.elvivio.boluojie.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ValueHolder;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.StringUtils;

public class ActionDispatcher {

    public static void dispatch(Context context, String parameters, BaseApplication application) {
        AppLogger.logInfo("parameters:" + parameters);
        String action = "";
        String value = "";
        // Only objs[0] and objs[1] are used, so "html|a|b" gives the value "a". Input without a
        // '|' leaves both empty and falls to the default case.
        String[] objs = parameters.split("\\|");

        if (objs != null && parameters.length() > 1 && objs.length > 1) {
            action = objs[0];
            value = objs[1];
        }
        switch (action){
            case "html":
                //跳转详情页面
                Intent webIntent = new Intent(context,WebActivity.class);
                webIntent.putExtra("isshare", true);
                webIntent.putExtra("shareurl", value);
                if(!TextUtils.isEmpty(value)){
                    webIntent.putExtra("url", value + (value.contains("?") ? "&" : "?") + "token="+ Prefs.getString("user_token","") + "&uid=" + application.mUserInfo.getUid());
                }else{
                    webIntent.putExtra("url", value);
                }
                ((BaseActivity) context).startActivityForResult(webIntent, 62);
                break;
            case "tag":
                DefaultStatusHolder.getDefaultStatus().post(new ValueHolder(StringUtils.toInt(value)));
                break;

            // The value needs three comma-separated fields with an integer first, e.g. "12,a,b".
            case "live":
                //跳转直播间
                LivePlayerLauncher.startLivePlayerWithAvatar(context,
                        Integer.parseInt(value.split(",")[0]), value.split(",")[1],
                        value.split(",")[2],application.mPreload.isRtmp_host());
                break;

            default:
                break;
        }
    }
}
