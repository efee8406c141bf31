/*
 * Serves an OBEX session that receives files: serve reads request packets of an opcode byte, a
 * 2-byte total length and a payload, answers each with a response code, and passes events to the
 * FileReceiver. CONNECT takes the packet size from the client, PUT packets are appended to one
 * buffer until a PUT with the final bit set, and then parseBody splits the collected headers into
 * a name and body bytes. An OBEX_INTRNL_SRVR_ERROR status from the receiver or parseBody ends the
 * loop. serve needs attach to have supplied input and output, and clears both when it returns or
 * throws.
 */
package com.minobex.obex.handler;

import com.minobex.data.callback.FileReceiver;
import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;
import com.minobex.obex.service.ObexService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class FileObexHandler extends ObexHandler {
    
    /* Header tags */
    private static final int OBEX_HEADER_APPNAME = 0x01;
    private static final int OBEX_HEADER_TYPE = 0x42;
    private static final int OBEX_HEADER_BODY = 0x48;
    private static final int OBEX_HEADER_END_BODY = 0x49;

    /* Operation codes */
    private static final int OBEX_PUT = 0x02;
    private static final int OBEX_CONNECT = 0x80;
    private static final int OBEX_DISCONNECT = 0x81;
    private static final int OBEX_PUT_FINAL = 0x82;

    /* Response codes */
    private static final int OBEX_CONTINUE = 0x90;
    private static final int OBEX_PUT_DONE = 0xA0;
    private static final int OBEX_INTRNL_SRVR_ERROR = 0xD0;
    private static final int OBEX_NOT_IMPLEMENTED = 0xD1;

    private static final int OBEX_VERSION = 0x10;
    
    private FileReceiver receiver = null;
    
    /**
     * Starts at 4096 and is replaced by the MTU a CONNECT sends; it sizes the buffers in serve and
     * parseBody.
     */
    protected short maxPacketSize = 4096;

    public FileObexHandler(FileReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Walks headers of a tag byte, a 2-byte length that counts those 3 bytes, and a value, so a
     * BODY header of length 10 carries 7 data bytes. Tags not listed are skipped, the first
     * END_BODY returns OBEX_PUT_DONE even if bytes follow, and running out of input without
     * END_BODY returns OBEX_INTRNL_SRVR_ERROR.
     */
    private int parseBody(byte[] body, StringBuffer name, ByteArrayOutputStream data) throws IOException {
        int status = OBEX_PUT_DONE;
        
        byte[] buffer = new byte[maxPacketSize];

        ObexInputStream in = 
            new ObexInputStream(new ByteArrayInputStream(body));
        
        while (in.available() > 0) {
            byte tag = in.readByte();
            // The length is read signed, so values above 32767 come out negative and fail the
            // check below along with lengths under 3.
            int length = in.readShort();

            if (length < 3) {
                throw new IOException("Invalid header length " + length);
            }

            if (buffer.length < length) {
                buffer = new byte[length];
            }            
            
            in.read(buffer, 0, length-3);
            
            switch (tag) {
            case OBEX_HEADER_APPNAME:
                if (length < 5) {
                    throw new IOException("Invalid header length " + length);
                }
                // The last two value bytes are dropped before decoding as UTF-16, big-endian
                // unless a byte-order mark says otherwise; a header of length 13 holds 10 value
                // bytes and decodes 8 of them.
                name.append (new String(buffer, 0, length-5, "UTF-16"));
                break;
                
            case OBEX_HEADER_TYPE:
                if (length < 4) {
                    throw new IOException("Invalid header length " + length);
                }
                // The last value byte is dropped before decoding with the platform charset.
                String type = new String(buffer, 0, length-4);
                break;
                
            case OBEX_HEADER_BODY:
                data.write(buffer, 0, length-3);    
                break;
                
            case OBEX_HEADER_END_BODY:
                data.write(buffer, 0, length-3);
                status = OBEX_PUT_DONE;
                return status;
            }
        }

        return OBEX_INTRNL_SRVR_ERROR;
    }

    /**
     * Sends a bare response: the status byte and a total length of 3, with no headers.
     */
    private static void sendResponse(ObexOutputStream out, int status) throws IOException {
        out.writeByte(status);
        out.writeShort(3);
    }
    
    public final String getName() {
        return "ANOTO OBEX";
    }

    public final UUID getUuid() {
        return ObexService.OBEX_UUID;
    }

    public final void serve() throws IOException {
        byte[] buffer = new byte[maxPacketSize];

        setLabel("");
        
        try {
            int status = OBEX_PUT_DONE;
            
            ByteArrayOutputStream object = new ByteArrayOutputStream();
    
            while (input != null && output != null) {
                status = OBEX_PUT_DONE;
                
                short opcode = input.readUnsignedByte();
                int length = input.readShort();
                // Bit 0x80 marks the last packet of a request; it is what separates OBEX_PUT from
                // OBEX_PUT_FINAL.
                boolean finalPacket = (opcode & 0x80) != 0; 
            
                switch (opcode) {
                
                case OBEX_CONNECT: {
                        byte versionByte = input.readByte();
                        if (versionByte != OBEX_VERSION) {
                            throw new IOException("Unsupported client OBEX version " + versionByte);
                        }
                        
                        /* Flags are not supported */
                        byte flags = input.readByte();
                        short mtu = input.readShort();
                        
                        // The MTU is read as a signed short, so anything below 255 or above 32767
                        // is rejected.
                        if (mtu < 0xFF) {
                            throw new IOException("Invalid MTU " + mtu);
                        }
                        
                        maxPacketSize = mtu;
                        status = receiver.onConnect();
                        
                        // The reply length 7 counts the status byte, the 2-byte length, version,
                        // flags and the 2-byte packet size; all but the status echo the request.
                        output.writeByte(status);
                        output.writeShort(7); /* Length */
                        
                        output.writeUnsignedByte(versionByte);
                        output.writeUnsignedByte(flags);
                        output.writeShort(maxPacketSize);
                        
                        // The buffer only grows, so a smaller MTU keeps the 4096-byte buffer.
                        if (maxPacketSize > buffer.length) {
                            buffer = new byte[maxPacketSize];
                        }    
                    }
                    break;

                case OBEX_DISCONNECT: 
                    // The length counts the 3 header bytes already read; the rest of the packet is
                    // read and discarded so the next opcode lines up.
                    if (length - 3 > buffer.length) {
                        throw new IOException("Invalid packet length " + length);
                    }
                    if (length - 3 > 0) {
                        input.read(buffer, 0, length - 3);
                    }
                    
                    status = receiver.onDisconnect();
                    sendResponse(output, status);
                    break;
    
                case OBEX_PUT:
                case OBEX_PUT_FINAL: {
                        int readLen = 0;
                        if (length - 3 > buffer.length) {
                            throw new IOException("Invalid packet length " + length);
                        }
                        if (length - 3 > 0) {
                            // ObexInputStream.read returns only once all requested bytes are in,
                            // so readLen equals length - 3 here, or stays 0 for a packet with no
                            // payload.
                            readLen = input.read(buffer, 0, length - 3);
                        }
    
                        object.write(buffer, 0, readLen);

                        // Parses everything collected since the previous final packet;
                        // object.reset below starts the next object empty.
                        if (finalPacket) {                            
                            StringBuffer name = new StringBuffer();
                            ByteArrayOutputStream data = new ByteArrayOutputStream();                            
                            status = parseBody(object.toByteArray(), name, data);
                            setLabel("Received PGC ["+name+"] " + status);
                            // The response goes out before the receiver sees the object, so only
                            // parseBody's status reaches the client; the receiver's status only
                            // decides whether the loop stops.
                            sendResponse(output, status);
                                     
                            if (status == OBEX_PUT_DONE) {                                
                                status = receiver.onObjectReceived(name.toString(), data.toByteArray());
                            }
                            object.reset();
                        }
                        else {
                            sendResponse(output, OBEX_CONTINUE);
                        }
                    }
                    break;
    
                default:
                    if (length - 3 > buffer.length) {
                        throw new IOException("Invalid packet length " + length);
                    }
                    if (length - 3 > 0) {
                        input.read(buffer, 0, length - 3);
                    }

                    // Unknown opcodes have their payload drained and get OBEX_NOT_IMPLEMENTED;
                    // status stays OBEX_PUT_DONE, so the loop goes on.
                    sendResponse(output, OBEX_NOT_IMPLEMENTED);
                }
                
                // Flushing after every reply pushes the response out before the next request is
                // read.
                output.flush();
                
                if (status == OBEX_INTRNL_SRVR_ERROR) {
                    setLabel("Received Failed : OBEX_INTRNL_SRVR_ERROR");
                    break;
                }                
            }
        }
        catch (IOException ie) {
            input = null;
            output = null;
            throw ie;
        }

        input = null;
        output = null;
    }
}
