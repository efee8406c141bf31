/*
 * Static helpers that decode image files into width-bounded bitmaps, write bitmaps to PNG files
 * and build preconfigured Paint objects. Every loadBitmap overload ends in decodeBitmap with a
 * target width of at most 1440 px. decodeBitmap reads the image bounds, derives a sample size from
 * the width ratio, then decodes, retrying with larger sample sizes after an OutOfMemoryError.
 * Decode failures return null and PNG write failures return false.
 */
package com.minobex.android.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.CrashReporter;
import com.minobex.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	private static BitmapUtils instance	= null;
	static Bitmap			lastBitmap		= null;

	public static Bitmap loadBitmap(File filePath) {
		return decodeBitmap(filePath, 1440, -1, AppPaths.bitmapConfig);
	}

	public static Bitmap loadBitmap(File filePath, int width) {
		return loadBitmap(filePath, width, AppPaths.bitmapConfig);
	}

	// size == -1 : sample size is derived from the width ratio
	private static Bitmap decodeBitmap(File filePath, int width, int size, Bitmap.Config config) {
		Bitmap bitmap = null; 
		File imageFile= filePath;
		
		// Only an OutOfMemoryError loops back. Each retry adds one to size, which is then used
		// directly as inSampleSize, and once size reaches 6 the loop stops with bitmap still null.
		while(true) {
			if(null==imageFile) 
				break;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inPreferredConfig = config;
				// The bounds-only pass fills outWidth without allocating pixels, so the stream is
				// reopened below for the real decode.
				options.inJustDecodeBounds = true;
	 			FileInputStream in = new FileInputStream(imageFile);
	 			BitmapFactory.decodeStream(in, null, options);
	 			in.close();
	 			float ratio = (float)options.outWidth / width;
	 			if( -1 == size) {
	 				// For width 1440: outWidth 1200 gives ratio 0.83 and sample 1; 2000 gives
	 				// 1.39, rounded to 1; 4000 gives 2.78, rounded to 3.
	 				if (Math.ceil(ratio) < 2) 
	 					options.inSampleSize = 1;
	 				else
	 					options.inSampleSize = Math.round(ratio);
	 			}
	 			else 
	 				options.inSampleSize = size;
	 			options.inJustDecodeBounds = false;
	 			in = new FileInputStream(imageFile);
	 			bitmap = BitmapFactory.decodeStream(in, null, options);
	 			in.close();
				break;
			}
			catch(OutOfMemoryError e) {
				if(size != 6) {
					System.gc();
					AppLog.logErrorFormatWithClass(BitmapUtils.class.getClass(), "GetBitmap OutOfMemoryError Retry, inSampleSize : %d", size);
					size = size + 1;
				}
				else
					break;
			}
			catch(Exception e) {
				// Other failures, such as a missing file, are logged and recorded, and bitmap
				// stays null.
				e.printStackTrace();
				CrashReporter.saveStackTrace(e);
				break;
			}
		} 
		
		return bitmap; 
	}

	public static Bitmap loadBitmap(File filePath, int width, Bitmap.Config config) {
		if(width > 1440)
			width = 1440;
		return decodeBitmap(filePath, width, -1, config);
	}	
		
	public static Paint createFillPaint() {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		return paint;
	}

	public static boolean saveAsPng(Bitmap bitmap, String filePath) {
		boolean result = true;
		// PNG is lossless, so this quality value is ignored.
		int quality = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}

		// result turns false only when opening or writing the file throws an IOException, and by
		// then any existing file has already been deleted.
		try {
			FileOutputStream fos = new FileOutputStream(file);

			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			AppLog.logInfoFormat("SaveBitmap2PNG : %s", file.getPath());
		} catch (IOException e) {
			AppLog.logErrorFormat(e.getMessage());
			result = false;
		}
		return result;
	}

	public static Paint createStrokePaint() {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin( Paint.Join.ROUND);
		paint.setStrokeCap( Paint.Cap.ROUND);
		paint.setStrokeWidth(1f);
		// Rounds sharp corners where path segments meet, with a radius of 10.
		paint.setPathEffect(new CornerPathEffect(10));	
		paint.setColor(Color.BLACK);
		
		return paint;
	}

}
