/*
 * Cancellation flag that is volatile, so a stop set on one thread is seen by a loop polling
 * shouldStop on another.
 */
package com.minobex.serialize;

import com.minobex.archive.StopCheck;

public final class StopFlag implements StopCheck
{
	private volatile boolean stopped = false;
	public final void setStopped(boolean a_bFlag) { stopped = a_bFlag; }
	@Override
	public final boolean shouldStop() { return stopped; }
}
