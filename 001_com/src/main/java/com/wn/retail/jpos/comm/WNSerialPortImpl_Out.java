/*
 * Adapts WNSerialPortImpl to OutputStream by forwarding write, flush and markSupported to the port
 * object given at construction.
 */
package com.wn.retail.jpos.comm;

import java.io.IOException;
import java.io.OutputStream;

class WNSerialPortImpl_Out extends OutputStream {

    private WNSerialPortImpl BackCall;

    WNSerialPortImpl_Out(WNSerialPortImpl rc) {
        BackCall = rc;
    }

    /**
     * Each method is synchronized on this stream, so calls made through the same stream object
     * reach the port one at a time.
     */
    public synchronized void write(int b)
            throws IOException {
        BackCall.write(b);
    }

    public synchronized void flush()
    throws IOException {
    	BackCall.flush();
    	}

    public synchronized void write(byte[] b, int off, int len)
            throws IOException {
        BackCall.write(b, off, len);
    }

    public synchronized boolean markSupported() {
        return BackCall.markSupported();
    }
}
