/*
 * Robolectric tests that host ButtonDialog, ProgressDialog and ProgressBarDialog in a real
 * Activity and drive them through show, view lookups by R ids and performClick. Each listener adds
 * to a list, so the tests check which callbacks ran and in what order, not just that one ran. The
 * tests also check the text each widget shows and whether the dialog is still showing afterwards.
 * One test checks that the ids held in AppResources equal the generated R values.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.resources.AppResources;

/** The dialogs show their texts and call the listener of the button pressed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up Activity to host its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fixedIdsMatchTheResourceTable() {
        // AppResources holds its own values for these ids. Each assert fails as soon as one of
        // them differs from the value in the generated R class.
        assertEquals(R.string.ok, AppResources.StringIds.ok);
        assertEquals(R.layout.view_dialog, AppResources.LayoutIds.view_dialog);
        assertEquals(R.id.btn_left, AppResources.ViewIds.btn_left);
        assertEquals(R.style.CustomDialog, AppResources.StyleIds.CustomDialog);
    }

    @Test
    public void twoButtonDialogSendsLeftToCancelAndRightToOk() {
        List<String> clicks = new ArrayList<>();
        ButtonDialog dialog = new ButtonDialog(activity, "Title", "Delete?", "No", "Yes");
        dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
            @Override public void onLeftClick(android.content.DialogInterface d) { clicks.add("left"); }
            @Override public void onRightClick(android.content.DialogInterface d) { clicks.add("right"); }
        });
        dialog.show();
        Button left = dialog.findViewById(R.id.btn_left);
        Button right = dialog.findViewById(R.id.btn_right);
        assertEquals("No", left.getText().toString());
        assertEquals("Yes", right.getText().toString());
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        // One right click must both call onRightClick and dismiss the dialog, as the next assert
        // checks.
        right.performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        left.performClick();
        // The order in the list shows that the right listener ran first, and that each click ran
        // exactly one callback.
        assertEquals(List.of("right", "left"), clicks);
    }

    @Test
    public void singleButtonDialogHidesMissingTitleAndCallsListener() {
        List<String> clicks = new ArrayList<>();
        // The title is null, and the check below expects its view to be GONE rather than just
        // empty.
        ButtonDialog dialog = new ButtonDialog(activity, null, "Lost", "OK", 1);
        dialog.setSingleListener(d -> clicks.add("single"));
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_title).getVisibility());
        // A dialog built from only a message must label its single button with the ok string
        // resource. The expected text is therefore looked up through the activity rather than
        // written out.
        assertEquals(activity.getString(R.string.ok),
                ((Button) new ButtonDialog(activity, "m").findViewById(R.id.btn_single)).getText().toString());
        dialog.findViewById(R.id.btn_single).performClick();
        assertEquals(List.of("single"), clicks);
        // The single button both calls the listener and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogsShowMessageAndProgress() {
        ProgressDialog spinner = new ProgressDialog(activity);
        spinner.setMessage("Formatting");
        spinner.show();
        assertEquals("Formatting", ((TextView) spinner.findViewById(R.id.tv_msg)).getText().toString());

        List<String> confirmed = new ArrayList<>();
        ProgressBarDialog bar = new ProgressBarDialog(activity);
        bar.setConfirmListener(d -> confirmed.add("cancel"));
        bar.show();
        // Traced: "3.5", "10", 35, 2 and 5 become "3.5M/10M (35%)" in txt_progress, "2/5" in
        // txt_index and 35 on the bar.
        bar.updateProgress("3.5", "10", 35, 2, 5);
        assertEquals("3.5M/10M (35%)", ((TextView) bar.findViewById(R.id.txt_progress)).getText().toString());
        assertEquals("2/5", ((TextView) bar.findViewById(R.id.txt_index)).getText().toString());
        assertEquals(35, ((ProgressBar) bar.findViewById(R.id.progressBar)).getProgress());
        bar.findViewById(R.id.btn_single).performClick();
        assertEquals(List.of("cancel"), confirmed);
        // The spinner was never dismissed, so it is still showing even though the bar dialog was
        // used after it.
        assertTrue(spinner.isShowing());
    }
}
