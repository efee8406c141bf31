package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>The pen has connected.
 */
public class ConnectMessage implements Message {

	public int getType() {
		// Fixed code 17, distinct from every other message type.
		return 17;
	}
}
