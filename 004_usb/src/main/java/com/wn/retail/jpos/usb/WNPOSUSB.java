package com.wn.retail.jpos.usb;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains methods to connect USB devices which are non-HID devices.
 * To connect with a device it uses a smart matching method based on an 'instance number'.
 * The open method tries to find the device with this 'instance' if more than one device exists.
 *
 *    Usage e.g.
 *    WNPOSUSB dev = new WNPOSUSB() ;
 *    dev.setDeviceParams2(0x04b8, 0x0202, 0, 0) ; // for e.g. first device with this vendor, product id and interface
 *    int ret = dev.open();
 *    if (ret < 0) ... error handling
 *    .. later
 *    dev.close();
 *
 */
public class WNPOSUSB {
    public final static String VSS_REVISION = "$Revision:: 16    $";
    public final static String VSS_DATE = "$Modtime:: 8.06.:7 11:56  $";
    public static String getVersion() { return "VERSION  $Revision:: 1 $ from $Modtime:: 8.06.:7 11:56    $"; }
    /**
     * This field is written by the native code. isOpened() depends only on it.
     */
    private int nativeData = 0; // non-zero while the device is opened

    int nodeNumber = 0 ; // open this WNUSB node
    // --- for new USB() interface nodes:
    int vendorID = -1, productID = -1, interfaceNo = -1,  instanceNumber= -1 ;



    private static int verbose = 0;  // one/higher for verbose
    static {
        // This loads at class initialisation. If the library is missing, the first use of the
        // class fails with UnsatisfiedLinkError.
        System.loadLibrary("WNPOSUSB");
        try {
            // Boolean.getBoolean reads a system property, set with -DWNJavaPOS.debug.usb=true, not
            // an environment variable.
            if( java.lang.Boolean.getBoolean("WNJavaPOS.debug.usb")) {
                verbose = 2 ;
                System.out.println("WNPOSUSB: verbose is set to "+verbose+" per ENV WNJavaPOS.debug.usb");
            }
        } catch (SecurityException se) {  // ignore
        }
    } // static

    public static final int RET_TIMEOUT =-1; // JNI Return values
    public static final int RET_ERR_RW = -2;
    public static final int RET_NOMEM = -3;
    public static final int RET_ADMIN = -4;
    public static final int RET_CLAIMED = -5;
    public static final int RET_DISCONNECTED = -10 ; // COULD NOT open the device? maybe disconnected


    // and the native methods
    private  native int Nopen(); // open USB device


