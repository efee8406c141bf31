/*
 * Converts message type to and from stored codes, Notice 1 and Help 2; other codes throw
 * IndexOutOfBoundsException.
 */
package com.minobex.android.dotnote.model;

public enum MessageType {

	Notice, Help;

	public static MessageType fromCode(final int code) {
		switch (code) {
		case 1:
			return Notice;
		case 2:
			return Help;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCode() {
		switch (this) {
		case Notice:
			return 1;
		case Help:
			return 2;
		}
		return 1;
	}

}
