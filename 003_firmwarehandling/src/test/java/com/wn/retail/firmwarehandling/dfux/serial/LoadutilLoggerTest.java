/*
 * Checks that the first LoggerFactory.getInstance call for a path rotates the existing log once,
 * shifting each numbered file up by one and dropping the one past the last number. A second
 * getInstance call for the same path must write to the same file without rotating again.
 */
package com.wn.retail.firmwarehandling.dfux.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadutilLoggerTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void writesNewLogAndRotatesTheOldOnes() throws Exception {
    File log = new File(dir.getRoot(), "logs/loadutil.log");
    log.getParentFile().mkdirs();
    Files.write(log.toPath(), "old".getBytes());
    // Files .1 to .18 do not exist, so rotation only moves the base file to .1 and drops .19.
    Files.write(new File(log + ".19").toPath(), "oldest".getBytes());

    ILogger logger = LoggerFactory.getInstance(log.getPath());
    logger.log("hello");
    // one logger per file: no second rotation
    LoggerFactory.getInstance(log.getPath()).log("again");

    String text = new String(Files.readAllBytes(log.toPath()));
    // The new log starts with its creation line, and both entries end up in the same file.
    assertTrue(text, text.contains("Loadutil log created at") && text.contains(": hello\n") && text.contains(": again\n"));
    assertEquals("old", new String(Files.readAllBytes(new File(log + ".1").toPath())));
    // A second rotation would have moved .1 to .2.
    assertFalse(new File(log + ".2").exists());
    // the 20th file is dropped
    assertFalse(new File(log + ".19").exists());
  }
}
