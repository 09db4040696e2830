/*
 * Reply to a general file upload. Check code, then use data as the stored address and base for the
 * file's details.
 */
package com.dy.sdk.bean;

/**
 * 文件上传的返回：code 0 为成功，data 为服务器上的文件地址，base 为文件信息
 */
public class UpLoadFileBean {

    private int code;
    private String data;
    private BaseBean base;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public BaseBean getBase() {
        return base;
    }

    public static class BaseBean {

        /**
         * Copied straight from the response; this bean does not read or check it.
         */
        private String exec;
        private String filename;

        public String getExec() {
            return exec;
        }

        public String getFilename() {
            return filename;
        }
    }
}
