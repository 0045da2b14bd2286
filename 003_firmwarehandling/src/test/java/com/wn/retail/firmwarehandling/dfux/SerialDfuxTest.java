/*
 * Each test plugs a loader device onto one end of a fresh pty pair and opens an RS232 DFUX module
 * on the other end. The tests then check versions, loading, serial numbers, serial parameters and
 * raw data. plug must run before open, because open takes pair.appPort from the pair that plug
 * created. Every module opened through open is recorded, so unplug can close those not in state 1
 * before closing the pair itself.
 */
package com.wn.retail.firmwarehandling.dfux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import stubs.serial.DfuxLoader;
import stubs.serial.DfuxModuleFile;
import stubs.serial.PtyPair;
import stubs.serial.SerialDevice;
import stubs.serial.TP07cPrinter;

/**
 * The RS232 DFUX modules (FWUDeviceTH230RS232, FWUDeviceTH230plusRS232,
 * FWUDeviceFFCTH230plusRS232, FWUDevicePrinterTP07cRS232) over a pty pair to the loader stand-ins.
 */
public class SerialDfuxTest {

  static {
    System.setProperty("CUITool.log.target", "target/log");
  }

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private PtyPair pair;
  private final List<FWUHandling> opened = new ArrayList<>();

  @After
  public void unplug() throws Exception {
    // Modules a test has already closed report state 1 and are skipped.
    for (FWUHandling module : opened) {
      if (module.getState() != 1) {
        module.close();
      }
    }
    // The pair is closed last, after every module using its app port has been closed.
    pair.close();
  }

  private <D extends SerialDevice> D plug(D device) throws Exception {
    // Each call makes a new pair; every test plugs exactly once, so unplug closes that pair.
    pair = PtyPair.create("dfux");
    device.start(pair.devPort);
    return device;
  }

  private <F extends FWUHandling> F open(F module) throws Exception {
    module.setSerialParams(pair.appPort);
    module.open();
    // A module is recorded only after open returns, so a module whose open throws is never closed
    // in unplug.
    opened.add(module);
    return module;
  }

  /** A module file with 500 data bytes: two full blocks and a part. */
  private String module(String modString) throws Exception {
    // Every module file is written for vendor 0x0AA7 and product 0xFFFF.
    return DfuxModuleFile.write(dir.newFile(), modString, 0x0AA7, 0xFFFF, new byte[500]);
  }

  private static void assertCode(int code, ThrowingRunnable call) {
    assertEquals(code, assertThrows(FWUException.class, call).getErrorCode());
  }

  @Test
  public void th230VersionsOfDeviceAndFile() throws Exception {
    plug(new DfuxLoader("TH230___"));
    FWUDeviceTH230RS232 th230 = open(new FWUDeviceTH230RS232());
    assertEquals(2, th230.getState());
    // Straight after open, index 0 reads 0101 and index 1 reads 0100, with nothing loaded yet.
    assertEquals("0101", th230.getCurrentFWVersion(0));
    assertEquals("0100", th230.getCurrentFWVersion(1));
    String sst = module("$MOD$ 240115 0003 TH230___.SST");
    assertEquals("0003", th230.getFirmwareFileVersion(2, sst));
    // The SST file reports type 2, the same index it was read under on the line before.
    assertEquals(2, th230.getFirmwareFileType(sst));
    // Comparing file version 0003 against device version 0101 returns 3.
    assertEquals(3, th230.compareFWVersion("0003", th230.getCurrentFWVersion(0)));
    th230.close();
    assertEquals(1, th230.getState());
  }

  @Test
  public void th230LoadsSeveralFilesAndReadsBackTheirVersions() throws Exception {
    plug(new DfuxLoader("TH230___"));
    FWUDeviceTH230RS232 th230 = open(new FWUDeviceTH230RS232());
    List<Integer> progress = new ArrayList<>();
    // Each progress event appends its whole progress, so the last entry shows where loading ended.
    th230.addFWUProgressUpdateListener(e -> progress.add(e.getWholeProgress()));
    th230.loadFirmware(new int[] {0, 2},
        new String[] {module("$MOD$ 240115 0200 TH230___.FRM"), module("$MOD$ 240115 0003 TH230___.SST")});
    assertEquals(2, th230.getState());
    // After both files, the whole progress ends at 10000.
    assertEquals(10000, (int) progress.get(progress.size() - 1));
    assertEquals("0200", th230.getCurrentFWVersion(0));
    assertEquals("0003", th230.getCurrentFWVersion(2));
    // Index 1 keeps 0100, since no file was loaded under it.
    assertEquals("0100", th230.getCurrentFWVersion(1));
  }

