/*
 * Marker interface with no members for the objects readRow returns.
 */
package com.minobex.android.dao;

public interface Row {
}
