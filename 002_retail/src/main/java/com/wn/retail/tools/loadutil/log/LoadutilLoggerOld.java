/*
 * Writes a text log to a file and rotates earlier copies of it each time the log is initialized.
 * initLog must run first because it opens the stream. Before that, or after a failed init, the
 * stream is null and every write is silently dropped. All output goes through one synchronized
 * writer. Write errors are swallowed and only echoed to the console when debug is set.
 */
package com.wn.retail.tools.loadutil.log;

import com.wn.retail.firmwarehandling.dfux.serial.ILogger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;

public class LoadutilLoggerOld implements ILogger {
    /**
     * The rotation keeps the base file plus suffixes .1 to .19, so twenty files in all. Whatever
     * sits at .19 is deleted on the next rotation.
     */
    private static final int MAX_FILES = 20;
    private FileOutputStream fos;
    private String filename;
    private boolean debug;

    public LoadutilLoggerOld(final String filenameParameter) {
        filename = null;
        fos = null;
        filename = filenameParameter;
        debug = false;
    }

    public LoadutilLoggerOld(final String filenameParameter, final boolean debugParameter) {
        filename = null;
        fos = null;
        filename = filenameParameter;
        debug = debugParameter;
    }

    @Override
    public boolean initLog() {
        // rotate old logs: the oldest one is dropped, the others move up by one index
        try {
            // The loop walks from the highest index down so each target name is freed before
            // something is renamed onto it. For example, .18 becomes .19 only after the old .19
            // was deleted. Index 0 is the base name with no suffix.
            for (int i = MAX_FILES - 1; i >= 0; --i) {
                final File f = new File(filename + ((i == 0) ? "" : ("." + i)));
                if (f.exists()) {
                    if (i == MAX_FILES - 1) {
                        f.delete();
                    }
                    else {
                        f.renameTo(new File(filename + "." + (i + 1)));
                    }
                }
            }
        }
        catch (Exception e) {
            if (debug) {
                System.out.println("Log: Exception during log rotate: " + e.getMessage());
                e.printStackTrace();
            }
        }
        try {
            final File f2 = new File(filename);
            final File d = f2.getParentFile();
            if (d != null && !d.exists()) {
                d.mkdirs();
            }
            // This creates the file, or truncates it if renaming the previous base file failed.
            // renameTo reports failure by return value, not by exception.
            fos = new FileOutputStream(f2);
            // The banner lines carry no timestamp prefix; the creation time is printed in the
            // middle line instead.
            writeLog("*************************************************************", false);
            writeLog("  Loadutil log created at " + DateFormat.getDateTimeInstance().format(new Date()), false);
            writeLog("*************************************************************", false);
            return true;
        }
        catch (Exception e2) {
            try {
                // The stream may still be null here, and any failure from closing it is ignored.
                fos.close();
            }
            catch (Exception ex) {}
            fos = null;
            if (debug) {
                System.out.println("Log: Exception during log init: " + e2.getMessage());
                e2.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public void closeLog() {
        // This assumes initLog succeeded. With a null stream the flush and close throw
        // NullPointerException, which the empty catches absorb.
        writeLog("finalizing...", true);
        try {
            fos.flush();
        }
        catch (Exception ex) {}
        try {
            fos.close();
        }
        catch (Exception ex2) {}
    }

    public void log(final String line) {
        writeLog(line, true);
    }

    @Override
    public void log(final Exception xyz) {
        final StringBuffer sb = new StringBuffer();
        sb.append("Exception occurred:\n");
        Throwable e = xyz;
        // This follows the cause chain to its end, prefixing every entry after the first with
        // "Caused by: " and indenting each stack frame. The whole trace becomes a single
        // timestamped record.
        for (int count = 0; e != null; e = e.getCause(), ++count) {
            if (count != 0) {
                sb.append("Caused by: ");
            }
            sb.append(e.toString());
            sb.append("\n");
            final StackTraceElement[] ste_arr = e.getStackTrace();
            for (int ii = 0; ii < ste_arr.length; ++ii) {
                sb.append("         ");
                sb.append(ste_arr[ii].toString());
                sb.append("\n");
            }
        }
        writeLog(sb.toString(), true);
    }

    /**
     * Synchronization keeps lines from concurrent callers from interleaving in the file. getBytes
     * uses the platform default charset.
     */
    private synchronized void writeLog(final String line, final boolean addDate) {
        if (fos != null) {
            try {
                if (addDate) {
                    final String date = DateFormat.getDateTimeInstance().format(new Date());
                    fos.write((date + ": " + line + "\n").getBytes());
                }
                else {
                    fos.write((line + "\n").getBytes());
                }
            }
            catch (Exception e) {
                if (debug) {
                    System.out.println("Log: write failed: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void log(final StringBuffer line) {
        this.log(line.toString());
    }

    @Override
    public void log(final String s, final Exception e) {
        this.log(s);
        this.log(e);
    }

    @Override
    public void log(final StringBuffer sb, final Exception e) {
        this.log(sb.toString());
        this.log(e);
    }
}
