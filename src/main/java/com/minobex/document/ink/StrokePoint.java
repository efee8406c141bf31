/*
 * Holds one sampled pen point as four shorts, x, y, force and direction, and moves it through XML
 * attributes and the binary stream in that fixed order. Stroke.addTimedPoint stores a time offset
 * in direction.
 */
package com.minobex.document.ink;

import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;
import com.minobex.serialize.Persistable;
import com.minobex.serialize.StopFlag;
import com.minobex.xml.XmlHelper;
import com.minobex.xml.XmlWritable;

import java.io.IOException;

import org.w3c.dom.Element;

public final class StrokePoint extends XmlHelper implements Persistable, XmlWritable {
  public short x         = 0;
  public short y         = 0;
  public short force     = 0; // constructor accepts 1..126
  public short direction = 0;
  
  /**
   * Used by the loaders, which then fill every field without the checks the public constructor
   * applies.
   */
  StrokePoint() { }
  
  public StrokePoint(short x, short y, short force, short direction) {
    // Rejected values leave the field at its default 0 instead of throwing, so force 127 or x of
    // -5 both read back as 0.
    if (x   > 0) this.x = x;
    if (y   > 0) this.y = y;
    if (force <= 126 && force > 0) this.force = force;
    if (direction > 0) this.direction = direction;
  }

  public final boolean fromXml(Element element) {
    this.x         = getShortAttr( element, "x");
    this.y        = getShortAttr( element, "y");
    this.force     = getShortAttr( element, "f");
    this.direction = getShortAttr(element, "d");
    return true;
  }
  
  // *** Persistable (Serialization) implementations ***
  @Override
  public final boolean load(ObexInputStream in, StopFlag stopFlag) throws IOException {
    // Order matches save; the stop flag is checked only after all four values are read.
    this.x         = in.readShort();
    this.y         = in.readShort();
    this.force     = in.readShort();
    this.direction = in.readShort();
    return !stopFlag.shouldStop();
  }
  
  // *** XML output ***
  @Override
  public final boolean write(ObexOutputStream out) throws IOException {
    out.writeRawString(
        String.format("      <%s%s%s%s%s/>\r\n",
            "point", attr("x", x), attr("y", y), attr("f", force), attr("d", direction)));
    return true;
  }
  
  @Override
  public final boolean save(ObexOutputStream out) throws IOException {
    out.writeShort(x);
    out.writeShort(y);
    out.writeShort(force);
    out.writeShort(direction);
    return true;
  }

  @Override
  public final String toString() {
    return String.format("      <%s%s%s%s%s/>\r\n",
        "point", attr("x", x), attr("y", y), attr("f", force), attr("d", direction));
  }
}
