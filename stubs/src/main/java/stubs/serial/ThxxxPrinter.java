package stubs.serial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for a TH210, TH320 or TH420 receipt printer as LoadUtil's PrinterUtilsTHxxx drives it,
 * over a serial line (kinds th210, th320, th420) or, through stubs.usb.ThxxxUsbPrinter, over USB.
 * It answers the identification (GS I 40 27 model, GS I 01 id), statistics and status queries of
 * its model; text answers are a lead byte, the text and 00 padding up to the length the host
 * reads. It keeps the user tallies (GS I 40 c answers tally c, GS I 40 c-1 resets it; line feeds
 * and cuts count), the logos (GS @ 1 deletes them, GS " 1 / GS # n / ESC + BMP loads logo n),
 * the settings (US 03 .., US 0B NRJ v, GS 81 t FF) and what it prints, in {@link #paper}.
 * ESC [ } enters the download mode: GS 00 boot part number, GS 01 highest sector, GS 0E erase,
 * GS 02 s sector, GS 11 aL aH lL lH + data, GS 0F CRC of what was written, US 02 + 6 line
 * settings, GS FF back to work with the new flash (its version is the text at 0x80F0 of the
 * image) and settings. US 06 there starts a boot stream, taken until 1 s of silence and kept if it
 * holds GS FF.
 */
public class ThxxxPrinter extends SerialDevice {

  static final int ACK = 0x06, NAK = 0x15, SECTOR = 0x10000, VERSION_AT = 0x80F0;

  public final String model;
  final int id;
  public String serialNumber = "A1234567", bootRevision = "0105", bootPartNumber = "1750111111";
  public String flashRevision = "0200", flashPartNumber = "1750222222";
  public int bootCrc = 0x3A5C, flashCrc = 0x5EC3, maxSector = 3;
  /** How many sector selections (GS 02 s) still go unanswered, as by a printer that is slow. */
  public int unansweredSelections;
  /** Serial line settings, as the last US 02 block set them. */
  public String line = "19200,8,N,1,hardware";
  /** Tallies by their query code (GS I 40 code). */
  public final Map<Integer, Long> tallies = new TreeMap<>();
  public final Map<Integer, byte[]> logos = new TreeMap<>();
  public final Map<String, Integer> settings = new TreeMap<>();
  public final StringBuffer paper = new StringBuffer();

  private final byte[] flash = new byte[(maxSector + 1) * SECTOR];
  private boolean download, erased, quiet;
  private int sector, logo, written;
  private String newLine;

  public ThxxxPrinter(String model) {
    this.model = model;
    id = model.equals("TH210") ? 0x24 : model.equals("TH420") ? 0x2A : 0x2B;
    long[] start = {0x83, 1200, 0x87, 85, 0x8B, 4000, 0x8F, 0, 0x93, 310, 0xA7, 3, 0xAB, 1, 0xAF, 12, 0xB3, 48,
        0xB7, 90};
    for (int i = 0; i < start.length; i += 2) {
      tallies.put((int) start[i], start[i + 1]);
    }
  }

  /** The printer starts anew after a download (a USB device leaves the bus and comes back). */
  protected void restart() {
  }

  @Override
  public void run() {
    try {
      for (int b = read(); b >= 0; b = read()) {
        if (!download || !downloadCommand(b)) {
          command(b);
        }
      }
    } catch (IOException e) {
      // the line is gone
    }
  }

  /** A command of the download mode; false for a byte that starts none. */
  private boolean downloadCommand(int b) throws IOException {
    if (b == 0x1F) {
      int c = read();
      if (c == 0x02) {
        byte[] p = read(6);
        String[] bauds = {"9600", "19200", "38400", "57600", "115200"};
        int code = p[1] & 0x0F;
        newLine = (code >= 3 && code <= 7 ? bauds[code - 3] : "19200") + ((p[1] & 0x20) != 0 ? ",7," : ",8,")
            + (p[3] == 0 ? "N" : p[2] == 1 ? "E" : "O") + ((p[1] & 0x10) != 0 ? ",2," : ",1,")
            + (p[4] == 0 ? "Xon/Xoff" : "hardware");
      } else if (c == 0x06) {
        bootStream();
      } else {
        unit(c);
      }
      return true;
    }
    if (b != 0x1D) {
      return false;
    }
    int c = read();
    switch (c) {
    case 0x00:
      write(text(ACK, bootPartNumber, 13));
      break;
    case 0x01:
      write((byte) maxSector);
      break;
    case 0x0E:
      Arrays.fill(flash, (byte) 0xFF);
      erased = true;
      written = 0;
      write((byte) ACK);
      break;
    case 0x02:
      sector = read();
      if (unansweredSelections > 0) {
        unansweredSelections--;
        break;
      }
      write((byte) (sector <= maxSector ? ACK : NAK));
      break;
    case 0x11:
      byte[] h = read(4);
      int at = sector * SECTOR + (h[0] & 255 | (h[1] & 255) << 8), len = h[2] & 255 | (h[3] & 255) << 8;
      byte[] data = read(len);
      boolean fits = erased && at + len <= flash.length;
      if (fits) {
        System.arraycopy(data, 0, flash, at, len);
        written = Math.max(written, at + len);
      }
      write((byte) (fits ? ACK : NAK));
      break;
    case 0x0F:
      int crc = crc(flash, 0, written);
      write((byte) ACK, (byte) crc, (byte) (crc >> 8));
      break;
    case 0xFF:
      if (erased) {
        flashCrc = crc(flash, 0, written);
        String v = new String(flash, VERSION_AT, 4, StandardCharsets.ISO_8859_1);
        if (v.chars().allMatch(ch -> ch > 0x20 && ch < 0x7F)) {
          flashRevision = v;
        }
        tallies.merge(0xA7, 1L, Long::sum);
        erased = false;
      }
      if (newLine != null) {
        line = newLine;
        newLine = null;
      }
      download = false;
      restart();
      break;
    default:
      quiet = true; // what the download mode does not know gets no answer
      group(c);
      quiet = false;
    }
    return true;
  }

  /** US 06 and what follows until 1 s of silence; kept as the boot firmware if it holds GS FF. */
  private void bootStream() throws IOException {
    ByteArrayOutputStream s = new ByteArrayOutputStream();
    s.write(0x1F);
    s.write(0x06);
    for (int b = next(1000); b >= 0; b = next(1000)) {
      s.write(b);
    }
    byte[] boot = s.toByteArray();
    for (int i = 0; i + 1 < boot.length; i++) {
      if (boot[i] == 0x1D && boot[i + 1] == (byte) 0xFF) {
        bootCrc = crc(boot, 0, boot.length);
        download = false;
        restart();
        return;
      }
    }
  }

  @Override
  protected void write(byte... b) throws IOException {
    if (!quiet) {
      super.write(b);
    }
  }

  /** The next byte, or -1 after timeout ms without one. */
  private int next(long timeout) throws IOException {
    return waitForByte(timeout) ? read() : -1;
  }

  private void command(int b) throws IOException {
    switch (b) {
    case 0x1B:
      escape(read());
      break;
    case 0x1D:
      group(read());
      break;
    case 0x1F:
      unit(read());
      break;
    case 0x10:
      read(2);
      break;
    case 0x0A:
      paper.append('\n');
      tallies.merge(0x83, 1L, Long::sum);
      break;
    case 0x0C:
      paper.append("[eject]\n");
      break;
    default:
      if (b >= 0x20) {
        paper.append((char) b);
      }
    }
  }

  private void escape(int c) throws IOException {
    switch (c) {
    case 0x40:
    case 0x76:
      break;
    case 0x6D:
      paper.append("[cut]\n");
      tallies.merge(0x87, 1L, Long::sum);
      break;
    case 0x63:
      read(2);
      break;
    case 0x5B:
      download = read() == 0x7D;
      break;
    case 'B':
      byte[] head = read(5); // 'M', file size (little endian)
      int size = head[1] & 255 | (head[2] & 255) << 8 | (head[3] & 255) << 16 | (head[4] & 255) << 24;
      byte[] bmp = new byte[size];
      bmp[0] = 'B';
      System.arraycopy(head, 0, bmp, 1, 5);
      System.arraycopy(read(size - 6), 0, bmp, 6, size - 6);
      logos.put(logo, bmp);
      break;
    default:
      read();
    }
  }

  private void group(int c) throws IOException {
    switch (c) {
    case 0x49:
      query(read());
      break;
    case 0x05:
      write((byte) 0);
      break;
    case 0x04:
      read();
      write((byte) 0);
      break;
    case 0x40:
      if (read() == 0x31) {
        logos.clear();
      }
      write((byte) ACK);
      break;
    case 0x22:
      if (read() == 0x55) {
        byte[] sizes = read(2);
        settings.put("logo area", sizes[0] & 255);
        settings.put("user data area", sizes[1] & 255);
        write((byte) ACK);
      }
      break;
    case 0x23:
      logo = read();
      break;
    case 0x2F:
      int m = read();
      if (logos.containsKey(logo)) {
        paper.append("[logo " + logo + " mode " + m + "]\n");
      }
      break;
    case 0x9C:
      if (read(2)[1] == 0x02) {
        logos.keySet().forEach(n -> paper.append("[logo " + n + "]\n"));
      }
      break;
    case 0x81:
      settings.put("paper type", read(2)[0] & 255);
      break;
    case 0x00:
    case 0x01:
    case 0x0E:
    case 0x0F:
    case 0xFF:
      break;
    default:
      read();
    }
  }

  private void unit(int c) throws IOException {
    switch (c) {
    case 0x74:
      paper.append("[diagnostic form]\n");
      break;
    case 0x57:
      if (model.equals("TH210")) {
        write("$TH210".getBytes(StandardCharsets.ISO_8859_1));
      }
      break;
    case 0x03:
      int k = read();
      if (k == 0x25) {
        k = k << 8 | read();
      }
      settings.put(String.format("US 03 %02X", k), read());
      break;
    case 0x0B:
      settings.put("print density", read(4)[3] & 255);
      break;
    default:
      break;
    }
  }

  /** GS I n and GS I 40 c. */
  private void query(int n) throws IOException {
    switch (n) {
    case 0x01:
      write((byte) id);
      return;
    case 0x02:
      write((byte) (model.equals("TH420") ? 0x0A : 0x02));
      return;
    case 0x03:
      write((byte) 0x42);
      return;
    case 0x04:
      write((byte) (logos.isEmpty() ? 0 : 1));
      return;
    case 0x40:
      break;
    default:
      return;
    }
    int c = read();
    if (tallies.containsKey(c + 1)) {
      tallies.put(c + 1, 0L);
    } else if (tallies.containsKey(c)) {
      write(text('_', "" + tallies.get(c), 10));
    } else {
      String[] answers = {
          "27", model + "-01", "23", serialNumber, "97", bootRevision, "2F", String.format("%04X", bootCrc),
          "2B", bootPartNumber, "A3", flashRevision, "37", String.format("%04X", flashCrc), "33", flashPartNumber};
      int[] lengths = {17, 12, 6, 6, 14, 6, 6, 14};
      for (int i = 0; i < answers.length; i += 2) {
        if (Integer.parseInt(answers[i], 16) == c) {
          write(text('_', answers[i + 1], lengths[i / 2]));
        }
      }
    }
  }

  /** A lead byte, the text and 00 up to n bytes. */
  static byte[] text(int lead, String s, int n) {
    byte[] t = new byte[n];
    t[0] = (byte) lead;
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(b, 0, t, 1, Math.min(b.length, n - 1));
    return t;
  }

  /** CRC-16 (polynomial 1021, start FFFF) of len bytes from off. */
  static int crc(byte[] b, int off, int len) {
    int crc = 0xFFFF;
    for (int i = off; i < off + len; i++) {
      crc ^= (b[i] & 255) << 8;
      for (int k = 0; k < 8; k++) {
        crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
      }
    }
    return crc & 0xFFFF;
  }
}
