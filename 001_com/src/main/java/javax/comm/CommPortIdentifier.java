/*
 * Keeps one process-wide table from port name to identifier, filled on the first call of getPorts,
 * whether a lookup or a registration makes it. That first call reads the Driver entry, creates the
 * driver through its no-argument constructor and calls initialize, which registers ports through
 * addPortName. An identifier holds its driver, and open asks that driver for a port on every call.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/*******************************************************************************
 * Minimal stand-in for the javax.comm port registry. The drivers are named by
 * "Driver" in the resource javax.comm.properties; each is loaded and initialized
 * once, before the first lookup, and registers its ports with addPortName.
 *******************************************************************************
 */
public class CommPortIdentifier {

  public final static int PORT_SERIAL = 1;

  private static Hashtable ports = null;

  private String name;
  private int portType;
  private CommDriver driver;

  private CommPortIdentifier(String name, int portType, CommDriver driver) {
    this.name = name;
    this.portType = portType;
    this.driver = driver;
  }

  private static synchronized Hashtable getPorts() {
    if (ports == null) {
      // The table is assigned before the driver is initialized: the driver's addPortName calls
      // re-enter this synchronized method on the same thread and must find it non-null, or they
      // would start the load again.
      ports = new Hashtable();
      Properties props = new Properties();
      try {
        InputStream in = CommPortIdentifier.class.getResourceAsStream("/javax.comm.properties");
        if (in != null) {
          props.load(in);
          in.close();
        }
      } catch (IOException e) {
      }
      // With no resource, an unreadable one or no Driver entry, no driver is loaded and the table
      // stays empty, so every lookup throws NoSuchPortException.
      String driverName = props.getProperty("Driver");
      if (driverName != null) {
        try {
          ((CommDriver) Class.forName(driverName.trim()).getDeclaredConstructor().newInstance()).initialize();
        } catch (Exception e) {
          // After a failure the table is still non-null, so the load is never retried; ports the
          // driver registered before failing stay in it.
          System.err.println("javax.comm: cannot load driver " + driverName + ": " + e);
        }
      }
    }
    return ports;
  }

  /**
   * Registers a port of a driver.
   */
  public static void addPortName(String portName, int portType, CommDriver driver) {
    // A second registration of the same name replaces the first.
    getPorts().put(portName, new CommPortIdentifier(portName, portType, driver));
  }

  public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
    CommPortIdentifier id = (CommPortIdentifier) getPorts().get(portName);
    if (id == null) {
      throw new NoSuchPortException("no such port: " + portName);
    }
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Opens the port through its driver.
   */
  public CommPort open(String appName, int timeout) throws PortInUseException {
    // A null answer from the driver becomes PortInUseException, whatever kept the port from
    // opening.
    CommPort port = driver.getCommPort(name, portType);
    if (port == null) {
      throw new PortInUseException("port " + name + " cannot be opened");
    }
    return port;
  }
}
