/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members
 * this app calls, written from its callers. Not the real library.
 */
package com.lidroid.xutils.exception;

/** A failed request: an I/O error, or a reply whose HTTP status is not 2xx (then its code). */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
