/*
 * A dialog showing a key image and a confirm text; tapping either one closes it. The type given to
 * the constructor is kept for initData, and a confirm listener can be stored through
 * setConfirmListener.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.R;

/**
 * 非凡表示
 */
public class KeyDialog extends Dialog implements View.OnClickListener {
    private ImageView keyImage;
    private TextView sureText;
    private KeyDialog.OnConfirmListener confirmListener;
    private int type;

    /**
     * The layout is set first because initViews looks up its views and initListeners attaches this
     * dialog as their click handler.
     */
    public KeyDialog(Context context, int type) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_key);
        this.type = type;
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        keyImage = (ImageView) findViewById(R.id.iv_key);
        sureText = (TextView) findViewById(R.id.tv_sure);
    }

    private void initListeners() {
        keyImage.setOnClickListener(this);
        sureText.setOnClickListener(this);
    }

    private void initData() {
        if (20 == type) {
        }
    }

    @Override
    public void onClick(View v) {
        // Both handled ids lead to dismiss. Taps on other views fall through the switch with no
        // effect.
        switch (v.getId()) {
            case R.id.iv_key:
                dismiss();
                break;
            case R.id.tv_sure:
                dismiss();
                break;
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
