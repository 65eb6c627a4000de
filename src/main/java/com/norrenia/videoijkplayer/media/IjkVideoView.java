package com.norrenia.videoijkplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

import com.norrenia.videoijkplayer.VideoPlayView;

/**
 * The video view of a layout (PlayerControllerView's main_video): a VideoPlayView with the
 * MediaController.MediaPlayerControl calls a set of controls reads.
 */
public class IjkVideoView extends VideoPlayView implements MediaController.MediaPlayerControl {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A file is read from disk as it plays: all of a prepared source counts as buffered. */
    @Override
    public int getBufferPercentage() {
        return getDuration() > 0 ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // getDuration is 0 until prepared, so seeking is offered only on a prepared source with a
        // length.
        return getDuration() > 0;
    }

    @Override
    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    @Override
    public int getAudioSessionId() {
        // With no player there is no session, and 0 stands for it.
        return getMediaPlayer() != null ? getMediaPlayer().getAudioSessionId() : 0;
    }
}
