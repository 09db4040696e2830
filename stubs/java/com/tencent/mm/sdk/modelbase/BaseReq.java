/*
 * Stand-in for the WeChat OpenSDK (a billing service, not rebuilt here): a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** The request's kind (5 = pay). */
    public abstract int getType();
}
