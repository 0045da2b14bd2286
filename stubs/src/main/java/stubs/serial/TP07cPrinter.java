package stubs.serial;

import java.io.IOException;

/**
 * Stands in for a TP07c printer on RS232 as PrinterUtilsTP07c (002_retail) and DFUXClassRS232
 * (003_firmwarehandling) talk to it: the firmware loader of {@link DfuxLoader} for module TP07c232
 * (its commands come without a module name), and the printer: ESC @, ESC = n, GS a n and
 * 1F 7A n are taken; DLE EOT 2 answers the status byte (12: online, no error; 32: paper end);
 * GS I 1 answers the printer id 66; GS ( A prints the selftest; GS V n cuts; GS r n answers 00
 * (paper present); text and LF are printed, and what was printed is kept.
 */
public class TP07cPrinter extends DfuxLoader {

  public final StringBuffer printed = new StringBuffer();
  public volatile int selftests, cuts;
  public volatile int realTimeStatus = 0x12;

  public TP07cPrinter() {
    super("TP07c232");
  }

  @Override
  protected void command(int c) throws IOException {
    if (c == 0x10) {
      if (read() == 0x04 && read() == 2) {
        write((byte) realTimeStatus);
      }
    } else if (c == 0x1F) {
      read();
      read();
    } else if (c == '\n' || (c >= 0x20 && c < 0x7F)) {
      printed.append((char) c);
    } else {
      super.command(c);
    }
  }

  @Override
  protected void escape(int c) throws IOException {
    if (c == '=') {
      read();
    } else if (c != '@') {
      super.escape(c);
    }
  }

  @Override
  protected void gs(int c) throws IOException {
    if (c == 'a') {
      read();
    } else if (c == 'V') {
      read();
      cuts++;
    } else if (c == 'r') {
      read();
      write((byte) 0x00);
    } else {
      super.gs(c);
    }
  }

  @Override
  protected void info(int n) throws IOException {
    if (n == 1) {
      write((byte) 0x66);
    } else {
      super.info(n);
    }
  }

  @Override
  protected void setting(int k, byte[] data) throws IOException {
    if (k == 'A') {
      selftests++;
    } else {
      super.setting(k, data);
    }
  }
}
