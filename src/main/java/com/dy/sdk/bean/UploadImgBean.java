/*
 * Reply to an image upload: code, and the image address in data.
 */
package com.dy.sdk.bean;

/**
 * 图片上传的返回：code 0 为成功，data 为图片地址
 */
public class UploadImgBean {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
