/*
 * Wraps an OutputStream to write bytes, big-endian shorts, ints and longs, and UTF-8 strings with
 * or without a 4-byte length prefix, matching what ObexInputStream reads. Every writer funnels
 * into write(byte[], int, int), which refuses to write once close has dropped the wrapped stream.
 */
package com.minobex.obex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>OBEX compliant DataOutputStream.
 */
public final class ObexOutputStream extends OutputStream {

    OutputStream out = null;

    public ObexOutputStream(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes only the low 8 bits of v; writeUnsignedByte below does the same.
     */
    public void writeByte(int v) throws IOException {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (v & 0xff);
        
        write(bytes, 0, 1);
    }

    public void writeLong(long v) throws IOException {
        byte[] bytes = new byte[8];

        /* Big-endian */
        for (int i = 0; i < 8; i++) {
            // Puts the highest byte first: i = 0 shifts by 56, i = 7 by 0.
            bytes[i] = (byte)((v >> (56 - 8 * i)) & 0xff);
        }

        write(bytes, 0, bytes.length);
    }

    /**
     * Writes the UTF-8 bytes with no length prefix, so the reader must know where the string ends.
     */
    public void writeRawString(String str) throws IOException {
        byte[] strBytes = str.getBytes("UTF-8");
        write(strBytes, 0, strBytes.length);
    }

    public void writeUnsignedByte(int v) throws IOException {
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (v & 0xff);
        
        write(bytes, 0, 1);
    }

    /**
     * Null and empty strings both become a zero length with no bytes, which readString returns as
     * an empty string.
     */
    public void writeString(String str) throws IOException {
        if (str==null || str.length() == 0) {
            writeInt(0);
        }
        else {
            byte[] strBytes = str.getBytes("UTF-8");
            
            writeInt(strBytes.length);
            write(strBytes, 0, strBytes.length);
        }
    }

    /**
     * Only the low 16 bits are kept: 0x12345 writes 0x23 0x45.
     */
    public void writeShort(int v) throws IOException {
        byte[] bytes = new byte[2];
        
        bytes[0] = (byte)((v >> 8) & 0xff);
        bytes[1] = (byte)(v & 0xff);
    
        write(bytes, 0, 2);
    }
    
    public void close() {
        if (out != null) {
            synchronized (out) {
                try {
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                }
                catch (IOException ignore) {;}
            }
        }        
    }

    public void writeInt(int v) throws IOException {
        write(new byte[] {(byte)((v >> 24) & 0xff), (byte)((v >> 16) & 0xff),
                (byte)((v >> 8) & 0xff), (byte)(v & 0xff)}, 0, 4);
    }
    
    /**
     * After close this does nothing rather than fail, unlike write.
     */
    public void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }
    
    public void write(int b) throws IOException {
        write(new byte[] {(byte)b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (out == null) {
            throw new IOException("Closed Connection");
        }
        
        out.write(b, off, len);        
    }
}
