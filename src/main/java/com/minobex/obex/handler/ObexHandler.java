/*
 * Base for protocol handlers run on a connection: attach stores the stream pair, and a subclass's
 * serve reads and writes through input and output, so attach must come before serve.
 */
package com.minobex.obex.handler;

import com.minobex.obex.ObexInputStream;
import com.minobex.obex.ObexOutputStream;

import java.io.IOException;
import java.util.UUID;

/**
 * <p>OBEX dispatcher abstract class.
 */
public abstract class ObexHandler {
    
    protected ObexInputStream input = null;
    protected ObexOutputStream output = null;

    private String label = "";

    public abstract String getName();

    public final void attach(ObexInputStream input, ObexOutputStream output) {
        this.input = input;
        this.output = output;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public abstract UUID getUuid();

    public abstract void serve() throws IOException;
}
