/*
 * Only code 0 counts as success. An unset code is also 0 and so counts as success.
 */
package com.dy.sdk.utils.handler;

/**
 * 服务器的通用返回：code 为 0 表示成功，data 为内容
 */
public class HResult<T> {

    private int code;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public T getData() {
        return data;
    }
}
