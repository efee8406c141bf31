/*
 * Five named screen modes, plain constants without fields or methods.
 */
package com.minobex.android.dotnote.ui;

public enum ScreenMode {

	Main,

	InDocumentList,

	OutDocumentList,

	OutDocumentAnnotate,

	OkAndCancel
}
