package com.wn.retail.firmwarehandling.dfux.serial;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling4;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;

import java.io.File;

/**
 * This class is a template for FWU device implementations which use for communication the RS232 protocoll.
 */
public abstract class AFWUDeviceDfuxRS232 extends FWUHandling4 implements WNESPLoader.IProgressListener {

  /**
   * Valid states are 1 closed, 2 opened, 3 busy and 4 error. open() moves 1 to 2. Device
   * operations move 2 to 3, then back to 2 on success or to 4 on failure. close() returns 2 or 4
   * to 1.
   */
  private int    state       = 1; // =1:closed / =2:opened / =3:busy / =4:error

  private String portName    = null;
  /**
   * These initializers call overridden methods while this class is being constructed, before a
   * subclass's own fields are initialized. The getDefault methods must therefore not depend on
   * subclass fields.
   */
  private int    baudrate    = getDefaultBaudrate();
  private int    parity      = getDefaultParity();
  private int    databits    = getDefaultDatabits();
  private int    stopbits    = getDefaultStopbits();
  private int    flowcontrol = getDefaultHandshake();
  private IOHandler ioHandler = null;

  private static String logTargetDir = "" + '.' + File.separator + "log" + File.separator;
             
  static {
    // If the property is read successfully, a missing trailing separator is added, so "/var/log"
    // becomes "/var/log/". If the property is unset, empty or unreadable, the directory stays
    // "./log/".
    try {
      String s = System.getProperty("CUITool.log.target");
      if (s != null && s.length() > 0) {
        if (!s.endsWith(File.separator))
          logTargetDir = s + File.separator;
        else
          logTargetDir = s; 
      }
    } catch (Exception e) { }
  }

  /**
   * This instance field is initialized after the static block has run, so it always uses the
   * resolved log directory.
   */
  private ILogger logger    = LoggerFactory.getInstance(logTargetDir + "loadutil.log");
  
  private String moduleName = null;

  /**
   * The constructor.
   */
  public AFWUDeviceDfuxRS232(int vendorId, int productId, String moduleTypeName) {
    super();

    // define default port according to operating system:
    try {
      // If the OS name cannot be read, the port name falls back to an empty string until
      // setSerialParams() supplies one.
      portName = System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? "COM1" : "/dev/ttyS0";
    } catch (Exception ex) {
      portName = "";
    }

    moduleName = moduleTypeName;
  }


  /**
   * Get the default baudrate used for the port.
   * 
   * @return     The default baudrate.
   */
  public abstract int getDefaultBaudrate();

  /**
   * Get the default parity used for the port.
   * 
   * @return     The default parity.
   */
  public abstract int getDefaultParity();

  /**
   * Get the default databits used for the port.
   * 
   * @return     The default databits.
   */
  public abstract int getDefaultDatabits();

  /**
   * Get the default stopbits used for the port.
   * 
   * @return     The default stopbits.
   */
  public abstract int getDefaultStopbits();

  /**
   * Get the default handshake used for the port.
   * 
   * @return     The default handshake.
   */
  public abstract int getDefaultHandshake();

  /**
   * Get the value for the loader property "ReadStatusTimeoutAfterFinalReset".
   * 
   * @return 0 means the timeout is not used and no setter is called, otherwise the timeout
   */
  public abstract int getConfReadStatusTimeoutAfterFinalReset();


  /**
   * Callback to update / display the progress of the writing process.
   * 
   * @param actOffset The installed amount of data in each step.
   * @param total     The total amount of data to install.
   * @param step      The step being performed.
   */
  public void updateProgress(int actOffset, int total, String step) {
    // The step name reaches listeners wrapped as a File.
    fireProgressUpdateEvent(new FWUProgressUpdateEvent(this,
            actOffset, total, 17, new File(step)));
  }


