/*
 * An EditText whose paste replaces the whole field instead of inserting at the cursor, as long as
 * the clipboard holds text.
 */
package com.elvivio.boluojie.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditView extends EditText {

    private final static int pasteId = android.R.id.paste;

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 当进行paste操作时，会call到onTextContextMenuItem的id等于android.R.id.paste
    @Override
    public boolean onTextContextMenuItem(int id) {
        // When the clipboard has text, the field is cleared before the superclass pastes it, so
        // the paste replaces the whole content.
        if (id == pasteId) {
            // 粘贴时清空输入内容，剪贴板无文本时抛出异常并交给默认处理
            try {
                // 3.0以上
                if (Build.VERSION.SDK_INT >= 11) {
                    ClipboardManager cm = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The result is discarded; the call only serves as the null check that decides
                    // whether the clear runs.
                    cm.getText().toString();
                    getEditableText().clear();

                } else {
                    // Before API 11 the older text-only clipboard class is used, with the same
                    // check.
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.getText().toString();
                    getEditableText().clear();
                }
                // The superclass then pastes the clipboard text into the now empty field.
                return super.onTextContextMenuItem(id);
            } catch (Exception e) {
                // After a failure the field keeps its text and the default paste below still runs.
                e.printStackTrace();
            }
        }

        // All other menu ids go straight to the default handling.
        return super.onTextContextMenuItem(id);
    }
}
