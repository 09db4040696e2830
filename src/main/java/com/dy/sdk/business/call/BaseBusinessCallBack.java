/*
 * Status codes for business callbacks, distinguishing a network failure from a load error.
 */
package com.dy.sdk.business.call;

public class BaseBusinessCallBack {
	public static final int STATUS_NET_WORK = 1;
	public static final int STATUS_LOAD_ERROR = 2;
}
