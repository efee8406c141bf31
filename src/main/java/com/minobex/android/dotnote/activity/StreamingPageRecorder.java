/*
 * Records streamed pen points as ink Pages keyed by page address, so they can be saved together
 * later. Each page has one stroke layer, and points go into its current stroke until
 * startNewStroke opens another. A change of address commits the current page into pageMap and then
 * resumes or creates the page for the new address. save writes every committed page through the
 * session manager, and release drops all state.
 */
package com.minobex.android.dotnote.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import com.minobex.android.base.UiHelper;
import com.minobex.android.dotnote.LoadListener;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

public final class StreamingPageRecorder {
    final StreamingViewerActivity  activity;
    /**
     * Maps page address to Page; a page enters it only through savePage, never when it is created.
     */
    private HashMap                pageMap             = null;

    // temp variable
    private Page                   currentPage         = null;
    private StrokeGroup            currentLayer        = null;
    private Stroke                 currentStroke       = null;
    /**
     * 0 means no point has arrived yet.
     */
    private long                   currentAddress      = 0;
    /**
     * Receives the asynchronous load of a new page's stored data, so it must be set before that
     * page's first point.
     */
    private LoadListener           viewer;
    /**
     * saving is true while save runs and saved once it has finished; either one makes
     * hasUnsavedPages answer false.
     */
    private boolean saving = false;
    private boolean saved = false;
    
    public StreamingPageRecorder(StreamingViewerActivity activity) {
    	this.activity  = activity;
        pageMap = new HashMap();
    }

    /**
     * Builds a fresh page for the address and makes its only layer and first empty stroke current,
     * without adding the page to pageMap.
     */
    private void createPage(long ullPageAddress) {
        
        AppLog.logInfoFormatWithClass(getClass(), "newPage, ullPageAddress : %d ", new Object[]{Long.valueOf(ullPageAddress)});

        Notebook notebook = activity.sessionManager.getDocumentByTime( ullPageAddress);
        // A DotMaker notebook's page is requested with the Temporary type, any other with none;
        // found page data has its file loaded asynchronously into the viewer.
        PageData thumb = activity.sessionManager.getPage(activity.pen,  ullPageAddress, Notebook.isDotMaker(notebook) ? PageType.Temporary : null);
        if( thumb != null ) {
        	activity.sessionManager.loadPageAsync(thumb.filePath, viewer);
        }
        
        currentPage = new Page();
        currentPage.setDeviceId(UiHelper.getDeviceId(activity));
        currentPage.setPenSerial(activity.pen.serial64);
        currentPage.setPageAddress(ullPageAddress);

        currentPage.addStrokeList(new StrokeGroup());
        // One random session id, pen serial and device id are shared by the page and its layer.
        currentPage.setSessionId(DateTimeUtils.randomUuid());
        currentLayer = currentPage.getStroke(currentPage.getStrokeListCount() - 1);
        currentLayer.setPenSerial(activity.pen.serial64);
        currentLayer.setDeviceId(UiHelper.getDeviceId(activity));
        currentLayer.setSessionId(currentPage.getSessionId());
        currentLayer.addStroke(new Stroke());
        currentStroke = currentLayer.getStroke(currentLayer.getStrokeCount() - 1);            
    }

    /**
     * Commits the current page under the address by writing the current stroke and layer back into
     * their last slots. It does nothing before the first page, after release, or when the layer
     * has no strokes and the stroke has no points.
     */
    private void savePage(long ullPageAddress) {
        // 직전 paper에 입력된 stroke를 추가한다.
        if (null != currentStroke && null != currentLayer && null != pageMap) {
            if (currentLayer.getStrokeCount() > 0 || currentStroke.getPointCount() > 0) {
                currentLayer.strokes.set(currentLayer.getStrokeCount() - 1, currentStroke);
                currentPage.strokeLists.set(currentPage.getStrokeListCount() - 1, currentLayer);

                pageMap.remove(ullPageAddress);
                pageMap.put(ullPageAddress, currentPage);
            }
        }
    }

    public final void release() {
        if (null != pageMap)
            pageMap.clear();
        pageMap = null;
        currentPage = null;
        currentLayer = null;
        currentStroke = null;
    }
    /**
     * Appends one timed point, switching page first when needed: points on A, then B, then A
     * commit A, create B, commit B and resume A.
     */
    public final void addPoint(long ullTime, long ullPageAddress, short shtX, short shtY, byte btPressure) {
        if (0 == currentAddress) {
        // 최초 페이지 새로운 페이지를 생성한다.
            currentAddress = ullPageAddress;
            createPage(ullPageAddress);
        } else if (currentAddress != ullPageAddress) {
        // 다른 페이지라면, 현재 페이지를 저장하고 새로운 페이지로 변경한다.
            savePage(currentAddress);
            currentAddress = ullPageAddress;

            // A committed page is resumed with a new stroke added to its last layer, so strokes
            // drawn there earlier are kept.
            if (null != pageMap && pageMap.containsKey(ullPageAddress)) {
                currentPage = (Page) pageMap.get(ullPageAddress);
                currentLayer = currentPage.getStroke(currentPage.getStrokeListCount() - 1);
                currentLayer.addStroke(new Stroke());
                currentStroke = currentLayer.getStroke(currentLayer.getStrokeCount() - 1);            
            } else {
                createPage(ullPageAddress);
            }
        } 

        // The color is reset on every point from the audio recorder's state, so the state at the
        // last point decides the color.
        currentStroke.addTimedPoint(shtX, shtY, btPressure, ullTime);
        // tracking strokes are drawn green, others black
        currentStroke.setColor(activity.audioRecorder.isBusy() ? 0xFF3BA730 : 0xFF000000);
    }

    public final void setViewer(LoadListener viewer) {
        this.viewer = viewer;
    }

    /**
     * Closes the current stroke and opens an empty one in the same layer; it does nothing before
     * the first point or after release.
     */
    public final void startNewStroke() {
        if( null != currentLayer ) {
            currentLayer.strokes.set(currentLayer.getStrokeCount() - 1, currentStroke);
            currentLayer.addStroke(new Stroke());
            currentStroke = currentLayer.getStroke(currentLayer.getStrokeCount() - 1);            
        }
    }

    /**
     * Commits the current page, flushes the activity's session, saves every page and returns the
     * non-null results, or null after release.
     */
    public final synchronized ArrayList save() {
        AppLog.logErrorWithClass(getClass(), "onSave() Start");
        saving = true;
        savePage(currentAddress);
        if( null != pageMap ) {
            activity.flushSession();

            ArrayList results = new ArrayList();
            Set<Long> keySet = pageMap.keySet();
            Iterator<Long> keyIterator = keySet.iterator();
            while (keyIterator.hasNext()) {
                long pageAddress = keyIterator.next();
                Page page = (Page) pageMap.get(pageAddress);
                
                // A page whose save returns null is left out of the results.
                PageData thumbnail = activity.sessionManager.saveDocument(page);
                if( null != thumbnail ) results.add(thumbnail);
            }
            saving = false;
            saved = true;
            AppLog.logErrorWithClass(getClass(), "onSave() End");
        	return results;
        }
    	return null;
    }

    /**
     * Answers false once save has started or finished; otherwise it commits the current page as a
     * side effect and reports whether any page is stored.
     */
    public final boolean hasUnsavedPages() {
        boolean result = false;
    	if( saved || saving ) {
    		return result;
    	}

    	if( !saving && null != pageMap && 0 != currentAddress ) savePage(currentAddress);
    	if( !saving && null != pageMap && pageMap.size() > 0 ) result = true;
    	return result;
    }    
}
