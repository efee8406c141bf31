/*
 * Buffers streamed pen points for live display, drawing them into the activity's stroke view as
 * short strokes and keeping each page's finished strokes by page address. A change of address
 * resets the view and parks the current strokes in pendingStrokes. It then restores the target
 * page's notebook, image and strokes, or starts a new page. setPageStroke merges strokes loaded
 * from storage into the live or parked list; addPoint, setPageStroke, flushStroke and
 * restoreCurrentPage run under activity.recordLock.
 */
package com.minobex.android.dotnote.activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.util.AppLog;

public final class StreamingStrokeBuffer {
    final StreamingViewerActivity  activity;
    /**
     * Maps page address to Notebook, only for notebooks that were found and are not DotMaker ones.
     */
    private HashMap                pageInfos      = null;
    /**
     * Maps page address to the DocumentImage found for it, when one was found.
     */
    private HashMap                pageHandles    = null;
    /**
     * Maps page address to the finished strokes of pages not currently shown.
     */
    private HashMap                pendingStrokes = null;
    /**
     * Finished strokes of the current page, in drawing order.
     */
    private ArrayList              strokes;
    private Stroke                 currentStroke;
    /**
     * 0 means no point has arrived yet.
     */
    private long                   currentAddress = 0;
    /**
     * Points left before the current stroke is cut off and drawn.
     */
    private int                    strokeCountdown = 10;

    public StreamingStrokeBuffer(StreamingViewerActivity activity) {
    	this.activity  = activity;
        pageInfos = new HashMap();
        pageHandles = new HashMap();
        pendingStrokes = new HashMap();
    }

    /**
     * Starts an empty stroke list and stroke, then points the view at the page's notebook and
     * image, under streamLock.
     */
    private void newPage(long ullPageAddress) {
        DocumentImage thumb = null;
        synchronized( activity.streamLock ) {
            strokes = new ArrayList();
            currentStroke = new Stroke();
            AppLog.logErrorWithClass(getClass(), "newPage : " + ullPageAddress);

            Notebook notebook = activity.sessionManager.getDocumentByTime(ullPageAddress);
            // A DotMaker or missing notebook is not recorded, and the view receives null.
            if( null != notebook && !Notebook.isDotMaker(notebook)) pageInfos.put(ullPageAddress, notebook);
            else notebook = null;
            activity.strokeView.setPage(notebook);
            // The layer is looked up only when isDotMaker is false for the filtered notebook, and
            // it is passed to the view even when null.
            if( !Notebook.isDotMaker(notebook)) thumb = activity.sessionManager.findLayer(notebook, ullPageAddress);
            if( null != thumb ) pageHandles.put(ullPageAddress, thumb);
            activity.strokeView.setPageSettings(thumb);
        }
    }

    /**
     * Empties and drops every map and list without taking recordLock; getCurrentInfo then returns
     * null.
     */
    public final void clear() {
        if (null != pageInfos)
            pageInfos.clear();
        pageInfos = null;

        if (null != pageHandles)
            pageHandles.clear();
        pageHandles = null;
        
        if( null != pendingStrokes ) pendingStrokes.clear();
        pendingStrokes = null;
        
        if( null != strokes ) strokes.clear();
        strokes = null;
        
        currentStroke = null;
    }

