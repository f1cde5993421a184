package com.ralrevan.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

    /**
     * @return a logger tagged with the simple name of the calling class
     */
    public static Logger getLogger() {
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        final String className = stack.length > 1 ? stack[1].getClassName() : "ElementSDK";
        return new Logger(className.substring(className.lastIndexOf('.') + 1));
    }

    public static String getStackTrace(Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
