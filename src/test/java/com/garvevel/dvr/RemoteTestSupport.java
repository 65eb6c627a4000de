package com.garvevel.dvr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.summitech.avdeo.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

/** What the tests of the camera's recordings share: the camera's card, the list screen, its rows. */
final class RemoteTestSupport {
    private RemoteTestSupport() {
    }

    /** The camera serving card (its A:\ tree), with room on the phone for downloads. */
    static CameraStandIn startCamera(File card) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        CameraStandIn.seed(card);
        return new CameraStandIn(card).start();
    }

    static void stop(CameraStandIn camera) {
        CCKit.getInstance().release();
        camera.stop();
    }

    static File addFile(File card, String path, int bytes) throws Exception {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), new byte[bytes]).toFile();
    }

    /** Runs the main looper until the condition holds (replies arrive from worker threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The list screen as the live view opens it, once the camera's listing is shown. */
    static RemoteActivity openRemote() throws InterruptedException {
        Intent intent = new Intent().putExtra("isConnected", true);
        RemoteActivity remote = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        waitUntil(() -> rows(list(remote, 0)).size() > 0);
        return remote;
    }

    /** The list of the video (0) or photo (1) tab. */
    static RecyclerView list(RemoteActivity remote, int tab) {
        ViewGroup container = remote.findViewById(R.id.container);
        RecyclerView list = container.getChildAt(tab).findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list;
    }

    /** Each row's text: the date of a header, the name of a video, the time of a photo. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView t = row.findViewById(R.id.txt_flag);
            t = t != null ? t : row.findViewById(R.id.txt_name);
            out.add(String.valueOf((t != null ? t : (TextView) row.findViewById(R.id.name_txt)).getText()));
        }
        return out;
    }

    static void clickRow(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user flings the list and it comes to rest at its end. */
    static void scrollToEnd(RecyclerView list) {
        list.smoothScrollBy(0, 10);
        list.stopScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(RemoteActivity remote, int id) {
        remote.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the OK (right) button of the dialog on screen. */
    static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
