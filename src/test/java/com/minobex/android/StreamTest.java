package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.android.dotnote.activity.StreamingViewerActivity;
import com.minobex.android.dotnote.model.PageData;
import com.minobex.document.DocumentLoader;
import com.minobex.stubs.StandInPen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The pen's live stream: the viewer opens and draws, the hang-up saves the page and opens it. */
public class StreamTest extends AppTestCase {
	@Test
	public void streamedStrokesAreShownAndSavedOnHangUp() throws Exception {
		startApp();
		StandInPen pen = pen(false);
		StreamingViewerActivity viewer = streamStrokes(pen);
		pen.hangUp();
		waitFor("the viewer to close", viewer::isFinishing);
		MyBoxViewerActivity page = follow(MyBoxViewerActivity.class);
		// The viewer's page record is the private field currentPage2, read by reflection; its
		// address and file path show what the hang-up saved.
		PageData stored = ReflectionHelpers.getField(page, "currentPage2");
		assertEquals(0x2002, stored.pageAddress64);
		assertEquals("[2, 1]", points(DocumentLoader.loadFile(stored.filePath).getAllStrokes()));
		assertTrue(texts(page.getWindow().getDecorView()).contains("Unsaved pages||[1/1]"));
		ListView list = follow(MyBoxActivity.class).findViewById(R.id.lv_my_box);
		assertTrue(texts(list).contains("AAB-AAA-AAB-D7|Unsaved pages (1)"));
	}

	@Test
	public void aViewerRestoredFromASavedStateIsSetUp() {
		startApp();
		// recreate() tears down the set-up viewer and builds a new one from its saved instance
		// state.
		StreamingViewerActivity viewer = Robolectric.buildActivity(StreamingViewerActivity.class).setup().recreate().get();
		assertTrue(texts(viewer.getWindow().getDecorView()).contains(viewer.getString(R.string.VIEW_TITLE_STREAMING)));
	}
}
