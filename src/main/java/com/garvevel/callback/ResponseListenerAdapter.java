package com.garvevel.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;

/**
 * The type Response listener adapter.
 */
public abstract class ResponseListenerAdapter<T> implements OnResponseListener<T> {
    /**
     * On start.
     *
     * @param i the request id
     */
    @Override
    public void onStart(int i) {

    }

    /**
     * On finish.
     *
     * @param i the request id
     */
    @Override
    public void onFinish(int i) {

    }
}
