/*
 * Common type for queued pen messages, each replayable onto a StreamCallback.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.Message;

interface StreamEvent extends Message {
	int dispatch(StreamCallback cb);
}
