package com.dormefen.android.sdk;

/**
 * Represents an API call that has been submitted for execution. The call may be at
 * any of the following stages - queued for execution, awaiting response or already
 *  completed.
 */
public interface ApiCall {

    /**
     * Request cancellation of the operation. The callback may still be called if it is no
     * longer possible to cancel the operation.
     */
    public void cancel();
}
