/*
 * Runnable posted by ViewerEventListener.onPositionUpdate. It moves the viewer's play control to
 * the reported playback position and stops playback once that position reaches the control's
 * duration.
 */
package com.minobex.android.dotnote.activity;

final class PositionUpdateTask implements Runnable {
    final ViewerEventListener owner;
    private final long position;

    PositionUpdateTask(ViewerEventListener owner, long position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        this.owner.activity.playControl.setPosition(position);
        // Reaching or passing the duration halts playback.
        if (this.owner.activity.playControl.getDuration() <= position) {
            this.owner.activity.haltPlayback();
        }

    }
}
