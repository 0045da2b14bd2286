package stubs.usb;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the USB host of the native libraries libWNPOSUSB.so (WNPOSUSB) and
 * libWNUsbHidHelper.so (HIDUSBUsbDriverAccess): their C stand-ins in stubs/native call the
 * static methods "pos..." and "hid..." here with the calling object and the native's arguments.
 * The bus keeps the fields those classes read (nativeData, report lengths, ids), answers the
 * standard descriptor requests from the device's ids and strings, and hands opens, reads, writes
 * and control requests to the {@link UsbDevice} stand-ins plugged in by the system property
 * {@value #PROPERTY}: entries "kind:vid:pid[:option]" (ids in hex) separated by commas, e.g.
 * {@code dfu:0aa7:0f00,hidfw:0aa7:0200:0100}. The property is read again on every call: an entry
 * added plugs a device in, an entry removed unplugs it, and a device keeps what it was loaded
 * with while its entry stays; with the property {@value #DIR_PROPERTY} naming a folder, a device
 * keeps it there across runs too (file "kind-vid-pid[-option].properties").
 * <p>
 * WNPOSUSB nodes 16, 17, ... are the interfaces of the plugged devices in order (a device with
 * two interfaces takes two nodes). HID devices are matched by usage and usage page; the instance
 * number counts the matches.
 */
public final class UsbBus {

  public static final String PROPERTY = "stubs.usb";
  /** A folder where the devices keep their flash across runs (optional). */
  public static final String DIR_PROPERTY = "stubs.usb.dir";
  /** The codes both Java classes know. */
  public static final int RET_TIMEOUT = -1, RET_ERR_RW = -2, RET_ADMIN = -4,
      RET_CLAIMED = -5, RET_DISCONNECTED = -10;
  static final int FIRST_NODE = 16;

  private static final Map<String, UsbDevice> plugged = new LinkedHashMap<>();
  private static String seen;
  private static final Map<Integer, String> staticStrings = new HashMap<>();
  private static final Map<Integer, Handle> handles = new HashMap<>();
  private static int nextHandle = 1;

  private UsbBus() {
  }

  private static final class Handle {
    final UsbDevice dev;
    final int iface, generation;

    Handle(UsbDevice dev, int iface) {
      this.dev = dev;
      this.iface = iface;
      this.generation = dev.generation;
    }

    boolean live() {
      return generation == dev.generation;
    }
  }

  /** The devices plugged in now, after the property. */
  static synchronized List<UsbDevice> devices() {
    String now = System.getProperty(PROPERTY, "");
    if (!now.equals(seen)) {
      Map<String, UsbDevice> old = new LinkedHashMap<>(plugged);
      plugged.clear();
      for (String entry : now.split(",")) {
        entry = entry.trim();
        if (entry.isEmpty()) {
          continue;
        }
        UsbDevice d = old.remove(entry);
        if (d == null) {
          String[] f = entry.split(":");
          d = UsbDevice.create(f[0], Integer.parseInt(f[1], 16), Integer.parseInt(f[2], 16), f.length > 3 ? f[3] : null);
          if (System.getProperty(DIR_PROPERTY) != null) {
            d.keepFlashIn(new File(System.getProperty(DIR_PROPERTY), entry.replace(':', '-') + ".properties"));
          }
        }
        plugged.put(entry, d);
      }
      for (UsbDevice gone : old.values()) {
        gone.reenumerate(gone.product);
      }
      seen = now;
    }
    return new ArrayList<>(plugged.values());
  }

  private static synchronized int open(Object self, UsbDevice d, int iface) {
    synchronized (d) {
      if (d.opened.contains(iface)) {
        return RET_CLAIMED;
      }
      d.opened.add(iface);
      handles.put(nextHandle, new Handle(d, iface));
    }
    setInt(self, "nativeData", nextHandle++);
    return 0;
  }

  private static synchronized int close(Object self) {
    Handle h = handles.remove(getInt(self, "nativeData"));
    setInt(self, "nativeData", 0);
    if (h == null) {
      return RET_ERR_RW;
    }
    synchronized (h.dev) {
      if (h.live()) {
        h.dev.opened.remove(h.iface);
      }
    }
    return 0;
  }

  /** The live handle of self; null with code[0] set when it has none or it died. */
  private static synchronized Handle handle(Object self, int[] code) {
    Handle h = handles.get(getInt(self, "nativeData"));
    devices();
    code[0] = h == null ? RET_ERR_RW : RET_DISCONNECTED;
    return h != null && h.live() && plugged.containsValue(h.dev) ? h : null;
  }

  private static int write(Object self, byte[] buf, int len) {
    int[] code = new int[1];
    Handle h = handle(self, code);
    if (h == null) {
      return code[0];
    }
    byte[] data = new byte[Math.min(len, buf.length)];
    System.arraycopy(buf, 0, data, 0, data.length);
    synchronized (UsbBus.class) {
      h.dev.received(h.iface, data);
    }
    return data.length;
  }

  /** Returns queued data, waiting for it up to timeout ms. */
  private static int read(Object self, byte[] buf, int len, int timeout) throws InterruptedException {
    int[] code = new int[1];
    Handle h = handle(self, code);
    if (h == null) {
      return code[0];
    }
    long end = System.currentTimeMillis() + timeout;
    synchronized (h.dev) {
      while (true) {
        if (!h.live()) {
          return RET_DISCONNECTED;
        }
        if (!h.dev.in.isEmpty()) {
          byte[] p = h.dev.in.removeFirst();
          int n = Math.min(Math.min(len, buf.length), p.length);
          System.arraycopy(p, 0, buf, 0, n);
          if (n < p.length) {
            byte[] rest = new byte[p.length - n];
            System.arraycopy(p, n, rest, 0, rest.length);
            h.dev.in.addFirst(rest);
          }
          return n;
        }
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          return RET_TIMEOUT;
        }
        h.dev.wait(left);
      }
    }
  }

  /** GET_DESCRIPTOR: the device descriptor (type 1) or a string descriptor (type 3); else null. */
  static byte[] descriptor(UsbDevice d, int value) {
    int index = value & 255;
    switch (value >> 8) {
    case 1:
      return new byte[] {18, 1, 0, 2, 0, 0, 0, 64, (byte) d.vendor, (byte) (d.vendor >> 8),
          (byte) d.product, (byte) (d.product >> 8), (byte) d.bcd, (byte) (d.bcd >> 8), 1, 2, 3, 1};
    case 3:
      String s = index == 0 ? "\u0409" : d.string(index);
      if (s == null) {
        return null;
      }
      byte[] text = s.getBytes(StandardCharsets.UTF_16LE);
      byte[] r = new byte[2 + text.length];
      r[0] = (byte) r.length;
      r[1] = 3;
      System.arraycopy(text, 0, r, 2, text.length);
      return r;
    default:
      return null;
    }
  }

  private static int request(Object self, boolean in, int requestType, int request, int value, int index,
      int wLength, byte[] buf) {
    int[] code = new int[1];
    Handle h = handle(self, code);
    if (h == null) {
      return code[0];
    }
    int len = buf == null ? 0 : Math.min(wLength, buf.length);
    synchronized (UsbBus.class) {
      if (in && requestType == 0x80 && request == 6) {
        byte[] d = descriptor(h.dev, value);
        if (d == null) {
          return RET_ERR_RW;
        }
        len = Math.min(len, d.length);
        System.arraycopy(d, 0, buf, 0, len);
        return len;
      }
      if (!in && requestType == 0xAA01 && request == 0x55EE) {
        h.dev.reset();
        return 0;
      }
      return h.dev.control(requestType, request, value, index, buf, len);
    }
  }

  // --- WNPOSUSB ---------------------------------------------------------------------------

  public static synchronized int posNopen(Object self) {
    if (getInt(self, "nativeData") != 0) {
      return RET_ADMIN;
    }
    int node = getInt(self, "nodeNumber") - FIRST_NODE;
    for (UsbDevice d : devices()) {
      if (node >= 0 && node < d.interfaces()) {
        return open(self, d, node);
      }
      node -= d.interfaces();
    }
    return RET_DISCONNECTED;
  }

  public static int posNclose(Object self) {
    return close(self);
  }

  public static int posWrite(Object self, byte[] buff, int len, int timeout) {
    return write(self, buff, len);
  }

  public static int posRead(Object self, byte[] buff, int len, int timeout) throws InterruptedException {
    return read(self, buff, len, timeout);
  }

  public static int posUsbGenericReceiveRequest(Object self, int requestType, int request, int value,
      int index, int wLength, int timeout, byte[] buff) {
    return request(self, true, requestType, request, value, index, wLength, buff);
  }

  public static int posUsbGenericSendRequest(Object self, int requestType, int request, int value,
      int index, int wLength, int timeout, byte[] buff) {
    return request(self, false, requestType, request, value, index, wLength, buff);
  }

  /** "0xVVVV 0xPPPP vvvv I": vendor, product, bcdDevice, interface of the opened node. */
  public static String posGetUSBData(Object self) {
    Handle h = handle(self, new int[1]);
    return h == null ? null
        : String.format("0x%04x 0x%04x %04x %d", h.dev.vendor, h.dev.product, h.dev.bcd, h.iface);
  }

  public static synchronized String posGetStaticString(int nodeNumber) {
    return staticStrings.get(nodeNumber);
  }

  public static synchronized int posSetStaticString(int nodeNumber, String s) {
    staticStrings.put(nodeNumber, s);
    return 0;
  }

  // --- HIDUSBUsbDriverAccess ----------------------------------------------------------------

  /** The HID device that self's usage, usage page and instance number select, or null. */
  private static UsbDevice hidDevice(Object self) {
    int instance = getInt(self, "instanceNumber");
    for (UsbDevice d : devices()) {
      if (d.usagePage != 0 && d.usagePage == getInt(self, "usagePage") && d.usage == getInt(self, "usageNumber")
          && instance-- == 0) {
        return d;
      }
    }
    return null;
  }

  public static synchronized int hidOpen(Object self) {
    UsbDevice d = getInt(self, "nativeData") != 0 ? null : hidDevice(self);
    if (d == null) {
      return getInt(self, "nativeData") != 0 ? RET_ERR_RW : RET_DISCONNECTED;
    }
    int r = open(self, d, 0);
    if (r == 0) {
      setInt(self, "outLength", d.outLength);
      setInt(self, "inLength", d.inLength);
      setInt(self, "usbVendorID", d.vendor);
      setInt(self, "usbProductID", d.product);
      setInt(self, "usbBcdValue", d.bcd);
    }
    return r == RET_CLAIMED ? RET_ERR_RW : r;
  }

  /** 1 opened here, 2 opened by another, 0 free. */
  public static synchronized int hidIsClaimed(Object self) {
    if (handle(self, new int[1]) != null) {
      return 1;
    }
    UsbDevice d = hidDevice(self);
    return d == null ? RET_DISCONNECTED : d.opened.isEmpty() ? 0 : 2;
  }

  public static String hidGetStringDescriptor(Object self, int stringIndex, int languageID) {
    Handle h = handle(self, new int[1]);
    return h == null ? null : h.dev.string(stringIndex);
  }

  public static int hidClose(Object self) {
    return close(self);
  }

  public static int hidWrite(Object self, byte[] data, int length, int timeout) {
    return write(self, data, length);
  }

  public static int hidRead(Object self, byte[] data, int length, int timeout) throws InterruptedException {
    return read(self, data, length, timeout);
  }

  // --- fields of the calling object ---------------------------------------------------------

  private static Field field(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException e) {
      throw new IllegalStateException(e);
    }
  }

  static int getInt(Object o, String name) {
    try {
      return field(o, name).getInt(o);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  static void setInt(Object o, String name, int value) {
    try {
      field(o, name).setInt(o, value);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
