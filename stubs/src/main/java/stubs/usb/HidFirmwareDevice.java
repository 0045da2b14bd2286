package stubs.usb;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for a HID device that takes its firmware as FLUpdClass sends it (BA63, BA66, iCheck,
 * TA85p, SniKey, BA8x keyboard, KB40, KB84, MSR, Fusion MSR): usage 0xA000, usage page 0xFF45,
 * 64-byte reports. The host's frames are 263 bytes, written in report-size pieces: [00 00 01 00]
 * starts an update, [00 00 02 00 record] carries one record (length, type, data, 2-byte CRC).
 * A start in the application makes it come back as its boot loader (pid|0x8000); there a start is
 * answered with the status report 01 (command complete), each record is kept and answered with
 * 01, and the empty record ends the update: it comes back as its application. Its firmware is
 * the records' data; its bcdDevice, the current version, is that of the USB device descriptor
 * (12 01 ..., with its own vendor and product id) in that firmware, kept if there is none (and
 * in the flash as "bcd").
 */
public class HidFirmwareDevice extends UsbDevice {

  static final int FRAME = 263, COMMAND_COMPLETE = 0x01, COMMAND_REJECT = 0x80;

  private final int appPid;
  private boolean boot;
  private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
  private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

  HidFirmwareDevice(int vendor, int product, int bcd) {
    super(vendor, product, bcd, "HID device");
    this.appPid = product;
    usage = 0xA000;
    usagePage = 0xFF45;
    inLength = 64;
    outLength = 64;
  }

  @Override
  protected void restore() {
    bcd = Integer.parseInt(flash.getProperty("bcd", Integer.toHexString(bcd)), 16);
  }

  private void report(int status) {
    byte[] r = new byte[inLength];
    r[0] = (byte) status;
    answer(r);
  }

  @Override
  protected void received(int iface, byte[] data) {
    frame.writeBytes(data);
    while (frame.size() >= FRAME) {
      byte[] all = frame.toByteArray();
      frame.reset();
      frame.write(all, FRAME, all.length - FRAME);
      take(all);
    }
  }

  private void take(byte[] f) {
    if (f[2] == 1 && !boot) {
      boot = true;
      firmware.reset();
      reenumerate(appPid | 0x8000);
    } else if (f[2] == 1) {
      report(COMMAND_COMPLETE);
    } else if (f[2] == 2 && boot && f[4] != 0) {
      firmware.write(f, 6, f[4] & 255);
      report(COMMAND_COMPLETE);
    } else if (f[2] == 2 && boot) {
      byte[] fw = firmware.toByteArray();
      for (int i = 0; i + 14 <= fw.length; i++) {
        if (fw[i] == 18 && fw[i + 1] == 1 && word(fw, i + 8) == vendor && word(fw, i + 10) == appPid) {
          bcd = word(fw, i + 12);
          flash.setProperty("bcd", String.format("%04x", bcd));
          saveFlash();
          break;
        }
      }
      boot = false;
      reenumerate(appPid);
    } else {
      report(COMMAND_REJECT);
    }
  }

  private static int word(byte[] b, int i) {
    return (b[i] & 255) | (b[i + 1] & 255) << 8;
  }
}
