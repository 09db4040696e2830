/*
 * Plain holder for a file response: top-level code, added and data values, plus nested base and
 * file records whose field names match their own class names.
 */
package com.dy.aikexue.beans;

public class FileBean {
    public String data;
    public base base;
    public file file;
    public int code;
    public int added;

    public static class base {
        public String path;
        public String type;
        public String exec;
        public String name;
        public String id;
        public String[] mark;
        public String time;
        public String status;
        public String pub;
        public String sha;
        public String md5;
        /**
         * A primitive long, so it is 0 when never set.
         */
        public long size;
        public info info;
        public String filename;
        public String ext;
    }

    /**
     * Declares no fields, so a base.info instance carries no data.
     */
    public static class info {

    }

    public static class file {
        public String name;
        public String id;
        public String floder;
        public String oid;
        public String[] tags;
        public String fid;
        public String owner;
        public String desc;
        public String time;
        public String status;
    }
}
