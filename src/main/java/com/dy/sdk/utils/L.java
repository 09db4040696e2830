/*
 * Every call goes to one shared slf4j logger named "com.dy.sdk", so all share its level and
 * output. In the two-argument forms, slf4j fills one "{}" and skips formatting when that level is
 * off.
 */
package com.dy.sdk.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 静态日志，参数按slf4j的 "{}" 占位
 */
public class L {

    private static final Logger LOG = LoggerFactory.getLogger("com.dy.sdk");

    public static void info(String msg) {
        LOG.info(msg);
    }

    public static void info(String format, Object arg) {
        LOG.info(format, arg);
    }

    public static void debug(String msg) {
        LOG.debug(msg);
    }

    public static void debug(String format, Object arg) {
        LOG.debug(format, arg);
    }
}
