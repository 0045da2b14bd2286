/*
 * Starts LoadUtil in separate JVMs: twice, to check that window settings saved on Exit come back
 * on the next start in the same directory, and once to run the TH230LAN search against a LAN
 * printer stub listening on the local host.
 */
package com.wn.retail.jpos.printertools;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.lan.LanPrinter;

/** LoadUtil as it is started: its window and command line, each in a program of its own. */
public class PrinterUtilsGUITest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void exitKeepsTheSettingsAndTheNextStartRestoresThem() throws Exception {
    String dirArg = "-dir:" + dir.getRoot();
    // The first run makes the choices and presses Exit; the second only shows them. Both share the
    // same -dir.
    LoadUtilRun.ownJvm(dir.getRoot(), 0, LoadUtilDriver.class.getName(), "exit", dirArg);
    String out = LoadUtilRun.ownJvm(dir.getRoot(), 0, LoadUtilDriver.class.getName(), "show", dirArg);
    assertTrue(out, out.contains("shown: ND77|/dev/ttyS3|get statistics|600x400|19200|hardware"));
  }

  @Test
  public void th230LanCommandLineListsThePrinterFound() throws Exception {
    try (LanPrinter printer = new LanPrinter("th230-sim", "AK-NORD stand-in TH230", "lab", "08-BB-CC-04-D0-1C")) {
      String out = LoadUtilRun.ownJvm(dir.getRoot(), 0, PrinterUtilsGUI.class.getName(), "-printer:TH230LAN",
          "-command:search(127.0.0.1,127.0.0.1)");
      assertTrue(out, out.contains("127.0.0.1  08-BB-CC-04-D0-1C  th230-sim  AK-NORD stand-in TH230\n1 printer(s) found"));
    }
  }
}
