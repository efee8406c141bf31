/*
 * Page kinds with integer codes. The codes follow their own order (Temporary is 3, Annotate 4), so
 * ordinal() does not match them, and unknown codes throw IndexOutOfBoundsException.
 */
package com.minobex.android.dotnote.model;

public enum PageType {
	Normal,
	Backup,
	Annotate,
	AnnotateBackup,
	Temporary,
	;
	
	public static PageType fromCode(int _code) {
		switch (_code) {
			case 0x01:
				return Normal;
			case 0x02:
				return Backup;
			case 0x03:
				return Temporary;
			case 0x04:
				return Annotate;
			case 0x05:
				return AnnotateBackup;
            default:
                throw new IndexOutOfBoundsException();
        }
	}
	
	public int toCode() {
		switch (this) {
			case Backup:
				return 0x02;
			case Temporary:
				return 0x03;
			case Annotate:
				return 0x04;
			case AnnotateBackup:
				return 0x05;
            default:
            case Normal:
                return 0x01;
		}
	}

}
