package com.garvevel.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;

/**
 * The type Response listener adapter.
 */
public abstract class ResponseListenerAdapter<T> implements OnResponseListener<T> {
    /**
     * On start.
     *
     * @param what the request id
     */
    @Override
    public void onStart(int what) {

    }

    /**
     * On finish.
     *
     * @param what the request id
     */
    @Override
    public void onFinish(int what) {

    }
}
