/*
 * Abstract base for business requests, where each subclass supplies its request URL.
 */
package com.dy.sdk.business.itf;

public abstract class BaseBusiness {
	protected abstract String getUrl();
}
