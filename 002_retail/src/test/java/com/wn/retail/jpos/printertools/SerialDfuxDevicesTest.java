/*
 * Runs LoadUtil command lines for serial printers and loaders against simulated devices reached
 * over a pseudo-terminal pair, then checks the exit code, the printed output or the state the
 * device recorded. plug must come first in each test: it opens the pair, starts the device on the
 * device end and stores the pair that port() and loadUtil rely on. loadUtil runs the factory
 * device for the printer name, keeps what it printed in out and echoes it to the console. unplug
 * closes the pair after each test. download chains two runs: the first loads a freshly written
 * module file and the second reads the versions back.
 */
package com.wn.retail.jpos.printertools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.firmwarehandling.dfux.serial.LoggerFactory;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.serial.DfuxLoader;
import stubs.serial.DfuxModuleFile;
import stubs.serial.PtyPair;
import stubs.serial.SerialDevice;
import stubs.serial.TP07cPrinter;

/**
 * LoadUtil's serial DFUX devices (FFC, TH230+ (via FFC), TH230, TP07c): their command line as
 * PrinterUtilsGUI hands it to the device the factory registers, over a pty pair to the stand-ins.
 * TP07c and FFC take only COM1.. or /dev/ttyS.. ports, so theirs is linked as /dev/ttyS8 (root).
 */
public class SerialDfuxDevicesTest {

  static {
    // Static initializers run in textual order, so the log target is set before LoggerFactory
    // creates LOG below.
    System.setProperty("CUITool.log.target", "target/log");
  }

  private static final ILogger LOG = LoggerFactory.getInstance("target/log/loadutil.log");

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Null until plug runs, so port(), loadUtil and unplug all need plug to have been called in the
   * test first.
   */
  private PtyPair pair;
  /** what the last command line printed */
  private String out;

  @After
  public void unplug() {
    // Releases the pair after every test so the next test can open its own, possibly under the
    // same app port name.
    pair.close();
  }

  private <D extends SerialDevice> D plug(String appPort, D device) throws Exception {
    // The tool's end gets appPort as its name and the device end lies under the test's temporary
    // folder, so nothing outside that folder but an explicit appPort is touched.
    pair = new PtyPair(appPort, dir.getRoot() + "/dev");
    device.start(pair.devPort);
    return device;
  }

  private <D extends SerialDevice> D plug(D device) throws Exception {
    // The app end becomes a file named "app" in the temporary folder.
    return plug(dir.getRoot() + "/app", device);
  }

  private String port(String params) {
    // For example, appPort /dev/ttyS8 with params "19200,N,8,1,D" gives
    // "-port:/dev/ttyS8(19200,N,8,1,D)".
    return "-port:" + pair.appPort + "(" + params + ")";
  }

  private String module(String modString) throws Exception {
    // Each call writes a new temporary file with ids 0x0AA7 and 0xFFFF and 500 zero data bytes;
    // the returned string goes into the download(...) argument.
    return DfuxModuleFile.write(dir.newFile(), modString, 0x0AA7, 0xFFFF, new byte[500]);
  }

