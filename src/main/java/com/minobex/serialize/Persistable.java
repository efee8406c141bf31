/*
 * Contract that FileSerializer drives: objects read from and write to Obex streams and report
 * success as booleans.
 */
package com.minobex.serialize;

import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;

import java.io.IOException;

public interface Persistable
{
	public boolean load(ObexInputStream stream, StopFlag stopFlag) throws IOException;
	public boolean save(ObexOutputStream stream) throws IOException;
}
