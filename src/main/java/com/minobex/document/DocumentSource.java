/*
 * Opens a pen-ink file as a page source. A name containing ".tgc" after its first character goes
 * to TgcReader, and any other name goes to PgcReader. A missing file, or an IOException while
 * opening, yields null.
 */
package com.minobex.document;

import com.minobex.document.ink.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class DocumentSource {
	public static DocumentSource open(File pgcFile) {
		DocumentSource newSource = null;
		if (pgcFile.exists()) {
			try {
				if (pgcFile.getName().indexOf(".tgc") > 0) {
					newSource = new TgcReader(new FileInputStream(pgcFile));
				} else {
					newSource = new PgcReader(new FileInputStream(pgcFile), null);
				}
			} catch (IOException error) {
			}
		}
		return newSource;
	}
	public abstract Page getPage(int pageIndex);
	public abstract int pageCount();
}
