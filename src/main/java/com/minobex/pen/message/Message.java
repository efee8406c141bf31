package com.minobex.pen.message;

/**
 * <p>A message from the pen, known by its type code.
 */
public interface Message {

	/**
	 * Each type in this code returns one fixed code: 1, 2, 3, 4, 16, 17 or 18.
	 */
	int getType();
}
