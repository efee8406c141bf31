/*
 * Wraps an InputStream to read big-endian integers and length-prefixed UTF-8 strings, the
 * counterpart of what ObexOutputStream writes. Every typed reader goes through read(byte[], int,
 * int), which loops until the full count has arrived, so a caller gets either all requested bytes
 * or an exception. close drops the wrapped stream, after which that bulk read fails with "Closed
 * Connection".
 */
package com.minobex.obex;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>OBEX compliant DataInputStream.
 */
public final class ObexInputStream extends InputStream {

    /**
     * Set to null by close; read(byte[], int, int) tests it before each chunk.
     */
    private InputStream in = null;

    public ObexInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Assembles four bytes from p as a big-endian int; masking each with 0xff stops sign
     * extension, so bytes 0x00 0x00 0x01 0xFF give 511 rather than -1.
     */
    private static int bytesToInt(byte[] data, int p){
        int d1 = 0;
        int d2 = 0;
        int d3 = 0;
        int d4 = 0;
    
        d1 = data[p + 0] & 0xff;
        d2 = data[p + 1] & 0xff;
        d3 = data[p + 2] & 0xff;
        d4 = data[p + 3] & 0xff;

        int ret0 = d4 | (d3 << 8) | (d2 << 16) | (d1 << 24);
        return ret0;
    }
    
    /**
     * Returns the byte as 0 to 255, so 0xFF gives 255 where readByte gives -1.
     */
    public short readUnsignedByte() throws IOException {
        byte[] buf = new byte[1];
        if (read(buf, 0, 1) != 1) {
            throw new IOException("Unexpected Read");
        }
        return (short) (buf[0]&0xff);
    }

    public int available() throws IOException {
        return in.available();
    }
    
    public byte readByte() throws IOException {
        byte[] bytes = new byte[1];
        if (read(bytes, 0, 1) != 1) {
            throw new IOException("Unexpected Read");
        }
        return (byte) (bytes[0] & 0xff);
    }

    /**
     * The result is signed: bytes 0xFF 0xFE give -2, so callers needing 0 to 65535 must mask with
     * 0xFFFF.
     */
    public short readShort() throws IOException {
        byte[] bytes = new byte[2];
        if (read(bytes, 0, 2) != 2) {
            throw new IOException("Unexpected Read");
        }
        
        int ret0 = 0 | (bytes[0]&0xff)<<8;
        ret0 = ret0 | (bytes[1]&0xff);

        return (short)ret0;
    }

    /**
     * Closes the wrapped stream once and swallows any error from it; later calls do nothing
     * because the field has been nulled.
     */
    public void close() {
        
        if (in != null) {
            synchronized (in) {
                try {
                    if (in != null) {
                        in.close();
                        in = null;
                    }
                }
                catch (IOException ignore) {;}
            }
        }        
    }

    public int readInt() throws IOException {
        byte[] bytes = new byte[4];
        
        if (read(bytes, 0, 4) != 4) {
            throw new IOException("Unexpected Read");
        }

        return bytesToInt(bytes, 0);
    }

    /**
     * The low half is masked to 32 bits because widening a negative int sign-extends; without it,
     * a low half of 0xFFFFFFFF would overwrite the high half with ones.
     */
    public long readLong() throws IOException {
        byte[] bytes = new byte[8];
        
        if (read(bytes, 0, 8) != 8) {
            throw new IOException("Unexpected Read");
        }

        long high = bytesToInt(bytes, 0);
        long low = bytesToInt(bytes, 4);
        
        return ((high) << 32) | (low&0xFFFFFFFFL);
    }

    /**
     * Reads a 4-byte length and then that many UTF-8 bytes, the format
     * ObexOutputStream.writeString produces; a length of 0 gives an empty string.
     */
    public String readString() throws IOException {
        String str;
        int length = readInt();
        if (length == 0) {
            str = new String();
        }
        else {
            byte[] field = new byte[length];

            if (length != read(field, 0, length)) {
                throw new IOException("Unexpected Read"); 
            }
            str = new String(field, "UTF-8");
        }
        return (str);
    }

    public void mark(int readlimit) {
        in.mark(readlimit);
    }

    public boolean markSupported() {
        return (in.markSupported());
    }

    public int read() throws IOException {
        return (in.read());
    }

    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /**
     * Blocks until exactly size bytes are stored from start, because one read on the wrapped
     * stream may return fewer; end of stream raises EOFException, and size 0 returns at once
     * without touching the stream.
     */
    public int read(byte[] bytes, int start, int size) throws IOException {
        int total = 0;
        
        if (size == 0) {
            return total;
        }
        
        do {
            if (in == null || in.available() < 0) {
                throw new IOException("Closed Connection");
            }
            
            int len = in.read(bytes, start+total, size-total);
            if (len == -1) {
                throw new EOFException ("EOF");
            }
            else if (len <= 0) {
                throw new IOException("Unexpected Read :"+len);
            }
            else if( len > 0) {
                total += len;
            } 
        }
        while (total != size);
        
        return total;
    }

    public void reset() throws IOException {
        in.reset();
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }
}
