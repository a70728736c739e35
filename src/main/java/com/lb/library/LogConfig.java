package com.lb.library;

import util.AppConfig;

/**
 * Whether debug logs are written.
 */
public abstract class LogConfig {
    /**
     * Takes AppConfig.DEBUG; guard debug-only logging with this flag.
     */
    public static final boolean DEBUG = AppConfig.DEBUG;
}
