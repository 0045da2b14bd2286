/*
 * Writes DFUX module files through DfuxModuleFile.write and reads them with both
 * DFUXModuleFileInfo.readFile and DfuxFile, comparing the header fields and data each reports. A
 * file whose product differs from the one asked for, or whose header text is malformed, must fail
 * with DFUXException.E_INVALID_FILE. Through FWUDevicePrinterTP07cRS232, the same refusal reaches
 * the caller as an FWUException with code 5.
 */
package com.wn.retail.firmwarehandling.dfux;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.dfux.serial.DfuxFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import stubs.serial.DfuxModuleFile;

/** Both DFUX file readers on module files made as DFUXModuleFileInfo describes them. */
public class DfuxModuleFileTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static final byte[] DATA = {1, 2, 3, 4, 5};

  private String module(String modString, int vendor, int product) throws Exception {
    return DfuxModuleFile.write(dir.newFile(), modString, vendor, product, DATA);
  }

  private static void assertInvalidFile(ThrowingRunnable read) {
    // Fails unless the call throws a DFUXException whose code is E_INVALID_FILE.
    assertEquals(DFUXException.E_INVALID_FILE, assertThrows(DFUXException.class, read).getErrorCode());
  }

  @Test
  public void validFileIsReadByBothReaders() throws Exception {
    // The header text splits into release date 220315, version 0102, module name TP07c232 and type
    // FRM, each checked below.
    String name = module("$MOD$ 220315 0102 TP07c232.FRM", 0x0AA7, 0xFFFF);
    // Takes the first 64 + 5 = 69 bytes of the written file; Arrays.copyOf drops any bytes past
    // that and pads with zeros if the file is shorter.
    byte[] sent = Arrays.copyOf(Files.readAllBytes(new File(name).toPath()), 64 + DATA.length);

    DFUXModuleFileInfo info = DFUXModuleFileInfo.readFile(0x0AA7, 0xFFFF, name);
    assertEquals("TP07c232", info.getModuleName());
    assertEquals("FRM", info.getType());
    assertEquals("0102", info.getVersion());
    assertEquals("220315", info.getReleaseDate());
    // getFileData holds 16 bytes more than the part without the suffix, 69 + 16 = 85 here.
    assertEquals(sent.length + 16, info.getFileData().length);
    assertArrayEquals(sent, info.getFileDataWithoutSuffix());

    DfuxFile file = new DfuxFile(name);
    // DfuxFile reports the short name as the file's name without its folder.
    assertEquals(new File(name).getName(), file.getShortFileName());
    assertEquals("FRM", file.getModuleExtension());
    assertEquals("0102", file.getModuleVersion());
    assertEquals("220315", file.getModuleDate());
    assertEquals(sent.length, file.getDataLength());
    assertArrayEquals(sent, file.getFileDataExcludingSuffix());

    // the TP07c RS232 module reads the same file, type FRM = 0
    FWUDevicePrinterTP07cRS232 tp07c = new FWUDevicePrinterTP07cRS232();
    assertEquals("0102", tp07c.getFirmwareFileVersion(0, name));
    assertEquals(0, tp07c.getFirmwareFileType(name));
  }

  @Test
  public void fileOfAnotherProductIsRefused() throws Exception {
    String name = module("$MOD$ 220315 0102 TP07c232.FRM", 0x0AA7, 0x4305);
    // The file carries product 0x4305, but readFile is asked for 0xFFFF.
    assertInvalidFile(() -> DFUXModuleFileInfo.readFile(0x0AA7, 0xFFFF, name));
    // reaches the caller as an invalid file
    FWUException e = assertThrows(FWUException.class, () -> new FWUDevicePrinterTP07cRS232().getFirmwareFileVersion(0, name));
    assertEquals(5, e.getErrorCode());
  }

  @Test
  public void brokenHeaderIsRefusedByBothReaders() throws Exception {
    // a date of four characters
    String name = module("$MOD$ 2203 0102 TP07c232.FRM", 0x0AA7, 0xFFFF);
    assertInvalidFile(() -> DFUXModuleFileInfo.readFile(0x0AA7, 0xFFFF, name));
    // DfuxFile checks the header in its constructor and is given no vendor or product.
    assertInvalidFile(() -> new DfuxFile(name));
  }
}
