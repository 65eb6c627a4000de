/*
 * Picks a start and an end mark, each in milliseconds, on two seek bars. The marks drive both the
 * preview player and the trim. onPrepared sets the bars' range from the video's duration.
 * markListener keeps the start before the end. The play button and partWatcher confine playback to
 * the part between the marks. makeClip runs trim on a worker thread and comes back to the UI
 * thread, which either opens the clip through openClip or shows a failure toast.
 */
package com.garvevel.dvr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.util.AppLog;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.summitech.avdeo.R;

import dialog.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Trims a local video: the user picks a start and an end on two bars (the preview jumps there and
 * plays that part), and "make clip" copies the samples between them into a new MP4 in the album's
 * video folder. Then the preview page LaterVideoEditActivity opens with the clip, and the
 * "videoEidt" preferences tell the album to reread its videos (hasCut) and the preview page what
 * a recut starts from (videoEditPath).
 * Extras: "path" the source video, "Event" passed on to the preview page.
 */
public class VideoEditActivity extends BaseActivity implements View.OnClickListener {

    private VideoPlayView videoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startText;
    private TextView endText;
    private ImageButton playPauseButton;
    private ProgressDialog trimmingDialog;

    private String videoPath;
    private boolean fromEvent = false;
    /**
     * The marks share units with the bars' progress and the player's position. endMs stays 0 until
     * the player reports its duration.
     */
    private int startMs = 0;
    private int endMs = 0;
    /**
     * Created on the main thread, so partWatcher and the resets it schedules run there.
     */
    private final Handler handler = new Handler();

