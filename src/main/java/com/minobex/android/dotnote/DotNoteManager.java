/*
 * Stores what a digital pen writes: pens, notebooks defined by a page-address range, per-pen note
 * files, page files with their database rows, outbox copies, audio links and annotations. Every
 * table is reached through a DAO that is created on first use from the shared Context.
 * saveDocument takes an incoming Page, resolves or creates the pen, finds the notebook by page
 * address and either merges the strokes into the stored page file or writes a new file and row.
 * savePage promotes a temporary page into a notebook's note file, and updateDocument registers a
 * notebook and then calls syncDocument to pull matching temporary pages into note files. Methods
 * that write pages hold pageLock and raise BluetoothSessionManager's database-busy flag until they
 * finish. File moves and deletes are serialized on fileLock, and loader threads are tracked under
 * loadLock.
 */
package com.minobex.android.dotnote;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.bluetooth.BluetoothSessionManager;
import com.minobex.android.bluetooth.StreamManager;
import com.minobex.android.dotnote.database.AnnotatePageDataDao;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.database.DocumentInfoDao;
import com.minobex.android.dotnote.database.DocumentPageDao;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.AnnotatePageData;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.DocumentPage;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.NoteKind;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.NotebookStatus;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.document.Dnt;
import com.minobex.document.DocumentLoader;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PenSerial;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.util.AppLog;
import com.minobex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * The DAO fields stay null until a method first needs them, so each method creates the DAOs it
 * uses before calling them. pageLoaders is also created lazily and reset to null by
 * clearPageLoadThreads. The three lock objects guard page and database writes, file-system moves
 * and deletes, and the loader list.
 */
public final class DotNoteManager { private PenInfoDb penDao; private DocumentInfoDao notebookDao; private DocumentDataDao noteFileDao; private DocumentImageDao imageDao; private DocumentPageDao documentPageDao; private PageDb pageDao; private OutboxDb outboxDao; private AudioInfoDao audioDao; private AnnotatePageDataDao annotatePageDao; private ArrayList pageLoaders; private Object pageLock; private Object fileLock; private Object loadLock; private Context context;

    /**
     * Private so that instances only come from getInstance. The locks are created here because
     * methods synchronize on them before touching any DAO.
     */
    private DotNoteManager(Context context) {
        this.penDao = null;
        this.notebookDao = null;
        this.noteFileDao = null;
        this.imageDao = null;
        this.documentPageDao = null;
        this.pageDao = null;
        this.outboxDao = null;
        this.audioDao = null;
        this.annotatePageDao = null;
        this.pageLock = new Object();
        this.fileLock = new Object();
        this.loadLock = new Object();
        this.context = context;
    }

    /**
     * Get-or-create by 64-bit serial. An existing pen is returned exactly as stored, so the serial
     * text and device address passed here only matter when a new row is inserted.
     */
    private PenInfo getPenInfo(long serial64, String serial, String deviceAddress) {
        AppLog.logErrorFormatWithClass(getClass(), "getPenInfo, serial64 : %d, serial : %s", Long.valueOf(serial64), serial);
        if (this.penDao == null) {
            this.penDao = new PenInfoDb(this.context);
        }
        PenInfo pen = this.penDao.findPenBySerial64(serial64);
        if (pen == null) {
            pen = new PenInfo();
            pen.serial64 = serial64;
            // When no serial text is given, it is derived from serial64 with
            // PenSerial.formatSerial.
            pen.serial = (TextUtils.isEmpty(serial) ? PenSerial.formatSerial(serial64) : serial);
            pen.deviceAddress = (TextUtils.isEmpty(deviceAddress) ? "" : deviceAddress);
            // id is only set when the insert returns a positive row id; otherwise it keeps
            // its default.
            int penId = (int) this.penDao.insertPen(pen);
            if (penId > 0) {
                pen.id = penId;
            }
        }
        return pen;
    }

