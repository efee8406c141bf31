/*
 * Callbacks for four lifecycle stages: start, pause, resume and stop.
 */
package com.minobex.android.dotnote.ui;

public interface LifecycleListener {

	public abstract void onStart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();
    
}
