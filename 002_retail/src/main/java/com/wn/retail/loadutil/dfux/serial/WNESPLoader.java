/*
 * Runs a download of file data to a device over an IOHandler by sending three-byte ESC 'l'
 * commands and scanning replies for the same three bytes. loadFiles is the main path. It checks
 * its arguments, writes a 260-byte zero block and asks for the protocol version. For each file it
 * then reads the status, enters download mode if needed, and streams the data in length-prefixed
 * packages, polling the status after every package. At the end it sends the stop command and
 * waits. The query methods retry the same way: on a missing or malformed reply they sleep 100 ms
 * and call themselves with retryCounter minus one. A listener, guarded by its own lock object,
 * receives progress in units of 1/10000.
 */
package com.wn.retail.loadutil.dfux.serial;

import com.wn.retail.tools.loadutil.log.LoadutilLoggerOld;

public class WNESPLoader {
  
  /**
   * Each command is ESC (27), 'l' and one letter. As the methods use them, L starts download mode,
   * M asks for module headers, Q stops, S asks for status, P asks for the protocol version and D
   * carries one data package.
   */
  private static final byte[] ESC_l_L = new byte[]{(byte)27, 'l', 'L'};
  private static final byte[] ESC_l_M = new byte[]{(byte)27, 'l', 'M'};
  private static final byte[] ESC_l_Q = new byte[]{(byte)27, 'l', 'Q'};
  private static final byte[] ESC_l_S = new byte[]{(byte)27, 'l', 'S'};
  private static final byte[] ESC_l_P = new byte[]{(byte)27, 'l', 'P'};
  private static final byte[] ESC_l_D = new byte[]{(byte)27, 'l', 'D'};
  
  /**
   * All I/O goes through this handler; the methods call clearInput, write and read on it and do
   * not synchronize.
   */
  private IOHandler ioHandler = null;
  /**
   * May be null; the private log helpers then skip logging.
   */
  private LoadutilLoggerOld logger = null;
  
  /**
   * Lock shared by setProgressListener and handleProgressEvent, so the listener is not swapped
   * while it is being notified.
   */
  private Object syncProgressListener = new Object();
  private IProgressListener listener = null;
  
  /**
   * Both progress values run from 0 to 10000, as computed in handleProgressEvent.
   */
  public interface IProgressListener {
    
    public void updateProgress(int totalProgress, int currentProgress, String currentFile);
  }
  
  
  public WNESPLoader(final IOHandler iohandler, final LoadutilLoggerOld logger) {
    this.ioHandler = iohandler;
    this.logger = logger;
  }
  
  /**
   * Frames data as ESC l D, one length byte, then the bytes. That frame is why data may hold at
   * most 255 bytes. An empty array is accepted and sent with length 0, which loadFiles uses as the
   * end-of-file package. Failures are wrapped, logged and rethrown.
   */
  private void sendDataPackage(final int writeTimeout, final byte[] data) throws IllegalArgumentException, Exception {
    try {
      log(new StringBuffer("sendDataPackage(writeTimeout=").append(writeTimeout).append(")..."));
      
      if (data == null || data.length > 255) {
        throw new IllegalArgumentException("illegal argument 'data'");
      }
      
      try {
        
        byte[] cmd = new byte[WNESPLoader.ESC_l_D.length + 1 + data.length];
        System.arraycopy(WNESPLoader.ESC_l_D, 0, cmd, 0, WNESPLoader.ESC_l_D.length);
        // A length of 255 becomes (byte)-1, but its low eight bits are still 0xFF on the wire.
        cmd[WNESPLoader.ESC_l_D.length] = (byte)data.length;
        System.arraycopy(data, 0, cmd, WNESPLoader.ESC_l_D.length + 1, data.length);
        
        this.ioHandler.write(cmd, writeTimeout);
        
      }
      catch (Exception e) {
        throw new Exception(new StringBuffer("sendDataPackage() failed: ").append(e.getMessage()).toString(), e);
      }
      
    }
    catch (Exception e) {
      log(new StringBuffer("sendDataPackage(...) failed: ").append(e.getMessage()), e);
      throw e;
    }
  }
  
