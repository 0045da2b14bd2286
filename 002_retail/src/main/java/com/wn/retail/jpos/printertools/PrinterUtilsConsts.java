/*
 * Holds the fixed data shared by a printer service tool: the command-line help screen, single
 * control bytes, ready-made byte sequences written to the printer models named in the constants,
 * and the header for saved statistics. Nothing here runs. Fields in an interface are implicitly
 * public, static and final, so any implementing class reads them by simple name. Several groups
 * are parallel tables that must be read with one shared index: the settings names, command
 * prefixes, allowed bytes and labels; the tally names with their get and set commands; and the
 * communication parameter names, labels and bytes. The array references are final, but their
 * contents can still be written, so every class that implements the interface would see a change
 * made to one.
 */
package com.wn.retail.jpos.printertools;

/**
 * Implementing this interface gives a class unqualified access to these constants and adds no
 * obligations, since it declares no methods. Its first constant, HELPENV, is the screen shown for
 * -help or -?. It states the required option chain: -port, then -printer, then one or more
 * -command. It also gives ranges such as 0 to 2^32−1 (4294967295) for serial numbers and 0 to 255
 * for byte arguments.
 */
public interface PrinterUtilsConsts {

    /**
     * help text, shown when using option -help or -?
     */
    public static final String HELPENV = "\n\n"
            + " -geometry WIDTHxHEIGHT+XOFF+YOFF\n"
            + "        WIDTH, HEIGHT, XOFF, and  YOFF  are  numbers  for  specifying a\n"
            + "        preferred size and location for this application's main window.\n"
            + "        The  WIDTH, HEIGHT, XOFF and YOFF  parts of the geometry speci-\n"
            + "        fication  are  measured in pixels.  The XOFF and YOFF parts are\n"
            + "        used to  specify  the  distance of the window  from the left or\n"
            + "        right and  top and  bottom  edges  of the screen, respectively.\n"
            + "        Both types of offsets are  measured from the indicated  edge of\n"
            + "        the  screen  to  the  corresponding  edge  of the window. The X\n"
            + "        offset may be specified in the following ways:\n"
            + "        +XOFF   The left edge of the window is to be placed XOFF pixels\n"
            + "                pixels in from the left edge of the screen  (i.e.,the X\n"
            + "                coordinate  of the window's origin will be XOFF).  XOFF\n"
            + "                may be negative,  in which case  the window's left edge\n"
            + "                will be off the screen.\n\n"
            + "        -XOFF   The  right  edge  of  the  window is  to be placed XOFF\n"
            + "                pixels in  from the right edge of the screen.  XOFF may\n"
            + "                be negative, in which case the window's right edge will\n"
            + "                be off the screen.\n\n"
            + "        The Y offset has similar meanings:\n"
            + "        +YOFF   The top edge of the window is to be YOFF pixels below  \n"
            + "                the top edge of the screen  (i.e., the Y  coordinate of\n"
            + "                the window's origin will be YOFF).YOFF may be negative,\n"
            + "                in  which  case  the window's top edge  will be off the\n"
            + "                screen.\n\n"
            + "        -YOFF   The  bottom  edge of  the window  is to be  YOFF pixels\n"
            + "                above  the  bottom  edge  of  the  screen. YOFF  may be\n"
            + "                negative, in which case the window's  bottom  edge will\n"
            + "                be off the screen.\n\n"
            + "        Offsets  must  be given as pairs;  in other words,  in order to\n"
            + "        specify either XOFF or YOFF both must be present.\n\n"
            + " -geometry WIDTHxHEIGHT\n"
            + "        WIDTH  and  HEIGHT  are numbers for specifying the dimension of\n"
            + "        the application's main window. WIDTH and HEIGHT are measured in\n"
            + "        pixels.\n\n"
            + " -geometry vga/4\n"
            + "        Creates the application's main window with WIDTH = 320 pixels\n"
            + "        an HEIGHT =240 pixels.\n\n"
            + " -?\n"
            + "        Shows this screen.\n\n"
            + " -help\n"
            + "        Shows this screen.\n\n"
            + " -dir:<directory>\n"
            + "        indicates, where to look for or where to save settings or statistics\n\n"
            + " -port:<comport>[(\"<baudrate>,<parity>,<databits>,<stopbits>,<handshaking>\")]\n"
            + "        \n"
            + "        comport     = the serial interface like COM1 or /dev/ttyS0 \n"
            + "        baudrate    = 2400, 4800, 9600, 19200\n"
            + "        parity      = N (none), E (even) or O (odd)\n"
            + "        databits = 7 or 8 \n"
            + "        stopbits = 1 or 2 \n"
            + "        handshaking = R  (hardware) or X (software)\n"
            + "        \n"
            + "        if the device to work with is ND210 only the comport is necessary\n"
            + "        this command has to be followed by the \"-printer\" option\n"
            + "        Examples:  -port:COM3(\"9600,O,8,1,R\")         for ND77\n"
            + "                   -port:COM3                     for ND210\n"
            + "        \n"
            + " -printer:<device>\n"
            + "        device = ND77 or ND210\n"
            + "        \n"
            + "        this command has to be followed by one or more \"-command\"  \n"
            + "        options; if a following option is no \"-command\" option\n"
            + "        the program will stop!!!\n"
            + "        Example:  -printer:ND77\n"
            + "        Xiprint Firmware download is currently only possible using the GUI\n"
            + "        \n "
            + "\n"
            + " -command:<action>\n"
            + "        action = download(\"file1,file2,file3, ...\")\n"
            + "                   downloads the given file(s)\n "
            + "\n"
            + "               = setDateAndSerialNo(\"date,serialnumber\")\n"
            + "                   sets date and serialnumber of the printer\n"
            + "                   date has to be given in the form dd/mm/yyyy ;\n"
            + "                   0<=serialnumber<=(2^32)-1\n "
            + "\n"
            + "               = setConfigByte(byte)\n"
            + "                   not for XiPrint\n"
            + "                   byte  = 0<=byte<=255\n "
            + "\n"
            + "               = setModelNo(number)\n"
            + "                   only for XiPrint\n "
            + "\n"
            + "               = setSerialNo(number)\n"
            + "                   only for XiPrint\n "
            + "\n"
            + "               = changeNVMemory(\"switch_1,switch_2,switch_0x80\")\n"
            + "                   changes the memoryswitches. switch_* consists of\n"
            + "                   8 digits(0, 1 or 2) 0 means off, 1 means on and 2 \n"
            + "                   means no change of this bit; the bit-order is 1..8 \n "
            + "\n"
            + "               = setRevisionNo(byte)\n"
            + "                   sets the revision number see the manuals for the right \n"
            + "                   handling of the numbers\n"
            + "                   ND77/ND210: byte  = 0<=byte<=255\n "
            + "\n"
            + "               = getStatistics\n"
            + "                   only for ND77 and ND210\n"
            + "                   reads out the statistic-data and saves it in the working-\n"
            + "                   directory or in the path specified by -dir:<> option\n"
            + "        Examples: -command:download(\"firmware.lod,selftest.lod\")\n"
            + "                  -command:setDateAndSerialNo(\"31/12/2001,12345678\")\n"
            + "                  -command:changeNVMemory(\"11110000,22222222,10102021\")\n"
            + "        \n        ";
    /**
     * Interface fields are implicitly static and final, so this flag and the next are constants
     * fixed at false and cannot be switched at run time. Constant primitive values are copied into
     * the classes that use them, so turning one on means editing it here and recompiling every
     * class that reads it.
     */
    public boolean debugme = false;
    public boolean debug = false;

