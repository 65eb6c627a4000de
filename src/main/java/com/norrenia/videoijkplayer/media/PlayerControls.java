package com.norrenia.videoijkplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The controls over a video view (PlayerControllerView): shown on demand, hidden after a delay.
 */
public interface PlayerControls {
    /**
     * The view that these controls read and drive, such as IjkVideoView.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void hideDelayed(int delay);

    void show();
}
