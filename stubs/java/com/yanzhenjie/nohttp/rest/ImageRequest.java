/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.RequestMethod;

import okhttp3.MediaType;

/**
 * A request whose result is the body decoded as a picture (null if it is none).
 */
public class ImageRequest extends Request<Bitmap> {
    public ImageRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected Bitmap parseResponse(MediaType contentType, byte[] body) {
        // Decodes at full size; the library's ImageRequest scales the picture to a maximum width
        // and height.
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
