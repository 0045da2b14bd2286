/*
 * Runs the TH210/TH320/TH420 command-line jobs inside this JVM through the device LUDeviceFactory
 * returns, against a ThxxxPrinter stub created as a TH320 on a pseudo-terminal pair. batch builds
 * the -port and -command arguments and captures System.out through LoadUtilRun.factoryDevice. It
 * then waits until the stub's paper stops growing, so the assertions see every printed line. The
 * stub's paper, settings, line and flashRevision fields are then compared. One test drives the
 * TH420 window path through a proxy ILUGui and reflection on private fields; another switches to
 * the USB bus through the stubs.usb property.
 */
package com.wn.retail.jpos.printertools;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.TextField;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.serial.PtyPair;
import stubs.serial.ThxxxPrinter;

/**
 * The TH210/TH320/TH420 jobs of LoadUtil's command line ("-printer:TH320 -port:... -command:..."),
 * run as PrinterUtilsGUI runs them, by the device the factory registers, against the printer
 * stand-in on a socat pty pair (the application end is named /dev/ttyS..., as the batch wants).
 */
public class PrinterUtilsTHxxxTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Static, so each test in the class gets a new name: /dev/ttyS-th1, /dev/ttyS-th2, and so on.
   */
  private static int plugged;
  private PtyPair pair;
  private ThxxxPrinter printer;

  @Before
  public void plug() throws Exception
  {
    // a port of its own: a batch that fails leaves its port (and the port's lock) open
    pair = new PtyPair("/dev/ttyS-th" + ++plugged, tmp.getRoot() + "/dev");
    printer = new ThxxxPrinter("TH320");
    printer.start(pair.devPort);
  }

  @After
  public void unplug()
  {
    pair.close();
  }

  /** What the batch printed, then "rc=" and its exit code. */
  private String batch(String name, String port, String... commands) throws Exception
  {
    String[] args = new String[commands.length + 1];
    // factoryDevice puts -printer:NAME in front and has the device read from index 1, so the -port
    // argument is read first.
    args[0] = "-port:" + port;
    for (int i = 0; i < commands.length; i++)
      args[i + 1] = "-command:" + commands[i];
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The working directory "./" is the JVM's own, which is why log/statistics.log is read
    // relative to it below.
    int rc = LoadUtilRun.factoryDevice(out, null, "./", name, args);
    // n starts at -1, so the loop runs at least once; it ends when the paper length is unchanged
    // across one 300 ms pause, e.g. 0, sleep, still 0.
    for (int n = -1; n != printer.paper.length(); Thread.sleep(300))
      n = printer.paper.length(); // what the printer has yet to print
    // "rc=" comes last so tests can check the exit code with endsWith.
    return out.toString("ISO-8859-1") + "rc=" + rc;
  }

  private String run(String... commands) throws Exception
  {
    // The port settings the flash test expects the printer to be back at after the download.
    return batch("TH320", pair.appPort + "(19200,N,8,1,D)", commands);
  }

  private String file(String name, byte[] content) throws Exception
  {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), content);
    return f.getPath();
  }

  /** A flash firmware of version 0207 (the text at 0x80F0). */
  private String flash() throws Exception
  {
    byte[] flash = new byte[0x8100];
    // Bytes are the low 8 bits of i * 7, so the image has no long runs of one value; the four
    // version characters sit at 0x80F0, inside the 0x8100 bytes.
    for (int i = 0; i < flash.length; i++)
      flash[i] = (byte) (i * 7);
    System.arraycopy("0207".getBytes(), 0, flash, 0x80F0, 4);
    return file("T32FV_TEST.BIN", flash);
  }

  private String tally(String out, String name)
  {
    // The greedy (?s).* makes the last occurrence of the name win, and the first non-blank token
    // after " : " is returned; with no match the whole output comes back unchanged.
    return out.replaceAll("(?s).*" + name + " +: (\\S+).*", "$1");
  }

  @Test(timeout = 60000)
  public void printJobs() throws Exception
  {
    // two print jobs in one command line: each prints its own
    assertTrue(run("print(DiagnosticForm)", "print(testprint)").endsWith("rc=0"));
    assertTrue(printer.paper.toString(), printer.paper.toString().startsWith("[diagnostic form]"));
    assertTrue(printer.paper.toString(), printer.paper.toString().contains("0123456789:;<=>?"));
    assertTrue(printer.paper.toString().contains("[cut]"));
    run("print(spacepage)");
    assertTrue(printer.paper.toString().contains("SPACE PAGE II 9x9"));
    run("print(statistics)");
    // The statistics page printed by the printer carries the stub's tally values.
    assertTrue(printer.paper.toString().contains("Knife cut tally          : 87"));
  }

  @Test(timeout = 60000)
  public void statisticsAndItsLogLine() throws Exception
  {
    String out = run("statistic");
    assertTrue(out, out.contains("Model number             : TH320-01"));
    assertTrue(out.contains("Receipt lines tally      : 1200"));
    assertFalse(out.contains("MICR read tally"));
    // The relative path matches the "./" working directory batch passes.
    List<String> log = Files.readAllLines(new File("log/statistics.log").toPath());
    String last = log.get(log.size() - 1);
    assertTrue(last, last.startsWith("01.00;TH320;") && last.endsWith(";A1234567;1200;null;310;85"));
  }

  @Test(timeout = 420000)
  public void flashAndBootDownloadThroughTheBaudRateChange() throws Exception
  {
    // a GS that ends the first 1 KiB block but is no end mark; the end mark GS FF ends the file
    byte[] boot = new byte[2048];
    // Byte 1023 closes the first 1 KiB block (bytes 0 to 1023) with a GS, and GS FF at 2046 and
    // 2047 ends the file.
    System.arraycopy(new byte[] {0x1B, 0x5B, 0x7D, 0x1F, 0x06}, 0, boot, 0, 5);
    boot[1023] = 0x1D;
    boot[2046] = 0x1D;
    boot[2047] = (byte) 0xFF;
    // each selection of sector 0 goes out twice (the read repeats the write); the retries fail too
    printer.unansweredSelections = 8;
    String out = run("download(" + flash() + ")");
    // After every retry fails, the job warns of a corrupt download and never reports it as
    // completed.
    assertTrue(out, out.contains("Error: download can be corrupt.") && !out.contains("download is completed"));
    printer.unansweredSelections = 2; // the first retry is answered
    // Flash and boot files in one download command; both must complete.
    out = run("download(" + flash() + "," + file("T32BV_TEST.PBT", boot) + ")");
    assertTrue(out, out.endsWith("rc=0"));
    // The reported CRC is kept and compared with what the next statistic run shows.
    String crc = out.replaceAll("(?s).*new Firmware CRC \\(hex\\)= (\\w+).*", "$1");
    assertTrue(out.contains("download is completed \n  new Firmware Version  = 0207"));
    assertTrue(out.contains("boot firmware download is completed."));
    // the printer went to 115200 for the download and is back at the port's settings
    assertEquals("19200,8,N,1,hardware", printer.line);
    out = run("statistic");
    assertTrue(out.contains("Flash Firmware\n  Revision               : 0207\n  CRC                    : " + crc));
    // The new CRC must have replaced this value in the statistics.
    assertFalse(out.contains("CRC                    : 3A5C"));
  }

  @Test(timeout = 60000)
  public void downloadRefusesAnotherPrinterAndAnotherFamilysFile() throws Exception
  {
    // A flash file named for the TH420 family; the TH320 device refuses it by name before anything
    // is sent.
    String bin = file("T42FV_TEST.BIN", new byte[100]);
    String out = run("download(" + bin + ")");
    assertTrue(out, out.contains("ERROR: invalid filename specified") && out.endsWith("rc=1"));
    // Given to the TH420 device, the same file is refused only after the printer reports being a
    // TH320.
    out = batch("TH420", pair.appPort + "(19200,N,8,1,D)", "download(" + bin + ")");
    assertTrue(out, out.contains("Connected printer: TH320") && out.endsWith("rc=1"));
    // Neither refusal changed the printer's flash revision.
    assertEquals("0200", printer.flashRevision);
    // the refusal closed the port: the right printer gets it in this JVM
    out = run("statistic");
    assertTrue(out, out.contains("Model number             : TH320-01") && out.endsWith("rc=0"));
  }

  @Test(timeout = 60000)
  public void transmitBinaryFiles() throws Exception
  {
    // Both files go out in order, before the test print of the next command.
    assertTrue(run("transmitBinFile(" + file("a.txt", "FIRST\n".getBytes()) + "," + file("b.txt", "SECOND\n".getBytes()) + ")",
        "print(testprint)").endsWith("rc=0"));
    assertTrue(printer.paper.toString(), printer.paper.toString().startsWith("FIRST\nSECOND\n !\"#"));
    String out = run("transmitBinFile(" + file("empty.txt", new byte[0]) + ")");
    // An empty file is an error and makes the exit code 1.
    assertTrue(out, out.contains("Error while downloading") && out.endsWith("rc=1"));
  }

  @Test(timeout = 120000)
  public void manageLogos() throws Exception
  {
    byte[] bmp = new byte[70];
    // A 70-byte file with 'BM', its size, and 1 at offsets 26 and 28, the plane count and bits per
    // pixel of the info header.
    bmp[0] = 'B';
    bmp[1] = 'M';
    bmp[2] = 70;
    bmp[26] = 1;
    bmp[28] = 1;
    // The logo sub-commands run in list order; a statistic before and after deleteAll shows the
    // change.
    String out = run("logos(init,20,2,load,3," + file("logo.bmp", bmp) + ",print,3,DoubleWideDensityMono,printAll)", "statistic",
        "logos(deleteAll)", "statistic");
    assertTrue(out, out.endsWith("rc=0"));
    // The two captured values are the first and second "Logo(s) defined" entries, which must read
    // Yes then No.
    assertTrue(out.replaceAll("(?s).*?Logo\\(s\\) defined +: (\\w+).*Logo\\(s\\) defined +: (\\w+).*", "$1 $2").equals("Yes No"));
    assertEquals("[logo 3 mode 1]\n[logo 3]\n", printer.paper.toString());
    // The first value after init, 20, is the logo area the stub stores.
    assertEquals(20, (int) printer.settings.get("logo area"));
  }

  @Test(timeout = 60000)
  public void serialParametersReachPrinterAndPort() throws Exception
  {
    // The statistic afterwards succeeds only if the port follows the printer to the new settings.
    String out = run("setCOMParam(9600,E,7,2,X)", "statistic");
    assertTrue(out, out.endsWith("rc=0") && out.contains("Serial number            : A1234567"));
    // The stub records the settings as baud, data bits, parity, stop bits and handshake.
    assertEquals("9600,7,E,2,Xon/Xoff", printer.line);
  }

  @Test(timeout = 60000)
  public void resetUserTalliesThenReadThem() throws Exception
  {
    String out = run("resetUserTallies(KnifeCutTally,ReceiptLinesTally)", "statistic");
    // Both named tallies go to 0 while "Hours on tally" keeps its 310.
    assertEquals("0 0 310", tally(out, "Knife cut tally") + " " + tally(out, "Receipt lines tally") + " " + tally(out, "Hours on tally"));
  }

  @Test(timeout = 60000)
  public void printerParameterEmulationDefaultsAndVersion() throws Exception
  {
    // a command after setDefaultConfiguration is checked too, before anything is sent
    String out = run("setDefaultConfiguration", "print");
    // "print" without an argument is rejected before setDefaultConfiguration sends anything, so
    // the stub's settings stay empty.
    assertTrue(out, out.contains("commandlen to short") && out.endsWith("rc=1") && printer.settings.isEmpty());
    out = run("getFWversion", "setPrnParam(KnifeOption,disable,PrintDensity,140,PaperLowExt,30,PrintHeadType,Type C)",
        "setPrnEmulation(EmulationType,A756,EmulationId,758_ID)", "setDefaultConfiguration");
    // The density of 140 requested shows as 130 % both in the output and in the stub's settings.
    assertTrue(out, out.endsWith("rc=0") && out.contains("PrintDensity = 130 %") && out.contains("firmware version=66"));
    assertEquals("{US 03 01=2, US 03 02=0, US 03 1F=3, US 03 2502=2, US 03 250F=2, print density=130}", printer.settings.toString());
  }

  @Test(timeout = 60000)
  public void windowFlashDownloadAfterATransmitStillChecksThePrinter() throws Exception
  {
    StringBuilder shown = new StringBuilder();
    // The proxy records messages and upper-card texts, supplies port and flow control, and returns
    // null for every other call.
    ILUGui gui = (ILUGui) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ILUGui.class},
        (proxy, method, a) -> {
          if (method.getName().matches("appendMessage|showCardOben"))
            shown.append(a[0]).append('\n');
          return method.getName().equals("getSelectedPort") ? pair.appPort
              : method.getName().equals("getSelectedFlowControl") ? "hardware" : null;
        });
    // The cast gives access to the private fields read by reflection below.
    PrinterUtilsTHxxx th420 = (PrinterUtilsTHxxx) new LUDeviceFactory(gui, null, false, 0).getLUDeviceForName("TH420");
    // A binary transmit runs first, so the later flash download must still ask the printer its
    // model.
    th420.doCommand("transmit binary file");
    ((TextField) field(th420, "textFieldDLBinary")).setText(file("a.txt", "FIRST\n".getBytes()));
    th420.buttonPressed((Button) field(th420, "buttonUserDownloadNext"));
    th420.buttonPressed((Button) field(th420, "buttonUserDownload"));
    th420.doCommand("download");
    ((TextField) field(th420, "textFieldDLFlash")).setText(file("T42FV_TEST.BIN", new byte[100]));
    th420.buttonPressed((Button) field(th420, "buttonDownloadNext"));
    // The TH420 device must report the TH320 it found and never show its TH420 download card.
    assertTrue(shown.toString(), shown.toString().contains("Connected printer: TH320"));
    assertFalse(shown.toString().contains("THxxx_start_downloadTH420"));
  }

  private static Object field(Object device, String name) throws Exception
  {
    // getDeclaredField sees only fields declared by PrinterUtilsTHxxx itself, not inherited ones.
    Field f = device.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(device);
  }

  @Test(timeout = 300000)
  public void flashDownloadAndStatisticsOverUsb() throws Exception
  {
    // Set in this JVM because factoryDevice runs the job here; cleared in finally so later tests
    // use the serial line again.
    System.setProperty("stubs.usb", "thxxx:0aa7:0306");
    try
    {
      // With port USB, batch reaches the USB device listed in stubs.usb rather than the serial
      // stub.
      String out = batch("TH320", "USB", "download(" + flash() + ")");
      assertTrue(out, out.contains("download is completed \n  new Firmware Version  = 0207"));
      out = batch("TH320", "USB", "statistic");
      assertTrue(out, out.contains("Flash Firmware\n  Revision               : 0207") && out.endsWith("rc=0"));
    }
    finally
    {
      System.clearProperty("stubs.usb");
    }
  }
}
