/*
 * Stand-in for the nohttp library (com.yanzhenjie.nohttp), which no registry serves.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * Runs added requests on its worker threads, higher priority first and otherwise in the order they
 * were added, and delivers each request's callbacks on the main thread. Requests may be added from
 * any thread; the listener may be null.
 */
public class RequestQueue {
    private final PriorityBlockingQueue<Work<?>> queue = new PriorityBlockingQueue<>();
    private final Set<Work<?>> works = ConcurrentHashMap.newKeySet();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong sequence = new AtomicLong();
    private final Thread[] workers;
    private volatile boolean stopped;

    public RequestQueue(int threadPoolSize) {
        workers = new Thread[threadPoolSize];
    }

    public void start() {
        for (int i = 0; i < workers.length; i++) {
            workers[i] = new Thread(this::run, "RequestQueue-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        if (stopped) return;
        Work<T> work = new Work<>(what, request, listener, sequence.incrementAndGet());
        works.add(work);
        queue.add(work);
    }

    /**
     * Cancels every queued or running request that was given this sign.
     */
    public void cancelBySign(Object sign) {
        for (Work<?> work : works) work.request.cancelBySign(sign);
    }

    public void cancelAll() {
        for (Work<?> work : works) work.request.cancel();
    }

    /**
     * Cancels everything and ends the worker threads; later adds are ignored.
     */
    public void stop() {
        stopped = true;
        cancelAll();
        for (Thread worker : workers) {
            if (worker != null) worker.interrupt();
        }
    }

    private void run() {
        while (!stopped) {
            Work<?> work;
            try {
                work = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (!work.request.isCanceled()) work.execute();
            } finally {
                works.remove(work);
            }
        }
    }

    private final class Work<T> implements Comparable<Work<?>> {
        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        final long order;

        Work(int what, Request<T> request, OnResponseListener<T> listener, long order) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.order = order;
        }

        @Override
        public int compareTo(Work<?> other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        void execute() {
            deliver(() -> listener.onStart(what));
            long start = SystemClock.elapsedRealtime();
            Response<T> response;
            try {
                // Whatever method the request was built with, this sends a bare GET of its URL,
                // without its headers, parameters or body, while NoHttp itself sends the request
                // as it was built.
                Call call = NoHttp.getInitializeConfig().getNetworkExecutor().newCall(
                        new okhttp3.Request.Builder().url(request.url()).get().build(),
                        request.getConnectTimeout(), request.getReadTimeout());
                request.setCall(call);
                try (okhttp3.Response reply = call.execute()) {
                    ResponseBody body = reply.body();
                    T result = request.parseResponse(body.contentType(), body.bytes());
                    // Only the status code goes into Headers and the reply's header fields are
                    // dropped, whereas NoHttp keeps them in the response's headers.
                    response = new Response<>(request, result, new Headers(reply.code()),
                            SystemClock.elapsedRealtime() - start, null);
                }
            } catch (Exception e) {
                Exception failure = e.getMessage() != null ? e : new IOException(e.toString(), e);
                response = new Response<>(request, null, new Headers(0),
                        SystemClock.elapsedRealtime() - start, failure);
            }
            final Response<T> result = response;
            deliver(() -> {
                if (result.isSucceed()) listener.onSucceed(what, result);
                else listener.onFailed(what, result);
                listener.onFinish(what);
            });
        }

        private void deliver(Runnable callback) {
            if (listener == null) return;
            mainHandler.post(() -> {
                if (!request.isCanceled()) callback.run();
            });
        }
    }
}
