package stubs.lan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a TH230 printer on the LAN as TH230LANFinder (002_retail) probes it. Bound to
 * 127.0.0.1, it answers SNMP v1 GetRequests on UDP 161 with sysDescr, sysLocation, sysName and
 * ifPhysAddress.1 built from its settings (an OID it does not hold gets noSuchName), and takes the
 * finder's poll on UDP 1002 without answering: the finder parses the first datagram it receives as
 * the SNMP reply. Start:
 * {@code java -cp stubs/target/classes stubs.lan.LanPrinter [name [description [location [mac]]]]}
 */
public class LanPrinter implements AutoCloseable {

  private final Map<String, byte[]> values = new HashMap<>();
  private final DatagramSocket snmp, poll;

  /** mac as XX-XX-XX-XX-XX-XX or XX:XX:XX:XX:XX:XX. */
  public LanPrinter(String name, String description, String location, String mac) throws IOException {
    values.put("1.3.6.1.2.1.1.1.0", description.getBytes());
    values.put("1.3.6.1.2.1.1.6.0", location.getBytes());
    values.put("1.3.6.1.2.1.1.5.0", name.getBytes());
    byte[] physAddress = new byte[6];
    String[] octets = mac.split("[-:]");
    for (int i = 0; i < 6; i++) {
      physAddress[i] = (byte) Integer.parseInt(octets[i], 16);
    }
    values.put("1.3.6.1.2.1.2.2.1.6.1", physAddress);
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    snmp = new DatagramSocket(new InetSocketAddress(lo, 161));
    poll = new DatagramSocket(new InetSocketAddress(lo, 1002));
    serve(snmp, true);
    serve(poll, false);
  }

  private void serve(DatagramSocket s, boolean answer) {
    Thread t = new Thread(() -> {
      byte[] buf = new byte[1500];
      while (!s.isClosed()) {
        try {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          s.receive(p);
          if (answer) {
            byte[] reply = getResponse(Arrays.copyOf(buf, p.getLength()));
            s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
          }
        } catch (Exception e) {
          // a closed socket ends the loop; a request that does not parse gets no answer
        }
      }
    }, "LanPrinter:" + s.getLocalPort());
    t.setDaemon(true);
    t.start();
  }

  /** Parses a GetRequest and builds the GetResponse: request id echoed, a value per OID asked. */
  byte[] getResponse(byte[] request) throws IOException {
    Ber message = new Ber(new Ber(request).next(0x30));
    byte[] version = message.next(0x02), community = message.next(0x04);
    Ber pdu = new Ber(message.next(0xA0));
    byte[] requestId = pdu.next(0x02);
    pdu.next(0x02);
    pdu.next(0x02);
    Ber list = new Ber(pdu.next(0x30));
    ByteArrayOutputStream binds = new ByteArrayOutputStream();
    int status = 0, index = 0;
    for (int i = 1; list.pos < list.b.length; i++) {
      byte[] oid = new Ber(list.next(0x30)).next(0x06);
      byte[] value = values.get(oidToString(oid));
      if (value == null && status == 0) {
        status = 2; // noSuchName
        index = i;
      }
      binds.write(tlv(0x30, tlv(0x06, oid), value == null ? tlv(0x05) : tlv(0x04, value)));
    }
    return tlv(0x30, tlv(0x02, version), tlv(0x04, community), tlv(0xA2, tlv(0x02, requestId),
        tlv(0x02, new byte[] { (byte) status }), tlv(0x02, new byte[] { (byte) index }), tlv(0x30, binds.toByteArray())));
  }

  static String oidToString(byte[] oid) {
    StringBuilder s = new StringBuilder().append((oid[0] & 0xff) / 40).append('.').append((oid[0] & 0xff) % 40);
    long v = 0;
    for (int i = 1; i < oid.length; i++) {
      v = v << 7 | (oid[i] & 0x7f);
      if ((oid[i] & 0x80) == 0) {
        s.append('.').append(v);
        v = 0;
      }
    }
    return s.toString();
  }

  /** BER tag, length (short form or 0x81/0x82) and the parts as content. */
  static byte[] tlv(int tag, byte[]... parts) throws IOException {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      content.write(p);
    }
    int n = content.size();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(tag);
    if (n > 0xff) {
      out.write(new byte[] { (byte) 0x82, (byte) (n >> 8), (byte) n });
    } else if (n > 0x7f) {
      out.write(new byte[] { (byte) 0x81, (byte) n });
    } else {
      out.write(n);
    }
    content.writeTo(out);
    return out.toByteArray();
  }

  /** Reads BER elements one after the other; a length that runs past the end is an error. */
  static class Ber {
    final byte[] b;
    int pos;

    Ber(byte[] b) {
      this.b = b;
    }

    byte[] next(int tag) throws IOException {
      if ((b[pos++] & 0xff) != tag) {
        throw new IOException("tag " + tag + " expected at " + (pos - 1));
      }
      int len = b[pos++] & 0xff;
      if (len > 0x80) {
        int n = len & 0x7f;
        for (len = 0; n > 0; n--) {
          len = len << 8 | (b[pos++] & 0xff);
        }
      }
      if (pos + len > b.length) {
        throw new IOException("length " + len + " runs past the end at " + pos);
      }
      pos += len;
      return Arrays.copyOfRange(b, pos - len, pos);
    }
  }

  public void close() {
    snmp.close();
    poll.close();
  }

  public static void main(String[] args) throws Exception {
    String[] s = { "th230", "AK-NORD TH230 stand-in", "lab", "08-BB-CC-04-D0-1C" };
    System.arraycopy(args, 0, s, 0, Math.min(args.length, s.length));
    new LanPrinter(s[0], s[1], s[2], s[3]);
    System.out.println("LAN printer stand-in on 127.0.0.1 UDP 161 and 1002: name " + s[0] + ", description " + s[1]
        + ", location " + s[2] + ", MAC " + s[3]);
    Thread.currentThread().join();
  }
}
