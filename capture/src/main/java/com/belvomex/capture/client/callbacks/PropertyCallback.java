package com.belvomex.capture.client.callbacks;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;

import javax.annotation.Nullable;

/**
 * Property callback used when dealing with remote property
 */
public interface PropertyCallback {

    /**
     * When called the property will return null in case of an error.
     * @param error the possible error
     * @param property the property requested
     */
    void onComplete(@Nullable CaptureError error, @Nullable Property property);
}
