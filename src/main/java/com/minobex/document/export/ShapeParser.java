/*
 * Turns one XML shape file into a new stroke group on a page. Each "shape" under the first
 * "shapes" element becomes a stroke built from its "coordinate" children, timed by its hex id and
 * coloured with color. A stroke whose time falls in an AudioInfo page range takes audioColor
 * instead. A failed point or stroke, or cancellation, drops the whole group and gives false.
 */
package com.minobex.document.export;

import com.minobex.serialize.StopFlag;
import com.minobex.document.ink.Page;
import com.minobex.document.ink.Stroke;
import com.minobex.document.ink.StrokePoint;
import com.minobex.document.ink.StrokeGroup;
import com.minobex.xml.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ShapeParser extends XmlHelper {
	private ArrayList audioInfos = null;
	private Stroke parseShape(Element shape, StopFlag cancelToken) {
		Stroke newStroke = new Stroke();
		long offset = 0;
		try {
			// An id such as "0x12:34" becomes "1234", read as hex 4660; an unreadable id leaves
			// the time at 0.
			offset = Long.parseLong(shape.getAttribute("id").replace(":", "").replace("0x", ""), 16);
		} catch (NumberFormatException error) {
		}
		int audioIndex = 0;
		Node point = shape.getFirstChild();
		while (point != null && !cancelToken.shouldStop()) {
			if (point.getNodeName().equals("coordinate")) {
				StrokePoint newPoint = new StrokePoint(
						getShortAttr((Element) point, "x"),
						getShortAttr((Element) point, "y"),
						getShortAttr((Element) point, "f"),
						getShortAttr((Element) point, "d"));
				// One rejected point fails the whole stroke, and with it the file.
				if (!newStroke.addPoint(newPoint)) {
					return null;
				}
			}
			point = point.getNextSibling();
		}
		if (cancelToken.shouldStop()) {
			return null;
		}
		newStroke.time = offset;
		newStroke.setColor(color);
		if (audioInfos != null) {
			// The first AudioInfo whose range holds the stroke time wins, and the stroke is linked
			// to it.
			while (audioIndex < audioInfos.size() && !cancelToken.shouldStop()) {
				AudioInfo info = (AudioInfo) audioInfos.get(audioIndex);
				if (info.inPageRange(offset)) {
					newStroke.setColor(audioColor);
					newStroke.setPage(info);
					break;
				}
				audioIndex += 1;
			}
		}
		if (cancelToken.shouldStop()) {
			return null;
		}
		return newStroke;
	}
	private int audioColor = 0;
	private int color = 0;
	public final void setColor(int aColor) {
		color = aColor;
	}
	public final void setAudioInfos(ArrayList newList) {
		audioInfos = newList;
		// Set only together with an audio list, so without a list every stroke keeps color.
		audioColor = -12867792;
	}
	final boolean parseFile(File sourceFile, Page aPage, StopFlag cancelToken) throws IOException {
		Document root = parseXml(sourceFile);
		if (root != null) {
			// Only the first "shapes" element is read.
			Element shapesElement = (Element) root.getElementsByTagName("shapes").item(0);
			StrokeGroup newLayer = new StrokeGroup();
			Node shape = shapesElement.getFirstChild();
			while (shape != null && !cancelToken.shouldStop()) {
				if (shape.getNodeName().equals("shape")) {
					Stroke newShape = parseShape((Element) shape, cancelToken);
					if (newShape != null) {
						if (!newLayer.addStroke(newShape)) {
							newLayer = null;
							break;
						}
					} else {
						newLayer = null;
						break;
					}
				}
				shape = shape.getNextSibling();
			}
			if (cancelToken.shouldStop()) {
				newLayer = null;
			}
			if (newLayer != null) {
				newLayer.setDeviceId(aPage.getDeviceId());
				newLayer.setSessionId(aPage.getSessionId());
				// The new group's session number is one above the page's highest for the same
				// session id, so each parsed file stacks on top of the earlier ones.
				newLayer.setSessionNo(aPage.getMaxLayer(aPage.getSessionId()) + 1);
				newLayer.setPenSerial(aPage.getPenSerial());
				return aPage.addStrokeList(newLayer);
			}
		} else {
			// An unparsable file gives false, and the page is not changed.
			return false;
		}
		return false;
	}
}
