/*
 * Turns pen movement into strokes on the viewer's page. Each point is scaled into page
 * coordinates, offset by the notebook's print margins and added to the activity's shared
 * drawingStroke. A point outside the page ends the stroke through onDone. onDone and the countdown
 * branch both draw the stroke, add it to the selected items and reset strokeCountdown to 10, which
 * splits long strokes into pieces.
 */
package com.minobex.android.dotnote.activity;

import android.graphics.Color;

import com.minobex.android.dotnote.AnnotateListener;
import com.minobex.document.ink.Stroke;

final class ViewerPenListener
    implements AnnotateListener
{
    final MyBoxViewerActivity activity;

    ViewerPenListener(MyBoxViewerActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onDone()
    {
        activity.drawItem(activity.drawingStroke);
        activity.addSelectedItem(activity.drawingStroke);
        // Clearing drawingStroke makes the next moved point start a new stroke with a fresh time.
        activity.drawingStroke = null;
        activity.strokeCountdown = 10;
    }

    @Override
    public final void onPointMoved(float x, float y)
    {
        short pageX;
        short pageY;
        if (activity.drawingStroke == null)
        {
            activity.drawingStroke = new Stroke();
            activity.drawingStroke.time = System.currentTimeMillis();
        }
        float scale = MyBoxViewerActivity.getPageScale(activity);
        // Example: x 100 at scale 2 with a margin of 50 gives pageX 250; the cast to short drops
        // any fraction.
        pageX = (short) ((x * scale) + activity.notebook.printMarginX);
        float scaledY = scale * y;
        pageY = (short) (activity.notebook.printMarginY + scaledY);
        // true when the point lies inside the page area
        boolean inside = false;
        // Points on the margin or on the page edge count as inside. A point left of or above the
        // margins, or beyond pageWidth or pageHeight, does not.
        if ((pageX < activity.notebook.printMarginX || activity.notebook.pageWidth < pageX || pageY < activity.notebook.printMarginY || activity.notebook.pageHeight < pageY) == false)
            inside = true;
        if (inside == false)
        {
            onDone();
        } else
        {
            activity.drawingStroke.addTimedPoint(pageX, pageY, (short) 80, System.currentTimeMillis());
            // The colour is set again on every point: the fixed ARGB value while audio is
            // recording, blue otherwise.
            activity.drawingStroke.setColor(activity.isAudioRecording() ? 0xFF3BA730 : Color.BLUE);
            // after a run of points, flush the stroke and continue in a new one
            int remaining = activity.strokeCountdown;
            activity.strokeCountdown = remaining - 1;
            // remaining is the value before the decrement. From 10, the flush happens on the
            // eleventh point after a reset, so the first piece after onDone holds 11 points.
            if (remaining <= 0)
            {
                activity.drawItem(activity.drawingStroke);
                activity.addSelectedItem(activity.drawingStroke);
                activity.drawingStroke = new Stroke();
                activity.drawingStroke.time = System.currentTimeMillis();
                // The new piece starts with the same point the old one ended on, so the drawn
                // pieces join without a gap.
                activity.drawingStroke.addTimedPoint(pageX, pageY, (short) 80, System.currentTimeMillis());
                activity.drawingStroke.setColor(activity.isAudioRecording() ? 0xFF3BA730 : Color.BLUE);
                activity.strokeCountdown = 10;
            }
        }
    }
}
