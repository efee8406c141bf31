/*
 * Loads a page from an XML file by passing the first "page" element to fromXml. On success the
 * page is marked modified and load records the path. On failure, or on any exception, which is
 * logged, the result is false and the recorded path stays unchanged.
 */
package com.minobex.document;

import com.minobex.document.ink.Page;
import com.minobex.util.AppLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsPage extends Page {
	private boolean parseDocument(Document aDoc) {
		try {
			NodeList nodes=aDoc.getElementsByTagName("page");
			if (fromXml((Element) nodes.item(0))) {
				markModified();
				return true;
			}
		} catch (Exception error) {
			AppLog.logException(error);
		}
		return false;
	}
	private boolean loadFile(String aFilePath) {
		try {
			Document aDoc = parseXmlFile(aFilePath);
			if (aDoc == null) {
				// getFilePath still returns the earlier path here, because setFilePath runs only
				// after a successful load.
				AppLog.logErrorFormat("Xds Page not found (%s)\r\n", getFilePath());
				return false;
			}
			return parseDocument(aDoc);
		} catch (Exception error) {
			AppLog.logException(error);
		}
		return false;
	}
	public boolean load(String aFilePath) {
		if (loadFile(aFilePath)) {
			setFilePath(aFilePath);
			return true;
		}
		return false;
	}
}
