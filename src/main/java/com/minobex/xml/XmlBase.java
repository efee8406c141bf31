/*
 * Empty common base for the XML helper and saver classes.
 */
package com.minobex.xml;

public class XmlBase 
{
	public XmlBase()
	{
		super();
	}
}
