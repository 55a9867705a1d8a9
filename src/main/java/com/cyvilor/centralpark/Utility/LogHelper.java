package com.cyvilor.centralpark.Utility;

import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * This class wraps the default Android Log implementation class.
 * Besides logging, it keeps the most recent messages in a buffer
 * (size 200) that can be read back for audits.
 */

public class LogHelper {

    /**
     * Only static methods are used, so no instances are created.
     */
    private LogHelper() { }

    /**
     * When this is false, every logging call does nothing, including adding to the buffer.
     */
    private final static boolean DEBUG = true;

    private static final String LOG_LEVEL_TAG_DEBUG = "d";
    private static final String LOG_LEVEL_TAG_INFO = "i";
    private static final String LOG_LEVEL_TAG_WARN = "w";
    private static final String LOG_LEVEL_TAG_ERROR = "e";
    private static final int MAX_BUFFER_SIZE = 200;
    /**
     * "kk" is the hour of day from 1 to 24, so midnight shows as 24.
     */
    private static final String DATE_STAMP_FORMAT = "MM-dd kk:mm:ss";
    /**
     * The same Date object is reused for every timestamp. currentDateTime runs only in the static
     * initializer and in methods synchronized on this class, so this Date and sdf are never used
     * at the same time.
     */
    private static final Date CACHED_DATE = new Date();
    private static final SimpleDateFormat sdf = new SimpleDateFormat(DATE_STAMP_FORMAT, Locale.US);
    private static final String NEWLINE = System.getProperty("line.separator");

    // [level] timestamp tag message, then the stack trace on the next line
    private static final String BUFFER_MESSAGE_WITH_EXCEPTION_TEMPLATE =
            "[%s] %s %s %s" + NEWLINE + "%s";

    // [level] timestamp tag message
    private static final String BUFFER_MESSAGE_TEMPLATE =
            "[%s] %s %s %s";

    static { // warmup the date format
        // Formats once when the class loads, so the formatter's first-use cost is paid here and
        // not on the first logged message.
        currentDateTime();
    }

    private static CharSequence currentDateTime() {
        CACHED_DATE.setTime(System.currentTimeMillis());
        return sdf.format(CACHED_DATE);
    }

    // buffer contains records in format: "[<LEVEL>] <TIMESTAMP> <TAG> <MESSAGE>" with an optional stack trace
    private static final LinkedList<String> BUFFER = new LinkedList<>();

    /**
     * Send a {@link #LOG_LEVEL_TAG_DEBUG} log message.
     *
     * @param msg the message
     */
    public static void d(String tag, String msg) {
        if (DEBUG) {
            bufferMessage(LOG_LEVEL_TAG_DEBUG, tag, msg, null);
            Log.d(tag, msg);
        }
    }

    /**
     * Send a {@link #LOG_LEVEL_TAG_DEBUG} log message.
     *
     * @param msg the message
     */
    public static void d(String tag, String msg, Throwable t) {
        if (DEBUG) {
            // The throwable's message is added to msg, so t must not be null or this line throws
            // NullPointerException. The same applies to the other overloads that take a Throwable.
            msg += ": " + t.getMessage();
            bufferMessage(LOG_LEVEL_TAG_DEBUG, tag, msg, t);
            Log.d(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            bufferMessage(LOG_LEVEL_TAG_INFO, tag, msg, null);
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (DEBUG) {
            msg += ": " + t.getMessage();
            bufferMessage(LOG_LEVEL_TAG_INFO, tag, msg, t);
            Log.i(tag, msg, t);
        }
    }
    public static void w(String tag, String msg) {
        if (DEBUG) {
            bufferMessage(LOG_LEVEL_TAG_WARN, tag, msg, null);
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (DEBUG) {
            msg += ": " + t.getMessage();

            bufferMessage(LOG_LEVEL_TAG_WARN, tag, msg, t);
            Log.w(tag, msg, t);
        }
    }
    public static void e(String tag, String msg) {
        if (DEBUG) {
            bufferMessage(LOG_LEVEL_TAG_ERROR, tag, msg, null);
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (DEBUG) {
            msg += ": " + t.getMessage();

            bufferMessage(LOG_LEVEL_TAG_ERROR, tag, msg, t);
            Log.e(tag, msg, t);
        }
    }

    /**
     * Empties only the buffer. Messages already sent to the platform log are not affected.
     */
    public static synchronized void reset() {
        BUFFER.clear();
    }

    /**
     * Returns a header with the current time and Build.DISPLAY, then one record per line from
     * oldest to newest. The initial capacity is only a starting size, and the builder grows as
     * needed.
     */
    public static synchronized StringBuilder getBufferedMessages() {
        // Synchronized so the buffer isn't changed while it is read.
        StringBuilder guardSB = new StringBuilder((BUFFER.size() + 1) * 2)
                .append("Buffered log messages at : ")
                .append(currentDateTime())
                .append(NEWLINE)
                .append(Build.DISPLAY)
                .append(NEWLINE);

        for (String record : BUFFER) {
            guardSB.append(record)
                    .append(NEWLINE);
        }

        return guardSB;
    }

    private synchronized static void bufferMessage(
            String level, String tag, String msg, Throwable throwable) {
        String buffered;
        // as soon as we hit buffer limit, evict
        // head of list so we keep the tail.

        if (throwable != null) {
            // The whole stack trace text is stored, so one record can span many lines.
            String throwableToText = Log.getStackTraceString(throwable);
            buffered = String.format(BUFFER_MESSAGE_WITH_EXCEPTION_TEMPLATE,
                    level,
                    currentDateTime(),
                    tag,
                    msg,
                    throwableToText);
        } else {
            buffered = String.format(BUFFER_MESSAGE_TEMPLATE,
                    level,
                    currentDateTime(),
                    tag,
                    msg);
        }

        // The record is added first, then the oldest is removed from the head once the count
        // passes 200. The 201st message therefore drops the first one.
        BUFFER.add(buffered);

        if (BUFFER.size() > MAX_BUFFER_SIZE) {
            BUFFER.remove();
        }
    }
}
