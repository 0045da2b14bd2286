/*
 * Registers serial port names with CommPortIdentifier and builds the port objects when one of them
 * is opened. Static initialization reads two boolean system properties that switch debug output
 * and the startup banner. initialize() picks the port names from the os.name property: Windows and
 * unknown systems get the fixed names COM1 to COM49, and Linux gets the /dev entries accepted by
 * LinuxCOMFileNameFilter. Each name is registered with type 1, the only value getCommPort accepts,
 * and getCommPort wraps the requested name in a new WNSerialPortImpl.
 */
package com.wn.retail.jpos.comm;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

/**********************************************************************************************************************
 * CommDriver implementation which registers the available serial ports with CommPortIdentifier
 * and creates WNSerialPortImpl instances for them.
 **********************************************************************************************************************
 */
public class WNCommDriver implements CommDriver {
  protected static boolean debug = false;
  protected static boolean flagNotShowInfo = false;
  static {
    // Boolean.getBoolean is true only if the named system property equals "true", ignoring case;
    // if reading properties is denied, the SecurityException leaves both flags false.
    try {
      debug = Boolean.getBoolean("WN-CommAPI.debug");
      flagNotShowInfo = Boolean.getBoolean("WNCommAPI.noShowInfo");
    }
    catch (SecurityException ex) {
    }
  }

/**********************************************************************************************************************
 * filename filter for use with File.list in the initialize() method.
 **********************************************************************************************************************
 */
class LinuxCOMFileNameFilter implements FilenameFilter {

  public LinuxCOMFileNameFilter() {
  }

  /**
   * Matches by substring anywhere in the name, so "ttyS0", "ttyS12" and "genusb0" are all
   * accepted.
   */
  public boolean accept(File dir, String name) {
    if (name.indexOf("genusb") >= 0) {
      return true;
    }
    if (name.indexOf("ttyS") >= 0) {
      return true;
    }
    return false;
  }
}

/**********************************************************************************************************************
 * Registers the device names of all supported serial ports with CommPortIdentifier.
 **********************************************************************************************************************
 */
  public void initialize() {
    // 0 = unknown OS, 1 = Windows, 2 = Linux
    int osType =0;

    if(debug) {
      System.out.println("WNCommDriver:initialize() called:");
    }

    try {
      // Upper-casing makes the match case-insensitive, so "Windows 10" contains WINDOWS and gives
      // type 1; if the property cannot be read, the type stays 0.
      String name = System.getProperty("os.name", "unknown").toUpperCase();
      if(debug) {
        System.out.println("WNCommDriver:initialize() called: OS is " + name);
      }

      if(name.indexOf("WINDOWS") >= 0) {
        osType = 1;
      }
      else if(name.indexOf("LINUX") >= 0) {
        osType = 2;
      }
    } catch(SecurityException e) {
    }

    // register COM1 .. COM49 as serial ports
    if(osType == 0 || osType == 1) {
      for(int i = 1; i <= 49; i++) {
        CommPortIdentifier.addPortName("COM" + i, 1, this);
      }
    }

    // on Linux the serial ports are discovered through the /dev entries
    else if(osType == 0 || osType == 2) {
      // Reached only for type 2, because type 0 is already handled by the COM branch above.
      File fileObj = null;
      String[] allNodes = null;
      fileObj = new File("/dev");

      allNodes = fileObj.list(new LinuxCOMFileNameFilter());

      // File.list returns null when /dev cannot be listed, and then no Linux ports are registered.
      if(allNodes != null){
        // allNodes traversal
        for (int n=0; n < allNodes.length; n++) {
          String nodStr=new String("/dev/"+allNodes[n]);
          if(debug) {
            System.out.println("WNCommDriver:handling device node '" + nodStr + "'");
          }
          CommPortIdentifier.addPortName(nodStr, 1, this);
        }
      }
    }

    if(!flagNotShowInfo) {
      System.out.println(
          "=============================================================\n"
          +"       Implementation of COMM API following the\n"
          +"             Java Communications  API 2.0 \n"
          +"             (" + WNSerialPortImpl.getDescription() + ")\n"
          +"=============================================================\n"
           +          "          Copyright by Example Vendor Ltd\n"
          +          "               Example Division, Sampletown\n"
          +          "                All rights reserved.\n"
          +          "=============================================================\n"
          +          "    THIS SOFTWARE IS FOR EXAMPLE VENDOR INTERNAL USE ONLY.\n"
          +          "");
    }

  }

/**********************************************************************************************************************
 * Called from CommPortIdentifier when requested to open the specified port.
 **********************************************************************************************************************
 */
   public CommPort getCommPort(String name, int permissions) {
    WNSerialPortImpl port=null;
    if(!flagNotShowInfo) {
      System.out.println("WNCommDriver:getCommPort("+name+",...) called: instanciating WNSerialPortImpl");
    }
    try {
      // Only the value 1 creates a port; any other value, or an IOException from the constructor,
      // makes the method return null.
      switch(permissions) {
      case 1:
        port = new WNSerialPortImpl(name);
        break;
      default:
        port=null;
      }
    } catch(IOException e) { port=null; }
    return (CommPort)port;
  }

}
