package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>The connection to the pen was lost.
 */
public class ConnectionLostMessage implements Message {

	public int getType() {
		// Fixed code 16, distinct from every other message type.
		return 16;
	}
}
