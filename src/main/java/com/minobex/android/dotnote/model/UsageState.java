/*
 * Maps a two-state use flag to and from integer codes: 1 is Use, 0 is Non_Use, and any other code
 * throws IndexOutOfBoundsException.
 */
package com.minobex.android.dotnote.model;

public enum UsageState {
	Use,
	Non_Use,
	;
	
	public static UsageState fromCode(int _code) {
		switch (_code) {
			case 0x01:
				return Use;
			case 0x00:
				return Non_Use;
            default:
                throw new IndexOutOfBoundsException();
        }
	}
	
	public int toCode() {
		switch (this) {
			case Use:
				return 0x01;
            default:
            case Non_Use:
                return 0x00;
        }
	}

}
