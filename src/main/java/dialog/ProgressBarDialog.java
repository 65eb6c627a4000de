/*
 * Dialog with a horizontal progress bar, a size-and-percent text line and a count text line.
 * Depending on the constructor, there is either one cancel button or none. updateProgress formats
 * both lines and moves the bar, while setMessageAndProgress puts free text on the first line
 * instead. When the button exists, a click dismisses the dialog and then calls the
 * ConfirmListener.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.AppResources;

/**
 * 文件描述：进度条对话框
 */
public class ProgressBarDialog extends Dialog implements View.OnClickListener {
    public interface ConfirmListener {
        public void onConfirm(DialogInterface dialog);
    }
    /**
     * Called after dismissal. Only the constructor with a cancel string wires a button that can
     * reach it.
     */
    private ConfirmListener listener;
    private TextView progressText;
    private TextView indexText;
    private ProgressBar progressBar;
    /**
     * Created on first use and reused, so repeated updates do not allocate a new builder each
     * time.
     */
    private StringBuilder textBuilder;

    public ProgressBarDialog(Context context) {
        this(context, AppResources.StyleIds.CustomDialog, context.getString(AppResources.StringIds.cancel));
    }

    /**
     * The bar starts at 0. A null cancelString keeps the layout's own button label.
     */
    public ProgressBarDialog(Context context, int theme, String cancelString) {
        super(context, theme);
        setContentView(AppResources.LayoutIds.view_progress_dialog_horizontal);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressText = findViewById(AppResources.ViewIds.txt_progress);
        indexText = findViewById(AppResources.ViewIds.txt_index);
        progressBar = findViewById(AppResources.ViewIds.progressBar);

        progressBar.setProgress(0);

        Button button = findViewById(AppResources.ViewIds.btn_single);
        if (cancelString != null) {
            button.setText(cancelString);
        }
        button.setOnClickListener(this);
    }

    /**
     * This layout has no button wired here, so onClick never fires and a ConfirmListener set later
     * is never called.
     */
    public ProgressBarDialog(Context context, int theme) {
        super(context, theme);
        setContentView(AppResources.LayoutIds.view_progressbar_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressText = findViewById(AppResources.ViewIds.txt_progress);
        indexText = findViewById(AppResources.ViewIds.txt_index);
        progressBar = findViewById(AppResources.ViewIds.progressBar);

        progressBar.setProgress(0);
    }

    /**
     * For example, loadedSize "12.5", totalSize "40", percent 31, loadedCount 3 and totalCount 10
     * show "12.5M/40M (31%)" and "3/10". The bar is set to 31. The sizes are strings and get the M
     * suffix appended without any conversion.
     */
    public void updateProgress(String loadedSize, String totalSize, int percent, int loadedCount, int totalCount) {
        if (textBuilder == null) {
            textBuilder = new StringBuilder();
        }
        // The builder is cleared before each line so the second text does not carry the first
        // one's characters.
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(loadedSize).append("M/").append(totalSize).append("M (").append(percent)
                .append("%)");
        progressText.setText(textBuilder.toString());
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(loadedCount).append("/").append(totalCount);
        indexText.setText(textBuilder.toString());
        // The percent goes to the bar unchanged, so the bar matches the text only while its max is
        // 100.
        progressBar.setProgress(percent);
    }


    /**
     * Only the first text line changes; the count line keeps its last value.
     */
    public void setMessageAndProgress(String text, int value) {
        progressText.setText(text);
        progressBar.setProgress(value);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.ViewIds.btn_single) {
            notifyConfirm(this);
        }
    }

    private void notifyConfirm(DialogInterface dialog) {
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirm(dialog);
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

}
