/*
 * Scans an inclusive IPv4 address range for devices that answer an SNMP query, and reports the
 * ones that match. For each address, getIpAddressByIndex computes the address and check probes it.
 * check opens a fresh UDP socket, sends a fixed eight-byte datagram to port 1002 and SNMP_GET_INFO
 * to port 161, and parses one reply with getResponseStringFor into a DeviceInfo, which isMatch
 * then filters. startSearch returns the first match, while startSearch2 walks the whole range and
 * reports to the listener. The volatile cancel flag lets stopSearch end either loop from another
 * thread, and syncListener guards the listener.
 */
package com.wn.retail.jpos17.dcal;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

public class TH230LANFinder
{
  /**
   * Sent to port 1002 of each probed address ahead of the SNMP request; check does not wait for a
   * separate answer to it.
   */
  private final static byte[] UDP_ANNOUNCEMENT = new byte[]
  { 0x58, 0x54, 0x4D, 0x20, 0x50, 0x4F, 0x4C, 0x4C };

  // The GetRequest PDU (0xA0) declares the 0x48 = 72 bytes that follow it (it said 0x20, so a
  // strict agent dropped the request).
  private final static byte[] SNMP_GET_INFO = new byte[]
  { 0x30, 0x55, 0x02, 0x01, 0x00, 0x04, 0x06, 0x70, 0x75, 0x62, 0x6C, 0x69, 0x63, (byte)0xA0, 0x48, 0x02, 0x04, 0x10,
      0x10, 0x10, 0x10, 0x02, 0x01, 0x00, 0x02, 0x01, 0x00, 0x30, 0x3A, 0x30, 0x0C, 0x06, 0x08, 0x2B, 0x06, 0x01, 0x02,
      0x01, 0x01, 0x01, 0x00, 0x05, 0x00, 0x30, 0x0C, 0x06, 0x08, 0x2B, 0x06, 0x01, 0x02, 0x01, 0x01, 0x06, 0x00, 0x05,
      0x00, 0x30, 0x0C, 0x06, 0x08, 0x2B, 0x06, 0x01, 0x02, 0x01, 0x01, 0x05, 0x00, 0x05, 0x00, 0x30, 0x0E, 0x06, 0x0A,
      0x2B, 0x06, 0x01, 0x02, 0x01, 0x02, 0x02, 0x01, 0x06, 0x01, 0x05, 0x00 };

  /**
   * Identifier contents, without the 0x06 tag and length, matched against each varbind name in a
   * reply. They are the four identifiers SNMP_GET_INFO requests, in the same order. check uses the
   * OID1, OID2 and OID3 values as description, location and name, and the OID4 value as the MAC.
   */
  private final static byte[] OID1 = new byte[]
  { 0x2B, 0x06, 0x01, 0x02, 0x01, 0x01, 0x01, 0x00 };

  private final static byte[] OID2 = new byte[]
  { 0x2B, 0x06, 0x01, 0x02, 0x01, 0x01, 0x06, 0x00 };

  private final static byte[] OID3 = new byte[]
  { 0x2B, 0x06, 0x01, 0x02, 0x01, 0x01, 0x05, 0x00 };

  private final static byte[] OID4 = new byte[]
  { 0x2B, 0x06, 0x01, 0x02, 0x01, 0x02, 0x02, 0x01, 0x06, 0x01 };