    /** Stops the preview at the end mark. */
    private final Runnable partWatcher = new Runnable() {
        @Override
        public void run() {
            // Polling ends once the preview is paused or the player is gone. pausePreview also
            // removes any pending run.
            if (videoView == null || !videoView.isPlaying()) {
                return;
            }
            if (videoView.getCurrentPosition() >= endMs) {
                pausePreview();
                return;
            }
            // Checks every 200 ms, so playback can run up to about that long past the end mark
            // before it pauses.
            handler.postDelayed(partWatcher, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("path");
        fromEvent = bundle.getBoolean("Event", false);
        AppLog.d("videoEdit path:" + videoPath);

        ((TextView) findViewById(R.id.bar_gallery)).setText(getString(R.string.video_edit));
        findViewById(R.id.bar_left_imgBtn).setOnClickListener(this);
        findViewById(R.id.btn_cut).setOnClickListener(this);
        playPauseButton = findViewById(R.id.btn_playpause);
        playPauseButton.setOnClickListener(this);
        startBar = findViewById(R.id.sb_start);
        endBar = findViewById(R.id.sb_end);
        startText = findViewById(R.id.txt_start);
        endText = findViewById(R.id.txt_end);
        startBar.setOnSeekBarChangeListener(markListener);
        endBar.setOnSeekBarChangeListener(markListener);

        videoView = new VideoPlayView(this);
        videoView.setPlayBack(true);
        ((FrameLayout) findViewById(R.id.layout_video)).addView(videoView, 0);
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new VideoPlayView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Bar progress is in milliseconds. A 95,000 ms video gives both bars a max of
                // 95000, with the end at 95000 and the start left at 0.
                int duration = videoView.getDuration();
                startBar.setMax(duration);
                endBar.setMax(duration);
                endBar.setProgress(duration);
                endMs = duration;
                updateMarks();
            }
        });
    }

    private final SeekBar.OnSeekBarChangeListener markListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress resets below arrive here with fromUser false and return at once,
            // which avoids a loop.
            if (!fromUser) {
                return;
            }
            // The start stays before the end.
            if (seekBar == startBar && progress >= endMs) {
                seekBar.setProgress(startMs);
                return;
            }
            if (seekBar == endBar && progress <= startMs) {
                seekBar.setProgress(endMs);
                return;
            }
            if (seekBar == startBar) {
                startMs = progress;
            } else {
                endMs = progress;
            }
            updateMarks();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pausing while the user drags keeps playback from moving under the thumb. Releasing
            // the thumb seeks the preview to the chosen frame.
            pausePreview();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(seekBar.getProgress());
        }
    };

    private void updateMarks() {
        startText.setText(formatTime(startMs));
        endText.setText(formatTime(endMs));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_imgBtn:
                finish();
                break;
            case R.id.btn_playpause:
                if (videoView.isPlaying()) {
                    pausePreview();
                } else {
                    int position = videoView.getCurrentPosition();
                    // Playback resumes where it is if that point lies in [startMs, endMs);
                    // otherwise it starts from startMs. At 31,000 with marks 10,000–30,000, it
                    // restarts at 10,000.
                    if (position < startMs || position >= endMs) {
                        videoView.seekTo(startMs);
                    }
                    videoView.start();
                    playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    // The watcher runs only while the preview plays, and it stops it at endMs.
                    handler.postDelayed(partWatcher, 200);
                }
                break;
            case R.id.btn_cut:
                // The preview is stopped first, so the watcher doesn't run during trimming.
                pausePreview();
                makeClip();
                break;
        }
    }

    private void pausePreview() {
        handler.removeCallbacks(partWatcher);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
    }

    /** Writes the clip on a worker thread, then opens the preview page. */
    private void makeClip() {
        File source = new File(videoPath);
        String name = source.getName();
        // Requiring dot > 0 keeps a name that starts with a dot whole. Source "clipA.mp4" with
        // marks 12,500 and 47,800 gives "clipA_12-47.MP4", because the seconds are truncated.
        int dot = name.lastIndexOf('.');
        // Named after the source, so the album files it under the same date.
        final File clip = new File(StoragePaths.localVideoDir, String.format("%s_%d-%d.MP4",
                dot > 0 ? name.substring(0, dot) : name, startMs / 1000, endMs / 1000));
        // The extractor works in microseconds. Multiplying by 1000L avoids int overflow, which
        // startMs * 1000 would hit beyond 2,147,483 ms (about 35.8 minutes).
        final long fromUs = startMs * 1000L;
        final long toUs = endMs * 1000L;
        trimmingDialog = new ProgressDialog(this);
        trimmingDialog.setMessage(getString(R.string.trimming));
        trimmingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    trim(videoPath, clip.getAbsolutePath(), fromUs, toUs);
                    // A run that wrote no bytes counts as a failure.
                    done = clip.length() > 0;
                } catch (IOException | RuntimeException e) {
                    AppLog.e("trim failed: " + e);
                    done = false;
                }
                if (!done) {
                    // A failed or empty file is removed, so the video folder gets no broken clip.
                    clip.delete();
                }
                final boolean made = done;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen closed during the trim, nothing is shown and no
                        // preferences are written; a clip that was made stays on disk.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        trimmingDialog.dismiss();
                        if (made) {
                            openClip(clip.getAbsolutePath());
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.trim_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void openClip(String clipPath) {
        SharedPreferences prefs = getSharedPreferences("videoEidt", Activity.MODE_PRIVATE);
        // commit() writes at once, before this screen finishes. videoEditPath holds the source,
        // not the clip.
        prefs.edit().putBoolean("hasCut", true).putString("videoEditPath", videoPath).commit();
        Intent intent = new Intent(this, LaterVideoEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path", clipPath);
        bundle.putBoolean("Event", fromEvent);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing means that going back from the preview skips this screen.
        finish();
    }

    /**
     * Copies the audio and video samples from the sync frame at or before fromUs up to toUs into
     * an MP4, with times counted from the first copied sample. Nothing is re-encoded.
     */
    private static void trim(String src, String dst, long fromUs, long toUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track to its muxer track. Tracks that are neither audio nor
            // video stay -1 and are never selected.
            int[] tracks = new int[extractor.getTrackCount()];
            // The buffer holds at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE among
            // the copied tracks, so any sample fits.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // MediaMuxer takes every addTrack before start and every writeSampleData after it.
            muxer.start();
            // The copy begins at a key frame, so the clip may start before fromUs. With key frames
            // every 2 s and a start at 5.3 s, copying begins at 4.0 s.
            extractor.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            while (true) {
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // Ends at the end of the stream or at the first sample past toUs. A sample at
                // exactly toUs is still copied.
                if (size < 0 || timeUs > toUs) {
                    break;
                }
                int track = tracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    // Times count from the first copied sample of any track, so with the first at
                    // 4,000,000 µs a sample at 4,033,000 is written at 33,000. Earlier samples
                    // clamp to 0.
                    if (firstUs < 0) {
                        firstUs = timeUs;
                    }
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = Math.max(0, timeUs - firstUs);
                    // The extractor's sync flag becomes the muxer's key-frame flag. Without it the
                    // output would mark no key frames.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                }
                if (!extractor.advance()) {
                    break;
                }
            }
            // stop() finishes the MP4. The finally block releases both objects even when a step
            // throws, and makeClip's caller then deletes the file.
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    private String formatTime(int msec) {
        int seconds = msec / 1000;
        // Hours are dropped: 3,725,000 ms shows as "02:05".
        return String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
    }

    @Override
    protected void onPause() {
        // The preview and its watcher stop whenever the screen leaves the foreground.
        pausePreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The watcher is removed before the player is released. Setting videoView to null makes
        // any late run return at its null check.
        handler.removeCallbacks(partWatcher);
        videoView.stopPlayback();
        videoView.release();
        videoView.destroy();
        videoView = null;
        super.onDestroy();
    }
}
