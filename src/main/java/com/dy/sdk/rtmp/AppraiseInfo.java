/*
 * Model of a teacher-evaluation response: an int response code and a data object holding a list of
 * evaluation entries. Each entry carries its comment list, tags, a score object and string ids and
 * time. There are no setters; the top level exposes only getters for code, data and the entry
 * list. The nested classes are non-static inner classes, so each instance belongs to an enclosing
 * AppraiseInfo.
 */
package com.dy.sdk.rtmp;

import java.util.List;

/**
 * 老师评价等信息内容
 */
public class AppraiseInfo {
    /**
     * 应答码
     */
    private int code;

    public int getCode() {
        return code;
    }

    /**
     * Stays null until assigned, so getData and any chained getApps call must handle null.
     */
    private AppraiseData data;

    public AppraiseData getData() {
        return data;
    }

    /**
     * 老师的评价信息的内容
     **/
    @SuppressWarnings("all")
    public class AppraiseData {
        /**
         * 具体的评价内容清单
         */
        private List<AppraiseApps> apps;

        /**
         * Null when the response held no entry list; returns the stored list itself.
         */
        public List<AppraiseApps> getApps() {
            return apps;
        }
    }

    /**
     * 每个老师的评价细节内容
     **/
    @SuppressWarnings("all")
    protected class AppraiseApps {
        public String id;

        public String target;

        /**
         * 评价类型
         */
        public String type;

        public String uid;

        /**
         * 老师评价的内容
         */
        public List<AppraiseAppContent> contents;

        /**
         * 添加的标签内容
         */
        public List<Object> tags;

        /**
         * 添加的评分内容
         */
        public AppraiseAppScroe scores;

        /**
         * 老师的评价时间
         */
        public String time;
    }

    /**
     * 老师的uid以及评语
     */
    @SuppressWarnings("all")
    protected class AppraiseAppContent {
        public String uid;

        /**
         * 老师的评语的时间
         */
        public String time;

        /**
         * 老师的评语的cid
         */
        public String cid;

        public String target;

        /**
         * 老师的评语
         */
        public String text;
    }

    /**
     * 老师的评分表
     */
    @SuppressWarnings("all")
    protected class AppraiseAppScroe {
        /**
         * 评分内容
         */
        public int vote;
    }

}
