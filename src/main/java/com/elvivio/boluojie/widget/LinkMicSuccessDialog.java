/*
 * A small centred dialog that back presses cannot cancel. Once shown, it counts down from 3 and
 * then closes itself. show() starts a one-second interval whose ticks update the count text on the
 * main thread. The subscriber ends its own subscription when it dismisses the dialog. setCount can
 * set the text before the dialog is shown.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.DensityUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LinkMicSuccessDialog extends Dialog {

    private Context context;
    private TextView countText;

    public LinkMicSuccessDialog(@NonNull Context context) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.dialog_link_mic_success);
        this.context = context;
        setCancelable(false);
        initViews();
        initListeners();
        initWindow();
    }

    private void initViews() {
        countText = (TextView) findViewById(R.id.tv_num);
    }

    private void initListeners() {
    }

    public void setCount(String count) {
        countText.setText(count);
    }

    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialogBroadCastAnim);
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The width is a fixed 150 passed through DensityUtils.dpToPx rather than a share of the
        // screen, and the background is not dimmed.
        p.width = DensityUtils.dpToPx(context,150);
        p.dimAmount = 0f;
        window.setAttributes(p);
    }


    @Override
    public void show() {
        super.show();
        // 每秒倒计时，超过3后关闭对话框
        Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onTick((Long) o);
                    }

                    public void onTick(Long tick) {
                        // The interval emits 0, 1, 2 and so on, one second apart, starting one
                        // second after show. Ticks 0 to 3 display 3, 2, 1 and 0. Tick 4, about
                        // five seconds after show, dismisses the dialog if it is still showing and
                        // unsubscribes.
                        if (tick > 3) {
                            if (isShowing()) {
                                dismiss();
                            }
                            // The subscription is held nowhere else, so this self-unsubscribe is
                            // what stops the timer. It keeps ticking until tick 4 even if the
                            // dialog was closed earlier.
                            if (!isUnsubscribed()) {
                                unsubscribe();
                            }
                        } else {
                            countText.setText("" + (3 - tick));
                        }
                    }
                });
    }
}