  /**
   * A null moduleName sends the bare command. Otherwise the name's bytes follow a one-byte length.
   * Success only needs the device to echo ESC l L somewhere in the reply.
   */
  public void startUpgradeProcess(final int writeTimeout, final int readTimeout, final String moduleName, final int retryCounter) throws IllegalArgumentException, Exception {
    try {
      log(new StringBuffer("startUpgradeProcess(writeTimeout=").append(writeTimeout)
        .append(",readTimeout=").append(readTimeout)
        .append(",moduleName=").append(moduleName)
        .append(",retryCounter=").append(retryCounter)
        .append(")"));
      
      if (moduleName != null && moduleName.length() > 255) {
        throw new IllegalArgumentException("illegal argument 'moduleName'");
      }
      
      try {
        
        // Discards stale input so an old echo cannot be mistaken for the answer to this command.
        this.ioHandler.clearInput();
        
        if (moduleName == null) {
          this.ioHandler.write(WNESPLoader.ESC_l_L, writeTimeout);
          
        }
        else {
          final byte[] cmd = new byte[WNESPLoader.ESC_l_L.length + 1 + moduleName.getBytes().length];
          System.arraycopy(WNESPLoader.ESC_l_L, 0, cmd, 0, WNESPLoader.ESC_l_L.length);
          cmd[WNESPLoader.ESC_l_L.length] = (byte)moduleName.getBytes().length;
          System.arraycopy(moduleName.getBytes(), 0, cmd, WNESPLoader.ESC_l_L.length + 1, moduleName.getBytes().length);
          this.ioHandler.write(cmd, writeTimeout);
        }
        
        // An empty reply throws here, straight into the wrapping catch below, so it is not
        // retried; only a non-empty reply without the echo reaches the retry branch.
        byte[] ret = this.ioHandler.read(5, readTimeout);
        if (ret.length == 0) {
          throw new Exception("response missing");
        }
        if (ret.length >= 5) {
          // The echo may start at any offset that leaves at least five bytes. For a 5-byte reply
          // only offset 0 is checked.
          for (int i = 0; i <= ret.length - 5; i++) {
            if (ret[i] == 0x1b && ret[i + 1] == 'l' && ret[i + 2] == 'L') {
              log("startUpgradeProcess() SUCCESSFUL");
              return;
            }
          }
        }
        
        // Recursive retry: with retryCounter 2 there are up to three attempts. A failing inner
        // call is logged and wrapped again at each level, so the final message repeats the prefix.
        if (retryCounter > 0) {
          try {
            Thread.sleep(100);
          }
          catch (Exception e) {}
          startUpgradeProcess(writeTimeout, readTimeout, moduleName, retryCounter - 1);
          return;
          
        }
        
        throw new Exception(new StringBuffer("unexpected response: ").append(byteArray2String(ret)).toString());
        
      }
      catch (Exception e) {
        throw new Exception(new StringBuffer("startUpgradeProcess() failed: ").append(e.getMessage()).toString(), e);
      }
      
    }
    catch (Exception e) {
      log(new StringBuffer("startUpgradeProcess(...) failed: ").append(e.getMessage()), e);
      throw e;
    }
  }
  
