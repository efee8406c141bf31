/*
 * Static helpers for hand-written XML and DOM parsing. attr builds name="value" fragments and
 * skips empty names, and xmlHeader builds the declaration. The get*Attr methods read numeric
 * attributes and fall back to 0, and parseXml builds a DOM from a file.
 */
package com.minobex.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlHelper extends XmlBase
{
	protected static String xmlHeader()
	{
		return String.format("<?xml%s%s?>\r\n", attr("version", "1.0"), attr("encoding", "UTF-8"));
	}
	
	protected static String attr(final String sName, final int value)
	{
		if(sName == null || sName.length() <= 0)
			return "";

		return String.format(" %s=\"%d\"", sName, value);
	}
	
	protected static String attr(final String sName, final long value)
	{
		if(sName == null || sName.length() <= 0)
			return "";
		
		return String.format(" %s=\"%d\"", sName, value);
	}
	
	/**
	 * Unlike the numeric forms, an empty value also yields an empty string, so the attribute is
	 * left out. For example, attr("date", "") gives "" while attr("dbversion", 0) gives '
	 * dbversion="0"'.
	 */
	protected static String attr(final String name, final String sValue)
	{
		if(name == null || name.length() <= 0 || sValue == null || sValue.length() <= 0)
			return "";
		
		return String.format(" %s=\"%s\"", name, sValue);
	}
	
	/**
	 * An absent attribute reads as an empty string, which fails to parse, so missing, non-numeric
	 * and out-of-range values all give 0 here and in the int and short forms; for example, "70000"
	 * gives 0 from getShortAttr.
	 */
	protected static long getLongAttr(final Element node, final String name)
	{
		long value = 0;
		try { value = Long.parseLong(node.getAttribute(name)); }
		catch(NumberFormatException nfe) {}
		
		return value;
	}
	
	protected static int getIntAttr(final Element node, final String name)
	{
		int value = 0;
		try { value = Integer.parseInt(node.getAttribute(name)); }
		catch(NumberFormatException nfe) {}
		
		return value;
	}
	
	protected static short getShortAttr(final Element node, final String name)
	{
		short value = 0;
		try { value = Short.parseShort(node.getAttribute(name)); }
		catch(NumberFormatException nfe) {}
		
		return value;
	}
	
	/**
	 * Any parser or I/O failure, including a missing file, becomes an IOException naming the path,
	 * so a failed parse is never reported as a null document.
	 */
	protected static Document parseXml(final File file) throws IOException
	{
		Document doc = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DTDs so that external entities are never resolved; parsers without the feature keep their defaults
			try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); }
			catch(ParserConfigurationException pce) {}
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
		}
		catch(Exception e)
		{
			throw new IOException("Failed Parse File : " + file.getAbsolutePath());
		}
		
		return doc;
	}
	
	public static Document parseXmlFile(final String sFilepath) throws IOException 
	{
		return parseXml(new File(sFilepath));
	}
}
