/*
 * Searches a LAN address range for TH230 printers with TH230LANFinder, reached either from the GUI
 * action "search printers" or from a -command:search argument. doCommand shows an input card whose
 * Runnable reads the three text fields; auswertungCommands parses the argument text instead. Both
 * paths end in search, which counts the devices its listener reports and sends every message
 * through PrinterUtilsTH230.outMessage to the GUI and logger. The serial-port methods return null
 * or empty arrays, because LAN is the only port offered.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory.RS232Params;
import com.wn.retail.jpos17.dcal.TH230LANFinder;

import java.awt.Button;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Finds TH230 printers on the LAN with TH230LANFinder over an address range (and optional MAC),
 * either from the GUI or from command-line arguments, and lists each printer found.
 */
public class PrinterUtilsTH230LAN implements ILUDevice {

    /**
     * Given at construction; every message and the search card go through these two.
     */
    private ILUGui gui = null;
    private ILogger logger = null;

    /**
     * Holds the card showInputCard returned last and is handed back to it on the next call; null
     * until the first search action.
     */
    private Panel searchPanel = null;
    /**
     * The three fields are created once per device, so what the user typed is still there when the
     * card is shown again.
     */
    private TextField txtFieldFirst = new TextField();
    private TextField txtFieldLast = new TextField();
    private TextField txtFieldMAC = new TextField();

    public PrinterUtilsTH230LAN(ILUGui gui, ILogger logger, boolean expert, int verbose) {
        this.gui = gui;
        this.logger = logger;
    }

    public String getPrinterLibVersion() {
        return "LibVersion TH230 LAN = 0.01";
    }

    public String[] getSupportedPorts(String devicename) {
        // Only "LAN" is offered, which is why the RS232 methods below have nothing to report.
        return new String[] { "LAN" };
    }

    public String[] getSupportedActions(String device, String port) {
        return new String[] { "search printers" };
    }

    public boolean getShowPortOptions(String devicename, String port) {
        return false;
    }

    /** A LAN port has no serial settings. */
    public void setRS232Params(String port, RS232Params params) {}

    /**
     * There are no serial parameters for a LAN port, so callers get null here.
     */
    public RS232Params getRS232Params(String port) {
        return null;
    }

    public void doCommand(String action) {
        // Only the action listed by getSupportedActions is handled; any other action string is
        // ignored without a message.
        if (action.equals("search printers")) {
            showSearchPanel();
        }
    }

    /**
     * The search card's action is the Runnable given to showInputCard, so no button is handled
     * here.
     */
    public void buttonPressed(Button button) {}

    /**
     * Lists each printer found from first to last (and with the MAC, if not null); returns 0, or 1
     * on bad input.
     */
    private int search(String first, String last, String mac) {
        outMessage("\n****** Search TH230 printers on the LAN ******\n");
        // A one-element array lets the anonymous listener below increment the count, since a
        // captured local must be effectively final.
        final int[] found = { 0 };
        try {
            // Any exception thrown while building or running the finder is reported below and
            // makes the result 1; no total is printed then.
            TH230LANFinder finder = new TH230LANFinder(mac, first, last, 200);
            finder.setSearchListener(new TH230LANFinder.TH230SearchListener() {
                public void newIPAddressIsChecked(String ipAddress) {}

                public void newTH230LANFound(TH230LANFinder.DeviceInfo di) {
                    found[0]++;
                    outMessage("  " + di.getIPAddress() + "  " + di.getMACAddress() + "  " + di.getName()
                            + "  " + di.getDescription() + "\n");
                }
            });
            // The total below is printed after startSearch2 returns, so it counts only the devices
            // reported by then.
            finder.startSearch2();
        } catch (Exception e) {
            outMessage("ERROR: search failed: " + e.getMessage() + "\n");
            return 1;
        }
        // Zero hits still prints "0 printer(s) found" and returns 0.
        outMessage(found[0] + " printer(s) found\n");
        return 0;
    }

    private void showSearchPanel() {
        searchPanel = PrinterUtilsTH230.showInputCard(gui, searchPanel, "TH230LAN_search",
                new String[] { "first IP address:", "last IP address:", "MAC (optional, XX-XX-XX-XX-XX-XX):" },
                new TextField[] { txtFieldFirst, txtFieldLast, txtFieldMAC }, new Runnable() {
                    public void run() {
                        // An empty MAC field becomes null, the same value the command line passes
                        // when the third argument is missing.
                        String mac = txtFieldMAC.getText().trim();
                        // The GUI path ignores the return code of search; only its messages reach
                        // the user.
                        search(txtFieldFirst.getText().trim(), txtFieldLast.getText().trim(),
                                mac.length() == 0 ? null : mac);
                    }
                });
    }

    private void outMessage(String message) {
        PrinterUtilsTH230.outMessage(gui, logger, message);
    }

    /**
     * -command:search(first,last[,mac]); returns 0, or 1 on a syntax error or bad input.
     */
    public int auswertungCommands(String[] args, int idx, String workingDir) {
        try {
            // When helpOrVersion returns 0, the argument has been handled and 0 is returned
            // without a search.
            if (PrinterUtilsTH230.helpOrVersion(args[idx], this, gui, logger) == 0) return 0;
            String[] a = args[idx].substring("-command:search(".length(), args[idx].length() - 1).split(",");
            // The prefix and the ")" are checked only after the cut, because the cut uses their
            // lengths, not their text; two or three parts are allowed.
            if (!args[idx].startsWith("-command:search(") || !args[idx].endsWith(")") || a.length < 2 || a.length > 3) {
                throw new Exception();
            }
            // The third part, when present, is the MAC; otherwise null is passed, as the GUI does
            // for an empty field.
            return search(a[0], a[1], a.length > 2 ? a[2] : null);
        } catch (Exception e) {
            // Every parse failure and every exception ends here with the usage text and return
            // code 1.
            outMessage("Error in commandline: \"-command:search(first,last[,mac])\" expected\n");
            return 1;
        }
    }

    /**
     * Empty arrays, like the four methods below, since a LAN port has no serial settings to
     * choose.
     */
    public String[] getSupportedBaudrates() {
        return new String[0];
    }

    public String[] getSupportedDatabits() {
        return new String[0];
    }

    public String[] getSupportedStopbits() {
        return new String[0];
    }

    public String[] getSupportedParities() {
        return new String[0];
    }

    public String[] getSupportedHandshakes() {
        return new String[0];
    }
}