    /**
     * open device with smart matching of parameter. If in setDeviceParams2 values are set, try with them,
     * else use Nopen().
     * It tries to open the device, until instanceNumber +1 devices with the same value are found
     * It works in the way that after open() it checks if any returned device can be opened, until <instanceNumber>
     * devices found.
     * After a successful open the static string is set to (vid, pid, ino, instanceNumber)
     */
    public synchronized int open() {
        // nativeData is non-zero, so this object already holds a device; it is not reopened.
        if(isOpened()) return RET_ADMIN; // in this sense already running (typically someone else...)
        // The node search runs only when all four values are >= 0. The defaults of -1 fall through
        // to a plain Nopen() on the current nodeNumber.
        if ( vendorID>=0 && productID>=0 && interfaceNo>=0 && instanceNumber>=0) {
            // we have set the production parameter for searching the correct USB device instance
            // TRY ALL nodes number 16 to 31 (while we assume (at the moment) only wndevices here, so all other devices found are not wanted)
            boolean foundButClaimed = false ;
            // A local copy is counted down so the field keeps the requested value for later open()
            // calls and for the static string.
            int currentInstanceNo = instanceNumber ;
            // The nodeNumber field itself is the loop variable. After success it stays on the
            // opened node, which close() needs to clear the right static string. After the loop
            // runs out it is 32.
            for (nodeNumber=16; nodeNumber<32; nodeNumber++) {
                int ret = Nopen();
                if (ret >= 0) {
                    // successfull open, try to get USB data
                    int usb_vendorId, usb_productId, usb_interfaceNumber;
                    usb_vendorId = -1; usb_productId=-1; usb_interfaceNumber = -1;
                    String usbData = getUSBData();
                    if (usbData == null) {
                        // Without USB data the node cannot be matched, so it is released and the
                        // search continues.
                        Nclose(); // this may not be WNUSB device?
                    } else {
                        String [] token = tokenizeString(usbData); // splitt into token
                        if (token.length > 0) usb_vendorId = string2Int(token[0], usb_vendorId);
                        if (token.length > 1) usb_productId = string2Int(token[1], usb_productId    );
                        // getUSBData gives "0xVVVV 0xPPPP vvvv I". Token[2] is skipped and
                        // token[3] is the interface; string2Int reads the "0x" tokens as hex, so
                        // they compare directly with the int IDs.
                        if (token.length > 3) usb_interfaceNumber = string2Int(token[3], usb_interfaceNumber);
                        // if all three parameters match the user->set- data...
                        if (usb_vendorId == vendorID && usb_productId == productID && usb_interfaceNumber == interfaceNo) {
                            if (verbose > 0 ) System.out.println("WNPOSUSB.java: "+ "Nopen() = OK: currentInstanceNo is "+currentInstanceNo);
                            // Post-decrement: the requested instance is reached when the count is
                            // 0 before decrementing. For example, instanceNumber 2 accepts the
                            // third matching device in node order 16..31 and closes the first two
                            // matches.
                            if ((currentInstanceNo--) <= 0) {
                                // we have reached our requested instance number...
                                String usbDataString =""+usb_vendorId+" "+usb_productId+" "+usb_interfaceNumber+" "+instanceNumber ;
                                // This marks the node as held by this JVM, so another open() that
                                // fails on it can still recognise the device.
                                setStaticString(nodeNumber, usbDataString);
                                if (verbose > 0 ) System.out.println("WNPOSUSB.java: "+ "Instance found, setStaticString(nn="+nodeNumber+","+usbDataString+") ");
                                return  ret ;
                            }
                            Nclose();
                        } else {
                            // is not the device we are looking for, so close and continue search
                            Nclose();
                        } // wrong parameter
                    } // usbData not null
                } else { // device open error, so check static variable
                    // A node that cannot be opened but still holds a matching static string was
                    // opened by this JVM and not yet closed. It counts toward the instance number,
                    // so instance numbering stays the same whether or not earlier matches are in
                    // use.
                    String usbDataString = getStaticString(nodeNumber);
                    if (usbDataString != null) {
                        // TODO all divide to static function for preventing to code duplication
                        String [] token = tokenizeString(usbDataString);
                        int usb_vendorId, usb_productId, usb_interfaceNumber,usb_instanceNumber ;
                        usb_vendorId = -1; usb_productId=-1; usb_interfaceNumber = -1; usb_instanceNumber = -1;
                        if (token.length > 0) usb_vendorId = string2Int(token[0], usb_vendorId);
                        if (token.length > 1) usb_productId = string2Int(token[1], usb_productId    );
                        // The static string is "<vid> <pid> <interfaceNo> <instanceNumber>" in
                        // decimal, so the interface is token[2] here, while in the getUSBData
                        // string it is token[3].
                        if (token.length > 2) usb_interfaceNumber = string2Int(token[2], usb_interfaceNumber);
                        if (token.length > 3) usb_instanceNumber = string2Int(token[3], usb_instanceNumber);

                        if (usb_vendorId == vendorID && usb_productId == productID && usb_interfaceNumber == interfaceNo) {
                            // TODO:  revise this method again usb_instanceNumber == instanceNumber ?)
                            // device is claimed
                            if ((currentInstanceNo--) <= 0) {
                                if (verbose > 0 ) System.out.println("WNPOSUSB.java: "+ "Instance found, but claimed!");
                                foundButClaimed = true ;// device is already opened, or maybe left claimed from some error or crash
                                break;
                            }
                        }// vid_ pid *interface match
                    }// if (String (static) getStaticString()
                } // else part (!=null)
            } // for
            if (foundButClaimed) return RET_CLAIMED;
         return  RET_DISCONNECTED ; // device could not be found (maybe disconnected)
        } else return Nopen(); // call with old parameters, maybe Nnodename only
    } // end of smart open()
    //NOTE: each nodeNumber requires a static storage string. This string is only used to
    //      share a vendor, product and interface ID for several access by this JVM.
    //      this string shall be removed by the close instance !
    //      so once used nodeNumber is set to a string like "<vid> <pid> <interfaceNo> <instanceNumber>"
    private native int Nclose();
    public void setDeviceParams2 ( int vendorID, int productID, int interfaceNo, int instanceNumber) {
        this.vendorID = vendorID ;
        this.productID = productID ;
        this.interfaceNo = interfaceNo ;
        this.instanceNumber = instanceNumber;
    }
    public void setDeviceParams(int printer, int instance) {
        // The node is 16 plus the instance, so instance 3 opens node 19. An out-of-range instance
        // is only reported; the node number is still set.
        nodeNumber = 16+instance ;
        if( instance < 0 || instance> 32)
            System.out.println("WNPOSUSB.java:ERROR: illegal instance number "+ instance+" given (should be 0<=  number<="+32+")");
    }
    public void setNodename(int nodeNumber) {
        this.nodeNumber = nodeNumber ;
    }