    /**
     * Lazy singleton: the Context from the first call is kept, and later calls return the same
     * instance whatever Context they pass.
     */
    public static DotNoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new DotNoteManager(context);
        }
        return instance;
    }

    /**
     * Streaming for the owner and the database-busy flag are switched together, with the same
     * false third argument in both cases.
     */
    public static void setTraceEnabled(String owner, boolean enabled) {
        if (enabled) {
            StreamManager.setStreaming(owner, true, false);
            BluetoothSessionManager.setDatabaseBusy(true);
        } else {
            StreamManager.setStreaming(owner, false, false);
            BluetoothSessionManager.setDatabaseBusy(false);
        }
    }

    /**
     * Returns false for a null notebook or a null pen list. Once the pen list is read it returns
     * true, even when no pen had temporary pages to move.
     */
    private boolean syncDocument(Notebook notebook) {
        boolean synced = false;
        if (notebook != null) {
            if (this.penDao == null) {
                this.penDao = new PenInfoDb(this.context);
            }
            if (this.noteFileDao == null) {
                this.noteFileDao = new DocumentDataDao(this.context);
            }
            if (this.pageDao == null) {
                this.pageDao = new PageDb(this.context);
            }
            // Every known pen is scanned, because temporary pages are stored per pen and are not
            // yet tied to a notebook.
            ArrayList pens = this.penDao.listPensSorted(null);
            if (pens != null) {
                for (PenInfo pen : (ArrayList<PenInfo>) pens) {
                    // The notebook's address range selects the temporary pages that belong to it.
                    ArrayList tempPages = this.pageDao.listPagesByPenInRange(pen.id, notebook.startAddress64,
                            notebook.stopAddress64, PageType.Temporary);
                    // Only pens that have temporary pages inside [startAddress64, stopAddress64]
                    // get a note file, and it is created on demand.
                    if ((tempPages != null) && (tempPages.size() > 0)) {
                        NoteFile noteFile = this.noteFileDao.queryByPenAndDocument(pen.id, notebook.id, NoteKind.Normal);
                        if (noteFile == null) {
                            noteFile = new NoteFile();
                            noteFile.notebookId = notebook.id;
                            noteFile.fileName = notebook.getName();
                            noteFile.penId = pen.id;
                            noteFile.kind = NoteKind.Normal;
                            // The new row id becomes the note file id, and it is used as a
                            // directory name in the inbox path below.
                            noteFile.id = (int) this.noteFileDao.insert(noteFile);
                        }
                        for (PageData page : (ArrayList<PageData>) tempPages) {
                            if (this.pageDao == null) {
                                this.pageDao = new PageDb(this.context);
                            }
                            // A temporary page with no document link is moved into the inbox under
                            // <inBoxDir>/<pen serial>/<noteFile id>/<pageAddress64>.bds, then
                            // repointed. Any other page only gets its note link refreshed from its
                            // current noteFileId.
                            if ((PageType.Temporary == page.type) && (page.noteFileId <= 0)) {
                                File pageDir = new File(new StringBuilder(String.valueOf(AppPaths.inBoxDir)).append("/").append(pen.serial).append("/").append(noteFile.id).toString());
                                File pageFile = new File(pageDir, new StringBuilder(String.valueOf(page.pageAddress64)).append(".bds").toString());
                                if (!pageDir.exists()) {
                                    pageDir.mkdirs();
                                }
                                // The file is moved, not copied: moveFile delegates to
                                // FileUtils.moveFile. The source is only left alone when it
                                // already sits at the target path.
                                if (!page.filePath.equals(pageFile.getPath())) {
                                    moveFile(page.filePath, pageFile.getPath());
                                }
                                this.pageDao.updatePage(page.id, pageFile.getPath(), noteFile);
                                continue;
                            }
                            if (this.noteFileDao == null) {
                                this.noteFileDao = new DocumentDataDao(this.context);
                            }
                            // A temporary page that is already linked is re-read through its own
                            // note file id, not the one found for this notebook.
                            NoteFile pageNoteFile = this.noteFileDao.queryById(page.noteFileId);
                            this.pageDao.moveToDocument(page.id, pageNoteFile);
                        }
                    }
                }
                return true;
            }
        }
        return synced;
    }

    /**
     * Merges source strokes into target only when both loaders exist and hold the same page
     * address. Each stroke group is appended, the strokes are sorted, and the target is saved over
     * its own file. It returns the save result, or false on a mismatch or any exception, which is
     * only logged.
     */
    private synchronized boolean copyDocumentPages(DocumentLoader source, DocumentLoader target) {
        boolean copied = false;
        if (source != null && target != null
                && source.getPageAddress() == target.getPageAddress()) {
            int i = 0;
            try {
                for (; i < source.getStrokeListCount(); i++) {
                    StrokeGroup group = source.getStroke(i);
                    target.addStrokeList(group);
                }
                target.sortStrokes();
                return target.saveToPath(target.getFilePath());
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
        return copied;
    }

    /**
     * Returns FileUtils.moveFile's result. Callers such as updateDocument use it to roll back a
     * database change when the move fails.
     */
    private boolean moveFile(String fromPath, String toPath) {
        boolean moved;
        synchronized (this.fileLock) {
            moved = FileUtils.moveFile(new File(fromPath), new File(toPath));
        }
        return moved;
    }

    /**
     * Does nothing when the array is null, empty or starts with null. For each page it deletes the
     * row, the file and any annotation row, then marks audio links to the removed page ids as
     * broken. Last, it deletes each affected note file that no longer has pages.
     */
    private void removePages(PageData... pages) {
        try {
            if ((pages != null) && (pages.length > 0) && (pages[0] != null)) {
                if (this.pageDao == null) {
                    this.pageDao = new PageDb(this.context);
                }
                ArrayList noteFileIds = new ArrayList();
                ArrayList pageIds = new ArrayList();
                int i = pages.length;
                for (int j = 0; j < i; j++) {
                    PageData page = pages[j];
                    // A failed row delete throws DELETE_PAGE and stops the loop. Earlier pages
                    // stay deleted, and the audio marking and note-file cleanup below are skipped.
                    if (!this.pageDao.deleteByIdx(page.id)) {
                        throw new Exception("DELETE_PAGE");
                    }
                    deleteFile(page.filePath);
                    // Temporary pages are left out because they do not belong to a note file yet.
                    // Duplicates are dropped so that each note file is checked once. For example,
                    // pages from note files 3, 3 and 5 give [3, 5].
                    if (page.noteFileId > 0 && page.type != PageType.Temporary
                            && !noteFileIds.contains(Integer.valueOf(page.noteFileId))) {
                        noteFileIds.add(Integer.valueOf(page.noteFileId));
                    }
                    pageIds.add(Integer.valueOf(page.id));
                    // Annotation data is removed only for pages that report being annotated.
                    if (page.isAnnotated()) {
                        if (this.annotatePageDao == null) {
                            this.annotatePageDao = new AnnotatePageDataDao(this.context);
                        }
                        this.annotatePageDao.deleteByPageData(page.id);
                    }
                }
                if (this.audioDao == null) {
                    this.audioDao = new AudioInfoDao(this.context);
                }
                // All removed page ids go in one call, including those of temporary pages.
                this.audioDao.markBrokenLinks(pageIds);
                if (noteFileIds.size() > 0) {
                    for (Integer noteFileId : (ArrayList<Integer>) noteFileIds) {
                        if (this.pageDao == null) {
                            this.pageDao = new PageDb(this.context);
                        }
                        if (this.noteFileDao == null) {
                            this.noteFileDao = new DocumentDataDao(this.context);
                        }
                        // A note file is deleted only after its last page is gone.
                        if (this.pageDao.countPagesByDocument(noteFileId) <= 0) {
                            this.noteFileDao.delete(noteFileId);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    private void deleteFile(String path) {
        synchronized (this.fileLock) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * A null notebook gives null without touching the database.
     */
    public final DocumentImage findLayer(Notebook notebook, long address) {
        if (notebook == null) {
            return null;
        }
        if (this.imageDao == null) {
            this.imageDao = new DocumentImageDao(this.context);
        }
        return this.imageDao.queryByDocumentAndAddress(notebook, address);
    }

    /**
     * The image row is replaced by document id, and the returned row id is written back into the
     * image.
     */
    public final synchronized DocumentImage updateLayer(Notebook notebook, DocumentImage image) {
        if (this.imageDao == null) {
            this.imageDao = new DocumentImageDao(this.context);
        }
        // replaceImage's row id is cast to int and stored on the image, which is also the object
        // returned.
        image.id = (int) this.imageDao.replaceImage(notebook.id, image);
        return image;
    }

    /**
     * Callers pass 0 for the key they do not search by. getDocumentById passes address 0L, while
     * getDocumentByTime and saveDocument pass id 0.
     */
    public final Notebook getDocument(int id, long address, boolean withPages) {
        if (this.notebookDao == null) {
            this.notebookDao = new DocumentInfoDao(this.context);
        }
        Notebook notebook = this.notebookDao.queryByFilters(id, address, null);
        // Pages are attached only on request, keyed by their pageAddress64 and read in
        // display-number order.
        if (notebook != null && withPages) {
            if (this.documentPageDao == null) {
                this.documentPageDao = new DocumentPageDao(this.context);
            }
            for (DocumentPage page : (ArrayList<DocumentPage>) this.documentPageDao.listByDocument(notebook.id, "Page_Display_Number")) {
                notebook.putPage(page.pageAddress64, page);
            }
            return notebook;
        }
        return notebook;
    }

    /**
     * Outbox rows are looked up by bare file name, with no directory.
     */
    public final OutBoxThumbnail getOutboxFile(String fileName) {
        if (this.outboxDao == null) {
            this.outboxDao = new OutboxDb(this.context);
        }
        return this.outboxDao.findByFileName(fileName);
    }

    /**
     * Registers a copy of the file at path in outBoxDir. An empty or null page list throws "Not
     * Exist Page Data". A path with no file gives null, and a file name that is already registered
     * returns the existing row without copying. Otherwise the file is copied under the same name,
     * metadata is taken from the first page, and a row is inserted; an insert id of 0 or less
     * throws.
     */
    public final synchronized OutBoxThumbnail createOutboxFile(String path, ArrayList pages, boolean hasAudio) {
        try {
            if ((pages == null) || (pages.size() <= 0)) {
                throw new Exception("Not Exist Page Data");
            }
            if (this.outboxDao == null) {
                this.outboxDao = new OutboxDb(this.context);
            }
            File file = new File(path);
            OutBoxThumbnail outboxFile;
            if (!file.exists()) {
                outboxFile = null;
            } else {
                outboxFile = this.outboxDao.findByFileName(file.getName());
                if (outboxFile == null) {
                    // Pen serials and the first page address all come from element 0 of pages, so
                    // the list's order decides which page is the first.
                    Page firstPage = (Page) pages.get(0);
                    int pageCount = pages.size();
                    // The stored path is outBoxDir plus the file's own name, matching where
                    // copyFileToDir puts the copy.
                    String outboxPath = new StringBuilder(String.valueOf(AppPaths.outBoxDir)).append("/").append(file.getName()).toString();
                    FileUtils.copyFileToDir(path, AppPaths.outBoxDir, file.getName());
                    outboxFile = new OutBoxThumbnail();
                    outboxFile.fileName = file.getName();
                    outboxFile.filePath = outboxPath;
                    // fileSize holds the file length and pageCount holds the page count.
                    outboxFile.fileSize = file.length();
                    outboxFile.pageCount = pageCount;
                    outboxFile.firstPageAddress64 = firstPage.getPageAddress();
                    outboxFile.penSerial = firstPage.getPenSerialText();
                    outboxFile.penSerial64 = firstPage.getPenSerial();
                    outboxFile.hasAudio = hasAudio;
                    long rowId = this.outboxDao.insertRecord(outboxFile);
                    if (rowId <= 0L) {
                        throw new Exception("OutBoxData Insert Fail");
                    }
                    outboxFile.id = (int) rowId;
                }
            }
            return outboxFile;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * pen must not be null, because its id is read directly.
     */
    public final PageData getPage(PenInfo pen, long address, PageType type) {
        if (this.pageDao == null) {
            this.pageDao = new PageDb(this.context);
        }
        return this.pageDao.findPageByPen(pen.id, address, type);
    }

    /**
     * Holds both the instance monitor and pageLock. It returns null when the pen has no temporary
     * page at the address. Otherwise the page goes into the pen's Normal note file for this
     * notebook, which is created if missing. It is either merged into an existing Normal page
     * there, or retyped Normal and moved to its note path.
     */
    public final synchronized PageData savePage(PenInfo pen, Notebook notebook, long address) {
        synchronized (this.pageLock) {
            try {
                BluetoothSessionManager.setDatabaseBusy(true);
                if (this.noteFileDao == null) {
                    this.noteFileDao = new DocumentDataDao(this.context);
                }
                if (this.pageDao == null) {
                    this.pageDao = new PageDb(this.context);
                }
                PageData tempPage = getPage(pen, address, PageType.Temporary);
                if (tempPage == null) {
                    // The finally block still clears the database-busy flag on this early return.
                    return null;
                }
                NoteFile noteFile = this.noteFileDao.queryByPenAndDocument(pen.id, notebook.id, NoteKind.Normal);
                if (noteFile == null) {
                    noteFile = new NoteFile();
                    noteFile.notebookId = notebook.id;
                    noteFile.fileName = notebook.getName();
                    noteFile.penId = pen.id;
                    noteFile.kind = NoteKind.Normal;
                    // The merge check in the else branch runs only when the note file already
                    // existed.
                    noteFile.id = (int) this.noteFileDao.insert(noteFile);
                } else {
                    // When a Normal page already exists at this address in the note, the temporary
                    // strokes are merged into it. The temporary row and file are then removed, and
                    // audio links are moved to the surviving page; if the merge fails, the temporary
                    // page is kept as it is.
                    PageData normalPage = this.pageDao.findPageByPenAndDocument(pen.id, noteFile.id, address, PageType.Normal);
                    if (normalPage != null) {
                        DocumentLoader normalDocument = new DocumentLoader();
                        DocumentLoader tempDocument = new DocumentLoader();
                        normalDocument.load(normalPage.filePath);
                        tempDocument.load(tempPage.filePath);
                        // copyDocumentPages returns false on an address mismatch or a failed save.
                        // In that case the normal page is returned and both the temporary row and
                        // its file stay in place.
                        if (!copyDocumentPages(tempDocument, normalDocument)) {
                            return normalPage;
                        }
                        this.pageDao.deleteByIdx(tempPage.id);
                        deleteFile(tempPage.filePath);
                        if (this.audioDao == null) {
                            this.audioDao = new AudioInfoDao(this.context);
                        }
                        // Audio rows that pointed at the temporary page id now point at the
                        // surviving page id.
                        this.audioDao.updatePageData(tempPage.id, normalPage.id);
                        return normalPage;
                    }
                }
                String pagePath = PageData.getPagePath(pen, noteFile, address);
                // The row gets the new path and type Normal before the file is moved. No move is
                // made when the file already sits at pagePath.
                this.pageDao.updatePage(tempPage.id, pagePath, noteFile, PageType.Normal);
                if (!tempPage.filePath.equals(pagePath)) {
                    moveFile(tempPage.filePath, pagePath);
                }
                return tempPage;
            } finally {
                BluetoothSessionManager.setDatabaseBusy(false);
            }
        }
    }

    /**
     * Same as the two-argument form with no device address.
     */
    public final PageData saveDocument(Page page) {
        return saveDocument(page, null);
    }

    /**
     * Merges an incoming page into storage and returns its row, or null after logging any
     * exception. If the address falls in a notebook that is not DotMaker, the page is stored under
     * that pen's Normal note file, which is created if needed. Otherwise it stays an unlinked
     * Temporary page. An existing page with strokes gets the new strokes appended; otherwise the
     * incoming page is written as is.
     */
    public final PageData saveDocument(Page page, String deviceAddress) {
        if (this.pageDao == null) {
            this.pageDao = new PageDb(this.context);
        }
        if (this.noteFileDao == null) {
            this.noteFileDao = new DocumentDataDao(this.context);
        }
        synchronized (this.pageLock) {
            PageData pageData;
            try {
                BluetoothSessionManager.setDatabaseBusy(true);
                PenInfo pen;
                // An empty deviceAddress is passed on as null, and getPenInfo stores either one as
                // an empty string for a new pen.
                if (!TextUtils.isEmpty(deviceAddress)) {
                    pen = getPenInfo(page.getPenSerial(), page.getPenSerialText(), deviceAddress);
                } else {
                    pen = getPenInfo(page.getPenSerial(), page.getPenSerialText(), null);
                }
                long address = page.getPageAddress();
                Notebook notebook = getDocument(0, address, false);
                NoteFile noteFile;
                if (notebook != null && !Notebook.isDotMaker(notebook)) {
                    noteFile = this.noteFileDao.queryByPenAndDocument(pen.id, notebook.id, NoteKind.Normal);
                    if (noteFile == null) {
                        noteFile = new NoteFile();
                        noteFile.notebookId = notebook.id;
                        noteFile.fileName = notebook.getName();
                        noteFile.penId = pen.id;
                        noteFile.kind = NoteKind.Normal;
                        noteFile.id = (int) this.noteFileDao.insert(noteFile);
                        // With a note file created just now, an earlier page at this address can
                        // only be found among the pen's Temporary pages.
                        pageData = this.pageDao.findPageByPen(pen.id, address, PageType.Temporary);
                    } else {
                        // A null type matches a page of any type inside the note file.
                        pageData = this.pageDao.findPageByPenAndDocument(pen.id, noteFile.id, address, null);
                    }
                } else {
                    // With noteFile null, getPagePath below builds a path with no note file.
                    pageData = this.pageDao.findPageByPen(pen.id, address, PageType.Temporary);
                    noteFile = null;
                }
                String pagePath = PageData.getPagePath(pen, noteFile, page.getPageAddress());
                if (pageData != null) {
                    DocumentLoader storedDocument = new DocumentLoader();
                    storedDocument.load(pageData.filePath);
                    // A stored page with no strokes is replaced outright by the incoming page.
                    if (storedDocument.getStrokeListCount() != 0) {
                        // Append the new strokes to the existing page as a continuation of its session.
                        String sessionId = storedDocument.getSessionId();
                        // New groups continue numbering after the stored maximum. With a maximum
                        // of 4 and three incoming groups, they get session numbers 5, 6 and 7, all
                        // under the stored session id.
                        int sessionNo = storedDocument.getMaxLayer(sessionId);
                        for (int i = 0; i < page.getStrokeListCount(); i++) {
                            StrokeGroup group = page.getStroke(i);
                            group.setSessionId(sessionId);
                            sessionNo++;
                            group.setSessionNo(sessionNo);
                            storedDocument.addStrokeList(group);
                        }
                        // The merged document is written to pagePath, which can differ from the
                        // file it was loaded from.
                        storedDocument.saveToPath(pagePath);
                    } else {
                        page.saveToPath(pagePath);
                    }
                    this.pageDao.updatePage(pageData.id, pagePath, noteFile);
                } else {
                    page.saveToPath(pagePath);
                    pageData = new PageData();
                    pageData.pageAddress = page.getPageAddressText();
                    pageData.pageAddress64 = page.getPageAddress();
                    pageData.uuid = UUID.randomUUID().toString();
                    pageData.filePath = pagePath;
                    pageData.penId = pen.id;
                    // The id is set only for a positive row id, as in getPenInfo.
                    long rowId = this.pageDao.insertPage(pageData, noteFile);
                    if (rowId > 0L) {
                        pageData.id = (int) rowId;
                    }
                }
                // For an existing row, filePath still holds the path it was loaded from. If the
                // page was written to a different pagePath, that old file is deleted. A newly
                // inserted row has both paths equal, so nothing is deleted.
                if (!pageData.filePath.equals(pagePath)) {
                    deleteFile(pageData.filePath);
                }
                if (noteFile != null) {
                    // noteFileId is set on the returned object only when a note file was chosen.
                    pageData.noteFileId = noteFile.id;
                }
            } catch (Exception e) {
                AppLog.logException(e);
                return null;
            } finally {
                BluetoothSessionManager.setDatabaseBusy(false);
            }
            return pageData;
        }
    }

    public final PenInfo getPenInfoById(int id) {
        if (this.penDao == null) {
            this.penDao = new PenInfoDb(this.context);
        }
        return this.penDao.findPenByIdx(id);
    }

    public final PenInfo getPenInfoBySerial(long serial64) {
        if (this.penDao == null) {
            this.penDao = new PenInfoDb(this.context);
        }
        return this.penDao.findPenBySerial64(serial64);
    }

    /**
     * Unlike the private lookup, the serial text is always derived from serial64. An unknown pen
     * is inserted.
     */
    public final PenInfo getPenInfoWithAddress(long serial64, String deviceAddress) {
        return getPenInfo(serial64, PenSerial.formatSerial(serial64), deviceAddress);
    }

    /**
     * The loader is started and then recorded under loadLock so that clearPageLoadThreads can
     * cancel it. No listener is attached, so the caller works with the returned thread directly.
     */
    public final PageLoader loadDnt(Dnt dnt, String path, String extractDir) {
        PageLoader loader;
        AppLog.logErrorFormatWithClass(getClass(), "loadDnt srcPath : %s", path);
        synchronized (this.loadLock) {
            loader = new PageLoader(dnt, path, extractDir, null);
            loader.start();
            if (this.pageLoaders == null) {
                this.pageLoaders = new ArrayList();
            }
            this.pageLoaders.add(loader);
        }
        return loader;
    }

    /**
     * Same as the other loadDnt, but it reports through the listener and returns nothing.
     */
    public final void loadDnt(Dnt dnt, String path, String extractDir, LoadListener listener) {
        AppLog.logErrorFormatWithClass(getClass(), "loadDnt srcPath : %s", path);
        synchronized (this.loadLock) {
            PageLoader loader = new PageLoader(dnt, path, extractDir, listener);
            loader.start();
            if (this.pageLoaders == null) {
                this.pageLoaders = new ArrayList();
            }
            this.pageLoaders.add(loader);
        }
    }

    /**
     * Here the loader is added to the list before it starts, and all of it happens while loadLock
     * is held.
     */
    public final void loadPageAsync(String path, LoadListener listener) {
        synchronized (this.loadLock) {
            if (this.pageLoaders == null) {
                this.pageLoaders = new ArrayList();
            }
            PageLoader loader = new PageLoader(path, listener);
            this.pageLoaders.add(loader);
            loader.start();
        }
    }

    public final void deletePages(ArrayList pages) {
        // Every element must be a PageData; toArray into a PageData array throws
        // ArrayStoreException otherwise.
        deletePages((PageData[]) pages.toArray(new PageData[0]));
    }

    /**
     * Deletes in three phases, in order: whole note files by id with their pages, then loose
     * pages, then outbox rows with their copied files. All of it runs under pageLock with the
     * database-busy flag raised. Any failure is rethrown unchecked, and work done in earlier
     * phases is not rolled back.
     */
    public final void deleteDocuments(ArrayList noteFileIds, ArrayList pages, ArrayList outboxFiles) {
        try {
            synchronized (this.pageLock) {
                try {
                    BluetoothSessionManager.setDatabaseBusy(true);
                    if (this.noteFileDao == null) {
                        this.noteFileDao = new DocumentDataDao(this.context);
                    }
                    if (this.outboxDao == null) {
                        this.outboxDao = new OutboxDb(this.context);
                    }
                    if (noteFileIds != null) {
                        for (Integer noteFileId : (ArrayList<Integer>) noteFileIds) {
                            NoteFile noteFile = this.noteFileDao.queryById(noteFileId);
                            // The Integer id is checked for null. A note file that is not found is
                            // skipped by the null check on the one-element array below.
                            if (noteFileId != null) {
                                NoteFile[] noteFiles = {noteFile};
                                if (noteFiles.length > 0 && noteFiles[0] != null) {
                                    if (this.pageDao == null) {
                                        this.pageDao = new PageDb(this.context);
                                    }
                                    if (this.noteFileDao == null) {
                                        this.noteFileDao = new DocumentDataDao(this.context);
                                    }
                                    for (NoteFile target : noteFiles) {
                                        ArrayList filePages = this.pageDao.listPagesByDocument(target.id);
                                        // A null page list skips both removing pages and deleting
                                        // the note file row.
                                        if (filePages != null) {
                                            removePages((PageData[]) filePages.toArray(new PageData[0]));
                                            if (!this.noteFileDao.delete(target.id)) {
                                                throw new Exception("DELETE_DOCUMENT");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (pages != null) {
                        removePages((PageData[]) pages.toArray(new PageData[0]));
                    }
                    if (outboxFiles != null) {
                        for (OutBoxThumbnail outboxFile : (ArrayList<OutBoxThumbnail>) outboxFiles) {
                            // A failed row delete throws before that entry's file is deleted.
                            // Outbox entries processed earlier stay deleted.
                            if (!this.outboxDao.deleteByIdx(outboxFile.id)) {
                                throw new Exception("ERROR DELETE OUTBOXDATA(DB)");
                            }
                            deleteFile(outboxFile.filePath);
                        }
                    }
                } finally {
                    BluetoothSessionManager.setDatabaseBusy(false);
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Wraps removePages in the same pageLock and busy-flag bracket that the other page writers
     * use.
     */
    public final void deletePages(PageData... pages) {
        synchronized (this.pageLock) {
            try {
                BluetoothSessionManager.setDatabaseBusy(true);
                removePages(pages);
            } finally {
                BluetoothSessionManager.setDatabaseBusy(false);
            }
        }
    }

    public final String[] getAccountNames() {
        Account[] accounts = AccountManager.get(this.context).getAccounts();
        if (accounts != null && accounts.length > 0) {
            // Inside this branch accounts.length is positive, so the array has length 1 and only
            // the first account's name is returned. The method gives null when there are no
            // accounts.
            String[] names = new String[accounts.length <= 0 ? accounts.length : 1];
            for (int i = 0; i < names.length; i++) {
                names[i] = accounts[i].name;
            }
            return names;
        }
        return null;
    }

    public final Notebook getDocumentById(int id) {
        return getDocument(id, 0L, false);
    }

    public final Notebook getDocumentByTime(long address) {
        return getDocument(0, address, false);
    }

    /**
     * Looks up the stored notebook at this address. If there is none, the given notebook is
     * inserted. If the stored one has a different fileGuid, it is marked Delete, its Normal note
     * files are moved to backup, and the new one is inserted. With the same fileGuid, only the
     * status is copied and the stored notebook is returned. An insert writes the notebook's pages
     * and, unless it is DotMaker, runs syncDocument. A failed insert returns null.
     */
    public final synchronized Notebook updateDocument(Notebook notebook, long address) {
        try {
            synchronized (this.pageLock) {
                try {
                    BluetoothSessionManager.setDatabaseBusy(true);
                    if (this.notebookDao == null) {
                        this.notebookDao = new DocumentInfoDao(this.context);
                    }
                    if (this.documentPageDao == null) {
                        this.documentPageDao = new DocumentPageDao(this.context);
                    }
                    if (this.noteFileDao == null) {
                        this.noteFileDao = new DocumentDataDao(this.context);
                    }
                    Notebook stored = this.notebookDao.queryByAddress(address);
                    boolean insert = false;
                    if ((stored == null) && (notebook != null)) {
                        insert = true;
                    } else if ((stored != null) && (notebook != null)) {
                        if (!stored.fileGuid.equals(notebook.fileGuid)) {
                            // The document file changed: move the existing notes of the old document to backup.
                            this.notebookDao.updateState(stored.id, NotebookStatus.Delete);
                            // Pen id 0 and NoteKind.Normal select the note files to back up for
                            // the old notebook.
                            for (NoteFile noteFile : (ArrayList<NoteFile>) this.noteFileDao.listByPenAndDocument(0,
                                    stored.id, NoteKind.Normal, null)) {
                                // The backup label is built from the note file before its kind and
                                // name change.
                                String backupName = NoteFile.buildLabel(this.context, noteFile);
                                if (noteFile == null) {
                                    throw new Exception("EMPTY_BACKUP_DATA");
                                }
                                if (noteFile.kind == NoteKind.Backup
                                        || noteFile.kind == NoteKind.AnnotateBackup) {
                                    throw new Exception("ALREADY BACKUP_DATA");
                                }
                                if (this.penDao == null) {
                                    this.penDao = new PenInfoDb(this.context);
                                }
                                if (this.pageDao == null) {
                                    this.pageDao = new PageDb(this.context);
                                }
                                if (this.noteFileDao == null) {
                                    this.noteFileDao = new DocumentDataDao(this.context);
                                }
                                // Normal note files map to Backup and everything else to
                                // AnnotateBackup, for both page type and note kind.
                                PageType backupPageType = noteFile.kind == NoteKind.Normal
                                        ? PageType.Backup
                                        : PageType.AnnotateBackup;
                                NoteKind backupNoteKind = noteFile.kind == NoteKind.Normal
                                        ? NoteKind.Backup
                                        : NoteKind.AnnotateBackup;
                                ArrayList pages = this.pageDao.listPagesByDocument(noteFile.id,
                                        noteFile.kind == NoteKind.Normal
                                        ? PageType.Normal
                                        : PageType.Annotate, null);
                                if (pages == null) {
                                    throw new Exception("EMPTY_BACKUP_PAGES");
                                }
                                for (PageData page : (ArrayList<PageData>) pages) {
                                    // The pen is looked up by each page's penId to build its
                                    // backup path.
                                    String backupPath = PageData.buildPagePath(this.penDao.findPenByIdx(page.penId),
                                            noteFile, page.pageAddress64, true);
                                    // The database row is repointed to the backup path before the
                                    // file is moved. If the move fails, the row is put back on the
                                    // page's own file and state.
                                    if (!this.pageDao.updatePage(page.id, backupPath, noteFile, backupPageType)) {
                                        throw new Exception("ERROR PAGE_DATA_UPDATE");
                                    }
                                    if (!moveFile(page.filePath, backupPath)) {
                                        this.pageDao.updatePage(page.id, page.filePath, noteFile, page.type);
                                    }
                                }
                                // The note file is renamed and retyped only after all of its pages
                                // have been handled.
                                this.noteFileDao.updateStateAndName(noteFile.id, backupName, backupNoteKind);
                            }
                            // The old notebook row stays, marked Delete, and the new notebook is
                            // inserted as a separate row below.
                            insert = true;
                        } else {
                            // The stored object gets the new status as well, so the returned
                            // notebook matches the database. The pages of the given notebook are
                            // not inserted in this case.
                            this.notebookDao.updateState(stored.id, notebook.status);
                            stored.status = notebook.status;
                        }
                    }
                    if (!insert) {
                        return stored;
                    }
                    long rowId = this.notebookDao.insert(notebook);
                    if (rowId <= 0L) {
                        // The finally block still clears the busy flag on this return.
                        return null;
                    }
                    notebook.id = (int) rowId;
                    Collection notebookPages = notebook.getPages();
                    if (notebookPages != null) {
                        for (DocumentPage notebookPage : (Collection<DocumentPage>) notebookPages) {
                            // Each page is tied to its document through notebookId, which is set to
                            // the new row id here.
                            notebookPage.notebookId = notebook.id;
                            this.documentPageDao.insert(notebookPage);
                        }
                    }
                    if (!Notebook.isDotMaker(notebook)) {
                        // Runs after the pages are inserted, so temporary pages in the new address
                        // range are moved into note files right away.
                        syncDocument(notebook);
                    }
                } finally {
                    BluetoothSessionManager.setDatabaseBusy(false);
                }
                return notebook;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Works like createOutboxFile, but the pages come from loading the file itself through the new
     * thumbnail, and hasAudio is always false.
     */
    public final synchronized OutBoxThumbnail registerOutboxFile(String path) {
        try {
            if (this.outboxDao == null) {
                this.outboxDao = new OutboxDb(this.context);
            }
            File file = new File(path);
            OutBoxThumbnail outboxFile;
            if (!file.exists()) {
                outboxFile = null;
            } else {
                outboxFile = this.outboxDao.findByFileName(file.getName());
                if (outboxFile == null) {
                    outboxFile = new OutBoxThumbnail();
                    ArrayList pages = outboxFile.loadFile(file.getPath());
                    Page firstPage = (Page) pages.get(0);
                    int pageCount = pages.size();
                    // A null first page throws the same "Not Exist Page Data" error as
                    // createOutboxFile.
                    if (firstPage == null) {
                        throw new Exception("Not Exist Page Data");
                    }
                    String outboxPath = new StringBuilder(String.valueOf(AppPaths.outBoxDir)).append("/").append(file.getName()).toString();
                    FileUtils.copyFileToDir(path, AppPaths.outBoxDir, file.getName());
                    outboxFile.fileName = file.getName();
                    outboxFile.filePath = outboxPath;
                    outboxFile.fileSize = file.length();
                    outboxFile.pageCount = pageCount;
                    outboxFile.firstPageAddress64 = firstPage.getPageAddress();
                    outboxFile.penSerial = firstPage.getPenSerialText();
                    outboxFile.penSerial64 = firstPage.getPenSerial();
                    outboxFile.hasAudio = false;
                    long rowId = this.outboxDao.insertRecord(outboxFile);
                    if (rowId <= 0L) {
                        throw new Exception("OutBoxData Insert Fail");
                    }
                    outboxFile.id = (int) rowId;
                }
            }
            return outboxFile;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Every loader is cancelled first, then each one is handled by its thread state. Loaders that
     * are BLOCKED or NEW are interrupted, and those that are RUNNABLE or waiting are joined, which
     * blocks until they end. Terminated loaders are skipped. loadLock is held throughout, so new
     * loads wait until all joins finish.
     */
    public final void clearPageLoadThreads() {
        // The count is read before loadLock is taken, so it is only a log figure.
        AppLog.logErrorFormatWithClass(getClass(),
                "doClearPageLoadThread Start, ThreadCount : %d",
                Integer.valueOf((this.pageLoaders != null) && (this.pageLoaders.size() > 0) ? this.pageLoaders.size() : 0));
        synchronized (this.loadLock) {
            if (this.pageLoaders != null && this.pageLoaders.size() > 0) {
                for (PageLoader loader : (ArrayList<PageLoader>) this.pageLoaders) {
                    loader.cancel();
                }
                for (PageLoader loader : (ArrayList<PageLoader>) this.pageLoaders) {
                    switch (loader.getState()) {
                        case BLOCKED:
                        case NEW:
                            loader.interrupt();
                            break;
                        case RUNNABLE:
                        case TIMED_WAITING:
                        case WAITING:
                            try {
                                loader.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                this.pageLoaders.clear();
                // Setting the list to null makes the next load create a fresh list.
                this.pageLoaders = null;
            }
        }
    }

    public final NoteFile getNoteFileById(int id) {
        // Ids of 0 or less return null without creating the DAO.
        if (id <= 0) {
            return null;
        }
        if (this.noteFileDao == null) {
            this.noteFileDao = new DocumentDataDao(this.context);
        }
        return this.noteFileDao.queryById(id);
    }

    public final PageData getPageById(int id) {
        if (this.pageDao == null) {
            this.pageDao = new PageDb(this.context);
        }
        // Only the page id is used as a filter; the other arguments are zero or null.
        return this.pageDao.queryPage(id, 0, 0, 0L, null);
    }

    public final AnnotatePageData getAnnotatePageData(int pageDataId) {
        if (this.annotatePageDao == null) {
            this.annotatePageDao = new AnnotatePageDataDao(this.context);
        }
        return this.annotatePageDao.findByPageData(pageDataId);
    }

    public final ArrayList getPageAudios(int pageDataId) {
        if (this.audioDao == null) {
            this.audioDao = new AudioInfoDao(this.context);
        }
        return this.audioDao.findByPageData(pageDataId);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase the cast, so the original throwable propagates unchanged. Callers write
        // "throw sneakyThrow(e)" so that the compiler sees the method exit there.
        throw (T) thrown;
    }

    /**
     * Holds the single instance; getInstance sets it on its first call.
     */
    private static DotNoteManager instance = null;
}
