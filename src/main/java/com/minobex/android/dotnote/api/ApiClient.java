package com.minobex.android.dotnote.api;

import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.model.DocumentImage;
import com.minobex.android.dotnote.model.DocumentPage;
import com.minobex.android.dotnote.model.Notebook;
import com.minobex.android.dotnote.model.NotebookStatus;
import com.minobex.util.HttpFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the notebook download server, whose base URL is PreferenceStore.getApiServerUrl().
 * Every request is a GET over HttpFetcher:
 * <pre>
 * /token                                 {"code":0,"access_token":"..."}
 * /notebook?token=&address=              {"code":0,"notebook":{document_info columns..., "pages":[{document_page_map columns}]}}
 * /image-info?token=&guid=&address=      {"code":0,"image":{document_image_data columns}}
 * /image?token=&guid=&address=           the PNG bytes (Content-Length set)
 * </pre>
 * An error is answered as {"code":n,"message":"..."} with n != 0 (for /image with a JSON content
 * type) and thrown as ApiException. The token is kept by PreferenceStore for 50 minutes.
 */
public final class ApiClient {

	private final PreferenceStore preferences;
	private final HttpFetcher fetcher = new HttpFetcher();
	private DownloadListener listener;
	/**
	 * Volatile because the worker reads it while cancel may set it from another thread. Once set
	 * it is never cleared, so every later request fails with -101.
	 */
	private volatile boolean cancelled = false;

	public ApiClient(Context context) {
		preferences = PreferenceStore.getInstance(context);
	}

	public final void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Aborts the pending request; the worker then fails with "aborted" or code -101.
	 */
	public final void cancel() {
		cancelled = true;
		// The flag stops requests not yet sent and the download loop; abort is for the request in
		// progress.
		fetcher.abort();
	}

	public final void clearTokenCache() {
		preferences.clearAccessToken();
	}

	/**
	 * Asks the server for a new token when none is kept or the kept one has expired.
	 */
	public final void ensureAccessToken() throws Exception {
		// The kept token is reused only if it is non-empty and its expiry time, in milliseconds,
		// is still ahead of now.
		if (!TextUtils.isEmpty(preferences.getAccessToken()) && preferences.getAccessTokenExpireTime() > new Date().getTime())
			return;
		// The token call sends no parameters; a non-zero code throws before anything is saved.
		JSONObject json = request("token");
		preferences.saveAccessToken(json.getString("access_token"));
	}

