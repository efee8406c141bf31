/*
 * Represents one pen stroke: a start time, a color that also decides its StrokeType, a
 * transparency value and a list of StrokePoint objects created on demand. Strokes are read from
 * XML or the binary stream, or built point by point, and written back as XML text or binary, where
 * an empty stroke writes no XML at all. setPage and setColor together keep color and type in step
 * with whether the stroke belongs to an audio page.
 */
package com.minobex.document.ink;

import android.graphics.Color;

import com.minobex.document.export.AudioInfo;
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

public final class Stroke extends XmlHelper implements Persistable, XmlWritable {
  public long time = 0;
  public int color = Color.BLACK;
  public int transparent = 0;
  public ArrayList points = null; // StrokePoints
  
  /**
   * Set once the color is Color.BLUE and never cleared, so setPage(null) restores blue instead of
   * black.
   */
  private boolean annotate = false;
  private StrokeType type = StrokeType.DEFAULT;
  private AudioInfo page = null;
  
  public final int getPointCount() { return (points==null)? 0:points.size(); }

  public final void setColor(int color) {
   this.color = color;
   if (color == Color.BLUE) {
   	annotate = true;
   }
   // The type follows the color alone: any color other than the audio value or blue gives DEFAULT.
   switch (color) {
   	case -12867792: // color of strokes linked to an audio page
   		type = StrokeType.AUDIO;
   	break;
   	case Color.BLUE:
   		type = StrokeType.ANNOTATE;
   	break;
   	default:
   		type = StrokeType.DEFAULT;
   }
  }

  /**
   * Attaching a page forces the audio color; detaching picks blue or black from the annotate flag,
   * discarding any other earlier color.
   */
  public final void setPage(AudioInfo page) {
   this.page = page;
   if (this.page != null) {
    setColor(-12867792);
   } else {
    if (annotate) {
      setColor(Color.BLUE);
    } else {
      setColor(Color.BLACK);
    }
   }
  }
 
  public final StrokeType getType() { return type; }
  
  public final boolean fromXml(Element element) {
    time = getLongAttr(element, "time");
    setColor(getIntAttr(element, "color"));
    transparent = getIntAttr(element, "transparent");
         
    // Only children named point are read; text nodes and other elements are skipped, and points
    // are appended after any already present.
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeName().equals("point"))      {
          StrokePoint pt = new StrokePoint();
          pt.fromXml((Element)child);
          if (!addPoint(pt))
              return false;
      } 
    }
    
    return true;
  }
  
  public final boolean addPoint(StrokePoint point) {
    if (points==null) { points = new ArrayList(); }
    return points.add(point);
  }
  
  public final boolean addTimedPoint(short x, short y, short force, long timePoint) {
    // The first point fixes the stroke time and each point stores its offset from it in direction:
    // points at 1000 and 1040 store 0 and 40. Offsets past 32767 turn negative in the cast, and
    // the StrokePoint constructor then leaves direction at 0.
    if (points==null) { time = timePoint; }
    return addPoint(new StrokePoint(x, y, force, (short)(timePoint - time)));
  }
  
  public final StrokePoint getPoint(int index) {
    return (points==null)? null : (StrokePoint)points.get(index);
  }
  
  public final boolean hasPage() { return page != null; }
  
  public final AudioInfo getPage() { return page; }
  
  /**
   * The copy shares this stroke's points list and gets a copied page, while its type and annotate
   * flag keep their defaults because setColor is not called.
   */
  public final Stroke copy() {
    Stroke out = new Stroke();
    out.time        = time;
    out.color       = color;
    out.transparent = transparent;
    if (page != null) { out.page = page.copy(); }
    out.points       = points;
    return out;
  }
  
  // *** Persistable (Serialization) implementations ***
  @Override
  public final boolean load(ObexInputStream in, StopFlag stopFlag) throws IOException {
    // Field order must match save: time, color, point count, then each point; transparent is
    // neither read nor written.
    time = in.readLong();
    setColor(in.readInt());
    int count = in.readInt();
    points = new ArrayList();
    for (int i = 0; i < count; i++) {
      StrokePoint pt = new StrokePoint();
      if (pt.load(in, stopFlag)) {
        // On stop or a failed point, false is returned with the points read so far left in place.
        if (stopFlag.shouldStop()) return false;
        points.add(i, pt);
      } else {
        return false;
      }
    }
    return true;
  }
  
  // *** XML output ***
  @Override
  public final boolean write(ObexOutputStream out) throws IOException {
    if (getPointCount() == 0) {
      return true;
    }
    out.writeRawString(
        String.format("    <%s%s%s%s>\r\n",
            "stroke", attr("time", time), attr("color", color), attr("transparent", transparent)));
    for (int i = 0; i < getPointCount(); i++) {
      if (!getPoint(i).write(out)) {
        return false;
      }
    }
    out.writeRawString(String.format("    </%s>\r\n","stroke"));
    
    return true;
  }
  
  @Override
  public final boolean save(ObexOutputStream out) throws IOException {
    out.writeLong(time);
    out.writeInt(color);
    out.writeInt(getPointCount());
    for (int i = 0; i < getPointCount(); i++) if (!getPoint(i).save(out)) return false;
    return true;
  }
  
  @Override
  public final String toString() {
    if (getPointCount() == 0) return "";
    StringBuffer sb = new StringBuffer();
        
    sb.append(
        String.format("    <%s%s%s%s>\r\n",
            "stroke", attr("time", time), attr("color", color), attr("transparent", transparent)));
    for (int i = 0; i < getPointCount(); i++) {
      sb.append(((StrokePoint) points.get(i)).toString());
    }
    sb.append(String.format("    </%s>\r\n","stroke"));
    
    return sb.toString();
  }
}
