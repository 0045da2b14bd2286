/*
 * Adapts WNSerialPortImpl to InputStream: read, available and markSupported calls are passed
 * straight to the port object given at construction, and reset clears the port's error state
 * instead of rewinding.
 */
package com.wn.retail.jpos.comm;

import java.io.IOException;
import java.io.InputStream;

class WNSerialPortImpl_In extends InputStream
{
    private WNSerialPortImpl BackCall;
    WNSerialPortImpl_In(WNSerialPortImpl rc)
    {
        BackCall=rc;
    }

    public void reset() throws IOException 
    {
        // Traces before and after doClearError, so if the clear throws, only the first trace line
        // appears.
        BackCall.trace.println(1,1,
                               "instream.reset() called (calling clearError):");
        BackCall.doClearError();
        BackCall.trace.println(1,1,
                               " instream.reset() returns");
    }

    public int read() throws IOException
    {
      return BackCall.read();
    }

    public int read(byte[] b) throws IOException
    {
      return read(b,0,b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        return BackCall.read(b,off,len);
    }

    public int available() throws IOException
    {
        return BackCall.available();
    }

    public boolean markSupported()
    {
        return BackCall.markSupported();
    }
}
