/*
 * Builds a window for choosing a serial port, a printer type and an action, and runs the chosen
 * action on a background thread while the device writes progress into a message area. When started
 * with a -printer argument it runs the device's commands from the command line and exits without
 * building any window. main first sets the static flags (OS, logger, expert, verbose level,
 * working directory); the constructor hands these to the device factory, so they must be set
 * before the object is created. build then fills the choices, restores saved selections and fires
 * itemStateChanged so that the port, action and option choices follow the selected printer. On
 * exit the selections and window size are written to two files in the working directory, and they
 * are read back at the next start.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.firmwarehandling.dfux.serial.LoggerFactory;
import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * graphical user interface LoadUtil
 */
public class PrinterUtilsGUI extends Applet implements ActionListener,
		ItemListener, PrinterUtilsConsts, ILUGui {
	
	private static final long serialVersionUID = -1174037954220728467L;
	/**
	 * Shown in the frame title and in the help text.
	 */
	private static String VERSION = "2.29";
	/**
	 * Top-level window that holds this applet as its centre component; it also serves as the
	 * parent of the save dialog.
	 */
	private Frame fatherFrame = new Frame("LoadUtil, "
			+ PrinterUtilsGUI.VERSION);
	private TextArea textAreaMessage = new TextArea();

	/** card layout of the whole applet: main and options card */
	private CardLayout theCard = new CardLayout();
	/** card layout of the upper panel */
	private CardLayout theCardNorth = new CardLayout();

	/**
	 * The port and action lists depend on the selected printer and are rebuilt by itemStateChanged
	 * whenever it changes.
	 */
	private Choice choiceComport = new Choice();
	private Choice choicePrinter = new Choice();
	private Choice choiceAction = new Choice();
	/**
	 * Option choices; fillOptionChoices rebuilds their items from the selected device and selects
	 * the values stored for the selected port.
	 */
	private Choice //
			choiceBaudrate = new Choice(), choiceStopbits = new Choice(), //
			choiceDatabits = new Choice(), choiceParity = new Choice(), //
			choiceFlowControl = new Choice();

	private Button buttonOptions = new Button("Parameter");
	private Button buttonClearText = new Button("Clear message box");
	private Button buttonSaveText = new Button("Save message box");
	private Button buttonExecute = new Button("Execute");
	private Button buttonQuit = new Button("Exit");
	private Button buttonOptionsCancel = new Button("Cancel");
	private Button buttonOptionsOk = new Button("OK");

	/** Panel for upper components */
	private Panel panelOben = new Panel();
	/** main panel (the applet itself) */
	private Panel panelMain = null;
	/**
	 * Comma-separated file written by merkeSettings and read by gemerkteWerteSetzen; it is
	 * separate from lu.properties, which holds the marker-delimited properties.
	 */
	private static String SETTING_FILENAME = "loadutil.properties";
	private static String SETTING_DELIMITER = ",";

	/** unique identifier for start of lu property */
	private static String PROPSTARTID = "startProp";
	/** unique identifier for end of lu property */
	private static String PROPENDID = "endProp";

	/**
	 * Set by main from os.name; build uses it to choose between Windows and Linux port names.
	 */
	private static boolean isWindows = false;
	private static boolean expert = false;

	/**
	 * When noComCheck is false, build opens each candidate port and lists only those that open.
	 * When windowCloseButtonAktiv is false, closing the window returns to the main card instead of
	 * exiting.
	 */
	private static boolean //
	noComCheck = true, windowCloseButtonAktiv = true;
	/**
	 * Set from -verbose:0 to -verbose:3; any other level stops the program with exit code 1.
	 */
	private static int verboseLevel = 0;
	/**
	 * Prefix for every settings and saved file; main makes it end with the path separator, so file
	 * names can simply be concatenated onto it.
	 */
	private static String workingDir = null;
	private LUDeviceFactory deviceFactory = null;

	/** true, when the options button was active before execution */
	private boolean optionsenabled = false;

	/**
	 * Created in main for the detected OS before any object is built, and closed on exit.
	 */
	private static ILogger logger = null;
	/**
	 * When non-null, build uses it in place of the default port prefix on both systems.
	 */
	private static String comPortBaseName = null;

	/**
	 * Reads the static logger, expert and verbose values at construction, so main must have set
	 * them before it creates the object.
	 */
	private PrinterUtilsGUI() {
		deviceFactory = new LUDeviceFactory(this, logger, expert, verboseLevel);
	}

	/** cache all existing comports here */
	private String[] theComPorts = null;

	/**
	 * Returns the list cached by build; the ports are not scanned again.
	 */
	public String[] getComPortList() {
		return theComPorts;
	}

	public boolean isWindows() {
		return isWindows;
	}

	/**
	 * Lays out the two cards, wires the buttons, lists candidate ports and printers, then restores
	 * the saved state; the final steps depend on all choices already being filled.
	 */
	private void build() {
		panelMain = this;
		panelMain.setBackground(Color.lightGray);
		panelMain.setLayout(theCard);
		panelMain.add("main", getMainPanel());
		panelMain.add("options", getOptionPanel());
		this.panelOben.setLayout(theCardNorth);
		this.panelOben.add("northmain", getPanelNorth());

		this.textAreaMessage.setEditable(false);
		this.textAreaMessage.setFont(new Font("Courier", Font.PLAIN, 12));
		this.textAreaMessage.setBackground(Color.white);

		this.buttonQuit.addActionListener(this);
		this.buttonOptions.addActionListener(this);
		this.buttonOptionsCancel.addActionListener(this);
		this.buttonOptionsOk.addActionListener(this);
		this.buttonExecute.addActionListener(this);
		this.buttonClearText.addActionListener(this);
		this.buttonSaveText.addActionListener(this);

		String[] theName = null;
		Vector<String> hilfe = new Vector<String>();
		// Checks ten candidates: COM1 to COM10 on Windows, /dev/ttyS0 to /dev/ttyS9 on Linux
		// (there the suffix is i - 1).
		for (int i = 1; i <= 10; ++i) {

			String portname = null;
			if (isWindows) { // windows

				String base;
				if (comPortBaseName != null) {
					base = comPortBaseName;
				} else {
					base = "COM";
				}

				// Windows can only open ports numbered 10 and up through the device namespace, so
				// i = 10 gives \\.\COM10 while i = 9 gives COM9.
				if (i >= 10) {
					base = "\\\\.\\" + base;
				}

				portname = base.concat(Integer.toString(i));

			} else {
				// linux
				String prefix;
				if (comPortBaseName != null) {
					prefix = comPortBaseName;
				} else {
					prefix = "/dev/ttyS";
				}

				portname = prefix.concat(Integer.toString(i - 1));
			}

			// A CommException from the test open skips the add, so a port that fails to open
			// appears in neither the choice nor theComPorts.
			try {
				if (!noComCheck) {
					new Comm(portname, 2000, "testversion").close();
				}

				choiceComport.add(portname);
				hilfe.add(portname);
			} catch (CommException e) {
				// nothing
			}
		}

		theName = new String[hilfe.size()];
		for (int i = 0; i < hilfe.size(); ++i) {
			theName[i] = hilfe.elementAt(i);
		}

		this.theComPorts = theName;

		// Each device's library version is written to the message area as its name is added, so
		// the message area already lists the devices on start.
		theName = deviceFactory.getAvailableDeviceNames();
		for (int i = 0; i < theName.length; i++) {
			choicePrinter.add(theName[i]);
			appendMessage("" + deviceFactory.getLUDeviceForName(theName[i])
					.getPrinterLibVersion() + "\n");
		}

		choicePrinter.addItemListener(this);
		choiceAction.addItemListener(this);
		choiceComport.addItemListener(this);

		// Must run after the choices are filled and the listeners added; otherwise its select
		// calls find no items and its synthetic events do nothing.
		gemerkteWerteSetzen();

		// This synthetic printer event runs even when no settings were restored, so the port,
		// action and option choices always match the printer shown.
		this.itemStateChanged(new ItemEvent(choicePrinter,
				1, choicePrinter.getSelectedItem(),
				ItemEvent.SELECTED));
		showCardMain("main");
	}

	/**
	 * Buttons are told apart by identity; any button this class does not own is passed on to the
	 * selected device.
	 */
	public void actionPerformed(ActionEvent e) {
		Object objectQuelle = e.getSource();

		if (!(objectQuelle instanceof Button)) {
			return;
		}

		Button knopfQuelle = (Button) objectQuelle;
		if (knopfQuelle == buttonQuit) {
			// Settings are saved before System.exit, because nothing runs after it.
			merkeSettings();
			System.exit(0);
		} else if (knopfQuelle == buttonSaveText) {
			String directory = null;
			FileDialog fileDialog = new FileDialog(fatherFrame,
					"save message box", FileDialog.SAVE);
			fileDialog.setFile("test.txt");
			fileDialog.addNotify();
			fileDialog.setDirectory(workingDir);
			fileDialog.show();

			// A dialog directory of "." leaves directory null, and then nothing is written.
			if (fileDialog.getDirectory().compareTo(".") != 0) {
				directory = fileDialog.getDirectory();
			}

			if (fileDialog.getFile() != null && directory != null) {
				String fileName = directory.concat(fileDialog.getFile());
				// Turns every LF into CRLF before the text is written, e.g. "a\nb" becomes
				// "a\r\nb".
				String helpString = replaceString(this.textAreaMessage
						.getText(), "\n", "\r\n");

				try {
					File file = new File(fileName);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}

					FileOutputStream fos = new FileOutputStream(file);
					fos.write(helpString.getBytes());
					fos.close();

					appendMessage("content of the TextArea saved in "
							+ file.getAbsolutePath() + "\n");
				} catch (Exception ex) {
					// Any failure (creating folders, opening or writing the file) is only reported
					// in the message area; the exception detail is dropped.
					appendMessage("Error: Exception while saving the TextArea\n");
				}
			}
		} else if (knopfQuelle == buttonClearText) {
			this.textAreaMessage.setText("");
		} else if (knopfQuelle == buttonOptions) {
			// The choices are refilled from the device before the card is shown, and closing the
			// window is turned into a return to the main card while the options card is open.
			fillOptionChoices();
			PrinterUtilsGUI.windowCloseButtonAktiv = false;
			showCardMain("options");
		} else if (knopfQuelle == buttonOptionsOk) {
			// Turns the displayed strings back into numbers through the get*FromChoice helpers; an
			// unknown string becomes -1.
			RS232ParameterFactory.RS232Params params = new RS232ParameterFactory.RS232Params(
					getTranslatedBaudRate(choiceBaudrate.getSelectedItem()),
					getDataBitsFromChoice(choiceDatabits.getSelectedItem()),
					getParityFromChoice(choiceParity.getSelectedItem()),
					getStopBitsFromChoice(choiceStopbits.getSelectedItem()),
					getFlowControlFromChoice(choiceFlowControl
							.getSelectedItem()));

			// Parameters are stored on the selected device under the selected port, so each port
			// keeps its own settings.
			deviceFactory.getLUDeviceForName(choicePrinter.getSelectedItem())
					.setRS232Params(choiceComport.getSelectedItem(), params);
			showMain();
		} else if (knopfQuelle == buttonOptionsCancel) {
			// Rebuilding the choices from the device's stored parameters throws away any edits
			// made on the card.
			fillOptionChoices(); // back to the kept settings
			showMain();
		} else if (knopfQuelle == buttonExecute) {
			// Records whether Parameter was enabled, because it is disabled for ports without
			// options and must not be turned on after the run.
			optionsenabled = false;
			if (buttonOptions.isEnabled()) {
				optionsenabled = true;
			}

			buttonOptions.setEnabled(false);
			buttonClearText.setEnabled(false);
			buttonQuit.setEnabled(false);
			buttonExecute.setEnabled(false);
			buttonSaveText.setEnabled(false);

			// doCommand runs off the AWT event thread, so the window keeps repainting and messages
			// appear while the command runs. All controls but Exit's window button stay disabled
			// until it returns.
			Thread thread = new Thread() {

				public void run() {
					deviceFactory.getLUDeviceForName(
							choicePrinter.getSelectedItem()).doCommand(
							choiceAction.getSelectedItem());
					if (optionsenabled) {
						buttonOptions.setEnabled(true);
					}

					buttonClearText.setEnabled(true);
					buttonQuit.setEnabled(true);
					buttonExecute.setEnabled(true);
					buttonSaveText.setEnabled(true);
				}
			};
			thread.start();
		} else {
			// Devices register their own buttons through addActionListener; their presses reach
			// the selected device here.
			deviceFactory.getLUDeviceForName(choicePrinter.getSelectedItem())
					.buttonPressed(knopfQuelle);
		}
	}

	/**
	 * Fills the option Choices with the selected printer's values and selects the chosen port's
	 * settings. The window reads the Choices also without the options card (getSelectedFlowControl,
	 * Exit), so this runs on every printer and port change too, not only when Parameter is opened.
	 */
	private void fillOptionChoices() {
		// Every lookup below uses this printer name and the current port choice, so the printer
		// and port must be selected before this runs.
		String devName = this.choicePrinter.getSelectedItem();
		ChoiceBaudrateRemoveAll();
		ChoiceBaudrateAddItems(deviceFactory.getLUDeviceForName(devName)
				.getSupportedBaudrates());
		ChoiceDatabitsRemoveAll();
		ChoiceDatabitsAddItems(deviceFactory.getLUDeviceForName(devName)
				.getSupportedDatabits());
		ChoiceStopbitsRemoveAll();
		ChoiceStopbitsAddItems(deviceFactory.getLUDeviceForName(devName)
				.getSupportedStopbits());
		ChoiceParityRemoveAll();
		ChoiceParityAddItems(deviceFactory.getLUDeviceForName(devName)
				.getSupportedParities());
		ChoiceFlowControlRemoveAll();
		ChoiceFlowControlAddItems(deviceFactory.getLUDeviceForName(devName)
				.getSupportedHandshakes());

		// Selects the item whose numeric value equals the stored baudrate. If none matches, the
		// first item, which AWT selects when adding to an empty Choice, stays selected.
		for (int i = 0; i < this.choiceBaudrate.getItemCount(); i++) {
			if (deviceFactory.getLUDeviceForName(devName).getRS232Params(
					this.choiceComport.getSelectedItem()).getBaudrate() == Integer
					.parseInt(this.choiceBaudrate.getItem(i))) {
				this.choiceBaudrate.select(i);
				break;
			}
		}

		// Only 7 and 8 are reselected; any other stored value keeps the first item. Each field has
		// its own try block, so a failure here still lets the later fields be set.
		try {
			int databits;
			databits = deviceFactory.getLUDeviceForName(devName)
					.getRS232Params(this.choiceComport.getSelectedItem())
					.getDatabits();

			if (databits == 8) {
				this.choiceDatabits.select("8");
			}

			if (databits == 7) {
				this.choiceDatabits.select("7");
			}
		} catch (Exception ex) {
			// maybe databits weren't previously saved
		}

		try {

			int stopbits;
			stopbits = deviceFactory.getLUDeviceForName(devName)
					.getRS232Params(this.choiceComport.getSelectedItem())
					.getStopbits();

			if (stopbits == 1) {
				this.choiceStopbits.select("1");
			}

			if (stopbits == 2) {
				this.choiceStopbits.select("2");
			}
		} catch (Exception ex) {
			// maybe stopbits weren't previously saved
		}

		try {
			int parity;
			parity = deviceFactory.getLUDeviceForName(devName)
					.getRS232Params(this.choiceComport.getSelectedItem())
					.getParity();

			// Same numbering as getParityFromChoice: 1 none, 2 odd, 3 even.
			if (parity == 2) {
				this.choiceParity.select("odd");
			}
			if (parity == 3) {
				this.choiceParity.select("even");
			}

			if (parity == 1) {
				this.choiceParity.select("none");
			}

		} catch (Exception ex) {
			// maybe parity weren't previously saved
		}

		try {
			int flowcontrol;
			flowcontrol = deviceFactory.getLUDeviceForName(devName)
					.getRS232Params(this.choiceComport.getSelectedItem())
					.getFlowcontrol();

			// Same numbering as getFlowControlFromChoice: 0 none, 3 hardware, 12 Xon / Xoff.
			if (flowcontrol == 12) {
				this.choiceFlowControl.select("Xon / Xoff");
			}

			if (flowcontrol == 3) {
				this.choiceFlowControl.select("hardware");
			}

			if (flowcontrol == 0) {
				this.choiceFlowControl.select("none");
			}

		} catch (Exception ex) {
			// maybe flow control weren't previously saved
		}

	}

	/**
	 * Lock that serializes the body of itemStateChanged, which is called both by AWT and directly
	 * by build and gemerkteWerteSetzen.
	 */
	private Object syncChoices = new Object();

	/**
	 * A printer change rebuilds the port list first; then a printer or port change updates the
	 * Parameter button, the option values and the action list, all for the new pair. A change of
	 * action only takes the lock.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object objectQuelle = e.getSource();

		if (objectQuelle instanceof Choice) {
			Choice choiceQuelle = (Choice) objectQuelle;
			synchronized (syncChoices) {

				// The port list must be updated before the next block reads choiceComport,
				// otherwise options and actions would be looked up for a port the new printer may
				// not offer.
				if (choiceQuelle == choicePrinter) {
					String[] comPorts = deviceFactory.getLUDeviceForName(
							choicePrinter.getSelectedItem())
							.getSupportedPorts(choicePrinter.getSelectedItem());
					updateChoiceBox(choiceComport, comPorts);
				}
				if (choiceQuelle == choicePrinter
						|| choiceQuelle == choiceComport) {
					boolean showActive = deviceFactory.getLUDeviceForName(
							choicePrinter.getSelectedItem())
							.getShowPortOptions(
									choicePrinter.getSelectedItem(),
									choiceComport.getSelectedItem());
					// Parameter is enabled only where the device reports port options for this
					// printer and port, and the option choices are only refilled then.
					buttonOptions.setEnabled(showActive);
					if (showActive) {
						fillOptionChoices();
					}

					String[] arr = deviceFactory.getLUDeviceForName(
							choicePrinter.getSelectedItem())
							.getSupportedActions(
									choicePrinter.getSelectedItem(),
									choiceComport.getSelectedItem());
					updateChoiceBox(choiceAction, arr);
				}
			}
		}
	}

	/**
	 * Makes the Choice show newItems in order by changing it in place and keeps the earlier
	 * selection when it is still present. Example: [A,B,C] with new [A,C]: i = 1 inserts C giving
	 * [A,C,B,C], then the loop cuts it to [A,C].
	 */
	private void updateChoiceBox(Choice currChoice, String[] newItems) {
		// remember previously selected Item
		String selectedItem = currChoice.getSelectedItem();

		// insert possible new items
		for (int i = 0; i < newItems.length; ++i) {
			// The Choice has fewer items than position i, so the new item is added at the end.
			if (currChoice.getItemCount() <= i) {
				currChoice.insert(newItems[i], i);
			} else if (!newItems[i].equals(currChoice.getItem(i))) {
				currChoice.insert(newItems[i], i);
			}
		}

		// remove outdated items
		while (currChoice.getItemCount() > newItems.length) {
			// Removes from index newItems.length until the counts match, dropping the leftover
			// tail, including items moved back by the inserts.
			currChoice.remove(newItems.length);
		}

		// try to select the previously selected item again
		try {
			// When the old item is gone or the old selection was null, the exception is ignored
			// and the Choice keeps the selection AWT left.
			currChoice.select(selectedItem);
		} catch (Exception ex) {
			// nothing
		}
	}

	/**
	 * Sets the statics from the OS and the arguments, runs a command-line job and exits if
	 * -printer is given, and otherwise builds and shows the window.
	 */
	public static void main(String arg[]) {

		System.out.println("starting Acme Java Loadutil...");
		try {
			// Only names starting with windows or linux are accepted; any other OS, or a failure
			// to read os.name, ends the program with exit code 1.
			if (System.getProperty("os.name").toLowerCase().startsWith(
					"windows")) {
				isWindows = true;
				workingDir = "." + File.separator;
				logger = LoggerFactory
						.getInstance("C:\\Retail\\Software\\Tools\\LoadUtil\\log\\loadutil.log");
				logger.initLog();
			} else if (System.getProperty("os.name").toLowerCase().startsWith(
					"linux")) {
				isWindows = false;
				workingDir = "." + File.separator;
				logger = LoggerFactory
						.getInstance("/opt/wn/tools/loadutil/log/loadutil.log");
				logger.initLog();
			} else {
				System.out
						.println("Error: Windows or Linux is required");
				System.exit(1);
			}
		} catch (Exception eee) {
			System.out.println("Error: can not get os.name");
			System.exit(1);
		}

		String forceGeometry = null;
		// Arguments are handled in order and -printer ends the program, so -dir, -verbose and
		// -expert only take effect when they come before it.
		if (arg.length > 0) {
			for (int i = 0; i < arg.length; i++) {
				if (arg[i].compareTo("-geometry") == 0) {

					if (i + 1 < arg.length) {
						// vga/4 is shorthand for 320x240; any other value is handed to
						// calculateWindowSize unchanged.
						if (arg[i + 1].compareTo("vga/4") == 0) {
							forceGeometry = "320x240";
						} else {
							forceGeometry = arg[i + 1];
						}
					}
				} else if (arg[i].compareTo("-?") == 0
						|| arg[i].compareTo("-help") == 0) {
					System.out.println("\nLoadUtil "
							+ PrinterUtilsGUI.VERSION);
					System.out
							.println("\n\n"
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
									+ "        \n \n -command:<action>\n"
									+ "        action = download(\"file1,file2,file3, ...\")\n"
									+ "                   downloads the given file(s)\n \n"
									+ "               = setDateAndSerialNo(\"date,serialnumber\")\n"
									+ "                   sets date and serialnumber of the printer\n"
									+ "                   date has to be given in the form dd/mm/yyyy ;\n"
									+ "                   0<=serialnumber<=(2^32)-1\n \n"
									+ "               = setConfigByte(byte)\n"
									+ "                   not for XiPrint\n"
									+ "                   byte  = 0<=byte<=255\n \n"
									+ "               = setModelNo(number)\n"
									+ "                   only for XiPrint\n \n"
									+ "               = setSerialNo(number)\n"
									+ "                   only for XiPrint\n \n"
									+ "               = changeNVMemory(\"switch_1,switch_2,switch_0x80\")\n"
									+ "                   changes the memoryswitches. switch_* consists of\n"
									+ "                   8 digits(0, 1 or 2) 0 means off, 1 means on and 2 \n"
									+ "                   means no change of this bit; the bit-order is 1..8 \n \n"
									+ "               = setRevisionNo(byte)\n"
									+ "                   sets the revision number see the manuals for the right \n"
									+ "                   handling of the numbers\n"
									+ "                   ND77/ND210: byte  = 0<=byte<=255\n \n"
									+ "               = getStatistics\n"
									+ "                   only for ND77 and ND210\n"
									+ "                   reads out the statistic-data and saves it in the working-\n"
									+ "                   directory or in the path specified by -dir:<> option\n"
									+ "        Examples: -command:download(\"firmware.lod,selftest.lod\")\n"
									+ "                  -command:setDateAndSerialNo(\"31/12/2001,12345678\")\n"
									+ "                  -command:changeNVMemory(\"11110000,22222222,10102021\")\n        \n        "
									+ "");

					// After the help text the program ends with code 0 and opens no window.
					System.exit(0);
				} else if (arg[i].compareTo("-noComCheck") == 0) {
					PrinterUtilsGUI.noComCheck = true;
				} else if (arg[i].compareTo("-expert") == 0) {
					PrinterUtilsGUI.expert = true;
				} else if (arg[i].startsWith("-verbose:")) {
					if (arg[i].compareTo("-verbose:0") == 0)
						PrinterUtilsGUI.verboseLevel = 0;
					else if (arg[i].compareTo("-verbose:1") == 0)
						PrinterUtilsGUI.verboseLevel = 1;
					else if (arg[i].compareTo("-verbose:2") == 0)
						PrinterUtilsGUI.verboseLevel = 2;
					else if (arg[i].compareTo("-verbose:3") == 0)
						PrinterUtilsGUI.verboseLevel = 3;
					else {
						System.out
								.println("Error: unknown verbose level\n");
						System.exit(1);
					}
				} else if (arg[i].startsWith("-dir:")) {
					// Takes the text after "-dir:" (five characters); e.g. "-dir:logs" becomes
					// "logs" plus the separator. It is used only if the folder exists or can be
					// created.
					String theDir = arg[i].substring(5);
					if (theDir.length() >= 1) {
						if (!theDir.endsWith(File.separator)) {
							theDir = theDir.concat(File.separator);
						}
						try {
							File file = new File(theDir);
							if (file.exists() || file.mkdir()) {
								PrinterUtilsGUI.workingDir = theDir;
							}
						} catch (Exception e) {
							// do nothing...
						}
					}
				} else if (arg[i].startsWith("-printer")) { // printer and
					// options
					// are set
					String theType = arg[i].substring(9);

					// Maps the form without a space to the device name that has one.
					if (theType.compareTo("TH230LAN") == 0) {
						theType = "TH230 LAN";
					}

					// create temporary device for commandline
					LUDeviceFactory devFac = new LUDeviceFactory(null, logger,
							expert, verboseLevel);

					ILUDevice currDevice = devFac.getLUDeviceForName(theType);

					int retVal = 0;
					if (currDevice == null) {
						System.out.println("Error: unknown printer <"
								+ theType + ">");
						retVal = 1;
					} else {
						// The device reads its -command arguments from index i + 1 onward; its
						// return value becomes the process exit code.
						retVal = currDevice.auswertungCommands(arg, i + 1,
								workingDir);
					}
					
					// The log is closed before System.exit, since nothing runs afterwards.
					try {
						logger.closeLog();
					}
					catch (Exception e) {
						// nothing
					}

					System.exit(retVal);
				}
			}
		}

		// GUI mode: reached only when no argument ended the program.
		final PrinterUtilsGUI testProgram = new PrinterUtilsGUI();
		testProgram.build();

		// Closing the window exits only when windowCloseButtonAktiv is true; while the options
		// card or a device card is shown it returns to the main view instead.
		class MyWindowAdapter extends WindowAdapter {

			PrinterUtilsGUI testProgram;

			public MyWindowAdapter(Frame frame, PrinterUtilsGUI testProgram) {
				this.testProgram = testProgram;
			}

			public void windowClosing(WindowEvent e) {
				if (PrinterUtilsGUI.windowCloseButtonAktiv) {
					testProgram.fatherFrame.dispose();
					// Settings are saved after dispose; the saved size is the frame's last width
					// and height.
					testProgram.merkeSettings();
					try {
						logger.closeLog();
					}
					catch (Exception ex) {
						// fallback to nothing
					}
					System.exit(0);
				} else {
					testProgram.showMain();
				}
			}
		}

		testProgram.fatherFrame.addWindowListener(new MyWindowAdapter(
				testProgram.fatherFrame, testProgram));
		testProgram.fatherFrame.add("Center", testProgram);

		// set size of window
		int sx = 0;
		int sy = 0;

		// Uses the size saved at the last exit as GUIx and GUIy; a missing or unparsable value
		// leaves 0.
		try {
			sx = Integer.decode(testProgram
					.getMemorizedProperty("GUIx"))
					.intValue();
			sy = Integer.decode(
					testProgram.getMemorizedProperty("GUIy"))
					.intValue();
		} catch (Throwable t) {
			// nothing
		}
		// A zero in either value falls back to 500 by 350.
		if (sx == 0 || sy == 0) {
			sx = 500;
			sy = 350;
		}

		// With no -geometry the argument is null, and calculateWindowSize returns the size found
		// above at position 0,0.
		Rectangle endGroesse = calculateWindowSize(forceGeometry, sx, sy);
		testProgram.fatherFrame.setBounds(endGroesse);
		testProgram.fatherFrame.show();
	}

	/**
	 * 
	 * @return echtes Panel, enthaelt saemtliche Message unten
	 */
	private Panel getMainPanel() {
		// Two equal rows: the upper card panel with the choices and buttons, and the message area
		// below it.
		Panel mainPanel = new Panel();
		mainPanel.setLayout(new GridLayout(2, 1, 2, 2));

		mainPanel.add(this.panelOben);
		mainPanel.add(this.textAreaMessage);
		return mainPanel;
	}

	/**
	 * 
	 * @return laengliches Options-Panel
	 */
	private FramePanel getOptionPanel() {
		// Six rows of two cells: five label and choice pairs, then OK and Cancel side by side.
		FramePanel mainPanel = new FramePanel(new GridLayout(6, 2, 2, 2));
		mainPanel.setTitle("options");

		Panel p1 = new Panel(new BorderLayout());
		Panel p2 = new Panel(new BorderLayout());
		Panel p3 = new Panel(new BorderLayout());
		Panel p4 = new Panel(new BorderLayout());
		Panel p5 = new Panel(new BorderLayout());
		Panel p6 = new Panel(new BorderLayout());
		Panel p7 = new Panel(new BorderLayout());
		Panel p8 = new Panel(new BorderLayout());
		Panel p9 = new Panel(new BorderLayout());
		Panel p10 = new Panel(new BorderLayout());

		mainPanel.add(p1);
		// Labels sit on the right of their cell and choices on the left, so each label stands next
		// to its choice.
		p1.add("East", new Label("baudrate:"));
		mainPanel.add(p6);
		p6.add("West", this.choiceBaudrate);

		mainPanel.add(p2);
		p2.add("East", new Label("parity:"));
		mainPanel.add(p7);
		p7.add("West", this.choiceParity);

		mainPanel.add(p3);
		p3.add("East", new Label("stopbits:"));
		mainPanel.add(p8);
		p8.add("West", this.choiceStopbits);

		mainPanel.add(p4);
		p4.add("East", new Label("databits:"));
		mainPanel.add(p9);
		p9.add("West", this.choiceDatabits);

		mainPanel.add(p5);
		p5.add("East", new Label("handshaking:"));
		mainPanel.add(p10);
		p10.add("West", this.choiceFlowControl);

		mainPanel.add(this.buttonOptionsOk);
		mainPanel.add(this.buttonOptionsCancel);
		return mainPanel;
	}

	/**
	 * 
	 * @return kastendicker Panel fuer zentrale Auswahl bzw. Quit
	 */
	private Panel getPanelNorth() {

		// Main in upper area
		Panel mainPanel = new Panel(new GridLayout(2, 2, 2, 2));

		// goodPanel0 is created but not added to any container.
		Panel goodPanel0 = new Panel(new GridLayout(2, 2, 2, 2));

		Panel goodPanelcf = new Panel(new BorderLayout());
		Panel goodPanelload = new Panel(new BorderLayout());

		FramePanel goodPanel1 = new FramePanel(new GridLayout(1, 2));
		FramePanel goodPanel2 = new FramePanel(new BorderLayout());
		FramePanel goodPanel3 = new FramePanel(new BorderLayout());
		// button top right
		FramePanel goodPanel4 = new FramePanel(new GridLayout(2, 2, 2, 2));

		goodPanel1.setTitle("comport:");
		goodPanel2.setTitle("printer type:");
		goodPanel3.setTitle("action:");

		// Fills the 2x2 grid row by row: port with Parameter, printer type, action, then the four
		// command buttons.
		mainPanel.add(goodPanel1);
		goodPanel1.add(goodPanelcf);
		goodPanelcf.add("North", this.choiceComport);

		goodPanel1.add(goodPanelload);
		goodPanelload.add("North", this.buttonOptions);

		mainPanel.add(goodPanel2);
		goodPanel2.add("North", this.choicePrinter);

		mainPanel.add(goodPanel3);
		goodPanel3.add("North", this.choiceAction);

		mainPanel.add(goodPanel4);
		goodPanel4.add(this.buttonClearText);
		goodPanel4.add(this.buttonSaveText);
		goodPanel4.add(this.buttonExecute);
		goodPanel4.add(this.buttonQuit);
		return mainPanel;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public String getSelectedPort() {
		return choiceComport.getSelectedItem();
	}

	public String getSelectedFlowControl() {
		return choiceFlowControl.getSelectedItem();
	}

	private void ChoiceBaudrateRemoveAll() {
		this.choiceBaudrate.removeAll();
	}

	private void ChoiceStopbitsRemoveAll() {
		this.choiceStopbits.removeAll();
	}

	private void ChoiceDatabitsRemoveAll() {
		this.choiceDatabits.removeAll();
	}

	private void ChoiceParityRemoveAll() {
		this.choiceParity.removeAll();
	}

	private void ChoiceFlowControlRemoveAll() {
		this.choiceFlowControl.removeAll();
	}

	/**
	 * Items are added in the order the device supplies; the first one added to an empty Choice
	 * becomes selected, which fillOptionChoices relies on as the fallback.
	 */
	private void ChoiceBaudrateAddItems(String[] zeigeBaudrate) {
		for (int i = 0; i < zeigeBaudrate.length; i++) {
			this.choiceBaudrate.add(zeigeBaudrate[i]);
		}
	}

	private void ChoiceStopbitsAddItems(String[] stopbits) {
		for (int i = 0; i < stopbits.length; i++) {
			this.choiceStopbits.add(stopbits[i]);
		}
	}

	private void ChoiceDatabitsAddItems(String[] databits) {
		for (int i = 0; i < databits.length; i++) {
			this.choiceDatabits.add(databits[i]);
		}
	}

	private void ChoiceParityAddItems(String[] parity) {
		for (int i = 0; i < parity.length; i++) {
			this.choiceParity.add(parity[i]);
		}
	}

	private void ChoiceFlowControlAddItems(String[] flowControl) {
		for (int i = 0; i < flowControl.length; i++) {
			this.choiceFlowControl.add(flowControl[i]);
		}
	}

	/**
	 * Devices can add their own cards with addCardOben and addCardMain and switch to them with
	 * these two methods.
	 */
	public void showCardOben(String cardName) {
		this.theCardNorth.show(panelOben, cardName);
	}

	public void showCardMain(String cardName) {
		this.theCard.show(this, cardName);
	}

	public void addCardOben(String cardName, Panel comp) {
		this.panelOben.add(cardName, comp);
	}

	public void addCardMain(String cardName, FramePanel comp) {
		this.panelMain.add(cardName, comp);
	}

	public void addCardMain(String cardName, Panel comp) {
		this.panelMain.add(cardName, comp);
	}

	/**
	 * Restores both default cards and lets the window close button exit again; the OK, Cancel and
	 * window-close paths all end here.
	 */
	public void showMain() {
		showCardMain("main");
		showCardOben("northmain");
		PrinterUtilsGUI.windowCloseButtonAktiv = true;
	}

	/**
	 * Lets a device keep the window from exiting while its own card is open; the window then
	 * returns to the main view instead.
	 */
	public void setCloseButtonEnable(boolean aktiv) {
		PrinterUtilsGUI.windowCloseButtonAktiv = aktiv;
	}

	/**
	 * Routes a device's button into actionPerformed, whose final branch hands the press back to
	 * the selected device.
	 */
	public void addActionListener(Button nachricht) {
		nachricht.addActionListener(this);
	}

	public Frame getFatherFrame() {
		return this.fatherFrame;
	}

	/**
	 * Moves the caret to the end so the area scrolls to the new text; when the text is still empty
	 * the caret index is -1 and the exception is ignored.
	 */
	public void appendMessage(String nachricht) {
		this.textAreaMessage.append(nachricht);

		try {
			this.textAreaMessage
					.setCaretPosition(this.textAreaMessage.getText().length() - 1);
		} catch (Exception e) {
			// do nothing...
		}
	}

	/**
	 * Cuts the text at position and inserts the new text there; e.g. "abcdef" with position 3 and
	 * "XY" gives "abcXY". A position past the end makes substring throw, which is not caught.
	 */
	public void replaceMessage(String nachricht, int position) {
		this.textAreaMessage.setText(this.textAreaMessage.getText()
				.substring(0, position));
		this.textAreaMessage.insert(nachricht, position);

		try {
			this.textAreaMessage
					.setCaretPosition(this.textAreaMessage.getText().length() - 1);
		} catch (Exception e) {
			// do nothing...
		}
	}

	public String getCurrentMessageContent() {
		return this.textAreaMessage.getText();
	}

	/**
	 * Parses a geometry string of the form WIDTHxHEIGHT+XOFF+YOFF; on any
	 * parse error the default size at position 0,0 is returned.
	 */
	private static Rectangle calculateWindowSize(String tmp, int sx, int sy) {

		// The four parts stay empty when missing; an empty size part later falls back to sx and
		// sy, and an empty offset to 0.
		String str_x = "";
		String str_y = "";
		String pos_x = "";
		String pos_y = "";
		int isPosX = 1;
		int isPosY = 1;

		try {
			// Strings longer than 30 characters are rejected at once.
			if (tmp.length() > 30) {
				return new Rectangle(0, 0, sx, sy);
			}

			byte[] geo = new byte[30];

			byte[] theArg = tmp.getBytes();
			int i = 0;
			int temp = 0;

			// The size part is optional: when the first character is not a digit, parsing starts
			// at the offsets, e.g. "+10+20" gives the default size at 10,20.
			if (PrinterUtilsGUI.isZiffer(theArg[i])) {
				do {
					i++;
					temp++;
				} while (PrinterUtilsGUI.isZiffer(theArg[i]));

				// Width is the digit run before 'x', e.g. "800" from "800x600+10-20", where i then
				// points at the 'x'.
				str_x = tmp.substring(0, temp);

				if (theArg[i] != 'x') {
					return new Rectangle(0, 0, sx, sy);
				}

				temp = 0;
				do {
					i++;
					temp++;
				} while (tmp.length() != i
						&& PrinterUtilsGUI.isZiffer(theArg[i]));

				// temp == 1 means no digit follows the 'x', as in "800x".
				if (temp == 1) {
					return new Rectangle(0, 0, sx, sy);
				}

				// For "800x600+10-20" the loop stops at the '+' with i = 7 and temp = 4, so
				// substring(4, 7) is "600".
				str_y = tmp.substring(i - temp + 1, i);
			}

			if (tmp.length() != i) { // there is something behind
				// (POS_X POS_Y)
				if (theArg[i] != '+' && theArg[i] != '-') {
					return new Rectangle(0, 0, sx, sy); // undefined geometry
				}

				// '+' measures the offset from the left edge and '-' from the right edge; the same
				// holds for Y below.
				if (theArg[i] == '+')
					isPosX = 1;
				else
					isPosX = 0;

				temp = 1;
				i++;

				// The loop first steps past the sign and one character without testing it, so at
				// least one digit must follow each sign. In the example pos_x becomes "10" and i
				// stops on the '-'.
				do {
					i++;
					temp++;
				} while (PrinterUtilsGUI.isZiffer(theArg[i]));

				pos_x = tmp.substring(i - temp + 1, i);

				if (theArg[i] != '+' && theArg[i] != '-') {
					// undefined geometry
					return new Rectangle(0, 0, sx, sy);
				}

				if (theArg[i] == '+')
					isPosY = 1;
				else
					isPosY = 0;

				temp++;
				i++;

				// Everything after the second sign is the Y offset, "20" in the example; anything
				// that is not a number fails in parseInt below and gives the default.
				pos_y = tmp.substring(i);
			}
		} catch (Exception e) {
			// undefined geometry
			return new Rectangle(0, 0, sx, sy);
		}

		int currPosX = 0, currPosY = 0, currSizeX = 0, currSizeY = 0;

		try {
			if (str_x.compareTo("") != 0) {
				currSizeX = Integer.parseInt(str_x);
			} else
				currSizeX = sx;

			if (str_y.compareTo("") != 0) {
				currSizeY = Integer.parseInt(str_y);
			} else
				currSizeY = sy;

			if (pos_x.compareTo("") != 0) {
				currPosX = Integer.parseInt(pos_x);
			} else
				currPosX = 0;

			if (pos_y.compareTo("") != 0) {
				currPosY = Integer.parseInt(pos_y);
			} else
				currPosY = 0;
		} catch (Exception e) {
			// undefined geometry
			return new Rectangle(0, 0, sx, sy);
		}

		try {
			Dimension maxGroesse = Toolkit.getDefaultToolkit().getScreenSize();
			int maxX = maxGroesse.width;
			int maxY = maxGroesse.height;

			// An offset from the right or bottom becomes screen size minus offset minus window
			// size; on a 1080-pixel-high screen "-20" with height 600 gives y = 1080 - 20 - 600 =
			// 460.
			if (isPosX == 0)
				currPosX = maxX - currPosX - currSizeX;

			if (isPosY == 0)
				currPosY = maxY - currPosY - currSizeY;
		} catch (Exception e) {
			// undefined geometry
			return new Rectangle(0, 0, sx, sy);
		}
		return new Rectangle(currPosX, currPosY, currSizeX, currSizeY);
	}

	/**
	 * True only for the ASCII digits 0 to 9; signs and 'x' end the digit runs in
	 * calculateWindowSize.
	 */
	private static boolean isZiffer(byte zeigeBaudrate) {
		if (zeigeBaudrate >= '0' && zeigeBaudrate <= '9') {
			return true;
		}
		return false;
	}

	/**
	 * Replaces each occurrence of vorher by nachher while scanning left to right, e.g. "a\nb\n"
	 * becomes "a\r\nb\r\n".
	 */
	private static String replaceString(String urspruenglicherStr, String vorher,
			String nachher) {
		String ergStr = "";
		String neuerStr = "";
		int ii = 0;

		for (neuerStr = urspruenglicherStr; neuerStr.length() > 0; neuerStr = neuerStr
				.substring(ii + vorher.length())) {
			// When no further match is found, the loop ends and the unmatched rest is appended at
			// the return.
			ii = neuerStr.indexOf(vorher);
			if (ii < 0) {
				break;
			}
			ergStr = ergStr.concat(neuerStr.substring(0, ii)).concat(nachher);
		}

		return ergStr.concat(neuerStr);
	}

	/**
	 * A null or non-numeric item yields -1 instead of an exception.
	 */
	private int getTranslatedBaudRate(String selectedItem) {
		try {
			int baudrate = Integer.parseInt(selectedItem);

			return baudrate;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Unknown text gives -1; a null argument throws from compareTo, which gemerkteWerteSetzen
	 * catches.
	 */
	private int getParityFromChoice(String selectedItem) {
		if (selectedItem.compareTo("none") == 0) {
			return 1;
		}
		if (selectedItem.compareTo("even") == 0) {
			return 3;
		}
		if (selectedItem.compareTo("odd") == 0) {
			return 2;
		}
		return -1;
	}

	private int getStopBitsFromChoice(String selectedItem) {
		if (selectedItem.compareTo("1") == 0) {
			return 1;
		}

		if (selectedItem.compareTo("2") == 0) {
			return 2;
		}

		// "1.5" is coded as 3, so the result is a code and not a bit count.
		if (selectedItem.compareTo("1.5") == 0) {
			return 3;
		}

		return -1;
	}

	private int getDataBitsFromChoice(String selectedItem) {
		if (selectedItem.compareTo("5") == 0) {
			return 5;
		}

		if (selectedItem.compareTo("6") == 0) {
			return 6;
		}

		if (selectedItem.compareTo("7") == 0) {
			return 7;
		}

		if (selectedItem.compareTo("8") == 0) {
			return 8;
		}

		return -1;
	}

	/**
	 * These codes are the same ones fillOptionChoices maps back to the choice text.
	 */
	private int getFlowControlFromChoice(String selectedItem) {
		if (selectedItem.compareTo("none") == 0) {
			return 0;
		}

		if (selectedItem.compareTo("Xon / Xoff") == 0) {
			return 12;
		}

		if (selectedItem.compareTo("hardware") == 0) {
			return 3;
		}

		return -1;
	}

	/**
	 * Reads lu.properties in the working directory and returns the text between "startProp" + name
	 * and the next "endProp". E.g. "startPropGUIx640endProp" gives "640" for GUIx. It returns null
	 * when the file is missing or empty, when the name is not found, or on any error.
	 */
	public String getMemorizedProperty(String propertyName) {
		FileInputStream in = null;
		String theInhalt = "";
		int indexStart = -1;
		int indexEnd = -1;

		try {
			try {
				in = new FileInputStream(new File(workingDir.concat("lu.properties")));

				byte b = 0;
				// The file is read one byte at a time and each byte is turned directly into a
				// char.
				while (b != -1) {
					b = (byte) in.read();
					if (b != -1)
						theInhalt = theInhalt.concat(String.valueOf((char) b));
				}
			} catch (Exception e) {
				// file exists not
			}

			try {
				// When the file could not be opened, in is null; the exception from close is
				// ignored and the empty content then yields null.
				in.close();
			} catch (Exception e) {
				// do nothing...
			}

			if (theInhalt.length() <= 0)
				return null;

			indexStart = theInhalt.indexOf(PrinterUtilsGUI.PROPSTARTID + ""
					+ propertyName);

			if (indexStart < 0)
				return null; // property not found

			indexEnd = theInhalt.indexOf(PrinterUtilsGUI.PROPENDID,
					indexStart);

			return theInhalt.substring(indexStart
					+ (PrinterUtilsGUI.PROPSTARTID + "" + propertyName).length(),
					indexEnd);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Stores a value in the same startProp/endProp format that getMemorizedProperty reads, then
	 * rewrites the whole file. It returns false when the file cannot be created, read or written.
	 */
	public boolean memorizeProperty(String propertyName, String wert) {
		FileOutputStream out = null;
		try {
			String theFileName;

			theFileName = workingDir.concat("lu.properties");
			File f = new File(theFileName);
			try {
				// Makes sure the file exists so that reading it below succeeds even on the first
				// save.
				f.createNewFile();
			} catch (Throwable t) { // no right to write file
				return false;
			}

			try {
				if (!f.canWrite()) {
					return false;
				}
			} catch (Throwable t) { // no right to write file
				return false;
			}
			f.length();

			FileInputStream in = null;
			String theInhalt = "";
			try {
				in = new FileInputStream(f);
				byte b = 0;
				while (b != -1) {
					b = (byte) in.read();

					if (b != -1)
						theInhalt = theInhalt.concat(String
								.valueOf((char) b));
				}
				in.close();
			} catch (Exception e) {
				// file exists not or empty
				try {
					in.close();
				} catch (Exception ee) {
					// do nothing...
				}
				return false;
			}

			int indexStart = -1;
			int indexEnd = -1;
			String theNeuenInhalt = "";

			indexStart = theInhalt.indexOf(PrinterUtilsGUI.PROPSTARTID + ""
					+ propertyName);

			// An existing entry keeps its markers and only the text between them changes, e.g.
			// "startPropGUIx500endProp" becomes "startPropGUIx640endProp".
			if (indexStart >= 0) { // property found
				indexEnd = theInhalt.indexOf(PrinterUtilsGUI.PROPENDID,
						indexStart);
				theNeuenInhalt = theInhalt.substring(0, indexStart
						+ (PrinterUtilsGUI.PROPSTARTID + "" + propertyName)
								.length())
						+ wert + theInhalt.substring(indexEnd);
			} else { // property not found
				// A new entry is appended as its own line after the existing content.
				theNeuenInhalt = theInhalt; 
				theNeuenInhalt = theNeuenInhalt.concat(PrinterUtilsGUI.PROPSTARTID);
				theNeuenInhalt = theNeuenInhalt.concat(propertyName);
				theNeuenInhalt = theNeuenInhalt.concat(wert);
				theNeuenInhalt = theNeuenInhalt.concat(PrinterUtilsGUI.PROPENDID);
				theNeuenInhalt += "\n";
			}

			try {
				out = new FileOutputStream(theFileName);
				out.write(theNeuenInhalt.getBytes());
				out.close();
			} catch (Throwable ttt) {
				// cannot write to file
				try {
					out.close();
				} catch (Exception e) {
					// do nothing...
				}
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the printer, action and port, then every device name, each followed by a comma, to
	 * the settings file; then it stores the same selections, the window size and the option values
	 * as properties.
	 */
	private void merkeSettings() {
		FileOutputStream out = null;

		try {
			String theFileName = workingDir.concat(PrinterUtilsGUI.SETTING_FILENAME );
			out = new FileOutputStream(theFileName);
			out.write(choicePrinter.getSelectedItem().getBytes());
			out.write((byte) PrinterUtilsGUI.SETTING_DELIMITER.charAt(0));
			out.write(this.choiceAction.getSelectedItem().getBytes());
			out.write((byte) PrinterUtilsGUI.SETTING_DELIMITER.charAt(0));
			out.write(this.choiceComport.getSelectedItem().getBytes());
			out.write((byte) PrinterUtilsGUI.SETTING_DELIMITER.charAt(0));

			String[] theNames = deviceFactory.getAvailableDeviceNames();
			for (int i = 0; i < theNames.length; i++) {
				out.write(theNames[i].getBytes());
				out.write((byte) PrinterUtilsGUI.SETTING_DELIMITER.charAt(0));
			}

		} catch (Exception e) {
			// cannot write to file
		}

		try {
			// A failure to write the settings file is ignored, and the properties below are still
			// written.
			out.close();
		} catch (Exception e) {
			// do nothing...
		}

		// gui properties
		memorizeProperty("GUIdev", this.choicePrinter.getSelectedItem());
		memorizeProperty("GUIport", this.choiceComport.getSelectedItem());
		memorizeProperty("GUIact", this.choiceAction.getSelectedItem());
		// Read back by main as the starting window size.
		memorizeProperty("GUIx", "" + fatherFrame.getWidth());
		memorizeProperty("GUIy", "" + fatherFrame.getHeight());
		memorizeProperty("GUIbaudrate", ""
				+ this.choiceBaudrate.getSelectedItem());
		memorizeProperty("GUIparity", "" + this.choiceParity.getSelectedItem());
		memorizeProperty("GUIdatabits", ""
				+ this.choiceDatabits.getSelectedItem());
		memorizeProperty("GUIstopbits", ""
				+ this.choiceStopbits.getSelectedItem());
		memorizeProperty("GUIflowcontrol", ""
				+ this.choiceFlowControl.getSelectedItem());
	}

	/**
	 * Restores the selections at start. When the settings file is missing or empty it returns at
	 * once, and nothing from lu.properties is restored either.
	 */
	private void gemerkteWerteSetzen() {
		FileInputStream in = null;

		String theInhalt = "";

		try {
			in = new FileInputStream(new File(workingDir.concat(PrinterUtilsGUI.SETTING_FILENAME )));
			byte b = 0;
			while (b != -1) {
				b = (byte) in.read();
				if (b != -1)
					theInhalt = theInhalt.concat(String.valueOf((char) b));
			}
			in.close();
		} catch (Exception e) {
			// file exists not or empty
			try {
				in.close();
			} catch (Exception ee) {
				// do nothing...
			}
			return;
		}

		if (theInhalt.length() <= 0)
			return;

		StringTokenizer st = new StringTokenizer(theInhalt,
				PrinterUtilsGUI.SETTING_DELIMITER);

		String token = "";
		try {
			token = st.nextToken(); // printer
			token = st.nextToken(); // action
			token = st.nextToken(); // comport
		} catch (Exception e) {
			// none
		}

		try {

			// Each step selects a saved value and fires the matching event by hand, because select
			// does not notify listeners; each step has its own try, so one failure does not stop
			// the rest.
			this.choicePrinter
					.select(this.getMemorizedProperty("GUIdev"));
			this.itemStateChanged((new ItemEvent(this.choicePrinter,
					1, this.choicePrinter.getSelectedItem(),
					ItemEvent.SELECTED)));

		} catch (Exception e) {
			// none
		}
		try {
			this.choiceAction
					.select(this.getMemorizedProperty("GUIact"));
			this.itemStateChanged((new ItemEvent(this.choiceAction,
					1, this.choiceAction.getSelectedItem(),
					ItemEvent.SELECTED)));
		} catch (Exception e) {
			// none
		}

		try {
			this.choiceComport
					.select(this.getMemorizedProperty("GUIport"));
			this.itemStateChanged((new ItemEvent(this.choiceComport,
					1, this.choiceComport.getSelectedItem(),
					ItemEvent.SELECTED)));
		} catch (Exception e) {
			// none
		}

		// The action is selected a second time because the port event above rebuilt the action
		// list.
		try {
			this.choiceAction
					.select(this.getMemorizedProperty("GUIact"));
			this.itemStateChanged((new ItemEvent(this.choiceAction,
					1, this.choiceAction.getSelectedItem(),
					ItemEvent.SELECTED)));
		} catch (Exception e) {
			// none
		}

		// Rebuilds the option parameters from the saved option strings and stores them on the
		// restored printer and port. A missing parity, stopbits, databits or flow control value
		// throws, and then nothing is stored.
		try {
			RS232ParameterFactory.RS232Params params = new RS232ParameterFactory.RS232Params(
					getTranslatedBaudRate(getMemorizedProperty("GUIbaudrate")),
					getDataBitsFromChoice(getMemorizedProperty("GUIdatabits")),
					getParityFromChoice(getMemorizedProperty("GUIparity")),
					getStopBitsFromChoice(getMemorizedProperty("GUIstopbits")),
					getFlowControlFromChoice(getMemorizedProperty("GUIflowcontrol")));

			deviceFactory.getLUDeviceForName(choicePrinter.getSelectedItem())
					.setRS232Params(choiceComport.getSelectedItem(), params);
		} catch (Exception e) {
			// none
		}
	}
}
