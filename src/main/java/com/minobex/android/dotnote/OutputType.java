package com.minobex.android.dotnote;

/**
 * DNT exports the Dnt file plus PNGs; PNG exports images only.
 */
public enum OutputType {
	/** DNT 파일 */
	DNT, 
	/** PNG 파일 */
	PNG 
}
