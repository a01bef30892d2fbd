package com.belvomex.utils;

import java.util.logging.Logger;

/**
 * Runs the given Runnable and logs what it throws instead of passing it on, so a scheduled
 * executor keeps running it.
 */
public final class LogExceptionRunnable implements Runnable {
    private static final Logger log = Logger.getLogger(LogExceptionRunnable.class.getName());

    private final Runnable runnable;

    public LogExceptionRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            log.severe(ExceptionUtils.getStackTraceString(e));
        }
    }
}
