package com.wn.retail.jpos.printertools;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.lan.LanPrinter;

/** LoadUtil as it is started: its window and command line, each in a program of its own. */
public class PrinterUtilsGUITest {

  /** Runs a class of this classpath in a JVM of its own; returns what it printed. */
  private static String run(String mainClass, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), mainClass));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }

  @Test
  public void exitKeepsTheSettingsAndTheNextStartRestoresThem() throws Exception {
    String dir = "-dir:" + Files.createTempDirectory("lu").toString();
    run(LoadUtilDriver.class.getName(), "exit", dir);
    String out = run(LoadUtilDriver.class.getName(), "show", dir);
    assertTrue(out, out.contains("shown: ND77|/dev/ttyS3|get statistics|600x400|19200|hardware"));
  }

  @Test
  public void th230LanCommandLineListsThePrinterFound() throws Exception {
    try (LanPrinter printer = new LanPrinter("th230-sim", "AK-NORD stand-in TH230", "lab", "08-BB-CC-04-D0-1C")) {
      String out = run(PrinterUtilsGUI.class.getName(), "-printer:TH230LAN", "-command:search(127.0.0.1,127.0.0.1)");
      assertTrue(out, out.contains("127.0.0.1  08-BB-CC-04-D0-1C  th230-sim  AK-NORD stand-in TH230\n1 printer(s) found"));
    }
  }
}
