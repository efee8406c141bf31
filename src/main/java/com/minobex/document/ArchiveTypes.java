/*
 * Lists archive file-type names; Dnt treats entry 0 as zip stroke archives.
 */
package com.minobex.document;

public final class ArchiveTypes
{
	public final static String[] types = { "zip", "file" };
}
