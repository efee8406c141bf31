/*
 * Converts icon kinds to stored int codes and back. Temp is 3 and Annotate is 4, so the codes do
 * not follow declaration order. fromCode throws IndexOutOfBoundsException for any code outside 0
 * to 4.
 */
package com.minobex.android.dotnote.model;

public enum IconType {

	None, Normal, Backup, Annotate, Temp;

	public static IconType fromCode(final int value) {
		switch (value) {
		case 0:
			return None;
		case 1:
			return Normal;
		case 2:
			return Backup;
		case 3:
			return Temp;
		case 4:
			return Annotate;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCode() {
		switch (this) {
		case None:
			return 0;
		case Normal:
			return 1;
		case Backup:
			return 2;
		case Annotate:
			return 4;
		case Temp:
			return 3;
		}
		return 0;
	}

}
