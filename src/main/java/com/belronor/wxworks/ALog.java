package com.belronor.wxworks;

import android.util.Log;

import java.util.Locale;

/** The SDK's logging: ALog.d, ALog.w and ALog.e log at their level with a tag (a string or an object). */
public final class ALog {
    public static final Logger d = new Logger(Log.DEBUG);
    public static final Logger w = new Logger(Log.WARN);
    public static final Logger e = new Logger(Log.ERROR);

    private ALog() {
    }

    /** Logs the throwable as an error and throws it. */
    public static void throwIt(Object tag, Throwable t) {
        // It is logged before being thrown, so the stack trace reaches the log even if a caller
        // catches it.
        e.tagMsg(tag, t);
        // Runtime exceptions are rethrown unchanged. Checked ones are wrapped, so callers need no
        // throws clause.
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        throw new RuntimeException(t);
    }

    public static final class Logger {
        private final int priority;

        Logger(int priority) {
            this.priority = priority;
        }

        public void tagFmt(Object tag, String format, Object... args) {
            // Without args the format is logged as it is, so a lone "%" in a plain message does
            // not throw.
            log(tag, args.length == 0 ? format : String.format(Locale.US, format, args), null);
        }

        /** Logs the parts one after another; a Throwable among them is logged with its stack trace. */
        public void tagMsg(Object tag, Object... parts) {
            StringBuilder msg = new StringBuilder();
            Throwable throwable = null;
            for (Object part : parts) {
                if (part instanceof Throwable) {
                    // Only the last Throwable among the parts is kept.
                    throwable = (Throwable) part;
                } else {
                    msg.append(part);
                }
            }
            log(tag, msg.toString(), throwable);
        }

        private void log(Object tag, String msg, Throwable throwable) {
            // A tag that is not a String is replaced by its class's simple name. A null tag throws
            // NullPointerException.
            String tagName = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
            Log.println(priority, tagName, throwable == null ? msg : msg + '\n' + Log.getStackTraceString(throwable));
        }
    }
}
