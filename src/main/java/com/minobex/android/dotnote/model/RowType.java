/*
 * Converts library row kinds to stored codes 1 to 4 in declaration order and back; fromCode throws
 * IndexOutOfBoundsException for any other code, including 0.
 */
package com.minobex.android.dotnote.model;

public enum RowType {

	Header, Item, Desc_1, Desc_2;

	public static RowType fromCode(final int value) {
		switch (value) {
		case 1:
			return Header;
		case 2:
			return Item;
		case 3:
			return Desc_1;
		case 4:
			return Desc_2;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public final int getCode() {
		switch (this) {
		case Header:
			return 1;
		case Item:
			return 2;
		case Desc_1:
			return 3;
		case Desc_2:
			return 4;
		}
		return 0;
	}

}
