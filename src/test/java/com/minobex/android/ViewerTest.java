package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.database.AudioInfoDao;
import com.minobex.android.dotnote.model.PageAudio;
import com.minobex.android.dotnote.ui.AudioPlayer;
import com.minobex.android.dotnote.ui.CPlayControlView;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.android.dotnote.activity.MyBoxViewerActivity;
import com.minobex.archive.ZipArchiver;
import com.minobex.document.ink.Page;
import com.minobex.serialize.FileSerializer;
import com.minobex.serialize.StopFlag;
import com.minobex.stubs.StandInApiServer;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The page viewer: flip, play with audio, record, annotate and save, delete. */
public class ViewerTest extends AppTestCase {
	/** A finger drags from one point to another in five moves, the given milliseconds apart. */
	private static void swipe(MyBoxViewerActivity viewer, float x0, float y0, float x1, float y1, int millis) {
		// All events share the down time t, and move i lands at t + i * millis on the straight
		// line. With millis 10 the lift comes at 60 ms, and a fling from 50 to 250 covers 40 px
		// per move.
		long t = android.os.SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * millis, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
			// Idling after each move runs what the gesture handling posted before the next event
			// arrives.
			shadowOf(Looper.getMainLooper()).idle();
		}
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + 6 * millis, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void fling(MyBoxViewerActivity viewer, float from, float to) {
		// Half the screen's height, so the fling is level across the middle of the page.
		float y = viewer.getResources().getDisplayMetrics().heightPixels / 2f;
		swipe(viewer, from, y, to, y, 10);
	}

