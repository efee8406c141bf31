/*
 * Accepts only file names ending in .stacktrace, as saveStackTrace writes them.
 */
package com.minobex.android.dotnote;

import java.io.File;
import java.io.FilenameFilter;

final class StackTraceFilter implements FilenameFilter {
	
    public boolean accept(File dir, String name) {
        return name.endsWith(".stacktrace");
    }
}
