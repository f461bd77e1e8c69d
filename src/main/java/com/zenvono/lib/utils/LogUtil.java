package com.zenvono.lib.utils;

import android.util.Log;

import java.util.Locale;

/** 日志工具 */
public class LogUtil {

    /** 日志打印开关 */
    private static boolean logEnabled = false;
    /** 日志前缀，默认"Log** " */
    private static String prefix = "Log** ";

    /**
     * Logging is off by default. Every v/d/i/w/e method checks this flag first, so nothing reaches
     * Log until it is turned on.
     */
    public static void setLogEnabled(boolean logEnabled) {
        LogUtil.logEnabled = logEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * This prefix is put in front of every tag. Setting it to null gives tags that start with
     * "null", because of string concatenation.
     */
    public static void setPrefix(String prefix) {
        LogUtil.prefix = prefix;
    }

    public static String getPrefix() {
        return prefix;
    }

    /** 构造日志附加信息 */
    private static String buildMessage(String msg) {
        // 仅仅是new一个Throwable,打印堆栈信息,并没有启动一个线程抛出异常.

        // 获得堆栈信息
        StackTraceElement[] sts = new Throwable().fillInStackTrace().getStackTrace();
        // Both stay empty if the stack has no frame past index 2, and the caller part then reads
        // just "#".
        String callMethod = "";
        String className = "";
        // Index 0 is buildMessage and index 1 is the public v/d/i/w/e method that called it, so
        // the scan starts at 2, the code that called LogUtil. This holds only while buildMessage
        // is called straight from those methods; one more wrapper layer moves the caller frame.
        for (int i = 2; i < sts.length; i++) {
            Class<?> clazz = sts[i].getClass();
            // 首先判断这两个是不是相等
            // 我的类名 为LogUtil  这里我需要调用类的调用类和调用方法名
            if (!clazz.equals(LogUtil.class)) {
                className = sts[i].getClassName();
                callMethod = sts[i].getMethodName();
                break;
            }
        }
        // Locale.US keeps the %d thread id in ASCII digits. For example, thread 1, caller a.B#run
        // and message "hi" give "call thread id:[1] ,call method:a.B#run: hi".
        return String.format(Locale.US, "call thread id:[%d] ,call method:%s: %s", Thread.currentThread().getId(), className + "#" + callMethod, msg);
    }


	/*
	 * ============================================================ verbose
	 * ============================================================
	 */

    /**
     * 打印verbose日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     */
    public static void v(String tag, String msg) {
        // The message, including the stack capture, is built only when logging is on, so disabled
        // calls cost just the flag check.
        if (logEnabled)
            Log.v(prefix + tag, buildMessage(msg));
    }

    /**
     * 打印verbose日志
     *
     * @param tag
     *            标签
     * @param tr
     *            异常信息
     */
    public static void v(String tag, Throwable tr) {
        // The Throwable-only forms pass an empty message, so the line still carries the thread id
        // and the caller.
        if (logEnabled)
            Log.v(prefix + tag, buildMessage(""), tr);
    }

    /**
     * 打印verbose日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     * @param tr
     *            异常信息
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.v(prefix + tag, buildMessage(msg), tr);
    }

	/*
	 * ============================================================ debug
	 * ============================================================
	 */

    /**
     * 打印debug日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     */
    public static void d(String tag, String msg) {
        if (logEnabled)
            Log.d(prefix + tag, buildMessage(msg));
    }

    /**
     * 打印debug日志
     *
     * @param tag
     *            标签
     * @param tr
     *            异常信息
     */
    public static void d(String tag, Throwable tr) {
        if (logEnabled)
            Log.d(prefix + tag, buildMessage(""), tr);
    }

    /**
     * 打印debug日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     * @param tr
     *            异常信息
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.d(prefix + tag, buildMessage(msg), tr);
    }


	/*
	 * ============================================================ info
	 * ============================================================
	 */

    /**
     * 打印info日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     */
    public static void i(String tag, String msg) {
        if (logEnabled)
            Log.i(prefix + tag, buildMessage(msg));
    }

    /**
     * 打印info日志
     *
     * @param tag
     *            标签
     * @param tr
     *            异常信息
     */
    public static void i(String tag, Throwable tr) {
        if (logEnabled)
            Log.i(prefix + tag, buildMessage(""), tr);
    }

    /**
     * 打印info日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     * @param tr
     *            异常信息
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.i(prefix + tag, buildMessage(msg), tr);
    }

	/*
	 * ============================================================ warn
	 * ============================================================
	 */

    /**
     * 打印warn日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     */
    public static void w(String tag, String msg) {
        if (logEnabled)
            Log.w(prefix + tag, buildMessage(msg));
    }

    /**
     * 打印warn日志
     *
     * @param tag
     *            标签
     * @param tr
     *            异常信息
     */
    public static void w(String tag, Throwable tr) {
        if (logEnabled)
            Log.w(prefix + tag, buildMessage(""), tr);
    }

    /**
     * 打印warn日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     * @param tr
     *            异常信息
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.w(prefix + tag, buildMessage(msg), tr);
    }

	/*
	 * ============================================================ error
	 * ============================================================
	 */

    /**
     * 打印error日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     */
    public static void e(String tag, String msg) {
        if (logEnabled)
            Log.e(prefix + tag, buildMessage(msg));
    }

    /**
     * 打印error日志
     *
     * @param tag
     *            标签
     * @param tr
     *            异常信息
     */
    public static void e(String tag, Throwable tr) {
        if (logEnabled)
            Log.e(prefix + tag, buildMessage(""), tr);
    }

    /**
     * 打印error日志
     *
     * @param tag
     *            标签
     * @param msg
     *            附加信息
     * @param tr
     *            异常信息
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (logEnabled)
            Log.e(prefix + tag, buildMessage(msg), tr);
    }

}