	@Test
	public void flipsPagesWrappingAtTheEnds() throws Exception {
		// DPAD left from the first page wraps to the last. A rightward fling from the last page
		// wraps forward to the first, and a leftward fling goes back again.
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001, 0x1002, 0x1003 }, 0);
		assertEquals(0x1001, currentId(viewer));
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitFor("the last page", () -> currentId(viewer) == 0x1003);
		assertTrue(texts(viewer.getWindow().getDecorView()).contains("[3/3]"));
		fling(viewer, 50, 250);
		waitFor("the first page again", () -> currentId(viewer) == 0x1001);
		fling(viewer, 250, 50);
		waitFor("the last page again", () -> currentId(viewer) == 0x1003);
	}

	/** A double tap zooms the page to twice its size; a drag then pans it, and the panned page is drawn again. */
	@Test
	public void zoomsByADoubleTapAndPans() throws Exception {
		// The canvas keeps the rules of the app's target SDK, as the system sets them when it starts the app.
		ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, app.getApplicationInfo().targetSdkVersion));
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001 }, 0);
		View surface = viewer.findViewById(R.id.PEN_STROKE_SURFACE_VIEW);
		long t = android.os.SystemClock.uptimeMillis();
		// Two taps at one point, 100 ms apart and each held 50 ms, make the double tap.
		for (int tap = 0; tap < 2; tap++) {
			viewer.dispatchTouchEvent(MotionEvent.obtain(t + tap * 100, t + tap * 100, MotionEvent.ACTION_DOWN, 160, 240, 0));
			viewer.dispatchTouchEvent(MotionEvent.obtain(t + tap * 100, t + tap * 100 + 50, MotionEvent.ACTION_UP, 160, 240, 0));
		}
		waitFor("the page redrawn at twice its size", () -> ReflectionHelpers.<Float>getField(surface, "redrawScale") == 2f);
		// The zoomed rectangle object is kept so that the redraw after the pan shows up as a
		// different object.
		Object zoomed = ReflectionHelpers.getField(surface, "redrawRect");
		// The app takes a drag only 100 ms of the wall clock after the zoom ends.
		Thread.sleep(150);
		// The main looper's clock is also moved on and its due tasks are run, so the work the zoom
		// posted is done before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		swipe(viewer, 160, 240, 120, 200, 10);
		waitFor("the panned page redrawn", () -> ReflectionHelpers.getField(surface, "redrawRect") != zoomed);
	}

	@Test
	public void pagesReceivedWhileTheViewerIsCoveredAreListedOnItsReturn() throws Exception {
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001, 0x1002 }, 0);
		// While the viewer is paused, a pen file with a third page arrives. On resume the viewer
		// counts three pages and stays open.
		pause(viewer);
		pushFromPen("more.pgc", StandInPen.pgc(SERIAL, new long[] { 0x1003 }, STROKES));
		resume(viewer);
		waitFor("the three pages", () -> (int) ReflectionHelpers.getField(viewer, "pageCount") == 3);
		assertFalse(viewer.isFinishing());
	}

	@Test
	public void deletesPagesUntilNoneIsLeft() throws Exception {
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001, 0x1002 }, 1);
		assertEquals(0x1002, currentId(viewer));
		File file = pageFile(viewer);
		assertTrue(file.exists());
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		answer("Delete this page?", DialogInterface.BUTTON_POSITIVE);
		// After the delete the viewer shows the next page, wrapping to 0x1001, and the counter
		// reads [1/1].
		waitFor("the next page, wrapping to the first", () -> currentId(viewer) == 0x1001 && texts(viewer.getWindow().getDecorView()).contains("[1/1]"));
		assertFalse(file.exists());
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		answer("Delete this page?", DialogInterface.BUTTON_POSITIVE);
		// Deleting the last page leaves for MyBoxActivity. The wait checks for an adapter before
		// it reads the list's texts.
		ListView list = follow(MyBoxActivity.class).findViewById(R.id.lv_my_box);
		waitFor("the library without temporary pages", () -> list.getAdapter() != null && texts(list).contains("Today"));
		assertFalse(texts(list).contains("Unsaved pages"));
	}

	/**
	 * The page becomes a note's page by the viewer's download, then is annotated into a new note
	 * "Marked" (menu Annotate, name prompt); returns the viewer on that annotation page.
	 */
	private MyBoxViewerActivity openAnnotationPage() throws Exception {
		startServer();
		MyBoxViewerActivity viewer = openViewer(new long[] { StandInApiServer.BOOK, StandInApiServer.BOOK + 1 }, 0);
		download(viewer);
		MyBoxViewerActivity note = follow(viewer, MyBoxViewerActivity.class);
		waitFor("the note's page", () -> shows(note, StandInApiServer.BOOK));
		shadowOf(note).clickMenuItem(R.id.menu_do_annotate);
		answer("Annotate this page?", DialogInterface.BUTTON_POSITIVE);
		enterName("Marked");
		return openPage(openNote(follow(note, MyBoxActivity.class), "Marked", 1), 0);
	}

	private static void draw(MyBoxViewerActivity viewer, float... xy) {
		long t = android.os.SystemClock.uptimeMillis();
		// Values come in x, y pairs. The first pair is the down, each later pair is a move at t +
		// i * 10 where i is its index in xy, and the last pair is repeated as the up at t + length
		// * 10. For eight values the moves come at 20, 40 and 60 ms and the up at 80 ms.
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			// Idling before each move lets what the previous event posted run first. A single pair
			// skips the loop and makes a tap.
			shadowOf(Looper.getMainLooper()).idle();
			viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		viewer.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	@Test
	public void annotatesByTouchAndSaves() throws Exception {
		MyBoxViewerActivity viewer = openAnnotationPage();
		View annotate = viewer.findViewById(R.id.BTN_ANNOTATE_IN_VIEWER);
		assertEquals(View.VISIBLE, annotate.getVisibility());
		annotate.performClick();
		// The path is taken before drawing so that the saved page can be reloaded from it.
		File file = pageFile(viewer);
		draw(viewer, 100, 300, 120, 310, 140, 330, 160, 340);
		waitFor("the stroke", () -> ReflectionHelpers.getField(viewer, "annotations") != null);
		viewer.findViewById(R.id.btn_title_right).performClick();
		answer("saved", DialogInterface.BUTTON_POSITIVE);
		// The reloaded file keeps the pen's group with SERIAL and adds one group with pen serial
		// 2. That group has one stroke whose four points are the four pairs drawn.
		Page saved = pageFile(file);
		assertEquals(2, saved.getStrokeListCount());
		assertEquals(SERIAL, saved.getStrokeGroup(0).penSerial);
		assertEquals(2, saved.getStrokeGroup(1).penSerial);
		assertEquals(1, saved.getStrokeGroup(1).getStrokeCount());
		assertEquals(4, saved.getStrokeGroup(1).getStroke(0).getPointCount());
	}

	/** The file of the page the viewer shows. */
	private static File pageFile(MyBoxViewerActivity viewer) {
		// The filePath field of the viewer's private page record currentPage2.
		return new File(ReflectionHelpers.<String>getField(ReflectionHelpers.getField(viewer, "currentPage2"), "filePath"));
	}

	/** A page file as the app reads it. */
	private static Page pageFile(File file) {
		Page page = new Page();
		assertTrue(FileSerializer.load(file, new StopFlag(), page));
		return page;
	}

	/** The microphone speaks a tone in real time; the player knows an MP3's length from its size at 64 kbps CBR. */
	private static void audioDevices() {
		// Each read fills size samples of a 440 Hz sine at 44100 samples a second with amplitude
		// 8000. The counter carries across reads, so the wave runs on. The read then sleeps as
		// long as the samples last, so 4410 samples take 100 ms. An interrupt ends the read with 0
		// samples.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long samples;

			@Override
			public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					pcm[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples++ / 44100));
				try {
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		// Duration in ms is the file's length divided by 8. At 64 kbps that is 8000 bytes a
		// second, so an 8000-byte file plays 1000 ms. A source matching no file in the audio
		// folder gets null.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (File file : new File(AppPaths.audioDir).listFiles())
				if (DataSource.toDataSource(file.getPath()).equals(source))
					return new ShadowMediaPlayer.MediaInfo((int) (file.length() / 8), 0);
			return null;
		});
	}

	/** On the annotation page, with the microphone and player stand-ins, annotation mode starts recording. */
	private MyBoxViewerActivity recording() throws Exception {
		MyBoxViewerActivity viewer = openAnnotationPage();
		audioDevices();
		viewer.findViewById(R.id.BTN_ANNOTATE_IN_VIEWER).performClick();
		viewer.findViewById(R.id.btn_record_start).performClick();
		return viewer;
	}

	@Test
	public void recordsAudioIntoSegmentsAndRows() throws Exception {
		MyBoxViewerActivity viewer = recording();
		File audio = new File(AppPaths.audioDir);
		assertTrue(texts(viewer.getWindow().getDecorView()).contains("Annotating with audio"));
		waitFor("a second recorded", () -> audio.listFiles().length == 1 && audio.listFiles()[0].length() > 8000);
		// Pausing and starting again begins a second file, a new segment.
		viewer.findViewById(R.id.btn_record_pause).performClick();
		viewer.findViewById(R.id.btn_record_start).performClick();
		waitFor("the second segment", () -> audio.listFiles().length == 2 && audio.listFiles()[1].length() > 0);
		viewer.findViewById(R.id.btn_record_stop).performClick();
		draw(viewer, 100, 300, 120, 310, 140, 330, 160, 340);
		waitFor("the stroke", () -> ReflectionHelpers.getField(viewer, "annotations") != null);
		int noteId = ReflectionHelpers.getField(ReflectionHelpers.getField(viewer, "currentPage2"), "id");
		long address = currentId(viewer);
		viewer.findViewById(R.id.btn_title_right).performClick();
		answer("saved", DialogInterface.BUTTON_POSITIVE);
		java.util.List<PageAudio> rows = new AudioInfoDao(app).findByPageData(noteId);
		// Sorted by start time, the two segment rows share one audioId, and the first ends no
		// later than the second starts.
		rows.sort((a, b) -> Long.compare(a.pageStartTime, b.pageStartTime));
		assertEquals(2, rows.size());
		assertEquals(rows.get(0).audioId, rows.get(1).audioId);
		assertTrue(rows.get(0).pageEndTime <= rows.get(1).pageStartTime);
		for (PageAudio row : rows) {
			File file = new File(audio, row.audioFilePath);
			byte[] head = java.nio.file.Files.readAllBytes(file.toPath());
			// The top eleven bits of an MPEG audio frame header are all ones: 0xFF in the first
			// byte and the 0xE0 bits of the second.
			assertEquals("an MPEG audio frame", 0xFFE0, ((head[0] & 0xFF) << 8 | (head[1] & 0xE0)));
			// The channel mode is the top two bits of the fourth header byte, and 11 means single
			// channel.
			assertEquals("mono", 0xC0, head[3] & 0xC0);
			assertEquals(file.length() / 8, row.playTime);
			assertEquals(address, row.address64);
		}
	}

	/** Whether the stroke surface's last frame shows a stroke drawn while recording (green). */
	private static boolean showsRecordedStroke(MyBoxViewerActivity viewer) {
		// Only exactly opaque 0xFF3BA730 pixels count, so blended edge pixels don't. The cast
		// holds only while Surfaces is the surface view's shadow.
		Bitmap frame = ((Surfaces) Shadow.extract(viewer.findViewById(R.id.PEN_STROKE_SURFACE_VIEW))).frame();
		for (int x = 0; x < frame.getWidth(); x++)
			for (int y = 0; y < frame.getHeight(); y++)
				if (frame.getPixel(x, y) == 0xFF3BA730)
					return true;
		return false;
	}

	/** Records a second on the annotation page with a stroke drawn half way, saves, and waits for the page to reload. */
	private MyBoxViewerActivity recordedPage() throws Exception {
		MyBoxViewerActivity viewer = recording();
		File audio = new File(AppPaths.audioDir);
		// The stroke is drawn after half a second of audio (over 4000 bytes), and recording runs
		// past a second before it stops and the page is saved.
		waitFor("half a second recorded", () -> audio.listFiles().length == 1 && audio.listFiles()[0].length() > 4000);
		draw(viewer, 100, 300, 120, 310, 140, 330, 160, 340);
		waitFor("a second recorded", () -> audio.listFiles()[0].length() > 8000);
		viewer.findViewById(R.id.btn_record_stop).performClick();
		viewer.findViewById(R.id.btn_title_right).performClick();
		// The adapter from before the save lets the wait see the reload: a new pageAdapter2, also
		// installed as pageAdapter, with pageLoaded true.
		Object before = ReflectionHelpers.getField(viewer, "pageAdapter2");
		answer("saved", DialogInterface.BUTTON_POSITIVE);
		waitFor("the page reloaded", () -> ReflectionHelpers.getField(viewer, "pageAdapter2") != before
				&& (Object) ReflectionHelpers.getField(viewer, "pageAdapter") == ReflectionHelpers.getField(viewer, "pageAdapter2")
				&& (Boolean) ReflectionHelpers.getField(viewer, "pageLoaded"));
		return viewer;
	}

	@Test
	public void playsStrokesWithTheirAudio() throws Exception {
		MyBoxViewerActivity viewer = recordedPage();
		File audio = new File(AppPaths.audioDir);
		assertTrue(showsRecordedStroke(viewer));
		CPlayControlView bar = ReflectionHelpers.getField(viewer, "playControl");
		viewer.findViewById(R.id.play_area_btn_play).performClick();
		waitFor("the audio playing", () -> AudioPlayer.isPlaying());
		// AudioPlayer keeps its MediaPlayer in a static field. Its data source is the first
		// recorded file.
		MediaPlayer player = ReflectionHelpers.getStaticField(AudioPlayer.class, "mediaPlayer");
		assertEquals(DataSource.toDataSource(audio.listFiles()[0].getPath()), shadowOf(player).getDataSource());
		// After a wall-clock second, the bar's position minus the player's gives the audio's start
		// on the page timeline. That start is positive, and the stroke drawn half way through
		// recording is not yet drawn.
		long frozen = System.currentTimeMillis() + 1000;
		waitFor("the strokes up to the audio's start", () -> System.currentTimeMillis() > frozen);
		long start = bar.getPosition() - player.getCurrentPosition();
		assertTrue(start > 0);
		assertFalse(showsRecordedStroke(viewer));
		// A second of looper time advances the player, and the bar follows it by the same offset
		// until the recorded stroke appears. Another 200 ms then runs the playback out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor("the strokes up to the audio's position", () -> bar.getPosition() == start + player.getCurrentPosition());
		waitFor("the stroke drawn while recording", () -> showsRecordedStroke(viewer));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		waitFor("the end of the playback", () -> viewer.findViewById(R.id.play_area_btn_play).getVisibility() == View.VISIBLE);
		assertFalse(AudioPlayer.isPlaying());
	}

	@Test
	public void playbackRefusesMenuActionsAndSeeksByTheBarAndByAStroke() throws Exception {
		MyBoxViewerActivity viewer = recordedPage();
		File file = pageFile(viewer);
		CPlayControlView bar = ReflectionHelpers.getField(viewer, "playControl");
		viewer.findViewById(R.id.play_area_btn_play).performClick();
		waitFor("the audio playing", () -> AudioPlayer.isPlaying());
		// While the audio plays, delete is refused with a notice and the file stays.
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		answer("Cannot delete now.", DialogInterface.BUTTON_POSITIVE);
		assertTrue(file.exists());
		SeekBar seek = viewer.findViewById(R.id.play_area_seekBar);
		SeekBar.OnSeekBarChangeListener user = shadowOf(seek).getOnSeekBarChangeListener();
		// Grabbing the seek bar pauses the audio. Letting go 100 ms before the end resumes from
		// that point, which is past the recorded stroke's time.
		user.onStartTrackingTouch(seek);
		assertFalse(AudioPlayer.isPlaying());
		int chosen = (int) bar.getDuration() - 100;
		seek.setProgress(chosen);
		user.onStopTrackingTouch(seek);
		waitFor("the playback going on from the chosen time", () -> AudioPlayer.isPlaying() && bar.getPosition() >= chosen);
		waitFor("the strokes up to the chosen time", () -> showsRecordedStroke(viewer));
		viewer.findViewById(R.id.play_area_btn_pause).performClick();
		waitFor("the playback paused", () -> !AudioPlayer.isPlaying());
		// Share is refused while paused. After stop, delete asks again, and the answer declines.
		shadowOf(viewer).clickMenuItem(R.id.menu_do_share);
		answer("Cannot share now.", DialogInterface.BUTTON_POSITIVE);
		viewer.findViewById(R.id.play_area_btn_stop).performClick();
		waitFor("the playback stopped", () -> viewer.findViewById(R.id.play_area_btn_play).getVisibility() == View.VISIBLE);
		shadowOf(viewer).clickMenuItem(R.id.menu_do_delete);
		answer("Delete this page?", DialogInterface.BUTTON_NEGATIVE);
		// A tap on a point of the recorded stroke seeks playback to that stroke's time, earlier
		// than the chosen one.
		draw(viewer, 140, 330);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitFor("the playback from the stroke's time", () -> AudioPlayer.isPlaying() && bar.getPosition() > 0);
		assertTrue(bar.getPosition() < chosen);
	}

	@Test
	public void annotationModeRecordFailsLeavesEmptyAndAsksBeforeLeaving() throws Exception {
		MyBoxViewerActivity viewer = openAnnotationPage();
		File file = pageFile(viewer);
		View annotate = viewer.findViewById(R.id.BTN_ANNOTATE_IN_VIEWER);
		annotate.performClick();
		File audio = new File(AppPaths.audioDir);
		// A plain file replaces the audio folder, so recording has nowhere to write and fails with
		// a toast.
		ZipArchiver.deleteFile(audio);
		assertTrue(audio.createNewFile());
		viewer.findViewById(R.id.btn_record_start).performClick();
		waitFor("the record error", () -> "Recording failed.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(viewer.findViewById(R.id.VIEW_RECORD_FRAME)).contains("Ready to record"));
		// Leaving annotation mode with nothing drawn writes nothing, and the file keeps one stroke
		// group.
		viewer.findViewById(R.id.btn_title_right).performClick();
		waitFor("the viewing mode", () -> annotate.getVisibility() == View.VISIBLE);
		assertEquals(1, pageFile(file).getStrokeListCount());
		annotate.performClick();
		draw(viewer, 100, 300, 120, 310, 140, 330);
		waitFor("the stroke", () -> ReflectionHelpers.getField(viewer, "annotations") != null);
		// The left title button with an unsaved stroke asks whether to save. Yes saves, and the
		// viewer closes with two groups in the file.
		viewer.findViewById(R.id.btn_title_left).performClick();
		answer("Save the annotation?", DialogInterface.BUTTON_POSITIVE);
		answer("saved", DialogInterface.BUTTON_POSITIVE);
		waitFor("the viewer to leave", () -> viewer.isFinishing());
		assertEquals(2, pageFile(file).getStrokeListCount());
	}

	@Test
	public void onlyAStrongSidewaysFlingFlipsAndTemporaryPagesHaveNoAnnotateButton() throws Exception {
		// Opened on 0x1002, a temporary page, so the annotate button is gone.
		MyBoxViewerActivity viewer = openViewer(new long[] { 0x1001, 0x1002 }, 1);
		assertEquals(View.GONE, viewer.findViewById(R.id.BTN_ANNOTATE_IN_VIEWER).getVisibility());
		// A slow 30 px drag over 240 ms and a mostly downward drag both leave the page index at 1.
		swipe(viewer, 100, 200, 130, 200, 40);
		assertEquals(1, (int) ReflectionHelpers.getField(viewer, "currentPage"));
		swipe(viewer, 100, 100, 130, 300, 10);
		assertEquals(1, (int) ReflectionHelpers.getField(viewer, "currentPage"));
		viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		waitFor("the first page, after the last", () -> currentId(viewer) == 0x1001);
	}
}
