/*
 * Drives the app's command helpers against a camera object serving a temporary card folder, then
 * checks the parsed replies, the shared camera state, list paging, file lock and delete, status
 * pushes and downloads. Every request goes through send, which runs the request and then pumps the
 * main looper through await until the collecting listener has added one more reply. Tests read
 * what the camera received through camera.commands(). That log holds, in arrival order, each
 * command number followed by ' par=' or ' str=' and the argument when one was given.
 */
package com.garvevel.cckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvevel.dvr.CameraScreenTest;
import com.garvevel.model.MediaFile;
import com.garvevel.model.ParseResult;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.MediaDownloadThread;
import com.garvevel.util.StatusMonitor;
import com.garvevel.utils.ResponseParser;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import camera.CameraStandIn;

/** The rules the camera screens rest on: commands, replies, lists, pushes and downloads. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest extends CameraScreenTest {

    /** Sends a command through the app's queue and returns the reply body (null on failure). */
    private static String send(int what, Runnable request, final List<String> replies) throws Exception {
        // The index is taken before the request runs, so the reply returned is the first one added
        // after it. await keeps the main looper running while it waits and fails after 15 s.
        final int before = replies.size();
        request.run();
        await(() -> replies.size() > before);
        return replies.get(before);
    }

    /**
     * Adds one entry per finished request: the body on success and null on failure. The null is
     * how send reports a camera that does not answer.
     */
    private static OnResponseListener<String> collect(final List<String> replies) {
        return new OnResponseListener<String>() {
            public void onStart(int what) { }
            public void onSucceed(int what, Response<String> r) { replies.add(r.get()); }
            public void onFailed(int what, Response<String> r) { replies.add(null); }
            public void onFinish(int what) { }
        };
    }

    @Test
    public void commandsReachTheCameraAndRepliesFillTheState() throws Exception {
        List<String> r = new ArrayList<>();
        OnResponseListener<String> l = collect(r);
        // The first argument is the listener's what and the second is the command, as the log
        // entry '2001 par=1' in the check below shows.
        String reply = send(12, () -> CameraCommands.sendCommandWithParam(12, 2001, 1, l), r);
        assertTrue(camera.isRecording());
        assertEquals("0", ResponseParser.parse(reply).status);
        assertEquals("1", ResponseParser.parse(send(2016, () -> CameraCommands.sendCommand(2016, 2016, l), r)).getValue());
        assertEquals("FC-C029 V2.703", ResponseParser.parse(send(3012, () -> CameraCommands.sendCommand(3012, 3012, l), r)).getInfo());

        // The snapshot (1001) leaves a new photo on the card.
        int photos = new File(card.getRoot(), "PHOTO").list().length;
        // takeSnapshot sends command 1001, as the log check below shows. The photo count read just
        // before keeps the check independent of what the card was seeded with.
        assertEquals("0", ResponseParser.parse(send(3, () -> CameraCommands.takeSnapshot(3, l), r)).status);
        assertEquals(photos + 1, new File(card.getRoot(), "PHOTO").list().length);

        // A setting changed on the camera comes back through 3014; 3031 gives its options.
        send(2002, () -> CameraCommands.sendCommandWithParam(2002, 2002, 2, l), r);
        // The return values of parseSettings and parseDeviceCapabilities go unused here; their
        // effect is on the state object read from CCKit just after.
        ResponseParser.parseSettings(send(3014, () -> CameraCommands.sendCommand(3014, 3014, l), r));
        ResponseParser.parseDeviceCapabilities(send(3031, () -> CameraCommands.sendCommandWithString(3031, 3031, "all", l), r));
        CameraState state = CCKit.getInstance().getCameraState();
        // This compares identity, not equality: getCameraState and getSettings hand out one
        // object, so a parse seen through either is seen through both.
        assertTrue(state == CCKit.getInstance().getSettings());
        // The 2 comes from the '2002 par=2' sent above, and option 2 of the resolution list is the
        // one named 720P.
        assertEquals(2, state.resolution);
        assertTrue(state.recordEnabled && state.dateLabelEnabled && !state.recordWhileEnabled);
        assertEquals("720P", state.getResolutionOptions().get(2).getName());
        assertEquals("10MIN", state.getMovieSectionOptions().get(5).getValue());
        // 3221225472 is 3 × 1024 × 1024 × 1024.
        assertEquals(3221225472L, ResponseParser.parseStorageInfo(send(3030, () -> CameraCommands.sendCommand(3030, 3030, l), r)));

        // An unknown command, a status the camera is told to give, and no camera at all.
        assertEquals("-256", ResponseParser.parse(send(9999, () -> CameraCommands.sendCommand(9999, 9999, l), r)).status);
        // setStatus makes the camera answer 3024 with the status given here instead of its normal
        // reply.
        camera.setStatus(3024, "-22");
        assertEquals("-22", ResponseParser.parse(send(3024, () -> CameraCommands.sendCommand(3024, 3024, l), r)).status);
        // The snapshot is logged as 1001, not as its what of 3. An int parameter shows as ' par='
        // and a string as ' str='.
        assertEquals("[2001 par=1, 2016, 3012, 1001, 2002 par=2, 3014, 3031 str=all, 3030, 9999, 3024]",
                camera.commands().toString());
        camera.stop();
        // With the camera stopped the request fails, so collect adds null and send returns it.
        assertEquals(null, send(3035, () -> CameraCommands.sendCommand(3035, 3035, l), r));
        // A fresh camera is started on the same card and stored in the field, so the @After stop
        // still has a camera to stop.
        camera = new CameraStandIn(card.getRoot()).start();
    }

    @Test
    public void listsParseIntoVideosAndPhotosAndPageLockAndDelete() throws Exception {
        List<String> r = new ArrayList<>();
        OnResponseListener<String> l = collect(r);
        // 3015 lists everything at once: videos go to getFiles and photos to getThumbnails, here
        // two and one.
        ParseResult all = ResponseParser.parseList(send(3015, () -> CameraCommands.queryInfo(3015, l), r));
        assertEquals(2, all.getFiles().size());
        assertEquals(1, all.getThumbnails().size());
        MediaFile v = all.getFiles().get(0);
        assertEquals("2024_0502_101010_001HI.MOV", v.name);
        assertEquals(v.name, v.fileName);
        // folderPath keeps the camera's form, with the A: drive and backslashes. The date and time
        // below match the name's 2024_0502_101010 read as yy/MM/dd and HH:mm:ss.
        assertEquals("A:\\VIDEO\\2024_0502_101010_001HI.MOV", v.folderPath);
        assertEquals("24/05/02", v.date);
        assertEquals("10:10:10", v.time);
        // size is in megabytes: 0.25 here, which is formatted as '0.25MB'.
        assertEquals(0.25f, v.size, 0.001f);
        assertEquals("0.25MB", v.format);
        // In these lists, flag tells the two kinds apart: 0 on the video and 1 on the photo.
        assertEquals(0, v.flag);
        assertEquals(1, all.getThumbnails().get(0).flag);

        // Pages of one after entering playback mode, newest first, then nothing more.
        send(1, () -> CameraCommands.sendCommandWithParam(1, 3001, 2, l), r);
        // now is fixed once, so each page request below sends the same upper bound.
        long now = System.currentTimeMillis();
        // Three identical requests return different pages, so the camera keeps a paging position
        // between calls: first the newest clip, then the older one, then an empty list.
        assertEquals("2024_0502_101010_001HI.MOV", ResponseParser.parseList(send(11, () -> CameraCommands.getVideos(0, now, 1, 11, l), r)).getFiles().get(0).name);
        assertEquals("2024_0501_090000_002HI.MOV", ResponseParser.parseList(send(11, () -> CameraCommands.getVideos(0, now, 1, 11, l), r)).getFiles().get(0).name);
        assertTrue(ResponseParser.parseList(send(11, () -> CameraCommands.getVideos(0, now, 1, 11, l), r)).getFiles().isEmpty());
        // A limit of 5 still yields only the single photo on the card.
        assertEquals(1, ResponseParser.parseList(send(12, () -> CameraCommands.queryPhotosBefore(0, now, 5, 12, l), r)).getThumbnails().size());

        // Lock moves the clip (and its LO twin) under RO; delete removes the photo.
        String locked = ResponseParser.parse(send(8011, () -> CameraCommands.sendFileCommand(8011, v.folderPath, 8011, l), r)).getStrValue();
        assertEquals("A:\\VIDEO\\RO\\2024_0502_101010_001HI.MOV", locked);
        assertTrue(new File(card.getRoot(), "VIDEO/RO/2024_0502_101010_001LO.MOV").exists());
        String photo = all.getThumbnails().get(0).folderPath;
        send(4003, () -> CameraCommands.sendFileCommand(4003, photo, 4003, l), r);
        // The range is in seconds, from 0 up to now, so the seeded files fall inside it.
        String range = "0-" + now / 1000;
        all = ResponseParser.parseList(send(8013, () -> CameraCommands.sendCommandWithString(8013, 8013, range, l), r));
        // The locked clip now comes first under its RO path, and the deleted photo is gone.
        assertEquals(locked, all.getFiles().get(0).folderPath);
        assertTrue(all.getThumbnails().isEmpty());
        // getVideos takes milliseconds and sends seconds at both ends.
        send(11, () -> CameraCommands.getVideos(now - 60000, now, 1, 11, l), r);
        // Worked example: with now = 100000 ms, the start is 40000 ms, so the log entry is '8021
        // str=40-100-1-1'.
        assertTrue(camera.commands().contains("8021 str=" + (now / 1000 - 60) + "-" + now / 1000 + "-1-1"));
    }

    @Test
    public void statusPushesOnPort3333ReachTheListener() throws Exception {
        // The listener only appends each pushed value, so the list shows both the order and the
        // count of deliveries.
        final List<String> pushed = new ArrayList<>();
        StatusMonitor monitor = new StatusMonitor();
        monitor.setStatusListener(pushed::add);
        monitor.start();
        assertTrue(camera.push("2"));
        await(() -> pushed.size() == 1);
        assertEquals("2", pushed.get(0));
        // A heartbeat count above zero shows the started monitor reached the camera before it was
        // stopped.
        assertTrue(camera.heartbeats() > 0);
        monitor.stop();
        // Started again after a stop, it sends heartbeats and takes pushes again.
        Thread.sleep(2500);
        // beats is read after the pause and the restart must raise it, so only a heartbeat from
        // the restarted monitor satisfies the wait.
        int beats = camera.heartbeats();
        monitor.start();
        await(() -> camera.heartbeats() > beats);
        assertTrue(camera.push("1"));
        await(() -> pushed.size() == 2);
        monitor.stop();
    }

    @Test
    public void downloadsLandWhereTheAlbumReads() throws Exception {
        List<String> r = new ArrayList<>();
        // This is the same full list as in the list test, where index 1 is the older clip.
        ParseResult list = ResponseParser.parseList(send(3015, () -> CameraCommands.queryInfo(3015, collect(r)), r));
        ArrayList<MediaFile> files = new ArrayList<>();
        files.add(list.getFiles().get(1));
        files.add(list.getThumbnails().get(0));
        for (MediaFile f : files) {
            // The path replaces the A: drive with the camera's HTTP base and turns backslashes
            // into slashes, so A:\VIDEO\x.MOV becomes <base>/VIDEO/x.MOV.
            f.path = f.folderPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
        }
        final List<Integer> messages = new ArrayList<>();
        // The handler on the main looper only records each message's what. await pumps that
        // looper, so messages reach the list while the thread runs.
        new MediaDownloadThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        }, files).start();
        // The test waits for what 1 and fails if a 4 or a 5 came, printing every code received.
        await(() -> messages.contains(1));
        assertFalse(messages.toString(), messages.contains(4) || messages.contains(5));
        File video = new File(StoragePaths.localVideoDir, "2024_0501_090000_002HI.MOV");
        // 256 × 1024 = 262144 bytes, the whole clip, saved under StoragePaths.localVideoDir.
        assertEquals(256 * 1024, video.length());
        assertEquals(new File(card.getRoot(), "PHOTO/2024_0502_101500_003.JPG").length(),
                new File(StoragePaths.localPhotoDir, "2024_0502_101500_003.JPG").length());
        // The missing video thumbnail is fetched with 4001 and saved beside the video.
        await(() -> new File(StoragePaths.localVideoDir, "2024_0501_090000_002HI.JPG").exists());
        // The log shows 4001 with the clip path in slash form, ending in a trailing slash.
        assertTrue(camera.commands().contains("4001 /VIDEO/2024_0501_090000_002HI.MOV/"));
    }
}
