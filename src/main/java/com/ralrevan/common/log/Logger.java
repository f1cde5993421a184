package com.ralrevan.common.log;

/**
 * SDK logger with "{}" placeholders. Every message goes to the one installed IHandler; with no
 * handler installed nothing is written.
 */
public class Logger {

    /**
     * Writes the formatted messages, e.g. to logcat.
     */
    public interface IHandler {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void i(String tag, String msg);

        void log(String tag, String msg, Exception e);

        void v(String tag, String msg);

        void w(String tag, String msg);
    }

    private static volatile IHandler sHandler;

    public static void setHandler(IHandler handler) {
        sHandler = handler;
    }

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String format, Object... args) {
        final IHandler handler = sHandler;
        if (handler != null) {
            handler.d(tag, MessageFormatter.arrayFormat(format, args).message);
        }
    }

    public void info(String format, Object... args) {
        final IHandler handler = sHandler;
        if (handler != null) {
            handler.i(tag, MessageFormatter.arrayFormat(format, args).message);
        }
    }

    public void warn(String format, Object... args) {
        final IHandler handler = sHandler;
        if (handler != null) {
            handler.w(tag, MessageFormatter.arrayFormat(format, args).message);
        }
    }

    /**
     * A warning framed so that it stands out in the log.
     */
    public void warnBig(String format, Object... args) {
        warn("********** " + format + " **********", args);
    }

    /**
     * A trailing exception that no placeholder takes is logged with its stack trace.
     */
    public void error(String format, Object... args) {
        final IHandler handler = sHandler;
        if (handler == null) {
            return;
        }
        final MessageFormatter.FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
        if (tuple.throwable instanceof Exception) {
            handler.log(tag, tuple.message, (Exception) tuple.throwable);
        } else {
            handler.e(tag, tuple.message);
        }
    }
}
