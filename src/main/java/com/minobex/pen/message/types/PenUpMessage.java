package com.minobex.pen.message.types;

import com.minobex.pen.message.Message;

/**
 * <p>The pen was lifted: the stroke ends.
 */
public class PenUpMessage implements Message {

	public int getType() {
		// Fixed code 4, distinct from every other message type.
		return 4;
	}
}
