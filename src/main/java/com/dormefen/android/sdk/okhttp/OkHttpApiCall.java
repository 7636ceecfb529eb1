package com.dormefen.android.sdk.okhttp;

import com.dormefen.android.sdk.ApiCall;

import okhttp3.Call;

/**
 * {@link ApiCall} wrapper for {@link Call} for {@link OkHttpGuruApi}
 */
class OkHttpApiCall implements ApiCall {

    final Call call;

    OkHttpApiCall(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        // A call that is already cancelled is left alone.
        if (!call.isCanceled()) {
            call.cancel();
        }
    }
}
