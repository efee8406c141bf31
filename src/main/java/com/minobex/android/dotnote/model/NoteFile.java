/*
 * Holds one note document record with its pen, notebook, kind and dates, plus copying, labelling
 * and kind checks.
 */
package com.minobex.android.dotnote.model;

import android.content.Context;

import com.minobex.android.R;
import com.minobex.android.dao.Row;
import com.minobex.util.DateTimeUtils;

import java.util.Date;

public final class NoteFile implements Row {

	public int id;
	public String fileName;
	public int penId;
	public int notebookId;
	public NoteKind kind;
	public Date createDate;
	public Date updateDate;

	public NoteFile() {
	}

	/**
	 * Fields are assigned one by one, so both objects share the same Date instances.
	 */
	public NoteFile(final NoteFile copy) {
		this.id = copy.id;
		this.fileName = copy.fileName;
		this.penId = copy.penId;
		this.notebookId = copy.notebookId;
		this.kind = copy.kind;
		this.createDate = copy.createDate;
		this.updateDate = copy.updateDate;
	}

	/**
	 * A null file gives null; otherwise "memo.sym" becomes "[archive text] memo (time)", where the
	 * time text comes from DateTimeUtils in yyyy.MM.dd_HHmm form.
	 */
	public final static String buildLabel(final Context context, final NoteFile file) {
		return file != null ? String.format("[%s] %s (%s)", context.getString(R.string.MSG_BTN_ARCHIVE),
				file.fileName.replace(".sym", ""), DateTimeUtils.formatWithPattern("yyyy.MM.dd_HHmm")) : null;
	}

	/**
	 * A null kind throws NullPointerException.
	 */
	public final boolean isBackup() {
		switch (kind) {
		case Backup:
		case AnnotateBackup:
			return true;
		default:
			return false;
		}
	}

	/**
	 * AnnotateBackup gives false here.
	 */
	public final boolean isAnnotated() {
		return kind == NoteKind.Annotate;
	}

}