  /**
   * Brings the device into state '1' or '0' first, then requests module headers with ESC l M. The
   * reply is parsed as a 5-byte header (ESC l M, length low byte, length high byte), followed by a
   * record-length byte and the records.
   */
  public ModHeader[] getModuleHeader(final int writeTimeout, final int readTimeout, final String moduleName, final int retryCounter) throws IllegalArgumentException, Exception {
    try {
      log(new StringBuffer("getModuleHeader(writeTimeout=").append(writeTimeout)
        .append(",readTimeout=").append(readTimeout)
        .append(",moduleName=").append(moduleName)
        .append(",retryCounter=").append(retryCounter)
        .append(")"));
      
      if (moduleName != null && moduleName.length() > 255) {
        throw new IllegalArgumentException("illegal argument 'moduleName'");
      }
      
      try {
        // The same 260-byte zero block that loadFiles writes, with a fixed 2000 ms timeout. A
        // failure here is thrown as LUException outside the inner try, so it is logged and
        // rethrown without the "getModuleHeader() failed" prefix.
        byte[] data = new byte[260];
        for (int i = 0; i < data.length; i++) {
          data[i] = 0;
        }
        this.ioHandler.write(data, 2000);
      }
      catch (Exception e) {
        throw new LUException("write failed", e);
      }
      
      Status stat = getUpgradeStatus(5000, 5000, moduleName, 2);
      // State 'E' triggers a start of download mode and a fresh status query. Any state other than
      // '1' or '0' after that triggers a stop, a 10 s wait and one more query.
      if ((stat.getState() == 'E')) {
        startUpgradeProcess(5000, 5000, moduleName, 2);
        stat = getUpgradeStatus(5000, 5000, moduleName, 2);
      }
      
      if ((stat.getState() != '1') && (stat.getState() != '0')) {
        stopUpdateProcess(2000);
        try {
          Thread.sleep(10000);
        }
        catch (Exception e) {}
        stat = getUpgradeStatus(5000, 5000, moduleName, 2);
      }
      
      if ((stat.getState() != '1') && (stat.getState() != '0')) {
        throw new LUException(new StringBuffer("cannot request status: state invalid: ").append(stat).toString());
      }
      
      try {
        
        this.ioHandler.clearInput();
        
        if (moduleName == null) {
          this.ioHandler.write(WNESPLoader.ESC_l_M, writeTimeout);
          
        }
        else {
          final byte[] cmd = new byte[WNESPLoader.ESC_l_M.length + 1 + moduleName.getBytes().length];
          System.arraycopy(WNESPLoader.ESC_l_M, 0, cmd, 0, WNESPLoader.ESC_l_M.length);
          cmd[WNESPLoader.ESC_l_M.length] = (byte)moduleName.getBytes().length;
          System.arraycopy(moduleName.getBytes(), 0, cmd, WNESPLoader.ESC_l_M.length + 1, moduleName.getBytes().length);
          this.ioHandler.write(cmd, writeTimeout);
        }
        
        // First read: only the 5-byte header is expected. len = low + high*256, so bytes 0x20 0x00
        // give 32. If several headers appear, the last one wins.
        byte[] ret = this.ioHandler.read(5, readTimeout);
        int len = -1;
        
        if (ret.length == 0) {
          throw new Exception("response missing");
        }
        
        if (ret.length >= 5) {
          for (int i = 0; i <= ret.length - 5; i++) {
            if (ret[i] == 0x1b && ret[i + 1] == 'l' && ret[i + 2] == 'M') {
              len = ((0xff & ret[i + 3]) + (0xff & ret[i + 4]) * 256);
            }
          }
        }
        
        // len stays -1 when no header was found, and a header with length 0 is also treated as no
        // answer; both go to the retry branch.
        if (len > 0) {
          
          // A second read of 5 + len bytes. It is scanned for the header again, and len is taken
          // from this buffer rather than the first one.
          ret = this.ioHandler.read(5 + len, readTimeout);
          
          for (int k = 0; k <= ret.length - 5; k++) {
            if (ret[k] == 0x1b && ret[k + 1] == 'l' && ret[k + 2] == 'M') {
              
              len = ((0xff & ret[k + 3]) + (0xff & ret[k + 4]) * 256);
              // The byte after the length gives the size of each record, and records start at k+6.
              // Example: len 32 and reclen 16 give two ModHeader entries, at k+6 and k+22. A
              // reclen of 0 makes the division throw ArithmeticException, which is wrapped like
              // any other failure.
              int reclen = 0xff & ret[k + 5];
              
              if (ret.length - k - 5 - len >= 0) {
                
                ModHeader[] res = new ModHeader[len / reclen];
                // The loop also stops when the buffer runs out, and any array slots not reached
                // stay null.
                for (int l = k + 6, r = 0; r < res.length && l + reclen <= ret.length; l += reclen, r++) {
                  res[r] = new ModHeader(ret, l, reclen);
                }
                
                log(new StringBuffer("getModuleHeader() SUCCESSFUL, returning ModHeader[").append(res.length).append("]"));
                for (int m = 0; m < res.length; m++) {
                  log(new StringBuffer("  >> ModHeader[").append(m).append("] = ").append(res[m]));
                }
                
                return res;
              }
            }
          }
        }
        
        if (retryCounter > 0) {
          try {
            Thread.sleep(100);
          }
          catch (Exception e) {}
          return getModuleHeader(writeTimeout, readTimeout, moduleName, retryCounter - 1);
        }
        
        throw new Exception(new StringBuffer("unexpected response: ").append(byteArray2String(ret)).toString());
        
      }
      catch (Exception e) {
        throw new Exception(new StringBuffer("getModuleHeader() failed: ").append(e.getMessage()).toString(), e);
      }
      
    }
    catch (Exception e) {
      log(new StringBuffer("getModuleHeader(...) failed: ").append(e.getMessage()), e);
      throw e;
    }
  }
  
