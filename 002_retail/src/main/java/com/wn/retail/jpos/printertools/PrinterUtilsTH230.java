/*
 * Drives TH230 firmware jobs either from the GUI, which asks for ports and actions and calls
 * doCommand, or from the command line through auswertungCommands. Each job (module versions,
 * download, serial number) makes a fresh FWU device with device(), opens it, runs one operation,
 * closes it in finally and returns 0 or 1, reporting through outMessage. Serial settings are
 * stored per port in comPortParams and turned into FWU codes only when a device is made. Download
 * progress comes back through progressUpdateOccurred, shown in the progress card or, with no gui,
 * on the console.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.PanelDownloadProgress;
import com.wn.retail.awt.PanelFileSelector;
import com.wn.retail.awt.WeightGridLayoutS;
import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling2;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;
import com.wn.retail.firmwarehandling.FWUProgressUpdateListener;
import com.wn.retail.firmwarehandling.dfux.DFUXException;
import com.wn.retail.firmwarehandling.dfux.FWUDevicePrinterTH230;
import com.wn.retail.firmwarehandling.dfux.FWUDeviceTH230RS232;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory.RS232Params;

import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Loads firmware into the TH230 and reads its module versions, over a serial port
 * (FWUDeviceTH230RS232) or USB (FWUDevicePrinterTH230), and sets its serial number over a serial
 * port, either from the GUI or from command-line arguments.
 */
public class PrinterUtilsTH230 implements ILUDevice, FWUProgressUpdateListener {

    /** save all parameters of ports (defaults of FWUDeviceTH230RS232) */
    private RS232ParameterFactory comPortParams = new RS232ParameterFactory(115200, 8, 1, 1, 3);

    /**
     * Null in command-line use; outMessage and progressUpdateOccurred branch on it, and the panel
     * paths assume it is set.
     */
    private ILUGui gui = null;
    /**
     * Every message is logged through it, so it must not be null.
     */
    private ILogger logger = null;

    private PanelFileSelector fileSelectorPanel = null;
    private PanelDownloadProgress progressPanel = null;
    private Panel setSerialNumberPanel = null;
    /**
     * Made once and reused each time the serial number card is shown; the job thread reads its
     * text after ok is pressed.
     */
    private TextField txtFieldSerialNumber = new TextField();

    /** the module types both FWU devices read, and their file extensions */
    private static final int[] TYPES = { 0, 1, 2, 3, 7, 8, 9 };
    /**
     * Parallel to TYPES: the name at index i labels the version read for TYPES[i], so both arrays
     * must keep the same length.
     */
    private static final String[] TYPE_NAMES = { "FRM", "BTR", "SST", "PUT", "FNT", "FNE", "LVF" };

    /** LoadUtil parity codes (1 none, 2 odd, 3 even) as FWUHandling codes */
    private static final int[] FWU_PARITY = { 0, 12, 13, 10 };

    public PrinterUtilsTH230(ILUGui gui, ILogger logger, boolean expert, int verbose) {
        this.gui = gui;
        this.logger = logger;
    }

    public String getPrinterLibVersion() {
        return "LibVersion TH230 = 0.01";
    }

    public String[] getSupportedPorts(String devicename) {
        String[] comPorts = gui.getComPortList();
        // Adds USB after the gui's serial ports in a copy, e.g. COM1, COM2 becomes COM1, COM2,
        // USB.
        String[] ports = Arrays.copyOf(comPorts, comPorts.length + 1);
        ports[comPorts.length] = "USB";
        return ports;
    }

    public String[] getSupportedActions(String device, String port) {
        // Setting the serial number is offered only on serial ports, matching auswertungCommands,
        // which refuses it on USB.
        if ("USB".equals(port)) return new String[] { "get FW versions", "download" };
        return new String[] { "get FW versions", "download", "set serial number" };
    }

    public boolean getShowPortOptions(String devicename, String port) {
        return !"USB".equals(port);
    }

    public void setRS232Params(String port, RS232Params params) {
        // USB and null carry no serial settings: they are neither stored nor returned.
        if ((port == null) || port.equals("USB")) return;
        comPortParams.setRS232Params(port, params);
    }

    public RS232Params getRS232Params(String port) {
        if ((port == null) || port.equals("USB")) return null;
        return comPortParams.getRS232Params(port);
    }

    /**
     * An action not listed here is ignored.
     */
    public void doCommand(String action) {
        if (action.equals("get FW versions")) {
            getModuleVersions(gui.getSelectedPort());
        }
        else if (action.equals("download")) {
            showDownloadPanel();
        }
        else if (action.equals("set serial number")) {
            showSetSerialNumberPanel();
        }
    }

