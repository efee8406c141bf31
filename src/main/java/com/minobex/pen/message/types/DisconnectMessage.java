package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>The pen has disconnected.
 */
public class DisconnectMessage implements Message {

	public int getType() {
		// Fixed code 18, distinct from every other message type.
		return 18;
	}
}
