/*
 * JUnit tests of Comm on the application end of a fresh pty pair per test, with the test reading
 * and writing the device end through file streams. Setup opens Comm before the device streams and
 * teardown closes Comm first; fails checks that a call throws CommException with a given error
 * code.
 */
package com.wn.retail.jpos.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import stubs.serial.PtyPair;

/** Comm on the application end of a socat pty pair; the test plays the other end. */
public class CommTest implements CommConst {

  private PtyPair pair;
  private Comm comm;
  private FileInputStream devIn;
  private FileOutputStream devOut;

  @Before
  public void open() throws Exception {
    pair = PtyPair.create("comm");
    comm = new Comm(pair.appPort, 1000, "CommTest");
    devIn = new FileInputStream(pair.devPort);
    devOut = new FileOutputStream(pair.devPort);
  }

  @After
  public void close() throws Exception {
    comm.close();
    devIn.close();
    devOut.close();
    pair.close();
  }

  /**
   * Blocks until n bytes have come from the device end, reading one at a time, and turns them into
   * a string with the default charset.
   */
  private String dev(int n) throws Exception {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) {
      b[i] = (byte) devIn.read();
    }
    return new String(b);
  }

  private static void fails(int code, ThrowingRunnable r) {
    CommException e = assertThrows(CommException.class, r);
    // The exception's own message is the assertion message, so a wrong code shows what was
    // reported.
    assertEquals(e.getMessage(), code, e.getErrorCode());
  }

  @Test(timeout = 10000)
  public void openWriteReadWithTimeoutAndClearError() throws Exception {
    // the port lock refuses a second open of the same port
    fails(COMM_E_BUSY, () -> new Comm(pair.appPort, 1, "other"));
    assertEquals(5, comm.write("hello".getBytes(), 0, 5, 1000));
    assertEquals("hello", dev(5));

    byte[] buf = new byte[10];
    // Nothing has been sent yet, so a 200 ms read must time out.
    fails(COMM_E_TIMEOUT, () -> comm.read(buf, 0, 10, 200));
    devOut.write("abc".getBytes());
    // The pause lets the three bytes cross the pty before the timed read starts.
    Thread.sleep(100);
    long start = System.currentTimeMillis();
    // returns with the bytes that are there, long before the timeout
    assertEquals(3, comm.read(buf, 2, 8, 5000));
    assertTrue(System.currentTimeMillis() - start < 2500);
    assertEquals("abc", new String(buf, 2, 3));

    assertFalse(comm.getOverrunError() || comm.getParityError() || comm.getFramingError() || comm.getBreakInterrupt());
    comm.clearError();
  }

  @Test(timeout = 10000)
  public void serialParametersReadBackAsSet() throws Exception {
    comm.setSerialPortParams(19200, 7, Comm.STOPBITS_2, Comm.PARITY_EVEN,
        Comm.FLOWCONTROL_RTSCTS_IN | Comm.FLOWCONTROL_RTSCTS_OUT);
    // Parity and flow control read back as codes: even parity as 3 and the or-ed RTS/CTS bits as
    // 3.
    assertEquals("19200 7 2 3 3", comm.getBaudRate() + " " + comm.getDataBits() + " " + comm.getStopBits() + " "
        + comm.getParity() + " " + comm.getFlowControlMode());
    comm.setSerialPortParams(115200, 5, Comm.STOPBITS_1_2, Comm.PARITY_MARK,
        Comm.FLOWCONTROL_XONXOFF_IN | Comm.FLOWCONTROL_XONXOFF_OUT);
    // Here STOPBITS_1_2 reads back as 3, mark parity as 4 and the two Xon/Xoff bits as 12.
    assertEquals("115200 5 3 4 12", comm.getBaudRate() + " " + comm.getDataBits() + " " + comm.getStopBits() + " "
        + comm.getParity() + " " + comm.getFlowControlMode());
    // A baud rate of 12345 is refused with COMM_E_NERROR.
    fails(COMM_E_NERROR, () -> comm.setSerialPortParams(12345, 8, 1, 1, 0));
  }

  @Test(timeout = 10000)
  public void linesFollowDtrAndRtsAndRaiseEvents() throws Exception {
    // a pty has no lines: CTS follows the own RTS, DSR and CD the own DTR, RI stays off
    comm.setRTS(false);
    comm.setDTR(false);
    assertFalse(comm.getRTS() || comm.getCTS() || comm.getDTR() || comm.getDSR() || comm.getCD());
    // Dropping RTS and DTR is reported once as both bits together; the next wait finds nothing
    // pending and times out, so a wait consumes what it reports.
    assertEquals(Comm.WAIT_CTS | Comm.WAIT_DSR, comm.waitForCommEvent(100));
    fails(COMM_E_TIMEOUT, () -> comm.waitForCommEvent(100));
    comm.setDTR(true);
    assertTrue(comm.getDTR() && comm.getDSR() && comm.getCD() && !comm.getCTS() && !comm.getRI());
    // Raising DTR reports only WAIT_DSR, though CD rose with it.
    assertEquals(Comm.WAIT_DSR, comm.waitForCommEvent(100));
    devOut.write(1);
    // One byte from the device end is reported as data available.
    assertEquals(Comm.WAIT_DATA_AVAILABLE, comm.waitForCommEvent(2000));

    // with RTS/CTS output flow control a write needs CTS
    comm.setSerialPortParams(9600, 8, 1, 1, Comm.FLOWCONTROL_RTSCTS_OUT);
    // RTS is off, so CTS is off and a write under RTS/CTS output control fails within its 100 ms.
    fails(COMM_E_NERROR, () -> comm.write(new byte[1], 0, 1, 100));
    comm.setRTS(true);
    // Raising RTS raises CTS, and the same write goes through.
    assertEquals(1, comm.write(new byte[] {'x'}, 0, 1, 100));
    assertEquals("x", dev(1));
  }
}
