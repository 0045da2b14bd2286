/*
 * Abstract base for an opened port. A subclass supplies the byte streams in both directions and
 * the receive threshold, timeout and framing settings and buffer sizes, each as an enable or set
 * call with matching query calls. close has an empty body here, so releasing the device is left
 * wholly to the subclass that overrides it.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*******************************************************************************
 * Minimal stand-in for the javax.comm port base class.
 *******************************************************************************
 */
public abstract class CommPort {

  public abstract String getName();

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream() throws IOException;

  /**
   * Subclasses release their device and then call this.
   */
  public void close() {
  }

  /**
   * Only the three enable calls are declared to throw UnsupportedCommOperationException; the
   * disable, is and get calls have no way to report that a setting is refused.
   */
  public abstract void enableReceiveThreshold(int thresh) throws UnsupportedCommOperationException;

  public abstract void disableReceiveThreshold();

  public abstract boolean isReceiveThresholdEnabled();

  public abstract int getReceiveThreshold();

  public abstract void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException;

  public abstract void disableReceiveTimeout();

  public abstract boolean isReceiveTimeoutEnabled();

  public abstract int getReceiveTimeout();

  public abstract void enableReceiveFraming(int framingByte) throws UnsupportedCommOperationException;

  public abstract void disableReceiveFraming();

  public abstract boolean isReceiveFramingEnabled();

  public abstract int getReceiveFramingByte();

  public abstract void setInputBufferSize(int size);

  public abstract int getInputBufferSize();

  public abstract void setOutputBufferSize(int size);

  public abstract int getOutputBufferSize();
}