  /**
   *  Get firmware file type according to filename extension.
   *  
   * @param     fileName  The file name to find way to.
   * @return    An integer representing the file type.
   * @throws    FWUException
   */
  public int getFirmwareFileType(String fileName) throws FWUException {
    try {
      DfuxFile file = new DfuxFile(fileName);
      String ext = file.getModuleExtension();
      // Extensions are matched case-sensitively.
      if      (ext.equals("BTR")) return 1;
      else if (ext.equals("SST")) return 2;
      else if (ext.equals("FRM")) return 0;
      else if (ext.equals("LVF")) return 9;
      else if (ext.equals("PUT")) return 3;
      else if (ext.equals("FNT")) return 7;
      else if (ext.equals("FNE")) return 8;
      // This exception is caught by the catch below and rethrown with code 5, so an unknown
      // extension is reported as code 5, not 4.
      throw new FWUException(4, "unknown filetype");
    } catch (Exception e) {
      throw new FWUException(5,
          "getFirmwareFileType(): " + e.getMessage(), e);
    }
  }
  
  
  /**
   * Open an RS232 Com Port.
   * 
   * @throws      FWUException
   */
  public void open() throws FWUException {
    try {
      // Only a closed device may be opened. After an error (state 4), close() must be called
      // first.
      if (state != 1) throw new FWUException(2,
          "device already opened");
      IOHandlerImpl eloadIo = new IOHandlerImpl();
    
      try {
        eloadIo.setPort(portName);
        eloadIo.setLogger(logger);
        eloadIo.setSerialPortParams(baudrate,databits,parity,stopbits,flowcontrol);
        eloadIo.open();
      } catch (Exception e) {
        // The half-opened handler is closed and its errors are swallowed, so the original failure
        // is the one reported.
        try { eloadIo.close(); } catch (Exception e2) {}
        ioHandler = null;
        throw new FWUException(2,
            "open COM port failed: " + e.getMessage(), e);
      }
      // The handler and state are assigned only after a successful open. A failed open leaves the
      // device closed.
      ioHandler = eloadIo;
      state = 2;
    } catch (FWUException e) {
      // The error code is kept, and the method name is prefixed to the message.
      throw new FWUException(e.getErrorCode(),
          "open(): " + e.getMessage(), e);
    }
  }
  
  /**
  * Close an RS232 Com Port.
  * 
  * @throws      FWUException
  */  
  public void close() throws FWUException {
    try {
      if (state == 3) throw new FWUException(
          2,
          "is not allowed while device is busy");
      if (state == 1) throw new FWUException(
          3,
          "close(): device is already closed or is still closed");
      // Close errors are ignored, so the device always ends up closed, including when leaving the
      // error state.
      try {
        ioHandler.close();
      } catch (Exception e) {}
      ioHandler = null;
      state = 1;
    } catch (FWUException ex) {
      throw new FWUException(ex.getErrorCode()
          , "close(): " + ex.getMessage()
          , ex);       
    }     
  }
  
  
  public boolean getCapGetSerialNumber() {
    return false;
  }

  public boolean getCapRS232Device() {
    return true;
  }

  public boolean getCapSetSerialNumber() {
    return false;
  }

  public boolean getCapUSBDevice() {
    return false;
  }

  // caching stuff
  private ModHeader[] lastModulesRetrieved = null;
  /**
   * Time in milliseconds of the last successful header fetch; it is used for the 500 ms cache
   * below.
   */
  private long lastModuleHeaderRequestTime = 0;

  
  /**
   *  Get the current firmware given a certain type.
   *  
   * @param      fwuType  The module type to find the current firmware for.
   * @return     String       The version of the firmware
   * @throws FWUException
   */
  public String getCurrentFWVersion(int fwuType) throws FWUException {
    logger.log("AFWUDeviceDfuxRS232.getCurrentFWVersion(type="+fwuType+") called...");
    try {
      ModHeader modulesRetrieved[] = null;

      // general checks
      if (state == 3) throw new FWUException(
          2,
          "is not allowed while device is busy");
      if (state == 1) throw new FWUException(
          3,
          "is not allowed while device is closed");
      validateFWUType(fwuType);
     
      String moduleExt = getMappedDFUXType(fwuType);

      ModHeader[] modulesFound = null;
      
      // Headers fetched less than 500 ms ago are reused without talking to the device. The cache
      // holds every module, so it serves any fwuType.
      if(lastModulesRetrieved != null && 
         System.currentTimeMillis() - lastModuleHeaderRequestTime < 500)
      {
        modulesFound = lastModulesRetrieved;
        logger.log("Notice: cached ModHeader returned!!");
      }
      else
      {
        try {
          // The device is marked busy only for the duration of the device exchange.
          state = 3;
          WNESPLoader loader = new WNESPLoader(ioHandler, logger);
          // A protocol version above 1 is queried with the module name; older devices are queried
          // with null.
          if (loader.getProtocolVersion(2000, 5000, 1)[0] > 1) modulesRetrieved = loader.getModuleHeader(2000, 5000, moduleName, 1);
          else                                                 modulesRetrieved = loader.getModuleHeader(2000, 5000, null, 1);
          modulesFound = modulesRetrieved;
          // Only non-null results refresh the cache and its timestamp.
          if(modulesFound != null)
          {
            lastModulesRetrieved = modulesFound;
            lastModuleHeaderRequestTime = System.currentTimeMillis();
          }
          state = 2;
        } catch (Exception e) {
          // Any exchange failure leaves the device in the error state, which only close() clears.
          state = 4;
          throw new FWUException(2,
              "get current FW version failed",
              e);
        }
      }
      
      // The first module whose extension matches, ignoring case, supplies the version.
      for (int i = 0; i < modulesFound.length; i++) {
        if (modulesFound[i].getModuleExtension().equalsIgnoreCase(moduleExt))
          return modulesFound[i].getModuleVersion();
      }
      throw new FWUException(2,
          "no module of given type loaded");
    } catch (FWUException e) {
      throw new FWUException(e.getErrorCode(),
          "getCurrentFWVersion(): " + e.getMessage(), e);
    }
  }

