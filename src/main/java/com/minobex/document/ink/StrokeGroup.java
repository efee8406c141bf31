/*
 * Holds the strokes recorded in one pen session together with the pen serial, device id, session
 * id and session number. Groups load from XML or the binary stream and write themselves as a
 * strokelist element whose penserial attribute is formatted by PenSerial. The pen serial is
 * write-once: it is accepted only while still -1, so loading into a group that already has one
 * keeps the old value. compareTo orders groups by the time of their first stroke and puts empty
 * groups first.
 */
package com.minobex.document.ink;

import android.graphics.Color;

import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;
import com.minobex.serialize.Persistable;
import com.minobex.serialize.StopFlag;
import com.minobex.xml.XmlHelper;
import com.minobex.xml.XmlWritable;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//  A list of strokes together with the pen serial and session they were recorded in.

public final class StrokeGroup extends XmlHelper implements Persistable, XmlWritable, Comparable {
  public long penSerial     = -1;
  public String deviceId  = null;
  public String    sessionId = null;
  public int       sessionNo = 0;
  public ArrayList strokes   = null;  // *** Stroke(s) NB: blank strokes get culled on load

  public final void setSessionNo(int sessionNo) { this.sessionNo = sessionNo; }
  
  public final void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
  
  public final void setPenSerial(long penSerial) {
    if (this.penSerial == -1) {
      this.penSerial = penSerial;
    }
  }
  
  public final void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
  
  public final Stroke strokeAt(int index) { return getStroke(index); }

  @Override
  public final int compareTo(Object other) {
    StrokeGroup s = (StrokeGroup)other;
    // Example: first strokes at times 10 and 20 give -1, ordering this group first; two empty
    // groups, or equal first times, give 0.
    if (getStrokeCount() == 0) {
      if (s.getStrokeCount() != 0) return -1;
    } else if (s.getStrokeCount() == 0) {
      return 1;
    } else {
      long t1 = this.firstStrokeTime();
      long t2 = s.firstStrokeTime();
      if (t1 > t2) {
        return 1;
      } else if (t1 < t2) {
        return -1;
      }
    }
    return 0;
  }
  
  // Returns the timestamp of the first stroke, or 0 if there are no strokes

  private long firstStrokeTime() {
    return getStrokeCount() == 0 ? 0 : getStroke(0).time;
  }
  
  public final int getStrokeCount() { return (strokes==null)? 0:strokes.size(); }

  public final boolean fromXml(Element element) {
    setPenSerial(getLongAttr(element, "penserial64"));
    // getAttribute returns an empty string, not null, for a missing attribute, so absent ids
    // become "" here.
    deviceId = element.getAttribute("device-id");
    sessionId = element.getAttribute("session-id");
    sessionNo = getIntAttr(element, "session-no");
    
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeName().equals("stroke")) {
        Stroke stroke = new Stroke();
        stroke.fromXml((Element)child);
        if (!addStroke(stroke))
            return false;
      }
    }

    return true;
  }
  
  public final boolean addStroke(Stroke stroke) {
    if (strokes == null) { strokes = new ArrayList(); }
    return strokes.add(stroke);
  }

  public final Stroke getStroke(int index) {
    return (strokes==null)? null : (Stroke)strokes.get(index);
  }

  // *** Persistable (Serialization) implementations ***
  @Override
  public final boolean load(ObexInputStream in, StopFlag stopFlag) throws IOException {
    setPenSerial(in.readLong());
    deviceId = in.readString();
    sessionId = in.readString();
    sessionNo = in.readInt();
    int count = in.readInt();
    strokes = new ArrayList();
    for (int i = 0; i < count; i++) {
      Stroke stroke = new Stroke();
      // The blue preset survives only as the stroke's annotate flag: load then applies the stored
      // color and type, but a later setPage(null) turns such strokes blue.
      if ((penSerial == 1) || (penSerial == 2)) {
        // Strokes of pen serials 1 and 2 are marked as annotations.
        stroke.setColor(Color.BLUE);
      }
      if (stroke.load(in, stopFlag)) {
        if (stroke.getPointCount() != 0) {
          // The stop flag is checked only after strokes that have points.
          if (stopFlag.shouldStop()) return false;
          strokes.add(stroke);
        }
      } else {
        return false;
      }
    }
    return true;
  }

  // *** XML output ***
  @Override
  public final boolean write(ObexOutputStream out) throws IOException {
    if (getStrokeCount() == 0) {
      return true;
    }
    out.writeRawString(
        String.format("  <%s%s%s%s%s%s>\r\n",
            "strokelist",
            attr("penserial64", penSerial),
            attr("penserial", new PenSerial(penSerial).toString()),
            attr("device-id", deviceId),
            attr("session-id", sessionId),
            attr("session-no", sessionNo)));

    for (int i = 0; i < getStrokeCount(); i++) {
      if (!getStroke(i).write(out)) {
        return false;
      }
    }
    out.writeRawString(String.format("  </%s>\r\n","strokelist"));
    
    return true;
  }
  
  @Override
  public final boolean save (ObexOutputStream out) throws IOException {
    // Field order must match load: serial, device id, session id, session number, stroke count,
    // then each stroke; strokes without points saved here are dropped when read back.
    out.writeLong(penSerial);
    out.writeString(deviceId);
    out.writeString(sessionId);
    out.writeInt(sessionNo);
    out.writeInt(getStrokeCount());
    for (int i = 0; i < getStrokeCount(); i++) {
      Stroke stroke = getStroke(i);
      if ((stroke == null) || stroke.save(out)) {
        continue;
      } else {
        return false;
      }
    }
    
    return true;
  }
  
  @Override
  public final String toString() {
    // Produces the same text as write, or an empty string for a group with no strokes.
    if (getStrokeCount() == 0) return "";
    StringBuffer sb = new StringBuffer();
        
    sb.append(
        String.format("  <%s%s%s%s%s%s>\r\n",
            "strokelist",
            attr("penserial64", penSerial),
            attr("penserial", new PenSerial(penSerial).toString()),
            attr("device-id", deviceId),
            attr("session-id", sessionId),
            attr("session-no", sessionNo)));

    for (int i = 0; i < getStrokeCount(); i++) {
      sb.append(((Stroke) strokes.get(i)).toString());
    }
    sb.append(String.format("  </%s>\r\n","strokelist"));
    
    return sb.toString();
  }
}
