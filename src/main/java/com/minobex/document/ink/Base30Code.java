/*
 * Converts between non-negative integers and fixed-width text in a 30-symbol alphabet, most
 * significant digit first; PenSerial builds its serial fields from it.
 */
package com.minobex.document.ink;

final class Base30Code {

  private static final String DIGITS      = "ABCDEFGHJKMNPQRSTUWXYZ23456789";
  private static final int    DIGIT_COUNT = 30;
  
  private int value;
  private int length;
  
  public Base30Code(int value, int digits) {
    this.value = value;
    this.length = digits;
  }
  
  public Base30Code(String s, int digits) {
    int v = 0;
    for (int i = 0; i < s.length(); i++) {
      // Lookup is case-sensitive, so lower-case letters are rejected.
      int digit = DIGITS.indexOf(s.charAt(i));
      if (digit < 0) throw new NumberFormatException("Invalid character: " + s.charAt(i));
      v *= DIGIT_COUNT;
      v += digit;
    }
    this.value = v;
    this.length = digits;
  }
  
  public final int getValue() { return value; }
  
  @Override
  public final String toString() {
    int v = value;
    
    StringBuffer sb = new StringBuffer(length);
    // Exactly length digits are emitted, lowest first and then reversed, so 31 with length 3 gives
    // "ABB"; digits beyond length are dropped.
    for (int i = 0; i < length; i++) {
      sb.append(DIGITS.charAt(v % DIGIT_COUNT));
      v /= DIGIT_COUNT;
    }
    return sb.reverse().toString();
  }
}