  /** PrinterUtilsGUI -printer:NAME args...; returns the device's exit code. */
  private int loadUtil(String printer, String... args) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      // The finally block keeps the output even when the run throws, so a failing assertion still
      // shows what the tool printed.
      return LoadUtilRun.factoryDevice(buffer, LOG, dir.getRoot() + "/", printer, args);
    } finally {
      out = buffer.toString();
      System.out.print(out);
    }
  }

  /** Downloads a module file of modString, then asks for the versions; out holds their output. */
  private void download(String printer, String params, String modString, String versions) throws Exception {
    // The two runs are separate, so the versions are read in a fresh run after the download one
    // has finished with exit code 0.
    assertEquals(0, loadUtil(printer, port(params), "-command:download(" + module(modString) + ")"));
    assertEquals(0, loadUtil(printer, port(params), versions));
  }

  private void assertOut(String text) {
    // out doubles as the assertion message, so a failure shows the whole output.
    assertTrue(out, out.contains(text));
  }

  @Test
  public void ffcDownload() throws Exception {
    plug("/dev/ttyS8", new DfuxLoader("FFC_____", "TH230_2_"));
    download("FFC", "115200,N,8,1,D", "$MOD$ 240115 0200 FFC_____.FRM", "-command:getModuleVersions");
    assertOut("$MOD$ 240115 0200 FFC_____.FRM");
  }

  /** The window offers "send cmd..." in development mode; its buttons send single loader commands. */
  @Test
  public void ffcSendsCommands() throws Exception {
    plug(new DfuxLoader("FFC_____", "TH230_2_"));
    StringBuffer messages = new StringBuffer();
    List<Object> cards = new ArrayList<>();
    // The proxy answers only the three window calls the FFC utility needs here. appendMessage
    // collects the text and returns false, because append never returns null. addCardOben keeps
    // its second argument, the card.
    ILUGui window = (ILUGui) Proxy.newProxyInstance(ILUGui.class.getClassLoader(), new Class<?>[] {ILUGui.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
          case "getSelectedPort":
            return pair.appPort;
          case "appendMessage":
            return messages.append(args[0]) == null;
          case "addCardOben":
            return cards.add(args[1]);
          default:
            return null;
          }
        });
    // Builds the command card; the loop then finds each button by its label on the first card and
    // fires its listeners directly, as a click would.
    new PrinterUtilsFFC(window, LOG, false, 0).doCommand("send cmd...");
    for (String label : new String[] {"ESC l L FFC_____", "ESC l S FFC_____", "ESC l M FFC_____", "ESC l P"}) {
      for (Component c : ((Container) cards.get(0)).getComponents()) {
        if (c instanceof Button && ((Button) c).getLabel().equals(label)) {
          for (ActionListener l : c.getListeners(ActionListener.class)) {
            l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
          }
        }
      }
    }
    // The window's messages replace out, so assertOut checks what the buttons reported.
    out = messages.toString();
    assertOut("Status: UpgradeStatus[STATUS_OK,STATE_UPG_IDLE]\n$MOD$ 200115 0100 FFC_____.BTR\n"
        + "$MOD$ 200115 0101 FFC_____.FRM\n2.0\n");
  }

  @Test
  public void th230plusViaFfcSetsSerialNumberAndDate() throws Exception {
    DfuxLoader ffc = plug(new DfuxLoader("FFC_____", "TH230_2_"));
    assertEquals(0, loadUtil("TH230atFFC", port("115200,N,8,1,D"), "-command:setSerialNumberAndDate", "SN4711",
        "311224"));
    assertEquals("SN4711", ffc.serialNumber);
    assertEquals("311224", ffc.productionDate);
  }

  @Test
  public void th230plusViaFfcDownload() throws Exception {
    plug(new DfuxLoader("FFC_____", "TH230_2_"));
    download("TH230atFFC", "115200,N,8,1,D", "$MOD$ 240115 0200 TH230_2_.FRM", "-command:getModuleVersions");
    assertOut("$MOD$ 240115 0200 TH230_2_.FRM");
  }

  @Test
  public void th230FwVersions() throws Exception {
    plug(new DfuxLoader("TH230___"));
    assertEquals(0, loadUtil("TH230", port("115200,N,8,1,D"), "-command:getModuleVersions"));
    // TH230 reports module versions as ">>TYPE  version" lines, with "not loaded" for an empty
    // slot.
    assertOut(">>FRM  0101\n  >>BTR  0100\n  >>SST  not loaded\n");
  }

  @Test
  public void th230Download() throws Exception {
    plug(new DfuxLoader("TH230___"));
    String frm = module("$MOD$ 240115 0200 TH230___.FRM");
    String sst = module("$MOD$ 240115 0003 TH230___.SST");
    // Both files go into one download command, and the versions are read in the same run.
    assertEquals(0, loadUtil("TH230", port("115200,N,8,1,D"), "-command:download(" + frm + "," + sst + ")",
        "-command:getModuleVersions"));
    assertOut(">>FRM  0200\n  >>BTR  0100\n  >>SST  0003\n");
  }

  @Test
  public void th230SetsSerialNumber() throws Exception {
    DfuxLoader th230 = plug(new DfuxLoader("TH230___"));
    assertEquals(0, loadUtil("TH230", port("115200,N,8,1,D"), "-command:setSerialNumber(SN4711)"));
    assertEquals("SN4711", th230.serialNumber);
  }

  @Test
  public void tp07cPrintsSelftest() throws Exception {
    TP07cPrinter tp07c = plug("/dev/ttyS8", new TP07cPrinter());
    assertEquals(0, loadUtil("TP07c", port("19200,N,8,1,D"), "-command:printSelftest"));
    assertEquals(1, tp07c.selftests);
  }

  @Test
  public void tp07cPrintsTestLines() throws Exception {
    TP07cPrinter tp07c = plug("/dev/ttyS8", new TP07cPrinter());
    assertEquals(0, loadUtil("TP07c", port("19200,N,8,1,D"), "-command:testprint"));
    assertEquals("TH230 TESTPRINT\n".repeat(15), tp07c.printed.toString());
    assertEquals(1, tp07c.cuts);
  }

  @Test
  public void tp07cDoesNotPrintAtPaperEnd() throws Exception {
    TP07cPrinter tp07c = plug("/dev/ttyS8", new TP07cPrinter());
    // With this status value set, the run is expected to fail with exit code 1, report PAPER END
    // and print nothing.
    tp07c.realTimeStatus = 0x32;
    assertEquals(1, loadUtil("TP07c", port("19200,N,8,1,D"), "-command:testprint"));
    assertOut("Failure: PAPER END");
    assertEquals("", tp07c.printed.toString());
  }

  @Test
  public void tp07cFwVersions() throws Exception {
    plug("/dev/ttyS8", new TP07cPrinter());
    assertEquals(0, loadUtil("TP07c", port("19200,N,8,1,D"), "-command:getModuleVersions"));
    assertOut("module=BTR version=0100 date=200115\nmodule=FRM version=0101 date=200115\n");
    assertEquals(0, loadUtil("TP07c", port("19200,N,8,1,D"), "-command:getModuleVersion(FRM)"));
    assertOut("module=FRM version=0101 date=200115\n");
    // The single-module query must leave the other module out of the output.
    assertFalse(out, out.contains("BTR"));
  }

  @Test
  public void tp07cDownload() throws Exception {
    plug("/dev/ttyS8", new TP07cPrinter());
    download("TP07c", "19200,N,8,1,D", "$MOD$ 240115 0044 TP07c232.FRM", "-command:getModuleVersion(FRM)");
    assertOut("module=FRM version=0044 date=240115\n");
  }

  @Test
  public void tp07cTransmitsBinaryFile() throws Exception {
    TP07cPrinter tp07c = plug("/dev/ttyS8", new TP07cPrinter());
    File file = dir.newFile();
    Files.writeString(file.toPath(), "HELLO\n");
    assertEquals(0, loadUtil("TP07c", port("19200,N,8,1,D"), "-command:transmitFile(" + file + ")"));
    // Gives the device 200 ms to take in the transmitted bytes before printed is checked.
    Thread.sleep(200);
    assertEquals("HELLO\n", tp07c.printed.toString());
  }
}
