/*
 * Drives the USB firmware modules against a device chosen by the stubs.usb system property. Each
 * test sets that property to a kind, a vendor id and a product id, plus a fourth field for some
 * devices, before it constructs the module; unplug clears the property afterwards. Module files
 * are written into a temporary folder with the ids the device expects. The tests read each file's
 * version and type, open the module, load the files and read the versions back through
 * getCurrentFWVersion.
 */
package com.wn.retail.firmwarehandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.wn.retail.firmwarehandling.dfux.FWUDeviceCoinRecyclerCLS200;
import com.wn.retail.firmwarehandling.dfux.FWUDeviceEKC;
import com.wn.retail.firmwarehandling.dfux.FWUDevicePrinterTH230;
import com.wn.retail.firmwarehandling.dfux.FWUDevicePrinterTp07;
import com.wn.retail.firmwarehandling.dfux.FWUDeviceSpecialElectronic;
import com.wn.retail.firmwarehandling.hidusb.FWUHandlingBA63USB;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import stubs.serial.DfuxModuleFile;

/** The FWU modules of USB devices on the stand-in bus (DFU devices and a HID firmware device). */
public class UsbFirmwareTest {

  static {
    // Set in a static block, so the log target is in place when the class loads, before any test
    // constructs a module.
    System.setProperty("CUITool.log.target", "target/log");
  }

  /**
   * A fresh folder for each test, so module files written by one test never reach another.
   */
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @After
  public void unplug() {
    // Every test sets its own device, and clearing the property after each one keeps a device from
    // being seen by the next test.
    System.clearProperty("stubs.usb");
  }

  /** A DFUX module file with 1500 bytes of data. */
  private String module(String modString, int vendor, int product) throws Exception {
    // The vendor and product ids are written into the module file; each test passes the same ids
    // it put into stubs.usb.
    return DfuxModuleFile.write(dir.newFile(), modString, vendor, product, new byte[1500]);
  }

  private String write(byte[] content) throws Exception {
    File f = dir.newFile();
    Files.write(f.toPath(), content);
    return f.getPath();
  }

  private static int code(ThrowingRunnable call) {
    // Returns the error code of the FWUException the call must throw; the assertion fails if the
    // call throws nothing or throws another type.
    return assertThrows(FWUException.class, call).getErrorCode();
  }

  @Test
  public void dfuDeviceTakesModulesAndReportsTheirVersions() throws Exception {
    System.setProperty("stubs.usb", "dfu:0aa7:0304");
    FWUDevicePrinterTH230 th230 = new FWUDevicePrinterTH230();
    String frm = module("$MOD$ 240101 0102 TH230___.FRM", 0xAA7, 0x304);
    String fnt = module("$MOD$ 240202 0200 TH230FNT.FNT", 0xAA7, 0x304);
    // File version and file type come from the file alone, before open; the FNT module gives type
    // 7, which is the index it is loaded under below.
    assertEquals("0102", th230.getFirmwareFileVersion(0, frm));
    assertEquals(7, th230.getFirmwareFileType(fnt));
    th230.open();
    assertEquals(2, code(() -> th230.getCurrentFWVersion(0))); // nothing loaded yet

    // The type array and the file array pair up by position, so type 0 takes the FRM file and type
    // 7 takes the FNT file.
    th230.loadFirmware(new int[] {0, 7}, new String[] {frm, fnt});
    assertEquals("0102", th230.getCurrentFWVersion(0));
    assertEquals("0200", th230.getCurrentFWVersion(7));
    assertEquals(2, th230.getState());
    th230.close();
  }

  @Test
  public void dfuDeviceWithInvertedInterfaces() throws Exception {
    // The inverted flag is a fourth field of the property, after kind, vendor and product.
    System.setProperty("stubs.usb", "dfu:0aa7:0404:inverted");
    FWUDeviceEKC ekc = new FWUDeviceEKC();
    String hwi = module("$MOD$ 240303 0300 EKC_____.HWI", 0xAA7, 0x404);
    ekc.open();
    // A single file uses the int/String overload, and the HWI module goes to index 5.
    ekc.loadFirmware(5, hwi);
    assertEquals("0300", ekc.getCurrentFWVersion(5));
  }

