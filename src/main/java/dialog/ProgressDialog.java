/*
 * Centered, modal loading dialog with one message line. A flag picks a vertical or horizontal
 * layout, and another flag decides whether the back key can cancel it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.resources.AppResources;

/**
 * 文件描述：进度条对话框
 */
public class ProgressDialog extends Dialog {
    private TextView messageView;

    /**
     * Defaults to the vertical layout and a dialog that the back key can cancel.
     */
    public ProgressDialog(Context context) {
        this(context, AppResources.StyleIds.CustomDialog, true, true);
    }

    public ProgressDialog(Context context, int theme, boolean orientationVertical, boolean cancelAble) {
        super(context, theme);

        if (!orientationVertical) {
            setContentView(AppResources.LayoutIds.view_progress_dialog);

        } else {
            setContentView(AppResources.LayoutIds.view_progress_dialog_vertical);
        }

        getWindow().getAttributes().gravity = Gravity.CENTER;
        // A touch outside never closes it; cancelAble only governs cancelling, such as with the
        // back key.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelAble);
        messageView = findViewById(AppResources.ViewIds.tv_msg);
    }

    /**
     * 描述：设置描述
     */
    public void setMessage(String text) {
        // messageView is null when the inflated layout has no tv_msg view, and then the text is
        // dropped.
        if (messageView != null) {
            messageView.setText(text);
        }
    }
}
