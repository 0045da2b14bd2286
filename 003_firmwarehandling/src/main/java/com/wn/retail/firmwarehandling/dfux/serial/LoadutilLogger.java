package com.wn.retail.firmwarehandling.dfux.serial;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Logger writing into a rotated log file. */
public class LoadutilLogger implements ILogger {

  /** The file max count. */
  private static final int MAX_FILES = 20;

  /** The filename. */
  private String filename = null;

  /** The FileOutputStream. */
  private FileOutputStream fos = null;

  /** The sync fos. */
  private static Object syncFos = new Object();

  /** The debug. */
  private boolean debug = false;

  /**
   * Creates a new LoadutilLogger object.
   *
   * @param filename the filename
   */
  public LoadutilLogger(final String filename) {
    this.filename = filename;
    this.debug = false;
  }

  /**
   * Initialize logger.
   *
   * @return true, if successful
   */
  @Override
  public boolean initLog() {
    // Returns at once when the stream is already open, so a repeated call never rotates the files
    // a second time.
    synchronized (syncFos) {
      if (fos != null) {
        return true;
      }
    }
    try {
      File f = null;
      // Rotates from the highest index down so each rename targets a name already freed. With
      // MAX_FILES 20, name.19 is deleted, name.18 becomes name.19, and so on until name becomes
      // name.1, leaving at most 20 files.
      for (int i = MAX_FILES - 1; i >= 0; i--) {
        // Index 0 is the base filename itself, with no numeric suffix.
        f = new File(filename + (i == 0 ? "" : "." + i));
        if (f.exists()) {
          if (i == (MAX_FILES - 1)) {
            // delete last log file
            f.delete();
          } else {
            // rename current file
            f.renameTo(new File(filename + "." + (i + 1)));
          }
        }
      }
    } catch (Exception e) {
      // Rotation failures are reported only in debug mode; opening the new log still goes ahead.
      if (this.debug) {
        System.out.println("Log: Exception during log rotate: " + e.getMessage());
        e.printStackTrace();
      }
    }
    try {
      File f = new File(filename);
      // create the directory if not existing
      if (f.getParent() != null) {
        File d = new File(f.getParent());
        if (!d.exists()) {
          d.mkdirs();
        }
      }
      // Opens without append mode; after the rotation the base name is normally free, so each init
      // starts a new file.
      this.fos = new FileOutputStream(f);
      // Banner lines carry no timestamp prefix.
      writeLog("*************************************************************", false);
      writeLog("  Loadutil log created at "
          + DateFormat.getDateTimeInstance().format(new Date()), false);
      writeLog("*************************************************************", false);
      return true;
    } catch (Exception e) {
      // fos may still be null here when opening failed; the resulting exception is swallowed.
      try {
        this.fos.close();
      } catch (Exception e2) {
        // do nothing
      }
      // A null stream makes writeLog drop all output and lets a later initLog try again.
      this.fos = null;
      if (debug) {
        System.out.println("Log: Exception during log init: " + e.getMessage());
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Closes this logger.
   */
  public void closeLog() {
    try {
      this.fos.close();
    } catch (Exception e) {
    }
    this.fos = null;
  }

  /**
   * Logs a message into this logger.
   *
   * @param message the message to log
   */
  public void log(final String message) {
    writeLog(message, true);
  }

  /**
   * Logs an exception into this logger.
   *
   * @param exception the exception
   */
  public void log(final Exception exception) {
    StringBuffer trace = new StringBuffer();
    trace.append("Exception occurred:\n");

    // Cause 0 is the logged exception itself; each deeper cause is prefixed with "Caused by: ".
    // The walk stops when getCause returns null.
    int causeNumber = 0;
    Throwable cause = exception;
    while (cause != null) {
      StackTraceElement[] stackTraceElems = null;
      if (causeNumber == 0) {
        stackTraceElems = cause.getStackTrace();
      } else {
        trace.append("Caused by: ");
        stackTraceElems = cause.getStackTrace();
      }
      trace.append(cause.toString());
      trace.append("\n");
      for (int i = 0; i < stackTraceElems.length; i++) {
        trace.append("         ");
        trace.append(stackTraceElems[i].toString());
        trace.append("\n");
      }
      cause = cause.getCause();
      causeNumber++;
    }
    // The whole chain is one entry, so only its first line gets a timestamp.
    writeLog(trace.toString(), true);

  }

  /**
   * Logs an exception into this logger.
   *
   * @param summary the summary message
   * @param exception the exception
   */
  public void log(final String summary, final Exception exception) {
    // Summary and exception become two entries, each with its own timestamp.
    log(summary);
    log(exception);
  }

  /**
   * Writes the message to the logger.
   *
   * @param line the log message
   * @param timestamp the flag if message shall be prepend with the timestamp
   */
  private synchronized void writeLog(final String line, final boolean timestamp) {
    // Messages are silently dropped while the stream is not open.
    if (this.fos != null) {
      try {
        // writing
        if (timestamp) {
          // Timestamp has millisecond precision and is followed by ": ".
          final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
          final StringBuffer tmp = new StringBuffer(dateFormatter.format(new Date()));
          tmp.append(": ");
          tmp.append(line);
          tmp.append("\n");
          // getBytes uses the platform default charset.
          this.fos.write(tmp.toString().getBytes());
        } else {
          this.fos.write((line + "\n").getBytes());
        }
      } catch (final Exception e) {
        if (debug) {
          System.out.println("Log: write failed: " + e.getMessage());
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Logs a message into this logger.
   *
   * @param message the message
   */
  public void log(final StringBuffer message) {
    log(message.toString());
  }

  /**
   * Logs an exception into this logger.
   *
   * @param summary the summary message
   * @param exception the exception
   */
  public void log(final StringBuffer summary, final Exception exception) {
    log(summary.toString());
    log(exception);
  }

}