  /**
   * Sends ESC l P and expects ESC l P, a two-byte length and ASCII "major.minor". For example,
   * "2.1" with length 3 returns {2, 1}. A silent device is treated as version 1.0 without
   * retrying.
   */
  public int[] getProtocolVersion(final int writeTimeout, final int readTimeout, final int retryCounter) throws IllegalArgumentException, Exception {
    try {
      log(new StringBuffer("getProtocolVersion(writeTimeout=").append(writeTimeout)
        .append(",readTimeout=").append(readTimeout)
        .append(",retryCounter=").append(retryCounter)
        .append(")"));
      
      try {
        this.ioHandler.clearInput();
        this.ioHandler.write(WNESPLoader.ESC_l_P, writeTimeout);
        byte[] ret = this.ioHandler.read(10, readTimeout);
        int len = -1;
        String str = null;
        
        if (ret.length == 0) {
          final int[] res = {1, 0};
          log("getProtocolVersion() SUCCESSFUL, returning 1.0 (no response)");
          return res;
        }
        
        if (ret.length >= 5) {
          for (int i = 0; i <= ret.length - 5; i++) {
            if (ret[i] == 0x1b && ret[i + 1] == 'l' && ret[i + 2] == 'P') {
              len = ((0xff & ret[i + 3]) + (0xff & ret[i + 4]) * 256);
              if (ret.length >= i + 5 + len) {
                str = new String(ret, i + 5, len);
                // Needs at least one character before the dot. A missing dot or a non-numeric part
                // falls through to the retry branch instead of failing at once.
                if (str.indexOf(".") > 0) {
                  final String major = str.substring(0, str.indexOf("."));
                  final String minor = str.substring(str.indexOf(".") + 1);
                  try {
                    final int[] res = {Integer.parseInt(major), Integer.parseInt(minor)};
                    log(new StringBuffer("getProtocolVersion() SUCCESSFUL, returning ").append(res[0]).append(".").append(res[1]));
                    return res;
                  }
                  catch (Exception e) {}
                }
              }
            }
          }
        }
        
        if (retryCounter > 0) {
          try {
            Thread.sleep(100);
          }
          catch (Exception e) {}
          return getProtocolVersion(writeTimeout, readTimeout, retryCounter - 1);
        }
        
        throw new Exception(new StringBuffer("unexpected response: ").append(byteArray2String(ret)).toString());
        
      }
      catch (Exception e) {
        throw new Exception(new StringBuffer("getProtocolVersion() failed: ").append(e.getMessage()).toString(), e);
      }
    }
    catch (Exception e) {
      log(new StringBuffer("getProtocolVersion(...) failed: ").append(e.getMessage()), e);
      throw e;
    }
  }
  
