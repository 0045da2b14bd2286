package stubs.serial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the RS232 firmware loader of a TH230 (module TH230___), a TH230+ (TH230_2_) or
 * an FFC (FFC_____, with the TH230+ behind it as TH230_2_), as WNESPLoader and the TH230 serial
 * number commands of 003_firmwarehandling talk to it; TP07cPrinter builds on it.
 * <p>
 * DFUX commands are ESC 'l' and a letter; S, L and M may carry a module name as [length][name]
 * (none: the first name the device holds). P answers protocol "2.0"; S answers
 * ESC 'l' 'S' 02 00 status state; L enters upgrade idle ('1') and answers ESC 'l' 'L' 00 00; M
 * answers ESC 'l' 'M' lenLo lenHi 64, then the module's 64-byte headers; D len data is taken in
 * upgrade idle ('1') or download idle ('4') only (else status '1'): busy ('3') until the next S,
 * then '4'; the empty block ends the file: its first 64 bytes (its "$MOD$" header) replace the
 * header of the same extension, manifest ('6') until the next S, then '1'; Q ends the upgrade
 * ('0'). Bytes outside a command (the zero blocks) are dropped.
 * <p>
 * GS I 44 answers '_' serial 00; GS ( E: fn 01 ("IN") answers 37 20 00, fn 81 sets the serial
 * number, fn 82 the production date (DDMMYY).
 */
public class DfuxLoader extends SerialDevice {

  /** Module headers (64 bytes each) per module name. */
  private final Map<String, List<byte[]>> modules = new LinkedHashMap<>();
  private final String firstName;
  private String current;
  private int status = '0', state = '0';
  private final ByteArrayOutputStream file = new ByteArrayOutputStream();
  private int pushedBack = -1;

  public volatile String serialNumber = "", productionDate = "";

  /** A device holding a BTR version 0100 and an FRM version 0101 under each module name. */
  public DfuxLoader(String... names) {
    firstName = names[0];
    current = firstName;
    for (String name : names) {
      List<byte[]> list = new ArrayList<>();
      list.add(header("$MOD$ 200115 0100 " + name + ".BTR"));
      list.add(header("$MOD$ 200115 0101 " + name + ".FRM"));
      modules.put(name, list);
    }
  }

  private static byte[] header(String modString) {
    return Arrays.copyOf(modString.getBytes(StandardCharsets.US_ASCII), 64);
  }

  public void run() {
    try {
      for (int c = read(); c >= 0; c = read()) {
        command(c);
      }
    } catch (IOException e) {
      // the port went away
    }
  }

  @Override
  protected int read() throws IOException {
    int c = pushedBack;
    pushedBack = -1;
    return c >= 0 ? c : super.read();
  }

  /** Serves the command starting with c. */
  protected void command(int c) throws IOException {
    if (c == 0x1B) {
      escape(read());
    } else if (c == 0x1D) {
      gs(read());
    }
  }

  /** ESC c. */
  protected void escape(int c) throws IOException {
    if (c == 'l') {
      dfux(read());
    }
  }

  /** GS c. */
  protected void gs(int c) throws IOException {
    if (c == 'I') {
      info(read());
    } else if (c == '(') {
      int k = read();
      int n = read() + 256 * read();
      setting(k, read(n));
    }
  }

  /** GS I n. */
  protected void info(int n) throws IOException {
    if (n == 0x44) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      b.write('_');
      b.writeBytes(serialNumber.getBytes(StandardCharsets.ISO_8859_1));
      b.write(0);
      write(b.toByteArray());
    }
  }

  /** GS ( k pL pH data. */
  protected void setting(int k, byte[] data) throws IOException {
    if (k != 'E' || data.length < 1) {
      return;
    }
    String value = new String(data, 1, data.length - 1, StandardCharsets.ISO_8859_1);
    switch (0xFF & data[0]) {
    case 0x01:
      write((byte) 0x37, (byte) 0x20, (byte) 0x00);
      break;
    case 0x81:
      serialNumber = value;
      break;
    case 0x82:
      productionDate = value;
      break;
    default:
    }
  }

  private void dfux(int letter) throws IOException {
    switch (letter) {
    case 'P':
      reply('P', "2.0".getBytes(StandardCharsets.US_ASCII));
      break;
    case 'S':
      current = name();
      reply('S', new byte[] {(byte) status, (byte) state});
      state = state == '3' ? '4' : state == '6' ? '1' : state;
      break;
    case 'L':
      current = name();
      status = '0';
      state = '1';
      file.reset();
      reply('L', new byte[0]);
      break;
    case 'M':
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      b.write(64);
      for (byte[] h : modules.computeIfAbsent(name(), k -> new ArrayList<>())) {
        b.writeBytes(h);
      }
      reply('M', b.toByteArray());
      break;
    case 'D':
      byte[] data = read(read());
      if (state != '1' && state != '4') {
        status = '1';
      } else if (data.length > 0) {
        file.writeBytes(data);
        state = '3';
      } else {
        loaded(file.toByteArray());
        file.reset();
        state = '6';
      }
      break;
    case 'Q':
      state = '0';
      break;
    default:
    }
  }

  /** A file is in: its header replaces the one of the same extension. */
  private void loaded(byte[] data) {
    if (data.length < 64) {
      return;
    }
    byte[] h = Arrays.copyOf(data, 64);
    List<byte[]> list = modules.computeIfAbsent(current, k -> new ArrayList<>());
    list.removeIf(old -> Arrays.equals(old, 27, 30, h, 27, 30));
    list.add(h);
  }

  /** A module name [n name] when one follows at once, else the first name. */
  private String name() throws IOException {
    if (waitForByte(100)) {
      int n = read();
      if (n != 0x1B && n != 0x00) {
        return new String(read(n), StandardCharsets.ISO_8859_1);
      }
      pushedBack = n;
    }
    return firstName;
  }

  /** ESC 'l' letter lenLo lenHi payload. */
  private void reply(int letter, byte[] payload) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(0x1B);
    b.write('l');
    b.write(letter);
    b.write(payload.length & 0xFF);
    b.write(payload.length >> 8);
    b.writeBytes(payload);
    write(b.toByteArray());
  }
}
