/*
 * Loads on its own thread either a DNT package, extracting it and reading its pages, documents,
 * page indices and audio through OutBoxThumbnail, or a single document through DocumentLoader. The
 * presence of a Dnt picks the branch. Results go to a LoadListener during run, and copyListsTo
 * hands the lists to callers afterwards, but only once loading finished without cancel. cancel
 * sets the volatile stop flag and stops whichever loader exists.
 */
package com.minobex.android.dotnote;

import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.document.Dnt;
import com.minobex.document.DocumentLoader;
import com.minobex.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;

public final class PageLoader extends Thread {
    /**
     * Volatile because cancel is called from another thread while run reads the flag.
     */
    private volatile boolean stopRequested;
    private boolean finished;
    private boolean deleteExtracted;
    /**
     * Last exception caught by run. It stays null when a DNT load simply returns false.
     */
    private Exception error;
    private Dnt dnt;
    private DocumentLoader bdsDocument;
    private String path;
    private String extractDir;
    private LoadListener listener;
    private OutBoxThumbnail reader;
    private ArrayList pages;
    private ArrayList documents;
    private ArrayList documentIndices;
    private ArrayList audios;

    public PageLoader(Dnt dnt, String path, String extractDir, LoadListener listener) {
        stopRequested = false;
        finished = false;
        // Set to true and then back to false below, so this constructor always keeps the files
        // the Dnt extracts.
        deleteExtracted = true;
        setName(getClass().getSimpleName());
        this.dnt = dnt;
        this.path = path;
        this.extractDir = extractDir;
        deleteExtracted = false;
        this.listener = listener;
    }

    /**
     * No Dnt is set, so run() takes the DocumentLoader branch and deleteExtracted stays true.
     */
    PageLoader(String path, LoadListener listener) {
        stopRequested = false;
        finished = false;
        deleteExtracted = true;
        setName(getClass().getSimpleName());
        this.path = path;
        this.listener = listener;
    }

    /**
     * Returns null unless loading finished and was not cancelled. Otherwise it appends into each
     * non-null caller list and returns the pages list itself. Only the DNT branch of run fills
     * these lists.
     */
    public final ArrayList copyListsTo(ArrayList documents, ArrayList documentIndices, ArrayList audios) {
        ArrayList result = null;
        if (finished && !stopRequested) {
            if (documents != null) {
                documents.addAll(this.documents);
            }
            if (documentIndices != null) {
                documentIndices.addAll(this.documentIndices);
            }
            if (audios != null) {
                audios.addAll(this.audios);
            }
            result = this.pages;
        }
        return result;
    }

    /**
     * A DNT load that returns false leaves finished false with no error, so this reports false
     * while getError returns null.
     */
    public final boolean isLoaded() {
        return error == null && finished;
    }

    public final Exception getError() {
        return error;
    }

    /**
     * Only stops whichever loader already exists; a cancel before run() creates one just sets the
     * flag, so run() loads nothing, and copyListsTo then returns null.
     */
    public final void cancel() {
        stopRequested = true;
        AppLog.logErrorFormatWithClass(this.getClass(), "LoadStop");
        if (this.bdsDocument != null) {
            this.bdsDocument.stop();
        } else if (this.dnt != null) {
            this.dnt.stop();
            if (reader != null) {
                reader.cancel();
            }
        }
    }

    @Override
    public final void run() {
        if (dnt != null) {
            try {
                AppLog.logErrorFormatWithClass(this.getClass(), "loadDnt -> Start, Path : %s", this.path);
                // On a false return nothing is set and no listener is called, so finished stays
                // false.
                if (dnt.load(this.path, this.extractDir, this.deleteExtracted)) {
                    this.documents = new ArrayList();
                    this.documentIndices = new ArrayList();
                    this.audios = new ArrayList();
                    this.reader = new OutBoxThumbnail();
                    // The documents, indices and audio lists are filled by this call alongside the
                    // returned pages.
                    this.pages = OutBoxThumbnail.loadOutBox(this.dnt, this.documents, this.documentIndices, this.audios);
                    this.finished = true;

                    if (this.listener != null) {
                        // Audio is not passed here; callers reach it through copyListsTo.
                        this.listener.onDntLoaded(this.pages, this.documents, this.documentIndices);
                    }
                }

                AppLog.logErrorFormatWithClass(this.getClass(), "loadDnt -> End, Path : %s", this.path);
            } catch (IOException e) {
                // This message only adds a broken-zip log line. Every IOException is then reported
                // the same way.
                boolean isBroken = "zip headers not found. probably not a zip file".equalsIgnoreCase(e.getMessage());
                if (isBroken) {
                    AppLog.logErrorFormatWithClass(this.getClass(), "loadDnt -> Broken Zip File :%s", this.path);
                }
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onLoadFailed(e);
                }
                // The error is stored after the listener call, so getError still returns null
                // inside onLoadFailed.
                this.error = e;
            } catch (Exception e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onLoadFailed(e);
                }
                this.error = e;
            }

        } else {

            this.bdsDocument = new DocumentLoader();

            try {
                AppLog.logErrorFormatWithClass(this.getClass(), "Bds Load(Start), Path : %s", this.path);
                // A cancel before this point skips the load entirely. The listener hears only of a
                // successful load.
                if (!this.stopRequested && this.bdsDocument.load(this.path) && this.listener != null) {
                    this.listener.onDocumentLoaded(this.bdsDocument);
                }
                AppLog.logErrorFormatWithClass(this.getClass(), "Bds Load(End) , Path : %s", this.path);
                // Set even when load returned false or was skipped by cancel, so isLoaded can be
                // true with no document delivered.
                this.finished = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onLoadFailed(e);
                }
                this.error = e;
            }

        }
    }
}
