/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here): WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 done, -2 cancelled by the user, other values an error. */
    public int errCode;
    public String errStr;

    /** The kind of request answered (5 = pay). */
    public abstract int getType();
}
