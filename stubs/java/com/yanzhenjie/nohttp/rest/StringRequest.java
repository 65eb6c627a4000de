/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

import okhttp3.MediaType;

/**
 * A request whose result is the body as text, in the charset the reply names (UTF-8 if none).
 */
public class StringRequest extends Request<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(MediaType contentType, byte[] body) {
        Charset utf8 = Charset.forName("UTF-8");
        return new String(body, contentType != null ? contentType.charset(utf8) : utf8);
    }
}
