/*
 * Enum with the single value RECEIVED_PAGE.
 */
package com.minobex.android.dotnote.activity;

public enum ReceivedPageMode {
    RECEIVED_PAGE
}
