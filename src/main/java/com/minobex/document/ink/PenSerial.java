/*
 * Converts pen serial numbers between a 64-bit value, with the manufacturer in the high 32 bits
 * and the sequence count in the low 32, and text of three base-30 manufacturer digits, six count
 * digits and a checksum. parse checks text, including a one-digit mod-29 or two-digit mod-877
 * checksum, and formatSerial prints the dashed form with the mod-877 checksum. Both ranges are
 * enforced in setParts, with the values 0, 1 and 2 and their dashed spellings as the only
 * exceptions.
 */
package com.minobex.document.ink;

public final class PenSerial {
  private long value;
  
  public PenSerial(long serialValue) {
    value = serialValue;
    try {
      // Splitting and recombining only checks the value: setParts rebuilds the same value or
      // throws NumberFormatException before touching it.
      setParts(getManufacturer(), getSequence());
    } catch (NumberFormatException nf) {
      if (serialValue == 0 || serialValue == 1 || serialValue == 2) {
        // Values 0, 1 and 2 are accepted without validation.
      } else {
        throw nf;
      }
    }
  }
  
  private PenSerial(String serialStr) {
    // normalize drops separators such as dashes, so "AAB-AAA-AAB-D7" becomes an 11-character
    // string.
    String tmp = normalize(serialStr);
    
    try {
      // Either 10 characters with a one-digit checksum or 11 with a two-digit checksum.
      if (tmp.length() == 10) {
        if (tmp.length() != 10) throw new NumberFormatException("wrong serial length: "+tmp);
        Base30Code manufacturerCode = new Base30Code(tmp.substring(0,  3), 3);
        Base30Code countCode        = new Base30Code(tmp.substring(3,  9), 6);
        Base30Code checksumCode     = new Base30Code(tmp.substring(9, 10), 1);
        
        int manufacturer = manufacturerCode.getValue();
        int count        = countCode.getValue();
        setParts(manufacturer, count);
        
        // Example for the 10-character form: manufacturer 1 and count 1 give value 4294967297,
        // whose remainder mod 29 is 17, the digit "U", so "AABAAAAABU" is accepted.
        if (getChecksum29() != checksumCode.getValue())
          throw new NumberFormatException("wrong checksum: " + checksumCode + " should be: "
                                                 + new Base30Code(getChecksum29(), 1));
      } else {
        if (tmp.length() != 11) throw new NumberFormatException("wrong serial length: "+serialStr);

        if (tmp.length() != 11) throw new NumberFormatException("wrong serial length: "+tmp);
        Base30Code manufacturerCode = new Base30Code(tmp.substring(0,  3), 3);
        Base30Code countCode        = new Base30Code(tmp.substring(3,  9), 6);
        Base30Code checksumCode     = new Base30Code(tmp.substring(9, 11), 2);
        
        int manufacturer = manufacturerCode.getValue();
        int count        = countCode.getValue();
        setParts(manufacturer, count);
        
        if (getChecksum877() != checksumCode.getValue())
          throw new NumberFormatException("wrong checksum: " + checksumCode + " should be: "
                                                 + new Base30Code(getChecksum877(), 2));
        
      }
    } catch (NumberFormatException nf) {
      // Special serials map to the values 0, 1 and 2 regardless of checksum.
      if (serialStr.equalsIgnoreCase("AAA-AAA-AAA-AA")) {
        // The comparison uses the original text, so only the dashed spelling, in any letter case,
        // maps to these values; "AAAAAAAAAAA" does not.
        value = 0;
      } else if (serialStr.equalsIgnoreCase("AAA-AAA-AAB-AB")) {
        value = 1;
      } else if (serialStr.equalsIgnoreCase("AAA-AAA-AAC-AC")) {
        value = 2;
      } else throw nf;
    }
  }
  
  private int getManufacturer() { return (int) (value >>> 32); }
  
  public static long parse(String serialStr) {
   return (new PenSerial(serialStr)).value;
  }
  
  public static String formatSerial(long serialValue) { 
   return (new PenSerial(serialValue)).toString();
  }
  
  private void setParts(int manufacturer, int count) {
    // 26999 is 30^3 - 1 and 728999999 is 30^6 - 1, the largest values three and six base-30 digits
    // hold; zero is rejected for both.
    if (manufacturer <= 0 || manufacturer > 26999)
     throw new NumberFormatException("manufacturer out of range: " +
                                   manufacturer + " max: 26999");
    if (count <= 0 || count > 728999999)
      throw new NumberFormatException("sequenceNumber out of range:" +
                                   count + "728999999");
    value = ((long) manufacturer) << 32L;
    value += count;
  }
  
  /**
   * The cast keeps only the low 32 bits, the sequence count.
   */
  private int getSequence() { return (int) (value & 0xffffffff); }
  
  private static String normalize(String in) {
    StringBuffer out = new StringBuffer();
    for(int i = 0; i < in.length(); i++) {
      // Keeps each character whose upper-case form is in the base-30 alphabet and drops everything
      // else.
      boolean isOk= ("ABCDEFGHJKMNPQRSTUWXYZ23456789".indexOf(
                        Character.toUpperCase(in.charAt(i))) >= 0);
      if (isOk) out.append(in.charAt(i));
    }
    return new String(out);
  }
  
  private int getChecksum29() { return (int) (value % 29L); }
  
  private int getChecksum877() { return (int) (value % 877L); }
  
  @Override
  public final String toString() {
    String out;
    try {
      Base30Code manufacturerCode = new Base30Code(getManufacturer(),3);
      Base30Code countCode = new Base30Code(getSequence(),6);
      // Output always uses the 11-character layout: manufacturer 1 and count 1 give remainder 117
      // mod 877, digits "D7", and print "AAB-AAA-AAB-D7". Values 0, 1 and 2 format the same way
      // and yield exactly the special strings.
      Base30Code checksumCode = new Base30Code(getChecksum877(),2);
  
      out = manufacturerCode + "-" + countCode.toString().substring(0,3)
        + "-" + countCode.toString().substring(3,6) + "-" + checksumCode;
      out = out.toUpperCase();
    } catch (NumberFormatException nf) {
      if (value == 0) out = "AAA-AAA-AAA-AA";
      else if (value == 1) out = "AAA-AAA-AAB-AB";
      else if (value == 2) out = "AAA-AAA-AAC-AC";
      else throw nf;
    }
    return out;
  }
}
