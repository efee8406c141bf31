/*
 * File filter for a document browser that accepts directories whose names do not start with a dot,
 * and files ending in one of three document extensions.
 */
package com.minobex.android.dotnote.activity;

import java.io.File;
import java.io.FileFilter;

final class DocumentFileFilter implements FileFilter {
	final BaseActivity activity;
	DocumentFileFilter(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean accept(File pathname) {
		boolean result = false;

		// The checks are case-sensitive and name-based, so a directory named ".cache" is rejected
		// and a file "a.DNT" is rejected while "a.dnt" passes.
		if (pathname.isDirectory() && pathname.getName().startsWith(".") == false) {
			result = true;
		} else if (pathname.isFile() && (pathname.getName().endsWith(".pgc") || pathname.getName().endsWith(".tgc") || pathname.getName().endsWith(".dnt") )) {
			result = true;
		}
		
		return result;
	}
}
