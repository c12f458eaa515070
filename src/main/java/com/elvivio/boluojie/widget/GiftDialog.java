/*
 * Shows one gift's name, gold cost, credit value, texts and image, lets the user choose how many
 * to send, and reports that count through OnGiftSelectListener once the send checks pass. The
 * amount is held in count. In CHOICE mode it changes when an entry is picked from a
 * SimpleListDialog of preset numbers. In KEYBOARD mode it is parsed from the edit field when send
 * is pressed. The ib_choice button switches between the modes, and updateStatusView redraws the
 * field, arrow and button to match. Send checks a per-gift minimum and the user's gold before
 * calling the listener and dismissing.
 */
package com.elvivio.boluojie.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.RechargeActivity;
import com.elvivio.boluojie.adapter.DialogItemAdapter;
import com.elvivio.boluojie.dialog.SimpleListDialog;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.StringUtils;

/**
 * 礼物盒dialog
 */
public class GiftDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView sendTV;
    private TextView nameTV, goldTV, creditTV, introTV, explanTV; // 礼物名称、金币/经验、介绍/特立详情
    private ImageView closeIV, imageIV;
    private ImageView arrowIV;
    private EditText numET;
    private GiftInfo gift;
    private OnGiftSelectListener listener;
    /**
     * Starts in CHOICE, so the field first shows the preset label and is not editable.
     */
    private ChoiceStatus status = ChoiceStatus.CHOICE;
    private LinearLayout numLayout, descLayout;
    private ImageButton choiceButton;
    /**
     * Presets offered by the number list; initData swaps in a list without "1" for the special
     * gift, so that list cannot offer less than its minimum.
     */
    private String[] numbers = {"1", "10", "100", "520", "999", "1314"};
    private SimpleListDialog listDialog;
    /**
     * True only when the gift id is 7; this raises the minimum count from 1 to 10 and shows the
     * description layout.
     */
    private boolean isSpecialGift;
    /**
     * Current gift amount; it is read by send and written by initData, the list picker and, in
     * KEYBOARD mode, by parsing the field on send.
     */
    private int count;

    /**
     * CHOICE means picking from the preset list; KEYBOARD means typing the number into the edit
     * field.
     */
    public enum ChoiceStatus {
        CHOICE, KEYBOARD
    }

    /**
     * The content view must be set before bindViews can find the child views, and views must be
     * bound before listeners and data are applied.
     */
    public GiftDialog(Context context, GiftInfo gift) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_gift_box);
        this.context = context;
        this.gift = gift;
        bindViews();
        setListeners();
        initData();
    }

    /**
     * Must be set before the user presses send, because the send path calls it without a null
     * check.
     */
    public void setOnGiftSelectListener(
            OnGiftSelectListener onGiftSelectListener) {
        listener = onGiftSelectListener;
    }

    /**
     * 控件绑定
     */
    private void bindViews() {
        nameTV = (TextView) findViewById(R.id.tv_name);
        sendTV = (TextView) findViewById(R.id.tv_send);
        goldTV = (TextView) findViewById(R.id.tv_gold);
        creditTV = (TextView) findViewById(R.id.tv_credit);
        introTV = (TextView) findViewById(R.id.tv_introduction);
        explanTV = (TextView) findViewById(R.id.tv_explanation);
        numET = (EditText) findViewById(R.id.edt_num);
        closeIV = (ImageView) findViewById(R.id.iv_close);
        imageIV = (ImageView) findViewById(R.id.iv_image);
        arrowIV = (ImageView) findViewById(R.id.iv_arrowDown);
        choiceButton = (ImageButton) findViewById(R.id.ib_choice);
        numLayout = (LinearLayout) findViewById(R.id.ll_num);
        descLayout = (LinearLayout) findViewById(R.id.ll_desAndInt);
    }

    /**
     * 设置控件的监听
     */
    private void setListeners() {
        closeIV.setOnClickListener(this);
        sendTV.setOnClickListener(this);
        numLayout.setOnClickListener(this);
        choiceButton.setOnClickListener(this);
    }

    /**
     * 填充数据
     */
    private void initData() {
        AppLogger.logInfo("mContext.getString(R.string.chat_tool_gold_des)="
                + context.getString(R.string.chat_tool_gold_des));
        nameTV.setText(gift.getName());
        goldTV.setText(String.format(
                context.getResources().getString(R.string.chat_tool_gold_des),
                gift.getFrom_gold()));
        creditTV.setText(String.format(context.getResources().getString(
                        R.string.chat_tool_credit_des), gift.getTo_credits()));
        introTV.setText(gift.getText());
        explanTV.setText(gift.getDescription());
        // The image string is parsed as a Uri and loaded by Glide with full disk caching.
        Glide.with(context).load(Uri.parse(gift.getImage()))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageIV);
        // 对于特立送的礼物显示说明; 对于特立送的礼物进行数量特殊处理
        isSpecialGift = 7 == gift.getId();
        // A normal gift hides the description and starts at 1; the special gift starts at 10, its
        // minimum.
        if (!isSpecialGift) {
            descLayout.setVisibility(View.GONE);
            count = 1;
        } else {
            numbers = new String[]{"10", "100", "520", "999", "1314"};
            descLayout.setVisibility(View.VISIBLE);
            count = 10;
        }
        numET.setText(count + "个礼物");
        updateStatusView();
    }

    /**
     * 更新状态显示
     */
    private void updateStatusView() {
        if (status.equals(ChoiceStatus.CHOICE)) {
            numET.setFocusable(false);
            numET.setFocusableInTouchMode(false);
            numET.setText(count + "个礼物");
            numLayout.setOnClickListener(this);
            numET.setOnClickListener(this);
            arrowIV.setVisibility(View.VISIBLE);
            setButtonBackground(choiceButton,
                    context.getResources().getDrawable(R.drawable.shape_tool_to_myactive));
            choiceButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.btn_gift_choice));
        } else if (status.equals(ChoiceStatus.KEYBOARD)) {
            // Keyboard mode removes the tap-to-open-list handlers and makes the field editable, so
            // typing replaces the list picker.
            numLayout.setOnClickListener(null);
            numLayout.setFocusable(false);
            numET.setOnClickListener(null);
            numET.setFocusableInTouchMode(true);
            numET.setFocusable(true);
            numET.requestFocus();
            // Plain digits without the suffix, so the typed value can be parsed as an integer on
            // send.
            numET.setText(String.valueOf(count));
            arrowIV.setVisibility(View.INVISIBLE);
            setButtonBackground(choiceButton,
                    context.getResources().getDrawable(R.drawable.shape_tool_to_myactive_checked));
            choiceButton.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.btn_gift_choice_checked));
        }
    }

    /**
     * Uses setBackground above SDK 16 and the older setBackgroundDrawable otherwise.
     */
    @TargetApi(16)
    private void setButtonBackground(ImageButton choiceButton, Drawable drawable) {
        if (Build.VERSION.SDK_INT > 16) {
            choiceButton.setBackground(drawable);
        } else {
            choiceButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Receives the final gift count after the minimum and gold checks have passed.
     */
    public interface OnGiftSelectListener {
        void onSelect(int count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Only keyboard mode re-reads the field; in CHOICE mode count already holds the
                // last picked or initial value.
                if (status.equals(ChoiceStatus.KEYBOARD)) {
                    try {
                        count = StringUtils.toInt(numET.getText().toString());
                    } catch (NumberFormatException e) {
                        new CustomAlertDialog(context).centerMessage().setTitle("请正确输入礼物数量！")
                                .setNegButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                        // Leaves the dialog open so the user can correct the number.
                        break;
                    }
                }
                // Minimums: 10 for the special gift and 1 for any other, for example a typed 5 on
                // gift 7 shows the lollipop warning and sends nothing.
                if (isSpecialGift) {
                    if (count < 10) {
                        new CustomAlertDialog(context).centerMessage().setTitle("幸运棒棒糖，十支起送哦")
                                .setNegButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                        break;
                    }
                } else {
                    if (count < 1) {
                        new CustomAlertDialog(context).centerMessage().setTitle("至少送一个哦")
                                .setNegButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                        break;
                    }
                }
                // Total cost is unit gold times count; for example 5 gold times 10 gifts is 50,
                // and with 40 gold the user is offered a recharge instead of sending. The context
                // must be a BaseActivity for this cast.
                if (gift.getFrom_gold() * count > ((BaseActivity) context).self.getGold()) {
                    new CustomAlertDialog(context).centerMessage()
                            .setTitle("金币不足，是否去充值？").setPosButton("去充值", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens RechargeActivity for a result from the hosting activity; this
                            // dialog stays open.
                            Intent intent = new Intent(context, RechargeActivity.class);
                            ((BaseActivity) context).startActivityForResult(intent, 29);
                        }
                    }).setNegButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    break;
                }
                // The listener is notified before the dialog closes.
                listener.onSelect(count);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            // The layout and the field both open the preset list, but only in CHOICE mode, where
            // those listeners are attached.
            case R.id.ll_num:
                showNumberList();
                break;
            case R.id.edt_num:
                showNumberList();
                break;
            case R.id.ib_choice:
                // Into keyboard mode the view is redrawn first so the field is focusable before
                // the soft keyboard is requested. Back into choice mode the list opens at once.
                if (status.equals(ChoiceStatus.CHOICE)) {
                    status = ChoiceStatus.KEYBOARD;
                    updateStatusView();
                    showKeyboard();
                } else if (status.equals(ChoiceStatus.KEYBOARD)) {
                    status = ChoiceStatus.CHOICE;
                    showNumberList();
                }
                // Runs for both branches; when returning to CHOICE it restores the label and the
                // list handlers.
                updateStatusView();
                break;
        }
    }

    /**
     * Focuses the field and asks the input method manager to show the soft keyboard for it.
     */
    private void showKeyboard() {
        numET.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(numET, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A new list dialog is built on each call from the current numbers array.
     */
    private void showNumberList() {
        listDialog = new SimpleListDialog(context);
        listDialog.setTitle("选择数量");
        listDialog.setMaxVisibleItems(8);
        listDialog.setAdapter(new DialogItemAdapter(context,
                numbers));
        listDialog.setOnItemSelectListener(new SimpleListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // The picked preset becomes count and is shown with the suffix; for example
                // position 3 of the normal list gives 520.
                count = StringUtils.toInt(numbers[position]);
                numET.setText(count + "个礼物");
            }
        });
        listDialog.show();
    }
}
