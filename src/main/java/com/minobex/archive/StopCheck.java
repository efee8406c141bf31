package com.minobex.archive;

/**
 * Extraction polls this before each entry; returning true ends it early with a false result.
 */
public interface StopCheck
{
	/** stop loop routine if this return true. */
	boolean shouldStop();
}
