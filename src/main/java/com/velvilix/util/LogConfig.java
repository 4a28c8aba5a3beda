/*
 * Holds LLog settings read from a Properties-style ini file. Nothing is logged unless the file
 * names both a known level and a log file, because the defaults are off and an empty file path.
 */
package com.velvilix.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * LLog的配置：最低级别、日志文件和附加的tag。
 * 由ini文件（level=d|i|w|e，file=路径，tag=文本）读入；没有配置时不写日志。
 */
final class LogConfig
{
    private LLog.LogLevel level = LLog.LogLevel.LOG_LEVEL_OFF;

    private String logFile = "";

    private String tag = "";

    void load(String iniPath)
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(iniPath))
        {
            props.load(in);
        }
        catch (Exception e)
        {
            // A missing or unreadable ini file keeps the defaults, so logging stays off.
            return;
        }
        String value = props.getProperty("level", "");
        // Each level is compared, ignoring case, with both forms of its name, and the last match
        // wins; an unknown value leaves the level off.
        for (LLog.LogLevel candidate : LLog.LogLevel.values())
        {
            if (value.equalsIgnoreCase(candidate.toString(true)) || value.equalsIgnoreCase(candidate.toString(false)))
            {
                level = candidate;
            }
        }
        // Keys that are absent keep their current values.
        logFile = props.getProperty("file", logFile);
        tag = props.getProperty("tag", tag);
    }

    LLog.LogLevel getLevel()
    {
        return level;
    }

    String getLogFile()
    {
        return logFile;
    }

    String getTag()
    {
        return tag;
    }

    boolean isLoggable(String tag)
    {
        // The tag argument is not consulted; only the global level and the file path decide.
        return level != LLog.LogLevel.LOG_LEVEL_OFF && logFile.length() > 0;
    }
}
