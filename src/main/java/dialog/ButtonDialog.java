/*
 * Full-screen dialog with an optional title, a message, and either one button or two; which layout
 * is used depends on the constructor that runs. The short constructors supply the CustomDialog
 * style, and the message-only form also supplies the localized ok string. The three theme
 * constructors inflate a layout and hide the title when it is null. They keep the layout's default
 * text for a null message or button label. Any button click dismisses the dialog first and then
 * calls the matching listener, if one is set.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.resources.AppResources;

/**
 * 文件描述：带按钮与标题的对话框
 */
public class ButtonDialog extends Dialog implements View.OnClickListener {
    public interface SingleButtonListener {
        public void onSingleClick(DialogInterface dialog);
    }

    public interface ButtonClickListener {
        public void onLeftClick(DialogInterface dialog);

        public void onRightClick(DialogInterface dialog);
    }

    private ButtonClickListener multiListener;
    private SingleButtonListener singleListener;

    /**
     * No title is passed, so the title view is hidden and only the message and a single ok button
     * show.
     */
    public ButtonDialog(Context context, String message) {
        this(context, AppResources.StyleIds.CustomDialog, null, message, context.getString(AppResources.StringIds.ok));
    }

    public ButtonDialog(Context context, String message, String okString) {
        this(context, AppResources.StyleIds.CustomDialog, null, message, okString);
    }

    public ButtonDialog(Context context, String title, String message, String okString) {
        this(context, AppResources.StyleIds.CustomDialog, title, message, okString);
    }

    /**
     * Two-button form: cancelString labels the left button and okString labels the right one.
     * Clicks reach the ButtonClickListener, not the single-button listener.
     */
    public ButtonDialog(Context context, String title, String message, String cancelString, String okString) {
        this(context, AppResources.StyleIds.CustomDialog, title, message, cancelString, okString);
    }

    /**
     * Single-button form in which a style of 1 picks the alternate single-button layout; any other
     * value gives the standard one.
     */
    public ButtonDialog(Context context, String title, String message, String okString, int style) {
        this(context, AppResources.StyleIds.CustomDialog, title, message, okString, style);
    }

    public ButtonDialog(Context context, int theme, String title, String message,
                        String okString) {
        super(context, theme);
        setContentView(AppResources.LayoutIds.view_dialog_singlebtn);
        // Stretches the window to match the parent in both directions. This must come after
        // setContentView, which is what installs the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txt_title = findViewById(AppResources.ViewIds.txt_title);
        TextView txt_content = findViewById(AppResources.ViewIds.txt_content);
        Button btn_single = findViewById(AppResources.ViewIds.btn_single);
        // A null title uses GONE so the view takes no space. Any non-null title, even an empty
        // one, is shown.
        if (title != null) {
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(title);
        } else {
          txt_title.setVisibility(View.GONE);
        }
        // A null message leaves whatever text the layout defines.
        if (message != null) {
            txt_content.setText(message);
        }
        if (okString != null) {
            btn_single.setText(okString);
        }

        // Clicks come back to onClick in this class, which then dispatches by view id.
        btn_single.setOnClickListener(this);
    }

    public ButtonDialog(Context context, int theme, String title, String message,
                        String cancelString, String okString) {
        super(context, theme);
        setContentView(AppResources.LayoutIds.view_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txt_title = findViewById(AppResources.ViewIds.txt_title);
        TextView txt_content = findViewById(AppResources.ViewIds.txt_content);
        Button btn_left = findViewById(AppResources.ViewIds.btn_left);
        Button btn_right = findViewById(AppResources.ViewIds.btn_right);

        if (title != null) {
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(title);
        } else {
            txt_title.setVisibility(View.GONE);
        }
        if (message != null) {
            txt_content.setText(message);
        }
        if (cancelString != null) {
            btn_left.setText(cancelString);
        }
        btn_left.setOnClickListener(this);
        if (okString != null) {
            btn_right.setText(okString);
        }
        btn_right.setOnClickListener(this);
    }

    public ButtonDialog(Context context, int theme, String title, String message, String okString,
                        int style) {
        super(context, theme);

        // Only the exact value 1 selects the alternate layout; 0, 2 or a negative value all fall
        // to the standard one.
        if(style ==1) {
            setContentView(AppResources.LayoutIds.view_dialog_singlebtn_ios);
        } else {
            setContentView(AppResources.LayoutIds.view_dialog_singlebtn);
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txt_title = findViewById(AppResources.ViewIds.txt_title);
        TextView txt_content = findViewById(AppResources.ViewIds.txt_content);
        Button btn_single = findViewById(AppResources.ViewIds.btn_single);
        if (title != null) {
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(title);
        } else {
            txt_title.setVisibility(View.GONE);
        }
        if (message != null) {
            txt_content.setText(message);
        }
        if (okString != null) {
            btn_single.setText(okString);
        }

        btn_single.setOnClickListener(this);
    }

    /**
     * The three id checks are independent. Each layout only contains the buttons for its own form,
     * so a click matches exactly one branch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.ViewIds.btn_single) {
            notifySingleClick(this);
        }
        if (id == AppResources.ViewIds.btn_left) {
            notifyLeftClick(this);
        }
        if (id == AppResources.ViewIds.btn_right) {
            notifyRightClick(this);
        }
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener sees it already closed.
     * With no listener set, the click only dismisses.
     */
    private void notifySingleClick(DialogInterface dialog) {
        dialog.dismiss();
        if (singleListener != null) {
            singleListener.onSingleClick(dialog);
        }
    }

    /**
     * Only the two-button layout reaches this. A dialog built with the single-button listener
     * alone just dismisses here.
     */
    private void notifyLeftClick(DialogInterface dialog) {
        dialog.dismiss();
        if (multiListener != null) {
            multiListener.onLeftClick(dialog);
        }
    }

    private void notifyRightClick(DialogInterface dialog) {
        dialog.dismiss();
        if (multiListener != null) {
            multiListener.onRightClick(dialog);
        }
    }

    /**
     * Replaces any earlier listener; passing null leaves clicks that only dismiss.
     */
    public void setMultiListener(ButtonClickListener listener) {
        multiListener = listener;
    }

    public void setSingleListener(SingleButtonListener listener) {
        singleListener = listener;
    }

}
