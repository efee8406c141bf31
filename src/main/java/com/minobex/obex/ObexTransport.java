package com.minobex.obex;

/**
 * <p>OBEX Transport interface.
 */
public interface ObexTransport {

    public boolean isConnected();
    public boolean isReady();
    public boolean isClosed();

    public String getAddress();
    public void setAddress(String address);
}
