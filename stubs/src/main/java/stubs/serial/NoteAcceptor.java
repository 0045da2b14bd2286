package stubs.serial;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stands in for the UBA10 (kind {@code uba10}) or WBA24 (kind {@code wba24}) note acceptor as
 * FWUDeviceNoteInUba10 and FWUDeviceNoteInWba24 (003_firmwarehandling) drive it to read its
 * version and load firmware. Frames: FC, length of the frame, command, data, CRC16 (0x8408
 * reflected, start 0, low byte first); frames with a bad CRC are dropped. Status walk: power up
 * (40) until a reset (ACK), initializing (1B) for two polls, idling (11); inhibit (C3 01, echoed)
 * gives inhibited (C3); download start (D0, ACK) gives download mode (D4 00); data packages (D1:
 * 4-byte address low byte first, data) are ACKed and written into the image, gaps 0xFF; end
 * confirm (D2, ACK) checks the image: "DWLD01" at its start gives D3 00 and the image's version
 * (the version pointers of the kind: UBA10 little-endian at 0xB8/0xBC, WBA24 big-endian at
 * 0x11E/0x122) becomes the version the version request (88) answers; otherwise D3 80.
 */
public class NoteAcceptor extends SerialDevice {

  private final boolean wba24;
  private String version;
  private int status = 0x40;
  private byte[] statusData = {};
  private int initPolls;
  private byte[] image = {};

  public NoteAcceptor(boolean wba24) {
    this.wba24 = wba24;
    version = (wba24 ? "WBA24" : "UBA10") + " 0.00";
  }

  public void run() {
    try {
      for (byte[] f; (f = readFrame()) != null;) {
        if (crc(f, f.length - 2) == ((f[f.length - 2] & 0xFF) | (f[f.length - 1] & 0xFF) << 8)) {
          handle(f[2] & 0xFF, Arrays.copyOfRange(f, 3, f.length - 2));
        }
      }
    } catch (IOException e) {
      // the pty pair is gone
    }
  }

  private void handle(int cmd, byte[] data) throws IOException {
    switch (cmd) {
    case 0x11: // status request
      reply(status, statusData);
      if (status == 0x1B && --initPolls == 0) {
        status = 0x11;
      }
      break;
    case 0x40: // reset
      ack();
      status = 0x1B;
      statusData = new byte[0];
      initPolls = 2;
      break;
    case 0xC3: // inhibit
      reply(cmd, data);
      if (status == 0x11 || status == 0xC3) {
        status = data[0] != 0 ? 0xC3 : 0x11;
      }
      break;
    case 0x88: // version request
      reply(cmd, version.getBytes("US-ASCII"));
      break;
    case 0xD0: // download start
      ack();
      image = new byte[0];
      setStatus(0xD4, 0);
      break;
    case 0xD1: // data package
      int adr = (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24;
      if (image.length < adr + data.length - 4) {
        int old = image.length;
        image = Arrays.copyOf(image, adr + data.length - 4);
        Arrays.fill(image, old, image.length, (byte) 0xFF);
      }
      System.arraycopy(data, 4, image, adr, data.length - 4);
      ack();
      break;
    case 0xD2: // end confirm
      ack();
      int sum = 0;
      for (byte b : image) {
        sum += b & 0xFF;
      }
      boolean good = image.length >= 6 && new String(image, 0, 6, "US-ASCII").equals("DWLD01");
      if (good) {
        version = wba24 ? text(0x11E, true) + text(0x122, true) : text(0xB8, false) + text(0xBC, false);
      }
      setStatus(0xD3, good ? 0 : 0x80, sum >> 8, sum);
      break;
    default: // ACK of the host and the rest: no answer
    }
  }

  private void setStatus(int status, int... data) {
    this.status = status;
    statusData = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      statusData[i] = (byte) data[i];
    }
  }

  /** The NUL-terminated text the 2-byte pointer at p points to. */
  private String text(int p, boolean bigEndian) {
    int a = image[p] & 0xFF, b = image[p + 1] & 0xFF;
    StringBuilder s = new StringBuilder();
    for (int i = bigEndian ? a << 8 | b : b << 8 | a; i < image.length && image[i] != 0; i++) {
      s.append((char) image[i]);
    }
    return s.toString();
  }

  /** The next frame from FC on with a length of at least 5; null at the end of the stream. */
  private byte[] readFrame() throws IOException {
    for (int c = read(); c >= 0; c = read()) {
      int len = c == 0xFC ? read() : 0;
      if (len >= 5) {
        byte[] f = new byte[len];
        f[0] = (byte) c;
        f[1] = (byte) len;
        System.arraycopy(read(len - 2), 0, f, 2, len - 2);
        return f;
      }
    }
    return null;
  }

  private void ack() throws IOException {
    reply(0x50, new byte[0]);
  }

  private void reply(int cmd, byte[] data) throws IOException {
    byte[] f = new byte[5 + data.length];
    f[0] = (byte) 0xFC;
    f[1] = (byte) f.length;
    f[2] = (byte) cmd;
    System.arraycopy(data, 0, f, 3, data.length);
    int crc = crc(f, f.length - 2);
    f[f.length - 2] = (byte) crc;
    f[f.length - 1] = (byte) (crc >> 8);
    write(f);
  }

  static int crc(byte[] b, int n) {
    int crc = 0;
    for (int i = 0; i < n; i++) {
      crc ^= b[i] & 0xFF;
      for (int k = 0; k < 8; k++) {
        crc = (crc >>> 1) ^ ((crc & 1) * 0x8408);
      }
    }
    return crc;
  }
}
