/*
 * Puts an Android-style v/d/i/w/e interface in front of log4j and sets up a file log. initLogger
 * configures log4j to write DEBUG and above to debug.log in a debug folder under
 * FileUtil.MTC_LOG_PATH. getLogger hands out one shared instance, and each level method goes
 * through write to the log4j logger named by LOG_TAG.
 */
package com.evrerel.qidian.common.utils;

import com.evrerel.qidian.common.utils.app.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class MyLogger {
    private static final String LOG_TAG = "YunQiXin";

    private String mClassName; // Name of the underlying log4j logger

    /**
     * Either getLogger overload creates this on first use, and every caller then shares it.
     */
    private static MyLogger INSTANCELOGGER;

    /**
     * 初始化Loger
     */
    public static void initLogger() {

        String debugFilePath = FileUtil.MTC_LOG_PATH + File.separator + "debug";
        File f = new File(debugFilePath);
        // mkdir creates only the last folder, so MTC_LOG_PATH must already exist, which
        // initApplicationFile ensures.
        f.mkdir();

        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setPriority(Priority.DEBUG);
        logConfigurator.setLevel("org.apache", Level.DEBUG);
        logConfigurator.setFileName(debugFilePath + File.separator + "debug.log");
        // 1024 * 1024 = 1,048,576 is passed as the file size limit, and the next call allows one
        // backup file.
        logConfigurator.setMaxFileSize(1024 * 1024);
        logConfigurator.setMaxBackupSize(1);
        logConfigurator.setFilePattern("%-d{yyyy-MM-dd HH:mm:ss} [%t:%r]-[%p]-[%-20c] %m%n");
        logConfigurator.configure();
    }

    private MyLogger(String className) {
        super();
        mClassName = className;
    }

    /** 获取Logger: public static MyLogger */
    public static MyLogger getLogger(String className) {

        // The className argument is not used: every caller gets the same instance, bound to
        // LOG_TAG.
        if(INSTANCELOGGER == null)
            INSTANCELOGGER = new MyLogger(LOG_TAG);

        return INSTANCELOGGER;
    }

    /** 获取Logger: public static MyLogger */
    public static MyLogger getLogger() {

        if(INSTANCELOGGER == null)
            INSTANCELOGGER = new MyLogger(LOG_TAG);

        return INSTANCELOGGER;
    }

    /** 写日志 */
    private void write(String message, String level, Throwable throwable) {

        try {
            if(throwable == null) {
                // Level.toLevel matches the name without regard to case and falls back to DEBUG
                // for an unknown name, so "info" and "INFO" behave the same.
                Logger.getLogger(mClassName).log(Level.toLevel(level, Level.DEBUG), message);
            }
            else {
                Logger.getLogger(mClassName).log(Level.toLevel(level, Level.DEBUG), message, throwable);
            }

        } catch (OutOfMemoryError oom) {
            e("", oom);
        }
    }

    /** 调试信息 */
    public void v(String aMessage) {
        // v and d both log at DEBUG.
        write(aMessage, "DEBUG", null);
    }

    public void d(String message) {
        write(message, "DEBUG", null);
    }

    /** 提示信息 */
    public void i(String aMessage) {
        write(aMessage, "info", null);
    }

    /** 警告信息 */
    public void w(String aMessage) {
        write(aMessage, "warn", null);
    }

    /** 一般错误信息 */
    public void e(String aMessage) {
        write(aMessage, "error", null);
    }

    /** 警告信息 */
    public void w(String aMessage, Throwable aThrowable) {
        write(aMessage, "warn", aThrowable);
    }

    /** 一般错误信息 */
    public void e(String aMessage, Throwable aThrowable) {
        write(aMessage, "error", aThrowable);
    }
}
