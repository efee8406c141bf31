package com.minobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Build;

import com.minobex.android.dotnote.AppPaths;
import com.minobex.android.dotnote.PreferenceStore;
import com.minobex.android.dotnote.activity.MainActivity;
import com.minobex.android.dotnote.activity.MyBoxActivity;
import com.minobex.stubs.StandInCrashServer;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A start with stored crash traces: asked first; a yes posts and removes them, a no only removes them. */
public class CrashReportTest extends AppTestCase {
	/**
	 * Set only by startAgainAfterACrash; still null if a test fails before that.
	 */
	private StandInCrashServer server;

	/**
	 * Runs after every test, a failing one too; the null check covers a test that threw before
	 * creating the server.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	private MainActivity startAgainAfterACrash() throws Exception {
		server = new StandInCrashServer(0);
		startApp();
		// Stored after startApp and before the crash, so the start built below posts to this
		// server.
		PreferenceStore.getInstance(app).setCrashReportUrl(server.url());
		// An exception thrown on another thread goes to the default uncaught-exception handler,
		// which must write the trace checked below; thrown on the test thread it would only fail
		// the test.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("page lost");
		});
		crashing.start();
		// join returns after the thread has died and its handler has run, so the files are counted
		// only once the trace is written.
		crashing.join();
		assertEquals(1, new File(AppPaths.traceDir).list().length);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void storedTraceIsPostedAfterAYes() throws Exception {
		MainActivity main = startAgainAfterACrash();
		answer(main.getString(R.string.MSG_CONFIRM_ERROR_REPORT_CONTENT), DialogInterface.BUTTON_POSITIVE);
		follow(MyBoxActivity.class);
		assertEquals(1, server.received().size());
		Map<String, String> report = server.received().get(0);
		// The received trace is the failure message, so a mismatch prints what arrived.
		assertTrue(report.get("stacktrace"), report.get("stacktrace").contains("IllegalStateException: page lost"));
		assertEquals(app.getPackageName(), report.get("package_name"));
		assertEquals(Build.MODEL, report.get("phone_model"));
		assertEquals(Build.VERSION.RELEASE, report.get("android_version"));
		assertEquals(0, new File(AppPaths.traceDir).list().length);
	}

	@Test
	public void storedTraceIsRemovedUnsentAfterANo() throws Exception {
		MainActivity main = startAgainAfterACrash();
		answer(main.getString(R.string.MSG_CONFIRM_ERROR_REPORT_CONTENT), DialogInterface.BUTTON_NEGATIVE);
		follow(MyBoxActivity.class);
		// The no removes the trace without posting it, as the zero count below shows.
		assertEquals(0, new File(AppPaths.traceDir).list().length);
		assertEquals(0, server.received().size());
	}
}
