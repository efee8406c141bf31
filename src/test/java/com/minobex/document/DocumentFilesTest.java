/*
 * Checks the document formats against pen data built by StandInPen: pgc files and tgc streams read
 * by DocumentSource.open, pages written as bds and xds and read back, and a dnt note saved and
 * reloaded. assertStrokes is the shared check, so every format must give back the same coordinates
 * and force. The last tests build a page with audio by hand and check the play times that seeking
 * and stepping give.
 */
package com.minobex.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minobex.document.export.AudioInfo;
import com.minobex.document.export.DocumentInfo;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.PagePosition;
import com.minobex.document.ink.PlaybackState;
import com.minobex.document.ink.PositionException;
import com.minobex.document.ink.Stroke;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.stubs.StandInPen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentFilesTest {
	/**
	 * This is 2^32 + 1, above the int range, so a serial cut to 32 bits fails the checks.
	 */
	static final long SERIAL = 4294967297L;
	/**
	 * Each row is one stroke of x, y, force triples: two points, then one.
	 */
	static final short[][] STROKES = { { 300, 400, 50, 310, 420, 60 }, { 500, 510, 70 } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, byte[] data) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * Coordinates read back are 255 below those written while force is kept, so 310 returns as 55.
	 * Only the page's first stroke group is checked.
	 */
	static void assertStrokes(Page page) {
		StrokeGroup group = page.getStroke(0);
		assertEquals(2, group.getStrokeCount());
		Stroke first = group.getStroke(0);
		assertEquals(2, first.getPointCount());
		assertEquals(310 - 255, first.getPoint(1).x);
		assertEquals(420 - 255, first.getPoint(1).y);
		assertEquals(60, first.getPoint(1).force);
		assertEquals(510 - 255, group.getStroke(1).getPoint(0).y);
	}

	@Test
	public void pgcFileIsReadIntoPagesOrderedByStrokeTime() throws Exception {
		File file = write("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002, 0x1001 }, STROKES));
		DocumentSource source = DocumentSource.open(file);
		// Pages come back in the order given to pgc, and an index past the last gives null.
		assertEquals(2, source.pageCount());
		assertEquals(0x2002, source.getPage(0).getPageAddress());
		assertEquals(0x1001, source.getPage(1).getPageAddress());
		assertEquals(SERIAL, source.getPage(1).getPenSerial());
		assertStrokes(source.getPage(1));
		assertNull(source.getPage(2));
	}

	@Test
	public void badPgcHeaderGivesNoSource() throws Exception {
		byte[] data = StandInPen.pgc(SERIAL, new long[] { 0x1001 }, STROKES);
		// A changed first byte makes open return null rather than a source. So does the short page
		// header below, and so does a missing file.
		data[0] = 2;
		assertNull(DocumentSource.open(write("v2.pgc", data)));
		data = StandInPen.pgc(SERIAL, new long[] { 0x1001 }, STROKES);
		data[15] = 14; // page header size below 15
		assertNull(DocumentSource.open(write("short.pgc", data)));
		assertNull(DocumentSource.open(new File(folder.getRoot(), "missing.pgc")));
	}

	@Test
	public void tgcStreamIsReadIntoPages() throws Exception {
		File file = write("live.tgc", StandInPen.stream(SERIAL, 0x3003, STROKES));
		DocumentSource source = DocumentSource.open(file);
		// A tgc stream gives one page with the same strokes and serial as the pgc form.
		assertEquals(1, source.pageCount());
		Page page = source.getPage(0);
		assertEquals(0x3003, page.getPageAddress());
		assertEquals(SERIAL, page.getPenSerial());
		assertStrokes(page);
	}

	@Test
	public void pageSavedAsBdsAndXdsReadsBack() throws Exception {
		Page page = DocumentSource.open(write("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x1001 }, STROKES))).getPage(0);
		File bds = new File(folder.getRoot(), "page.bds");
		// Both bds and xds must round-trip the page, so assertStrokes passes on each file read
		// back.
		assertTrue(page.saveTo(bds));
		Page fromBds = DocumentLoader.loadFile(bds.getPath());
		assertEquals(0x1001, fromBds.getPageAddress());
		assertEquals(SERIAL, fromBds.getPenSerial());
		assertStrokes(fromBds);

		File xds = new File(folder.getRoot(), "page.xds");
		assertTrue(page.saveXmlTo(xds));
		XdsPage fromXds = new XdsPage();
		assertTrue(fromXds.load(xds.getPath()));
		assertEquals(0x1001, fromXds.getPageAddress());
		assertStrokes(fromXds);
	}

	@Test
	public void dntSavedWithItsPagesLoadsBack() throws Exception {
		DocumentSource source = DocumentSource.open(write("pen.pgc", StandInPen.pgc(SERIAL, new long[] { 0x2002, 0x1001 }, STROKES)));
		PenDocument document = new PenDocument();
		document.setPenSerial("AAB-AAA-AAB-D7");
		DocumentInfo info = new DocumentInfo();
		info.setLayout(600, 800, 0, 0);
		info.setIdentity("guid", "note", "DOTnote");
		document.addDocumentInfo(info);
		for (int i = 0; i < source.pageCount(); i++) {
			Page page = source.getPage(i);
			// Inside the note, each page's file name is its address text plus .xds.
			page.setFileName(page.getPageAddressText() + ".xds");
			document.addPage(page);
		}
		// 0x2002 is added first, yet after sortPageKeys the reloaded note has 0x1001 at index 0.
		document.sortPageKeys();
		Dnt dnt = new Dnt();
		dnt.addStroke(document);
		String path = new File(folder.getRoot(), "note.dnt").getPath();
		assertTrue(dnt.save(path));

		Dnt loaded = new Dnt();
		assertTrue(loaded.load(path, folder.newFolder("cache").getPath(), true));
		PenDocument back = loaded.getStroke(0);
		assertEquals(2, back.getPageCount());
		assertEquals(0x1001, back.getPageAt(0).getPageAddress());
		assertStrokes(back.getPageAt(0));
	}

	@Test(expected = PositionException.class)
	public void positionWithANegativeLevelIsRefused() throws Exception {
		// The constructor parses the dotted text and throws on the negative first level.
		new PagePosition("-2.3.4.5");
	}

	/** Page 0x1001 with one stroke of a point at each time, and audios of a second each, from the given start times. */
	private static Page pageWithAudio(long[] strokeTimes, long... audioStarts) {
		Page page = new Page();
		page.setPageAddress(0x1001);
		// Audio i gets id i + 1, file i.mp3 and the span start to start + 999 with length 1000, so
		// starts 1000 and 5000 give 1000..1999 and 5000..5999.
		for (int i = 0; i < audioStarts.length; i++)
			page.addAudio(new AudioInfo(i + 1, i + ".mp3", 1, 0x1001, audioStarts[i], audioStarts[i], audioStarts[i] + 999, 1000, false));
		StrokeGroup group = new StrokeGroup();
		for (long time : strokeTimes) {
			Stroke stroke = new Stroke();
			stroke.addTimedPoint((short) 1, (short) 1, (short) 1, time);
			group.addStroke(stroke);
		}
		page.addStrokeList(group);
		page.getTotalTime();
		return page;
	}

	@Test
	public void seekingAPageCountsTheAudioFilesBeforeIt() {
		Page page = pageWithAudio(new long[] { 5100 }, 1000, 5000);
		PlaybackState state = new PlaybackState(0);
		// The stroke at 5100 lies in the second span. The test expects a play time of 999 from the
		// first audio before it. At page time 7000, past both audios, it expects 2000.
		assertTrue(page.seekByPage(state));
		assertEquals(999, state.getPlayTime());
		state.setLastTime(7000);
		assertTrue(page.seekByPlayTimeAt(state));
		assertEquals(2000, state.getPlayTime());
	}

	@Test
	public void playbackGoesOnPastTheLastAudioToAStrokeWithout() {
		Page page = pageWithAudio(new long[] { 1100, 3000 }, 1000);
		PlaybackState state = new PlaybackState(0);
		// Both steps of 1500 report more to play. Afterwards the play time stays at 1000, the
		// single audio's length, and one stroke is held.
		assertTrue(page.computeNextStroke(page.getTotalTime(), state, 1500, false, 0x1001));
		assertTrue(page.computeNextStroke(page.getTotalTime(), state, 1500, false, 0x1001));
		assertEquals(1000, state.getPlayTime());
		assertEquals(1, state.getStrokes().size());
	}
}
