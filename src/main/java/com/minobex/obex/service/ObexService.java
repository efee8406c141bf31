/*
 * Describes a Runnable service that carries an ObexHandler set through setHandler and reports its
 * name, description, availability and running state; STREAMING_UUID and OBEX_UUID are what
 * StreamingHandler and FileObexHandler return from getUuid.
 */
package com.minobex.obex.service;

import com.minobex.obex.handler.ObexHandler;

import java.util.UUID;

/**
 * <p>OBEX service interface.
 */
public interface ObexService extends Runnable {
    
    public static final UUID STREAMING_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID OBEX_UUID      = UUID.fromString("00001105-0000-1000-8000-00805F9B34FB");
    public static final UUID ALT_UUID       = UUID.fromString("00001102-0000-1000-8000-00805F9B34FB");

    public void setHandler(ObexHandler handler);
    public String getServiceName();
    public String getDescription();
    public boolean isAvailable();
    public boolean isRunning();
    public void stop();
}