    /**
     * isClaimed() if the wndevice with nodenumber is claimed
     * @return CLAIMED_YES | CLAIMED_NO | CLAIMED_YES_OTHERWISE
     */
    public int isClaimed(){
        if (isOpened()) return CLAIMED_YES;
        // The probe is a real open(). A success is closed at once, which also clears the node's
        // static string. Any failure other than RET_CLAIMED, such as RET_DISCONNECTED, is reported
        // as CLAIMED_NO.
        int erg = open(); // try to open
        if (erg >= 0) { close(); return CLAIMED_NO; } // immediately close
        if (erg == RET_CLAIMED) return  CLAIMED_YES_OTHERWISE ;
        else return CLAIMED_NO;
    }
    public static final int CLAIMED_NO = 0 ; //significate return values
    public static final int CLAIMED_YES = 1 ;// this class
    public static final int CLAIMED_YES_OTHERWISE = 2 ; // other process

    public  int  close() { // including cleaning the static place
        int ret  =  Nclose();
        //@TODO can we find out it this device have opened in close
        // If not we have to check the device default parameter
        setStaticString(nodeNumber,""); //remove entry after close
        return ret ;
    }

     public native int write(byte[] buff, int len, int timeout);
    public int write(byte[] buff, int timeout) {
        // The whole array is sent, whatever it holds.
        return write(buff, buff.length, timeout); }
    public native int  read (byte[] buff, int len, int timeout);
    public int read(byte[] buff, int timeout) { return  read(buff, buff.length, timeout) ;}

    // usb direct commanding, request=(bmRequestType, bRequest, wValue, wIndex, wLength, timeout, data)
    public native int usbGenericReceiveRequest(int param1, int param2, int param3, int param4, // here the arguments
                                               int wLength, int timeout, byte[] buff) ; // here as data buffer
    public native int usbGenericSendRequest(int param1, int param2, int param3, int param4, // here the arguments
                                            int wLength, int timeout, byte[] buff) ; // here as data buffer

    // returns the USB data for this instance. (vendor, Product, ..., Interface)
    // the string is in format "0xVVVV 0xPPPP vvvv I"
    public native String getUSBData();

        public static native String getStaticString(int nodeNumber); // static
        public static native int    setStaticString(int nodeNumber, String newString);