  @Test
  public void specialElectronicComparesItsBootModuleToo() throws Exception {
    System.setProperty("stubs.usb", "dfu:0aa7:4500");
    FWUDeviceSpecialElectronic se = new FWUDeviceSpecialElectronic();
    String frm = module("$MOD$ 240505 0501 SE______.FRM", 0xAA7, 0x4500);
    String btr = module("$MOD$ 240506 0502 SE______.BTR", 0xAA7, 0x4500);
    se.open();
    // Types and files are given as 1 then 0, and type 1 reads back the version of the BTR file, so
    // files are matched to types by position and not by list order.
    se.loadFirmware(new int[] {1, 0}, new String[] {btr, frm});
    assertEquals("0502", se.getCurrentFWVersion(1));
  }

  @Test
  public void tp07SerialNumberIsSetAndReadBack() throws Exception {
    System.setProperty("stubs.usb", "dfu:0aa7:4304");
    FWUDevicePrinterTp07 tp07 = new FWUDevicePrinterTp07();
    tp07.open();
    String before = tp07.getSerialNumber();
    tp07.setSerialNumber("B1234567");
    assertEquals("B1234567", tp07.getSerialNumber());
    // The number read before the change must differ from the one set, so the read-back cannot pass
    // on a value that never changed.
    assertEquals(false, before.equals("B1234567"));
  }

  @Test
  public void coinRecyclerLoadsItsApplication() throws Exception {
    System.setProperty("stubs.usb", "dfu:14d4:0500");
    FWUDeviceCoinRecyclerCLS200 cls200 = new FWUDeviceCoinRecyclerCLS200();
    String frm = module("$MOD$ 240404 0410 CLS200__.FRM", 0x14D4, 0x500);
    assertEquals("0410", cls200.getFirmwareFileVersion(0, frm));
    // The coin recycler reports its FRM file as type 0.
    assertEquals(0, cls200.getFirmwareFileType(frm));
    cls200.open();
    // Right after open, before any load, the version query fails with code 2.
    assertEquals(2, code(() -> cls200.getCurrentFWVersion(0)));
    cls200.loadFirmware(0, frm);
    assertEquals("0410", cls200.getCurrentFWVersion(0));
  }

  @Test
  public void hidDeviceTakesFirmwareAndComesBackWithItsVersion() throws Exception {
    // The fourth field is the version the device reports before loading, which is read back
    // straight after open.
    System.setProperty("stubs.usb", "hidfw:0aa7:0200:0100");
    FWUHandlingBA63USB ba63 = new FWUHandlingBA63USB();
    // pid, version, a record (length 18, type 1) holding the device descriptor of version 0200,
    // a second record, the end marker
    byte[] descriptor = {18, 1, 0, 2, 0, 0, 0, 64, (byte) 0xA7, 0x0A, 0, 2, 0, 2, 1, 2, 3, 1};
    // 8 text bytes, a 22-byte record, a 7-byte record and 3 more bytes, 40 in all; every byte not
    // set below stays zero.
    byte[] file = new byte[8 + 22 + 7 + 3];
    // The eight ASCII characters fill bytes 0 to 7, ahead of the first record at byte 8.
    System.arraycopy("02000200".getBytes("US-ASCII"), 0, file, 0, 8);
    file[8] = 18;
    file[9] = 1;
    // The descriptor fills bytes 10 to 27, right after its length and type bytes at 8 and 9.
    System.arraycopy(descriptor, 0, file, 10, 18);
    // The second record starts at byte 30, which leaves bytes 28 and 29 zero.
    file[30] = 3;
    file[31] = 1;
    String name = write(file);
    assertEquals("0200", ba63.getFirmwareFileVersion(0, name));
    ba63.open();
    assertEquals("0100", ba63.getCurrentFWVersion(0));
    ba63.loadFirmware(0, name);
    // After loading, the version reads 0200 instead of the 0100 given in stubs.usb.
    assertEquals("0200", ba63.getCurrentFWVersion(0));
  }
}
