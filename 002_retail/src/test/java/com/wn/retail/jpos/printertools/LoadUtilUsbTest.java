/*
 * Runs LoadUtil's command line in a separate JVM against USB devices listed in the stubs.usb
 * system property, checking firmware download and module versions for FFC and TH230. loadUtil
 * passes the device list and the temporary folder to the child JVM and expects exit code 0. Flash
 * written in one run is therefore read back by the next run that uses the same folder. module
 * builds the module files that are downloaded.
 */
package com.wn.retail.jpos.printertools;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.serial.DfuxModuleFile;

/** LoadUtil's command line (its own JVM: it exits) with FFC and TH230 on the USB stand-in bus. */
public class LoadUtilUsbTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** Runs PrinterUtilsGUI with the devices plugged in (keeping their flash in dir); its output. */
  private String loadUtil(String devices, String... args) throws Exception {
    // Both -D options come before the class name, so they are set as system properties of the
    // child JVM.
    List<String> javaArgs = new ArrayList<>(Arrays.asList("-Dstubs.usb=" + devices, "-Dstubs.usb.dir=" + dir.getRoot(),
        PrinterUtilsGUI.class.getName()));
    javaArgs.addAll(Arrays.asList(args));
    return LoadUtilRun.ownJvm(dir.getRoot(), 0, javaArgs.toArray(new String[0]));
  }

  /** A module file with 2000 bytes of data. */
  private String module(String modString, int pid) throws Exception {
    // The vendor id 0x0AA7 and the product id match the device string passed to loadUtil, e.g.
    // "dfu:0aa7:0f00" for pid 0x0F00.
    return DfuxModuleFile.write(dir.newFile(), modString, 0x0AA7, pid, new byte[2000]);
  }

  @Test
  public void ffcDownloadThenVersionsInTheNextRun() throws Exception {
    String frm = module("$MOD$ 240101 0102 FFC_____.FRM", 0x0F00);
    // Download and version read run in two JVMs; the second finds the module only because the
    // flash is kept in dir.
    String out = loadUtil("dfu:0aa7:0f00", "-printer:FFC", "-port:USB", "-command:download(" + frm + ")");
    assertTrue(out, out.contains("Download successful"));
    out = loadUtil("dfu:0aa7:0f00", "-printer:FFC", "-port:USB", "-command:getModuleVersions");
    assertTrue(out, out.contains(">>[0] $MOD$ 240101 0102 FFC_____.FRM"));
  }

  @Test
  public void th230DownloadAndVersions() throws Exception {
    String fnt = module("$MOD$ 240202 0201 TH230FNT.FNT", 0x0304);
    // Two commands in one run are carried out in order, so the versions read already include the
    // font just loaded.
    String out = loadUtil("dfu:0aa7:0304", "-printer:TH230", "-port:USB", "-command:download(" + fnt + ")",
        "-command:getModuleVersions");
    assertTrue(out, out.contains("Download successful"));
    assertTrue(out, out.contains(">>FNT  0201"));
    assertTrue(out, out.contains(">>FRM  not loaded"));
  }

  @Test
  public void th230WithNoDeviceIsAnError() throws Exception {
    // With no device listed, the run must end with exit code 1.
    String out = LoadUtilRun.ownJvm(dir.getRoot(), 1, "-Dstubs.usb=", PrinterUtilsGUI.class.getName(), "-printer:TH230",
        "-port:USB", "-command:getModuleVersions");
    // The error has to stop the job before any module state is printed, so "not loaded" must not
    // appear.
    assertTrue(out, out.contains("device not connected") && !out.contains("not loaded"));
  }
}
