/*
 * Reads a stream of pen packets, each an opcode byte, an unused 2-byte length and an
 * opcode-specific payload, and turns them into StreamCallback calls. onConnect fires on the first
 * opcode, SD gives a pen-up, TS opens a new session and FEEDBACK delivers one coordinate. End of
 * stream ends serve normally, any other read error is rethrown, and both paths clear the streams
 * and call onDisconnect once.
 */
package com.minobex.obex.handler;

import com.minobex.pen.callback.StreamCallback;
import com.minobex.obex.service.ObexService;

import java.io.EOFException;
import java.io.IOException;
import java.util.UUID;

/**
 * <p>OBEX streaming protocol dispatcher.
 * 
 */
public final class StreamingHandler extends ObexHandler {
    
    private static final int OBEX_STREAM_TS = 2;
    private static final int OBEX_STREAM_FEEDBACK = 3;
    private static final int OBEX_STREAM_SD = 4;
    
    private StreamCallback callback = null;
    
    /**
     * Hold the values from the latest TS packet.
     */
    private long sessionId = 0L;
    private short sequence = 0;
    
    public StreamingHandler(StreamCallback callback) {
        this.callback = callback;
    }

    public final String getName() {
        return "ANOTOSTREAMING";
    }

    public final UUID getUuid() {
        return ObexService.STREAMING_UUID;
    }

    public final void serve() throws IOException {
        boolean firstPacket = true;

        try {
            while (input != null) {
                byte opcode = input.readByte();
                
                if (firstPacket) {                    
                    callback.onConnect();
                    
                    firstPacket = false;
                }
                
                /* Packet length, not used */
                input.readShort();
            
                switch (opcode) {
                case OBEX_STREAM_SD:
                    callback.onPenUp();
                    
                    break;
    
                // The payload is 18 bytes: a 2-byte sequence, an 8-byte interval that is read and
                // dropped, and an 8-byte session id; the timestamp passed on is the local clock at
                // arrival, not a value from the stream.
                case OBEX_STREAM_TS:
                    sequence = input.readShort();
                    long interval = input.readLong();
                    
                    long seqTimestamp = System.currentTimeMillis();
                    sessionId = input.readLong();
                    
                    callback.onNewSession(sequence, seqTimestamp, sessionId);
                    break;
    
                // The payload is 21 bytes: an 8-byte interval that is dropped, an 8-byte page id,
                // 2-byte x and y and a 1-byte pressure; receiveTime is the local clock.
                case OBEX_STREAM_FEEDBACK:
                    interval = input.readLong();
                    long receiveTime = System.currentTimeMillis();
                    long pageId = input.readLong();                    
                    short x = input.readShort();
                    short y = input.readShort();
                    byte pressure = input.readByte();
                    
                    callback.onCoord(receiveTime, pageId, x, y, pressure);
                    break;
                }
            }
        }
        catch (EOFException e) {
        }
        catch (IOException e) {
            input = null;
            output = null;            
            
            callback.onDisconnect();
            
            throw e;
        }

        input = null;
        output = null;            
        
        callback.onDisconnect();
    }
}
