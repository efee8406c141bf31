/*
 * Thread base with a stop flag: requestStop or forceStop sets it, and throwIfStopped then throws
 * an undeclared checked Exception to unwind run.
 */
package com.minobex.android.dotnote;

public abstract class StoppableThread extends Thread
{
  private boolean stopRequested;

  public StoppableThread()
  {
    stopRequested = false;
  }

  public void requestStop()
  {
    stopRequested = true;
  }

  public final boolean isStopRequested()
  {
    return stopRequested;
  }

  protected final void throwIfStopped()
  {
    // 선언되지 않은 검사 예외(Exception)를 그대로 던진다.
    if (stopRequested)
      throw StoppableThread.<RuntimeException>sneakyThrow(new Exception());
  }

  protected final void forceStop()
  {
    stopRequested = true;
  }

  /**
   * Erasure makes this cast unchecked, so a checked throwable escapes without a throws clause; the
   * RuntimeException return type lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
