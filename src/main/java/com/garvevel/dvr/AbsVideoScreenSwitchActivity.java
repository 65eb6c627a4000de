package com.garvevel.dvr;

import android.os.Bundle;
import android.view.ViewGroup;

import com.norrenia.videoijkplayer.VideoPlayView;

/**
 * Base of a screen that shows one video player and switches it between its portrait and landscape
 * layouts. The player outlives the layouts: it is taken out of the old container and handed back
 * to the screen, which puts it into the new one.
 */
public abstract class AbsVideoScreenSwitchActivity extends BaseActivity {

    /**
     * The player; created in onCreate, so a subclass can use it right after super.onCreate.
     */
    protected VideoPlayView videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after the base class's onCreate, so a subclass must call super.onCreate before
        // touching videoPlayer.
        videoPlayer = new VideoPlayView(this);
    }

    /**
     * Takes the player out of the container that holds it.
     */
    protected void detachVideo(VideoPlayView player) {
        // A view can have only one parent; the player must leave its old container before a new
        // one can add it.
        if (player != null && player.getParent() instanceof ViewGroup) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
    }

    /**
     * Hands the player to the screen, whose controller puts it into the current layout.
     */
    protected void attachVideo() {
        // A screen that does not implement PlayerController never receives the player here.
        if (this instanceof VideoPlayView.PlayerController) {
            ((VideoPlayView.PlayerController) this).onVideoAttached(videoPlayer);
        }
    }

    /**
     * Registers the screen with the player again, so that the player's errors reach it after the
     * stream was restarted.
     */
    protected void registerStatusCallback() {
        if (videoPlayer != null && this instanceof VideoPlayView.PlayerController) {
            videoPlayer.setPlayerController((VideoPlayView.PlayerController) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }
}
