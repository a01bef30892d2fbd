/*
 * Merges several property responses into one call of the wrapped callback. Each onComplete queues
 * its result, and when the queue reaches the expected count the first error in arrival order is
 * passed on, or the last response if none failed.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

class MultiSetCallback implements PropertyCallback {

    private final int expectedResponseCount;
    private final PropertyCallback callback;
    private final ConcurrentLinkedQueue<CompleteParams> responses;

    public MultiSetCallback(int count, PropertyCallback callback) {
        if (count <= 0) {
            // A count of zero or less could never be matched by the queue size, so it is refused
            // up front.
            throw new IllegalArgumentException(getClass().getSimpleName() + ": count must be larger than 0");
        }
        this.expectedResponseCount = count;
        this.callback = callback;
        this.responses = new ConcurrentLinkedQueue<>();
    }

    @Override
    public synchronized void onComplete(@Nullable CaptureError error, @Nullable Property property) {
        responses.add(new CompleteParams(error, property));
        // The equality test means responses beyond the expected count are queued but never
        // forwarded again.
        if (responses.size() == expectedResponseCount) {
            CompleteParams params = null;
            for (CompleteParams response : responses) {
                params = response;
                if (response.hasError()) {
                    callback.onComplete(response.error, response.property);
                    return;
                }
            }

            // params is non-null here, because the queue already holds count entries and count is
            // at least 1.
            if (params != null) {
                callback.onComplete(params.error, params.property);
            }
        }
    }

    private static class CompleteParams {
        private final CaptureError error;
        private final Property property;

        CompleteParams(@Nullable CaptureError error, @Nullable Property property) {
            this.error = error;
            this.property = property;
        }

        boolean hasError() {
            return (error != null);
        }
    }
}
