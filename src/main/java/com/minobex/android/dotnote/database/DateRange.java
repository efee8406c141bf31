/*
 * Four creation-date buckets that OutboxDb turns into adjacent, non-overlapping Create_Date
 * filters.
 */
package com.minobex.android.dotnote.database;

public enum DateRange {
	Today, LastAWeek, LastAMonth, Old;
}
