/*
 * Receives pen stream callbacks and feeds each coordinate to both the page collector and the
 * document collector, ending the stroke in both on pen up. A disconnect saves and closes the
 * viewer. A new session looks up the pen info only while none is set. Every callback returns 0.
 */
package com.minobex.android.dotnote.activity;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.android.dotnote.CrashReporter;
import com.minobex.util.AppLog;

/**
 * 문서 보기 콜백 핸들러
 * 
 */
final class StreamingEventHandler implements StreamCallback {
	final StreamingViewerActivity activity;

	StreamingEventHandler(StreamingViewerActivity streamingViewerActivity) {
		activity = streamingViewerActivity;
	}

	@Override
	public int onNewPage(long timestamp) {
		return 0;
	}

	@Override
	public int onDisconnect() {
		AppLog.logErrorWithClass(this.getClass(), "onDisconnect");
		StreamingViewerActivity.requestSaveAndClose(activity, Boolean.valueOf(false), false);
		return 0;
	}

	@Override
	public int onPenUp() {
		try {
			// The page collector flushes its stroke before the document collector starts a new
			// one; an exception from either is saved by the crash reporter and is not passed back
			// to the caller.
			activity.pageCollector.flushStroke();
			activity.documentCollector.startNewStroke();
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.saveStackTrace(e);
		}
		return 0;

	}

	@Override
	public int onCoord(long loop, long timestamp, short x, short y, byte pressure) {
		try {
			activity.pageCollector.addPoint(loop, timestamp, x, y, pressure);
			activity.documentCollector.addPoint(loop, timestamp, x, y, pressure);
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.saveStackTrace(e);
		}

		return 0;
	}

	@Override
	public int onNewSession(short nsPacketType, long ulOwner, long ullPenID) {
		// The pen is looked up only once per viewer; later sessions keep the first result.
		if (activity.pen == null) {
			activity.pen =activity. sessionManager.getPenInfoWithAddress(ullPenID, activity.deviceAddress);
		}
		return 0;
	}

	@Override
	public int onConnect() {
		AppLog.logErrorFormat("%s -> onConnect", this.getClass().getSimpleName());
		return 0;
	}
}
