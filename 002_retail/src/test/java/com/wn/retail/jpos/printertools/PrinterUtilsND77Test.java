/*
 * Checks the ND77 jobs end to end. Each test gets a fresh pseudo-terminal pair with an ND77 stub
 * serving the device end. run starts LoadUtil in its own JVM on the application end, so every run
 * reopens the line while the stub keeps its counters and settings for the whole test. Statistics,
 * settings, version and firmware download go through the command line. The SW-stamp test instead
 * drives the ND77 panel through a proxy ILUGui that records buttons, cards and messages, then
 * checks the .LOD file written.
 */
package com.wn.retail.jpos.printertools;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.serial.ND77;
import stubs.serial.PtyPair;

/**
 * The ND77 jobs: LoadUtil's command line against the printer stand-in on a pty pair (linked as
 * /dev/ttyS..., a name the command line takes; root), and the SW-stamp through the panel of the
 * device the factory registers.
 */
public class PrinterUtilsND77Test
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private PtyPair line;

  @Before
  public void start() throws Exception
  {
    // Both names carry the process id, so two test JVMs on one host do not create the same device
    // names.
    line = new PtyPair("/dev/ttySnd77-" + ProcessHandle.current().pid(), System.getProperty("java.io.tmpdir")
        + "/nd77-dev-" + ProcessHandle.current().pid());
    new ND77().start(line.devPort);
  }

  @After
  public void stop()
  {
    // The pair is closed after each test; the next test builds a new one with a new stub.
    line.close();
  }

  /** LoadUtil's command line in a JVM of its own (it exits) on the stand-in's line settings. */
  private String run(int exitCode, String... commands) throws Exception
  {
    // The port argument carries the line settings in parentheses after the device name.
    List<String> args = new ArrayList<>(Arrays.asList(PrinterUtilsGUI.class.getName(), "-printer:ND77",
        "-port:" + line.appPort + "(9600,O,8,1,R)"));
    for (String c : commands)
    {
      // Each command becomes one -command: argument, and all of them run in order in the same JVM.
      args.add("-command:" + c);
    }
    return LoadUtilRun.ownJvm(dir.getRoot(), exitCode, args.toArray(new String[0]));
  }

  private static void assertField(String out, String name, String value)
  {
    // (?s) lets .* span lines; the pattern needs a whole line "NAME - text without a colon:
    // VALUE", e.g. "LFS - ...: 30".
    assertTrue(out, out.matches("(?s).*\n" + name + " - [^:]*: " + value + "\n.*"));
  }

  @Test
  public void printedAndTransmittedBytesShowInStatisticsAndLog() throws Exception
  {
    // The counts from this run stay in the stub and add to those of the next run.
    run(0, "testprint");
    File bin = dir.newFile();
    // Three line feeds and a form feed (0x0C), which the stub counts as one document.
    Files.write(bin.toPath(), new byte[] {'\n', '\n', '\n', 0x0C});
    String out = run(0, "transmitFile(" + bin + ")", "getStatistics");
    // the test print: 224 characters, 6 + 8 + 13 line feeds, the SW-stamp; the file: 3 more, 1 document
    assertField(out, "DOT", "2.240");
    // 6 + 8 + 13 from the test print plus 3 from the file gives 30.
    assertField(out, "LFS", "30");
    assertField(out, "STP", "1");
    assertField(out, "DOC", "1");
    assertTrue(out, out.contains("checksum                       : Ok\n"));
    // The child JVM started in dir, so its log file is under dir/log.
    List<String> log = Files.readAllLines(new File(dir.getRoot(), "log/statistics.log").toPath());
    // The last line must hold 30 line feeds and 2240, the DOT count written without the thousands
    // point.
    assertTrue(log.get(log.size() - 1).matches("01\\.00;ND77;\\d{6} [\\d:]{8};0;30;2240;0;0"));
  }

  @Test
  public void settingsShowInStatistics() throws Exception
  {
    // Each setting is written by a separate JVM; the fourth run sees all of them only because the
    // stub kept them.
    run(0, "setDateAndSerialNo(31/12/2001,12345678)");
    run(0, "setRevisionNo(7)");
    run(0, "setConfigByte(5)");
    String out = run(0, "getStatistics");
    // The serial number is shown with dot grouping, and the date entered day first comes back
    // month first.
    assertField(out, "SNO", "12.345.678");
    assertField(out, "DAT", "12/31/2001");
    assertField(out, "REV", "7");
    assertField(out, "HAR", "5");
    assertField(out, "UPD", "4");
  }

  @Test
  public void printerTypeThenFirmwareVersion() throws Exception
  {
    String out = run(0, "getPrinterType", "getFWversion");
    assertTrue(out, out.contains("received 62\n"));
    assertTrue(out, out.contains("firmware version=10\n"));
  }

  @Test
  public void downloadLoadsTheFirmware() throws Exception
  {
    byte[] lod = new byte[300];
    // The octal escapes \1\54 are the bytes 1 and 44, and 1 * 256 + 44 = 300, the length of lod.
    byte[] head = "$MOD$ 240101 0001 ND77_001.BIN\0\0\1\54".getBytes("ISO-8859-1"); // length 300
    System.arraycopy(head, 0, lod, 0, head.length);
    byte[] module = "ND77_MOD\1\00515.01.2024".getBytes("ISO-8859-1");
    System.arraycopy(module, 0, lod, 48, module.length);
    // The sum covers bytes 48 to 295 as unsigned values, starting from 510.
    int sum = 510;
    for (int i = 48; i < 296; i++)
    {
      sum += lod[i] & 0xFF;
    }
    // The checksum is stored twice, big-endian: complemented in bytes 296 and 297, then as is in
    // 298 and 299; each cast keeps the low 8 bits.
    lod[296] = (byte) ~(sum >> 8);
    lod[297] = (byte) ~sum;
    lod[298] = (byte) (sum >> 8);
    lod[299] = (byte) sum;
    File file = dir.newFile();
    Files.write(file.toPath(), lod);
    String out = run(0, "download(" + file + ")");
    assertTrue(out, out.contains("processed: 85,33%") && out.contains("checksum Ok"));
    // A new JVM reads the version, so it comes from the stub's loaded firmware, not from the
    // download run.
    assertTrue(run(0, "getFWversion").contains("firmware version=15\n"));
    // Byte 100 lies inside the summed range 48 to 295, so the stored checksum no longer matches
    // and the download must exit with 1.
    lod[100]++; // a byte changed: the printer sums another checksum than the file holds
    Files.write(file.toPath(), lod);
    assertTrue(run(1, "download(" + file + ")").contains("ERROR: checksum not Ok"));
  }

  @Test
  public void swStampFromBitmap() throws Exception
  {
    // 8 x 8 pixels, 1 bit each, rows of 4 bytes from the bottom; palette index 0 (a dot) only at
    // the bottom row's first pixel
    byte[] bmp = new byte[62 + 8 * 4];
    // 'BM', file size 94 (62 + 32), data offset 62, a 40-byte info header, width and height 8, one
    // plane and 1 bit per pixel; the palette bytes 54 to 61 stay zero.
    byte[] head = {'B', 'M', 94, 0, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0, 40, 0, 0, 0, 8, 0, 0, 0, 8, 0, 0, 0, 1, 0, 1, 0};
    System.arraycopy(head, 0, bmp, 0, head.length);
    for (int i = 62; i < bmp.length; i++)
    {
      // Every bit set means every pixel uses palette index 1.
      bmp[i] = (byte) 0xFF;
    }
    // 0x7F clears only the top bit of the first data byte, the leftmost pixel of the bottom row.
    bmp[62] = 0x7F;
    File bitmap = dir.newFile("stamp.bmp");
    Files.write(bitmap.toPath(), bmp);

    final List<Button> buttons = new ArrayList<>();
    final List<Container> cards = new ArrayList<>();
    final StringBuilder messages = new StringBuilder();
    // The proxy records each button given a listener, each main card and each message, and answers
    // the working directory; every other call gets false for a boolean and null otherwise.
    ILUGui gui = (ILUGui) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ILUGui.class},
        (proxy, method, a) -> {
          switch (method.getName())
          {
            case "addActionListener":
              buttons.add((Button) a[0]);
              break;
            case "addCardMain":
              cards.add((Container) a[1]);
              break;
            case "appendMessage":
              messages.append(a[0]);
              break;
            case "getWorkingDir":
              return dir.getRoot().getPath();
          }
          return method.getReturnType() == boolean.class ? false : null;
        });
    // Building the factory registers every device's buttons and cards, so both lists are cleared
    // to index only the SW-stamp panel.
    ILUDevice nd77 = new LUDeviceFactory(gui, null, false, 0).getLUDeviceForName("ND77");
    buttons.clear();
    cards.clear();
    nd77.doCommand("produce SW-stamp");
    List<TextField> fields = new ArrayList<>();
    // Text fields are collected depth first in component order: the bitmap path first, then the
    // output name.
    textFields(cards.get(0), fields);
    fields.get(0).setText(bitmap.getPath());
    fields.get(1).setText(dir.getRoot() + "/STAMP01");
    nd77.buttonPressed(buttons.get(1)); // browse, Ok, Cancel

    // The output name gets ".LOD" appended.
    byte[] lod = Files.readAllBytes(new File(dir.getRoot(), "STAMP01.LOD").toPath());
    // The messages are shown if the length differs, to explain the failure.
    assertEquals(messages.toString(), 4144, lod.length);
    assertEquals("$PAR$ 960308 0099 ND77_099.BIN", new String(lod, 0, 30, "ISO-8859-1"));
    // density normal, width and height 1 byte each, column 0 with the dot in its lowest bit
    assertArrayEquals(new byte[] {0, 0, 1, 0, 1, 1, 0}, Arrays.copyOfRange(lod, 61, 68));
    // Same layout as the download file: complement then sum, and 0xFB = ~0x04, 0xAC = ~0x53.
    assertArrayEquals(new byte[] {(byte) 0xFB, (byte) 0xAC, 0x04, 0x53}, Arrays.copyOfRange(lod, 4140, 4144));
    // Pressing Ok again with the same name must not overwrite the file but report that it exists.
    nd77.buttonPressed(buttons.get(1));
    assertTrue(messages.toString(), messages.toString().contains("exists already"));
  }

  private static void textFields(Container c, List<TextField> found)
  {
    // Nested containers are searched recursively, so fields inside sub-panels are found too.
    for (Component child : c.getComponents())
    {
      if (child instanceof TextField)
      {
        found.add((TextField) child);
      }
      else if (child instanceof Container)
      {
        textFields((Container) child, found);
      }
    }
  }
}
