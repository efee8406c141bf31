/*
 * Contract for objects that write themselves as XML onto an Obex stream.
 */
package com.minobex.xml;

import com.minobex.obex.ObexOutputStream;

import java.io.IOException;

public interface XmlWritable
{
	boolean write(ObexOutputStream os) throws IOException;
}