  private final static String[] HEX_DIGITS =
  { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

  /**
   * Null lets isMatch accept any MAC; otherwise it holds a value that passed
   * getValidatedMACAddress.
   */
  private String macAddress = null;
  /**
   * Milliseconds that check waits for a reply at each address; both constructors raise any value
   * below 10 to 10.
   */
  private int receiveTimeout = 10;
  /**
   * Volatile, so the scanning loop sees a stopSearch call from another thread before it moves to
   * the next address.
   */
  private volatile boolean cancel = false;
  /**
   * Inclusive bounds of the scan: both are four-byte addresses, and first is not above last.
   */
  private InetAddress ipAddressFirst = null;
  private InetAddress ipAddressLast = null;

  private boolean debug = false;

  private TH230LANFinder()
  {
  }

  public TH230LANFinder(String macAddress, String ipAddressFirst, String ipAddressLast, int receiveTimeout)
      throws Exception
  {
    // Only a non-null MAC is validated; lowercase hex digits or mixed separators make the
    // constructor throw.
    this.macAddress = macAddress == null ? null : TH230LANFinder.getValidatedMACAddress(macAddress);
    this.ipAddressFirst = getValidatedIPAddress(ipAddressFirst);
    this.ipAddressLast = getValidatedIPAddress(ipAddressLast);
    validateIPAddressRange(this.ipAddressFirst, this.ipAddressLast);
    this.receiveTimeout = receiveTimeout < 10 ? 10 : receiveTimeout;
  }

  public TH230LANFinder(String macAddress, InetAddress ipAddressFirst, InetAddress ipAddressLast, int receiveTimeout)
      throws Exception
  {
    this.macAddress = macAddress == null ? null : TH230LANFinder.getValidatedMACAddress(macAddress);
    this.ipAddressFirst = ipAddressFirst;
    this.ipAddressLast = ipAddressLast;
    // This constructor skips getValidatedIPAddress, so only this range check enforces IPv4. An
    // IPv6 address returns 16 bytes from getAddress and is rejected here.
    validateIPAddressRange(this.ipAddressFirst, this.ipAddressLast);
    this.receiveTimeout = receiveTimeout < 10 ? 10 : receiveTimeout;
  }

  /**
   * Turns the exception from getValidatedMACAddress into false; getIPAddressIsValid and
   * getIPAddressRangeIsValid follow the same pattern.
   */
  public static boolean getMACAddressIsValid(String mac)
  {
    try
    {
      getValidatedMACAddress(mac);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Accepts exactly XX:XX:XX:XX:XX:XX or XX-XX-XX-XX-XX-XX and returns the input unchanged,
   * separators included.
   */
  public static String getValidatedMACAddress(String mac) throws Exception
  {
    if(mac == null)
      throw new Exception("invalid mac address (==null)");

    if(mac.length() != 17)
      throw new Exception("invalid mac address (length!=17)");

    // All five separators must be the same character; a string mixing ':' and '-' fails both
    // halves of this test.
    if(!(mac.charAt(2) == ':' && mac.charAt(5) == ':' && mac.charAt(8) == ':' && mac.charAt(11) == ':' && mac.charAt(14) == ':')
        && !(mac.charAt(2) == '-' && mac.charAt(5) == '-' && mac.charAt(8) == '-' && mac.charAt(11) == '-'
            && mac.charAt(14) == '-'))
      throw new Exception("invalid mac address ( allowed format is \"XX:XX:XX:XX:XX:XX\" or \"XX-XX-XX-XX-XX-XX\" )");

    // check both hex digits of every octet
    for(int i = 0; i < 17; i += 3)
    {
      // i takes the values 0, 3, ..., 15, which is the first digit of each of the six octets. Only
      // uppercase A to F pass, so "0a" is rejected.
      char c1 = mac.charAt(i);
      if(c1 < '0' || c1 > '9')
      {
        if(!(c1 >= 'A' && c1 <= 'F'))
          throw new Exception("invalid mac address (invalid character at i=" + i
              + ", allowed chars are '0'..'9' or 'A'..'F' )");
      }

      char c2 = mac.charAt(i + 1);
      if(c2 < '0' || c2 > '9')
      {
        if(!(c2 >= 'A' && c2 <= 'F'))
          throw new Exception("invalid mac address (invalid character at i=" + (i + 1)
              + ", allowed chars are '0'..'9' or 'A'..'F' )");
      }
    }

    return mac;
  }

  public static boolean getIPAddressIsValid(String ipAddress)
  {
    try
    {
      getValidatedIPAddress(ipAddress);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Turns dotted decimal into a four-byte InetAddress without any name lookup. The input must
   * split into exactly four dot-separated tokens, each a decimal number from 0 to 255.
   */
  public static InetAddress getValidatedIPAddress(String ipAddress) throws Exception
  {
    if(ipAddress == null)
      throw new Exception("invalid ip address (==null)");

    if(ipAddress.length() < 7)
      throw new Exception("invalid ip address (length<7)");

    StringTokenizer tok = new StringTokenizer(ipAddress, ".");
    if(tok.countTokens() != 4)
      throw new Exception("invalid ip address format, (x1.x2.x3.x4 expected)");

    byte[] octets = new byte[4];
    int i = 0;
    while(i < 4)
    {
      try
      {
        int b = Integer.parseInt(tok.nextToken(), 10);
        if(b < 0x00 || b > 0xff)
          throw new Exception("invalid number at pos=" + (i + 1));

        octets[i] = (byte)b;
        i++;

      }
      catch(Exception e)
      {
        throw new Exception("invalid ip address format (" + e.getMessage() + ")");
      }
    }

    try
    {
      return InetAddress.getByAddress(octets);
    }
    catch(Exception e)
    {
      throw new Exception("invalid ip address format (" + e.getMessage() + ")");
    }
  }

  public static boolean getIPAddressRangeIsValid(String ipAddressFirst, String ipAddressLast)
  {
    try
    {
      validateIPAddressRange(ipAddressFirst, ipAddressLast);
      return true;
    }
    catch(Exception e)
    {
      return false;
    }
  }

  public static void validateIPAddressRange(String ipAddressFirst, String ipAddressLast) throws Exception
  {
    validateIPAddressRange(getValidatedIPAddress(ipAddressFirst), getValidatedIPAddress(ipAddressLast));
  }

  public static void validateIPAddressRange(InetAddress ipAddressFirst, InetAddress ipAddressLast) throws Exception
  {
    byte[] octetsFirst = ipAddressFirst.getAddress();
    byte[] octetsLast = ipAddressLast.getAddress();
    if(octetsFirst.length != 4)
      throw new Exception("invalid first ip address");
    if(octetsLast.length != 4)
      throw new Exception("invalid last ip address");

    for(int i = 0; i < 4; i++)
    {
      if((0xff & octetsFirst[i]) >= (0xff & octetsLast[i]))
      {
        if((0xff & octetsFirst[i]) > (0xff & octetsLast[i]))
          throw new Exception("invalid ip address range (first > last)");
      }
      else
        break;
    }
  }

  /**
   * Masks each octet with 0xff, so a stored byte -1 prints as 255; only the first four bytes are
   * read.
   */
  public static String getIPAddressAsString(InetAddress ipAddress) throws Exception
  {
    byte[] octets = ipAddress.getAddress();
    String str = "";
    for(int i = 0; i < 4; i++)
    {
      if(i > 0)
        str += ".";
      str += 0xff & octets[i];
    }

    return str;
  }

  public static InetAddress getIncrementedIPAddress(InetAddress ipAddress) throws Exception
  {
    int incrementedBy = 1;
    byte[] octets = ipAddress.getAddress();
    int[] i = new int[4];
    if(octets.length != 4)
      throw new Exception("invalid first ip address");

    for(int c = 0; c < 4; c++)
      i[c] = 0xff & octets[c];

    i[3] += incrementedBy;
    for(int c = 3; c >= 0; c--)
    {
      if(i[c] > 0xff)
      {
        if(c == 0)
          return null;

        i[c - 1] += i[c] / 256;
        i[c] %= 256;
      }
    }

    for(int c = 0; c < 4; c++)
      octets[c] = (byte)i[c];

    try
    {
      return InetAddress.getByAddress(octets);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * With two or more arguments, they give the first and last address, and an optional third
   * argument gives the MAC. Otherwise a built-in range is used and any MAC matches. Runs
   * startSearch2 on this thread with a 100 ms timeout per address and prints each match.
   */
  public static void main(String[] params)
  {
    try
    {
      byte[] a1 = new byte[] { (byte)(0xff & 0xac), (byte)(0xff & 0x12), (byte)(0xff & 0x65), (byte)(0xff & 0x86) };
      byte[] a2 = new byte[] { (byte)(0xff & 0xac), (byte)(0xff & 0x12), (byte)(0xff & 0x65), (byte)(0xff & 0x8D) };

      // arguments: [first last [mac]]; without them the range above, any MAC
      InetAddress i1 = params.length > 1 ? getValidatedIPAddress(params[0]) : InetAddress.getByAddress(a1);
      InetAddress i2 = params.length > 1 ? getValidatedIPAddress(params[1]) : InetAddress.getByAddress(a2);

      TH230LANFinder l2 = new TH230LANFinder(params.length > 2 ? params[2] : null, i1, i2, 100);
      l2.setSearchListener(new TH230SearchListener()
      {
        public void newIPAddressIsChecked(String ipAddress)
        {
        }

        public void newTH230LANFound(DeviceInfo di)
        {
          System.out.println(di + " name=" + di.getName() + ", description=" + di.getDescription() + ", location="
              + di.getLocation());
        }
      });
      l2.startSearch2();
    }
    catch(Exception e)
    {
      System.out.println("Exception: " + e.getMessage());
      e.printStackTrace();
    }
  }

  public void setSearchListener(TH230SearchListener listener)
  {
    // Callbacks run on the scanning thread while holding syncListener, so this call waits until
    // any running callback returns.
    synchronized(syncListener)
    {
      this.listener = listener;
    }
  }

  /**
   * The argument is not used; any call clears the current listener.
   */
  public void removeSearchListener(TH230SearchListener dummy)
  {
    synchronized(syncListener)
    {
      listener = null;
    }
  }

  private TH230SearchListener listener = null;
  private Object syncListener = new Object();

  /**
   * Only sets the flag, so the address being checked finishes first, taking at most about
   * receiveTimeout. A call made before a search starts has no effect, because both search methods
   * reset the flag on entry.
   */
  public void stopSearch()
  {
    cancel = true;
  }

  /**
   * Tells the listener about each address before probing it, and about each DeviceInfo that passes
   * isMatch. Returns when the range is exhausted or the search is cancelled. Failures at one
   * address are swallowed, so the scan goes on.
   */
  public void startSearch2() throws Exception
  {
    cancel = false;
    int index = 0;
    while(!cancel)
    {
      try
      {
        // Recomputed from ipAddressFirst and index on every pass; null means index has gone past
        // ipAddressLast.
        InetAddress ia = getIpAddressByIndex(index);
        if(ia == null)
          break;

        if(debug)
          System.out.println("checking " + ia);

        synchronized(syncListener)
        {
          if(listener != null)
            listener.newIPAddressIsChecked("" + getIPAddressAsString(ia));
        }

        // Blocks for up to receiveTimeout; returns null on a timeout or on a reply that does not
        // parse.
        DeviceInfo di = check(ia);

        if(di != null)
        {
          if(isMatch(di))
          {
            synchronized(syncListener)
            {
              if(listener != null)
                listener.newTH230LANFound(di);
            }
          }
        }
      }
      catch(Exception e)
      {
        if(debug)
        {
          System.out.println("Exception: " + e.getMessage());
          e.printStackTrace();
        }
      }
      index++;

    }
  }

  /**
   * Same walk as startSearch2, but with no listener calls. Returns the address of the first
   * matching device, or null when the range ends or the search is cancelled.
   */
  public InetAddress startSearch() throws Exception
  {
    cancel = false;
    int index = 0;
    while(!cancel)
    {
      try
      {
        InetAddress ia = getIpAddressByIndex(index);
        if(ia == null)
          break;

        if(debug)
          System.out.println("checking " + ia);

        DeviceInfo di = check(ia);
        if(di != null)
        {
          if(isMatch(di))
            return ia;
        }
      }
      catch(Exception e)
      {
        if(debug)
        {
          System.out.println("Exception: " + e.getMessage());
          e.printStackTrace();
        }
      }
      index++;

    }
    return null;
  }

  /**
   * The vendor tag and, if one was given, the MAC. The device MAC is built by byteArrayToMacAddress
   * with '-' separators, so a MAC given with ':' is compared in its '-' form (it never matched).
   * startSearch2 reports only these too (it ignored the MAC).
   */
  private boolean isMatch(DeviceInfo di)
  {
    return di.getDescription().indexOf("AK-NORD") >= 0
        && (macAddress == null || di.getMACAddress().compareTo(macAddress.replace(':', '-')) == 0);
  }

  private InetAddress getIpAddressByIndex(int index) throws Exception
  {
    byte[] octets = ipAddressFirst.getAddress();
    int[] i = new int[4];
    if(octets.length != 4)
      throw new Exception("invalid first ip address");

    for(int c = 0; c < 4; c++)
      i[c] = 0xff & octets[c];

    i[3] += index;
    // Working from the last octet down lets a carry that pushes a higher octet past 255 be handled
    // on the following pass.
    for(int c = 3; c >= 0; c--)
    {
      if(i[c] > 0xff)
      {
        if(c == 0)
          return null;

        i[c - 1] += i[c] / 256;
        i[c] %= 256;
      }
    }

    for(int c = 0; c < 4; c++)
      octets[c] = (byte)i[c];

    try
    {
      InetAddress ia = InetAddress.getByAddress(octets);
      validateIPAddressRange(ia, ipAddressLast);
      return ia;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public interface TH230SearchListener
  {
    public void newIPAddressIsChecked(String ipAddress);

    public void newTH230LANFound(DeviceInfo deviceInfo);
  }

  /**
   * Filled by check. Description, location and name are the OID1, OID2 and OID3 values read with
   * the platform default charset. mac is the dash-separated form of the OID4 value.
   */
  public class DeviceInfo
  {
    String description;
    String location;
    String name;
    String mac;
    String ipAddress;

    public DeviceInfo(String description, String location, String name, String mac, String ipAddress)
    {
      this.description = description;
      this.location = location;
      this.name = name;
      this.mac = mac;
      this.ipAddress = ipAddress;
    }

    public String getDescription()
    {
      return description;
    }

    public String getLocation()
    {
      return location;
    }

    public String getName()
    {
      return name;
    }

    public String getMACAddress()
    {
      return mac;
    }

    public String getIPAddress()
    {
      return ipAddress;
    }

    public String toString()
    {
      return "DeviceInfo(" + ipAddress + ", " + mac + ")";
    }
  }

  /**
   * Uses a new socket on an ephemeral port for each address and closes it on both paths. Any
   * failure yields null, including the SocketTimeoutException thrown when nothing arrives in time.
   */
  private DeviceInfo check(InetAddress ia)
  {
    DatagramSocket udpSocket = null;
    int cnt = 0;
    try
    {
      udpSocket = new DatagramSocket();
      udpSocket.setSoTimeout(receiveTimeout);
      udpSocket.send(new DatagramPacket(UDP_ANNOUNCEMENT, UDP_ANNOUNCEMENT.length, ia, 1002));
      udpSocket.send(new DatagramPacket(SNMP_GET_INFO, SNMP_GET_INFO.length, ia, 161));

      DatagramPacket receivedPacket = new DatagramPacket(new byte[1000], 1000);
      // Takes the first datagram that arrives. A reply longer than 1000 bytes is cut, and the
      // outer length check in getResponseStringFor then rejects it.
      udpSocket.receive(receivedPacket);
      byte[] rt = receivedPacket.getData();
      // Copied to exactly the received length, because getResponseStringFor requires the declared
      // lengths to end exactly at the end of the array.
      byte[] rt2 = new byte[receivedPacket.getLength()];
      System.arraycopy(rt, receivedPacket.getOffset(), rt2, 0, receivedPacket.getLength());
      // The reply is parsed once for each identifier. A missing OID1, OID2 or OID3 leaves a null
      // array, and new String(null) then throws, so this address yields null. A missing OID4 only
      // gives an empty MAC.
      byte[] r1 = getResponseStringFor(OID1, rt2);
      byte[] r2 = getResponseStringFor(OID2, rt2);
      byte[] r3 = getResponseStringFor(OID3, rt2);
      byte[] r4 = getResponseStringFor(OID4, rt2);

      DeviceInfo di = new DeviceInfo(new String(r1), new String(r2), new String(r3), byteArrayToMacAddress(r4),
          getIPAddressAsString(ia));

      try
      {
        udpSocket.close();
      }
      catch(Exception e)
      {
      }

      return di;
    }
    catch(Exception e)
    {
      if(debug)
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>> " + e.getMessage());

      try
      {
        udpSocket.close();
      }
      catch(Exception ee)
      {
      }
    }
    return null;
  }

  /**
   * Six bytes become uppercase hex pairs joined by '-', as in 0A-0B-0C-0D-0E-0F. Any other length,
   * or null, gives the empty string, which never equals a validated MAC.
   */
  private String byteArrayToMacAddress(byte[] mac)
  {
    String adr = "";
    if(mac != null && mac.length == 6)
    {
      for(int i = 0; i < 6; i++)
      {
        adr += intToHex(0xff & mac[i]);
        if(i < 5)
          adr += "-";
      }
    }

    return adr;
  }

  /**
   * Returns two uppercase hex digits for the low eight bits. For example, 171 gives "AB", since
   * 171 >> 4 is 10 and 171 & 15 is 11.
   */
  private String intToHex(int i)
  {
    String ret = "";

    ret += HEX_DIGITS[(i >> 4) & 0x0f];
    ret += HEX_DIGITS[i & 0x0f];

    return ret;
  }

  /**
   * Walks the BER encoding of an SNMP response and returns the OCTET STRING bound to oid, or null.
   * The fixed parts must echo the request: the single-byte version 0, the same eight community
   * bytes SNMP_GET_INFO sends, and the same request ID. Every outer length must end exactly at the
   * end of the array. A mismatch, a non-string value in any varbind, or a read past the array
   * throws inside the try, so the result is null.
   */
  private byte[] getResponseStringFor(byte[] oid, byte[] response)
  {
    try
    {
      if(debug)
      {
        for(int i = 0; i < response.length; i++)
        {
          System.out.print(" " + intToHex(0xff & response[i]));
        }
        System.out.println("\n");
      }

      int pos = 0;
      if(response[pos] != 0x30)
        throw new Exception("E 1");

      pos++;
      int len = getLengthValue(response, pos);
      pos += getLengthFieldLength(response, pos);
      if(response.length != pos + len)
        throw new Exception("E 2");

      if(!(response[pos] == (byte)0x02 && response[pos + 1] == (byte)0x01 && response[pos + 2] == (byte)0x00))
        throw new Exception("E 3");
      pos += 3;
      if(!(response[pos] == (byte)0x04 && response[pos + 1] == (byte)0x06 && response[pos + 2] == (byte)0x70
          && response[pos + 3] == (byte)0x75 && response[pos + 4] == (byte)0x62 && response[pos + 5] == (byte)0x6C
          && response[pos + 6] == (byte)0x69 && response[pos + 7] == (byte)0x63))
        throw new Exception("E 4");

      pos += 8;
      if(response[pos] != (byte)0xA2) // GetResponse
        throw new Exception("E 5");

      pos++;
      len = getLengthValue(response, pos);
      pos += getLengthFieldLength(response, pos);
      if(response.length != pos + len)
        throw new Exception("E 6");

      // Request ID
      if(!(response[pos] == (byte)0x02 && response[pos + 1] == (byte)0x04 && response[pos + 2] == (byte)0x10
          && response[pos + 3] == (byte)0x10 && response[pos + 4] == (byte)0x10 && response[pos + 5] == (byte)0x10))
        throw new Exception("E 7");

      pos += 6;
      // The two integers after the request ID are the error status and error index, and both must
      // be encoded as zero.
      if(!(response[pos] == (byte)0x02 && response[pos + 1] == (byte)0x01 && response[pos + 2] == (byte)0x00))
        throw new Exception("E 8");

      pos += 3;
      if(!(response[pos] == (byte)0x02 && response[pos + 1] == (byte)0x01 && response[pos + 2] == (byte)0x00))
        throw new Exception("E 9");

      pos += 3;
      if(response[pos] != 0x30) // VarBindList
        throw new Exception("E 10");

      pos++;
      len = getLengthValue(response, pos);
      pos += getLengthFieldLength(response, pos);
      if(pos + len != response.length)
        throw new Exception("E 11");

      while(pos < response.length)
      {
        if(response[pos] != 0x30) // VarBind
          throw new Exception("E 12");

        pos++;
        len = getLengthValue(response, pos);
        pos += getLengthFieldLength(response, pos);
        // This varbind length is only checked against the array; pos then moves through the name
        // and value themselves.
        if(response.length < pos + len)
          throw new Exception("E 13");

        // VarBind: Name
        if(response[pos] != 0x06)
          throw new Exception("E 14");

        pos++;
        len = getLengthValue(response, pos);
        pos += getLengthFieldLength(response, pos);
        if(response.length < pos + len)
          throw new Exception("E 15");

        byte[] name = new byte[len];
        System.arraycopy(response, pos, name, 0, len);

        pos += len;
        // VarBind: Value
        if(response[pos] != 0x04)
          throw new Exception("E 16");

        pos++;
        len = getLengthValue(response, pos);
        pos += getLengthFieldLength(response, pos);
        if(response.length < pos + len)
          throw new Exception("E 17");

        byte[] value = new byte[len];
        System.arraycopy(response, pos, value, 0, len);
        pos += len;

        // The first varbind whose name equals oid byte for byte wins. If none does, the loop
        // reaches the end of the array and the method returns null.
        if(Arrays.equals(oid, name))
          return value;
      }
    }
    catch(Exception e)
    {
      if(debug)
      {
        System.out.println("Exception: " + e.getMessage());
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * Decodes a BER definite length at pos. In short form, a byte up to 0x7F is the length itself.
   * In long form, 0x8N is followed by N big-endian length bytes, so 0x82 0x01 0x2C gives 300. A
   * bare 0x80 gives 0.
   */
  private int getLengthValue(byte[] b, int pos)
  {
    int len = 0;
    if((0xff & b[pos]) <= 0x7F)
    {
      len = (0xff & b[pos]);
    }
    else
    {
      for(int i = 0; i < (0x7F & b[pos]); i++)
        len = (len << 8) | (0xff & b[pos + 1 + i]);
    }

    return len;
  }

  /**
   * Gives the size of that length field, used to advance pos: 1 in short form and N + 1 in long
   * form, so 3 for 0x82 0x01 0x2C.
   */
  private int getLengthFieldLength(byte[] b, int pos)
  {
    int lenLen = 0;
    if((0xff & b[pos]) <= 0x7F)
    {
      lenLen = 1;
    }
    else
    {
      lenLen = (0x7F & b[pos]) + 1;
    }

    return lenLen;
  }

}
