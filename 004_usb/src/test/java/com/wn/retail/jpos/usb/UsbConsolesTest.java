package com.wn.retail.jpos.usb;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Test;

/** The consoles of WNPOSUSB and HIDUSBUsbDriverAccess, typed at, on the USB stand-in bus. */
public class UsbConsolesTest {

  @After
  public void unplug() {
    System.clearProperty("stubs.usb");
  }

  /** Runs a console main on the typed lines; returns its output once its read thread printed. */
  static String console(Runnable main, String typed) throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      System.setIn(new ByteArrayInputStream(typed.getBytes("ISO-8859-1")));
      System.setOut(new PrintStream(b, true));
      main.run();
      for (int i = 0; i < 50 && !b.toString().contains("read returns"); i++) {
        Thread.sleep(100);
      }
      Thread.sleep(100);
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return b.toString();
  }

  @Test
  public void posUsbConsole() throws Exception {
    System.setProperty("stubs.usb", "dfu:0aa7:4304");
    String out = console(() -> WNPOSUSB.main(new String[] {"0", "0"}),
        "Z 0x0aa7 0x4304 0 0\no\ns\ng\nG\nT 0\nT 2 0x409\nR\nw /x1dID\nr 1000 64\nq\n");
    assertTrue(out, out.contains("after open nodeNumber=16"));
    assertTrue(out, out.contains("isOpened():true"));
    assertTrue(out, out.contains("version is : '0x0aa7:0x4304:0100:0'"));
    assertTrue(out, out.contains("USBData is:: '0x0aa7 0x4304 0100 0'"));
    assertTrue(out, out.contains("String is '4:3:0x409'"));
    assertTrue(out, out.contains("String is '22:3:DFU device'"));
    assertTrue(out, out.contains("USB RESET : returns 0"));
    assertTrue(out, out.contains("write returns with 3"));
    // the bulk side answers the serial number request: '_' serial NUL
    assertTrue(out, out.contains("read returns : ret=10\n\n\t0x0: 5f 41 30 30 30 30 30 30 31 00"));
  }

  /** Piped commands without a closing q: each console ends at the end of its input. */
  @Test(timeout = 20000)
  public void consolesEndAtTheEndOfInput() throws Exception {
    InputStream in = System.in;
    try {
      System.setIn(new ByteArrayInputStream("s\n".getBytes()));
      WNPOSUSB.main(new String[] {"0", "0"});
      // a read before open has no length: an error, and the console goes on
      System.setIn(new ByteArrayInputStream("r 100\ns\n".getBytes()));
      HIDUSBUsbDriverAccess.main(new String[] {"0", "2", "0xA000", "0"});
    } finally {
      System.setIn(in);
    }
  }

  @Test
  public void hidConsole() throws Exception {
    System.setProperty("stubs.usb", "hidfw:0aa7:0200:0105");
    StringBuilder start = new StringBuilder("ww 00 00 01");
    for (int i = 3; i < 263; i++) {
      start.append(" 00");
    }
    String out = console(() -> HIDUSBUsbDriverAccess.main(new String[] {"0", "2", "0xA000", "0"}),
        "t\no\ns\nv\nT 2 0x409\nt\n" + start + "\nc\nS 0xA000 0xFF45 0\no\nv\n" + start + "\nr 1000\nq\n");
    assertTrue(out, out.contains("ISCLAIMED returns ret=0"));
    assertTrue(out, out.contains("isOpened():true"));
    assertTrue(out, out.contains("returns \"0x0aa7:0x0200:0105:0\""));
    assertTrue(out, out.contains("String is 'HID device'"));
    assertTrue(out, out.contains("ISCLAIMED returns ret=1"));
    assertTrue(out, out.contains("write returns with 263"));
    // the start frame sent the device to its boot loader, which answers the next one: 01
    assertTrue(out, out.contains("returns \"0x0aa7:0x8200:0105:0\""));
    assertTrue(out, out.contains("read returns : ret=64\n\n\t0x0: 1 0 0"));
  }
}