    /**
     * These name single control bytes. Most arrays below write the same values (0x1b, 0x0a, 0x0d)
     * as literals instead of using these names, so editing a constant here changes none of them;
     * arEOT and arACK are the exceptions.
     */
    public static final byte ESC = (byte) 0x1b;
    public static final byte LF = (byte) 0x0a;
    public static final byte CR = (byte) 0x0d;
    public static final byte EOT = (byte) 0x04;
    public static final byte ACK = (byte) 0x06;

    /**
     * One-element arrays built from EOT and ACK, for call sites that take a byte array. Unlike the
     * literal sequences, they follow any change to those two constants.
     */
    public static final byte[] arEOT = {EOT};
    public static final byte[] arACK = {ACK};

    /**
     * ENABLE_PP and DISABLE_PP differ only in the last byte, 1 or 0. Their first three bytes equal
     * the packetprotocol row of defaultscommands, whose allowed values in defaultsallowedvalues
     * are exactly 0 and 1, so each one is that prefix followed by one allowed value.
     */
    public static final byte[] ENABLE_PP = {(byte) 0x1f, (byte) 0x3, (byte) 0x8a, (byte) 0x1};
    public static final byte[] DISABLE_PP = {(byte) 0x1f, (byte) 0x3, (byte) 0x8a, (byte) 0x0};

    /**
     * The same three bytes end DOT_TEST_XIPRINT, so editing one leaves the other unchanged.
     */
    public static final byte[] CUT_XIPRINT = {(byte) 0x1d, (byte) 0x56, (byte) 0x34};
    
    public static final byte[] GET_STATISTICS_STRING = {(byte) 0x1B, (byte) 0x91, (byte) 0x50, (byte) 0x52, (byte) 0x54, (byte) 0x20, (byte) 0x01, (byte) 0x00, (byte) 0x80};
    
    public static final byte[] GET_IT = {(byte) 0x1B, (byte) 0x2B, (byte) 0xFF};
    
