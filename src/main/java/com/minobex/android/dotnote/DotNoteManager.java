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

public final class DotNoteManager { private PenInfoDb penDao; private DocumentInfoDao documentDao; private DocumentDataDao layerDao; private DocumentImageDao dataDao; private DocumentPageDao itemDao; private PageDb pageDao; private OutboxDb outboxDao; private AudioInfoDao backupDao; private AnnotatePageDataDao annotationDao; private ArrayList pageLoaders; private Object pageLock; private Object fileLock; private Object loadLock; private Context context;

    private DotNoteManager(Context paramContext) {
        this.penDao = null;
        this.documentDao = null;
        this.layerDao = null;
        this.dataDao = null;
        this.itemDao = null;
        this.pageDao = null;
        this.outboxDao = null;
        this.backupDao = null;
        this.annotationDao = null;
        this.pageLock = new Object();
        this.fileLock = new Object();
        this.loadLock = new Object();
        this.context = paramContext;
        return;
    }

    /**
     * Returns the stored pen with this 64-bit serial, or creates it. The formatted serial stands
     * in for an empty serial text, and an empty folder name defaults to "".
     */
    private PenInfo getPenInfo(long paramLong, String paramString1, String paramString2) {
        AppLog.logErrorFormatWithClass(getClass(), "getPenInfo, serial64 : %d, serial : %s", Long.valueOf(paramLong), paramString1);
        if (this.penDao == null) {
            this.penDao = new PenInfoDb(this.context);
        }
        PenInfo localNote = this.penDao.findPenBySerial64(paramLong);
        if (localNote == null) {
            localNote = new PenInfo();
            localNote.serial64 = paramLong;
            localNote.serial = (TextUtils.isEmpty(paramString1) ? PenSerial.formatSerial(paramLong) : paramString1);
            localNote.deviceAddress = (TextUtils.isEmpty(paramString2) ? "" : paramString2);
            // id is only set when the insert returns a positive row id; otherwise it keeps
            // its default.
            int i = (int) this.penDao.insertPen(localNote);
            if (i > 0) {
                localNote.id = i;
            }
        }
        return localNote;
    }

    /**
     * Lazy singleton without synchronization. The first caller's Context is kept for every later
     * call.
     */
    public static DotNoteManager getInstance(Context paramContext) {
        if (instance == null) {
            instance = new DotNoteManager(paramContext);
        }
        return instance;
    }

    /**
     * Streaming and the Bluetooth session flag are switched together.
     */
    public static void setTraceEnabled(String paramString, boolean paramBoolean) {
        if (paramBoolean) {
            StreamManager.setStreaming(paramString, true, false);
            BluetoothSessionManager.setEnabled(true);
        } else {
            StreamManager.setStreaming(paramString, false, false);
            BluetoothSessionManager.setEnabled(false);
        }
    }

    private boolean syncDocument(Notebook paramNotebook) {
        boolean bool1 = false;
        if (paramNotebook != null) {
            if (this.penDao == null) {
                this.penDao = new PenInfoDb(this.context);
            }
            if (this.layerDao == null) {
                this.layerDao = new DocumentDataDao(this.context);
            }
            if (this.pageDao == null) {
                this.pageDao = new PageDb(this.context);
            }
            ArrayList localArrayList1 = this.penDao.listPensSorted(null);
            if (localArrayList1 != null) {
                for (PenInfo localNote : (ArrayList<PenInfo>) localArrayList1) {
                    ArrayList localArrayList2 = this.pageDao.listPagesByPenInRange(localNote.id, paramNotebook.startAddress64,
                            paramNotebook.stopAddress64, PageType.Temporary);
                    // Only pens that have temporary pages inside [startAddress64, stopAddress64] get a note
                    // file, and it is created on demand.
                    if ((localArrayList2 != null) && (localArrayList2.size() > 0)) {
                        NoteFile localNoteFile = this.layerDao.queryByPenAndDocument(localNote.id, paramNotebook.id, NoteKind.Normal);
                        if (localNoteFile == null) {
                            localNoteFile = new NoteFile();
                            localNoteFile.notebookId = paramNotebook.id;
                            localNoteFile.fileName = paramNotebook.getName();
                            localNoteFile.penId = localNote.id;
                            localNoteFile.kind = NoteKind.Normal;
                            localNoteFile.id = (int) this.layerDao.insert(localNoteFile);
                        }
                        for (PageData localPageThumbnail2 : (ArrayList<PageData>) localArrayList2) {
                            if (this.pageDao == null) {
                                this.pageDao = new PageDb(this.context);
                            }
                            // A temporary page with no document link is moved into the inbox under
                            // <inBoxDir>/<pen serial>/<noteFile id>/<pageAddress64>.bds, then
                            // repointed. Any other page only gets its note link refreshed from its
                            // current noteFileId.
                            if ((PageType.Temporary == localPageThumbnail2.type) && (localPageThumbnail2.noteFileId <= 0)) {
                                File localFile1 = new File(new StringBuilder(String.valueOf(AppPaths.inBoxDir)).append("/").append(localNote.serial).append("/").append(localNoteFile.id).toString());
                                File localFile2 = new File(localFile1, new StringBuilder(String.valueOf(localPageThumbnail2.pageAddress64)).append(".bds").toString());
                                if (!localFile1.exists()) {
                                    localFile1.mkdirs();
                                }
                                // The file is moved, not copied, because copyFile delegates to
                                // FileUtils.moveFile. The source is only left alone when it
                                // already sits at the target path.
                                if (!localPageThumbnail2.filePath.equals(localFile2.getPath())) {
                                    copyFile(localPageThumbnail2.filePath, localFile2.getPath());
                                }
                                this.pageDao.updatePage(localPageThumbnail2.id, localFile2.getPath(), localNoteFile);
                                continue;
                            }
                            if (this.layerDao == null) {
                                this.layerDao = new DocumentDataDao(this.context);
                            }
                            NoteFile localNoteFile2 = this.layerDao.queryById(localPageThumbnail2.noteFileId);
                            this.pageDao.moveToDocument(localPageThumbnail2.id, localNoteFile2);
                        }
                    }
                }
                // Returns true once the pen list is non-null, even if no page matched. It returns
                // false only for a null notebook or a null pen list.
                return true;
            }
        }
        return bool1;
    }

