/*
 * Converts note kinds to stored codes 1 to 4 in declaration order and back; fromCode throws
 * IndexOutOfBoundsException for any other code.
 */
package com.minobex.android.dotnote.model;

public enum NoteKind {

	Normal, Backup, Annotate, AnnotateBackup;

	public static NoteKind fromCode(final int code) {
		switch (code) {
		case 1:
			return Normal;
		case 2:
			return Backup;
		case 3:
			return Annotate;
		case 4:
			return AnnotateBackup;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCode() {
		switch (this) {
		case Normal:
			return 1;
		case Backup:
			return 2;
		case Annotate:
			return 3;
		case AnnotateBackup:
			return 4;
		}
		return 1;
	}

}