  /**
   *  Get the version of a firmware file.
   *  
   * @param  fwuType   The type of the firmware file. Not used here.
   * @param  file      A string containing the path to the firmware file
   * @return           String  The version of the firmware
   * @throws           FWUException
   */
  public String getFirmwareFileVersion(int fwuType, String file) throws FWUException {
    try {
      DfuxFile dfuxFile = new DfuxFile(file);
      return dfuxFile.getModuleVersion();
    } catch (Exception e) {
      throw new FWUException(5,
          "getFirmwareFileVersion(): " + e.getMessage(), e);
    }
  }

  /**
   *  Get the current state of the class.
   *  
   * @return The status of the implementation: =1:closed / =2:opened / =3:busy / =4:error
   */
  public int getState() {
    return state;
  }

  /**
   *  Upload firmware to the device.
   *  
   * @param  fwuType   The module type of the firmware file.
   * @param  file      A string containing the path to the firmware to be loaded
   * @throws           FWUException
   */
  public void loadFirmware(int fwuType, String file) throws FWUException {
    loadFirmware(new int[] {fwuType}, new String[] {file});
  }


  /**
   *  Upload firmware to the device.
   *  
   * @param  fwuType   The module types of the firmware files.
   * @param  file      The paths to the firmware files to be loaded
   * @throws           FWUException
   */
  public void loadFirmware(int fwuType[], String[] file) throws FWUException {
    logger.log("AFWUDeviceDfuxRS232.loadFirmware(...) called...");
    try {
      // general checks
      if (state == 3) throw new FWUException(
          2,
          "is not allowed while device is busy");
      if (state == 1) throw new FWUException(
          3,
          "device is already closed");
      // Both arrays must be non-null, non-empty and of equal length, with each type paired by
      // index with its file.
      if (fwuType == null || file == null
       || file.length < 1 || file.length != fwuType.length) throw new FWUException(
          4,
          "invalid input param");

      DfuxFile modules[] = null;
      // All files are parsed before the device is marked busy, so a bad file leaves the state
      // unchanged.
      try {
        modules = new DfuxFile[file.length];
        for (int i = 0; i < file.length; i++) modules[i] = new DfuxFile(file[i]);
      } catch (Exception e) {
        throw new FWUException(4,
            "invalid file: " + e.getMessage(), e);
      }
      
      try {
        state = 3;
        WNESPLoader loader = new WNESPLoader(ioHandler, logger);
        // A value of 0 or less keeps the loader's own setting. A rejected property value is
        // ignored and loading continues.
        if (getConfReadStatusTimeoutAfterFinalReset() > 0) {
          try {
            loader.setPropertyValue("ReadStatusTimeoutAfterFinalReset", getConfReadStatusTimeoutAfterFinalReset());
          } catch (IllegalArgumentException ex) {
          }
        }
        // Progress is reported back through updateProgress().
        loader.setProgressListener(this);
        loader.loadFiles(modules, moduleName);
        state = 2;
      } catch (Exception e) {
        // Any loading failure leaves the device in the error state until close() is called.
        state = 4;
        throw new FWUException(2,
            "loading files failed", e);
      }
    } catch (FWUException e) {
      throw new FWUException(e.getErrorCode(),
          "loadFirmware(): " + e.getMessage(), e);
    }
  }

  
  /**
   * Get the serial number of the connected peripheral. (Not supported by this module.)
   * 
   * @return       serialNumber
   * @throws FWUException
   */
  public String getSerialNumber() throws FWUException {
    throw new FWUException(1,
        "getSerialNumber(): is not supported");
  }