  /**
   * Fire-and-forget: sends ESC l Q and reads no reply, so callers wait on their own afterwards.
   */
  public void stopUpdateProcess(final int writeTimeout) throws Exception {
    try {
      log(new StringBuffer("stopUpdateProcess(writeTimeout=").append(writeTimeout).append(")"));
      ioHandler.write(WNESPLoader.ESC_l_Q, writeTimeout);
    }
    catch (Exception e) {
      log(new StringBuffer("stopUpdateProcess(...) failed: ").append(e.getMessage()), e);
      throw new Exception(new StringBuffer("stopUpdateProcess() failed: ").append(e.getMessage()).toString(), e);
    }
  }
  
  /**
   * Sends ESC l S, with the module name as in startUpgradeProcess, and accepts only the exact
   * reply ESC l S 2 0 followed by two payload bytes. These go to Status in reply order. Unlike
   * startUpgradeProcess, an empty reply here goes straight to the retry branch because the scan
   * loop never runs.
   */
  public Status getUpgradeStatus(final int writeTimeout, final int readTimeout, final String moduleName, final int retryCounter) throws IllegalArgumentException, Exception {
    try {
      log(new StringBuffer("getUpgradeStatus(writeTimeout=").append(writeTimeout)
        .append(",readTimeout=").append(readTimeout)
        .append(",moduleName=").append(moduleName)
        .append(",retryCounter=").append(retryCounter)
        .append(")"));
      
      if (moduleName != null && moduleName.length() > 255) {
        throw new IllegalArgumentException("illegal argument 'moduleName'");
      }
      
      try {
        this.ioHandler.clearInput();
        
        if (moduleName == null) {
          this.ioHandler.write(WNESPLoader.ESC_l_S, writeTimeout);
          
        }
        else {
          final byte[] cmd = new byte[WNESPLoader.ESC_l_S.length + 1 + moduleName.getBytes().length];
          System.arraycopy(WNESPLoader.ESC_l_S, 0, cmd, 0, WNESPLoader.ESC_l_S.length);
          cmd[WNESPLoader.ESC_l_S.length] = (byte)moduleName.getBytes().length;
          System.arraycopy(moduleName.getBytes(), 0, cmd, WNESPLoader.ESC_l_S.length + 1, moduleName.getBytes().length);
          this.ioHandler.write(cmd, writeTimeout);
        }
        
        byte[] ret = this.ioHandler.read(7, readTimeout);
        
        for (int i = 0; i <= ret.length - 7; i++) {
          if (ret[i] == 0x1b && ret[i + 1] == 'l' && ret[i + 2] == 'S' && ret[i + 3] == 2 && ret[i + 4] == 0) {
            
            final Status rv = new Status(ret[i + 5], ret[i + 6]);
            log(new StringBuffer("getUpgradeStatus(...) returns ").append(rv));
            return rv;
          }
        }
        
        if (retryCounter > 0) {
          try {
            Thread.sleep(100);
          }
          catch (Exception e) {}
          return getUpgradeStatus(writeTimeout, readTimeout, moduleName, retryCounter - 1);
        }
        
        throw new Exception(new StringBuffer("unexpected response: ").append(byteArray2String(ret)).toString());
        
      }
      catch (Exception e) {
        throw new Exception(new StringBuffer("getUpgradeStatus() failed: ").append(e.getMessage()).toString(), e);
      }
      
    }
    catch (Exception e) {
      log(new StringBuffer("getUpgradeStatus(...) failed: ").append(e.getMessage()), e);
      throw e;
    }
  }
  
