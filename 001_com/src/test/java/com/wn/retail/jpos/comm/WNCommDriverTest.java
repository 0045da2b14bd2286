/*
 * Opens a pty through CommPortIdentifier, so through the driver named in javax.comm.properties,
 * and checks byte exchange both ways, parameter readback and DATA_AVAILABLE events against the
 * device end, read and written as files. The pty pair and its streams close with the try block,
 * and the link is deleted in finally even on failure.
 */
package com.wn.retail.jpos.comm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

import org.junit.Test;

import stubs.serial.PtyPair;

/** The javax.comm path: WNCommDriver lists /dev entries named ttyS, so the pty is linked there. */
public class WNCommDriverTest {

  @Test(timeout = 20000)
  public void portOpensThroughTheDriverAndExchangesBytes() throws Exception {
    long pid = ProcessHandle.current().pid();
    // The pid in both paths keeps parallel runs on one host apart.
    String link = "/dev/ttyS-wntest-" + pid, dev = System.getProperty("java.io.tmpdir") + "/stdcomm-" + pid;
    try (PtyPair pair = new PtyPair(link, dev);
        FileInputStream devIn = new FileInputStream(dev);
        FileOutputStream devOut = new FileOutputStream(dev)) {
      // The first lookup loads and initializes the driver; the cast relies on the driver returning
      // a SerialPort.
      SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(pair.appPort).open("test", 0);
      BlockingQueue<Integer> events = new ArrayBlockingQueue<>(10);
      // offer drops events beyond the queue's 10 instead of blocking the thread that delivers
      // them.
      port.addEventListener(e -> events.offer(e.getEventType()));
      port.notifyOnDataAvailable(true);
      port.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_2, SerialPort.PARITY_EVEN);
      assertEquals(SerialPort.PARITY_EVEN, port.getParity());
      assertEquals(SerialPort.STOPBITS_2, port.getStopBits());

      OutputStream out = port.getOutputStream();
      out.write("ping".getBytes());
      byte[] b = new byte[4];
      for (int i = 0; i < 4; i++) {
        b[i] = (byte) devIn.read();
      }
      assertEquals("ping", new String(b));

      devOut.write("pong".getBytes());
      assertEquals(Integer.valueOf(SerialPortEvent.DATA_AVAILABLE), events.poll(5, TimeUnit.SECONDS));
      // With a 2000 ms receive timeout the read below waits up to that long for data.
      port.enableReceiveTimeout(2000);
      InputStream in = port.getInputStream();
      assertEquals(4, in.read(b, 0, 4));
      assertEquals("pong", new String(b));

      // with receive timeout and threshold disabled, a read returns what has come
      port.disableReceiveTimeout();
      // Events left from the earlier data are dropped so the next poll sees the one for ok.
      events.clear();
      devOut.write("ok".getBytes());
      assertEquals(Integer.valueOf(SerialPortEvent.DATA_AVAILABLE), events.poll(5, TimeUnit.SECONDS));
      // Returns the 2 bytes that came, though 4 were asked for.
      assertEquals(2, in.read(b, 0, 4));
      port.close();
    } finally {
      new File(link).delete();
    }
  }
}
