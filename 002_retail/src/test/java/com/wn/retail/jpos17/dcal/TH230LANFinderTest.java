/*
 * Tests the TH230 LAN search against one simulated printer that is started once for the class and
 * closed after the last test. Each finder searches a range whose start and end are both the
 * loopback address, with 500 as its last argument. A MAC filter is matched whether it is written
 * with dashes or colons, and a mismatch in any byte means no hit. startSearch returns the first
 * hit or null, startSearch2 reports hits to a listener, and main prints them.
 */
package com.wn.retail.jpos17.dcal;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.lan.LanPrinter;

/** The LAN search against the printer stand-in on 127.0.0.1 (the only address searched). */
public class TH230LANFinderTest
{
  private static final String MAC = "08-BB-CC-04-D0-1C";
  private static LanPrinter printer;

  @BeforeClass
  public static void start() throws Exception
  {
    printer = new LanPrinter("th230-sim", "AK-NORD stand-in TH230", "lab", MAC);
  }

  @AfterClass
  public static void stop()
  {
    printer.close();
  }

  private static TH230LANFinder finder(String mac) throws Exception
  {
    return new TH230LANFinder(mac, "127.0.0.1", "127.0.0.1", 500);
  }

  @Test
  public void firstHitWithAndWithoutMac() throws Exception
  {
    assertEquals("127.0.0.1", finder(null).startSearch().getHostAddress());
    assertEquals("127.0.0.1", finder("08:BB:CC:04:D0:1C").startSearch().getHostAddress());
    // Only the last byte differs from the printer's MAC, which is enough to find nothing.
    assertNull(finder("08-BB-CC-04-D0-1D").startSearch());
  }

  private static List<TH230LANFinder.DeviceInfo> found(String mac) throws Exception
  {
    final List<TH230LANFinder.DeviceInfo> found = new ArrayList<>();
    TH230LANFinder f = finder(mac);
    f.setSearchListener(new TH230LANFinder.TH230SearchListener()
    {
      public void newIPAddressIsChecked(String ipAddress)
      {
      }

      public void newTH230LANFound(TH230LANFinder.DeviceInfo di)
      {
        found.add(di);
      }
    });
    // The list is read as soon as startSearch2 returns, so the hits have to be delivered by then.
    f.startSearch2();
    return found;
  }

  @Test
  public void everyHitToTheListener() throws Exception
  {
    TH230LANFinder.DeviceInfo di = found(MAC).get(0);
    assertEquals("127.0.0.1 " + MAC + " th230-sim AK-NORD stand-in TH230 lab", di.getIPAddress() + " "
        + di.getMACAddress() + " " + di.getName() + " " + di.getDescription() + " " + di.getLocation());
    assertEquals(1, found(null).size());
    // A different first byte alone filters the printer out.
    assertEquals(0, found("00:BB:CC:04:D0:1C").size());
  }

  @Test
  public void consoleMainListsThePrinter() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is swapped for a buffer and restored in finally, so the rest of the run prints
    // normally even if main throws.
    System.setOut(new PrintStream(buf, true));
    try
    {
      // The arguments are the range start, the range end and the MAC filter.
      TH230LANFinder.main(new String[] { "127.0.0.1", "127.0.0.1", "08:BB:CC:04:D0:1C" });
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(buf.toString(), buf.toString().contains("DeviceInfo(127.0.0.1, " + MAC + ") name=th230-sim"));
  }
}
