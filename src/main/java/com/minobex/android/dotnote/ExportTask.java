/*
 * Exports note pages on a background thread, either as a DNT package plus PNG renders or as PNG
 * renders alone, and reports the resulting files to an ExportCallback. run picks the builders by
 * OutputType. buildDntFile adds pages that share audio with the inputs, sorts the list and looks
 * up pen, notebook and note file in the database. It then loads each page into a PenDocument and
 * saves the package through Dnt. buildPngFiles renders each page of the same shared inputs list,
 * so in a DNT export the PNG pass also covers the pages the DNT pass added.
 */
package com.minobex.android.dotnote;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dotnote.database.AnnotatePageDataDao;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.database.DocumentInfoDao;
import com.minobex.android.dotnote.database.DocumentPageDao;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.database.PenInfoDb;
import com.minobex.android.dotnote.model.AnnotatePageData;
import com.minobex.android.dotnote.model.PageAudio;
import com.minobex.android.dotnote.model.DocumentPage;
import com.minobex.android.dotnote.model.PenInfo;
import com.minobex.android.dotnote.model.NoteFile;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.android.dotnote.model.PageType;
import com.minobex.document.Dnt;
import com.minobex.document.DocumentLoader;
import com.minobex.document.PenDocument;
import com.minobex.document.export.AudioInfo;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.PagePosition;
import com.minobex.util.AppLog;
import com.minobex.util.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ExportTask extends StoppableThread {
    private Context context;
    private OutputType outputType;
    private ArrayList<PageData> inputs;

    /**
     * Assigned by buildDntFile to the package it saves.
     */
    private Dnt dntDocument;
    /**
     * Loader for the page buildDntFile is handling; when the build ends it still refers to the
     * last page's loader.
     */
    private DocumentLoader currentDocument = null;
    private ExportCallback callback;
    
    /**
     * Wraps the single page in a new list so both builders can iterate inputs the same way.
     */
    public ExportTask(Context context, PageData page, OutputType outputType) {
        this.context = context;
        this.inputs = new ArrayList<PageData>();
        this.inputs.add(page);
        this.outputType = outputType;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the audio-linked pages that
     * buildDntFile appends, and its sort, are visible to the caller.
     */
    public ExportTask(Context context, ArrayList<PageData> inputs, OutputType outputType) {
        this.context = context;
        this.inputs = inputs;
        this.outputType = outputType;
    }

    /**
     * Builds a temp path from the file name and the joined page numbers, with colons removed. For
     * example, name "memo" with pages [3, 5] gives tempDir/memo_3_5.dnt, and if that exists,
     * memo_3_5(1).dnt, then (2), and so on until a free name is found.
     */
    private static String getUniqueFilePath(NoteFile file, ArrayList<Integer> pageNumbers) {
        String fileName = String.format("%s_%s", file.fileName, TextUtils.join("_", pageNumbers));
        String safeFileName = fileName.replace(":", "");
        String basePath = String.format("%s/%s", AppPaths.tempDir, safeFileName);

        File pathFile = new File(basePath + ".dnt");
        AppLog.logErrorFormat("FilePath : %s", pathFile.getPath());

        // Only existence is checked, so the returned path is free at the moment of the check.
        for (int i = 1; pathFile.exists(); ++i) {
            pathFile = new File(String.format("%s(%d).dnt", basePath, i));
            AppLog.logErrorFormat("FilePath : %s", pathFile.getPath());
        }
        return pathFile.getPath();
    }

    /**
     * Requires a context and a non-empty inputs list, otherwise it throws before touching the
     * database. It returns the saved .dnt file. Any lookup that yields nothing, a Temporary page
     * or a failed save ends the build with an exception.
     */
    private File buildDntFile() throws Exception {
        if (context == null || this.inputs == null || this.inputs.size() <= 0) {
            throw new Exception("ERROR/SHARE/DNT/필수 파라미터 부족 - 1");
        }

        PenInfoDb penInfoDb = new PenInfoDb(context);
        DocumentInfoDao documentInfoDao = new DocumentInfoDao(context);
        AudioInfoDao audioInfoDao = new AudioInfoDao(context);
        PageDb pageDb = new PageDb(context);
        AnnotatePageDataDao annotatePageDataDao = new AnnotatePageDataDao(context);
        DocumentDataDao documentDataDao = new DocumentDataDao(context);
        DocumentImageDao documentImageDao = new DocumentImageDao(context);
        DocumentPageDao documentPageDao = new DocumentPageDao(context);


        //오디오 검사
        throwIfStopped();
        ArrayList<Integer> pageIds = new ArrayList<Integer>();

        for (PageData t : inputs) {
            pageIds.add(t.id);
        }

        // Audio records attached to any input page. This result is also reused later to write
        // audio into the package.
        ArrayList<PageAudio> records = audioInfoDao.findByPageDataIds(pageIds);
        //PageData(노트)인 노트목록에서 오디오id에 해당한 노트목록을 얻는다.
        if (records != null && records.size() > 0)
        {
            // Page ids of every page linked to the same audio ids, so a recording that spans
            // several pages brings all of them into the export.
            ArrayList<Integer> linkedPageIds = audioInfoDao.findPageDataIdsByAudioIds(records);

            for (int pageId : linkedPageIds)
            {
                // Ids whose page no longer exists return null and are skipped.
                PageData secondary = pageDb.findPageByIdx(pageId);
                if (secondary != null)
                {
                    for (int i = 0; i < inputs.size(); i++)
                    {
                        // Appends the page only if no input has the same pageAddress64; adding
                        // during the loop is safe because the last index check breaks right after.
                        if (inputs.get(i).pageAddress64 == secondary.pageAddress64)
                            break;
                        else if (i + 1 == inputs.size())
                            inputs.add(secondary);
                    }
                }
            }
        }

        throwIfStopped();
        // Sorting happens after audio pages are added so the pageNumbers, images and
        // outputNumbers lists line up with inputs by index.
        Collections.sort(inputs);

        // These lists are filled in the order of the sorted inputs, so index i in each of them
        // belongs to inputs.get(i).
        ArrayList<Long> pageAddresses = new ArrayList<Long>();
        ArrayList<Integer> pageNumbers = new ArrayList<Integer>();
        ArrayList<DocumentImage> images = new ArrayList<DocumentImage>();
        // Keyed by a page's loaded address, with the value being the address it is given in an
        // annotated export.
        HashMap<Long, Long> newAddresses = new HashMap<Long, Long>();


        // Each of these is taken from the first page that yields it and then reused for all later
        // pages. noteFile in particular comes only from the first page.
        NoteFile noteFile = null;
        PenInfo pen = null;
        Notebook notebook = null;
        Notebook notebookByAddress = null;



        for (int i = 0; i < inputs.size(); i++) {
            PageData target = inputs.get(i);
            // One temporary page aborts the whole export.
            if (target.type == PageType.Temporary) {
                throw new Exception(context.getString(R.string.MSG_ANNOTATE_ERROR_02));
            }
            if (noteFile == null) {
                noteFile = documentDataDao.queryById(target.noteFileId);
            }

            DocumentImage image;
            // Annotated pages take pen, notebook and page number from their annotation record
            // instead of from the page row.
            if (target.isAnnotated()) {
                AnnotatePageData pageData = annotatePageDataDao.findByPageData(target.id);
                if (pen == null) {
                    pen = penInfoDb.findPenBySerial64(pageData.penSerial64);
                }
                // An unknown serial still yields a pen object carrying just that serial, so pen is
                // never null after this branch.
                if (pen == null) {
                    pen = new PenInfo(pageData.penSerial64);
                }
                if (notebook == null) {
                    // Without a file GUID the notebook is found by the page's address and renamed
                    // to the annotation's document name. Otherwise it is looked up by GUID.
                    if (TextUtils.isEmpty(pageData.fileGuid)) {
                        notebook = documentInfoDao.queryByAddress(target.pageAddress64);
                        notebook.setFileName(pageData.documentName);
                    } else {
                        notebook = documentInfoDao.queryByGuid(pageData.fileGuid);
                    }
                }
                if (notebookByAddress == null) {
                    //원본 DnT의 문서
                    notebookByAddress = documentInfoDao.queryByAddress(target.pageAddress64);
                }
                pageAddresses.add(pageData.pageAddress64);
                pageNumbers.add(pageData.displayNumber);
                // Dot-maker notebooks take the image from the address-based document and the
                // page's own address. Other notebooks use the resolved notebook and the address
                // recorded in the annotation.
                if (Notebook.isDotMaker(notebook)) {
                    image = documentImageDao.queryByDocumentAndAddress(notebookByAddress, target.pageAddress64);
                }
                else {
                    image = documentImageDao.queryByDocumentAndAddress(notebook, pageData.pageAddress64);
                }
            } else {
                if (pen == null) {
                    pen = penInfoDb.findPenByIdx(target.penId);
                }
                // Plain pages resolve the notebook through the note file, and read the display
                // number from that notebook's page row.
                if (notebook == null) {
                    notebook = documentInfoDao.queryById(noteFile.notebookId);
                }
                DocumentPage page = documentPageDao.queryByDocumentAndAddress(notebook.id, target.pageAddress64);
                pageAddresses.add(target.pageAddress64);
                pageNumbers.add(page.displayNumber);
                image = documentImageDao.queryByDocumentAndAddress(notebook, target.pageAddress64);
            }
            // Only annotated pages need a background image; a plain page may add null here and
            // still keep the lists aligned.
            if (target.isAnnotated() && (image == null)) {
                throw new Exception(context.getString(R.string.MSG_ANNOTATE_ERROR_02));
            }
            images.add(image);
        }

        // Both are required to write document identity and pen fields below.
        if ((pen == null) || (notebook == null)) {
            throw new Exception("ERROR : 원본 정보 없음");
        }
        PenDocument dotDoc = new PenDocument();
        ArrayList<Integer> outputNumbers = new ArrayList<Integer>(); //페이지번호

        // Annotated pages are given new addresses from this base plus page.pageNumber; newAddresses
        // maps each old address to its new one so audio can follow.
        long maxDocAddress = 1688854138470404L;
        for (int i = 0; i < inputs.size(); ++i) {
            throwIfStopped();
            PageData target = inputs.get(i);
            // A fresh loader per page, filled from the page's stored file.
            currentDocument = new DocumentLoader();
            currentDocument.load(target.filePath);
            // Uses the display number gathered for the same index in the first pass, which relies
            // on inputs not being reordered in between.
            currentDocument.setVirtualPage(pageNumbers.get(i));
            currentDocument.setRegDate(DateTimeUtils.formatWithPattern("yyyy.MM.dd HH:mm:ss"));

            // The branch follows the first page's note file, not each page's own annotation flag.
            if (noteFile.isAnnotated()) {
                AnnotatePageData origin = annotatePageDataDao.findByPageData(target.id);
                if (origin == null) {
                    throw new Exception("ERROR : 첨삭 원본 정보 없음");
                }
                currentDocument.setOriginPageAddress(origin.pageAddress64);

                if (notebook != null) {
                    currentDocument.setDocumentName(notebook.getName());
                }
                DocumentImage image = images.get(i);
                if (image == null) {
                    throw new Exception("ERROR : 첨삭 이미지 정보 없음");
                }

                // Worked example: page row pageNumber 4 gives the new address base + 4. The loaded
                // address is recorded as the key first, before setPageAddress overwrites it.
                DocumentPage page = documentPageDao.queryByDocumentAndAddress(notebookByAddress.id, target.pageAddress64);
                newAddresses.put(currentDocument.getPageAddress(), 1688854138470404L + page.pageNumber);
                currentDocument.setPageAddress(1688854138470404L + page.pageNumber);
                // The image path goes into the tag, and the background file is named after the new
                // address text plus ".png".
                currentDocument.setTag(image.path);
                currentDocument.setBackground(currentDocument.getPageAddressText() + ".png");
                maxDocAddress = Math.max(maxDocAddress, currentDocument.getPageAddress());
                outputNumbers.add(page.displayNumber);
            } else {
                outputNumbers.add(pageNumbers.get(i));
            }
            // Because this runs after any remapping, the .xds name follows the new address for
            // annotated pages.
            currentDocument.setFileName(currentDocument.getPageAddressText() + ".xds");

            throwIfStopped();
            // Keys are re-sorted after every add, so the document's page order follows the keys
            // rather than the insertion order.
            dotDoc.addPage(currentDocument);
            dotDoc.sortPageKeys();
        }

        // Reuses the records found at the start, so only audio of the original inputs is written.
        if (records != null && records.size() > 0)
        {
            for (PageAudio audio : records)
            {
                throwIfStopped();
                //첨삭한 Dnt파일안 페이지에 해당한 오디오
                if (noteFile.isAnnotated())
                {
                    // A record whose address was never remapped gets null from newAddresses, and
                    // unboxing it throws.
                    dotDoc.addAudioRecord(new AudioInfo(audio.audioId, audio.audioFilePath, audio.subId, newAddresses.get(audio.address64), audio.audioStartTime, audio.pageStartTime, audio.pageEndTime, (int) audio.playTime, !audio.brokenLink));
                }
                else
                {
                    // Plain exports keep each record's original page address.
                    dotDoc.addAudioRecord(new AudioInfo(audio.audioId, audio.audioFilePath, audio.subId, audio.address64, audio.audioStartTime, audio.pageStartTime, audio.pageEndTime, (int) audio.playTime, !audio.brokenLink));
                }
            }
        }

        DocumentInfo dotDocInfo = new DocumentInfo();
        // Page size and print margins always come from the resolved notebook.
        dotDocInfo.setLayout(notebook.pageWidth, notebook.pageHeight, notebook.printMarginX, notebook.printMarginY);

        if (noteFile.isAnnotated())	//첨삭
        {
            // Annotated output gets a new random UUID with type "correct", plus a fixed pen serial
            // and name instead of the real pen's.
            dotDocInfo.setIdentity(DateTimeUtils.randomUuid(), notebook.title, "correct");
            // The end address keeps the original span: base - startAddress64 + stopAddress64.
            dotDocInfo.setAddresses(1688854138470404L, 1688854138470404L - notebook.startAddress64 + notebook.stopAddress64, 1688854138470404L, notebook.startOffset + 1, notebook.stopOffset + 1);
            dotDoc.setPenSerial("AAA-AAA-AAC-AC");
            dotDoc.setPenName("Mouse Pen");
        }
        else
        {
            dotDocInfo.setIdentity(notebook.fileGuid, notebook.title, notebook.type);
            // Plain exports keep the notebook's own GUID, type and address range, with the license
            // address converted through PagePosition.
            dotDocInfo.setAddresses(notebook.startAddress64, notebook.stopAddress64, new PagePosition(notebook.licenseAddress).getBits(), notebook.startOffset + 1, notebook.stopOffset + 1);
            dotDoc.setPenSerial(pen.serial);
            dotDoc.setPenName(pen.getDisplayName());
        }

        dotDoc.addDocumentInfo(dotDocInfo);

        //DNT 저장
        dntDocument = new Dnt();
        dntDocument.addStroke(dotDoc);

        // The file name uses the output numbers, which for annotated pages are the display numbers
        // from the address-based document.
        String outputPath = getUniqueFilePath(noteFile, outputNumbers);
        if (dntDocument.save(outputPath) == false)
        {
            throw new Exception("DNT 파일 저장에 실패 하였습니다.");
        }
        return new File(outputPath);
    }

    /**
     * Renders each input page at 1024x1450 to the page's thumbnail path and returns the PNGs that
     * were written. A page whose render returns null, or whose save fails, is left out without an
     * error, so the list can be shorter than inputs.
     */
    private ArrayList<File> buildPngFiles() throws Exception {
        if (context == null || inputs == null || inputs.size() <= 0) {
            throw new Exception("ERROR/SHARE/PNG/필수 파라미터 부족 - 1");
        }

        AudioInfoDao audioInfoDao = new AudioInfoDao(context);
        DocumentDataDao documentDataDao = new DocumentDataDao(context);
        DocumentPageDao documentPageDao = new DocumentPageDao(context);

        ArrayList<File> fileList = new ArrayList<File>();
        NoteFile noteFile = null;

        for (PageData pageData : inputs) {
            throwIfStopped();

            // The note file of the first page is used to locate pages and thumbnail paths for
            // every page.
            if (noteFile == null) {
                noteFile = documentDataDao.queryById(pageData.noteFileId);
            }

            DocumentPage page = documentPageDao.queryByDocumentAndAddress(noteFile.notebookId, pageData.pageAddress64);

            String pngExportPath = PageData.thumbnailPathFor(noteFile, page);
            String filePath = pageData.filePath;

            DocumentLoader document = DocumentLoader.loadFile(filePath);
            throwIfStopped();

            //오디오
            ArrayList<PageAudio> records = audioInfoDao.findByPageData(pageData.id);
            if (records != null && records.size() > 0)
            {
                // reset is called only for pages that have audio, just before those records are
                // attached and their times computed.
                document.reset();
                for (PageAudio audio : records)
                {
                    document.addAudio(new AudioInfo(audio.audioId, audio.audioFilePath, audio.subId, audio.address64, audio.audioStartTime, audio.pageStartTime, audio.pageEndTime, (int) audio.playTime, !audio.brokenLink));
                }
                document.computeAudioTime();
            }

            throwIfStopped();
            Bitmap bm = pageData.renderPage(context, document, 1024, 1450); //A4

            if (bm != null) {
                if (BitmapUtils.saveAsPng(bm, pngExportPath)) {
                    fileList.add(new File(pngExportPath));
                }
            }
        }
        return fileList;
    }

    /**
     * Delegates to forceStop. The builders call throwIfStopped between steps, so a stop takes
     * effect at those points.
     */
    @Override
    public final void requestStop() {
        forceStop();
    }

    public final void setCallback(ExportCallback listener) {
        this.callback = listener;
    }

    /**
     * A null outputType makes the switch throw NullPointerException, which is reported through
     * onFailed like any build failure.
     */
    @Override
    public void run() {
        try {
            DotNoteManager.setTraceEnabled(ExportTask.class.getName(), true);
            ArrayList<File> files = new ArrayList<File>();
            switch (this.outputType) {
                // The DNT file comes first in the list, followed by PNGs of the inputs that
                // buildDntFile may have extended.
                case DNT:
                    files.add(buildDntFile());
                    files.addAll(buildPngFiles());
                    break;

                case PNG:
                    files.addAll(buildPngFiles());
                    break;
            }

            if (callback != null) {
                // The total is the sum of File.length() over every returned file, in bytes.
                Iterator<File> iterator = files.iterator();
                long sum = 0;
                while (iterator.hasNext()) {
                    sum += iterator.next().length();
                }
                callback.onResult(files, sum, this.outputType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onFailed(e);
            }
        } finally {
            // onFinished reaches the callback only when a stop was requested, whether the build
            // succeeded or failed.
            if (callback != null && isStopRequested()) {
                callback.onFinished();
            }
            DotNoteManager.setTraceEnabled(ExportTask.class.getName(), false);
        }
    }
}
