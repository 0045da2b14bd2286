package com.wn.retail.firmwarehandling.dfux.serial;

import java.util.HashMap;
import java.util.Iterator;

/** A factory for creating Logger objects. */
public class LoggerFactory {

  /** The map. */
  private static HashMap map = new HashMap();

  /** The dummy. */
  private static LoggerFactory dummy = new LoggerFactory();

  /**
   * Private constructor.
   */
  private LoggerFactory() {
  }

  /**
   * Gets the logger for the given file, or a logger doing nothing if it cannot be initialized.
   *
   * @param filename the filename
   *
   * @return the logger for the file
   */
  public static ILogger getInstance(final String filename) {
    // Keeps one logger per filename. A logger whose init fails is not stored, so the next call for
    // that name builds a new one and rotates again.
    synchronized (map) {
      if (!map.containsKey(filename)) {
        ILogger logger = new LoadutilLogger(filename);
        if (logger.initLog()) {
          map.put(filename, logger);
        }
      }
      final ILogger logger = (ILogger) map.get(filename);
      if (logger != null) {
        return logger;
      }
    }
    // Fallback logger that ignores everything, so callers never receive null. A new instance is
    // returned on every failed lookup.
    return new ILogger() {

      public boolean initLog() {
        return true;
      }

      public void closeLog() {
      }

      public void log(final String message) {
      }

      public void log(final StringBuffer message) {
      }

      public void log(final Exception exception) {
      }

      public void log(final String summary, final Exception exception) {
      }

      public void log(final StringBuffer summary, final Exception exception) {
      }

    };
  }

  /**
   * Closes all loggers.
   */
  public void finalize() {
    System.out.println("FINALIZING....");
    // Runs only when a LoggerFactory instance is finalized; closes every logger in the shared
    // static map.
    Iterator entryIt = this.map.keySet().iterator();
    while (entryIt.hasNext()) {
      try {
        ILogger logger = (ILogger) this.map.get((String) entryIt.next());
        logger.closeLog();
      } catch (Exception e) {
      }
    }
  }

}
