// Stands in for okhttputils' RequestCall: runs one request asynchronously, callbacks on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Unlike the library, no onBefore is called before the request and no onAfter after the result
     * or error.
     */
    public <T> void execute(final Callback<T> callback) {
        call = CLIENT.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(call, new IOException("Canceled"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed, response's code is: " + response.code()), callback);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The library does not recheck cancellation here; it calls onResponse
                            // even if the call was cancelled meanwhile.
                            if (call.isCanceled()) {
                                callback.onError(call, new IOException("Canceled"), 0);
                            } else {
                                callback.onResponse(result, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final Callback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
