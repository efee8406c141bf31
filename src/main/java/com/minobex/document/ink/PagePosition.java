/*
 * Packs a five-level page address (section, segment, shelf, book, page) into one long, one bit
 * field per level, and parses or prints it as up to four dot-separated numbers or "*" wildcards.
 * The string constructor splits the text, fills missing trailing levels with wildcards, forces
 * section to 0 and then validates that no fixed level follows a wildcard. getLevel reads a field
 * back, giving -1 for a wildcard, and equals and hashCode depend on the raw bits alone.
 */
package com.minobex.document.ink;

import java.util.Vector;

public final class PagePosition {
  // Each level is packed into its own bit field; a field with all bits set marks a wildcard ("*").
  private static final String[] levelNames = new String[] {
      "section", "segment", "shelf", "book", "page"};
  /**
   * Shift of each field's lowest bit, paired by index with levelNames and levelMasks: section
   * occupies bits 52-63, and shelf the 16 bits 24-39.
   */
  private static final int[] bitShifts = new int[] { 52, 40, 24, 12, 0 };
  private static final long[] levelMasks = new long[] { 0xfffL, 0xfffL, 0xffffL, 0xfffL, 0xfffL };
  private static final long[] wildcardMasks = new long[] {
    0xfffL << bitShifts[0],
    0xfffL << bitShifts[1],
    0xffffL << bitShifts[2],
    0xfffL << bitShifts[3],
    0xfffL << bitShifts[4]
  };
  
  private long bits;
  
  /**
   * Takes the bits as given, with no range or wildcard check.
   */
  public PagePosition(long bits) {
    this.bits = bits;
  }
  
  public PagePosition(String positionString) throws PositionException {
    int[] levels = new int[4];
    
    String[] tokens = split(positionString, ".");
    if (tokens.length > 4) throw new PositionException(this, "Too many position");
    
    for (int i = 0; i < tokens.length; i++) {
      String token = tokens[i];
      if (token.equals("*")) levels[i] = -1;
      else {
      try {
        // A literal token of -1 also reaches setLevel as -1 and so becomes a wildcard; an empty
        // token, as in "1..2", fails parseInt.
        levels[i] = Integer.parseInt(token);
      } catch (NumberFormatException nfe) {
        throw new PositionException(this, nfe.toString());
      }
      }
    }
    // Missing trailing tokens become wildcards: "7.3" fixes segment 7 and shelf 3 and leaves book
    // and page open.
    for (int i = tokens.length; i < levels.length; i++) levels[i] = -1;
    
    int page    = levels[3];
    int book    = levels[2];
    int shelf   = levels[1];
    int segment = levels[0];
    
    this.setLevel(0, 0);
    this.setLevel(1, segment);
    this.setLevel(2, shelf);
    this.setLevel(3, book);
    this.setLevel(4, page);
    
    this.validate();
  }
  
  public final int getLevel(int level) {
    return isWildcard(level) ? -1 : (int) ((bits >> bitShifts[level]) & levelMasks[level]);
  }
  
  private void setLevel(int level, int value) throws PositionException {
    if (value == -1) {
      bits |= wildcardMasks[level];
    } else {
      // Values from 0 to mask - 1 fit, because the all-ones value is kept for the wildcard; a
      // 12-bit level accepts 0 to 4094.
      if (value < 0 || value >= levelMasks[level])
        throw new PositionException(this, "Tried to set element '"
                    + levelNames[level] + "' to " + value + ". It may only have values "
                    + "less than " + (levelMasks[level] - 1) + ".");
      bits &= ~wildcardMasks[level];
      bits |= ((long) value) << bitShifts[level];
    }
  }
  
  /**
   * Splits at every match, skipping one character past it and keeping empty pieces, so a trailing
   * dot yields an empty last token.
   */
  private static String[] split(String str, String delim) {
    Vector v = new Vector();
    while (true) {
      int i = str.indexOf(delim);
      if (i < 0) {
        v.addElement(str);
        break;
      }
      v.addElement(str.substring(0, i));
      str = str.substring(i + 1);
    }
    String[] a = new String[v.size()];
    for (int i = 0; i < a.length; i++) a[i] = (String) v.elementAt(i);
    return a;
  }
  
  private void validate() throws PositionException {
    getLevel(4);
    
    // Locate lowest fixed level number.
    int lowestFixedLevel = 4;
    // Walks upward from page while levels are wildcards; for "1.*.3" book is fixed, so the lowest
    // fixed level is 3, and the wildcard shelf at level 2 then fails the check below.
    while (isWildcard(lowestFixedLevel) && lowestFixedLevel > 0) {
      lowestFixedLevel--;
      getLevel(lowestFixedLevel);
    }
    
    // Make sure no fixed level numbers follow any wildcards.
    for (int i = 1; i < 4; i++)
      if (isWildcard(i) && (i < lowestFixedLevel))
        throw new PositionException(this, "Wildcards can only be followed by other wildcards.");
  }
  
  private boolean isWildcard(int level) {
    return (bits & wildcardMasks[level]) == wildcardMasks[level];
  }
  
  private String levelString(int level) {
    return isWildcard(level) ? "*" : Integer.toString(getLevel(level));
  }
  
  public final long getBits() { return bits; }
  
  @Override
  public final boolean equals(Object o) {
    return (o instanceof PagePosition) && ((PagePosition) o).bits == bits;
  }
  
  @Override
  public final int hashCode() { return new Long(bits).hashCode(); }
  
  @Override
  public final String toString() {
    // Section is left out, matching the string constructor, which never reads it from text.
    return levelString(1) + "."
         + levelString(2) + "."
         + levelString(3) + "."
         + levelString(4);
  }
}
