package stubs.serial;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the serial device stand-ins: a device plays its side of the bytes on the device end of
 * a pty pair. Start one with
 * {@code java -cp stubs/target/classes stubs.serial.SerialDevice <pty path> <kind>}; the kinds are
 * listed in {@link #create}.
 */
public abstract class SerialDevice implements Runnable {

  protected InputStream in;
  protected OutputStream out;

  /** Starts serving on the device end of a pty pair, on a daemon thread. */
  public Thread start(String devPath) throws IOException {
    return start(new FileInputStream(devPath), new FileOutputStream(devPath));
  }

  /** Starts serving over the given streams (the USB stand-in's pipe), on a daemon thread. */
  public Thread start(InputStream in, OutputStream out) {
    this.in = in;
    this.out = out;
    Thread t = new Thread(this, getClass().getSimpleName());
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** Reads one byte; -1 at the end of the stream. */
  protected int read() throws IOException {
    return in.read();
  }

  /** Whether a byte is there within timeout ms. */
  protected boolean waitForByte(long timeout) throws IOException {
    long end = System.currentTimeMillis() + timeout;
    while (in.available() == 0) {
      if (System.currentTimeMillis() >= end) {
        return false;
      }
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        return false;
      }
    }
    return true;
  }

  /** Reads exactly n bytes. */
  protected byte[] read(int n) throws IOException {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) {
      int c = in.read();
      if (c < 0) {
        throw new IOException("end of stream");
      }
      b[i] = (byte) c;
    }
    return b;
  }

  protected void write(byte... b) throws IOException {
    out.write(b);
    out.flush();
  }

  /** The device kinds a run can start. */
  public static SerialDevice create(String kind) {
    switch (kind) {
    case "th210":
    case "th320":
    case "th420":
      return new ThxxxPrinter(kind.toUpperCase());
    case "nd77":
      return new ND77();
    case "uba10":
    case "wba24":
      return new NoteAcceptor(kind.equals("wba24"));
    case "TH230":
      return new DfuxLoader("TH230___");
    case "TH230+":
      return new DfuxLoader("TH230_2_");
    case "FFC":
      return new DfuxLoader("FFC_____", "TH230_2_");
    case "TP07c":
      return new TP07cPrinter();
    default:
      throw new IllegalArgumentException("unknown device kind: " + kind);
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("usage: SerialDevice <pty path> <kind>");
      System.exit(1);
    }
    Thread t = create(args[1]).start(args[0]);
    System.out.println(args[1] + " stand-in on " + args[0]);
    t.join();
  }
}
