/*
 * Logging helpers. The tag and message methods and printException do their work only outside
 * release mode, as reported by CApplication. appendToFile writes in every mode and swallows its
 * errors.
 */
package utils;

import android.util.Log;

import io.CFile;

import java.io.RandomAccessFile;

import obj.CApplication;

public class Logger {

    /**
     * Uses the fully qualified class name as the tag.
     */
    public static void logClass(Class klass, String... messages) {
        logTag(klass.getName(), messages);
    }

    public static void logTag(String tag, String... messages) {
        if (!CApplication.isRelease()) {
            for (String msg : messages) {
            }
        }
    }

    public static void logThrowable(Class klass, Throwable e) {
        logClassMessages(klass, Log.getStackTraceString(e));
    }

    public static void logClassMessages(Class klass, String... messages) {
        logMessages(klass.getName(), messages);
    }

    public static void logMessages(String tag, String... messages) {
        if (!CApplication.isRelease()) {
            for (String msg : messages) {
            }
        }
    }

    /**
     * Checks getDebugMode rather than isRelease; it prints the class name and then the stack
     * trace.
     */
    public static void printException(Class klass, Exception e) {
        if (CApplication.getDebugMode() != CApplication.DebugMode.Release) {
            System.out.println(klass.getName());
            e.printStackTrace();
        }
    }

    /**
     * Adds a newline after content and seeks to the current length before writing, so earlier
     * lines are kept. The file and its directories are created when missing. getBytes uses the
     * platform default charset.
     */
    public static void appendToFile(String content, String path) {
        String log = content + "\n";
        try {
            CFile log_file = new CFile(path);
            if (!log_file.exists()) {
                log_file.createNewFileAndDirectory();
            }
            RandomAccessFile raf = new RandomAccessFile(log_file, "rw");
            try {
                raf.seek(log_file.length());
                raf.write(log.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception ex) {
            // nothing to do, just avoid throwing
        }
    }

}
