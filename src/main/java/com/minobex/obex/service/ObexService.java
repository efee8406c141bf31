package com.minobex.obex.service;

import com.minobex.obex.handler.ObexHandler;

import java.util.UUID;

/**
 * <p>OBEX service interface.
 */
public interface ObexService extends Runnable {
    
    public static final UUID STREAMING_UUID = UUID.fromString("");
    public static final UUID OBEX_UUID      = UUID.fromString("");
    public static final UUID ALT_UUID       = UUID.fromString("");

    public void setHandler(ObexHandler handler);
    public String getServiceName();
    public String getDescription();
    public boolean isAvailable();
    public boolean isRunning();
    public void stop();
}
