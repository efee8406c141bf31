/*
 * Enum with two values, TEMP and DOCUMENT.
 */
package com.minobex.android.dotnote.activity;

public enum ViewerSourceType
{
	TEMP,
	DOCUMENT,
}
