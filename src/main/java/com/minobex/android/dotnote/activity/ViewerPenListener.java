package com.minobex.android.dotnote.activity;

import android.graphics.Color;

import com.minobex.android.dotnote.AnnotateListener;
import com.minobex.document.ink.Stroke;

/**
 * Builds strokes from pen points, scaling them to page coordinates and splitting long strokes into
 * pieces.
 */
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
        // Ends the current stroke, draws it and resets the point budget to 10 for the next stroke.
        activity.drawItem(activity.documentView);
        activity.addSelectedItem(activity.documentView);
        activity.documentView = null;
        activity.pageSize = 10;
    }

    @Override
    public final void onPointMoved(float x, float y)
    {
        short s1;
        short s2;
        // The first point after a finished stroke starts a new stroke stamped with the current
        // time.
        if (activity.documentView == null)
        {
            activity.documentView = new Stroke();
            activity.documentView.time = System.currentTimeMillis();
        }
        float scale = MyBoxViewerActivity.getPageScale(activity);
        // Scale first and then add the offset, truncated to short; for example x=10, scale=2 and
        // offset 5 give 25.
        s1 = (short) (int)((x * scale) + activity.document2.printMarginX);
        float f1 = scale * y;
        s2 = (short) (int)(activity.document2.printMarginY + f1);
        // true when the point lies inside the page area
        boolean flag = false;
        if ((s1 < activity.document2.printMarginX || activity.document2.pageWidth < s1 || s2 < activity.document2.printMarginY || activity.document2.pageHeight < s2) == false)
            flag = true;
        // A point outside the bounds ends the stroke instead of being added.
        if (flag == false)
        {
            onDone();
        } else
        {
            activity.documentView.addTimedPoint(s1, s2, (short) 80, System.currentTimeMillis());
            // Recording strokes get the green colour; all others are blue.
            activity.documentView.setColor(activity.isAudioRecording() ? 0xFF3BA730 : Color.BLUE);
            // after a run of points, flush the stroke and continue in a new one
            int l = activity.pageSize;
            activity.pageSize = l + -1;
            // The counter is tested before it is lowered, so a stroke takes its first point and
            // then about 11 more before it is flushed.
            if (l <= 0)
            {
                activity.drawItem(activity.documentView);
                activity.addSelectedItem(activity.documentView);
                activity.documentView = new Stroke();
                activity.documentView.time = System.currentTimeMillis();
                // The new piece starts again from the same point so the drawn line has no gap.
                activity.documentView.addTimedPoint(s1, s2, (short) 80, System.currentTimeMillis());
                activity.documentView.setColor(activity.isAudioRecording() ? 0xFF3BA730 : Color.BLUE);
                activity.pageSize = 10;
            }
        }
    }
}
