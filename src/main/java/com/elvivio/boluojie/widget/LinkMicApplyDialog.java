/*
 * A bottom sheet for the user to apply for a mic link in a live room, or to withdraw the
 * application. The button's label drives a small state machine. "申请连线" sends an apply request,
 * "取消申请" sends a cancel, and the transient labels ending in "中..." ignore taps until the request
 * ends. Results go through setApplied, which rewrites the title, the button and the waiting-count
 * line. The shared LinkMicController holds the role and the current application record across
 * dialogs. setLinkCount must be called before the count line shows a real number.
 */
package com.elvivio.boluojie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.LinkMicController;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicUserApplyModule;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  连麦申请提示页面
 */
public class LinkMicApplyDialog extends Dialog implements View.OnClickListener {
    private TextView titleText;
    private TextView linkNumText;
    private TextView actionButton;
    private String roomId;
    private String userId;
    /**
     * The four-argument constructor must have set this before setLinkCount is called or the button
     * is tapped, since both call its methods.
     */
    private LinkMicController callback;
    private Context context;
    private int linkCount;

    /**
     * Mirrors the state on screen; only setApplied changes it.
     */
    private boolean applied = false;
    private LinkMicMessageInfo applyInfo;

    public LinkMicApplyDialog(@NonNull Context context, String roomId, String userId, LinkMicController callback) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.roomId = roomId;
        this.userId = userId;
        this.callback = callback;
        setContentView(R.layout.dialog_apply_link_mic);
        initViews();
        initListeners();
        initWindow();
    }

    /**
     * This constructor leaves roomId, userId and callback unset.
     */
    public LinkMicApplyDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
        setContentView(R.layout.dialog_apply_link_mic);
        initViews();
        initListeners();
        initWindow();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_apply_title);
        linkNumText = (TextView) findViewById(R.id.tv_link_num);
        actionButton = (TextView) findViewById(R.id.tv_cancel);
    }

    private void initListeners() {
        actionButton.setOnClickListener(this);
    }

    /**
     * The context is cast to Activity, so it must be one. The window sits at the bottom, takes the
     * full display width and dims nothing behind it.
     */
    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕
        p.dimAmount = 0f;
        window.setAttributes(p);
    }

    /**
     * The applied look follows the controller's role. Role 2 shows the "取消申请" state; any other
     * role shows the "申请连线" state. Both use the new count.
     */
    public void setLinkCount(int count) {
        linkCount = count;
        setApplied(callback.getRole() == 2);
    }

    public void setButtonText(String text) {
        actionButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Labels are compared as strings, so a text set through setButtonText that matches
                // neither label makes the button do nothing.
                if (actionButton.getText().equals("申请连线")) {
                    // The interim label matches neither branch, so taps during a request are
                    // ignored until setApplied restores one of the two labels.
                    actionButton.setText("申请连线中...");
                    // Role 2 already counts as applied. In that case no request is sent and the
                    // view simply switches to the applied state.
                    if (callback.getRole() != 2) {
                        //申请上线
                        Observable<LinkMicUserApplyModule> observable = RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
                                .linkMicUserApply(userId);
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<LinkMicUserApplyModule>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        setApplied(false);
                                    }

                                    @Override
                                    public void onNext(LinkMicUserApplyModule linkMicUserApplyModule) {
                                        onApplyResult(linkMicUserApplyModule);
                                    }

                                    // On a correct reply, the controller's role is toggled and the
                                    // returned record is kept both here and in the controller, so
                                    // a later dialog can cancel it. An incorrect reply or a
                                    // network error returns the view to the apply state.
                                    public void onApplyResult(LinkMicUserApplyModule module) {
                                        if (((BaseActivity) context).isCorrectRet(module)) {
                                            callback.toggleRole();
                                            applyInfo = module.getInfo();
                                            callback.setLinkMicMessage(applyInfo);
                                            setApplied(true);
                                        } else {
                                            setApplied(false);
                                        }
                                    }
                                });
                    } else {
                        setApplied(true);
                    }
                } else if (actionButton.getText().equals("取消申请")) {
                    actionButton.setText("取消申请中...");
                    // A cancel is sent only when the role is not 3 and an application is held:
                    // this dialog's, or the one the controller keeps from an earlier dialog.
                    int applyId = applyInfo != null ? applyInfo.getId() : callback.getLinkMicMessageId(userId);
                    // Example: role 1 with an applyInfo id of 42 sends a cancel for 42. Role 3, or
                    // no record here and a negative id from the controller, sends nothing, and the
                    // view resyncs with the role.
                    if (callback.getRole() != 3 && applyId >= 0) {
                        Observable<BaseModule> observable = RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
                                .linkMicUserApplyDel(applyId,userId);
                        observable.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<BaseModule>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        setApplied(true);
                                    }

                                    @Override
                                    public void onNext(BaseModule module) {
                                        onCancelResult(module);
                                    }

                                    // A correct reply toggles the role back, shows a toast and
                                    // closes the dialog. A failed reply or a network error keeps
                                    // the applied state so the user can tap again.
                                    public void onCancelResult(BaseModule module) {
                                        if (((BaseActivity) context).isCorrectRet(module)) {
                                            callback.toggleRole();
                                            ((BaseActivity)context).showCustomToast("已取消申请");
                                            setApplied(false);
                                            dismiss();
                                        } else {
                                            setApplied(true);
                                        }
                                    }
                                });

                    } else {
                        setApplied(callback.getRole() == 2);
                    }
                }
                break;
        }
    }

    /**
     * Example: with linkCount 5 and isApplied true, the title reads "已申请，等待主播翻牌", the button is
     * outlined blue and the count line reads "你已提交申请，5人等待中...". With false, the button is solid
     * blue with white text and the line reads "5人等待中...".
     */
    public void setApplied(boolean isApplied) {
        applied = isApplied;
        if (applied) {
            titleText.setText("已申请，等待主播翻牌");
            actionButton.setText("取消申请");
            actionButton.setBackgroundResource(R.drawable.shape_drawable_blue_store);
            actionButton.setTextColor(context.getResources().getColor(R.color.text_color_blue));
            linkNumText.setText("你已提交申请，" + linkCount + "人等待中...");
        } else {
            titleText.setText("发动连线互动申请");
            actionButton.setText("申请连线");
            actionButton.setBackgroundResource(R.drawable.shape_drawable_blue_solid);
            actionButton.setTextColor(context.getResources().getColor(R.color.white));
            linkNumText.setText(linkCount + "人等待中...");
        }
    }

}