    public void buttonPressed(Button button) {}

    /**
     * The FWU device for the port, not yet opened; a serial one gets the port's settings.
     */
    private FWUHandling2 device(String port) throws FWUException {
        // Any name other than USB is treated as a serial port.
        if (port.equals("USB")) return new FWUDevicePrinterTH230();
        RS232Params p = comPortParams.getRS232Params(port);
        FWUDeviceTH230RS232 dev = new FWUDeviceTH230RS232();
        // Turns LoadUtil codes into FWU codes: e.g. -port:COM1(9600,E,8,2,X) stores parity 3, stop
        // bits 2, data bits 8 and flow 12, giving 9600, FWU_PARITY[3]=10, 17, 8-4=4 and 19; flow
        // code 3 gives 18 and one stop bit 15. A parity code outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        dev.setSerialParams(port, p.getBaudrate(), FWU_PARITY[p.getParity()],
                p.getStopbits() == 2 ? 17 : 15, p.getDatabits() - 4, p.getFlowcontrol() == 12 ? 19 : 18);
        return dev;
    }

    private static void close(FWUHandling2 dev) {
        // A failure while closing is swallowed so it cannot replace the job's own result or
        // message.
        try {
            if (dev != null) dev.close();
        } catch (Exception e) { }
    }

    private int getModuleVersions(String port) {
        outMessage("\n****** Get current Firmware versions TH230 ******\n");
        FWUHandling2 dev = null;
        try {
            dev = device(port);
            dev.open();
            StringBuffer versions = new StringBuffer("Currently loaded versions are:\n");
            for (int i = 0; i < TYPES.length; i++) {
                String version;
                try {
                    // Each module type is asked for separately so one missing module does not stop
                    // the list.
                    version = dev.getCurrentFWVersion(TYPES[i]);
                } catch (FWUException e) {
                    // a failed exchange (serial: the error state, USB: a DFUX error) is an error; else the module is missing
                    if (dev.getState() == 4 || e.getCause() instanceof DFUXException) throw e;
                    version = "not loaded";
                }
                versions.append("  >>").append(TYPE_NAMES[i]).append("  ").append(version).append("\n");
            }
            // The list is printed only after every type was read; an error rethrown above loses
            // the versions already read.
            outMessage(versions.toString());
        } catch (Exception e) {
            outMessage("ERROR: request current versions failed: " + e.getMessage() + "\n");
            // Any failure, also in making or opening the device, returns 1; finally still closes
            // whatever was made.
            return 1;
        } finally {
            close(dev);
        }
        return 0;
    }

    private int downLoad(String port, Vector files) {
        outMessage("\n****** Download Firmware into TH230 ******\n");
        FWUHandling2 dev = null;
        try {
            dev = device(port);
            // The Vector must hold Strings; any other element makes toArray throw, which is
            // reported as a failed download.
            String[] names = (String[]) files.toArray(new String[files.size()]);
            int[] types = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                // File types are resolved before the device is opened, so an unknown file fails
                // the download without opening the port.
                types[i] = dev.getFirmwareFileType(names[i]);
            }
            // The listener is added before loadFirmware so its progress reaches
            // progressUpdateOccurred.
            dev.addFWUProgressUpdateListener(this);
            dev.open();
            dev.loadFirmware(types, names);
        } catch (Exception e) {
            outMessage("\nERROR: download failed: " + e.getMessage() + "\n");
            return 1;
        } finally {
            close(dev);
        }
        // Printed only when no exception occurred, after the device is closed.
        outMessage("  Download successful\n");
        return 0;
    }

    private int setSerialNumber(String port, String serialNumber) {
        outMessage("\n****** Set serial number TH230 ******\n");
        FWUHandling2 dev = null;
        try {
            dev = device(port);
            dev.open();
            dev.setSerialNumber(serialNumber);
        } catch (Exception e) {
            outMessage("ERROR: set serial number failed: " + e.getMessage() + "\n");
            return 1;
        } finally {
            close(dev);
        }
        outMessage("  serial number set to " + serialNumber + "\n");
        return 0;
    }

    /**
     * Without a gui the overall progress is printed as a percentage on one console line.
     */
    public void progressUpdateOccurred(FWUProgressUpdateEvent event) {
        // progressPanel is made in the Next handler of the download card before the download
        // thread starts, which this branch relies on.
        if (gui != null) {
            progressPanel.update(event.getWholeProgress(), event.getCurrentProgress(),
                    event.getCurrentFWFile().getName());
        }
        else {
            // Whole progress counts hundredths of a percent: 4550 prints 45%, and 10000 prints
            // 100% and ends the line; the carriage return rewrites the same console line each
            // time.
            outMessage("\r  processed " + event.getWholeProgress() / 100 + "%"
                    + (event.getWholeProgress() >= 10000 ? "\n" : ""));
        }
    }

    private void showDownloadPanel() {
        // The file selector card is built once; later calls only clear and show it.
        if (fileSelectorPanel == null) {
            fileSelectorPanel = new PanelFileSelector(gui.getFatherFrame(), "choose files for download:");
            // a file is valid when the FWU device of the chosen port knows its type
            fileSelectorPanel.setFileValidator(new IFileValidator() {
                public boolean isValid(String fileName) {
                    try {
                        // A fresh, unopened device for the currently selected port judges each
                        // file; any exception, such as an unknown type, marks it invalid.
                        device(gui.getSelectedPort()).getFirmwareFileType(fileName);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            });
            fileSelectorPanel.setFileFilter(new String[] { "frm", "sst", "put", "fnt", "fne", "lvf" },
                    "loadable firmware modules (*.FRM, *.SST, *.PUT, *.FNT, *.FNE, *.LVF)");
            fileSelectorPanel.setLastDirectory("." + File.separator);
            fileSelectorPanel.setActionListenerNext(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The progress card is made on the first download and reset for each one.
                    if (progressPanel == null) {
                        progressPanel = new PanelDownloadProgress();
                        gui.addCardOben("TH230_download_progress", progressPanel);
                    }
                    progressPanel.reset();
                    gui.showMain();
                    gui.setCloseButtonEnable(false);
                    gui.showCardOben("TH230_download_progress");
                    // The download runs on its own thread so the event thread is not blocked while
                    // the firmware loads; it returns to the main card whatever the result.
                    new Thread() {
                        public void run() {
                            downLoad(gui.getSelectedPort(), fileSelectorPanel.getFiles());
                            gui.showMain();
                        }
                    }.start();
                }
            });
            fileSelectorPanel.setActionListenerCancel(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gui.showMain();
                }
            });
            gui.addCardMain("TH230_download", fileSelectorPanel);
        }
        gui.setCloseButtonEnable(false);
        fileSelectorPanel.clear();
        gui.showCardMain("TH230_download");
    }

    private void showSetSerialNumberPanel() {
        // The returned card is kept so it is built only on the first call.
        setSerialNumberPanel = showInputCard(gui, setSerialNumberPanel, "TH230_setSerialNumber",
                new String[] { "serial number (1 to 10 characters):" }, new TextField[] { txtFieldSerialNumber },
                new Runnable() {
                    public void run() {
                        // The text is read when the job runs on its own thread, after ok was
                        // pressed, and passed on as it stands.
                        setSerialNumber(gui.getSelectedPort(), txtFieldSerialNumber.getText());
                    }
                });
    }

    /**
     * Shows the upper card of labelled text fields with cancel and ok, built on first use; ok goes
     * back to the main card and runs the job on its own thread. Returns the card.
     */
    static Panel showInputCard(final ILUGui gui, Panel card, String cardName, String[] labels,
            TextField[] fields, final Runnable job) {
        // Only the first call builds the card; later calls with that card just show it, so labels,
        // fields and job given later have no effect.
        if (card == null) {
            card = new Panel(new WeightGridLayoutS(7, 7));
            for (int i = 0; i < labels.length; i++) {
                // Label and field share row i and the buttons sit from row 5, so more than five
                // labels would overlap them; fields needs an entry for each label.
                card.add(new Label(labels[i]), "x=0  y=" + i + "  xs=3  ys=1  ia=1");
                card.add(fields[i], "x=3  y=" + i + "  xs=4  ys=1  ia=1");
            }
            Button buttonCancel = new Button(" cancel ");
            final Button buttonOk = new Button(" ok ");
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    gui.showMain();
                    // Both buttons return to the main card; only ok starts the job, on a new
                    // thread so the event thread is not blocked.
                    if (e.getSource() == buttonOk) new Thread(job).start();
                }
            };
            buttonCancel.addActionListener(listener);
            buttonOk.addActionListener(listener);
            card.add(buttonCancel, "x=0  y=5  xs=3  ys=2  ia=1");
            card.add(buttonOk, "x=4  y=5  xs=3  ys=2  ia=1");
            gui.addCardOben(cardName, card);
        }
        gui.setCloseButtonEnable(false);
        gui.showCardOben(cardName);
        return card;
    }

    private void outMessage(String message) {
        outMessage(gui, logger, message);
    }

    /**
     * logger must be non-null. Without a gui, as in command-line use, the message goes to
     * standard output.
     */
    static void outMessage(ILUGui gui, ILogger logger, String message) {
        // Logged first, then shown in the gui or printed; print adds no line break, so each
        // message carries its own, which lets progress lines use a carriage return.
        logger.log(message);
        if (gui != null) gui.appendMessage(message);
        else             System.out.print(message);
    }

    /**
     * Answers -? / -help and -version; returns 0 when it did, else -1.
     */
    static int helpOrVersion(String arg, ILUDevice device, ILUGui gui, ILogger logger) {
        // arg must not be null.
        if (arg.equals("-?") || arg.equals("-help")) {
            outMessage(gui, logger, "\nsee doc/Loadutil.html !\n");
            return 0;
        }
        if (arg.equals("-version")) {
            outMessage(gui, logger, "\n" + device.getPrinterLibVersion() + "\n\n");
            return 0;
        }
        return -1;
    }

    /**
     * -port:USB or -port:NAME(baudrate,parity N/O/E,databits,stopbits,flowcontrol D/X), then
     * -command:getModuleVersions, -command:download(f1,...) and -command:setSerialNumber(sn)
     * (serial only), carried out in the order given; returns 0, or 1 at the first error.
     */
    public int auswertungCommands(String[] args, int idx, String workingDir) {
        String port;
        try {
            // A missing args[idx] throws ArrayIndexOutOfBoundsException, caught below as a syntax
            // error.
            if (helpOrVersion(args[idx], this, gui, logger) == 0) return 0;
            if (!args[idx].startsWith("-port:")) {
                outMessage("Error in commandline: \"-port:...\" expected\n");
                return 1;
            }
            // Strips the six characters of -port:.
            port = args[idx].substring(6);
            if (!port.equals("USB")) {
                // For COM1(9600,E,8,2,X) the text between the parentheses splits into 9600, E, 8,
                // 2, X and the port becomes COM1; without a parenthesis the substring below throws
                // and the catch reports a syntax error.
                String[] p = port.substring(port.indexOf('(') + 1, port.length() - 1).split(",");
                port = port.substring(0, port.indexOf('('));
                if (p.length != 5 || "NOE".indexOf(p[1]) < 0) throw new Exception();
                // Fields map as baud, parity N/O/E to 1/2/3, data bits, stop bits and flow; only X
                // gives flow 12, any other letter gives 3. Number parse errors land in the catch.
                setRS232Params(port, new RS232Params(Integer.parseInt(p[0]), Integer.parseInt(p[2]),
                        "NOE".indexOf(p[1]) + 1, Integer.parseInt(p[3]), p[4].equals("X") ? 12 : 3));
            }
        } catch (Exception e) {
            outMessage("Error in commandline: syntax error / arguments missing (-version / -? / -help / -port)\n");
            return 1;
        }

        for (int i = idx + 1; i < args.length; i++) {
            // An argument without the -command: prefix yields an empty command and is rejected as
            // unknown.
            String cmd = args[i].startsWith("-command:") ? args[i].substring(9) : "";
            int rc;
            if (cmd.equals("getModuleVersions")) {
                rc = getModuleVersions(port);
            }
            else if (cmd.startsWith("download(") && cmd.endsWith(")") && cmd.length() > 10) {
                // download(a.frm,b.sst) yields the two file names a.frm and b.sst.
                rc = downLoad(port, new Vector(Arrays.asList(cmd.substring(9, cmd.length() - 1).split(","))));
            }
            else if (cmd.startsWith("setSerialNumber(") && cmd.endsWith(")") && !port.equals("USB")) {
                rc = setSerialNumber(port, cmd.substring(16, cmd.length() - 1));
            }
            else {
                outMessage("Error in commandline: got unknown command\n");
                return 1;
            }
            // Stops at the first failing command; the commands before it have already run.
            if (rc != 0) return rc;
        }
        // With no command after the port this returns 0 having done nothing.
        return 0;
    }

    public String[] getSupportedBaudrates() {
        return new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" };
    }

    public String[] getSupportedDatabits() {
        // device() sends data bits minus 4, so 7 and 8 go out as 3 and 4.
        return new String[] { "7", "8" };
    }

    public String[] getSupportedStopbits() {
        return new String[] { "1", "2" };
    }

    public String[] getSupportedParities() {
        return new String[] { "none", "odd", "even" };
    }

    public String[] getSupportedHandshakes() {
        return new String[] { "hardware", "Xon / Xoff" };
    }
}
