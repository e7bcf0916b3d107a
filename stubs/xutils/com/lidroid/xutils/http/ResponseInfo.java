/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members
 * this app calls, written from its callers. Not the real library.
 */
package com.lidroid.xutils.http;

/** A successful reply; result holds its body. */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
