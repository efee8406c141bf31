/*
 * Measures wall-clock time between start and stop. While running, elapsedMillis reads the current
 * time, and before any start it returns 0.
 */
package com.minobex.util;

public final class Stopwatch
{
	private long startTime;
	private long endTime;
	private boolean running;

	public Stopwatch()
	{
		this.startTime = 0;
		this.endTime = 0;
		this.running = false;
	}

	public void start()
	{
		this.startTime = System.currentTimeMillis();
		this.running = true;
	}

	public void stop()
	{
		this.endTime = System.currentTimeMillis();
		this.running = false;
	}

	public long elapsedMillis()
	{
		if (this.running) {
			return System.currentTimeMillis() - this.startTime;
		}
		else {
			return this.endTime - this.startTime;
		}
	}

	@Override
	public String toString()
	{
		// Example: 1500 ms prints "1.500 (sec)".
		float elapsed = (float) elapsedMillis() / 1000;
		return String.format("%.3f (sec)", elapsed);
	}
}