  /**
   * Set the serial number of the connected peripheral. (Not supported by this module.)
   * 
   * @param       serialNumber
   * @throws  FWUException
   */
  public void setSerialNumber(String serialNumber) throws FWUException {
    throw new FWUException(1,
        "setSerialNumber(): is not supported");
  }
  

  /**
   * Get the serial parameters of RS232 Ports, mapped back to the values
   * accepted by setSerialParams().
   * 
   * @return       com.wn.retail.firmwarehandling.FWUHandlingSerialParameters
   * @throws       FWUException
   */
  public FWUHandlingSerialParameters getSerialParams() throws FWUException {
    // These mappings are the inverse of setSerialParams(). For example, stored stopbits 3 are
    // returned as 16. Unknown stored values fall back to the first entry of each list.
    int p;
    switch (parity) {
      case 1: p = 12; break;
      case 2: p = 13; break;
      case 3: p = 10; break;
      case 4: p = 11; break;
      case 5: p = 14; break;
      default: p = 12; break;
    }
    int s;
    switch (stopbits) {
      case 1: s = 15; break;
      case 2: s = 17; break;
      case 3: s = 16; break;
      default: s = 15; break;
    }
    int d;
    switch (databits) {
      case 5: d = 1; break;
      case 6: d = 2; break;
      case 7: d = 3; break;
      case 8: d = 4; break;
      default: d = 4; break;
    }
    int f;
    switch (flowcontrol) {
      case 0:  f = 5;  break;
      case 1:  f = 6;  break;
      case 2:  f = 7;  break;
      case 3:  f = 18; break;
      case 4:  f = 8;  break;
      case 8:  f = 9;  break;
      case 12: f = 19; break;
      default: f = 5;  break;
    }
    return new FWUHandlingSerialParameters(portName, baudrate, p, s, d, f);
  }


  /**
   * Set the serial parameters of RS232 Ports.
   * 
   * @param       port      Portname COMx
   * @throws      FWUException
   */
  public void setSerialParams(String port) throws FWUException {
    if (port != null && port.length() >= 1)
      portName = port;
    else
      throw new FWUException(4,
          "setSerialParams(): invalid parameter 'port'");
  }


  /**
   * Set the serial parameters of RS232 Ports.
   * 
   * @param       port        Portname COMx
   * @param       baudrate    Baudrate, must be at least 1
   * @param       parity      Parity, one of 10, 11, 12, 13, 14
   * @param       stopbits    Stopbits, one of 15, 16, 17
   * @param       databits    Databits, =1:5Data; =2:6Data; =3:7Data; =4:8Data
   * @param       flowcontrol Flowcontrol, one of 5, 6, 7, 8, 9, 18, 19
   * @throws      FWUException
   */
  public void setSerialParams(String port  , int baudrate
                            , int parity   , int stopbits
                            , int databits , int flowcontrol) throws FWUException {
    // Every parameter is checked before any field is assigned, so a rejected call leaves all
    // settings unchanged. New values apply at the next open().
    int p, s, d, f;
    switch (parity) {
      case 10: p = 3; break;
      case 11: p = 4; break;
      case 12: p = 1; break;
      case 13: p = 2; break;
      case 14: p = 5; break;
      default: throw new FWUException(4,
          "setSerialParams(): invalid parameter 'parity'");
    }
    switch (stopbits) {
      case 15: s = 1; break;
      case 16: s = 3; break;
      case 17: s = 2; break;
      default: throw new FWUException(4,
          "setSerialParams(): invalid parameter 'stopbits'");
    } 
    switch (databits) {
      case 1: d = 5; break;
      case 2: d = 6; break;
      case 3: d = 7; break;
      case 4: d = 8; break;
      default: throw new FWUException(4,
          "setSerialParams(): invalid parameter 'databits'");
    } 
    switch (flowcontrol) {
      case 5:  f = 0;  break;
      case 6:  f = 1;  break;
      case 7:  f = 2;  break;
      case 8:  f = 4;  break;
      case 9:  f = 8;  break;
      case 18: f = 3;  break;
      case 19: f = 12; break;
      default: throw new FWUException(4,
          "setSerialParams(): invalid parameter 'protocol'");
    }
    // Baudrate is only checked to be at least 1; no fixed list of rates is enforced.
    if (baudrate < 1) throw new FWUException(4,
        "setSerialParams(): invalid parameter 'baudrate'");
    // The port is checked here, after the other parameters but still before any assignment.
    setSerialParams(port);
    this.baudrate = baudrate;
    this.parity   = p;
    this.databits = d;
    this.stopbits = s;
    this.flowcontrol = f;
  }


