package stubs.usb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

/**
 * Stands in for a device that takes its firmware over USB DFU as DFUXClassUSB drives it (FFC,
 * TH230, TP07, TP07c, EKC, special electronic, the CLS200 coin recycler). In its runtime mode
 * (product id pid) interface 0 is the bulk interface and 1 the DFU runtime interface (swapped
 * with the option "inverted"); DETACH makes it come back as pid|0x8000 with the DFU interface 0.
 * Each module it takes (DNLOAD blocks numbered from 0, then a zero-length block) must carry a
 * "$MOD$ DATE VERS NAME.EXT" string: the module replaces the one of that extension in its flash
 * ("module.EXT"; the serial number is "serial"), and GETMODHEADER answers the strings of the
 * modules loaded (2 bytes total size, then the strings).
 * The vendor RESET or a USB reset brings it back to its runtime mode. On the bulk interface it
 * answers the serial number request (1D 49 44 -> 5F serial 00) and takes a new serial number in
 * user setting mode ("IN" -> 37 20 00, 1D 28 45 n 00 81 serial, "OUT"); the serial number is also
 * its serial number string.
 */
public class DfuDevice extends UsbDevice {

  static final int APP_IDLE = 0, DFU_IDLE = 2, DNLOAD_IDLE = 5, MANIFEST_SYNC = 6, DFU_ERROR = 10;
  static final int OK = 0, ERR_FILE = 2, ERR_ADDRESS = 8;

  private final int runtimePid;
  private final boolean inverted;
  private boolean dfuMode, settingMode;
  private int status, state, block;
  /** The module being downloaded (the flash keeps the modules loaded and the serial number). */
  private final ByteArrayOutputStream image = new ByteArrayOutputStream();

  DfuDevice(int vendor, int product, boolean inverted) {
    super(vendor, product, 0x0100, "DFU device");
    this.runtimePid = product;
    this.inverted = inverted;
    serialNumber = "A0000001";
  }

  @Override
  protected void restore() {
    serialNumber = flash.getProperty("serial", serialNumber);
  }

  @Override
  public int interfaces() {
    return dfuMode ? 1 : 2;
  }

  private void enter(boolean dfu) {
    dfuMode = dfu;
    state = dfu ? DFU_IDLE : APP_IDLE;
    status = OK;
    block = 0;
    image.reset();
    reenumerate(dfu ? runtimePid | 0x8000 : runtimePid);
  }

  @Override
  protected void reset() {
    if (dfuMode) {
      enter(false);
    }
  }

  @Override
  protected int control(int requestType, int request, int value, int index, byte[] buf, int len) {
    int r = requestType << 8 | request;
    if (r == 0xC100) {
      return modHeader(buf, len);
    }
    if (r == 0x4103) { // vendor RESET
      reset();
      return 0;
    }
    if (!dfuMode) {
      if (index != (inverted ? 0 : 1)) {
        return UsbBus.RET_ERR_RW;
      }
      if (r == 0x2100) { // DETACH
        enter(true);
        return 0;
      }
      return r == 0xA103 ? status(buf, len) : UsbBus.RET_ERR_RW;
    }
    switch (r) {
    case 0x2101:
      return dnload(value, buf, len);
    case 0xA103:
      if (state == MANIFEST_SYNC) {
        manifest();
      }
      return status(buf, len);
    case 0x2104: // CLRSTATUS
    case 0x2106: // ABORT
      status = OK;
      state = DFU_IDLE;
      block = 0;
      image.reset();
      return 0;
    default:
      return UsbBus.RET_ERR_RW;
    }
  }

  /** GETSTATUS: bStatus, a poll timeout of 10 ms, bState, iString. */
  private int status(byte[] buf, int len) {
    if (len < 6) {
      return UsbBus.RET_ERR_RW;
    }
    byte[] s = {(byte) status, 10, 0, 0, (byte) state, 0};
    System.arraycopy(s, 0, buf, 0, 6);
    return 6;
  }

  private int dnload(int blockNumber, byte[] buf, int len) {
    if (len == 0 && state == DNLOAD_IDLE) {
      state = MANIFEST_SYNC;
      return 0;
    }
    if (len == 0 || (state != DFU_IDLE && state != DNLOAD_IDLE)) {
      return UsbBus.RET_ERR_RW;
    }
    if (blockNumber != block) {
      status = ERR_ADDRESS;
      state = DFU_ERROR;
      return UsbBus.RET_ERR_RW;
    }
    image.write(buf, 0, len);
    block++;
    state = DNLOAD_IDLE;
    return len;
  }

  /** Takes the module downloaded if it carries a module string. */
  private void manifest() {
    String mod = modString(image.toByteArray());
    if (mod == null) {
      status = ERR_FILE;
      state = DFU_ERROR;
    } else {
      String[] f = mod.split(" ", 4); // $MOD$ DATE VERS NAME.EXT
      flash.setProperty("module." + f[f.length - 1].substring(f[f.length - 1].indexOf('.') + 1), mod);
      saveFlash();
      state = DFU_IDLE;
    }
    block = 0;
    image.reset();
  }

  /** The first "$MOD$ ..." string (up to its NUL) in the data, or null. */
  static String modString(byte[] b) {
    String s = new String(b, StandardCharsets.ISO_8859_1);
    int i = s.indexOf("$MOD$ ");
    int end = i < 0 ? -1 : s.indexOf('\0', i);
    return end < 0 ? null : s.substring(i, end);
  }

  private int modHeader(byte[] buf, int len) {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    o.write(0);
    o.write(0);
    for (String key : new TreeSet<>(flash.stringPropertyNames())) {
      if (!key.startsWith("module.")) {
        continue;
      }
      o.writeBytes(flash.getProperty(key).getBytes(StandardCharsets.ISO_8859_1));
      o.write(0);
    }
    byte[] h = o.toByteArray();
    h[0] = (byte) h.length;
    h[1] = (byte) (h.length >> 8);
    int n = Math.min(len, h.length);
    System.arraycopy(h, 0, buf, 0, n);
    return n;
  }

  @Override
  protected void received(int iface, byte[] d) {
    if (dfuMode || iface != (inverted ? 1 : 0)) {
      return;
    }
    String s = new String(d, StandardCharsets.ISO_8859_1);
    if (s.startsWith("\u001dID")) {
      answer(("_" + serialNumber + "\0").getBytes(StandardCharsets.ISO_8859_1));
    } else if (s.equals("\u001d(E\u0003\u0000\u0001IN")) {
      settingMode = true;
      answer((byte) 0x37, (byte) 0x20, (byte) 0);
    } else if (s.equals("\u001d(E\u0004\u0000\u0002OUT")) {
      settingMode = false;
    } else if (settingMode && s.startsWith("\u001d(E") && d.length > 6 && d[5] == (byte) 0x81) {
      serialNumber = s.substring(6, Math.min(d.length, 5 + (d[3] & 255)));
      flash.setProperty("serial", serialNumber);
      saveFlash();
    }
  }
}
