package com.wn.retail.firmwarehandling.dfux.serial;

/**
 * Interface for receiving logging/info messages from the loader.
 */
public interface ILogger {
  /**
   * Initialize log if necessary.
   * 
   * @return <code>true</code> for successful initialization, <code>false</code> 
   *    for failed initialization
   */
  boolean initLog();
  /**
   * Close log if necessary.
   * 
   */
  void closeLog();
  /**
   * Log a String
   * 
   * @param s the String to be logged.
   * 
   */ 
  void log(String s);
  /**
   * Log a StringBuffer
   * 
   * @param sb the StringBuffer to be logged.
   * 
   */ 
  void log(StringBuffer sb);
  /**
   * Log a Exception
   * 
   * @param e the Exception to be logged.
   * 
   */ 
  void log(Exception e);
  /**
   * Log a String with Exception
   * 
   * @param s the message to be logged associated with an Exception.
   * @param e the Exception
   * 
   */ 
  void log(String s, Exception e);
  /**
   * Log a StringBuffer with Exception
   * 
   * @param sb the message to be logged associated with an Exception.
   * @param e the Exception
   * 
   */ 
  void log(StringBuffer sb, Exception e);
}
