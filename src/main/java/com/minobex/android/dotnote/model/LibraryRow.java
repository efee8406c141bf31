/*
 * Builds the library screen as JSON and turns that JSON back into row objects. buildLibraryJson
 * writes the device country, an inbox array of user note rows grouped under one header per pen,
 * and an outbox array of received-note rows counted by date range. parseRows reads both arrays
 * back, inbox first. Every row passes through buildRow, and the constructor reads the same six
 * keys, so the two must change together. Database helpers are created on each call, and no state
 * is kept between calls.
 */
package com.minobex.android.dotnote.model;

import android.content.Context;
import android.text.TextUtils;

import com.minobex.android.R;
import com.minobex.android.dotnote.ViewMode;
import com.minobex.android.dotnote.database.DateRange;
import com.minobex.android.dotnote.database.DocumentDataDao;
import com.minobex.android.dotnote.database.OutboxDb;
import com.minobex.android.dotnote.database.PageDb;
import com.minobex.android.dotnote.database.PenInfoDb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LibraryRow {

	/**
	 * Holds a day offset for received-note rows, the pen id for temporary-page rows, the document
	 * id for document rows, and 0 otherwise.
	 */
	public int value;
	public String text;
	public IconType iconType;
	public RowType rowType;
	public ViewMode itemType;
	/**
	 * True only on rows built with a positive count; header and placeholder rows carry false.
	 */
	public boolean selected = false;

	/**
	 * A missing key throws JSONException, and an unknown row or icon code throws
	 * IndexOutOfBoundsException, so one bad row aborts the whole parse.
	 */
	private LibraryRow(final JSONObject object) throws JSONException {
		this.rowType = RowType.fromCode(object.getInt("KEY_ROW_TYPE"));
		this.iconType = IconType.fromCode(object.getInt("KEY_ICON_TYPE"));
		this.itemType = ViewMode.fromCode(object.getInt("KEY_ITEM_TYPE"));
		this.text = object.getString("KEY_TEXT");
		this.value = object.getInt("KEY_VALUE");
		this.selected = object.getBoolean("KEY_IS_SELECTED");
	}

	/**
	 * Returns inbox rows followed by outbox rows, each in array order; org.json's getJSONArray
	 * throws when a key is absent, so both keys must be present.
	 */
	public final static ArrayList parseRows(final JSONObject jsonData) throws JSONException {
		final ArrayList<LibraryRow> rows = new ArrayList();
		final JSONArray inbox = jsonData.getJSONArray("KEY_IN_BOX");
		if (inbox != null) {
			for (int i = 0; i < inbox.length(); i++) {
				rows.add(new LibraryRow(inbox.getJSONObject(i)));
			}
		}
		final JSONArray outbox = jsonData.getJSONArray("KEY_OUT_BOX");
		if (outbox != null) {
			for (int i = 0; i < outbox.length(); i++) {
				rows.add(new LibraryRow(outbox.getJSONObject(i)));
			}
		}
		return rows;
	}

	public final static JSONObject buildLibraryJson(final Context context) throws JSONException {
		final JSONObject libraryJson = new JSONObject();
		final String country = context.getResources().getConfiguration().locale.getCountry();
		libraryJson.put("KEY_COUNTRY", country);
		libraryJson.put("KEY_IN_BOX", buildUserNoteRows(context));
		final JSONArray receivedJson = new JSONArray();
		// The received section always starts with its header, whatever the counts.
		receivedJson.put(buildHeaderRow(RowType.Header, context.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_HEADER)));
		final OutboxDb outboxDb = new OutboxDb(context);
		final int outboxToday = outboxDb.countByRange(DateRange.Today);
		final int outboxLast7 = outboxDb.countByRange(DateRange.LastAWeek);
		final int outboxLast30 = outboxDb.countByRange(DateRange.LastAMonth);
		final int outboxOlder = outboxDb.countByRange(DateRange.Old);
		// If every count is zero, the section gets one empty-state item and a description row
		// instead.
		if (outboxToday > 0 || outboxLast7 > 0 || outboxLast30 > 0 || outboxOlder > 0) {
			if (outboxToday > 0) {
				// The label is the resource text followed by the count, so 4 notes today gives
				// text ending in " (4)"; value 0 marks today, and selected is true because the
				// guard ensures a positive count.
				receivedJson.put(buildRow(RowType.Item, IconType.Normal, ViewMode.OutBoxToday,
						String.format("%s (%d)", context.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_TODAY), outboxToday), 0,
						outboxToday > 0));
			}
			if (outboxLast7 > 0) {
				receivedJson.put(buildRow(RowType.Item, IconType.Normal, ViewMode.OutBoxRecent7,
						String.format("%s (%d)", context.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_7), outboxLast7), -7,
						outboxLast7 > 0));
			}
			if (outboxLast30 > 0) {
				receivedJson.put(buildRow(RowType.Item, IconType.Normal, ViewMode.OutBoxRecent30,
						String.format("%s (%d)", context.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_LAST_30), outboxLast30), -30,
						outboxLast30 > 0));
			}
			if (outboxOlder > 0) {
				// The older range also stores -30, so only itemType tells it apart from the
				// last-month row.
				receivedJson.put(buildRow(RowType.Item, IconType.Normal, ViewMode.OutBoxOld,
						String.format("%s (%d)", context.getString(R.string.VIEW_TITLE_RECEIVED_NOTE_OLDER), outboxOlder), -30,
						outboxOlder > 0));
			}
		}
		else {
			receivedJson.put(buildItemRow(IconType.Normal, context.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_EMPTY)));
			receivedJson.put(buildHeaderRow(RowType.Desc_1, context.getString(R.string.VIEW_LIBRARY_RECEIVE_NOTE_EMPTY_DESC)));
		}
		libraryJson.put("KEY_OUT_BOX", receivedJson);
		return libraryJson;
	}

	/**
	 * Builds an Item row with no view mode, value 0 and not selected, used for empty-state
	 * placeholders.
	 */
	private static JSONObject buildItemRow(final IconType iconType, final String text) throws JSONException {
		return buildRow(RowType.Item, iconType, ViewMode.None, text, 0, false);
	}

	/**
	 * This is the only writer of the six row keys; the codes come from the enums, so the
	 * constructor must be able to decode them.
	 */
	private static JSONObject buildRow(final RowType rowType, final IconType iconType, final ViewMode viewType,
			final String text, final int value, final boolean selected) throws JSONException {
		final JSONObject object = new JSONObject();
		object.put("KEY_ROW_TYPE", rowType.getCode());
		object.put("KEY_ICON_TYPE", iconType.getCode());
		object.put("KEY_ITEM_TYPE", viewType.toCode());
		object.put("KEY_TEXT", text);
		object.put("KEY_VALUE", value);
		object.put("KEY_IS_SELECTED", selected);
		return object;
	}

	/**
	 * Header and description rows share this form: no icon, no view mode and value 0.
	 */
	private static JSONObject buildHeaderRow(final RowType rowType, final String text) throws JSONException {
		return buildRow(rowType, IconType.None, ViewMode.None, text, 0, false);
	}

	/**
	 * Pens are listed newest first. The pen whose 64-bit serial is 2 is appended last, under a
	 * localized name, only when it has documents. Each pen then yields a header, an optional
	 * temporary-pages row, one row per document, and a description when it has neither.
	 */
	private static JSONArray buildUserNoteRows(final Context context) throws JSONException {
		final PenInfoDb penInfoDb = new PenInfoDb(context);
		final DocumentDataDao docDb = new DocumentDataDao(context);
		final PageDb pageDb = new PageDb(context);
		ArrayList<PenInfo> pens = penInfoDb.listPensSorted("Create_Date DESC");
		final PenInfo annotatePen = penInfoDb.findPenBySerial64(2L);
		if (annotatePen != null) {
			// Only documents qualify this pen; temporary pages are not checked here.
			final List<NoteFile> files = docDb.listByPen(annotatePen.id, "state asc, create_date desc");
			if (files != null && files.size() > 0) {
				// Overwriting the name makes its header show the localized label.
				annotatePen.name = context.getString(R.string.MSG_ANNOTATE_NOTE);
				// listPensSorted may return null, so a list is created to hold the extra pen.
				if (pens == null) {
					pens = new ArrayList<PenInfo>();
				}
				pens.add(annotatePen);
			}
		}
		final JSONArray inboxJson = new JSONArray();
		// With no pens at all, a header, an empty item and a pen description replace the per-pen
		// sections.
		if (pens == null || pens.size() <= 0) {
			inboxJson.put(buildHeaderRow(RowType.Header, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_HEADER)));
			inboxJson.put(buildItemRow(IconType.Normal, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_EMPTY)));
			inboxJson.put(buildHeaderRow(RowType.Desc_1, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_PEN_EMPTY_DESC)));
		}
		else {
			for (final PenInfo pen : pens) {
				// The header uses serial when the pen has no name.
				inboxJson.put(buildHeaderRow(RowType.Header, TextUtils.isEmpty(pen.name) ? pen.serial : pen.name));
				final int tempPages = pageDb.countTemporaryPages(pen.id);
				if (tempPages > 0) {
					// The value here is the pen id, not a document id.
					inboxJson.put(buildRow(RowType.Item, IconType.Temp, ViewMode.TempPages,
							String.format("%s (%d)", context.getString(R.string.MSG_TEMPORARY_NOTE), tempPages), pen.id,
							tempPages > 0));
				}
				final List<NoteFile> docs = docDb.listByPen(pen.id, "state asc, create_date desc");
				if (docs != null && docs.size() > 0) {
					for (final NoteFile doc : docs) {
						IconType iconType = IconType.None;
						ViewMode viewType = ViewMode.None;
						// A null kind throws NullPointerException here; both backup kinds share
						// the Backup icon and differ only in view mode.
						switch (doc.kind) {
						case Normal:
							iconType = IconType.Normal;
							viewType = ViewMode.Document;
							break;
						case Backup:
							iconType = IconType.Backup;
							viewType = ViewMode.DocumentBackup;
							break;
						case Annotate:
							iconType = IconType.Annotate;
							viewType = ViewMode.DocumentAnnotate;
							break;
						case AnnotateBackup:
							iconType = IconType.Backup;
							viewType = ViewMode.DocumentAnnotateBackup;
						}
						// A 12-page document named memo gives "memo (12)" and is selected; with 0
						// pages it gets "(0)" and false.
						final int docPages = pageDb.countPagesByDocument(doc.id);
						inboxJson.put(buildRow(RowType.Item, iconType, viewType,
								String.format("%s (%d)", doc.fileName, docPages), doc.id, docPages > 0));
					}
				}
				// The description is added only when the pen has neither documents nor temporary
				// pages.
				if ((docs == null || docs.size() <= 0) && tempPages == 0) {
					inboxJson.put(buildHeaderRow(RowType.Desc_2, context.getString(R.string.VIEW_LIBRARY_USER_NOTE_EMPTY_DESC)));
				}
			}
		}
		return inboxJson;
	}

}