    /**
     * get the baudrate of the ND210
     */
    public static final byte[] GET_SETTINGS_210_BAUD = {(byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x0, (byte) 0xc, (byte) 0x1};
    /**
     * get the parity of the ND210
     */
    public static final byte[] GET_SETTINGS_210_PARITY = {(byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x0, (byte) 0xc, (byte) 0x2};
    /**
     * get the FLOW of the ND210
     */
    public static final byte[] GET_SETTINGS_210_FLOW = {(byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x0, (byte) 0xc, (byte) 0x3};
    
    
    /**
     * SELECT_DEVICE_PRINTER and SELECT_PRINTER hold identical bytes, so either name sends the same
     * sequence; if one is edited, the two no longer match.
     */
    public static final byte[] SELECT_DEVICE_PRINTER = {(byte) 0x1B, (byte) 0x3D, (byte) 0x01};
    /**
     * Every array here that begins 0x1D 0x28 0x45 follows one count rule: the fourth byte equals
     * the number of bytes after the fifth. That count is 4 for END_SETTING_MODE, 3 for
     * ENTER_SETTING_MODE and 2 for each GET_SETTINGS_210 and GET_SETTINGS_NV_MEMORY request. A new
     * or edited entry must keep that count.
     */
    public static final byte[] END_SETTING_MODE = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x04, (byte) 0x00, (byte) 0x02, (byte) 0x4F, (byte) 0x55, (byte) 0x54};
    public static final byte[] ENTER_SETTING_MODE = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x03, (byte) 0x00, (byte) 0x01, (byte) 0x49, (byte) 0x4E};
    /**
     * The same two bytes as END_DEF further down, so the two names send identical data.
     */
    public static final byte[] INITIALIZE_PRINTER = {(byte) 0x1B, (byte) 0x40};
    public static final byte[] SELECT_PRINTER = {(byte) 0x1B, (byte) 0x3D, (byte) 0x01};
    public static final byte[] DISABLE_ASB = {(byte) 0x1D, (byte) 0x61, (byte) 0x00};
    public static final byte[] REBOOT_XIPRINT = {(byte) 0x1D, (byte) 0xFF}; // only for Xiprint
    
    /**
     * Sends every value from 0x20 to 0x7f. A three-byte prefix equal to PRINT_CENTER is followed
     * by six rows of sixteen consecutive values starting at 0x20, 0x30 and so on up to 0x70. Each
     * row is closed by 0x0d 0x0a (the CR and LF values), and a three-byte suffix ends the array.
     * That gives 3 + 6 × 18 + 3 = 114 bytes.
     */
    public static final byte[] TEST_STRING_20_7F = {(byte) 0x1b, (byte) 0x61, (byte) 0x01, (byte) 0x20, (byte) 0x21, (byte) 0x22, (byte) 0x23, (byte) 0x24, (byte) 0x25, (byte) 0x26, (byte) 0x27, (byte) 0x28, (byte) 0x29, (byte) 0x2a, (byte) 0x2b, (byte) 0x2c, (byte) 0x2d, (byte) 0x2e, (byte) 0x2f, (byte) 0xd, (byte) 0xa, (byte) 0x30, (byte) 0x31, (byte) 0x32, (byte) 0x33, (byte) 0x34, (byte) 0x35, (byte) 0x36, (byte) 0x37, (byte) 0x38, (byte) 0x39, (byte) 0x3a, (byte) 0x3b, (byte) 0x3c, (byte) 0x3d, (byte) 0x3e, (byte) 0x3f, (byte) 0xd, (byte) 0xa, (byte) 0x40, (byte) 0x41, (byte) 0x42, (byte) 0x43, (byte) 0x44, (byte) 0x45, (byte) 0x46, (byte) 0x47, (byte) 0x48, (byte) 0x49, (byte) 0x4a, (byte) 0x4b, (byte) 0x4c, (byte) 0x4d, (byte) 0x4e, (byte) 0x4f, (byte) 0xd, (byte) 0xa, (byte) 0x50, (byte) 0x51, (byte) 0x52, (byte) 0x53, (byte) 0x54, (byte) 0x55, (byte) 0x56, (byte) 0x57, (byte) 0x58, (byte) 0x59, (byte) 0x5a, (byte) 0x5b, (byte) 0x5c, (byte) 0x5d, (byte) 0x5e, (byte) 0x5f, (byte) 0xd, (byte) 0xa, (byte) 0x60, (byte) 0x61, (byte) 0x62, (byte) 0x63, (byte) 0x64, (byte) 0x65, (byte) 0x66, (byte) 0x67, (byte) 0x68, (byte) 0x69, (byte) 0x6a, (byte) 0x6b, (byte) 0x6c, (byte) 0x6d, (byte) 0x6e, (byte) 0x6f, (byte) 0xd, (byte) 0xa, (byte) 0x70, (byte) 0x71, (byte) 0x72, (byte) 0x73, (byte) 0x74, (byte) 0x75, (byte) 0x76, (byte) 0x77, (byte) 0x78, (byte) 0x79, (byte) 0x7a, (byte) 0x7b, (byte) 0x7c, (byte) 0x7d, (byte) 0x7e, (byte) 0x7f, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x61, (byte) 0x30};
    /**
     * Uses the same layout for 0x80 to 0xff: eight rows of sixteen values, each followed by CR LF,
     * between the same prefix and suffix, for 3 + 8 × 18 + 3 = 150 bytes.
     */
    public static final byte[] TEST_STRING_80_FF = {(byte) 0x1b, (byte) 0x61, (byte) 0x01, (byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85, (byte) 0x86, (byte) 0x87, (byte) 0x88, (byte) 0x89, (byte) 0x8a, (byte) 0x8b, (byte) 0x8c, (byte) 0x8d, (byte) 0x8e, (byte) 0x8f, (byte) 0xd, (byte) 0xa, (byte) 0x90, (byte) 0x91, (byte) 0x92, (byte) 0x93, (byte) 0x94, (byte) 0x95, (byte) 0x96, (byte) 0x97, (byte) 0x98, (byte) 0x99, (byte) 0x9a, (byte) 0x9b, (byte) 0x9c, (byte) 0x9d, (byte) 0x9e, (byte) 0x9f, (byte) 0xd, (byte) 0xa, (byte) 0xa0, (byte) 0xa1, (byte) 0xa2, (byte) 0xa3, (byte) 0xa4, (byte) 0xa5, (byte) 0xa6, (byte) 0xa7, (byte) 0xa8, (byte) 0xa9, (byte) 0xaa, (byte) 0xab, (byte) 0xac, (byte) 0xad, (byte) 0xae, (byte) 0xaf, (byte) 0xd, (byte) 0xa, (byte) 0xb0, (byte) 0xb1, (byte) 0xb2, (byte) 0xb3, (byte) 0xb4, (byte) 0xb5, (byte) 0xb6, (byte) 0xb7, (byte) 0xb8, (byte) 0xb9, (byte) 0xba, (byte) 0xbb, (byte) 0xbc, (byte) 0xbd, (byte) 0xbe, (byte) 0xbf, (byte) 0xd, (byte) 0xa, (byte) 0xc0, (byte) 0xc1, (byte) 0xc2, (byte) 0xc3, (byte) 0xc4, (byte) 0xc5, (byte) 0xc6, (byte) 0xc7, (byte) 0xc8, (byte) 0xc9, (byte) 0xca, (byte) 0xcb, (byte) 0xcc, (byte) 0xcd, (byte) 0xce, (byte) 0xcf, (byte) 0xd, (byte) 0xa, (byte) 0xd0, (byte) 0xd1, (byte) 0xd2, (byte) 0xd3, (byte) 0xd4, (byte) 0xd5, (byte) 0xd6, (byte) 0xd7, (byte) 0xd8, (byte) 0xd9, (byte) 0xda, (byte) 0xdb, (byte) 0xdc, (byte) 0xdd, (byte) 0xde, (byte) 0xdf, (byte) 0xd, (byte) 0xa, (byte) 0xe0, (byte) 0xe1, (byte) 0xe2, (byte) 0xe3, (byte) 0xe4, (byte) 0xe5, (byte) 0xe6, (byte) 0xe7, (byte) 0xe8, (byte) 0xe9, (byte) 0xea, (byte) 0xeb, (byte) 0xec, (byte) 0xed, (byte) 0xee, (byte) 0xef, (byte) 0xd, (byte) 0xa, (byte) 0xf0, (byte) 0xf1, (byte) 0xf2, (byte) 0xf3, (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7, (byte) 0xf8, (byte) 0xf9, (byte) 0xfa, (byte) 0xfb, (byte) 0xfc, (byte) 0xfd, (byte) 0xfe, (byte) 0xff, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x61, (byte) 0x30};
    /**
     * A short form of the upper range, with one row of the eight values 0x80 to 0x87 between the
     * same prefix and suffix.
     */
    public static final byte[] TEST = {(byte) 0x1b, (byte) 0x61, (byte) 0x01, (byte) 0x80, (byte) 0x81, (byte) 0x82, (byte) 0x83, (byte) 0x84, (byte) 0x85, (byte) 0x86, (byte) 0x87, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x61, (byte) 0x30};

    /**
     * The document and receipt station selections differ only in the last byte, 0x04 against 0x02.
     */
    public static final byte[] SELECT_DOCUMENT_STATION = {(byte) 0x1B, (byte) 0x63, (byte) 0x30, (byte) 0x04};

    public static final byte[] SELECT_RECEIPT_STATION = {(byte) 0x1B, (byte) 0x63, (byte) 0x30, (byte) 0x02};

    public static final byte[] EJECT_DOCUMENT = {(byte) 0x0C};
    public static final byte[] SELECT_SPACEPAGE_1_7x9 = {(byte) 0x1b, (byte) 0x61, (byte) 0x31, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x21, (byte) 0x01, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A', 'G', 'E', ' ', 'I', ' ', '7', 'x', '9', (byte) 0xd, (byte) 0xa, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x74, (byte) 0xfe, (byte) 0x1b, (byte) 0x61, (byte) 0x30};
    public static final byte[] SELECT_SPACEPAGE_1_9x9 = {(byte) 0x1b, (byte) 0x61, (byte) 0x31, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x21, (byte) 0x00, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A', 'G', 'E', ' ', 'I', ' ', '9', 'x', '9', (byte) 0xd, (byte) 0xa, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x74, (byte) 0xfe, (byte) 0x1b, (byte) 0x61, (byte) 0x30};
    public static final byte[] SELECT_SPACEPAGE_2_7x9 = {(byte) 0x1b, (byte) 0x61, (byte) 0x31, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x21, (byte) 0x01, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A', 'G', 'E', ' ', 'I', 'I', ' ', '7', 'x', '9', (byte) 0xd, (byte) 0xa, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x74, (byte) 0xff, (byte) 0x1b, (byte) 0x61, (byte) 0x30};
    public static final byte[] SELECT_SPACEPAGE_2_9x9 = {(byte) 0x1b, (byte) 0x61, (byte) 0x31, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x21, (byte) 0x00, 'S', 'P', 'A', 'C', 'E', ' ', 'P', 'A', 'G', 'E', ' ', 'I', 'I', ' ', '9', 'x', '9', (byte) 0xd, (byte) 0xa, (byte) 0xd, (byte) 0xa, (byte) 0x1b, (byte) 0x74, (byte) 0xff, (byte) 0x1b, (byte) 0x61, (byte) 0x30};
    public static final byte[] SELECT_7x9 = {(byte) 0x1b, (byte) 0x21, (byte) 0x01};// font selection
    public static final byte[] SELECT_PC437 = {(byte) 0x1b, (byte) 0x74, (byte) 0x00};
    /**
     * Thirteen 0x0a bytes (the LF value) followed by a single 0x00; the trailing zero is sent too
     * whenever the whole array is written.
     */
    public static final byte[] LINEFEEDS = {(byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0xa, (byte) 0x0};

    /**
     * Holds only a fixed lead-in: two bytes followed by the four characters 'P', 'R', 'T' and a
     * space.
     */
    public static final byte[] DOWNLOAD = {(byte) 0x1b, (byte) 0x6c, 'P', 'R', 'T', ' '};
    /**
     * The _210 counter requests all have the form 0x1d 0x67 0x32 0x00, one varying byte, 0x00, and
     * differ only in that fifth byte. Dots, linefeeds, cuts and carrier each come as a TOT, RESET
     * and CHANGED triple.
     */
    public static final byte[] GET_DOTS_TOT_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0x8b, (byte) 0x0};
    public static final byte[] GET_DOTS_RESET_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xb, (byte) 0x0};
    public static final byte[] GET_HEAD_CHANGED_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xef, (byte) 0x0};
    public static final byte[] GET_LF_TOT_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0x8a, (byte) 0x0};
    public static final byte[] GET_LF_RESET_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xa, (byte) 0x0};
    public static final byte[] GET_LF_CHANGED_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xee, (byte) 0x0};
    public static final byte[] GET_CUTS_TOT_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xb2, (byte) 0x0};
    public static final byte[] GET_CUTS_RESET_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0x32, (byte) 0x0};
    public static final byte[] GET_CUTS_CHANGED_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xf0, (byte) 0x0};
    public static final byte[] GET_CAR_TOT_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0x8d, (byte) 0x0};
    public static final byte[] GET_CAR_RESET_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xd, (byte) 0x0};
    public static final byte[] GET_CAR_CHANGED_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xf1, (byte) 0x0};
    /**
     * Power-ons and power-on time have one request each, with no RESET or CHANGED partner.
     */
    public static final byte[] GET_POWER_ONS_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0x8e, (byte) 0x0};
    public static final byte[] GET_POWER_ONTIME_210 = {(byte) 0x1d, (byte) 0x67, (byte) 0x32, (byte) 0x0, (byte) 0xc6, (byte) 0x0};

    /**
     * The four _210 identity reads share the two-byte prefix 0x1d 0x49 with GET_ID and the secure
     * tally commands, and differ only in the third byte.
     */
    public static final byte[] GET_REV_NUMBER_210 = {(byte) 0x1d, (byte) 0x49, (byte) 0x80};
    public static final byte[] GET_SERIAL_NUMBER_210 = {(byte) 0x1d, (byte) 0x49, (byte) 0x44};
    public static final byte[] GET_DATE_210 = {(byte) 0x1d, (byte) 0x49, (byte) 0x81};
    public static final byte[] GET_FIRM_VERSION_210 = {(byte) 0x1d, (byte) 0x49, (byte) 0x41};

    /**
     * The two flow values share no set bits: 0x3 is binary 0011 and 0xc is binary 1100.
     */
    public static final int FLOW_HARDWARE_INOUT = 0x3;
    public static final int FLOW_XON_XOFF_INOUT = 0xc;

    public final static byte[] GET_ERROR_STATUS = {(byte) 0x10, (byte) 0x04, (byte) 0x03};
    /**
     * The baud rate is carried as ASCII digits. The five-digit rates are therefore one byte longer
     * (12 against 11), and their fourth byte is 0x07 instead of 0x06. A new five-digit rate would
     * need the same 0x07.
     */
    public final static byte[] CHANGE_BAUDRATE_4800 = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x06, (byte) 0x00, (byte) 0x0B, (byte) 0x01, '4', '8', '0', '0'};
    public final static byte[] CHANGE_BAUDRATE_9600 = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x06, (byte) 0x00, (byte) 0x0B, (byte) 0x01, '9', '6', '0', '0'};
    public final static byte[] CHANGE_BAUDRATE_19200 = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x07, (byte) 0x00, (byte) 0x0B, (byte) 0x01, '1', '9', '2', '0', '0'};
    public final static byte[] CHANGE_BAUDRATE_38400 = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x07, (byte) 0x00, (byte) 0x0B, (byte) 0x01, '3', '8', '4', '0', '0'};
    /**
     * The parity and flow changes end in one ASCII digit. For parity, '0', '1' and '2' pair with
     * NONE, ODD and EVEN by name; for flow, '0' and '1' pair with HARDWARE and XONXOFF.
     */
    public final static byte[] CHANGE_PARITY_NONE = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x03, (byte) 0x00, (byte) 0x0B, (byte) 0x02, '0'};
    public final static byte[] CHANGE_PARITY_ODD = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x03, (byte) 0x00, (byte) 0x0B, (byte) 0x02, '1'};
    public final static byte[] CHANGE_PARITY_EVEN = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x03, (byte) 0x00, (byte) 0x0B, (byte) 0x02, '2'};
    public final static byte[] CHANGE_FLOW_HARDWARE = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x03, (byte) 0x00, (byte) 0x0B, (byte) 0x03, '0'};
    public final static byte[] CHANGE_FLOW_XONXOFF = {(byte) 0x1D, (byte) 0x28, (byte) 0x45, (byte) 0x03, (byte) 0x00, (byte) 0x0B, (byte) 0x03, '1'};
    public static final byte[] GET_ID = {(byte) 0x1d, (byte) 0x49, (byte) 0x1};
    
    /**
     * Shares the 0x1b 0x63 lead-in with the two station selections above, differing in the last
     * two bytes.
     */
    public static final byte[] STOP_PRINTING_PAPER_END = {(byte) 0x1b, (byte) 0x63, (byte) 0x34, (byte) 0x3c};
    
    public static final byte[] PRINT_SW_STAMP = {(byte) 0x1b, (byte) 0x6F};
    
    /**
     * The three NV memory reads differ only in the last byte, 0x1, 0x2 and 0x80. They appear in
     * the same order as switch_1, switch_2 and switch_0x80 in the help text's changeNVMemory
     * option.
     */
    public static final byte[] GET_SETTINGS_NV_MEMORY_1 = {(byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x0, (byte) 0x4, (byte) 0x1};
    public static final byte[] GET_SETTINGS_NV_MEMORY_2 = {(byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x0, (byte) 0x4, (byte) 0x2};
    public static final byte[] GET_SETTINGS_NV_MEMORY_0x80 = {(byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x0, (byte) 0x4, (byte) 0x80};
    /**
     * The two stamp headers have identical length and layout and differ only in the four model
     * characters, which appear twice in each: 'N','D','7','7' here and 'N','D','2','1' in the
     * next. Any fixed offset into one is valid for the other.
     */
    public static final byte[] HEADER_SW_STAMP_ND77 = {'$', 'P', 'A', 'R', '$', ' ', '9', '6', '0', '3', '0', '8', ' ', '0', '0', '9', '9', ' ', 'N', 'D', '7', '7', '_', '0', '9', '9', '.', 'B', 'I', 'N', 0, 0, 16, '0', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'N', 'D', '7', '7', '_', 'P', 'A', 'R', 0, 0, 16, 0, 0};
    public static final byte[] HEADER_SW_STAMP_ND210 = {'$', 'P', 'A', 'R', '$', ' ', '9', '6', '0', '3', '0', '8', ' ', '0', '0', '9', '9', ' ', 'N', 'D', '2', '1', '_', '0', '9', '9', '.', 'B', 'I', 'N', 0, 0, 16, '0', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'N', 'D', '2', '1', '_', 'P', 'A', 'R', 0, 0, 16, 0, 0};

    /**
     * PRINT_CENTER and PRINT_LEFT differ only in the last byte. PRINT_CENTER's three bytes also
     * open each TEST_STRING array and TEST.
     */
    public static final byte[] PRINT_CENTER = {(byte) 0x1b, (byte) 0x61, (byte) 0x1};
    public static final byte[] PRINT_LEFT = {(byte) 0x1b, (byte) 0x61, (byte) 0x0};
    /**
     * PRINT_SELFTEST_ND210 and PRINT_STATISTICS are the same seven bytes except the last, 0x2
     * against 0x3.
     */
    public static final byte[] PRINT_SELFTEST_ND210 = {(byte) 0x1d, (byte) 0x28, (byte) 0x41, (byte) 0x2, (byte) 0x0, (byte) 0x1, (byte) 0x2};
    public static final byte[] PRINT_SELFTEST_XIPRINT = {(byte) 0x1f, (byte) 0x74, (byte) 0x1, (byte) 0x1};
    public static final byte[] PRINT_STATISTICS = {(byte) 0x1d, (byte) 0x28, (byte) 0x41, (byte) 0x2, (byte) 0x0, (byte) 0x1, (byte) 0x3};

    /**
     * Forty-nine 0xdb bytes in seven rows of seven, followed by the three bytes of CUT_XIPRINT, 52
     * bytes in all.
     */
    public static final byte[] DOT_TEST_XIPRINT = {
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb, (byte) 0xdb,
        (byte) 0x1d, (byte) 0x56, (byte) 0x34};

    // names of the xiprint tallies, same order as secure_tallies_get
    public static final String[] statsNames = {"rlines", "kcuts", "hon", "fcycles", "kjams", "copen", "snumber", "modnumber", "mtemp"};
    /**
     * Nine get commands, each 0x1d 0x49 0x40 plus one byte, indexed like statsNames. For example,
     * index 0 reads rlines and equals GET_RLINES, index 6 reads snumber and equals GET_SERIAL, and
     * index 8 reads mtemp and equals GET_MTEMP_REACHED. The named GET_ constants below repeat
     * these rows byte for byte, so an edit to a row must also be made to its named twin.
     */
    public static final byte[][] secure_tallies_get = {
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x83},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x87},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x93},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xa7},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xab},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xaf},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x23},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x27},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xb3}
    };
    /**
     * Only eight set commands, matching statsNames positions 0 to 7 and the SET_ constants from
     * SET_RLINES to SET_MODELL. There is no row for mtemp, so a loop over statsNames that also
     * indexes this table must stop before index 8, or it throws ArrayIndexOutOfBoundsException.
     */
    public static final byte[][] secure_tallies_set = {
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x80},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x84},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x90},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xa4},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xa8},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xac},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x20},
        {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x24}
    };
    /**
     * Named copies of the secure_tallies_get rows. GET_SERIAL and GET_MODELL sit at table
     * positions 6 and 7, although they are listed here after GET_MTEMP_REACHED.
     */
    public static final byte[] GET_RLINES = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x83};
    public static final byte[] GET_KCUTS = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x87};
    public static final byte[] GET_HON = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x93};
    public static final byte[] GET_FCYCLES = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xa7};
    public static final byte[] GET_KJAMS = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xab};
    public static final byte[] GET_COPENINGS = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xaf};
    public static final byte[] GET_MTEMP_REACHED = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xb3};
    public static final byte[] GET_SERIAL = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x23};
    public static final byte[] GET_MODELL = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x27};
    /**
     * SET_SERIAL and SET_MODELL equal rows 6 and 7 of secure_tallies_set, and SET_RLINES to
     * SET_COPENINGS equal rows 0 to 5.
     */
    public static final byte[] SET_SERIAL = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x20};
    public static final byte[] SET_MODELL = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x24};
    public static final byte[] SET_RLINES = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x80};
    public static final byte[] SET_KCUTS = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x84};
    public static final byte[] SET_HON = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0x90};
    public static final byte[] SET_FCYCLES = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xA4};
    public static final byte[] SET_KJAMS = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xA8};
    public static final byte[] SET_COPENINGS = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xAC};
    /**
     * Ends in 0xB2 and has no matching row in secure_tallies_set.
     */
    public static final byte[] SET_MTEMP_REACHED = {(byte) 0x1d, (byte) 0x49, (byte) 0x40, (byte) 0xB2};

    // the table infos for xiprint
    public static final String[][] defaultsxivalues = {{"55", "75", "90"},
    {"F380", "KLS36", "KP440", "LSB130"}, {"80", "82.5"},
    {"A", "B", "C", "D", "E"}, {"1", "2"},
    {"Disabled", "Enabled"}, {"88", "94", "100", "107", "130"},
    {"Disabled", "Enabled"}, {"125", "130", "135", "140", "145"},
    {"Disabled", "Enabled", "Alternate"}, {"Disabled", "Enabled"},
    {"Not installed", "Installed", "C", "D", "E"}, {"Disabled", "Enabled"},
    {"Disabled", "Enabled"}, {"114", "127", "140", "152"},
    {"Automatic Restart", "Host controlled"},
    {"Normal operation", "Data scope mode", "Receipt print test"},
    {"437", "850", "852", "860", "863", "865", "858", "866", "1252",
        "862", "Katakana", "932", "Korean"}, {"Not installed", "Mode 1",
        "Mode 2", "Mode 3", "Mode 4"}, {""}, {""},
    {"Disabled", "Enabled"}, {"30", "40", "45", "50",
        "90", "114", "150", "225", "300", "375", "450",
        "525", "600"}, {"30", "50", "75"}, {""}};
    /**
     * These names, defaultscommands, defaultsallowedvalues and defaultsxivalues above each have 25
     * rows and are read with one index. Row 6, maxspeed, pairs the command bytes 0x1f, 0xc,
     * 'S','P','E' with the allowed bytes 15, 17, 19, 23 and 31 and the labels '88' to '130';
     * position 2 holds label '100' and byte 19. Rows whose only label is the empty string
     * (printerdensity, comparameter, memconf) have a single allowed byte of 0.
     */
    public static final String defaultsxilist[] = {"maxpower",
        "papertype", "paperwidth", "printheadsetting", "drivertype",
        "printheadpreheat", "maxspeed", "knifeoption",
        "partialcutdistance", "paperlowsensor", "feedafterclosing",
        "kioskexit", "kioskdoorswitch", "tofmode", "tofmarkdistance",
        "faultrecoverymode", "diagnosticsmode", "defcodepage",
        "presentermode", "printerdensity", "comparameter",
        "packetprotocol", "minlength", "retlength", "memconf"};
    /**
     * The command prefixes differ in length. Most are three bytes, maxspeed and printerdensity are
     * five, and comparameter is two, while memconf begins 0x1d instead of 0x1f. Code building a
     * command from a row must copy the row's full length rather than a fixed count.
     */
    public static final byte[][] defaultscommands = {
        // xiprint
        {(byte) 0x1f, (byte) 0x3, (byte) 0x4}, // max power
        {(byte) 0x1f, (byte) 0x3, (byte) 0x8f}, // paper type
        {(byte) 0x1f, (byte) 0x3, (byte) 0x8}, // paper width
        {(byte) 0x1f, (byte) 0x3, (byte) 0x1}, // print head setting
        {(byte) 0x1f, (byte) 0x3, (byte) 0x11}, // driver type
        {(byte) 0x1f, (byte) 0x3, (byte) 0xb}, // print head preheat
        {(byte) 0x1f, (byte) 0xc, 'S', 'P', 'E'}, // maxspeed
        {(byte) 0x1f, (byte) 0x3, (byte) 0x2}, // knifeoption
        {(byte) 0x1f, (byte) 0x3, (byte) 0xa}, // partial cut distance
        {(byte) 0x1f, (byte) 0x3, (byte) 0x3}, // paper low sensor
        {(byte) 0x1f, (byte) 0x3, (byte) 0x12}, // feed after closing
        {(byte) 0x1f, (byte) 0x3, (byte) 0x86}, // kioskexit
        {(byte) 0x1f, (byte) 0x3, (byte) 0x89}, // kioskdoorswitch
        {(byte) 0x1f, (byte) 0x3, (byte) 0x87}, // tofmode
        {(byte) 0x1f, (byte) 0x3, (byte) 0x88}, // tofmarkdistance
        {(byte) 0x1f, (byte) 0x3, (byte) 0x90}, // faultrecoverymode
        {(byte) 0x1f, (byte) 0x3, (byte) 0x0}, // diagnosticsmode
        {(byte) 0x1f, (byte) 0x3, (byte) 0x80}, // defcodepage
        {(byte) 0x1f, (byte) 0x3, (byte) 0x81}, // presentermode
        {(byte) 0x1f, (byte) 0xb, 'N', 'R', 'J'}, // printerdensity
        {(byte) 0x1f, (byte) 0x2}, // comparameter
        {(byte) 0x1f, (byte) 0x3, (byte) 0x8a}, // packetprotocol
        {(byte) 0x1f, (byte) 0x3, (byte) 0x82}, // minlength
        {(byte) 0x1f, (byte) 0x3, (byte) 0x85}, // retrylength
        {(byte) 0x1d, (byte) 0x22, 'U'} // memconf
    };
    /**
     * Java bytes are signed, so the last two defcodepage entries, -128 and -127, are the bit
     * patterns 0x80 and 0x81. By position they pair with the labels '932' and 'Korean', while the
     * labels '437' to 'Katakana' pair with 0 to 10. In the maxpower row, the bytes equal the
     * numbers in the labels: 55, 75 and 90.
     */
    public static final byte[][] defaultsallowedvalues = {
        // xiprint
        {55, 75, 90}, // max power
        {0, 1, 2, 3}, // paper type
        {0, 1}, // paper width
        {0, 1, 2, 3, 4}, // print head setting
        {0, 1}, // driver type
        {0, 1}, // print head preheat
        {15, 17, 19, 23, 31}, // maxspeed
        {0, 1}, // knifeoption
        {0, 1, 2, 3, 4}, // partial cut distance
        {0, 1, 2}, // paper low sensor
        {0, 1}, // feed after closing
        {0, 1}, // kioskexit
        {0, 1}, // kioskdoorswitch
        {0, 1}, // tofmode
        {0, 1, 2, 3}, // tofmarkdistance
        {0, 1}, // faultrecoverymode
        {0, 1, 2, 3}, // diagnosticsmode
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -128, -127}, // defcodepage
        {0, 1, 2, 3, 4}, // presentermode
        {0}, // printerdensity
        {0}, // comparameter
        {0, 1}, // packetprotocol
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, // minlength
        {0, 1, 2}, // retrylength
        {0} // memconf
    };
    /**
     * comparameternames, these labels and comparameterbytes are parallel tables of six rows each,
     * and every label row is as long as its byte row. For example, Baudrate '9600' sits at
     * position 3 and so maps to byte 3, and '115200' maps to byte 7.
     */
    public static final String[][] comparametervalues = {
        {"RS232", "IEEE1284", "USB"},
        {"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"},
        {"Odd", "Even"}, {"Disabled", "Enabled"},
        {"Xon/Xoff", "DTR/DSR"}, {"Ignore", "Print"}
    };
    /**
     * Every row holds just its own positions 0, 1, 2 and so on, so a label's byte equals its index
     * within the row.
     */
    public static final byte[][] comparameterbytes = {
        {0, 1, 2}, {0, 1, 2, 3, 4, 5, 6, 7}, {0, 1}, {0, 1}, {0, 1}, {0, 1}
    };
    /**
     * Parity and Paritymode are separate rows: Parity holds the Odd and Even labels, and
     * Paritymode holds Disabled and Enabled.
     */
    public static final String[] comparameternames = {"Interface",
        "Baudrate", "Parity", "Paritymode", "Handshaking",
        "Parity error processing"};
    // end xiprint
    public static final byte[] END_DEF = {(byte) 0x1b, (byte) 0x40}; // init printer
    /**
     * Uses the same 0x1f 0x3 form as most defaultscommands rows, with 0x8b followed by 1. 0x8b
     * appears in none of those rows, so this setting lies outside the defaults tables.
     */
    public static final byte[] SET_ARTHUR = {(byte) 0x1f, (byte) 0x3, (byte) 0x8b, (byte) 0x1}; // set arthur platform
    
    /**
     * A semicolon-separated header with each name in double quotes and a trailing newline. Five
     * identity columns (Date to Rep.Number) are followed by fourteen measures, each split into
     * Permanent, User and Reset, for 5 + 14 × 3 = 47 columns. A data row must supply 47 fields in
     * this order.
     */
    public static final String CSV_HEADER = "\"Date\";\"ModellNumber\";\"SerialNumber\";\"ProductSerialNumber\";\"Rep.Number\";\"Dots.Permanent\";\"Dots.User\";\"Dots.Reset\";\"Characters.Permanent\";\"Characters.User\";\"Characters.Reset\";\"Linefeeds.Permanent\";\"Linefeeds.User\";\"Linefeeds.Reset\";\"Cuts.Permanent\";\"Cuts.User\";\"Cuts.Reset\";\"CarrierMovements.Permanent\";\"CarrierMovements.User\";\"CarrierMovements.Reset\";\"PoweredOn.Permanent\";\"PoweredOn.User\";\"PoweredOn.Reset\";\"PowerOn.Permanent\";\"PowerOn.User\";\"PowerOn.Reset\";\"Temperature.Permanent\";\"Temperature.User\";\"Temperature.Reset\";\"DataUpdated.Permanent\";\"DataUpdated.User\";\"DataUpdated.Reset\";\"HeadCounter.Permanent\";\"HeadCounter.User\";\"HeadCounter.Reset\";\"Document.Permanent\";\"Document.User\";\"Document.Reset\";\"FlashCycles.Permanent\";\"FlashCycles.User\";\"FlashCycles.Reset\";\"KnifeJams.Permanent\";\"KnifeJams.User\";\"KnifeJams.Reset\";\"CoverOpenings.Permanent\";\"CoverOpenings.User\";\"CoverOpenings.Reset\";\n";

}
