/*
 * Queued page-change event holding only a page id, which dispatch passes to onNewPage;
 * DispatchThread also builds one to go ahead of a leading coordinate.
 */
package com.minobex.android.bluetooth;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.pen.message.types.PageMessage;

final class PageEvent extends PageMessage implements StreamEvent {

	PageEvent(final StreamManager owner, final long pageId) {
		super(pageId);
		this.owner = owner;
	}

	final StreamManager owner;

	@Override
	public final int dispatch(final StreamCallback cb) {
		return cb.onNewPage(getPageId());
	}
}
