/*
 * Static logging helpers. For each level, variants take a format and arguments, a throwable, or
 * both, and all go through log, which formats the message, appends the throwable's stack trace and
 * writes it under the category's name. toast also shows the message to the user.
 */
package com.quaronia.popmovie.debug.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.quaronia.popmovie.MainApplication;

/**
 * Writes to android.util.Log with the category as tag.
 */
public final class DpsLog {

    /**
     * Holds only static methods, so no instance is ever made.
     */
    private DpsLog() {
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        log(Log.DEBUG, category, null, format, args);
    }

    public static void d(DpsLogCategory category, Throwable throwable) {
        // With no format the message is empty, so the text written is a newline followed by the
        // stack trace.
        log(Log.DEBUG, category, throwable, null);
    }

    public static void d(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        log(Log.DEBUG, category, throwable, format, args);
    }

    public static void v(DpsLogCategory category, String format, Object... args) {
        log(Log.VERBOSE, category, null, format, args);
    }

    public static void v(DpsLogCategory category, Throwable throwable) {
        log(Log.VERBOSE, category, throwable, null);
    }

    public static void v(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        log(Log.VERBOSE, category, throwable, format, args);
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        log(Log.WARN, category, null, format, args);
    }

    public static void w(DpsLogCategory category, Throwable throwable) {
        log(Log.WARN, category, throwable, null);
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        log(Log.WARN, category, throwable, format, args);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        log(Log.ERROR, category, null, format, args);
    }

    public static void e(DpsLogCategory category, Throwable throwable) {
        log(Log.ERROR, category, throwable, null);
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args) {
        log(Log.ERROR, category, throwable, format, args);
    }

    /**
     * Shows the message in a Toast on the app context, from the UI thread.
     */
    public static void toast(DpsLogCategory category, final String message) {
        // The message goes in as the argument to "%s", not as the format, so a percent sign in it
        // is written as it is instead of being read as a format specifier.
        log(Log.INFO, category, null, "%s", message);
        // Posting to the main looper lets this be called from any thread, since a Toast must be
        // shown from a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void log(int priority, DpsLogCategory category, Throwable throwable, String format, Object... args) {
        // String.format throws on a bad specifier or a missing argument, so a format with a %
        // needs its arguments. Example: "Cannot render %s" with the URI page.png writes "Cannot
        // render page.png".
        String message = format == null ? "" : String.format(format, args);
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        // The tag is the constant's name, for example FOLIO_VIEW.
        Log.println(priority, category.name(), message);
    }
}
