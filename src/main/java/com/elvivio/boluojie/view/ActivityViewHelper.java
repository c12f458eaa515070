/*
 * Static helpers that act on an Activity's views by id, plus a builder for a list of UserWindow
 * slots sized from the screen width.
 */
package com.elvivio.boluojie.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixnefen.pi_iroom.window.UserWindow;

import java.util.ArrayList;
import java.util.List;

public final class ActivityViewHelper {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private ActivityViewHelper(){}

    /**
     * 给View设置点击事件
     * @param v 点击事件
     * @param ids view的id
     */
    public static void bindClickListeners(Activity activity, View.OnClickListener v, int... ids){
       // Every id must name a view in the current layout, since findViewById returns null
       // otherwise and the call throws; the same listener serves all ids.
       for(int i = 0;i< ids.length;i++)
           activity.findViewById(ids[i]).setOnClickListener(v);
    }

    /**
     * 隐藏view
     * @param activity
     * @param ids
     */
    public static void hideViews(Activity activity, int... ids){
        for (int id : ids) {
            activity.findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * 显示view
     * @param activity
     * @param ids view的id
     */
    public static void showViews(Activity activity, int... ids){
        for (int id : ids) {
            activity.findViewById(id).setVisibility(View.VISIBLE);
        }
    }


    public static List<UserWindow> buildWindowLayout(Context context) {
        // A 1080-pixel-wide screen gives windows 360 wide and 640 tall; the int casts truncate, so
        // 1079 gives 359 by 638.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int windowWidth = (int) (screenWidth/3.0d);
        int windowHeight = (int) (windowWidth*16.0d/9);
        int x = 0;
        int y = 0;

        List<UserWindow> windows = new ArrayList<>();
        //全屏窗口，背景窗口
        windows.add(new UserWindow(y, x, -1, -1, 0));
        //第一个前置的窗口
        windows.add(new UserWindow(y, x, windowWidth, windowHeight, 1));
        // The first three slots sit along the top at x 0, one width and two widths. The fourth
        // starts a second row at x 0, y one height. The constructor takes y before x.
        x = windowWidth;
        windows.add(new UserWindow(y, x, windowWidth, windowHeight, 2));
        x = windowWidth*2;
        windows.add(new UserWindow(y, x, windowWidth, windowHeight, 3));
        x = 0;
        y = windowHeight;
        windows.add(new UserWindow(y, x, windowWidth, windowHeight, 4));
        return windows;
    }
}
