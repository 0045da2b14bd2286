package stubs.usb;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;

/**
 * Base of the USB device stand-ins that {@link UsbBus} hosts in place of real USB devices. A
 * device has its ids and strings (the bus answers the standard descriptor requests from them),
 * a number of interfaces, control requests ({@link #control}), data written to an interface
 * ({@link #received}) and a queue of data or input reports for reads ({@link #answer}). A HID
 * device also has a usage, a usage page and its report lengths. The kinds a run can plug in are
 * listed in {@link #create}.
 */
public abstract class UsbDevice {

  public int vendor, product, bcd;
  /** String descriptors 1, 2, 3: manufacturer, product, serial number. */
  public String manufacturer = "stand-in", productName, serialNumber = "";
  /** HID only (usagePage 0 means not HID): what the HID library matches, and report lengths. */
  public int usage, usagePage, inLength, outLength;

  /**
   * What the device keeps when it is off, its flash: kept in a file across runs when the property
   * {@value UsbBus#DIR_PROPERTY} names a folder.
   */
  protected final Properties flash = new Properties();
  private File flashFile;

  /** Counts re-enumerations: handles opened before one are dead. */
  int generation;
  /** The interfaces opened now. */
  final Set<Integer> opened = new HashSet<>();
  /** Data or input reports waiting to be read. */
  final LinkedList<byte[]> in = new LinkedList<>();

  protected UsbDevice(int vendor, int product, int bcd, String productName) {
    this.vendor = vendor;
    this.product = product;
    this.bcd = bcd;
    this.productName = productName;
  }

  /** The number of interfaces the device offers now (numbered from 0). */
  public int interfaces() {
    return 1;
  }

  /** Data written to an interface (bulk or interrupt OUT, or a HID output report). */
  protected abstract void received(int iface, byte[] data);

  /**
   * A control request other than GET_DESCRIPTOR: fills buf for an IN request and returns the
   * byte count, or a negative code (a stall).
   */
  protected int control(int requestType, int request, int value, int index, byte[] buf, int len) {
    return UsbBus.RET_ERR_RW;
  }

  /** The host resets the device on the bus. */
  protected void reset() {
  }

  /** Queues data (or an input report) for the host to read. */
  protected synchronized void answer(byte... data) {
    in.add(data);
    notifyAll();
  }

  /** The device leaves the bus and comes back as product: opened handles and queued data die. */
  protected synchronized void reenumerate(int product) {
    this.product = product;
    generation++;
    opened.clear();
    in.clear();
    notifyAll();
  }

  /** Takes the flash kept in the file, if there is one, and keeps it there from now on. */
  void keepFlashIn(File f) {
    flashFile = f;
    if (f.exists()) {
      try (FileReader r = new FileReader(f)) {
        flash.load(r);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      restore();
    }
  }

  /** Takes what the device keeps from the flash read in at its start. */
  protected void restore() {
  }

  /** Writes the flash to its file, if it has one. */
  protected void saveFlash() {
    if (flashFile != null) {
      try (FileWriter w = new FileWriter(flashFile)) {
        flash.store(w, getClass().getSimpleName());
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  String string(int index) {
    switch (index) {
    case 1:
      return manufacturer;
    case 2:
      return productName;
    case 3:
      return serialNumber;
    default:
      return null;
    }
  }

  /** The device kinds, as named in the property {@value UsbBus#PROPERTY} (see the README). */
  public static UsbDevice create(String kind, int vendor, int product, String option) {
    switch (kind) {
    case "dfu":
      return new DfuDevice(vendor, product, "inverted".equals(option));
    case "hidfw":
      return new HidFirmwareDevice(vendor, product, option == null ? 0 : Integer.parseInt(option, 16));
    default:
      throw new IllegalArgumentException("unknown USB device kind: " + kind);
    }
  }
}
