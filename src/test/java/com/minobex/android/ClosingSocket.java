package com.minobex.android;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** As on a device, closing a socket ends a read blocked on it. */
@Implements(BluetoothSocket.class)
public class ClosingSocket extends ShadowBluetoothSocket {
	@Implementation
	protected void close() throws IOException {
		super.close();
		// Closing the feeder ends a read blocked on the input stream. Without it the reading
		// thread stays blocked.
		getInputStreamFeeder().close();
	}
}
