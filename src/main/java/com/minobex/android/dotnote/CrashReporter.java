/*
 * Records uncaught exceptions as trace files and later uploads them as form posts. install fills
 * DeviceInfo, keeps the application context and sets a CrashReporter as the default handler. On a
 * crash, uncaughtException writes the trace through saveStackTrace, then passes the exception on
 * to the handler that was default when the reporter was created. On a later run, hasStackTraces
 * checks for .stacktrace files and submitStackTraces posts each one to the URL from
 * PreferenceStore, which needs install to have set appContext first.
 */
package com.minobex.android.dotnote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.minobex.util.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 프로그램 이상 종료 로그를 해석해서 서버로 자동 전송하는 시스템 구현
 */

public final class CrashReporter implements UncaughtExceptionHandler {

	/**
	 * The handler that was default at construction; every crash is handed on to it after the trace
	 * is saved.
	 */
	private UncaughtExceptionHandler defaultHandler;
	/**
	 * Set by install; submitStackTraces needs it to read the report URL.
	 */
	private static Context appContext;
	
	public CrashReporter() {
		
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	/**
	 * Writes three header lines, then the stack trace, into a file named from packageVersion plus
	 * the current millis.
	 */
	public static void saveStackTrace(Throwable e) {
		
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		
		// Example: version 1.0 and millis 12345 give the file 1.012345.stacktrace in traceDir.
		final Long now = new Date().getTime();
		final String time = Long.toString(now);
		final String fileName = new StringBuilder().append(DeviceInfo.packageVersion).append(time).toString();
		final String filePath = new StringBuilder().append(AppPaths.traceDir).append("/").append(fileName).append(".stacktrace").toString();

		File dir = new File(AppPaths.traceDir);
		
		// mkdir creates only the last folder, so appDir, the parent of traceDir, must already
		// exist.
		if(!dir.exists()){
			dir.mkdir();
		}
			
		// Any failure while writing is caught and dropped, and no error is reported.
		try {
			
			AppLog.logWtfFormatWithClass(UncaughtExceptionHandler.class, "Writing unhandled exception to: %s", filePath);
			
			final BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			
			writer.write(new StringBuilder().append(DeviceInfo.packageVersion).append("\n").toString());
			writer.write(new StringBuilder().append(DeviceInfo.androidVersion).append("\n").toString());
			writer.write(new StringBuilder().append(DeviceInfo.phoneModel).append("\n").toString());
			
			writer.write(result.toString());
			writer.flush();
			writer.close();
			
		} catch (Exception e2) {
			
		}
	}

	public static boolean hasStackTraces() {
		
    	// True only when the trace folder lists at least one .stacktrace file; a null listing
    	// counts as none.
    	String[] list = listStackTraceFiles();
        if (list != null && list.length > 0) {
            return true;
        }
        return false;
	}
	
	public static boolean install(Context context) {
		
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		
		try {
			
			// If the package lookup fails, DeviceInfo keeps whatever values it already had, and
			// install still returns true.
			info = manager.getPackageInfo(context.getPackageName(), 0);
			
			// The header written by saveStackTrace is versionName, RELEASE, MODEL, in the order
			// submitStackTraces reads back.
			DeviceInfo.packageVersion = info.versionName;
			DeviceInfo.packageName = info.packageName;
			DeviceInfo.phoneModel = Build.MODEL;
			DeviceInfo.androidVersion = Build.VERSION.RELEASE;
			
		} catch (NameNotFoundException e) {
			
			e.printStackTrace();
		}
		
		appContext = context.getApplicationContext();
		// Installed once per process: a second activity would otherwise chain another handler.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		
		return true;
	}
	
	public static void submitStackTraces() {
		
        String[] list = listStackTraceFiles();
        try {
            if (list != null && list.length > 0) {
                
            	// Files are posted one by one in listing order; an exception stops the loop, yet
            	// the finally block below still deletes every listed file.
            	for (String trace : list) {
                	String filePath = new StringBuilder().append(AppPaths.traceDir).append("/").append(trace).toString();
                    StringBuilder contents = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath));
                    String line = null;
                    String packageVersion = null;
                    String androidVersion = null;
                    String phoneModel = null;
                    
                    // The first three lines are taken as header fields; every later line,
                    // including empty ones, goes into the stack trace.
                    while ((line = bufferedReader.readLine()) != null) {
                    	
                    	if (packageVersion == null) {
                    		packageVersion = line;
                    		continue;
						}
                    	else if (androidVersion == null) {
                    		androidVersion = line;
                    		continue;
						}
                    	else if (phoneModel == null) {
                    		phoneModel = line;
                    		continue;
						}
                    	
                        contents.append(line);
                        contents.append(System.getProperty("line.separator"));
                    }
                    
                    bufferedReader.close();
                    
                    String stackTrace = contents.toString();
                    
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // A new client is made for each file, and the response is not read, so any
                    // HTTP status counts as sent.
                    HttpPost httpPost = new HttpPost(PreferenceStore.getInstance(appContext).getCrashReportUrl());
                    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
                    // package_name comes from the current install, while version, model and
                    // Android release come from the file header, that is, from the run that
                    // crashed.
                    nvps.add(new BasicNameValuePair("package_name", DeviceInfo.packageName));
                    nvps.add(new BasicNameValuePair("package_version", packageVersion));
                    nvps.add(new BasicNameValuePair("phone_model", phoneModel));
                    nvps.add(new BasicNameValuePair("android_version", androidVersion));
                    nvps.add(new BasicNameValuePair("stacktrace", stackTrace));
                    httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
                    httpClient.execute(httpPost);
                }
            }
            
        } catch (Exception e) {
        	
            e.printStackTrace();
        } finally {
        	// Trace files are removed whether or not the upload succeeded
        	try {
        		for (String trace : list) {
        			String filePath = new StringBuilder().append(AppPaths.traceDir).append("/").append(trace).toString();
        			File fileDelete = new File(filePath);
        			if (fileDelete.exists()) {
        				fileDelete.delete();
        			}
        		}
        	} catch (Exception e) {
        		
        		e.printStackTrace();
        	}
        }
    }
	
	/**
	 * Deletes every trace file without uploading it.
	 */
	public static void clearStackTraces() {
		
		String[] list = listStackTraceFiles();
		
        try {
        	
        	for (String trace : list) {
        		String filePath = new StringBuilder().append(AppPaths.traceDir).append("/").append(trace).toString();
        		File fileDelete = new File(filePath);
        		if (fileDelete.exists()) {
            		fileDelete.delete();
            	}
        	}
        	
		} catch (Exception e) {

        	e.printStackTrace();
		}
	}
	
    /**
     * The folder is made first so that it exists; File.list returns null when the path is not a
     * readable directory, which is why callers check for null.
     */
    private static String[] listStackTraceFiles() {
    	
        File dir = new File(AppPaths.traceDir);
        dir.mkdir();
        
        return dir.list(new StackTraceFilter());
    }
    
	/**
	 * The trace is written first, so it is on disk before the previous handler runs.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		saveStackTrace(ex);
		
		defaultHandler.uncaughtException(thread, ex);
	}
}
