/*
 * Converts notebook status to and from stored codes 0, 1, 8 and 999; the codes are not contiguous,
 * and fromCode throws IndexOutOfBoundsException for any other code.
 */
package com.minobex.android.dotnote.model;

public enum NotebookStatus {

	Delete, Use, Stanby_Delete, Annotate;

	public static NotebookStatus fromCode(final int code) {
		switch (code) {
		case 0:
			return Delete;
		case 1:
			return Use;
		case 8:
			return Stanby_Delete;
		case 999:
			return Annotate;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCode() {
		switch (this) {
		case Delete:
			return 0;
		case Use:
			return 1;
		case Stanby_Delete:
			return 8;
		case Annotate:
			return 999;
		}
		return 1;
	}

}