    // --------------------------------------- low level functions
    // get vendor Id and product id per descriptor request
    // return String is "0xVVVV:0xPPPP:RRRR" (plus ":<interfaceNo>" if set) or null
    public String getVendorProductId() {
        int bufsize = 512;
        byte[] dummyBuff = new byte[bufsize];
        // This is a standard GET_DESCRIPTOR request. 128 is device-to-host, 6 is GET_DESCRIPTOR,
        // and 256 is descriptor type 1 (device) in the high byte with index 0.
        int ret = this.usbGenericReceiveRequest(128, 6, 256 | 0, 0, dummyBuff.length, 5000, dummyBuff);
        if (ret > 2) { // at least one data read

            int descriptorSize = dummyBuff[0] & 255;

            // Byte 0 is bLength. Bytes 8..13 are read below, so at least 14 bytes are required.
            if (descriptorSize < 14) return null;
            // this is the device descriptor. Bytes 8,9 are idVendor, Bytes(10,11) = idProduct
            int idVendor = (dummyBuff[8] & 255) + (dummyBuff[9] & 255) * 256;
            int idProduct = (dummyBuff[10] & 255) + (dummyBuff[11] & 255) * 256;
            int idRelease = (dummyBuff[12] & 255) + (dummyBuff[13] & 255) * 256;
            //VSID:PPID:VR:IFNO
            String usbData = "0x"+("0000"+Integer.toHexString(idVendor)).substring(("0000"+Integer.toHexString(idVendor)).length()-4)
                    +":0x"+("0000"+Integer.toHexString(idProduct)).substring(("0000"+Integer.toHexString(idProduct)).length()-4)
                    +":"+("0000"+Integer.toHexString(idRelease)).substring(("0000"+Integer.toHexString(idRelease)).length()-4);
            if (interfaceNo >=0) usbData = ""+usbData+":"+interfaceNo ;

            return usbData;
        }
        return null;
    }
    // returns the string according to the string index and languageID. For index 0 the language IDs
    // are returned as hex values, else the 16 bit characters are converted to 8-bit. returns null if no data is read
    public String getStringDescriptor(int index, int languageID) {
        int bufsize = 512;
        byte[] dummyBuff = new byte[bufsize];
        // & binds tighter than |, so this is 768 | (index & 255): descriptor type 3 (string) in
        // the high byte and the index in the low byte.
        int ret = this.usbGenericReceiveRequest(128, 6, 768 | index & 255, languageID, dummyBuff.length, 5000, dummyBuff);
        if (ret > 2) { // at least one data byte read

            // The first two bytes are bLength and bDescriptorType, so the loops start at i=1. An
            // odd byte count drops the last byte.
            int chars = ret / 2; // length of string
            // The two header bytes are printed as signed Java bytes, so a length of 200 appears as
            // -56.
            String s = ""+dummyBuff[0] + ":" + dummyBuff[1]+":" ;
            if (index == 0) {  //Show Language ID numbers
                for (int i = 1; i < chars; i++) {
                    int bidx = i*2 ;
                    // Each language ID is a little-endian 16-bit value. For example, bytes 09 04
                    // give 0x409.
                    int erg = (dummyBuff[bidx+1] & 255) << 8 | dummyBuff[bidx] & 255;
                    s += "0x"+Integer.toHexString(erg);
                    if (i+1 < chars) s += " ";
                }
            } else {
                for (int i = 1; i < chars; i++) {
                    int bidx = i*2 ;
                    // Only the low byte of each 16-bit character is kept. Characters above 0xff
                    // are truncated to their low byte.
                    s += (char)((dummyBuff[bidx]&255) ) ;
                }
            }
            return s;
        } // ret >2, chars>1
        return  null ;
    } // end of getStringDescriptor()


    // returns MANUFACTURER STRING (per STRING DESCRIPTOR), or null if not found
    public String getManufacturerName() {
        return  getStringDescriptor(1,0x0409);
    }
    public String getProductName() {
        return  getStringDescriptor(2,0x0409);
    }
    public String getSerialString() {
        return  getStringDescriptor(3,0x0409);
    }

    public boolean isOpened(){
        return (nativeData != 0);
    }