  @Test
  public void th230SetsAndGetsTheSerialNumber() throws Exception {
    DfuxLoader device = plug(new DfuxLoader("TH230___"));
    FWUDeviceTH230RS232 th230 = open(new FWUDeviceTH230RS232());
    th230.setSerialNumber("AB12345");
    // The number is checked on the device first, then read back through the module.
    assertEquals("AB12345", device.serialNumber);
    assertEquals("AB12345", th230.getSerialNumber());
  }

  @Test
  public void th230SerialParametersAreKeptAndUsed() throws Exception {
    plug(new DfuxLoader("TH230___"));
    FWUDeviceTH230RS232 th230 = new FWUDeviceTH230RS232();
    // Read before any setSerialParams call, so these are the module's default values.
    FWUHandlingSerialParameters p = th230.getSerialParams();
    assertArrayEquals(new int[] {115200, 12, 15, 4, 18},
        new int[] {p.getBaudrate(), p.getParity(), p.getStopbits(), p.getDatabits(), p.getFlowControl()});
    th230.setSerialParams(pair.appPort, 9600, 10, 17, 3, 6);
    // A call with parity 15 fails with code 4 and leaves the values set just before in place, as
    // the reads below show.
    assertCode(4, () -> th230.setSerialParams("/dev/ttyS1", 19200, 15, 17, 3, 6));
    p = th230.getSerialParams();
    assertEquals(pair.appPort, p.getPortName());
    assertArrayEquals(new int[] {9600, 10, 17, 3, 6},
        new int[] {p.getBaudrate(), p.getParity(), p.getStopbits(), p.getDatabits(), p.getFlowControl()});
    // open uses the kept parameters, 9600 baud on the pair's app port.
    th230.open();
    opened.add(th230);
    assertEquals("0101", th230.getCurrentFWVersion(0));
  }

  @Test
  public void th230SendsReceivesAndClearsRawData() throws Exception {
    DfuxLoader device = plug(new DfuxLoader("TH230___"));
    // Set before open, so the loader's reply below carries S1.
    device.serialNumber = "S1";
    FWUDeviceTH230RS232 th230 = open(new FWUDeviceTH230RS232());
    th230.sendData(new byte[] {0x1D, 0x49, 0x44}, 1000);
    // The 4 bytes read back are an underscore, the serial number S1 and a zero byte.
    assertArrayEquals(new byte[] {'_', 'S', '1', 0}, th230.receiveData(4, 2000));
    th230.clearInput();
    // After clearInput, a one-byte read that gets nothing returns an empty array rather than
    // throwing.
    assertEquals(0, th230.receiveData(1, 100).length);
  }

  @Test
  public void th230RefusesWhatItCannotDo() throws Exception {
    plug(new DfuxLoader("TH230___"));
    FWUDeviceTH230RS232 th230 = new FWUDeviceTH230RS232();
    // Before open, a version query fails with code 3.
    assertCode(3, () -> th230.getCurrentFWVersion(0));
    open(th230);
    // An 11-character serial number is refused with code 4, while the 7-character one in an
    // earlier test is accepted.
    assertCode(4, () -> th230.setSerialNumber("12345678901"));
    // Index 4 is refused with code 4, and index 3 fails with code 2.
    assertCode(4, () -> th230.getCurrentFWVersion(4));
    assertCode(2, () -> th230.getCurrentFWVersion(3));
  }

  /** TH230+ and FFC share the TH230's path; they differ in the module they address. */
  @Test
  public void ffcAndTh230plusLoadAndReadTheirOwnModule() throws Exception {
    // One loader holds both modules, FFC_____ and TH230_2_, and serves both device classes on the
    // same pair.
    plug(new DfuxLoader("FFC_____", "TH230_2_"));
    FWUDeviceFFCTH230plusRS232 ffc = open(new FWUDeviceFFCTH230plusRS232());
    ffc.loadFirmware(0, module("$MOD$ 240115 0200 FFC_____.FRM"));
    assertEquals("0200", ffc.getCurrentFWVersion(0));
    // ffc is closed before th230plus opens on the same app port.
    ffc.close();
    FWUDeviceTH230plusRS232 th230plus = open(new FWUDeviceTH230plusRS232());
    assertEquals("0101", th230plus.getCurrentFWVersion(0));
  }

  @Test
  public void tp07cLoadsAFileAndReadsBackItsVersion() throws Exception {
    plug(new TP07cPrinter());
    FWUDevicePrinterTP07cRS232 tp07c = open(new FWUDevicePrinterTP07cRS232());
    // Before loading, the device reports 0101 at index 0 and 0100 at index 1; loading changes only
    // index 0.
    assertEquals("0101", tp07c.getCurrentFWVersion(0));
    tp07c.loadFirmware(0, module("$MOD$ 240115 0044 TP07c232.FRM"));
    assertEquals(2, tp07c.getState());
    assertEquals("0044", tp07c.getCurrentFWVersion(0));
    assertEquals("0100", tp07c.getCurrentFWVersion(1));
  }
}
