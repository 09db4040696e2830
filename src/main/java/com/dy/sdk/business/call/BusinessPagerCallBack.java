/*
 * Abstract callback for paged business requests, with hooks for fresh data, cached data,
 * completion and an error status.
 */
package com.dy.sdk.business.call;

public abstract class BusinessPagerCallBack<T>  extends BaseBusinessCallBack{
	public abstract void onSuccess(T data);
	public abstract void onCache(T data);
	public abstract void onComplete();
	public abstract void onError(int errorState);
}
