/*
 * Callback a task reports to: onError with the failing exception, or onComplete.
 */
package com.minobex.android.dotnote;

public interface TaskCallback
{
  void onError(Exception e);

  void onComplete();
}
