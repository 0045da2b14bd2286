package stubs.usb;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

import stubs.serial.ThxxxPrinter;

/**
 * Stands in for a TH210 (pid 0300), TH320 (0306) or TH420 (0308) printer on USB as LoadUtil's
 * PrinterUtilsTHxxx drives it through WNPOSUSB: the printer logic of {@link ThxxxPrinter} on bulk
 * interface 0, each write handed to it and each of its answers queued for the reads. After a
 * download it restarts: it leaves the bus and comes back. Its flash and boot firmware (version,
 * CRC) are kept in its flash.
 */
public class ThxxxUsbPrinter extends UsbDevice {

  public final ThxxxPrinter printer;
  private final Bytes written = new Bytes();

  ThxxxUsbPrinter(int vendor, int product) {
    super(vendor, product, 0x0100, product == 0x0300 ? "TH210" : product == 0x0308 ? "TH420" : "TH320");
    printer = new ThxxxPrinter(productName) {
      @Override
      protected void restart() {
        flash.setProperty("flash", flashRevision + " " + flashCrc);
        flash.setProperty("boot", "" + bootCrc);
        saveFlash();
        reenumerate(ThxxxUsbPrinter.this.product);
      }
    };
    printer.start(written, new OutputStream() {
      @Override
      public void write(int b) {
        answer((byte) b);
      }

      @Override
      public void write(byte[] b, int off, int len) {
        answer(Arrays.copyOfRange(b, off, off + len));
      }
    });
  }

  @Override
  protected void restore() {
    String[] f = flash.getProperty("flash", printer.flashRevision + " " + printer.flashCrc).split(" ");
    printer.flashRevision = f[0];
    printer.flashCrc = Integer.parseInt(f[1]);
    printer.bootCrc = Integer.parseInt(flash.getProperty("boot", "" + printer.bootCrc));
  }

  @Override
  protected void received(int iface, byte[] data) {
    written.add(data);
  }

  /** The bytes the host wrote, as the printer reads them. */
  private static final class Bytes extends InputStream {
    private final ArrayDeque<Byte> bytes = new ArrayDeque<>();

    synchronized void add(byte[] d) {
      for (byte b : d) {
        bytes.add(b);
      }
      notifyAll();
    }

    @Override
    public synchronized int read() {
      while (bytes.isEmpty()) {
        try {
          wait();
        } catch (InterruptedException e) {
          return -1;
        }
      }
      return bytes.poll() & 255;
    }

    @Override
    public synchronized int available() {
      return bytes.size();
    }
  }
}
