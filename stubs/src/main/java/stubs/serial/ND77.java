package stubs.serial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Stand-in for an ND77 receipt printer on its serial line, as LoadUtil's PrinterUtilsND77 drives
 * it: it answers the printer id and firmware version, keeps the counters that the statistics
 * frames report, takes .LOD downloads (as hex digits) and stores the production date, serial
 * number, revision and configuration byte that are set.
 */
public class ND77 extends SerialDevice {

  static final byte ESC = 0x1B, GS = 0x1D, EOT = 0x04, ACK = 0x06;

  /**
   * The download start answer: ACK and the printer's own line settings, 9600 baud (f), odd parity,
   * 8 data bits, 1 stop bit, hardware handshake. A pty does not carry the baud rate, so the host's
   * port must simply be set the same.
   */
  static final byte[] START_ANSWER = {ACK, 'f', 'O', '8', '1', 'H'};

  long serial, updates = 1, dots, lineFeeds, cuts, stamps, documents, powerOns = 1;
  int date, revision, config, firmware = 10;
  private final ArrayDeque<byte[]> frames = new ArrayDeque<>();

  public void run() {
    try {
      for (int c; (c = read()) >= 0;) {
        if (c == ESC) {
          esc(read());
        } else if (c == GS) {
          int cmd = read(), n = read();
          if (cmd == 0x49) {
            write((byte) (n == 1 ? 0x09 : firmware)); // 1: printer id, 3: firmware version
          }
        } else if (c == 0x0A) {
          lineFeeds++;
        } else if (c == 0x0C) {
          documents++;
        } else if (c >= 0x20) {
          dots++;
        }
      }
    } catch (IOException e) {
      // the line is gone
    }
  }

  private void esc(int cmd) throws IOException {
    switch (cmd) {
    case 0x3D: case 0x61: case 0x21: case 0x74:
      read();
      break;
    case 0x63:
      read(2);
      break;
    case 0x6F:
      stamps++;
      break;
    case 0x2B: // next statistics frame
      read();
      if (!frames.isEmpty()) {
        write(frames.poll());
      }
      break;
    case 0x91: // 'PRT ', 16-bit length (low byte first), then that many bytes
      byte[] h = read(6);
      setOrAsk(read((h[4] & 0xFF) | (h[5] & 0xFF) << 8));
      break;
    case 0x6C: // 'PRT ': start of a download
      read(4);
      try {
        download();
      } catch (NumberFormatException e) {
        // the host broke off with EOT
      }
      break;
    default:
    }
  }

  private void setOrAsk(byte[] p) throws IOException {
    switch (p[0] & 0xFF) {
    case 0x80:
      statistics();
      return;
    case 0x01:
      date = (p[1] & 0xFF) << 8 | (p[2] & 0xFF);
      serial = (long) (p[3] & 0xFF) << 24 | (p[4] & 0xFF) << 16 | (p[5] & 0xFF) << 8 | (p[6] & 0xFF);
      break;
    case 0x03:
      revision = p[1] & 0xFF;
      break;
    case 0x04:
      config = p[1] & 0xFF;
      break;
    default:
      return;
    }
    updates++;
  }

  /** Answers the first of three frames "ESC r 0 L 'PRT ' data"; ESC + 0xFF asks for each next. */
  private void statistics() throws IOException {
    ByteArrayOutputStream d = new ByteArrayOutputStream();
    for (long v : new long[] {serial, updates, dots, lineFeeds, cuts, stamps, documents, powerOns}) {
      d.write(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}, 0, 4);
    }
    d.write(date >> 8);
    d.write(date);
    d.write(revision);
    d.write(config);
    byte[] b = d.toByteArray();
    int sum = 0;
    for (int i = 0; i < b.length; i += 2) {
      sum += (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
    }
    d.write(~sum >> 8);
    d.write(~sum);
    b = d.toByteArray();
    frames.clear();
    for (int i = 0; i < b.length; i += 16) {
      int n = Math.min(16, b.length - i);
      ByteArrayOutputStream f = new ByteArrayOutputStream();
      f.write(new byte[] {ESC, 'r', 0, (byte) (n + 4), 'P', 'R', 'T', ' '}, 0, 8);
      f.write(b, i, n);
      frames.add(f.toByteArray());
    }
    write(frames.poll());
  }

  /**
   * Start answer (ACK and the line settings), the host's ACK, then the file as hex digits: the
   * 256-byte header, whose bytes 30..33 hold the file length, and the rest, with an ACK after
   * every 64 KiB counted from offset 48 while data remains. Ends with the 16-bit sum of the bytes
   * from offset 48 on as 4 hex digits (the file's last two bytes when it is whole), EOT 'g'.
   */
  private void download() throws IOException {
    write(START_ANSWER);
    if (read() != ACK) {
      return;
    }
    write(ACK);
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    for (int n = 0; n < 256; n++) {
      file.write(hexByte());
    }
    byte[] head = file.toByteArray();
    long length = (head[30] & 0xFFL) << 24 | (head[31] & 0xFF) << 16 | (head[32] & 0xFF) << 8 | (head[33] & 0xFF);
    if (head[0] != '$' || length < 256) {
      write((byte) 'h', EOT); // header not found
      return;
    }
    int sum = 0;
    for (int n = 48; n < 256; n++) {
      sum += head[n] & 0xFF;
    }
    for (long n = 256; n < length; n++) {
      int b = hexByte();
      file.write(b);
      sum += b;
      if ((n + 1 - 48) % 65536 == 0 && n + 1 < length) {
        write(ACK);
      }
    }
    write(String.format("%04X", sum & 0xFFFF).getBytes());
    write(EOT, (byte) 'g');
    byte[] lod = file.toByteArray();
    if (new String(lod, 1, 3).equals("MOD")) {
      firmware = lod[56] * 10 + lod[57]; // version major.minor at 56..57
    }
  }

  private int hexByte() throws IOException {
    return Integer.parseInt(new String(read(2)), 16);
  }
}
