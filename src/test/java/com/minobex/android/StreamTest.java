package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.activity.StreamingViewerActivity;
import com.minobex.android.dotnote.model.PageThumbnail2;
import com.minobex.document.DocumentLoader;
import com.minobex.document.ink.Stroke;
import com.minobex.stubs.StandInPen;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The pen's live stream: the viewer opens and draws, the hang-up saves the page and opens it. */
public class StreamTest extends AppTestCase {
	@Test
	public void streamedStrokesAreShownAndSavedOnHangUp() throws Exception {
		startApp();
		StandInPen pen = new StandInPen(listening(false), "Pen 1", "00:11:22:33:44:55");
		pen.send(StandInPen.stream(SERIAL, 0x2002, STROKES));
		StreamingViewerActivity viewer = followWithSurface(app, StreamingViewerActivity.class);
		Object shown = ReflectionHelpers.getField(viewer, "pageCollector");
		waitFor("the viewer to hold both strokes", () -> points(ReflectionHelpers.getField(shown, "strokes")).equals("[2, 1]"));
		pen.hangUp();
		waitFor("the viewer to close", viewer::isFinishing);
		MyBoxViewerActivity page = followWithSurface(app, MyBoxViewerActivity.class);
		PageThumbnail2 stored = ReflectionHelpers.getField(page, "currentPage2");
		assertEquals(0x2002, stored.sortKey);
		assertEquals("[2, 1]", points(DocumentLoader.loadFile(stored.filePath).getAllStrokes()));
		assertTrue(texts(page.getWindow().getDecorView()).contains("Unsaved pages||[1/1]"));
		ListView list = follow(MyBoxActivity.class).findViewById(R.id.lv_my_box);
		assertTrue(texts(list).contains("AAB-AAA-AAB-D7|Unsaved pages (1)"));
	}

	/** The point count of each stroke that has points. */
	static String points(Object strokes) {
		List<Integer> counts = new java.util.ArrayList<>();
		if (strokes != null)
			for (Object stroke : (List<?>) strokes)
				if (((Stroke) stroke).getPointCount() > 0)
					counts.add(((Stroke) stroke).getPointCount());
		return counts.toString();
	}

	/** Follows the app's Intent to a screen with a stroke surface, made ready as the window would make it. */
	static <T extends Activity> T followWithSurface(Application app, Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor("an Intent for " + type.getSimpleName(), () -> {
			Intent next;
			while (started[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
					started[0] = next;
			return started[0] != null;
		});
		ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).create();
		SurfaceView surface = controller.get().findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
		}
		return controller.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
	}
}
