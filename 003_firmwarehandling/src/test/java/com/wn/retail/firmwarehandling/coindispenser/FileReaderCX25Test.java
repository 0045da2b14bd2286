/*
 * Checks that FileReaderCX25 accepts a file by the version text at a fixed offset and returns that
 * text, and that its constructor throws an FWUException with code 5 for a file whose version is
 * too low.
 */
package com.wn.retail.firmwarehandling.coindispenser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.wn.retail.firmwarehandling.FWUException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileReaderCX25Test {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** 200 bytes with the version text at 128. */
  private String file(String version) throws Exception {
    byte[] b = new byte[200];
    // Only the text's bytes are copied to offset 128; the rest of the 200 bytes stay zero.
    System.arraycopy(version.getBytes("US-ASCII"), 0, b, 128, version.length());
    File f = dir.newFile();
    Files.write(f.toPath(), b);
    return f.getPath();
  }

  @Test
  public void checksFileAndReadsItsVersion() throws Exception {
    assertEquals("Ver 61.02  15-03-10", new FileReaderCX25(0, file("Ver 61.02  15-03-10")).getFileVersion());
    // a version below 6 is no CX25 firmware
    String old = file("Ver 51.02  15-03-10");
    // The check runs in the constructor, so the lambda only creates the reader.
    assertEquals(5, assertThrows(FWUException.class, () -> new FileReaderCX25(0, old)).getErrorCode());
  }
}
