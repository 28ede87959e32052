/*
 * Collects log4j settings through setters and applies them all at once in configure(). configure()
 * first clears the root logger's appenders, then optionally attaches a size-rolling file appender,
 * and finally sets the root level and each named logger's level. The setters only store values, so
 * they must be called before configure(). Changes made afterwards take effect only on the next
 * configure().
 */
package com.evrerel.qidian.common.utils.app;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets up log4j for the app: root level, per-logger levels and a rolling file appender.
 */
public class LogConfigurator {

    private boolean useFileAppender;
    private Level rootLevel = Level.DEBUG;
    /**
     * Stays null unless set. The appender then gets no threshold and writes whatever the loggers
     * let through.
     */
    private Priority priority;
    /**
     * A LinkedHashMap keeps the order in which levels are set. Setting the same name twice keeps
     * its first position but the last level.
     */
    private final Map<String, Level> levels = new LinkedHashMap<String, Level>();
    private String fileName;
    /**
     * By default each file rolls over at 512 KB (524288 bytes), and up to 5 older files are kept
     * beside it.
     */
    private long maxFileSize = 512 * 1024;
    private int maxBackupSize = 5;
    private String filePattern = "%d - [%p::%c::%C] - %m%n";

    public void setUseFileAppender(boolean useFileAppender) {
        this.useFileAppender = useFileAppender;
    }

    public void setRootLevel(Level rootLevel) {
        this.rootLevel = rootLevel;
    }

    /**
     * The lowest priority the file appender writes.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setLevel(String loggerName, Level level) {
        levels.put(loggerName, level);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxBackupSize(int maxBackupSize) {
        this.maxBackupSize = maxBackupSize;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    public void configure() {
        Logger root = Logger.getRootLogger();
        // Removing the appenders first lets configure be called again without stacking duplicate
        // appenders on the root logger.
        root.removeAllAppenders();
        if (useFileAppender) {
            try {
                Layout layout = new PatternLayout(filePattern);
                // Opening the file here can throw IOException. The catch then reports it and skips
                // the appender, so the app keeps logging without a file.
                RollingFileAppender appender = new RollingFileAppender(layout, fileName);
                appender.setMaxBackupIndex(maxBackupSize);
                appender.setMaximumFileSize(maxFileSize);
                if (priority != null) {
                    appender.setThreshold(priority);
                }
                root.addAppender(appender);
            } catch (IOException e) {
                // as log4j does for a file it cannot open: reported, and logging goes on without it
                LogLog.error("LogConfigurator: cannot open " + fileName, e);
            }
        }
        // Levels are applied even when the file appender could not be opened, so logger filtering
        // stays as configured.
        root.setLevel(rootLevel);
        for (Map.Entry<String, Level> e : levels.entrySet()) {
            Logger.getLogger(e.getKey()).setLevel(e.getValue());
        }
    }
}
