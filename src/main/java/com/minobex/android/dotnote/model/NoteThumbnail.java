/*
 * Makes and caches a small preview bitmap for one page of a received note. createPreview finds the
 * page's notebook and stored page image, and returns the cached PNG when it is no older than that
 * image. Otherwise it renders a new 110 by 110 bitmap, falling back to the page background, and
 * saves it to getPreviewPath. The path combines outbox id, page index and page address, so each
 * page has its own cache file.
 */
package com.minobex.android.dotnote.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minobex.android.base.BitmapUtils;
import com.minobex.android.dao.Row;
import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.database.DocumentImageDao;
import com.minobex.android.dotnote.database.DocumentInfoDao;
import com.minobex.android.dotnote.ui.ThumbnailRenderer;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.Page;

import java.io.File;
import java.util.Date;

public final class NoteThumbnail implements Row, Previewable {

	private int outboxId;
	private int pageIndex;
	private Notebook notebook;
	private Page page;

	public NoteThumbnail(final OutBoxThumbnail outboxFile, final Notebook notebook, final int pageIndex, final Page page) {
		this.outboxId = outboxFile.id;
		this.pageIndex = pageIndex;
		this.notebook = notebook;
		this.page = page;
	}

	@Override
	public final Bitmap createPreview(final Context context) {
		Bitmap preview = null;
		final DocumentInfoDao docInfoDao = new DocumentInfoDao(context);
		final DocumentImageDao docImageDao = new DocumentImageDao(context);
		// The section's version value is the key used to find the notebook; with no section there
		// is no notebook and no stored image.
		final DocumentInfo docInfo = page.getSection();
		Notebook nb = null;
		if (docInfo != null) {
			nb = docInfoDao.queryByGuid(docInfo.getVersion());
		}
		DocumentImage image = null;
		if (nb != null) {
			image = docImageDao.queryByDocumentAndAddress(nb, page.getPageAddress());
		}
		final File previewFile = new File(getPreviewPath());
		if (previewFile.exists()) {
			final Date previewDate = new Date(previewFile.lastModified());
			Date thumbnailDate = null;
			if (image != null) {
				final File thumbnailFile = new File(image.path);
				if (thumbnailFile.exists()) {
					thumbnailDate = new Date(thumbnailFile.lastModified());
				}
			}
			// The cache is reused only when the image file exists and is no newer than the cache:
			// image at 1000 ms and cache at 2000 ms loads the cache. Without an image file the
			// page is rendered again.
			if (thumbnailDate != null && thumbnailDate.compareTo(previewDate) <= 0) {
				preview = BitmapUtils.loadBitmap(previewFile);
				return preview;
			}
		}
		// With no stored page image, the page background file stands in if the page names one and
		// it exists; the renderer may receive null.
		if (image == null && !TextUtils.isEmpty(page.getBackground())) {
			final File bgFile = new File(page.getBackground());
			if (bgFile.exists()) {
				image = new DocumentImage();
				image.path = bgFile.getPath();
			}
		}
		final PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		// Renders with the notebook given at construction, not the one looked up above.
		preview = ThumbnailRenderer.renderThumbnail(notebook, page, image, preferenceStore.getPenColors(), 110, 110);
		if (preview != null) {
			BitmapUtils.saveAsPng(preview, getPreviewPath());
		}
		return preview;
	}

	@Override
	public final String getPreviewPath() {
		// Outbox id 5, page index 2 and address 77 give OutBoxAnnotatePage_5_2_77.png under the
		// cache directory.
		return String.format("%s/%s_%d_%d_%d.png", AppPaths.cacheDir, "OutBoxAnnotatePage", outboxId, pageIndex,
				page.getPageAddress());
	}

	@Override
	public final boolean needsRender() {
		return true;
	}

	public final Page getPage() {
		return page;
	}

}
