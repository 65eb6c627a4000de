/*
 * Opens the device info page and checks the three values it fills from the camera: firmware
 * version, space and total space.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Device info shows the camera's firmware version, free space and total space. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends CameraScreenTest {

    @Test
    public void showsTheCamerasNumbers() throws Exception {
        DeviceInfoActivity page = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        TextView total = page.findViewById(R.id.total_space_tv);
        // The test waits first for the GB suffix and then for 3017 plus its reply, so all three
        // fields are filled before they are read.
        await(() -> total.getText().toString().endsWith("GB"));
        awaitCommand("3017");
        assertEquals("FC-C029 V2.703", ((TextView) page.findViewById(R.id.fw_version_tv)).getText().toString());
        assertEquals("3 GB", ((TextView) page.findViewById(R.id.space_tv)).getText().toString());
        assertEquals("29.72 GB", total.getText().toString());
    }
}
