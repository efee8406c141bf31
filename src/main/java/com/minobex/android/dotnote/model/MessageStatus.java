/*
 * Converts message status to and from stored codes, Use being 1 and Delete 0; other codes throw
 * IndexOutOfBoundsException.
 */
package com.minobex.android.dotnote.model;

public enum MessageStatus {

	Use, Delete;

	public static MessageStatus fromCode(final int code) {
		switch (code) {
		case 0:
			return Delete;
		case 1:
			return Use;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCode() {
		switch (this) {
		case Use:
			return 1;
		case Delete:
			return 0;
		}
		return 1;
	}

}
