/*
 * Logs messages to Logcat and appends them to a file, taking the level, the output file and a tag
 * suffix from a LogConfig. log is the only public writer and always uses the DEBUG level. It drops
 * a message when DEBUG's value is below the configured level's value. Otherwise it prints the
 * message and appends it to the file while holding a lock on Log.class.
 */
package com.velvilix.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 自定义log，可以写入文件
 */
public final class LLog
{
    // 写日志和显示日志的时间格式
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static LogConfig config = new LogConfig();

    /**
     * 从ini文件读入配置，路径为空或文件不存在时保持默认（不写日志）
     */
    public static void init(String iniPath)
    {
        config.load(iniPath);
    }

    /**
     * 写入日志
     * 
     * @param type
     *            日志级别
     * @param tag
     *            tag
     * @param msg
     *            日志内容
     */
    private static void writeLog(LogLevel type, String tag, String msg)
    {
        // Each line holds the time, then "D/tag(threadId):", a tab, the formatted message and a
        // carriage return, followed by the line separator that newLine writes.
        String text = dateFormat.format(new Date()) + ": " + type.toString() + "/" + tag + "(" + Thread.currentThread().getId() + "):"
                + "\t" + msg + '\r';

        try
        {
            // The file is opened in append mode for every message and closed by
            // try-with-resources; any exception while opening or writing is ignored, so a bad log
            // file never reaches the caller.
            try (FileWriter fw = new FileWriter(config.getLogFile(), true);
                    BufferedWriter bw = new BufferedWriter(fw))
            {
                bw.write(text);
                bw.newLine();
            }
        }
        catch (Exception e)
        {

        }
    }

    public static void log(String tag, String message)
    {
        LogLevel type = LogLevel.LOG_LEVEL_DEBUG;

        // E.g. with a configured level of WARN (3), DEBUG's value of 1 is below it and the call
        // returns before printing or writing; at DEBUG (1) it proceeds.
        if (type.getValue() < config.getLevel().getValue())
        {
            return;
        }

        if (type.getValue() == LogLevel.LOG_LEVEL_INFO.getValue())
        {
            Log.i(tag, formatMessage(tag, message));
        }
        else if (type.getValue() == LogLevel.LOG_LEVEL_DEBUG.getValue())
        {
            Log.d(tag, formatMessage(tag, message));
        }
        else if (type.getValue() == LogLevel.LOG_LEVEL_WARN.getValue())
        {
            Log.w(tag, formatMessage(tag, message));
        }
        else if (type.getValue() == LogLevel.LOG_LEVEL_ERROR.getValue())
        {
            Log.e(tag, formatMessage(tag, message));
        }

        // The lock serializes file appends and lets only one thread at a time use the shared
        // SimpleDateFormat, which is not thread-safe; formatMessage runs again here, so the stack
        // is walked twice per message.
        synchronized (Log.class)
        {
            writeLog(type, tag, formatMessage(tag, message));
        }

    }

    public static boolean isLoggable(String tag)
    {
        return config.isLoggable(tag);
    }

    /**
     * Frames are scanned from the top, so Thread and LLog frames are checked first. A packageName
     * contained in "com.velvilix.util.LLog" therefore matches LLog itself.
     */
    private static String getCallerLocation(String packageName)
    {
        // 未找到时返回传入的packageName
        String position = packageName;
        try
        {
            StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackElements.length; i++)
            {
                StackTraceElement element = stackElements[i];

                // This is a substring match, not a prefix match: a tag of "Loader" matches any
                // class whose name contains it.
                if (-1 != element.getClassName().indexOf(packageName))
                {
                    position = "[" + element.getFileName() + ":" + element.getLineNumber() + " - " + element.getClassName() + "."
                            + element.getMethodName() + "]";
                    return position;
                }
            }

        }
        catch (Exception e)
        {
            // If the stack cannot be read, the location becomes "[]".
            position = "[]";
        }

        return position;
    }

    private static String formatMessage(String packageName, String message)
    {

        // E.g. the message "done" becomes "done [File.java:12 - pkg.Class.method] [cfgTag]", or
        // "done <tag> [cfgTag]" when no frame matches.
        return message + " " + getCallerLocation(packageName) + " [" + config.getTag() + "]";
    }

    /**
     * 
     * log的等级
     */
    public enum LogLevel
    {
        LOG_LEVEL_DEBUG(1), // DEBUG
        LOG_LEVEL_INFO(2), // INFO
        LOG_LEVEL_WARN(3), // WARN
        LOG_LEVEL_ERROR(4), // ERROR
        LOG_LEVEL_OFF(5); // OFF

        private int logLevel = 0;

        LogLevel(int level)
        {
            this.logLevel = level;
        }

        public final int getValue()
        {
            return this.logLevel;
        }

        /**
         * Enum constants are shared singletons, so setValue changes this constant's number
         * everywhere. Only the exact lowercase words or letters shown are recognised; any other
         * string leaves the value unchanged.
         */
        public final void setValue(String value)
        {
            if (value.equals("e") || value.equals("error"))
            {
                this.logLevel = LOG_LEVEL_ERROR.getValue();
            }
            else if (value.equals("w") || value.equals("warn"))
            {
                this.logLevel = LOG_LEVEL_WARN.getValue();
            }
            else if (value.equals("i") || value.equals("info"))
            {
                this.logLevel = LOG_LEVEL_INFO.getValue();
            }
            else if (value.equals("d") || value.equals("debug"))
            {
                this.logLevel = LOG_LEVEL_DEBUG.getValue();
            }
        }

        public final String toString()
        {
            return this.toString(true);
        }

        /**
         * Matching is by number, so LOG_LEVEL_OFF (5), or any value outside 1 to 4, yields an
         * empty string.
         */
        public final String toString(boolean shortForm)
        {
            String ret = "";
            if (this.getValue() == LOG_LEVEL_ERROR.getValue())
            {
                ret = shortForm ? "E" : "ERROR";
            }
            else if (this.getValue() == LOG_LEVEL_WARN.getValue())
            {
                ret = shortForm ? "W" : "WARN";
            }
            else if (this.getValue() == LOG_LEVEL_DEBUG.getValue())
            {
                ret = shortForm ? "D" : "DEBUG";
            }
            else if (this.getValue() == LOG_LEVEL_INFO.getValue())
            {
                ret = shortForm ? "I" : "INFO";
            }
            return ret;
        }
    }
}