    private synchronized boolean copyDocumentPages(DocumentLoader paramDocumentLoader1, DocumentLoader paramDocumentLoader2) {
        boolean bool = false;
        if (paramDocumentLoader1 != null && paramDocumentLoader2 != null
                && paramDocumentLoader1.getPageAddress() == paramDocumentLoader2.getPageAddress()) {
            int i = 0;
            try {
                for (; i < paramDocumentLoader1.getStrokeListCount(); i++) {
                    StrokeGroup localStrokeGroup = paramDocumentLoader1.getStroke(i);
                    paramDocumentLoader2.addStrokeList(localStrokeGroup);
                }
                // Pages are sorted after appending so the merged document keeps its page order
                // before it is written back over the destination's own file.
                paramDocumentLoader2.sortStrokes();
                return paramDocumentLoader2.saveToPath(paramDocumentLoader2.getFilePath());
            } catch (Exception localException) {
                AppLog.logException(localException);
            }
        }
        return bool;
    }

    private boolean copyFile(String paramString1, String paramString2) {
        boolean bool;
        synchronized (this.fileLock) {
            bool = FileUtils.moveFile(new File(paramString1), new File(paramString2));
        }
        return bool;
    }

    private void deletePages2(PageData... arrayOfPageThumbnail2) {
        try {
            // A null array, an empty array, or a null first element is ignored silently. A null
            // later element would throw.
            if ((arrayOfPageThumbnail2 != null) && (arrayOfPageThumbnail2.length > 0) && (arrayOfPageThumbnail2[0] != null)) {
                if (this.pageDao == null) {
                    this.pageDao = new PageDb(this.context);
                }
                ArrayList localArrayList = new ArrayList();
                ArrayList localArrayList2 = new ArrayList();
                int i = arrayOfPageThumbnail2.length;
                for (int j = 0; j < i; j++) {
                    PageData localPageThumbnail = arrayOfPageThumbnail2[j];
                    // Each page is removed from the database before its file is deleted. The first
                    // failed delete aborts the loop, and pages already handled stay deleted.
                    if (!this.pageDao.deleteByIdx(localPageThumbnail.id)) {
                        throw new Exception("DELETE_PAGE");
                    }
                    deleteFile(localPageThumbnail.filePath);
                    // Collects the distinct non-temporary document ids that were touched, so each
                    // can be dropped once it has no pages left.
                    if (localPageThumbnail.noteFileId > 0 && localPageThumbnail.type != PageType.Temporary
                            && !localArrayList.contains(Integer.valueOf(localPageThumbnail.noteFileId))) {
                        localArrayList.add(Integer.valueOf(localPageThumbnail.noteFileId));
                    }
                    localArrayList2.add(Integer.valueOf(localPageThumbnail.id));
                    if (localPageThumbnail.isAnnotated()) {
                        if (this.annotationDao == null) {
                            this.annotationDao = new AnnotatePageDataDao(this.context);
                        }
                        this.annotationDao.deleteByPageData(localPageThumbnail.id);
                    }
                }
                if (this.backupDao == null) {
                    this.backupDao = new AudioInfoDao(this.context);
                }
                // Audio records that pointed at the removed pages are marked as broken instead of
                // being deleted.
                this.backupDao.markBrokenLinks(localArrayList2);
                if (localArrayList.size() > 0) {
                    for (Integer localInteger : (ArrayList<Integer>) localArrayList) {
                        int k = localInteger;
                        if (this.pageDao == null) {
                            this.pageDao = new PageDb(this.context);
                        }
                        if (this.layerDao == null) {
                            this.layerDao = new DocumentDataDao(this.context);
                        }
                        // A note file is deleted only when no page still references it.
                        if (this.pageDao.countPagesByDocument(k) <= 0) {
                            this.layerDao.delete(k);
                        }
                    }
                }
            }
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    private void deleteFile(String paramString) {
        synchronized (this.fileLock) {
            File localFile = new File(paramString);
            if (localFile.exists()) {
                localFile.delete();
            }
        }
    }

    public final DocumentImage findLayer(Notebook paramNotebook, long paramLong) {
        if (paramNotebook == null) {
            return null;
        }
        if (this.dataDao == null) {
            this.dataDao = new DocumentImageDao(this.context);
        }
        return this.dataDao.queryByDocumentAndAddress(paramNotebook, paramLong);
    }

    /**
     * The image row is replaced by document id, and the returned row id is written back into the
     * thumbnail.
     */
    public final synchronized DocumentImage updateLayer(Notebook paramNotebook, DocumentImage paramPageThumbnail) {
        if (this.dataDao == null) {
            this.dataDao = new DocumentImageDao(this.context);
        }
        paramPageThumbnail.id = (int) this.dataDao.replaceImage(paramNotebook.id, paramPageThumbnail);
        return paramPageThumbnail;
    }

    public final Notebook getDocument(int paramInt, long paramLong, boolean paramBoolean) {
        if (this.documentDao == null) {
            this.documentDao = new DocumentInfoDao(this.context);
        }
        Notebook localNotebook1 = this.documentDao.queryByFilters(paramInt, paramLong, null);
        // Pages are attached only on request, keyed by their pageAddress64 and read in display-number
        // order.
        if (localNotebook1 != null && paramBoolean) {
            if (this.itemDao == null) {
                this.itemDao = new DocumentPageDao(this.context);
            }
            for (DocumentPage localPage : (ArrayList<DocumentPage>) this.itemDao.listByDocument(localNotebook1.id, "Page_Display_Number")) {
                localNotebook1.putPage(localPage.pageAddress64, localPage);
            }
            return localNotebook1;
        }
        return localNotebook1;
    }

    public final OutBoxThumbnail getOutboxFile(String paramString) {
        if (this.outboxDao == null) {
            this.outboxDao = new OutboxDb(this.context);
        }
        return this.outboxDao.findByFileName(paramString);
    }

    public final synchronized OutBoxThumbnail createOutboxFile(String paramString, ArrayList arrayList, boolean paramBoolean) {
        try {
            if ((arrayList == null) || (arrayList.size() <= 0)) {
                throw new Exception("Not Exist Page Data");
            }
            if (this.outboxDao == null) {
                this.outboxDao = new OutboxDb(this.context);
            }
            File localFile = new File(paramString);
            OutBoxThumbnail localOutBoxThumbnail;
            if (!localFile.exists()) {
                localOutBoxThumbnail = null;
            } else {
                // Outbox entries are keyed by file name. An existing entry is returned without
                // copying, and a missing source file returns null.
                localOutBoxThumbnail = this.outboxDao.findByFileName(localFile.getName());
                if (localOutBoxThumbnail == null) {
                    Page localPage = (Page) arrayList.get(0);
                    int i = arrayList.size();
                    String str = new StringBuilder(String.valueOf(AppPaths.outBoxDir)).append("/").append(localFile.getName()).toString();
                    FileUtils.copyFileToDir(paramString, AppPaths.outBoxDir, localFile.getName());
                    localOutBoxThumbnail = new OutBoxThumbnail();
                    localOutBoxThumbnail.fileName = localFile.getName();
                    localOutBoxThumbnail.filePath = str;
                    // fileSize holds the file length and pageCount holds the page count.
                    localOutBoxThumbnail.fileSize = localFile.length();
                    localOutBoxThumbnail.pageCount = i;
                    localOutBoxThumbnail.firstPageAddress64 = localPage.getPageAddress();
                    localOutBoxThumbnail.penSerial = localPage.getPenSerialText();
                    localOutBoxThumbnail.penSerial64 = localPage.getPenSerial();
                    localOutBoxThumbnail.hasAudio = paramBoolean;
                    long l = this.outboxDao.insertRecord(localOutBoxThumbnail);
                    if (l <= 0L) {
                        throw new Exception("OutBoxData Insert Fail");
                    }
                    localOutBoxThumbnail.id = (int) l;
                }
            }
            return localOutBoxThumbnail;
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    public final PageData getPage(PenInfo paramNote, long paramLong, PageType paramPageType) {
        if (this.pageDao == null) {
            this.pageDao = new PageDb(this.context);
        }
        return this.pageDao.findPageByPen(paramNote.id, paramLong, paramPageType);
    }

    /**
     * The method is guarded by both the instance monitor and pageLock; other page writers take
     * pageLock only. Bluetooth is enabled for the body and always disabled in finally.
     */
    public final synchronized PageData savePage(PenInfo paramNote, Notebook paramNotebook, long paramLong) {
        synchronized (this.pageLock) {
            try {
                BluetoothSessionManager.setEnabled(true);
                if (this.layerDao == null) {
                    this.layerDao = new DocumentDataDao(this.context);
                }
                if (this.pageDao == null) {
                    this.pageDao = new PageDb(this.context);
                }
                // Only a temporary page at this address can be saved. Without one, the method
                // returns null.
                PageData localPageThumbnail2_1 = getPage(paramNote, paramLong, PageType.Temporary);
                if (localPageThumbnail2_1 == null) {
                    return null;
                }
                NoteFile localNoteFile = this.layerDao.queryByPenAndDocument(paramNote.id, paramNotebook.id, NoteKind.Normal);
                if (localNoteFile == null) {
                    localNoteFile = new NoteFile();
                    localNoteFile.notebookId = paramNotebook.id;
                    localNoteFile.fileName = paramNotebook.getName();
                    localNoteFile.penId = paramNote.id;
                    localNoteFile.kind = NoteKind.Normal;
                    localNoteFile.id = (int) this.layerDao.insert(localNoteFile);
                } else {
                    // When a Normal page already exists at this address in the note, the temporary
                    // strokes are merged into it. The temporary row and file are then removed, and
                    // audio links are moved to the surviving page; if the merge fails, the temporary
                    // page is kept as it is.
                    PageData localPageThumbnail2_2 = this.pageDao.findPageByPenAndDocument(paramNote.id, localNoteFile.id, paramLong, PageType.Normal);
                    if (localPageThumbnail2_2 != null) {
                        DocumentLoader localDocumentLoader1 = new DocumentLoader();
                        DocumentLoader localDocumentLoader2 = new DocumentLoader();
                        localDocumentLoader1.load(localPageThumbnail2_2.filePath);
                        localDocumentLoader2.load(localPageThumbnail2_1.filePath);
                        if (!copyDocumentPages(localDocumentLoader2, localDocumentLoader1)) {
                            return localPageThumbnail2_2;
                        }
                        this.pageDao.deleteByIdx(localPageThumbnail2_1.id);
                        deleteFile(localPageThumbnail2_1.filePath);
                        if (this.backupDao == null) {
                            this.backupDao = new AudioInfoDao(this.context);
                        }
                        this.backupDao.updatePageData(localPageThumbnail2_1.id, localPageThumbnail2_2.id);
                        return localPageThumbnail2_2;
                    }
                }
                // The temporary page is promoted in place to a Normal page at its document path,
                // and its file follows if the path differs.
                String str = PageData.getPagePath(paramNote, localNoteFile, paramLong);
                this.pageDao.updatePage(localPageThumbnail2_1.id, str, localNoteFile, PageType.Normal);
                if (!localPageThumbnail2_1.filePath.equals(str)) {
                    copyFile(localPageThumbnail2_1.filePath, str);
                }
                return localPageThumbnail2_1;
            } finally {
                BluetoothSessionManager.setEnabled(false);
            }
        }
    }

    public final PageData saveDocument(Page paramPage) {
        return saveDocument(paramPage, null);
    }

    public final PageData saveDocument(Page paramPage, String paramString) {
        if (this.pageDao == null) {
            this.pageDao = new PageDb(this.context);
        }
        if (this.layerDao == null) {
            this.layerDao = new DocumentDataDao(this.context);
        }
        synchronized (this.pageLock) {
            PageData localPageThumbnail2;
            try {
                BluetoothSessionManager.setEnabled(true);
                PenInfo localNote;
                if (!TextUtils.isEmpty(paramString)) {
                    localNote = getPenInfo(paramPage.getPenSerial(), paramPage.getPenSerialText(), paramString);
                } else {
                    localNote = getPenInfo(paramPage.getPenSerial(), paramPage.getPenSerialText(), null);
                }
                long l = paramPage.getPageAddress();
                // A zero id makes the lookup go by page address. Pages whose document is unknown
                // or is a DotMaker document are kept as temporary pages with no note file.
                Notebook localNotebook = getDocument(0, l, false);
                NoteFile localNoteFile;
                if (localNotebook != null && !Notebook.isDotMaker(localNotebook)) {
                    localNoteFile = this.layerDao.queryByPenAndDocument(localNote.id, localNotebook.id, NoteKind.Normal);
                    if (localNoteFile == null) {
                        localNoteFile = new NoteFile();
                        localNoteFile.notebookId = localNotebook.id;
                        localNoteFile.fileName = localNotebook.getName();
                        localNoteFile.penId = localNote.id;
                        localNoteFile.kind = NoteKind.Normal;
                        localNoteFile.id = (int) this.layerDao.insert(localNoteFile);
                        // A newly created note file cannot hold pages yet, so only an existing
                        // temporary page at this address can be reused.
                        localPageThumbnail2 = this.pageDao.findPageByPen(localNote.id, l, PageType.Temporary);
                    } else {
                        localPageThumbnail2 = this.pageDao.findPageByPenAndDocument(localNote.id, localNoteFile.id, l, null);
                    }
                } else {
                    localPageThumbnail2 = this.pageDao.findPageByPen(localNote.id, l, PageType.Temporary);
                    localNoteFile = null;
                }
                String str = PageData.getPagePath(localNote, localNoteFile, paramPage.getPageAddress());
                if (localPageThumbnail2 != null) {
                    DocumentLoader localDocumentLoader = new DocumentLoader();
                    localDocumentLoader.load(localPageThumbnail2.filePath);
                    if (localDocumentLoader.getStrokeListCount() != 0) {
                        // Append the new strokes to the existing page as a continuation of its session.
                        String str2 = localDocumentLoader.getSessionId();
                        // New stroke groups continue the stored session, numbered after its
                        // highest layer. For example, with a max layer of 3, two new groups get 4
                        // and 5.
                        int j = localDocumentLoader.getMaxLayer(str2);
                        for (int i = 0; i < paramPage.getStrokeListCount(); i++) {
                            StrokeGroup localStrokeGroup = paramPage.getStroke(i);
                            localStrokeGroup.setSessionId(str2);
                            j++;
                            localStrokeGroup.setSessionNo(j);
                            localDocumentLoader.addStrokeList(localStrokeGroup);
                        }
                        localDocumentLoader.saveToPath(str);
                    } else {
                        paramPage.saveToPath(str);
                    }
                    this.pageDao.updatePage(localPageThumbnail2.id, str, localNoteFile);
                } else {
                    paramPage.saveToPath(str);
                    localPageThumbnail2 = new PageData();
                    localPageThumbnail2.pageAddress = paramPage.getPageAddressText();
                    localPageThumbnail2.pageAddress64 = paramPage.getPageAddress();
                    localPageThumbnail2.uuid = UUID.randomUUID().toString();
                    localPageThumbnail2.filePath = str;
                    localPageThumbnail2.penId = localNote.id;
                    long l2 = this.pageDao.insertPage(localPageThumbnail2, localNoteFile);
                    if (l2 > 0L) {
                        localPageThumbnail2.id = (int) l2;
                    }
                }
                // If the stored page lived at another path, the old file is removed after the new
                // one is written at str.
                if (!localPageThumbnail2.filePath.equals(str)) {
                    deleteFile(localPageThumbnail2.filePath);
                }
                if (localNoteFile != null) {
                    localPageThumbnail2.noteFileId = localNoteFile.id;
                }
            } catch (Exception localException) {
                AppLog.logException(localException);
                return null;
            } finally {
                BluetoothSessionManager.setEnabled(false);
            }
            return localPageThumbnail2;
        }
    }

    public final PenInfo getPenInfoById(int paramInt) {
        if (this.penDao == null) {
            this.penDao = new PenInfoDb(this.context);
        }
        return this.penDao.findPenByIdx(paramInt);
    }

    public final PenInfo getPenInfoBySerial(long paramLong) {
        if (this.penDao == null) {
            this.penDao = new PenInfoDb(this.context);
        }
        return this.penDao.findPenBySerial64(paramLong);
    }

    public final PenInfo getPenInfoWithName(long paramLong, String paramString) {
        return getPenInfo(paramLong, PenSerial.formatSerial(paramLong), paramString);
    }

    public final PageLoader loadDnt(Dnt paramDnt, String paramString1, String paramString2) {
        PageLoader localPageLoader;
        AppLog.logErrorFormatWithClass(getClass(), "loadDnt srcPath : %s", paramString1);
        synchronized (this.loadLock) {
            localPageLoader = new PageLoader(paramDnt, paramString1, paramString2, null);
            localPageLoader.start();
            if (this.pageLoaders == null) {
                this.pageLoaders = new ArrayList();
            }
            this.pageLoaders.add(localPageLoader);
        }
        return localPageLoader;
    }

    public final void loadDnt(Dnt paramDnt, String paramString1, String paramString2, LoadListener paramLoadListener) {
        AppLog.logErrorFormatWithClass(getClass(), "loadDnt srcPath : %s", paramString1);
        synchronized (this.loadLock) {
            PageLoader localPageLoader = new PageLoader(paramDnt, paramString1, paramString2, paramLoadListener);
            localPageLoader.start();
            if (this.pageLoaders == null) {
                this.pageLoaders = new ArrayList();
            }
            this.pageLoaders.add(localPageLoader);
        }
    }

    public final void loadPageAsync(String paramString, LoadListener paramLoadListener) {
        synchronized (this.loadLock) {
            if (this.pageLoaders == null) {
                this.pageLoaders = new ArrayList();
            }
            PageLoader localPageLoader = new PageLoader(paramString, paramLoadListener);
            this.pageLoaders.add(localPageLoader);
            localPageLoader.start();
        }
    }

    public final void deletePages(ArrayList arrayList) {
        deletePages((PageData[]) arrayList.toArray(new PageData[0]));
    }

    public final void deleteDocuments(ArrayList arrayList1, ArrayList arrayList2, ArrayList arrayList3) {
        try {
            synchronized (this.pageLock) {
                try {
                    BluetoothSessionManager.setEnabled(true);
                    if (this.layerDao == null) {
                        this.layerDao = new DocumentDataDao(this.context);
                    }
                    if (this.outboxDao == null) {
                        this.outboxDao = new OutboxDb(this.context);
                    }
                    if (arrayList1 != null) {
                        for (Integer localInteger : (ArrayList<Integer>) arrayList1) {
                            // The lookup runs before the null check, so a null id is passed to
                            // queryById first.
                            NoteFile localNoteFile = this.layerDao.queryById(localInteger);
                            if (localInteger != null) {
                                NoteFile[] arrayOfNoteFile = {localNoteFile};
                                if (arrayOfNoteFile.length > 0 && arrayOfNoteFile[0] != null) {
                                    if (this.pageDao == null) {
                                        this.pageDao = new PageDb(this.context);
                                    }
                                    if (this.layerDao == null) {
                                        this.layerDao = new DocumentDataDao(this.context);
                                    }
                                    for (NoteFile localNoteFile2 : arrayOfNoteFile) {
                                        ArrayList localArrayList1 = this.pageDao.listPagesByDocument(localNoteFile2.id);
                                        if (localArrayList1 != null) {
                                            deletePages2((PageData[]) localArrayList1.toArray(new PageData[0]));
                                            // A note file whose page list is null is skipped
                                            // without being deleted. Otherwise a failed document
                                            // delete aborts the remaining deletions.
                                            if (!this.layerDao.delete(localNoteFile2.id)) {
                                                throw new Exception("DELETE_DOCUMENT");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (arrayList2 != null) {
                        deletePages2((PageData[]) arrayList2.toArray(new PageData[0]));
                    }
                    if (arrayList3 != null) {
                        for (OutBoxThumbnail localOutBoxThumbnail : (ArrayList<OutBoxThumbnail>) arrayList3) {
                            // The outbox row is removed before its stored copy in the outbox
                            // directory is deleted.
                            if (!this.outboxDao.deleteByIdx(localOutBoxThumbnail.id)) {
                                throw new Exception("ERROR DELETE OUTBOXDATA(DB)");
                            }
                            deleteFile(localOutBoxThumbnail.filePath);
                        }
                    }
                } finally {
                    BluetoothSessionManager.setEnabled(false);
                }
            }
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    public final void deletePages(PageData... arrayOfPageThumbnail2) {
        synchronized (this.pageLock) {
            try {
                BluetoothSessionManager.setEnabled(true);
                deletePages2(arrayOfPageThumbnail2);
            } finally {
                BluetoothSessionManager.setEnabled(false);
            }
        }
    }

    public final String[] getAccountNames() {
        Account[] localAccounts = AccountManager.get(this.context).getAccounts();
        if (localAccounts != null && localAccounts.length > 0) {
            // When accounts exist, this yields a one-element array, so only the first account name
            // is returned.
            String[] arrayOfString = new String[localAccounts.length <= 0 ? localAccounts.length : 1];
            for (int i1 = 0; i1 < arrayOfString.length; i1++) {
                arrayOfString[i1] = localAccounts[i1].name;
            }
            return arrayOfString;
        }
        return null;
    }

    public final Notebook getDocumentById(int paramInt) {
        return getDocument(paramInt, 0L, false);
    }

    public final Notebook getDocumentByTime(long paramLong) {
        return getDocument(0, paramLong, false);
    }

    public final synchronized Notebook updateDocument(Notebook paramNotebook, long paramLong) {
        try {
            synchronized (this.pageLock) {
                try {
                    BluetoothSessionManager.setEnabled(true);
                    if (this.documentDao == null) {
                        this.documentDao = new DocumentInfoDao(this.context);
                    }
                    // The page table is loaded lazily; getDocument reuses the same DAO, and the
                    // DAOs are never reset to null once created.
                    if (this.itemDao == null) {
                        this.itemDao = new DocumentPageDao(this.context);
                    }
                    if (this.layerDao == null) {
                        this.layerDao = new DocumentDataDao(this.context);
                    }
                    Notebook localNotebook1 = this.documentDao.queryByAddress(paramLong);
                    boolean i = false;
                    if ((localNotebook1 == null) && (paramNotebook != null)) {
                        i = true;
                    } else if ((localNotebook1 != null) && (paramNotebook != null)) {
                        // Same address with a different file path means a different document. The
                        // old record is marked deleted, its notes are moved to backup, and the new
                        // notebook is then inserted as a fresh record.
                        if (!localNotebook1.fileGuid.equals(paramNotebook.fileGuid)) {
                            // The document file changed: move the existing notes of the old document to backup.
                            this.documentDao.updateState(localNotebook1.id, NotebookStatus.Delete);
                            for (NoteFile localNoteFile2 : (ArrayList<NoteFile>) this.layerDao.listByPenAndDocument(0,
                                    localNotebook1.id, NoteKind.Normal, null)) {
                                // The label is built before the null check below, so a null entry
                                // reaches buildLabel before "EMPTY_BACKUP_DATA" can be thrown.
                                String str3 = NoteFile.buildLabel(this.context, localNoteFile2);
                                if (localNoteFile2 == null) {
                                    throw new Exception("EMPTY_BACKUP_DATA");
                                }
                                // Only Normal notes are listed above, so this guard would abort
                                // the whole update if a backup kind ever appeared. The exception
                                // escapes through sneakyThrow, and the row state changes already
                                // made stay in place.
                                if (localNoteFile2.kind == NoteKind.Backup
                                        || localNoteFile2.kind == NoteKind.AnnotateBackup) {
                                    throw new Exception("ALREADY BACKUP_DATA");
                                }
                                if (this.penDao == null) {
                                    this.penDao = new PenInfoDb(this.context);
                                }
                                if (this.pageDao == null) {
                                    this.pageDao = new PageDb(this.context);
                                }
                                if (this.layerDao == null) {
                                    this.layerDao = new DocumentDataDao(this.context);
                                }
                                // A Normal note maps to Backup pages and a Backup note kind. Any
                                // other kind maps to the annotate variants.
                                PageType backupPageType = localNoteFile2.kind == NoteKind.Normal
                                        ? PageType.Backup
                                        : PageType.AnnotateBackup;
                                NoteKind backupNoteKind = localNoteFile2.kind == NoteKind.Normal
                                        ? NoteKind.Backup
                                        : NoteKind.AnnotateBackup;
                                ArrayList localArrayList3 = this.pageDao.listPagesByDocument(localNoteFile2.id,
                                        localNoteFile2.kind == NoteKind.Normal
                                        ? PageType.Normal
                                        : PageType.Annotate, null);
                                if (localArrayList3 == null) {
                                    throw new Exception("EMPTY_BACKUP_PAGES");
                                }
                                for (PageData localPageThumbnail2 : (ArrayList<PageData>) localArrayList3) {
                                    String str4 = PageData.buildPagePath(this.penDao.findPenByIdx(localPageThumbnail2.penId),
                                            localNoteFile2, localPageThumbnail2.pageAddress64, true);
                                    // The database row is repointed to the backup path before the
                                    // file is moved. If the move fails, the row is put back on the
                                    // page's own file and state.
                                    if (!this.pageDao.updatePage(localPageThumbnail2.id, str4, localNoteFile2, backupPageType)) {
                                        throw new Exception("ERROR PAGE_DATA_UPDATE");
                                    }
                                    if (!copyFile(localPageThumbnail2.filePath, str4)) {
                                        this.pageDao.updatePage(localPageThumbnail2.id, localPageThumbnail2.filePath, localNoteFile2, localPageThumbnail2.type);
                                    }
                                }
                                this.layerDao.updateStateAndName(localNoteFile2.id, str3, backupNoteKind);
                            }
                            i = true;
                        } else {
                            // Same address and same file: only the status is updated, and the
                            // existing record is returned without inserting a new one.
                            this.documentDao.updateState(localNotebook1.id, paramNotebook.status);
                            localNotebook1.status = paramNotebook.status;
                        }
                    }
                    if (!i) {
                        return localNotebook1;
                    }
                    long l3 = this.documentDao.insert(paramNotebook);
                    if (l3 <= 0L) {
                        return null;
                    }
                    paramNotebook.id = (int) l3;
                    Collection localCollection = paramNotebook.getPages();
                    if (localCollection != null) {
                        for (DocumentPage localPage : (Collection<DocumentPage>) localCollection) {
                            // Each page is tied to its document through notebookId, which is set to
                            // the new row id here.
                            localPage.notebookId = paramNotebook.id;
                            this.itemDao.insert(localPage);
                        }
                    }
                    // Temporary pages are not re-homed into DotMaker documents. Every other new
                    // document picks up the temporary pages captured during its time range.
                    if (!Notebook.isDotMaker(paramNotebook)) {
                        syncDocument(paramNotebook);
                    }
                } finally {
                    BluetoothSessionManager.setEnabled(false);
                }
                return paramNotebook;
            }
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    public final synchronized OutBoxThumbnail registerOutboxFile(String paramString) {
        try {
            if (this.outboxDao == null) {
                this.outboxDao = new OutboxDb(this.context);
            }
            File localFile = new File(paramString);
            OutBoxThumbnail localOutBoxThumbnail;
            if (!localFile.exists()) {
                localOutBoxThumbnail = null;
            } else {
                localOutBoxThumbnail = this.outboxDao.findByFileName(localFile.getName());
                if (localOutBoxThumbnail == null) {
                    localOutBoxThumbnail = new OutBoxThumbnail();
                    // The file is parsed before it is registered. An empty page list makes get(0)
                    // throw, and a null first page throws "Not Exist Page Data".
                    ArrayList localArrayList = localOutBoxThumbnail.loadFile(localFile.getPath());
                    Page localPage = (Page) localArrayList.get(0);
                    int i = localArrayList.size();
                    if (localPage == null) {
                        throw new Exception("Not Exist Page Data");
                    }
                    String str = new StringBuilder(String.valueOf(AppPaths.outBoxDir)).append("/").append(localFile.getName()).toString();
                    FileUtils.copyFileToDir(paramString, AppPaths.outBoxDir, localFile.getName());
                    localOutBoxThumbnail.fileName = localFile.getName();
                    localOutBoxThumbnail.filePath = str;
                    localOutBoxThumbnail.fileSize = localFile.length();
                    localOutBoxThumbnail.pageCount = i;
                    localOutBoxThumbnail.firstPageAddress64 = localPage.getPageAddress();
                    localOutBoxThumbnail.penSerial = localPage.getPenSerialText();
                    localOutBoxThumbnail.penSerial64 = localPage.getPenSerial();
                    localOutBoxThumbnail.hasAudio = false;
                    long l2 = this.outboxDao.insertRecord(localOutBoxThumbnail);
                    if (l2 <= 0L) {
                        throw new Exception("OutBoxData Insert Fail");
                    }
                    localOutBoxThumbnail.id = (int) l2;
                }
            }
            return localOutBoxThumbnail;
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    public final void clearPageLoadThreads() {
        AppLog.logErrorFormatWithClass(getClass(),
                "doClearPageLoadThread Start, ThreadCount : %d",
                Integer.valueOf((this.pageLoaders != null) && (this.pageLoaders.size() > 0) ? this.pageLoaders.size() : 0));
        synchronized (this.loadLock) {
            if (this.pageLoaders != null && this.pageLoaders.size() > 0) {
                // All loaders are cancelled first, so the joins below wait for threads that are
                // already winding down.
                for (PageLoader localPageLoader1 : (ArrayList<PageLoader>) this.pageLoaders) {
                    localPageLoader1.cancel();
                }
                for (PageLoader localPageLoader2 : (ArrayList<PageLoader>) this.pageLoaders) {
                    // Threads that are new or blocked are interrupted. Running or waiting threads
                    // are joined, and finished threads are skipped.
                    switch (localPageLoader2.getState()) {
                        case BLOCKED:
                        case NEW:
                            localPageLoader2.interrupt();
                            break;
                        case RUNNABLE:
                        case TIMED_WAITING:
                        case WAITING:
                            try {
                                localPageLoader2.join();
                            } catch (InterruptedException localInterruptedException) {
                                localInterruptedException.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                this.pageLoaders.clear();
                this.pageLoaders = null;
            }
        }
    }

    public final NoteFile getAnnotationById(int paramInt) {
        if (paramInt <= 0) {
            return null;
        }
        if (this.layerDao == null) {
            this.layerDao = new DocumentDataDao(this.context);
        }
        return this.layerDao.queryById(paramInt);
    }

    public final PageData getPageById(int paramInt) {
        if (this.pageDao == null) {
            this.pageDao = new PageDb(this.context);
        }
        return this.pageDao.queryPage(paramInt, 0, 0, 0L, null);
    }

    public final AnnotatePageData getBookmark(int paramInt) {
        if (this.annotationDao == null) {
            this.annotationDao = new AnnotatePageDataDao(this.context);
        }
        return this.annotationDao.findByPageData(paramInt);
    }

    public final ArrayList getPageAudios(int paramInt) {
        if (this.backupDao == null) {
            this.backupDao = new AudioInfoDao(this.context);
        }
        return this.backupDao.findByPageData(paramInt);
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static DotNoteManager instance = null;
}
