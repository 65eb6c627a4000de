/*
 * Checks the setting page, which lists choices from its intent and sends the tapped row to the
 * camera. Two helpers tap a row and read back the curSize result after back is pressed. One test
 * covers a setting that is accepted, two that the camera refuses, and a stopped camera, where the
 * page keeps the old value. The other covers resolution, sent between 2015 par=0 and 2015 par=1,
 * and segment length, sent one-based, checking the camera's stored values.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The video setting page, started by intent, sends the chosen value to the camera. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingTest extends CameraScreenTest {

    /**
     * getChildAt counts the visible children, so row matches the list position only while the list
     * is scrolled to its top.
     */
    private static VideoSettingActivity pick(ActivityController<VideoSettingActivity> controller, int row) {
        ListView list = controller.get().findViewById(R.id.video_size_listview);
        list.getChildAt(row).findViewById(R.id.layout_item).performClick();
        return controller.get();
    }

    /**
     * A value of -1 means the result intent carried no curSize.
     */
    private static int returned(VideoSettingActivity page) {
        page.onBackPressed();
        return shadowOf(page).getResultIntent().getIntExtra("curSize", -1);
    }

    @Test
    public void returnsOnlyWhatTheCameraTook() throws Exception {
        ArrayList<String> rows = new ArrayList<>(Arrays.asList("Off", "Low", "High"));
        // Mode 1007 sends row 2 unchanged, as 2011 par=2.
        Intent gsensor = new Intent().putExtra("mode", 1007).putExtra("curSize", 0).putStringArrayListExtra("list", rows);
        VideoSettingActivity page = pick(Robolectric.buildActivity(VideoSettingActivity.class, gsensor).setup(), 2);
        awaitCommand("2011 par=2");
        assertEquals(2, returned(page));

        // A refused first resolution step or segment, and a failed request: the dialog goes, the old row comes back.
        camera.setStatus(2015, "-1");
        Intent resolution = new Intent().putExtra("mode", 1002).putExtra("curSize", 1).putStringArrayListExtra("list", rows)
                .putStringArrayListExtra("indexList", new ArrayList<>(Arrays.asList("0", "1", "2")));
        page = pick(Robolectric.buildActivity(VideoSettingActivity.class, resolution).setup(), 2);
        awaitCommand("2015 par=0");
        assertFalse(progressShows());
        assertEquals(1, returned(page));
        // The same holds for segment mode 1005: 2003 par=3 is refused and 0 comes back.
        camera.setStatus(2003, "-1");
        Intent segment = new Intent().putExtra("mode", 1005).putExtra("curCyclic", 0).putStringArrayListExtra("list", rows);
        page = pick(Robolectric.buildActivity(VideoSettingActivity.class, segment).setup(), 2);
        awaitCommand("2003 par=3");
        assertFalse(progressShows());
        assertEquals(0, returned(page));
        // With the camera stopped, only the closing of the progress dialog is awaited.
        camera.stop();
        pick(Robolectric.buildActivity(VideoSettingActivity.class, segment).setup(), 1);
        await(() -> !progressShows());
    }

    @Test
    public void sendsTheChosenResolutionAndSegment() throws Exception {
        // With indexList 0, 1, 2, row 2 goes out as 2002 par=2.
        Intent intent = new Intent().putExtra("mode", 1002).putExtra("curSize", 1)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("1440P", "1080P", "720P")))
                .putStringArrayListExtra("indexList", new ArrayList<>(Arrays.asList("0", "1", "2")));
        ActivityController<VideoSettingActivity> controller = Robolectric.buildActivity(VideoSettingActivity.class, intent).setup();
        VideoSettingActivity page = pick(controller, 2);
        awaitCommand("2015 par=1");
        // Resolution is sent between 2015 par=0 before it and 2015 par=1 after it.
        assertSent("2015 par=0", "2002 par=2", "2015 par=1");
        assertEquals(2, camera.setting(2002));
        assertEquals(page.getString(R.string.setting_suc), ShadowToast.getTextOfLatestToast());
        page.onBackPressed();
        // The result code is the mode that was passed in.
        assertEquals(1002, shadowOf(page).getResultCode());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("curSize", -1));
        // Destroying the page leads to command 3021 reaching the camera.
        controller.destroy();
        awaitCommand("3021");

        // Segment rows are sent one-based.
        intent = new Intent().putExtra("mode", 1005).putExtra("curCyclic", 0)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("1 min", "3 min", "5 min")));
        // Row 2 of the segment list becomes 2003 par=3.
        pick(Robolectric.buildActivity(VideoSettingActivity.class, intent).setup(), 2);
        awaitCommand("2003 par=3");
        assertEquals(3, camera.setting(2003));
    }
}
