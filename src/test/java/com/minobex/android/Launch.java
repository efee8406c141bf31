package com.minobex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minobex.android.dotnote.activity.MainActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): starts the app under Robolectric from MainActivity, follows the
 * service and the screens it starts itself up to the library, and for each screen prints its
 * class and visible text and writes a PNG to target/screens.
 */
public class Launch extends AppTestCase {
	@Test
	public void start() throws Exception {
		// MainActivity is shown before the service is followed, as at a launch.
		show(Robolectric.buildActivity(MainActivity.class).setup().get());
		followService();
		MyBoxActivity library = follow(MyBoxActivity.class);
		waitFor("the library", () -> !library.isFinishing());
		show(library);
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// An exact 480×800 gives every view a size before its text is read and it is drawn. The
		// bitmap has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + activity.getClass().getName() + text);
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only visible views with non-empty text are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