  /**
   * Every file is checked for null before any I/O. Progress totals are summed from getDataLength,
   * while the bytes actually sent come from getFileDataExcludingSuffix, so the two may differ.
   */
  public void loadFiles(final DfuxFile[] files, final String moduleName) throws Exception {
    try {
      log(new StringBuffer("loadFiles(... moduleName=").append(moduleName).append(") called"));
      
      // Time in ms to wait after the stop command, on both the success and the failure path.
      int timewriteBootflags = 12000;
      
      Status stat;
      int totalLen = 0;
      int totalProcessed = 0;
      byte[] fileData;
      
      if (files == null) {
        throw new LUException("illegal argument: files==null");
      }
      
      if (files.length < 1) {
        throw new LUException("illegal argument: files.length==0");
      }
      
      for (int i = 0; i < files.length; i++) {
        log(new StringBuffer("  >> file[").append(i).append("] = ").append(files[i]));
        if (files[i] == null) {
          throw new LUException(new StringBuffer("illegal argument: files[").append(i).append("]==null").toString());
        }
        totalLen += files[i].getDataLength();
      }
      
      try {
        byte[] data = new byte[260];
        for (int i = 0; i < data.length; i++) {
          data[i] = 0;
        }
        this.ioHandler.write(data, 2000);
      }
      catch (Exception e) {
        throw new LUException("write failed", e);
      }
      
      // The version decides the start command's form: only a major version above 1 gets the module
      // name, otherwise the bare ESC l L is sent.
      final int[] protocolVersion = getProtocolVersion(2000, 3000, 2);
      
      try {
        for (int i = 0; i < files.length; i++) {
          
          stat = getUpgradeStatus(10000, 10000, moduleName, 2);
          // State '7' on entry makes the code stop, wait 10 s and query again before trying to
          // enter download mode.
          if ((stat.getState() == '7')) {
            stopUpdateProcess(2000);
            try {
              Thread.sleep(10000);
            }
            catch (Exception e) {}
            stat = getUpgradeStatus(5000, 5000, moduleName, 2);
          }
          
          if ((stat.getState() != '1')) {
            
            startUpgradeProcess(5000, 15000, (protocolVersion[0] > 1) ? moduleName : null, 2);
            stat = getUpgradeStatus(5000, 5000, moduleName, 2);
          }
          
          // Download starts only when the state byte is '1' and the status byte is '0'; any other
          // pair aborts via the catch below.
          if ((stat.getState() != '1')) {
            throw new LUException(new StringBuffer("switch to download mode failed: unexpected status: ").append(stat).toString());
          }
          
          if (stat.getStatus() != '0') {
            throw new LUException(new StringBuffer("switch to download mode failed: unexpected state: ").append(stat).toString());
          }
          
          fileData = files[i].getFileDataExcludingSuffix();
          
          // Read timeout for status polls, in ms: a tenth of the data length, with a floor of
          // 10000. A 250000-byte file gives 25000 ms; anything up to 100000 bytes gives 10000 ms.
          int waittm = fileData.length / 10;
          if (waittm < 10000) {
            waittm = 10000;
          }
          
          // sends the data in packages of at most 255 bytes, ending with an empty package
          int j = 0;
          sendLoop:
          while (j <= fileData.length) {
            
            handleProgressEvent(files[i].getFileName(), files[i].getDataLength(), j, totalLen, totalProcessed);
            
            // The chunk is min(255, remaining). When j equals the length it is empty, giving the
            // end package. For 600 bytes the packages are 255, 255, 90 and 0; for empty data only
            // the 0-length package is sent.
            byte[] wr = new byte[(fileData.length - j > 255) ? 255 : fileData.length - j];
            System.arraycopy(fileData, j, wr, 0, wr.length);
            sendDataPackage(2000, wr);
            // Each package has 60 s in total to be accepted, across all polls below.
            long timewait = System.currentTimeMillis() + 60000;
            
            while (true) {
              
              if (System.currentTimeMillis() > timewait) {
                throw new LUException("requesting status timed out");
              }
              
              try {
                stat = getUpgradeStatus(10000, waittm, moduleName, 2);
              }
              catch (Exception e) {
                throw new LUException(new StringBuffer("requesting status failed: ").append(e).toString());
              }
              
              
              if (stat.getStatus() != '0') {
                throw new LUException(new StringBuffer("requesting status failed: unexpected status ").append(stat).toString());
              }
              
              // States '2', '3', '5' and '6' mean keep polling: wait 50 ms and ask again without
              // resending the package.
              if ((stat.getState() == '3') ||
                  (stat.getState() == '2') ||
                  (stat.getState() == '5') ||
                  (stat.getState() == '6')) {
                try {
                  Thread.sleep(50);
                }
                catch (Exception e) {}
                continue;
              }
              
              // States '4', '1' and '7' accept the package. The loop advances j by the chunk size,
              // or leaves after the empty end package, where j is already at the data length.
              if ((stat.getState() == '4') ||
                  (stat.getState() == '1') ||
                  (stat.getState() == '7')) {
                if (j >= fileData.length) {
                  break sendLoop;
                }
                
                j += wr.length;
                // Counts only data bytes sent, so total progress is measured against the summed
                // getDataLength values.
                totalProcessed += wr.length;
                continue sendLoop;
              }
              
              throw new LUException(new StringBuffer("requesting status failed: unexpected state ").append(stat).toString());
            }
            
          }
          
          // Final event for this file, reporting it as fully processed.
          handleProgressEvent(files[i].getFileName(), files[i].getDataLength(), files[i].getDataLength(), totalLen, totalProcessed);
          
        }
        
      }
      catch (Exception e) {
        // On any failure the device is told to stop and given the boot-flag wait. Errors in this
        // cleanup are swallowed so the original exception is the one rethrown.
        try {
          stopUpdateProcess(2000);
          try {
            Thread.sleep(timewriteBootflags);
          }
          catch (Exception x) {}
        }
        catch (Exception x) {}
        
        throw e;
      }
      
      stopUpdateProcess(2000);
      try {
        Thread.sleep(timewriteBootflags);
      }
      catch (Exception x) {}
      
      // The result is unused, but if no valid status arrives in six attempts loadFiles fails after
      // the stop.
      getUpgradeStatus(1000, 1000, moduleName, 5);
      
      log("loadFiles(...) SUCCESSFUL");
      
    }
    catch (Exception e) {
      log(new StringBuffer("loadFiles(...) failed: ").append(e.getMessage()), e);
      throw e;
    }
  }
  
