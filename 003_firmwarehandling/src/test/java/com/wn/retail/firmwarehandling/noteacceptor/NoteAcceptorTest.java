package com.wn.retail.firmwarehandling.noteacceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.serial.PtyPair;
import stubs.serial.SerialDevice;

/** Both note acceptor modules over a pty pair to the note acceptor stand-in. */
public class NoteAcceptorTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private PtyPair pty;
  private FWUDeviceNoteInUba10 device;

  private void open(FWUDeviceNoteInUba10 dev, String kind) throws Exception {
    pty = PtyPair.create(kind);
    SerialDevice.create(kind).start(pty.devPort);
    device = dev;
    device.setSerialParams(pty.appPort);
    device.open();
  }

  @After
  public void close() throws Exception {
    device.close();
    pty.close();
  }

  /**
   * A .bin of 800 bytes: "DWLD01", 2-byte pointers at p1 and p2 (big-endian for the WBA24) to
   * "OS-1.2" at 0x40 and "/APP-3.4" at 600; bytes 246 to 491 (the second package) are 0xFF when ff.
   */
  private String bin(int p1, int p2, boolean bigEndian, boolean ff) throws Exception {
    byte[] b = new byte[800];
    if (ff) {
      Arrays.fill(b, 246, 492, (byte) 0xFF);
    }
    System.arraycopy("DWLD01".getBytes(), 0, b, 0, 6);
    System.arraycopy("OS-1.2\0".getBytes(), 0, b, 0x40, 7);
    System.arraycopy("/APP-3.4\0".getBytes(), 0, b, 600, 9);
    int[][] pointers = {{p1, 0x40}, {p2, 600}};
    for (int[] p : pointers) {
      b[p[0]] = (byte) (bigEndian ? p[1] >> 8 : p[1]);
      b[p[0] + 1] = (byte) (bigEndian ? p[1] : p[1] >> 8);
    }
    File f = dir.newFile("fw.bin");
    Files.write(f.toPath(), b);
    return f.getPath();
  }

  /** Loads the file and checks the progress and that the device then runs its version. */
  private void load(String file) throws Exception {
    List<Integer> progress = new ArrayList<>();
    device.addFWUProgressUpdateListener(e -> progress.add(e.getCurrentProgress()));
    assertNotEquals("OS-1.2/APP-3.4", device.getCurrentFWVersion(0));
    device.loadFirmware(0, file);
    assertEquals(Arrays.asList(3075, 6150, 9225, 10000), progress);
    assertEquals(2, device.getState());
    assertEquals("OS-1.2/APP-3.4", device.getCurrentFWVersion(0));
  }

  @Test
  public void uba10LoadsFirmwareAndAnswersItsVersion() throws Exception {
    open(new FWUDeviceNoteInUba10(), "uba10");
    assertEquals(2, device.getState());
    String file = bin(0xB8, 0xBC, false, true);
    // the name without ".bin" names the same file
    assertEquals("OS-1.2/APP-3.4", device.getFirmwareFileVersion(0, file.replace(".bin", "")));
    load(file);
  }

  @Test
  public void wba24LoadsFirmwareAndAnswersItsVersion() throws Exception {
    open(new FWUDeviceNoteInWba24(), "wba24");
    String file = bin(0x11E, 0x122, true, false);
    assertEquals("OS-1.2/APP-3.4", device.getFirmwareFileVersion(0, file));
    load(file);
  }
}