    //############################# test & main methods ##################################################
    public static void main(String argv[]) {

        int nodeNumber = 0;
        if (argv.length < 1) {
            System.out.println("calling error:");
            System.out.println("call with  <verboselevel> <nodeNumber>\n\t to enter interactive mode");
            System.exit(1) ;
        }
        // evaluate verbose level if numeric
        try {
            // A non-numeric first argument leaves verbose unchanged and skips the nodeNumber
            // argument as well, so the node stays 0.
            verbose = Integer.parseInt(argv[0]);
            if (argv.length > 1) nodeNumber = Integer.parseInt(argv[1]); // request for nodeNumber per hand
        } catch (NumberFormatException nfe) {} // do not raise (setting by hand)
        System.out.println("Verbose Level is "+verbose+" nodeNumber="+nodeNumber);
        WNPOSUSB usb = new WNPOSUSB(); // for debug usb
        byte[] buff = new byte[200];

        usb.setNodename(nodeNumber);
        while (true) {
            boolean finished = false;
            String sLine = "";
            System.out.print("command>");
            System.out.flush();
            StringBuffer sBuff = new StringBuffer(300);
            sBuff.setLength(0); // reset complete line
            try {
                int c;
                while ((c=System.in.read()) != -1) {
                    if(c == '\n') break ;
                    sBuff.append((char)c) ;
                }
                if (c == -1) finished = true; // end of input
            } catch (IOException e) { finished = true; }
            // trim() also removes a '\r' left by CRLF input.
            sLine = sBuff.toString().trim(); // remove leading and \n
            String sTokens[] = tokenizeString(sLine);
            if (sLine.length() < 1) { if (finished) break; continue; } //null line
            char firstChar = sLine.charAt(0);
            switch (firstChar) {
                case '?':
                case 'h':
                    System.out.println("S <nodeNumber> set USB <nodenumber>");
                    System.out.println("             16=any POSPrinter, 17=XiPrint+ etc..32HCR330");
                    System.out.println("Z <vid> <pid> <ino> <instance> - set USB data ");
                    System.out.println("o                       open device");
                    System.out.println("c                       close device");
                    System.out.println("R                       USB reset Device");
                    System.out.println("t                       test if claimed");
                    System.out.println("C         <not impl>    check if connected");
                    System.out.println("s                       show status");
                    System.out.println("wB|wb                   write beep enable/disable");
                    System.out.println("g                       get Vendor and product ID (per descriptor request");
                    System.out.println("G                       get USBData");
                    System.out.println("T <idx> [<langID>]      get String Descriptor (text) with idx and lang ID");
                    System.out.println("we                      write enable");
                    System.out.println("wd                      write disable");
                    System.out.println("wR                      write reset");
                    System.out.println("wr                      write report config");
                    System.out.println("wt                      write self-test");
                    System.out.println("ws                      write send status");
                    System.out.println("w <string>              write string (with /n/r/xXX etc e.g.  /x1d/x05 /x1da/xff or /x43/x03/x10/x04/x61 (xiprint+)");
                    System.out.println("r   [<timeout> [<bufferlen>]]            read and wait");
                    break;
                case 'G': {
                    System.out.println("try to get the USB data  \"0xVVVV 0xPPPP vvvv I\" ");
                    String  usbData = usb.getUSBData();
                    if( usbData == null) {
                        System.out.println ( "ERROR getting USBData");
                        break;
                    }
                    System.out.println("USBData is:: '"+ usbData+"'");
                    break;
                }
                case 'R': { // RESET the Device (if possible)
                    System.out.println("USB RESET device");
                    int ret = usb.usbGenericSendRequest(0xaa01,0x55ee,0,0,0,0,null) ;
                    System.out.println("USB RESET : returns "+ret);
                    break ;
                }
                case 'S': { // change nodeNumber to new one
                    if( sTokens.length > 1) {
                        nodeNumber = string2Int(sTokens[1], nodeNumber);
                        System.out.println("NodeName#    is set to 0x"+Integer.toHexString(nodeNumber));
                    } else {
                        System.out.println("NodeName#    is  0x"+Integer.toHexString(nodeNumber)+"="+nodeNumber);
                    }
                    usb.setNodename(nodeNumber);
                    break;
                }
                case 'T': { //get OTHER STRING from string descriptor
                    int idx = 0;
                    int langID = 0;
                    if (sTokens.length > 1) idx = string2Int(sTokens[1], idx);
                    if (sTokens.length > 2) langID = string2Int(sTokens[2], langID);
                    System.out.println("getting String descriptor with idx="+idx+", langID="+langID+"( may be 0x0409 have to be assigned...)");
                    String retString = usb.getStringDescriptor( idx, langID);
                    if (retString == null) { System.out.println("String is null (not found)"); break; }
                    System.out.println("String is '"+retString+"'");
                    break;
                }
                case 'Z': { // set USB device parameters for open()
                    int vid=-1, pid=-1, ino=-1, inst=-1;
                    if( sTokens.length > 1)  vid = string2Int(sTokens[1], vid);
                    if( sTokens.length > 2)  pid = string2Int(sTokens[2], pid);
                    if( sTokens.length > 3)  ino = string2Int(sTokens[3], ino);
                    if( sTokens.length > 4)  inst = string2Int(sTokens[4], inst);
                    System.out.println("setDeviceParams2(vid=0x"+Integer.toHexString(vid)+", pid=0x"
                            + Integer.toHexString(pid)+", interfaceNo=0x"+Integer.toHexString(ino)
                            +", instanceNo=0x"+Integer.toHexString(inst)+")");
                    usb.setDeviceParams2(vid, pid, ino, inst);
                    break;
                }
                case 'c': {
                    System.out.println("try to close device");
                    int ret = usb.close();
                    if (ret < 0) System.out.println("CLOSE ERROR: ret=" + ret);
                    break;
                }
                case 'g': { // GET vendor product and interface ID per descriptor request
                    System.out.println("try to get vendor and product id");
                    String  vpID = usb.getVendorProductId();
                    if( vpID == null) {
                        System.out.println ( "ERROR getting vendor and product ID");
                        break;
                    }
                    System.out.println("VendorID:productID:version is : '"+ vpID+"'");
                    break;
                }
                case 'o': { // open device
                    System.out.println("try to open device:");
                    System.out.println("\t before open nodeNumber="+usb.nodeNumber+"");
                    int ret = usb.open();
                    System.out.println("\t after open nodeNumber="+usb.nodeNumber+"");
                    if (ret < 0) {
                        if (ret ==RET_TIMEOUT ) {
                            System.out.println("OPEN ERROR (RET_TIMEOUT): ret="+ret);
                        } else if (ret == RET_ERR_RW) {
                            System.out.println("OPEN ERROR (RET_ERR_RW): ret="+ret);
                        } else if (ret == RET_ADMIN) {
                            System.out.println("OPEN ERROR (RET_ADMIN): ret="+ret);
                        } else if (ret ==RET_CLAIMED) {
                            System.out.println("OPEN ERROR (RET_CLAIMED): ret="+ret);
                        } else if (ret ==RET_DISCONNECTED) {
                            System.out.println("OPEN ERROR (RET_DISCONNECTED): ret="+ret);
                        } else {
                            System.out.println("OPEN ERROR: ret="+ret);
                        }
                    }
                    break;
                }
                case 'q': finished = true;  break;
                case 'r': { // reading, with timeout, len from next inputs
                    int readTimeout = 5000 ;
                    int bufflen = 256 ;
                    if (sTokens.length > 1) readTimeout = string2Int(sTokens[1], readTimeout);
                    if (sTokens.length > 2) bufflen = string2Int(sTokens[2], bufflen);
                    System.out.println("try to read , timeout="+readTimeout);
                    // The read runs on its own thread, so the prompt keeps taking commands while
                    // the read waits up to its timeout.
                    class ReadClass extends Thread { // read into a buffer and start as thread.
                        WNPOSUSB usb;
                        byte[] buff = null;
                        int timeout  ;
                        ReadClass(WNPOSUSB d, int readbuffsize, int readTimeout) {
                            usb = d;
                            buff = new byte[readbuffsize];
                            timeout = readTimeout;
                        }
                        public void run() {
                            System.out.println("starting read of "+this.buff.length+" bytes");
                            int ret = usb.read(this.buff, this.buff.length, timeout);
                            System.out.println("read returns : ret="+ret);
                            for (int i=0; i<ret; i++) {
                                if( (i % 16) == 0) System.out.print("\n\t0x"+Integer.toHexString(i)+":");
                                String hex = Integer.toHexString((int)(buff[i]&255));
                                if( hex.length() == 1) hex = "0"+hex ; // pad to two hex digits
                                System.out.print(" "+hex);                            }
                            System.out.println("") ;
                        }
                    } // readclass
                    ReadClass reader = new ReadClass(usb, bufflen, readTimeout);
                    reader.start();
                    break;
                }
                case 's': // device status
                    System.out.println("device status:");
                    System.out.println("device isOpened():"+usb.isOpened());
                    break;

                case 't': { // test, if device is claimed
                    System.out.println("check if device is claimed");
                    int ret = usb.isClaimed();
                    if (ret < 0) System.out.println("ISCLAIMED ERROR: ret=" + ret);
                    else System.out.println("ISCLAIMED returns ret="+ret) ;
                    break;
                }
                case 'w': { // write command with options e/d==enable/disable, r, t, s, B/b, R, or short string translation

                    char wchar = 'i'; // dummy default
                    if (sLine.length()>1) wchar = sLine.charAt(1);
                    buff = new byte[400];
                    boolean ifsuccess = true;
                    // The fixed commands below always send 11 bytes. For example, 'e' sends 0x11
                    // followed by ten zero bytes, because the buffer is zeroed first.
                    int len = 11 ;
                    for (int i=0; (i<buff.length); i++) buff[i] = 0 ; // set to 0x00
                    switch (wchar) {
                        default:
                            System.out.println("sending string") ;
                            if (sTokens.length < 2) { System.out.println("no string given"); ifsuccess = false; break; }
                            // Only the first token after the command is translated, so the string
                            // itself cannot contain spaces.
                            len = translateWriteString(sTokens[1], buff);
                            System.out.println("sending string of length "+len+".");
                            break ;
                        case 'r':
                            buff[0] = 0x21 ;
                            System.out.println("sending report config") ;
                            break ;
                        case 't':
                            buff[0] = 0x00 ;
                            buff[1] = 0x10 ;
                            System.out.println("sending test") ;
                            break ;
                        case 's': // send status
                            buff[0] = 0x00 ;
                            buff[1] = 0x20 ;
                            System.out.println("sending status") ;
                            break ;

                        case 'e': // enable
                            buff[0] = 0x11 ;
                            System.out.println("sending enable") ;
                            break;
                        case 'd':
                            buff[0] = 0x12 ;
                            System.out.println("sending disable") ;
                            break;
                        case 'B':
                            buff[0] = 0x14 ;
                            System.out.println("sending beep enable") ;
                            break;
                        case 'b':
                            buff[0] = 0x18 ;
                            System.out.println("sending beep disable") ;
                            break;
                        case 'R': //RESET
                            buff[0] = 0x00 ;
                            buff[1] = 0x40 ;
                            System.out.println("sending reset") ;
                            break;
                    } // switch(wchar)
                    if (!ifsuccess) break;
                    // translateWriteString never returns more than the input length. This clamp
                    // keeps write() inside the 400-byte buffer regardless.
                    if (len>buff.length) len = buff.length;
                    int ret = usb.write(buff, len, 5000);
                    System.out.println("write returns with "+ret);
                    break;
                }
                default: System.out.println("??"); // wrong command handling
                    break;

            } // switch (char)
            if (finished) break ; // finished
        } // for all lines
    } // main()