  /**
   * Validate the firmware type (0 to 17 are accepted).
   * 
   * @param       fwuType2Validate
   * @throws  FWUException
   */
  protected void validateFWUType (int fwuType2Validate) throws FWUException {
    // Only the range 0 to 17 is checked here. Whether a type maps to a file type is decided by
    // getMappedDFUXType().
    switch (fwuType2Validate) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17: break;
      default: throw new FWUException(4,
          "invalid parameter 'fwuType'");
    }
  }
  
  
  /**
   * Get the DFUX file type equivalent of an FWU type.
   * 
   * @param       fwuType
   * @throws  FWUException
   */
  public abstract String getMappedDFUXType(int fwuType) throws FWUException;

  
  /**
   * Get the FWU type equivalent of a DFUX file type.
   * 
   * @param       dfuxType
   * @throws  FWUException
   */
  public abstract int getMappedFWUType(String dfuxType) throws FWUException;


  /**
   * Returns if the module can upload its firmware
   * 
   * @return true: can upload firmware / false: can not upload firware
   */
  public boolean getCapCanUploadFirmware(int type) {
    return false;
  }


  /**
   * Uploads the firmware from the module to the local file system. (Not supported by this module.)
   * 
   * @param type The type of firmware to upload
   * @param path The directory path where to store the firmware(module)
   * @return A String array containing the paths to the uploaded firmware files
   * @throws FWUException
   */
  public String[] uploadFirmware(int type, String path) throws FWUException {
    throw new FWUException(1,
        "uploadFirmware(): is not supported");
  }


  /**
   * Compare two firmware versions if the first is newer or older than the second one.
   * 
   * @param version1    The version of the firmware (4 characters)
   * @param version2    The version of the firmware (4 characters)
   * @return One of the comparison results:
   *         =1: the versions are equal;
   *         =2: the first version is newer than the second;
   *         =3: the first version is older than the second.
   * @throws  FWUException
   */
  public int compareFWVersion(String version1, String version2) throws FWUException {
    // Both versions must be exactly 4 characters long.
    if (  version1 == null || version1.length() < 0
       || version2 == null || version2.length() < 0
       || version1.length() != 4 || version2.length() != 4)
      throw new FWUException(4,
          "versions cannot be compared");
    // The comparison is character by character. "0102" against "0099" gives 2 (newer), because '1'
    // is greater than '0'. "00A1" is newer than "0099" because 'A' is greater than '9'.
    int res = version1.compareTo(version2);
    if (res < 0) return 3;
    if (res > 0) return 2;
    return 1;
  }
  
  
  /**
   * Clear the input for the active port.
   * 
   * @throws  FWUException
   */
  public void clearInput() throws FWUException {
    // These pass-through calls do not check state. When the port is not open, the null handler's
    // NullPointerException is caught and reported as code 2.
    try {
      ioHandler.clearInput();
    } catch (Exception e) {
      throw new FWUException(2,
          "clearing input failed: " + e.getMessage(),
          e);
    }
  }


  /**
   * Send any data to the active port.
   * 
   * @param data        The data (commands) to be send.
   * @param timeout     The timeout value for the port.
   * @throws  FWUException
   */
  public void sendData(byte[] data, int timeout) throws FWUException {
    try {
      ioHandler.write(data, timeout);
    } catch (Exception e) {
      throw new FWUException(2,
          "sending command failed: " + e.getMessage(),
          e);
    }
  }


  /**
   * Receive any data from the active port.
   * 
   * @param len         The data lenght to be read.
   * @param timeout     The timeout value for the port.
   * @return    A byte[] containing the data read.
   * @throws  FWUException
   */
  public byte[] receiveData(int len, int timeout) throws FWUException {
    try {
      return ioHandler.read(len, timeout);
    } catch (Exception e) {
      throw new FWUException(2,
          "receiving data failed: " + e.getMessage(),
          e);
    }
  }

}
