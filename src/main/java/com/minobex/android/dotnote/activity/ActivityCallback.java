/*
 * Marker interface with no methods; implementations are identified only by their type.
 */
package com.minobex.android.dotnote.activity;

public interface ActivityCallback {
}
