package stubs.serial;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for a serial cable: a socat pty pair, one end linked as the application's port, the
 * other as the device's. Tests make one, run a device stand-in on the device end and give the
 * application end to the project's code; close() ends socat.
 */
public class PtyPair implements AutoCloseable {

  public final String appPort, devPort;
  private final Process socat;

  public PtyPair(String appPort, String devPort) throws IOException, InterruptedException {
    this.appPort = appPort;
    this.devPort = devPort;
    new File(appPort).delete();
    new File(devPort).delete();
    socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + appPort, "pty,raw,echo=0,link=" + devPort)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    for (int i = 0; i < 100 && !(new File(appPort).exists() && new File(devPort).exists()); i++) {
      Thread.sleep(50);
    }
    if (!new File(appPort).exists()) {
      close();
      throw new IOException("socat did not make " + appPort);
    }
  }

  /** A pair with fresh links under the temp folder. */
  public static PtyPair create(String name) throws IOException, InterruptedException {
    String dir = System.getProperty("java.io.tmpdir") + "/" + name + "-" + ProcessHandle.current().pid();
    return new PtyPair(dir + "-app", dir + "-dev");
  }

  public void close() {
    socat.destroy();
    try {
      socat.waitFor();
    } catch (InterruptedException e) {
    }
  }
}
