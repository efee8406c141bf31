/*
 * Holds shared constants: storage folders under external storage (the app data folder and its
 * subfolders), a sample audio path, three parsed UI colors and a bitmap config. All values are
 * computed once when the class loads, so the external storage location is read at that moment and
 * not on each use.
 */
package com.minobex.android.dotnote;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

public final class AppPaths {
	// 파일 경로 관련
	public static final String bluetoothDir = Environment.getExternalStorageDirectory() + "/bluetooth";
	public static final String appDir = Environment.getExternalStorageDirectory() + "/Android/data/com.minobex.android.dotnote";
	public static final String inBoxDir = appDir + "/InBox";
	public static final String outBoxDir = appDir + "/OutBox";
	public static final String backupDir = appDir + "/Backup";
	public static final String annotateDir = appDir + "/Annotate";
	public static final String resourceDir = appDir + "//Resource";
	public static final String cacheDir = appDir + "/Cache";
	public static final String tempDir = appDir + "/Temp";
	public static final String pgcDir = appDir + "/pgc";
	public static final String traceDir = appDir + "/Trace";
	/**
	 * Audio sits under InBox, not directly under appDir.
	 */
	public static final String audioDir = inBoxDir + "/Audio";
	
	public static final String sampleAudioPath = Environment.getExternalStorageDirectory() + "/Android/data/com.minobex.android.dotnote/Resource/Audio/sample.wma";
	
	public static final int colorGray = Color.parseColor("#747170");
	public static final int colorSilver = Color.parseColor("#C0C0C0");
	public static final int colorGreen = Color.parseColor("#A3BA94");
	
	/**
	 * ARGB_8888 uses 4 bytes per pixel and keeps full alpha.
	 */
	public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	
}
