package com.ralrevan.common.log;

/**
 * Replaces each "{}" in a message with the next argument.
 */
public final class MessageFormatter {

    public static final class FormattingTuple {
        public final String message;
        /** a trailing Throwable argument that no placeholder took, else null */
        public final Throwable throwable;

        FormattingTuple(String message, Throwable throwable) {
            this.message = message;
            this.throwable = throwable;
        }
    }

    public static FormattingTuple arrayFormat(String message, Object[] args) {
        if (message == null) {
            return new FormattingTuple(null, null);
        }
        final StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        final int argCount = args == null ? 0 : args.length;
        int at;
        while (argIndex < argCount && (at = message.indexOf("{}", from)) >= 0) {
            sb.append(message, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(message.substring(from));
        Throwable throwable = null;
        if (argIndex < argCount && args[argCount - 1] instanceof Throwable) {
            throwable = (Throwable) args[argCount - 1];
        }
        return new FormattingTuple(sb.toString(), throwable);
    }
}