    // holts an String number as decimal or hex (if starting with 0x) as integer
    public static int string2Int(String str, int retOnSyntaxError) {
        int erg  = retOnSyntaxError ;
        if( str == null) return erg ;
        try {
            // Only a lowercase "0x" prefix is read as hex; "0X10" returns the default. Values
            // beyond the int range, such as "0xffffffff", also return the default.
            if(str.startsWith("0x"))
                erg = Integer.parseInt(str.substring(2), 16);
            else
                erg = Integer.parseInt(str,10) ;
        } catch (NumberFormatException nfe) {}
        return erg ;
    }


    public   static String [] tokenizeString(String line) {
        String ret[] = null;
        // The default delimiters split on whitespace. An empty line gives a zero-length array.
        StringTokenizer st = new StringTokenizer(line);
        Vector<String> v = new Vector<>();
        while (st.hasMoreTokens()) v.addElement(st.nextToken());
        ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }

    /**
     * The output is never longer than the input bytes: an escape prefix writes nothing, and the
     * fallback cases write 2 bytes for 3 input bytes or 3 bytes for 4. So a buffer the size of the
     * input is enough.
     */
    private static int translateWriteString(String sparam, byte [] obuff) { // uses the argument in to
        // translates escape sequences (\n \f \a \r \e \d \g \o \q \xHH, also with '/') into bytes
        int Astate=0; // state machine in interactive
        int Abyte=0;
        int n;
        int ret = 0 ;
        n = sparam.length();
        if( n>0 ) {
            int j=0;
            byte [] adata = sparam.getBytes();
            for(int i=0; i< n; i++) {
                // Both '\' and '/' start an escape. A trailing escape, or a trailing "x" with no
                // digits, writes nothing.
                if ( Astate == 0 && (adata[i] == '\\' || adata[i] == '/' ) ) {
                    Astate = 1;
                } else if (Astate == 1) {   // next char behind \
                    if (adata[i] == 'n') { obuff[j] = (byte) 10 ; ++j; Astate = 0; }
                    else if (adata[i] == 'f') { obuff[j] = (byte) 12 ; ++j; Astate = 0; }
                    else if (adata[i] == 'a') { obuff[j] = (byte) 6 ; ++j; Astate = 0; }
                    else if (adata[i] == 'r') { obuff[j] = (byte) 13  ; ++j; Astate = 0; }
                    else if (adata[i] == 'e') { obuff[j] = (byte) 27  ; ++j; Astate = 0; }
                    else if (adata[i] == 'd') { obuff[j] = (byte) 16  ; ++j; Astate = 0; }
                    else if (adata[i] == 'g') { obuff[j] = (byte) 29  ; ++j; Astate = 0; }
                    else if (adata[i] == 'o') { obuff[j] = (byte) 4  ; ++j; Astate = 0; }
                    else if (adata[i] == 'q') { obuff[j] = (byte) 5 ; ++j; Astate = 0; }
                    else if (adata[i] == 'x') Astate=2 ; //try  hex 2 sub
                    else {obuff[j] = adata[i] ; ++j; Astate = 0; }  // escape   of normal character works
                } else if (Astate == 2) {   // hex 'x' seen, try hex read o 2 bytes
                    Abyte = 0;
                    if (adata[i] <= '9' && adata[i] >= '0' ) Abyte = adata[i] - '0';
                    else if (adata[i] <= 'f' && adata[i] >= 'a' ) Abyte = adata[i] + 10 - 'a';
                    else if (adata[i] <='F' && adata[i] >= 'A' ) Abyte = adata[i] + 10 -'A';
                    else {obuff[j] = '\\'; ++j; obuff[j] = 'x'; ++j; Astate = 0;   continue;} // no hex digit
                    ++Astate;
                } else if (Astate >=3) {
                    Abyte = Abyte*16 ;
                    if (adata[i] <= '9' && adata[i] >= '0' ) Abyte += adata[i] - '0';
                    else if (adata[i] <= 'f' && adata[i] >= 'a' ) Abyte +=  adata[i] + 10 - 'a';
                    else if (adata[i] <='F' && adata[i] >= 'A' ) Abyte +=  adata[i] + 10 -'A';
                    else {obuff[j] = '\\'; ++j; obuff[j] = 'x'; ++j; obuff[j] = '?';  ++j; Astate = 0;  continue ; } // no second hex digit
                    // The two digits make one byte. For example, "/x1d/x05" gives 0x1d then 0x05.
                    obuff[j] = (byte) Abyte;
                    Astate = 0;
                    ++j;
                }  else { // normal character write
                    obuff[j] = adata[i]  ;
                    ++j ;
                }
            }
            ret = j ;
        } // if n>0
        return ret ;
    } // end  translateWriteString()

} // end of WNPOSUSB class
