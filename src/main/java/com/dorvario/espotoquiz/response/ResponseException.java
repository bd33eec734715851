/*
 * Parse failure raised by the response helpers and the waypoint-number parser, wrapping the
 * underlying JSON or number-format error when there is one.
 */
package com.dorvario.espotoquiz.response;

import com.dorvario.espotoquiz.exceptions.DorvarioException;

public class ResponseException extends DorvarioException {

	private static final long serialVersionUID = -2321388588736067260L;

	public ResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ResponseException(String detailMessage) {
		super(detailMessage);
	}

	public ResponseException(Throwable throwable) {
		super(throwable);
	}

}
