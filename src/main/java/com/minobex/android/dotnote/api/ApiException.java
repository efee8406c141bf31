package com.minobex.android.dotnote.api;

/**
 * An error answered by the download server (its "code" and "message"), or a timeout (-100) or a
 * cancelled request (-101) on the client side. getMessage() is never null.
 */
public final class ApiException extends Exception {

	/**
	 * Holds either the server's code or a client-side one; the two are not kept apart.
	 */
	private final int code;

	public ApiException(int code, String message) {
		super(message == null ? "" : message);
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
