package com.ralrevan.common.log;

import com.ralrevan.common.text.ComTextUtils;

/**
 * Debug messages stamped with the milliseconds since the previous one.
 */
public class TimeLogger {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static long sLastMillis = System.currentTimeMillis();

    public static synchronized void log(String tag, String format, Object... args) {
        final long now = System.currentTimeMillis();
        LOGGER.debug("[{}] +{}ms {}", tag, now - sLastMillis, ComTextUtils.format(format, args));
        sLastMillis = now;
    }
}