	/**
	 * The notebook holding the page address, as a document_info record with its page map; null
	 * when the answer holds none.
	 */
	public final Notebook getDocumentInfo(Notebook fileInfo, long address) throws Exception {
		// token() sends whatever token is kept, so ensureAccessToken has to run first.
		JSONObject json = request("notebook", token(), new BasicNameValuePair("address", Long.toString(address)));
		JSONObject o = json.optJSONObject("notebook");
		if (o == null)
			return null;
		Notebook notebook = new Notebook();
		notebook.contentId = o.optInt("Content_Id");
		notebook.title = o.optString("Content_Name");
		notebook.fileName = o.optString("File_Name");
		notebook.fileGuid = o.optString("File_Guid");
		notebook.version = o.optString("Version");
		notebook.type = o.optString("Type");
		notebook.pageWidth = o.optInt("Page_Width");
		notebook.pageHeight = o.optInt("Page_Height");
		notebook.pageCount = o.optInt("Page_Count");
		notebook.printMarginX = o.optInt("Print_Margin_X");
		notebook.printMarginY = o.optInt("Print_Margin_Y");
		notebook.licenseAddress = o.optString("License_Address");
		notebook.startAddress = o.optString("Start_Address");
		notebook.stopAddress = o.optString("Stop_Address");
		notebook.startAddress64 = o.optLong("Start_Address64");
		notebook.stopAddress64 = o.optLong("Stop_Address64");
		notebook.startOffset = o.optInt("Start_Offset");
		notebook.stopOffset = o.optInt("Stop_Offset");
		// A missing State falls back to code 1.
		notebook.status = NotebookStatus.fromCode(o.optInt("State", 1));
		JSONArray pages = o.optJSONArray("pages");
		// A missing pages array leaves the notebook with no pages rather than failing.
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject p = pages.getJSONObject(i);
			DocumentPage page = new DocumentPage();
			page.pageAddress = p.optString("Page_Address");
			page.pageAddress64 = p.optLong("Page_Address64");
			page.pageNumber = p.optInt("Page_Number");
			page.displayNumber = p.optInt("Page_Display_Number");
			// Pages are keyed by pageAddress64, which is 0 when the field is missing from the
			// answer.
			notebook.putPage(page.pageAddress64, page);
		}
		return notebook;
	}

	/**
	 * The background image record of the page, as a document_image_data row without its path;
	 * null when the answer holds none.
	 */
	public final DocumentImage getImageInfo(Notebook notebook, long address) throws Exception {
		JSONObject json = request("image-info", token(), new BasicNameValuePair("guid", notebook.fileGuid),
				new BasicNameValuePair("address", Long.toString(address)));
		JSONObject o = json.optJSONObject("image");
		if (o == null)
			return null;
		DocumentImage image = new DocumentImage();
		// The id comes from the local notebook record, not from the answer.
		image.notebookId = notebook.id;
		image.pageAddress = o.optString("Page_Address");
		// Falls back to the requested address when the answer omits Page_Address64.
		image.pageAddress64 = o.optLong("Page_Address64", address);
		image.width = o.optInt("Image_Width");
		image.height = o.optInt("Image_Height");
		image.pageNumber = o.optInt("Page_Number");
		image.displayNumber = o.optInt("Display_Number");
		return image;
	}

	/**
	 * Saves the page image at path, reporting the total size and then the bytes read.
	 */
	public final void downloadImage(Notebook notebook, long address, String path) throws Exception {
		HttpEntity entity = fetch("image", token(), new BasicNameValuePair("guid", notebook.fileGuid),
				new BasicNameValuePair("address", Long.toString(address)));
		// A JSON body means an error came back instead of the image. check throws its code, and an
		// answer with code 0 still fails as "no image".
		if (entity.getContentType() != null && entity.getContentType().getValue().contains("json")) {
			check(new JSONObject(EntityUtils.toString(entity, "UTF-8")));
			throw new ApiException(-1, "no image");
		}
		if (listener != null)
			listener.onTotalSize(entity.getContentLength());
		File file = new File(path);
		// The parent folders are created before the file is opened for writing.
		file.getParentFile().mkdirs();
		InputStream in = entity.getContent();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long read = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked after each read, so a cancel stops the copy at the next buffer and
				// leaves the partly written file in place.
				if (cancelled)
					throw new ApiException(-101, "cancelled");
				out.write(buffer, 0, n);
				read += n;
				if (listener != null)
					listener.onProgress(read);
			}
		} catch (InterruptedIOException e) {
			throw new ApiException(-100, "timeout");
		} finally {
			// Both streams are closed on success, on timeout and on cancel alike.
			out.close();
			in.close();
		}
	}

	private NameValuePair token() {
		return new BasicNameValuePair("token", preferences.getAccessToken());
	}

	private JSONObject request(String path, NameValuePair... pairs) throws Exception {
		HttpEntity entity = fetch(path, pairs);
		try {
			return check(new JSONObject(EntityUtils.toString(entity, "UTF-8")));
		} catch (InterruptedIOException e) {
			throw new ApiException(-100, "timeout");
		}
	}

	private HttpEntity fetch(String path, NameValuePair... pairs) throws Exception {
		if (cancelled)
			throw new ApiException(-101, "cancelled");
		// Trailing slashes are stripped, e.g. a base ending in "//" loses both before "/token" is
		// appended.
		String base = preferences.getApiServerUrl().replaceAll("/+$", "");
		try {
			return fetcher.fetchEntity(base + "/" + path, pairs);
		} catch (InterruptedIOException e) {
			// Connect and read timeouts (ConnectTimeoutException, SocketTimeoutException).
			throw new ApiException(-100, "timeout");
		}
	}

	private static JSONObject check(JSONObject json) throws ApiException {
		// A missing code counts as success, so an answer without one passes.
		int code = json.optInt("code", 0);
		if (code != 0)
			throw new ApiException(code, json.optString("message"));
		return json;
	}
}
