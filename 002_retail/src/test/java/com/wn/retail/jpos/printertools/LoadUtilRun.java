package com.wn.retail.jpos.printertools;

import static org.junit.Assert.assertEquals;

import com.wn.retail.firmwarehandling.dfux.serial.ILogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: LoadUtil runs, in a JVM of their own (PrinterUtilsGUI exits) or in this one through
 * the device the factory registers, as PrinterUtilsGUI's command line hands it on.
 */
final class LoadUtilRun {

  private LoadUtilRun() {
  }

  /**
   * java [-Dname=value...] mainClass args... with this classpath and the stand-in libraries,
   * started in dir; asserts its exit code and returns what it printed.
   */
  static String ownJvm(File dir, int exitCode, String... javaArgs) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
        "-Djava.library.path=" + System.getProperty("java.library.path")));
    cmd.addAll(Arrays.asList(javaArgs));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    assertEquals(out, exitCode, p.waitFor());
    return out;
  }

  /**
   * -printer:NAME args... handed to the device the factory registers for NAME, in workingDir; what
   * it prints goes to printed. Returns its exit code.
   */
  static int factoryDevice(ByteArrayOutputStream printed, ILogger log, String workingDir, String printer,
      String... args) {
    String[] line = new String[args.length + 1];
    line[0] = "-printer:" + printer;
    System.arraycopy(args, 0, line, 1, args.length);
    PrintStream console = System.out;
    System.setOut(new PrintStream(printed, true));
    try {
      return new LUDeviceFactory(null, log, false, 0).getLUDeviceForName(printer).auswertungCommands(line, 1,
          workingDir);
    } finally {
      System.setOut(console);
    }
  }
}