  private void handleProgressEvent(final String currentFileName, final long currentFileLen, final long currentFileProcessed, final long totalLen, final long totalProcessed) {
    // Progress in units of 1/10000, computed in long arithmetic so 10000 * processed cannot
    // overflow an int. For example, 300 of 600 bytes gives 5000. A zero length counts as complete
    // (10000).
    final int currentFileProgress = (currentFileLen > 0) ? (int)(10000 * currentFileProcessed / currentFileLen) : 10000;
    final int totalProgress = (totalLen > 0) ? (int)(10000 * totalProcessed / totalLen) : 10000;
    
    // The listener runs while this lock is held, so setProgressListener blocks until the callback
    // returns.
    synchronized (this.syncProgressListener) {
      if (this.listener != null) {
        this.listener.updateProgress(totalProgress, currentFileProgress, currentFileName);
      }
    }
  }
  
  /**
   * Passing null turns progress reporting off.
   */
  public void setProgressListener(IProgressListener listener) {
    synchronized (this.syncProgressListener) {
      this.listener = listener;
    }
  }
  
  /**
   * Formats bytes as unsigned decimals, each followed by a space. For example, {27, 108} becomes
   * "[27 108 ]", and null gives "null".
   */
  private static String byteArray2String(final byte[] ret) {
    
    if (ret == null) {
      return "null";
    }
    
    String res = "[";
    for (int i = 0; i < ret.length; i++) {
      res = new StringBuffer(res).append(0xff & ret[i]).append(" ").toString();
    }
    res = new StringBuffer(res).append("]").toString();
    
    return res;
  }
  
  /**
   * These log helpers just forward to the logger when one was given, so every caller may log
   * without checking for null.
   */
  private void log(final String msg) {
    if (this.logger != null) {
      this.logger.log(msg);
    }
  }
  
  private void log(final StringBuffer msg) {
    if (this.logger != null) {
      this.logger.log(msg);
    }
  }
  
  private void log(final StringBuffer msg, final Exception e) {
    if (this.logger != null) {
      this.logger.log(msg, e);
    }
  }
}
