package stubs.serial;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Makes DFUX module files, as DFUXModuleFileInfo (003_firmwarehandling) describes them, to load
 * into the loader stand-ins and the USB DFU stand-in.
 */
public final class DfuxModuleFile {

  private DfuxModuleFile() {
  }

  /**
   * Header modString ("$MOD$ DDDDDD VVVV NNNNNNNN.EXT") padded to 64 bytes, data, DFU suffix with
   * the ids (its CRC is not checked); returns the path.
   */
  public static String write(File file, String modString, int vendor, int product, byte[] data) throws IOException {
    byte[] bytes = new byte[64 + data.length + 16];
    byte[] mod = modString.getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(mod, 0, bytes, 0, mod.length);
    System.arraycopy(data, 0, bytes, 64, data.length);
    byte[] suffix = {0, 0, (byte) product, (byte) (product >> 8), (byte) vendor, (byte) (vendor >> 8),
        0, 1, 'U', 'F', 'D', 16, 0x11, 0x22, 0x33, 0x44};
    System.arraycopy(suffix, 0, bytes, bytes.length - 16, 16);
    Files.write(file.toPath(), bytes);
    return file.getPath();
  }
}
