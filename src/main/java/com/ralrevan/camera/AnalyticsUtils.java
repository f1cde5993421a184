/*
 * Collects log events in a static in-memory list and writes them as one JSON array to a text file
 * named by the current time. It also forwards StatsEvent objects to a pluggable StatsHandler. A
 * flow calls log for each event and may add keys to the returned map. It then calls endLog, which
 * writes the batch and empties the list. The list and the handler are static, so every caller in
 * the process shares them.
 */
package com.ralrevan.camera;

import com.ralrevan.common.base.GsonBase;
import com.ralrevan.common.io.FileUtils;
import com.ralrevan.common.log.LogUtils;
import com.ralrevan.common.log.Logger;
import com.ralrevan.common.text.ComTextUtils;
import com.ralrevan.common.text.TimeTextUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logging and Analytics
 */
class AnalyticsUtils {

    private static final Logger LOGGER = LogUtils.getLogger();

    static final String LGS_LV_DEBUG = "LGS_LV_DEBUG";
    static final String LGS_LV_ERROR = "LGS_LV_ERROR";
    static final String LGS_LV_FATAL = "LGS_LV_FATAL";
    static final String LGS_LV_INFO = "LGS_LV_INFO";
    static final String LGS_LV_TRACE = "LGS_LV_TRACE";
    static final String LGS_LV_WARN = "LGS_LV_WARN";

    /**
     * Shared by every caller. log appends the same map object it returns, so keys put into that
     * map later still reach the file that endLog writes.
     */
    private static List<Map<String, String>> lgsEvents = new ArrayList<>();
    private static StatsHandler sStatsHandler;

    static void endLog() {
        final String fileName = System.currentTimeMillis() + FileExt.TXT.ext;
        final File file = FileUtils.getFile(DiskUtils.Dir.LGS.getDir(), fileName);
        // The batch is written only when getFile hands back a file that already exists. Otherwise
        // an error is logged, and the clear below drops the events anyway.
        if(!file.exists()) {
            LOGGER.error("LGS file error");
        } else {
            IOUtils.write(new Gson().toJson(lgsEvents).getBytes(), file);
        }

        lgsEvents.clear();
    }

    static Map<String, String> log(String level, String event, String payload) {
        // Each call gets a fresh random 8-character session id, so events logged through this
        // overload share no id.
        return log(level, event, payload, ComTextUtils.generateRandomAlphanumerics(8));
    }

    static Map<String, String> log(String level, String event, String payload, String sessionId) {

        final Map<String, String> events = new HashMap<>();
        events.put("event", event);
        events.put("payload", payload);
        events.put("level", level);
        events.put("sessionId", sessionId);
        events.put("timestamp", Long.toString(TimeTextUtils.getUTC()));
        events.put("companyCode", CameraInternal.MAIN_EAK.getString("companyCode"));

        lgsEvents.add(events);

        return events;
    }

    static void log(AnalyticsUtils.StatsEvent event) {

        // Without a handler nothing is recorded, and only a warning is logged.
        if (sStatsHandler == null) {
            LOGGER.warnBig("analytics disabled, isDEBUG: {}", false);
            return;
        }

        LOGGER.debug("event: {}", event.name);

        if(!event.text.isEmpty()) {
            LOGGER.debug("text: {}", event.text);
        }

        if(!event.number.isEmpty()) {
            LOGGER.debug("number: {}", event.number);
        }

        if(sStatsHandler != null) {
            sStatsHandler.record(event);
        }
    }

    static void setStatsHandler(final StatsHandler statsHandler) {
        sStatsHandler = statsHandler;
    }

    static abstract class StatsHandler {
        abstract void record(final AnalyticsUtils.StatsEvent event);
    }

    static class StatsEvent extends GsonBase {

        final String name;
        // keep the raw event data
        final Map<String, String> text = new HashMap<>();
        final Map<String, Number> number = new HashMap<>();

        StatsEvent(final String name) {
            this.name = name;
        }

        /**
         * Keys go through snakeCase, and a repeated key replaces the earlier value.
         */
        void track(final String key, final Number value) {
            number.put(ComTextUtils.snakeCase(key), value);
        }

        /**
         * Both the key and the value pass through snakeCase before they are stored.
         */
        void track(final String key, final String value) {
            text.put(ComTextUtils.snakeCase(key), ComTextUtils.snakeCase(value));
        }
    }
}
