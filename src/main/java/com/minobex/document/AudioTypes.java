/*
 * Holds a single audio file-type name, "au", as a shared constant.
 */
package com.minobex.document;

public final class AudioTypes
{
    public final static String[] types = { "au" };
}
