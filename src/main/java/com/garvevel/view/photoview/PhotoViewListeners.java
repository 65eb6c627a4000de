package com.garvevel.view.photoview;

import android.view.View;

/**
 * Callbacks of PhotoView.
 */
public class PhotoViewListeners {

    /** A single tap; x and y are where it fell on the photo, as fractions of its width and height. */
    public interface OnPhotoTapListener {
        /**
         * x and y fall outside 0..1 when the tap lands beside the photo.
         */
        void onPhotoTap(View view, float x, float y);
    }

    /** A second finger touched the photo (a pinch starts), and the touch went back to one finger. */
    public interface OnDoubleTouchListener {
        /**
         * Called once per touch, however many more fingers follow.
         */
        void onDoubleTouchStart();

        void onDoubleTouchEnd();
    }
}
