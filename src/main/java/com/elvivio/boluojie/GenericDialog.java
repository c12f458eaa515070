/*
 * Dialog built from the common_dialog_generic layout with a top section (title row and
 * message/content area) and a bottom bar of up to three buttons. The constructor binds the views
 * and the button listeners. Every createDialog overload passes nulls for what it omits and ends in
 * the nine-argument version, which shows or hides each section based on which arguments are
 * non-null. Button taps go to onClick, which forwards them to the listener stored by
 * setFirstButton, setSecondButton or setThirdButton. The content area can be swapped for an
 * inflated layout or a given view. setMessage also toggles that same area.
 */
package com.elvivio.boluojie;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvivio.boluojie.widget.HandyTextView;

/**
 * 各种应用中的弹出框 generic 普通的，可分类的 class
 */
public class GenericDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button button1;
    private Button button2;
    private Button button3;

    private HandyTextView titleText;
    private HandyTextView messageText;

    private LinearLayout rootLayout;
    private LinearLayout topLayout;
    private LinearLayout titleLayout;
    private LinearLayout contentLayout;
    private LinearLayout bottomLayout;

    private View titleLine;

    private DialogInterface.OnClickListener onButton1Click;
    private DialogInterface.OnClickListener onButton2Click;
    private DialogInterface.OnClickListener onButton3Click;

    /**
     * A theme of 0 selects the full-screen dialog style. The content view must be set before
     * bindViews, which looks up its views. bindListeners must come after bindViews, since it needs
     * the buttons.
     */
    public GenericDialog(Context context, int theme) {
        super(context, theme == 0 ? R.style.Theme_Light_FullScreenDialogAct
                : theme);
        this.context = context;
        setContentView(R.layout.common_dialog_generic);
        bindViews();
        bindListeners();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /*
     * bind views in the layout common_dialog_generic.xml, which is used as
     * the content view of this dialog
     */
    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
        topLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
        titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
        titleText = (HandyTextView) findViewById(R.id.dialog_generic_htv_title);
        titleLine = findViewById(R.id.dialog_generic_view_titleline);
        contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
        messageText = (HandyTextView) findViewById(R.id.dialog_generic_htv_message);
        bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
        button1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
        button2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
        button3 = (Button) findViewById(R.id.dialog_generic_btn_button3);
        // The root layout and the title divider start out visible whatever the XML says.
        rootLayout.setVisibility(View.VISIBLE);
        setTitleLineVisibility(View.VISIBLE);

    }

    private void bindListeners() {
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    /**
     * Inflaters the given layout,and removes all other views in dialog and add
     * this new inflated layout instead .
     *
     * @param layoutId The layout id you want to inflate to the dialog
     */
    public void setContentLayout(int layoutId) {
        // Inflating with a null parent means the layout_ attributes on the inflated root are not
        // applied. The view gets the container's default params. Any earlier content is dropped
        // before it is added.
        View subView = LayoutInflater.from(context).inflate(layoutId, null);

        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        contentLayout.addView(subView);
    }

    /**
     * Inflaters the given layout,and removes all other views in dialog and add
     * this new inflated layout instead.The new view will be set the
     * LinearLayout.LayoutParams you specifed
     *
     * @param layoutId     The layout id you want to inflate to the dialog
     * @param layoutParams Use this layout params instead
     */
    public void setContentLayoutWithParams(int layoutId,
                                           LinearLayout.LayoutParams layoutParams) {
        View subView = LayoutInflater.from(context).inflate(layoutId, null);

        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        // Same as setContentLayout, but the caller's params replace the defaults that addView
        // would give.
        contentLayout.addView(subView, layoutParams);
    }

    /**
     * Set the view as the content view, clearing the views of its current
     * parent first
     *
     * @param customView The view you want to set in the dialog
     */
    public void setCustomContent(View customView) {
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        // The old parent must be a LinearLayout or null, or the cast fails. Every child of that
        // parent is removed, siblings included, to free the view for adding here.
        LinearLayout parent = (LinearLayout) customView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        contentLayout.addView(customView);
    }

    public static GenericDialog createDialog(Context context,
                                             CharSequence title, CharSequence message) {
        // Title and message only. With all button arguments null, the bottom bar ends up hidden.
        return createDialog(context, title, message, null, null, null, null,
                null, null);
    }

    public static GenericDialog createDialog(Context context,
                                             CharSequence title, CharSequence message,
                                             CharSequence button1Text,
                                             DialogInterface.OnClickListener button1Listener) {
        return createDialog(context, title, message, button1Text,
                button1Listener, null, null, null, null);
    }

    public static GenericDialog createDialog(Context context,
                                             CharSequence title, CharSequence message,
                                             CharSequence button1Text,
                                             DialogInterface.OnClickListener button1Listener,
                                             CharSequence button2Text,
                                             DialogInterface.OnClickListener button2Listener) {

        return createDialog(context, title, message, button1Text,
                button1Listener, button2Text, button2Listener, null, null);
    }

    public static GenericDialog createDialog(Context context,
                                             CharSequence title, CharSequence message,
                                             CharSequence button1Text,
                                             DialogInterface.OnClickListener button1Listener,
                                             CharSequence button2Text,
                                             DialogInterface.OnClickListener button2Listener,
                                             CharSequence button3Text,
                                             DialogInterface.OnClickListener button3Listener) {
        // Every overload ends here, and each call builds a new dialog. Title and message are
        // set only if at least one is non-null. Buttons are set only if some text/listener pair is
        // complete. A button with text but no listener, or the reverse, stays hidden.
        GenericDialog currentDialog = new GenericDialog(context, 0);

        // For example, title "Hint" with a null message shows the top section and title row, while
        // setMessage(null) hides the content area. With both null, the whole top section is hidden
        // and neither setter runs.
        boolean showTitleAndMessage = currentDialog
                .setTitleAndMessageVisibility(title, message);
        if (showTitleAndMessage) {
            currentDialog.setTitle(title);
            currentDialog.setMessage(message);
        }

        // Example: button1 has text and listener, button2 has text only. The bottom bar shows,
        // button1 gets its text, and buttons 2 and 3 are hidden. If no pair is complete, the
        // per-button setters are skipped and the bar stays hidden.
        boolean showButtons = currentDialog.setButtons(button1Text,
                button1Listener, button2Text, button2Listener, button3Text,
                button3Listener);

        if (showButtons) {
            currentDialog.setFirstButton(button1Text, button1Listener);
            currentDialog.setSecondButton(button2Text, button2Listener);
            currentDialog.setThirdButton(button3Text, button3Listener);
        }

        // Same values the constructor already set: back key and outside touch both cancel.
        currentDialog.setCancelable(true);
        currentDialog.setCanceledOnTouchOutside(true);

        return currentDialog;
    }

    public boolean setTitleAndMessageVisibility(CharSequence title,
                                                CharSequence message) {

        // Returns whether the top section is showing, which createDialog uses to decide whether to
        // fill in the title and message.
        boolean hasContent = true;
        if (title == null && message == null) {
            topLayout.setVisibility(View.GONE);
            hasContent = false;
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        return hasContent;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle without calling super, so only the title row in the layout
        // changes.
        if (title != null) {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * contentLayout also holds views put in by setContentLayout or setCustomContent, so a null
     * message hides those too.
     */
    public void setMessage(CharSequence message) {
        if (message != null) {
            contentLayout.setVisibility(View.VISIBLE);
            messageText.setText(message);

        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    public boolean setButtons(CharSequence button1Text,
                              DialogInterface.OnClickListener button1Listener,
                              CharSequence button2Text,
                              DialogInterface.OnClickListener button2Listener,
                              CharSequence button3Text,
                              DialogInterface.OnClickListener button3Listener) {

        // Only the bar's visibility is decided here. Texts and listeners are applied by the three
        // per-button setters.
        boolean hasButton = false;

        if ((button1Text != null && button1Listener != null)
                || (button2Text != null && button2Listener != null)
                || (button3Text != null && button3Listener != null)) {
            hasButton = true;
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        return hasButton;
    }

    public void setFirstButton(CharSequence buttonText,
                               DialogInterface.OnClickListener onClickListener) {
        // A text and a listener are both required. This also shows the bottom bar itself, so it
        // works when called alone after createDialog. An incomplete pair hides the button but
        // leaves any listener stored earlier.
        if (buttonText != null && onClickListener != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            button1.setVisibility(View.VISIBLE);
            button1.setText(buttonText);
            onButton1Click = onClickListener;
        } else {
            button1.setVisibility(View.GONE);
        }

    }

    public void setSecondButton(CharSequence buttonText,
                                DialogInterface.OnClickListener onClickListener) {
        if (buttonText != null && onClickListener != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button2.setText(buttonText);
            onButton2Click = onClickListener;
        } else {
            button2.setVisibility(View.GONE);
        }
    }

    public void setThirdButton(CharSequence buttonText,
                               DialogInterface.OnClickListener onClickListener) {
        if (buttonText != null && onClickListener != null) {
            bottomLayout.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button3.setText(buttonText);
            onButton3Click = onClickListener;
        } else {
            button3.setVisibility(View.GONE);
        }
    }

    public void setFirstButtonBackground(int resId) {
        button1.setBackgroundResource(resId);
    }

    public void setSecondButtonBackground(int resId) {
        button2.setBackgroundResource(resId);
    }

    public void setThirdButtonBackground(int resId) {
        button3.setBackgroundResource(resId);
    }

    public void setTitleLineVisibility(int visibility) {
        titleLine.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // The which argument is 0, 1 or 2 by button, and the dialog passed is this one.
        // Nothing here dismisses the dialog; that is left to the listeners.
        switch (view.getId()) {
            case R.id.dialog_generic_btn_button1:
                if (onButton1Click != null) {
                    onButton1Click.onClick(this, 0);
                }
                break;

            case R.id.dialog_generic_btn_button2:
                if (onButton2Click != null) {
                    onButton2Click.onClick(this, 1);
                }
                break;

            case R.id.dialog_generic_btn_button3:
                if (onButton3Click != null) {
                    onButton3Click.onClick(this, 2);
                }
                break;

            default:
                break;
        }
    }
}
