/*
 * Shows one outbox item's pages in the base viewer and handles its info, delete and annotate
 * actions. Either loadFromDatabase (by index) or openOutBoxFile (by path, parsing .dnt files and
 * rendering a preview) fills note and pages. performTask runs OutBoxViewerLoadTask on a new
 * thread; message 257 ends the busy state and posts 256, which sets the title and lets
 * showLoadedPages go to the target page. Each page change loads through documentAdapter and posts
 * message 5, which opens the page and sets the download button, while the loading flag blocks
 * overlapping loads.
 */
package com.minobex.android.dotnote.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.minobex.android.R;
import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PageLoader;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.OutputType;
import com.minobex.android.dotnote.adapter.DocumentAdapter;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.OutBoxThumbnail;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.ui.ThumbnailRenderer;
import com.minobex.document.Dnt;
import com.minobex.document.PenDocument;
import com.minobex.document.ink.Page;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class OutBoxViewerActivity extends BaseViewerActivity {
    /**
     * Parsed .dnt content, set by openOutBoxFile or by onPageChanged; annotateDocument refuses to
     * run while it is null.
     */
    Dnt dnt;
    /**
     * Filled by the loader in openOutBoxFile; documentInfos and tags are passed to
     * documentAdapter.setData.
     */
    ArrayList documentInfos     , tags, dntAnnotations;
    OutBoxThumbnail note = null;
    ArrayList pages = null;
    DocumentAdapter     documentAdapter = null;
    OutboxDb dbHelper = null;
    /**
     * Set at the start of onPageChanged; while it is true, further page changes return at once.
     */
    boolean loading = false;
    /**
     * Built once with this activity; annotateDocument runs it directly or from a confirm dialog.
     */
    Runnable annotateAction = new OutBoxViewerAnnotateTask(this);

    /**
     * A missing row becomes an exception that is rethrown unchecked. pages gets one blank Page per
     * page count, for example 4 blanks for a pageCount of 4, and showLoadedPages then builds
     * documentAdapter over them.
     */
    static void loadFromDatabase(OutBoxViewerActivity activity, int index) {
        try {
            activity.note = activity.dbHelper.findByIdx(index);
            if (activity.note == null) {
                throw new Exception("[Error] Load OutBox Data");
            }
            activity.storage.setLabel(activity.note.getBaseName());
            activity.pages = new ArrayList<>();
            for (int i = 0; i < activity.note.pageCount; i++) {
                activity.pages.add(new Page());
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The title is set first, and a missing file throws FileNotFoundException. If sessionManager
     * already knows the path, nothing else is done, so note, pages and the label stay as they
     * were.
     */
    static void openOutBoxFile(OutBoxViewerActivity activity, String path) {
        try {
            int index = 0;
            activity.setTitleRes(R.string.MSG_OUTBOX_FILE_OPEN_TITLE);
            File file = new File(path);
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            if (activity.sessionManager.getOutboxFile(file.getPath()) == null) {
                if (path.endsWith(".dnt")) {
                    activity.dnt = new Dnt();
                    // join blocks the calling thread until parsing ends; on failure the loader's
                    // own error is thrown and rethrown unchecked.
                    PageLoader loader = activity.sessionManager.loadDnt(activity.dnt, file.getPath(),
                            AppPaths.cacheDir);
                    loader.join();
                    if (!loader.isLoaded()) {
                        throw loader.getError();
                    }
                    activity.documentInfos = new ArrayList<>();
                    activity.tags = new ArrayList<>();
                    activity.dntAnnotations = new ArrayList<>();
                    // The three lists are filled by the loader. If dntAnnotations is not empty, the
                    // created item is marked as annotated.
                    activity.pages = loader.copyListsTo(activity.documentInfos, activity.tags, activity.dntAnnotations);
                    activity.note = activity.sessionManager.createOutboxFile(path, activity.pages,
                            activity.dntAnnotations.size() > 0);
                    PenDocument document;
                    if (activity.documentInfos != null && activity.documentInfos.size() > 0) {
                        document = (PenDocument) activity.documentInfos.get(0);
                    } else {
                        document = null;
                    }
                    // The preview is drawn from the first page, using the notebook and the
                    // background layer found by its page address.
                    Page page = (Page) activity.pages.get(0);
                    Notebook notebook = activity.sessionManager.getDocumentByTime(page.getPageAddress());
                    DocumentImage thumbnail = activity.sessionManager.findLayer(notebook, page.getPageAddress());
                    // Fall back to the paper data stored in the file when the notebook is unknown.
                    if (notebook == null && document != null) {
                        notebook = new Notebook();
                        notebook.pageWidth = document.getWidth();
                        notebook.pageHeight = document.getHeight();
                        notebook.printMarginX = document.getMarginX();
                        notebook.printMarginY = document.getMarginY();
                    }
                    // When no layer is known, the page's own background file is used if it exists
                    // on disk.
                    if (thumbnail == null && page != null && !TextUtils.isEmpty(page.getBackground())) {
                        File imageFile = new File(page.getBackground());
                        if (imageFile.exists()) {
                            thumbnail = new DocumentImage();
                            thumbnail.path = imageFile.getPath();
                        }
                    }
                    // Renders a 110 by 110 preview with the preferred pen colours and saves it as
                    // PNG at the note's preview path. The bitmap is recycled after saving, and if
                    // rendering returns null no preview is written.
                    Bitmap bitmap = ThumbnailRenderer.renderThumbnail(notebook, page, thumbnail,
                            PreferenceStore.getInstance(activity.getApplicationContext()).getPenColors(), 110, 110);
                    if (bitmap != null) {
                        BitmapUtils.saveAsPng(bitmap, activity.note.getPreviewPath());
                        bitmap.recycle();
                    }
                } else {
                    // Other files are registered as they are and get blank Page placeholders, one
                    // per page.
                    activity.note = activity.sessionManager.registerOutboxFile(path);
                    activity.pages = new ArrayList<>();
                    for (; index < activity.note.pageCount; index++) {
                        activity.pages.add(new Page());
                    }
                }
                activity.storage.setLabel(activity.note.getBaseName());
                // An existing adapter is kept, but for .dnt files it still receives the fresh
                // pages, document infos and tags.
                if (activity.documentAdapter == null) {
                    activity.documentAdapter = new DocumentAdapter(activity, activity.note, activity.pages);
                }
                if (path.endsWith(".dnt")) {
                    activity.documentAdapter.setData(activity.pages, activity.documentInfos, activity.tags);
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Synchronized, and does nothing until pages has been filled. The adapter is created here when
     * loadFromDatabase supplied the pages, and the page count is set before going to the target
     * page.
     */
    private synchronized void showLoadedPages() {
        if (pages == null) return;

        if (documentAdapter == null)
            documentAdapter = new DocumentAdapter(this, note, pages);

        setPageCount(pages.size());
        gotoPage(getTargetPage(), false);
    }

    /**
     * Clears the loading flag so the next page change is not ignored.
     */
    static void resetLoading(OutBoxViewerActivity activity) {
        activity.loading = false;
    }

    @Override
    protected final PenDocument createDocument() {
        // Both factory methods read from documentAdapter, so they need a finished load.
        return documentAdapter.getRenderer(getCurrentPage());
    }

    @Override
    protected final Page createDocumentInfo() {
        return documentAdapter.getDocument(getCurrentPage());
    }

    /**
     * Outbox pages supply no pen info or notebook, report no unsaved changes and need no refresh.
     */
    @Override
    protected final PenInfo createPageInfo() {
        return null;
    }

    @Override
    protected final Notebook createNotebook() {
        return null;
    }

    @Override
    protected final boolean isDataChanged() {
        return false;
    }

    @Override
    protected final void refreshViewer() {
    }

    /**
     * Sharing and backup are not offered here; each only shows an error message.
     */
    @Override
    protected final void shareDocument() {
        showMessage(getString(R.string.MSG_SHARE_ERROR_01));
    }

    /**
     * The name comes from the pen registered for the page's serial, else from the page itself,
     * else it stays empty. A registration date that fails to parse drops only the first line, a
     * missing document name shows the error text instead of "name [pN]", and the audio line
     * appears only when the audio time is positive and a last audio date exists.
     */
    @Override
    protected final void showDocumentInfo() {
        String displayName = "";
        Page page = null;

        if (hasDocumentInfo()) {
            page = createDocumentInfo();
            PenInfo note = sessionManager.getPenInfoBySerial(page.getPenSerial());
            if (note != null) {
                displayName = note.getDisplayName();
            } else {
                try {
                    displayName = page.getDisplayName();
                } catch (Exception e) {

                }
            }
        }
        // Until the page has loaded there is no information to show.
        if (page == null)
            return;

        ArrayList array = new ArrayList();
        try {
            Date date = DateTimeUtils.parseWithPattern("yyyy.MM.dd HH:mm:ss", page.getRegDate());
            array.add(String.format("%s : %s\n\t(%s)"
                    , getString(R.string.MSG_PAGE_INFO_TITLE_01)
                    , displayName
                    , DateTimeUtils.formatDefault(date)
            ));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String documentName = page.getDocumentName();
        int virtualPage = page.getVirtualPage();
        if (TextUtils.isEmpty(documentName))
            array.add(String.format("%s : %s", getString(R.string.MSG_PAGE_INFO_TITLE_02), getString(R.string.MSG_PAGE_INFO_ERROR_02)));
        else
            array.add(String.format("%s : %s [p%d]", getString(R.string.MSG_PAGE_INFO_TITLE_02), documentName, virtualPage));

        long audioTime = page.getAudioTime();
        Date lastAudioDate = page.getLastAudioDate();
        if (audioTime > 0L && lastAudioDate != null) {
            array.add(String.format(getString(R.string.MSG_PAGE_INFO_FORMAT_01)
                    , getString(R.string.MSG_PAGE_INFO_TITLE_03)
                    , DateTimeUtils.formatDuration(getApplicationContext(), audioTime)
                    , DateTimeUtils.formatDefault(lastAudioDate)
            ));
        }

        showListDialog(
                "> " + getString(R.string.MSG_DIALOG_INFO_TITLE)
                , (String[]) array.toArray(new String[array.size()])
        );
    }

    @Override
    protected final void backupDocument() {
        showMessage(getString(R.string.MSG_BACKUP_ERROR_03));
    }

    @Override
    protected final void deleteDocument() {
        super.deleteDocument();
        // Asks for confirmation with code 65; message 65 performs the deletion.
        showConfirm(
                getString(R.string.MSG_NOTICE)
                , getString(R.string.MSG_FORMAT_DELETE_PAGE)
                , 65
                , 0
        );
    }

    @Override
    protected final void annotateDocument() {
        super.annotateDocument();
        Page page = getCurrentDocumentInfo();
        // Needs parsed .dnt content and a current page that has a document.
        if (dnt == null || page == null || page.hasDocument() == false) {
            showMessage(getString(R.string.MSG_ANNOTATE_ERROR_03));
            return;
        }

        // With more than one stroke, the user confirms before annotation. Otherwise annotateAction
        // runs at once.
        if (dnt.getStrokeCount() > 1)
            showConfirmDialog(null, getString(R.string.MSG_ANNOTATE_ALTER_01), annotateAction);
        else
            annotateAction.run();
    }

    @Override
    protected final void initViews() {
        super.initViews();
        dbHelper = new OutboxDb(this);

        setCancelListener(new OutBoxViewerCancelListener(this));
    }

    @Override
    protected final void dispatchMessage(Message message) {
        boolean downloadable;
        super.dispatchMessage(message);
        switch (message.what) {
            // 257 ends the busy state and hands on to 256.
            case 257:
                endBusy();
                sendEmptyMessage(256);
                break;
            case 256:
                setTitleText(storage.getLabel());
                showLoadedPages();
                break;
            // Opens the current page in the viewer; a failure ends the busy state, and resetBusy
            // runs either way.
            case 5:
                if (documentAdapter != null) {
                    beginBusy(true);
                    try {
                        openDocument(documentAdapter, getCurrentPage());

                        // Offer the download when the notebook is known but its page image is missing.
                        downloadable = hasDocumentInfo() && pageInfo != null
                                && (fileInfo == null || !new File(fileInfo.path).exists());

                        if (downloadable)
                            setDownloadVisible(View.VISIBLE);
                        else
                            setDownloadVisible(View.GONE);

                    } catch (Exception e) {
                        postEndBusy();
                    } finally {
                        resetBusy();
                    }
                }
                break;
            case 9:
                // When the current item id is 0 or the note has no creation date,
                // OutBoxViewerTimerTask is scheduled instead of showing the info list.
                if (0L == getCurrentItemId() || note.createdDate == null)
                    scheduleTask(new OutBoxViewerTimerTask(this));
                else
                    showDocumentInfo();
                break;
            case 65:
                // The file is deleted only if its database row was removed; the screen closes in
                // every case, even when there is no note.
                if (note != null)
                    if (new OutboxDb(this).deleteByIdx(note.id))
                        new File(note.filePath).delete();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDownloaded(Notebook notebook, DocumentImage resultPage, boolean success) {
        // Ignored when there is no current page or no result. A download for page 0 also touches
        // the note's row; then the rows for the page address are touched, the adapter gets the
        // image, and message 5 reopens the page.
        Page page = getCurrentDocumentInfo();
        if (page == null || resultPage == null)
            return;

        if (getCurrentPage() == 0)
            new OutboxDb(getApplicationContext()).touchByIdx(note.id);

        dbHelper.touchByPageAddress(page.getPageAddress());
        documentAdapter.setPageHandle(getCurrentPage(), resultPage);
        sendEmptyMessage(5);
    }

    @Override
    protected final void sharePage(OutputType type) {
        // not use.
    }

    @Override
    protected final void performTask() {
        super.performTask();
        beginBusy(true);

        new Thread(new OutBoxViewerLoadTask(this)).start();
    }

    @Override
    protected final void onPageChanged(int pageIndex) {
        // Returns early while a load is running or before any adapter exists.
        if (loading || documentAdapter == null) return;

        try {
            beginBusy(true);
            loading = true;

            showPageLabel(documentAdapter.getPageLabel(pageIndex));
            refreshStrokes();

            // A .dnt file whose data is not yet in the adapter is parsed asynchronously with
            // OutBoxViewerCallback. This branch leaves loading set, so page changes are ignored
            // until resetLoading or onResume clears it.
            if (note.filePath.endsWith(".dnt") && documentAdapter.isDataLoaded() == false) {
                beginBusy(true);

                dnt = new Dnt();
                sessionManager.loadDnt(
                        dnt
                        , note.filePath
                        , AppPaths.cacheDir
                        , new OutBoxViewerCallback(this)
                );
            } else if (note.filePath.endsWith(".dnt") || documentAdapter.isBusy()) {
                // Loaded .dnt data, or a busy adapter, only needs the current page loaded; a
                // failed load throws and ends in the outer catch, which shows a toast and closes
                // the screen.
                boolean success = documentAdapter.loadDocument(getCurrentPage());
                if (!success) {
                    throw new Exception(getString(R.string.MSG_ERROR_NOT_FOUND_PAGE));
                }

                sendEmptyMessage(5);

                loading = false;
            } else {
                try {
                    beginBusy(true);

                    // Other items reload the adapter first. A false result only skips message 5,
                    // while an exception shows its message as a toast and closes the screen.
                    documentAdapter.reload();
                    boolean success = documentAdapter.loadDocument(getCurrentPage());

                    if (success) {
                        sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    postEndBusy();
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage()))
                        showLongToast(e.getMessage());
                    finish();
                    loading = false;
                } finally {
                    postEndBusy();

                    loading = false;
                }
            }
        } catch (Exception e) {
            postEndBusy();
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.getMessage()))
                showLongToast(e.getMessage());
            finish();
        } finally {
            // End-busy is posted on every path, including the asynchronous .dnt branch.
            postEndBusy();
        }
    }

    @Override
    public void onBackPressed() {
        // Logs each back press at error level before the normal back handling.
        AppLog.logErrorWithClass(getClass(), "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The adapter is cleared and dropped on pause and on destroy; showLoadedPages builds a new
        // one after the next load.
        if (documentAdapter != null)
            documentAdapter.clearAll();

        documentAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (documentAdapter != null) {
            documentAdapter.clearAll();
            documentAdapter = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so a load left unfinished before pausing cannot block
        // page changes after returning.
        loading = false;
        super.onResume();
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to a type variable is erased, so the throwable is thrown unchanged
        // whether it is checked or not; the RuntimeException return type only lets callers write
        // throw before the call.
        throw (T) thrown;
    }

}