    /**
     * The view and the stroke list are updated under recordLock so that page switches, added
     * points and setPageStroke do not interleave.
     */
    public final void addPoint(long ullTime, long ullPageAddress, short shtX, short shtY, byte btPressure) {
        // On the first point the view is set up for the page without the reset done on later page
        // changes.
        synchronized (activity.recordLock) {
            if ( 0 == currentAddress ) {
                currentAddress = ullPageAddress;
                newPage(ullPageAddress);
                activity.strokeView.invalidate();
            } else if (currentAddress != ullPageAddress) {
                // 다른 페이지라면, stroke view를 clear한다.
                activity.strokeView.reset();
                activity.strokeView.requestRedraw();
                activity.strokeView.invalidate();

                //page가 변경되었으면 side buffer를 확인한다.
                if( null != activity.audioRecorder && activity.audioRecorder.isBusy() ) {   
                    // While audio is recording, a page inside the recorder's source notebook is
                    // reported with the point's time; a page outside it, or a missing source,
                    // triggers requestSaveAndClose.
                    Notebook notebook = activity.audioRecorder.getSource();
                    if (null != notebook && (null == notebook || notebook.isWithin(ullPageAddress))) {
                        //같은 mapping 정보에 있음.
                        activity.audioRecorder.changePage(ullPageAddress, ullTime);
                    } else {
                        StreamingViewerActivity.requestSaveAndClose(activity, true, false);
                    }
                }

                // stroke를 이동 및 추가한다.
                synchronized( activity.recordLock ) {
                    // The current stroke, finished or not, joins the old page's list, which is
                    // parked under the old address and replaces any earlier entry.
                    long tempAddress = currentAddress;
                    if( null != pendingStrokes && null != strokes && null != currentStroke ) {
                        pendingStrokes.remove( tempAddress );
                        strokes.add(currentStroke);
                        pendingStrokes.put(tempAddress, strokes);
                    }

                    currentAddress = ullPageAddress;
                    // A parked page gets its notebook, image and strokes back, plus a new stroke,
                    // and its strokes are drawn again on the cleared view; the parked entry stays
                    // in the map.
                    if( null != pendingStrokes && pendingStrokes.containsKey(ullPageAddress) ) {
                        Notebook notebook = (Notebook) pageInfos.get(ullPageAddress);
                        activity.strokeView.setPage(notebook);
                        DocumentImage thumb = (DocumentImage) pageHandles.get(ullPageAddress);
                        activity.strokeView.setPageSettings(thumb);
                        strokes = (ArrayList) pendingStrokes.get( ullPageAddress );
                        currentStroke = new Stroke();
                        activity.strokeView.addOverlayStrokes(strokes);
                    } else {
                        newPage(ullPageAddress);
                    }
                }
                activity.strokeView.invalidate();
            }

            // Points are stored with time 0; ullTime is used only for the audio recorder.
            currentStroke.addTimedPoint(shtX, shtY, btPressure, 0);
            // tracking strokes are drawn green, others black
            currentStroke.setColor(activity.audioRecorder.isBusy() ? 0xFF3BA730 : 0xFF000000 );
            // The check runs before the decrement, so from 10 the cut comes on the 11th point.
            // That stroke is drawn and listed, and the next one starts with the same point so the
            // line stays joined.
            if( strokeCountdown-- <= 0 ) {
                activity.strokeView.addOverlayItem(currentStroke);
                if( null == strokes) strokes = new ArrayList();
                strokes.add(currentStroke);
                currentStroke = new Stroke();
                currentStroke.addTimedPoint(shtX, shtY, btPressure, 0);
                currentStroke.setColor(activity.audioRecorder.isBusy() ? 0xFF3BA730 : 0xFF000000 );
                strokeCountdown = 10;
            }
        }
    }

        /**
         * Stored strokes go in front of the live list when they belong to the current page, or in
         * front of the parked strokes of another page. A page in neither place, or a null list, is
         * ignored.
         */
        public final void setPageStroke( Page storedPage ) {
                long ullPageAddress = storedPage.getPageAddress();
                ArrayList storedStrokes = storedPage.getAllStrokes();

                AppLog.logErrorFormatWithClass(getClass(), "setPageStroke -> m_ullCurrentAddress : %d, ullPageAddress : %d, arr_stroke %s", currentAddress, ullPageAddress, null == storedStrokes ? "is null" : "is not null");
                if( null != storedStrokes ) {
                        synchronized (activity.recordLock) {

                                // 현재 stroke와 이전 page address와 일치하는지 확인한다.
                                if (currentAddress == ullPageAddress) {
                                        ArrayList merged = new ArrayList();
                                        merged.addAll(storedStrokes);
                                        if( null != strokes ) merged.addAll(strokes);
                                        strokes = merged;
                                        // Only the stored strokes are drawn here; the live ones
                                        // are already in the overlay.
                                        activity.strokeView.addOverlayStrokes(storedStrokes);

                                        AppLog.logInfoFormat("%s -> setPageStroke, same address : %d", new Object[]{getClass().getSimpleName(), Long.valueOf(ullPageAddress)});
                                } else {
                                        if( pendingStrokes.containsKey(ullPageAddress)) {
                                                ArrayList merged = new ArrayList();
                                                merged.addAll(storedStrokes);
                                                merged.addAll((Collection)pendingStrokes.get(ullPageAddress));
                                                pendingStrokes.remove(ullPageAddress);
                                                pendingStrokes.put(ullPageAddress, merged);
                                                AppLog.logInfoFormat("%s -> setPageStroke, other address : %d", new Object[]{getClass().getSimpleName(), Long.valueOf(ullPageAddress)});
                                        }   
                                }
                        }
                }
	}

    /**
     * Ends the current stroke early by drawing and listing it and resetting the countdown; it does
     * nothing before the first point.
     */
    public final void flushStroke() {
        synchronized(activity.recordLock) {
            if( 0 != currentAddress ) {
                activity.strokeView.addOverlayItem(currentStroke);
                strokes.add(currentStroke);
                currentStroke = new Stroke();
                strokeCountdown = 10;
            }
        }
    }

    /**
     * Re-applies the current page's notebook, image and strokes to the stroke view.
     */
    public final void restoreCurrentPage() {
        synchronized(activity.recordLock) {
            Notebook notebook = (Notebook) pageInfos.get( currentAddress );
            activity.strokeView.setPage(notebook);
            DocumentImage thumb = (DocumentImage) pageHandles.get( currentAddress );
            activity.strokeView.setPageSettings(thumb);
            activity.strokeView.invalidate();
            activity.strokeView.addOverlayStrokes(strokes);
        }
    }

    public final long getCurrentAddress() {
        return this.currentAddress;
    }

    /**
     * Returns null after clear, or when the current page has no recorded notebook.
     */
    public final Notebook getCurrentInfo() {
        long pageAddress = this.currentAddress;
        return null == pageInfos ? null : (Notebook) pageInfos.get(pageAddress); 
    }
}
