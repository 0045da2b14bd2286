/*
 * Drives a TP07c device from either a GUI (ILUGui) or command-line arguments, and both paths end
 * in the same four operations: reading firmware module versions, downloading firmware modules
 * through the DFUXClassRS232 engine, sending a print job, and transmitting a raw binary file. The
 * firmware operations open their own local Comm and hand it to dfux. Print jobs and file transfer
 * use the shared rs232 field through open, setParams, write, the read helpers and close, and these
 * share inputBuffer and inputLength as the last received reply. All text goes through outMessage,
 * either to the GUI message area or to standard output. Each GUI panel is built once on first use
 * and guarded by its own ...exists flag.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.awt.FramePanel;
import com.wn.retail.firmwarehandling.dfux.DFUXClassRS232;
import com.wn.retail.firmwarehandling.dfux.DFUXEventUpdateListener;
import com.wn.retail.firmwarehandling.dfux.DFUXInfoEvent;
import com.wn.retail.firmwarehandling.dfux.DFUXModuleFileInfo;
import com.wn.retail.firmwarehandling.dfux.DFUXModuleInfo;
import com.wn.retail.firmwarehandling.dfux.DFUXProgressUpdateEvent;
import com.wn.retail.firmwarehandling.dfux.serial.ILogger;
import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;
import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements ItemListener for the three counter checkboxes, MouseListener for line selection in
 * the download file list, ILUDevice as the face the GUI and command line call, and
 * DFUXEventUpdateListener to receive download progress from the dfux engine.
 */
public class PrinterUtilsTP07c implements ItemListener, MouseListener, ILUDevice, DFUXEventUpdateListener
{
	// ---------------------------------------------------------------------------------------------------------
	// --- member for dfux
	// ---------------------------------------------------------------------------------------------------------

	/** the dfux api */
	DFUXClassRS232 dfux = null;

	/**
	 * construct
	 * 
	 * @param main
	 *            the main
	 * @param logger
	 *            the logger
	 * @param expertMode
	 *            the expert mode
	 * @param verboseLevel
	 *            the verbose level
	 */
	public PrinterUtilsTP07c(ILUGui main, ILogger logger, boolean expertMode, int verboseLevel)
	{
		// The two numbers and the name given here appear again in FW_FILES.putAndCheckFile, which
		// reads module files with the same two numbers and refuses any whose module name is not
		// this string. The engine and the file check stay consistent only while both places agree.
		dfux = new DFUXClassRS232( 2727, 65535, "TP07c232" );
		this.main = main;
		this.verboseLevel = verboseLevel;
		this.expertMode = expertMode;

		// A null main means console use: the working directory becomes "." plus the separator (for
		// example "./" on Unix) and output goes to standard output. auswertungCommands sets
		// workingDir and usegui again, so this choice matters only for the GUI path.
		if (main == null)
		{
			workingDir = new StringBuffer().append(".").append(File.separator).toString();
			usegui = false;
		}
		else
		{
			workingDir = main.getWorkingDir();
			usegui = true;
		}
	}

	public void progressUpdateOccurred(DFUXProgressUpdateEvent event)
	{
		// The percentage is handled as hundredths of a percent: percent / 100 is the whole part
		// and percent % 100 the fraction, padded to two digits. Example: 4207 is shown as "42,07%"
		// and 305 as "3,05%".
		int percent = event.getWholePercentage();
		if (usegui == true)
		{
			// replaceMessage overwrites the message area from currentMessageLength on.
			// downLoadRS232 records that offset just before the download starts, so each update
			// replaces the previous progress line instead of adding a new one.
			main.replaceMessage(
					new StringBuffer().append("  processed: ").append(percent / 100).append(",")
							.append(percent % 100 < 10 ? "0" : "").append("").append(percent % 100)
							.append("%   \n").toString(), currentMessageLength);
		}
		else
		{
			// On the console the leading carriage return moves back to the start of the line, and
			// the trailing spaces cover what is left of a longer earlier line, so progress updates
			// in place.
			outMessage(new StringBuffer().append("\r  processed: ").append(percent / 100).append(",")
					.append(percent % 100 < 10 ? "0" : "").append("").append(percent % 100).append("%          ")
					.toString());
		}
	}

	public void DFUXEventInfoOccurred(DFUXInfoEvent event)
	{
		// receive so called "Info events" from the dfux engine
	}

	public String getPrinterLibVersion()
	{
		// Printed by the -version command in auswertungCommands.
		return "LibVersion TP07c = 1.01";
	}

	public void doCommand(String command)
	{
		// The strings compared here are the entries of normalCommands, which getSupportedActions
		// offers to the GUI. Matching is exact and case-sensitive, and an unmatched command does
		// nothing.
		if (command.compareTo("get FW versions") == 0)
		{
			// This uses main, so the path is GUI only; "getall" makes getModuleVersions print
			// every module the device reports.
			getModuleVersions(main.getSelectedPort(), "getall");
		}
		else
		{
			if (command.compareTo("download") == 0)
			{
				main.setCloseButtonEnable(false);
				// The panel and its card are built once. The file collector and the text area are
				// reset on every entry, so each download session starts with an empty list.
				addDownloadPanel();
				downloadFiles.init();
				textareaDownloadFiles.setText("");
				buttonDownloadAddFile.setEnabled(true);

				main.showCardMain("TP07c_download");
			}
			else
			{
				if (command.compareTo("print...") == 0)
				{
					main.setCloseButtonEnable(false);
					addPrintPanel();
					main.showCardOben("TP07c_printPanel");
				}
				else
				{
					if (command.compareTo("transmit binary file") == 0)
					{
						main.setCloseButtonEnable(false);
						addSendBinaryPanel();

						// FileDialog is modal, so show blocks until the user picks a file or
						// cancels. getFile is null on cancel, and then the send panel is not
						// shown.
						FileDialog fd = new FileDialog(main.getFatherFrame(), "select a binary file");
						fd.setMode(FileDialog.LOAD);
						fd.setDirectory(workingDir);
						fd.show();
						if (fd.getFile() != null)
						{
							// The full path is kept only as the label text; buttonPressed reads it
							// back from the label when OK is pressed and passes it to
							// transmitFile.
							labelSendbinaryfile.setText(fd.getDirectory().concat(fd.getFile()));
							main.showCardOben("TP07c_SendBinaryPanel");
						}
					}
				}
			}
		}
	}

	private void addSendBinaryPanel()
	{
		// Guarded by SendBinaryPanelexists, so the card name and the button listeners are
		// registered with main a single time, however often the command is chosen.
		if (SendBinaryPanelexists == false)
		{
			Panel panel = new Panel(new GridLayout(2, 1, 2, 2));

			Panel p1 = new Panel(new FlowLayout());
			Panel p2 = new Panel(new GridLayout(1, 2, 2, 2));

			panel.add(p1);
			panel.add(p2);

			p1.add(new Label("send the content of"));
			p1.add(labelSendbinaryfile);
			p1.add(new Label("to TP07c"));

			p2.add(buttonSendBinaryOk);
			p2.add(buttonSendBinaryCancel);

			// The buttons are handed to main for listener registration, and buttonPressed later
			// identifies them by reference.
			main.addActionListener(buttonSendBinaryOk);
			main.addActionListener(buttonSendBinaryCancel);

			main.addCardOben("TP07c_SendBinaryPanel", panel);

			SendBinaryPanelexists = true;
		}
	}

	public void buttonPressed(Button button)
	{
		// Dispatch is by object identity, not by caption, so buttons with the same caption
		// (several "  ok  " and "cancel") stay distinct. Each of these four cancel buttons just
		// returns to the main view.
		if (button == buttonDownloadNein1 || button == buttonDownloadNein2 || button == buttonPrintCancel
				|| button == buttonSendBinaryCancel)
		{
			main.showMain();
		}
		else
		{
			if (button == buttonDownload)
			{
				// The download runs synchronously on the caller's thread. Its buttons are disabled
				// meanwhile and re-enabled afterwards whatever the result, since downLoadRS232
				// reports failure by return code and message rather than by throwing.
				buttonDownloadNein2.setEnabled(false);
				buttonDownload.setEnabled(false);
				downLoadRS232(main.getSelectedPort(), downloadFiles.getFilesToLoad());
				buttonDownloadNein2.setEnabled(true);
				buttonDownload.setEnabled(true);
				main.showMain();
			}
			else
			{
				if (button == buttonDownloadNext)
				{
					// The start panel is created before the list is checked, so it exists even
					// when the method returns early because the list is empty.
					addStartDownloadPanel();
					main.showMain();

					// show the selected files in the start download panel
					DFUXModuleFileInfo[] list = downloadFiles.getFilesToLoad();

					// With no files chosen the method stops before the close button is disabled
					// and before the start panel is shown.
					if (list.length < 1)
					{
						outMessage("Failure: no files for download selected.\n");
						return;
					}

					main.setCloseButtonEnable(false);
					// Builds six spaces followed by "type:version" and three spaces per file. For
					// two files of types A and B with versions vA and vB the label reads "
					// A:vA   B:vB   ".
					String s = "      ";
					for (int i = 0; i < list.length; i++)
					{
						s = new StringBuffer().append(s).append("").append(list[i].getType()).append(":")
								.append(list[i].getVersion()).append("   ").toString();
					}

					labelFilesToLoad.setText(s);

					main.showCardOben("TP07c_start_download");
				}
				else
				{
					if (button == buttonDownloadAddFile)
					{
						FileDialog fd = new FileDialog(main.getFatherFrame(),
								"select a firmware module (SST/FRM/LVF/PUT/FNT/FNE)");
						fd.setMode(FileDialog.LOAD);
						fd.setDirectory(workingDir);

						// The directory remembered under "TP07cDLDIR" from the previous pick
						// replaces workingDir, but only when it still exists on disk.
						String laststored = main.getMemorizedProperty("TP07cDLDIR");
						if (laststored != null && (new File(laststored)).exists())
						{
							fd.setDirectory(laststored);
						}

						fd.show();
						if (fd.getFile() != null)
						{
							// The list text is cleared first and rebuilt from the collector only
							// after the file is accepted. A rejected file leaves the collector
							// unchanged and returns to the main view.
							textareaDownloadFiles.setText("");
							main.memorizeProperty("TP07cDLDIR", fd.getDirectory());

							try
							{
								// putAndCheckFile throws when nine files are already listed, when
								// the file cannot be parsed, or when its module name does not
								// match; the exception text becomes the error message.
								downloadFiles.putAndCheckFile(fd.getDirectory().concat(fd.getFile()));
							}
							catch (Exception e)
							{
								outMessage(new StringBuffer().append("invalid file selected: ")
										.append(e.getMessage()).append("\n").toString());
								main.showMain();
								return;
							}

							textareaDownloadFiles.setText(downloadFiles.getFileNames());
						}
					}
					else
					{
						if (button == buttonDownloadRemoveFile)
						{
							// get actual selected line
							downloadFiles.removeFile(textareaDownloadFiles.getSelectedText());
							textareaDownloadFiles.setText(downloadFiles.getFileNames());
						}
						else
						{
							if (button == buttonPrintSelfTest)
							{
								// All four print-panel buttons, cancel included, are disabled
								// while doPrintJob runs synchronously and re-enabled before
								// returning to the main view. The job's return code is not
								// examined here; its messages report the outcome.
								buttonPrintSelfTest.setEnabled(false);
								buttonPrintMessageBox.setEnabled(false);
								buttonPrintTest.setEnabled(false);
								buttonPrintCancel.setEnabled(false);
								doPrintJob(main.getSelectedPort(), "selftest");
								buttonPrintSelfTest.setEnabled(true);
								buttonPrintMessageBox.setEnabled(true);
								buttonPrintTest.setEnabled(true);
								buttonPrintCancel.setEnabled(true);
								main.showMain();
							}
							else
							{
								if (button == buttonPrintMessageBox)
								{
									buttonPrintSelfTest.setEnabled(false);
									buttonPrintMessageBox.setEnabled(false);
									buttonPrintTest.setEnabled(false);
									buttonPrintCancel.setEnabled(false);
									doPrintJob(main.getSelectedPort(), "message-box");
									buttonPrintSelfTest.setEnabled(true);
									buttonPrintMessageBox.setEnabled(true);
									buttonPrintTest.setEnabled(true);
									buttonPrintCancel.setEnabled(true);
									main.showMain();
								}
								else
								{
									if (button == buttonPrintTest)
									{
										buttonPrintSelfTest.setEnabled(false);
										buttonPrintMessageBox.setEnabled(false);
										buttonPrintTest.setEnabled(false);
										buttonPrintCancel.setEnabled(false);
										doPrintJob(main.getSelectedPort(), "testprint");
										buttonPrintSelfTest.setEnabled(true);
										buttonPrintMessageBox.setEnabled(true);
										buttonPrintTest.setEnabled(true);
										buttonPrintCancel.setEnabled(true);
										main.showMain();
									}
									else
									{
										if (button == buttonSendBinaryOk)
										{
											// The path comes from the label set in doCommand. The
											// return code of transmitFile is not examined; its
											// messages report the outcome.
											buttonSendBinaryOk.setEnabled(false);
											buttonSendBinaryCancel.setEnabled(false);
											transmitFile(main.getSelectedPort(), labelSendbinaryfile.getText());
											buttonSendBinaryOk.setEnabled(true);
											buttonSendBinaryCancel.setEnabled(true);
											main.showMain();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens its own Comm rather than the shared rs232 field, applies the stored parameters for the
	 * port, lets dfux read the module list, and closes the port before printing. Returns -1 when
	 * opening, configuring or querying fails, and 0 otherwise, even when a requested module is not
	 * found. With "getall" every module is listed; any other value is compared with each module
	 * type, and only the first match is printed.
	 */
	private int getModuleVersions(String port, String moduleType)
	{
		int rc = 0;

		outMessage("\n***** get module version(s) *****\n\n");

		// (1) open connection

		Comm rs232 = null;
		try
		{
			rs232 = new Comm(port, 2000, "LoadutilTP07CRS232");
		}
		catch (Exception e)
		{
			outMessage(new StringBuffer().append("ERROR: cannot open port: ").append(e.getMessage())
					.append("\n").toString());
			return -1; // device can't be loaded
		}

		// (2) set communication parameter

		try
		{
			// The array is ordered baud, data bits, parity, stop bits, flow control, as the method
			// name states, and is passed positionally.
			int[] params = getRS232Params(port).getParamArrayBaudDataParityStopFlow();
			rs232.setSerialPortParams(params[0], params[1], params[2], params[3], params[4]);
		}
		catch (Exception e1)
		{
			outMessage(new StringBuffer().append("ERROR: cannot set serial port parameter: ")
					.append(e1.getMessage()).append("\n").toString());
			// Once the port is open, every failure path closes it again. Errors from close are
			// ignored because the method already reports failure.
			try
			{
				rs232.close();
			}
			catch (Exception e2)
			{}
			return -1; // device can't be loaded
		}

		// (3) find out the current firmware versions

		DFUXModuleInfo[] modules = null;
		try
		{
			// The engine works on the Comm it was last given. A fresh port is set before each use
			// because the one from the previous operation has been closed.
			dfux.setPort(rs232);
			// get module information
			modules = dfux.getModuleInfoFromDevice();
		}
		catch (Exception e)
		{
			outMessage(new StringBuffer().append("ERROR: cannot get current firmware modules: ").append(e.getMessage())
					.append("\n").toString());
			try
			{
				rs232.close();
			}
			catch (Exception e1)
			{}
			return -1; // device can't be loaded
		}

		// (4) close rs232

		try
		{
			rs232.close();
		}
		catch (Exception e)
		{};

		// (5) print module informations

		if (moduleType.equals("getall"))
		{
			for (int i = 0; i < modules.length; i++)
			{
				outMessage(new StringBuffer().append("module=").append(modules[i].getType()).append(" version=")
						.append(modules[i].getVersion()).append(" date=").append(modules[i].getReleaseDate())
						.append("\n").toString());
			}
			outMessage("\n");
		}
		else
		{
			// look for the wanted module
			boolean found = false;
			// Exact type comparison: "FRM" matches only a module whose getType returns "FRM", and
			// the loop stops at the first match.
			for (int i = 0; i < modules.length; i++)
			{
				if (moduleType.equals(modules[i].getType()))
				{
					found = true;
					outMessage(new StringBuffer().append("module=").append(modules[i].getType()).append(" version=")
							.append(modules[i].getVersion()).append(" date=").append(modules[i].getReleaseDate())
							.append("\n").toString());
					break;
				}
			}

			if (found == false)
			{
				outMessage(
						new StringBuffer().append("  module (").append(moduleType).append(") version not found\n")
								.toString());
			}
			else
			{
				outMessage("\n");
			}

		}

		return rc;
	}

	/**
	 * Same open-and-configure sequence as getModuleVersions on a local Comm; then dfux.download
	 * sends the given modules while progress arrives through progressUpdateOccurred. Returns -1 on
	 * any failure, with the port closed, and 0 after a completed download.
	 */
	private int downLoadRS232(String selectedPort, DFUXModuleFileInfo[] selectiveModulesForDownload)
	{
		// description
		// -----------
		// (1) open connection
		// (2) set communication parameter
		// (3) load new firmware
		// (4) end

		int rc = 0;

		outMessage("\n***** firmware download *****\n\n");

		// (1) open connection

		Comm rs232 = null;
		try
		{
			rs232 = new Comm(selectedPort, 2000, "LoadutilTP07CRS232");
		}
		catch (Exception e)
		{
			outMessage(new StringBuffer().append("ERROR: cannot open port: ").append(e.getMessage())
					.append("\n").toString());
			return -1; // device can't be loaded
		}

		// (2) set communication parameter

		try
		{
			int[] params = getRS232Params(selectedPort).getParamArrayBaudDataParityStopFlow();
			rs232.setSerialPortParams(params[0], params[1], params[2], params[3], params[4]);
		}
		catch (Exception e1)
		{
			outMessage(new StringBuffer().append("ERROR: cannot set serial port parameter: ")
					.append(e1.getMessage()).append("\n").toString());
			try
			{
				rs232.close();
			}
			catch (Exception e2)
			{}
			return -1; // device can't be loaded
		}

		// (3) load new firmware

		try
		{
			dfux.setPort(rs232);
			outMessage("\n");
			if (usegui == true)
			{
				// Recorded after the preceding newline, so progress updates replace text from here
				// on. The console path needs no offset because it rewrites its line with a
				// carriage return.
				currentMessageLength = main.getCurrentMessageContent().length();
			}

			// Registers this object for progress events before the download starts; the catch
			// block unregisters it when the download throws.
			dfux.addDFUXProgressUpdateListener(this);
			dfux.download(selectiveModulesForDownload);
			outMessage("\n");
		}
		catch (Exception e)
		{
			try
			{
				dfux.removeDFUXProgressUpdateListener(this);
			}
			catch (Exception e2)
			{}
			outMessage("\n");
			outMessage(new StringBuffer().append("ERROR: download failed: ").append(e.getMessage()).append("\n")
					.toString());
			try
			{
				rs232.close();
			}
			catch (Exception e1)
			{}
			return -1;
		}

		// (4) end

		try
		{
			rs232.close();
		}
		catch (Exception e)
		{};

		outMessage("download successful\n");

		return rc;
	}

	/**
	 * Length of the GUI message area at the start of a download; progressUpdateOccurred replaces
	 * everything after this offset.
	 */
	private int currentMessageLength = 0;
	private static final boolean SPECIAL_DOWNLOAD = false;

	private void addDownloadPanel()
	{
		// Guarded by DownloadPanelexists. doCommand shows the card "TP07c_download" through
		// showCardMain every time, but the card is built only once.
		if (DownloadPanelexists == false)
		{
			FramePanel mainPanel = new FramePanel(new GridLayout(3, 1));
			mainPanel.setTitle(" firmware download TP07c: please choose files for download! ");

			// GridLayout fills cells row by row, so the empty labels between the buttons fix the
			// buttons' positions among the five columns.
			Panel panel1 = new Panel(new GridLayout(1, 5, 0, 50));
			panel1.add(new Label(""));
			panel1.add(buttonDownloadAddFile);
			panel1.add(new Label(""));
			panel1.add(buttonDownloadRemoveFile);
			panel1.add(new Label(""));

			mainPanel.add(panel1);

			// Read-only, so the list changes only through the add and remove buttons; a
			// fixed-width font keeps the numbered lines aligned.
			textareaDownloadFiles.setEditable(false);
			textareaDownloadFiles.setFont(new Font("Courier", Font.PLAIN, 12));
			textareaDownloadFiles.setBackground(Color.white);

			mainPanel.add(textareaDownloadFiles);

			Panel panel2 = new Panel(new GridLayout(1, 5, 0, 50));
			panel2.add(new Label(""));
			panel2.add(buttonDownloadNein1);
			panel2.add(new Label(""));
			panel2.add(buttonDownloadNext);
			panel2.add(new Label(""));

			mainPanel.add(panel2);

			// Clicks in the list go to mouseReleased, which widens the selection to the whole
			// clicked line for removeFile.
			textareaDownloadFiles.addMouseListener(this);

			main.addActionListener(buttonDownloadAddFile);
			main.addActionListener(buttonDownloadRemoveFile);
			main.addActionListener(buttonDownloadNext);
			main.addActionListener(buttonDownloadNein1);

			main.addCardMain("TP07c_download", mainPanel);

			DownloadPanelexists = true;
		}
	}

	// --------------------------------------------------------------------------------
	// --- member variables
	// --------------------------------------------------------------------------------

	private Comm rs232 = null;
	/**
	 * Shared reply buffer: inputBuffer holds the bytes of the last reply, and inputLength says how
	 * many are valid. open, write and each read helper reset inputLength to 0, so a reply must be
	 * examined before the next write.
	 */
	private byte[] inputBuffer = new byte[1000];
	private int inputLength = 0;

	// --------------------------------------------------------------------------------
	// --- constants
	// --------------------------------------------------------------------------------

	private static final int FLOW_HARDWARE_INOUT = 3;
	/**
	 * Flow-control values passed as the fifth serial parameter; auswertungCommands maps D to the
	 * hardware value and X to the Xon/Xoff value.
	 */
	private static final int FLOW_XON_XOFF_INOUT = 12;

	/**
	 * Device command sequences, sent unchanged through write.
	 */
	private static final byte[] SELECT_DEVICE_PRINTER = { 0x1B, 0x3D, 0x01 };
	private static final byte[] DISABLE_ASB = { 0x1D, 0x61, 0x00 };
	private static final byte[] INITIALIZE_PRINTER = { 0x1B, 0x40 };
	private static final byte[] GET_MOD_HEADER = { 0x1B, 0x6C, 0x4D };
	private static final byte[] START_DOWNLOAD = { 0x1B, 0x6C, 0x4C };
	private static final byte[] END_DOWNLOAD = { 0x1B, 0x6C, 0x51 };
	private static final byte[] GET_DFUX_STATUS = { 0x1B, 0x6C, 0x53 };
	private static final byte[] DOWNLOAD_DATA = { 0x1B, 0x6C, 0x44 };
	private static final byte[] ENTER_SETTING_MODE = { 0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E };
	private static final byte[] LEAVE_SETTING_MODE = { 0x1D, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4F, 0x55, 0x54 };
	private static final byte[] SELECT_BAUDRATE_1200 = { 29, 40, 69, 6, 0, 11, 1, 49, 50, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_2400 = { 29, 40, 69, 6, 0, 11, 1, 50, 52, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_4800 = { 29, 40, 69, 6, 0, 11, 1, 52, 56, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_9600 = { 29, 40, 69, 6, 0, 11, 1, 57, 54, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_19200 = { 29, 40, 69, 7, 0, 11, 1, 49, 57, 50, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_38400 = { 29, 40, 69, 7, 0, 11, 1, 51, 56, 52, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_57600 = { 29, 40, 69, 7, 0, 11, 1, 53, 55, 54, 48, 48 };
	private static final byte[] SELECT_BAUDRATE_115200 = { 29, 40, 69, 8, 0, 11, 1, 49, 49, 53, 50, 48, 48 };
	private static final byte[] SELECT_PARITY_NONE = { 29, 40, 69, 3, 0, 11, 2, 48 };
	private static final byte[] SELECT_PARITY_ODD = { 29, 40, 69, 3, 0, 11, 2, 49 };
	private static final byte[] SELECT_PARITY_EVEN = { 29, 40, 69, 3, 0, 11, 2, 50 };
	private static final byte[] SELECT_HANDSHAKE_DTR_DSR = { 29, 40, 69, 3, 0, 11, 3, 48 };
	private static final byte[] SELECT_HANDSHAKE_XON_XOFF = { 29, 40, 69, 3, 0, 11, 3, 49 };
	private static final byte[] SELECT_DATABITS_7 = { 0x1D, 0x28, 0x45, 3, 0, 0x0b, 4, 0x37 };
	private static final byte[] SELECT_DATABITS_8 = { 0x1D, 0x28, 0x45, 3, 0, 0x0b, 4, 0x38 };
	private static final byte[] GETCURRENTBAUD = { 0x1D, 0x28, 0x45, 2, 0, 0x0c, 1 };
	private static final byte[] GETCURRENTDATABITS = { 0x1D, 0x28, 0x45, 2, 0, 0x0c, 4 };
	private static final byte[] GETCURRENTPARITY = { 0x1D, 0x28, 0x45, 2, 0, 0x0c, 2 };
	private static final byte[] GETCURRENTFLOWCONTROL = { 0x1D, 0x28, 0x45, 2, 0, 0x0c, 3 };
	private static final byte[] GET_SERIALNUMBER = { 0x1D, 0x49, 0x44 };
	private static final byte[] GET_PRODUCTIONDATE = { 0x1D, 0x49, (byte)0x81 };
	private static final byte[] GET_PRINTER_ID = { 0x1D, 0x49, 0x01 };
	private static final byte[] GET_REALTIME_STATUS_1 = { 0x10, 0x04, 0x01 };
	private static final byte[] GET_REALTIME_STATUS_2 = { 0x10, 0x04, 0x02 };
	private static final byte[] GET_REALTIME_STATUS_3 = { 0x10, 0x04, 0x03 };
	private static final byte[] GET_REALTIME_STATUS_4 = { 0x10, 0x04, 0x04 };
	private static final byte[] ENABLE_REALTIME_COMMANDS = { 0x1F, 0x7A, 0x00 };
	private static final byte[] PRINT_SELFTEST = { 0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02 };
	private static final byte[] RECOVER_FROM_ERROR = { 0x10, 0x05, 0x02 };
	private static final byte[] CUT_PAPER = { 0x1D, 0x56, 0x00 };
	private static final byte[] GET_PAPER_STATUS = { 0x1D, 0x72, 0x01 };

	/**
	 * Status bytes turned into text by getStatusDescriptionRS232; any other value yields "UNKNOWN
	 * STATUS".
	 */
	private static final byte STATUS_OK = 0x30;
	private static final byte STATUS_PROTOCOL = 0x31;
	private static final byte STATUS_TARGET = 0x32;
	private static final byte STATUS_FILE = 0x33;
	private static final byte STATUS_WRITE = 0x34;
	private static final byte STATUS_ERASE = 0x35;
	private static final byte STATUS_VERIFY = 0x36;
	private static final byte STATUS_UPDATE_DENIED = 0x37;
	private static final byte STATUS_LDR_NOT_PROOFED = 0x38;
	private static final byte STATUS_FIRMWARE = 0x39;

	/**
	 * State bytes turned into text by getStateDescriptionRS232; any other value yields "UNKNOWN
	 * STATE".
	 */
	private static final byte STATE_A_IDLE = 0x30;
	private static final byte STATE_U_IDLE = 0x31;
	private static final byte STATE_U_DNLOAD_SYNC = 0x32;
	private static final byte STATE_U_DNBUSY = 0x33;
	private static final byte STATE_U_DNLOAD_IDLE = 0x34;
	private static final byte STATE_U_MANIFEST_SYNC = 0x35;
	private static final byte STATE_U_MANIFEST = 0x36;
	private static final byte STATE_U_MANIFEST_WAIT_RESET = 0x37;

	// --------------------------------------------------------------------------------
	// --- some rs232 communication parameter helping functions
	// --------------------------------------------------------------------------------

	private RS232ParameterFactory comPortParams = new RS232ParameterFactory(19200, 8, 1, 1, 3);

	/**
	 * Per-port serial settings kept in comPortParams. auswertungCommands stores the command-line
	 * values here before running commands, and every path that configures a serial port reads them
	 * back with getRS232Params.
	 */
	public void setRS232Params(String portName, RS232ParameterFactory.RS232Params param)
	{
		comPortParams.setRS232Params(portName, param);
	}

	public RS232ParameterFactory.RS232Params getRS232Params(String portName)
	{
		return comPortParams.getRS232Params(portName);
	}

	// --------------------------------------------------------------------------------
	// --- internal data
	// --------------------------------------------------------------------------------

	private Button buttonDownloadAddFile = new Button(" add file ");
	/**
	 * Each button is a separate instance because buttonPressed compares references, so two buttons
	 * with equal captions must not be merged into one.
	 */
	private Button buttonDownloadRemoveFile = new Button(" remove file ");

	private Button buttonDownloadNext = new Button("  next  ");
	private Button buttonDownloadNein1 = new Button(" cancel ");

	private Button buttonDownloadNein2 = new Button("  cancel  ");
	private Button buttonDownload = new Button(" download ");

	private Button buttonSetRS232ParameterCancel = new Button("cancel");
	private Button buttonSetRS232ParameterOk = new Button("  ok  ");

	private Button buttonPrintCancel = new Button("cancel");

	private Button buttonSetSNPD_Ok = new Button("  ok  ");
	private Button buttonSetSNPD_Cancel = new Button("cancel");

	private Button buttonSendBinaryOk = new Button("  ok  ");
	private Button buttonSendBinaryCancel = new Button("cancel");

	private Button buttonResetCounterOk = new Button("  ok  ");
	private Button buttonResetCounterCancel = new Button("cancel");

	private Button buttonPrintSelfTest = new Button("print selftest");
	private Button buttonPrintMessageBox = new Button("print message box");
	private Button buttonPrintTest = new Button("print some lines");

	private boolean rs232defaultsSelected = false;

	private Choice choiceBaudrate = new Choice();
	private Choice choiceParity = new Choice();
	private Choice choiceHandshake = new Choice();
	private Choice choiceDatabits = new Choice();

	private TextField textfieldProductionDate = new TextField("", 10);

	private TextField textfieldSerialNumber = new TextField("", 10);

	private Checkbox cb_Counter_LF = new Checkbox("reset LF counter");

	private Checkbox cb_Counter_DOT = new Checkbox("reset DOT counter");

	private Checkbox cb_Counter_CUT = new Checkbox("reset CUT counter");

	private boolean receiptShootingFlushtimeAvailable = true;

	private Choice choiceMSTwoColorsEnabled = new Choice();
	private Choice choiceMSPowerOnNotice = new Choice();
	private Choice choiceMSReceiveBuffer = new Choice();
	private Choice choiceMSReceiveErrors = new Choice();
	private Choice choiceMSAutomaticLinefeed = new Choice();
	private Choice choiceMSEnduranceTest = new Choice();
	private Choice choiceMSPowerButton = new Choice();
	private Choice choiceMSSerialNumber = new Choice();
	private Choice choiceMSReceiptShooting = new Choice();
	private Choice choiceMSNearEndNotification = new Choice();
	private Choice choiceMSBlackmarkSensor = new Choice();
	private Choice choiceMSPaperWidth = new Choice();
	private Choice choiceMSPrintDensity = new Choice();
	private Choice choiceMSColorDensity = new Choice();

	private TextField textfieldMSBMAdjustment = new TextField("", 10);
	private TextField textfieldMSMaxPower = new TextField("", 10);
	private TextField textfieldMSMaxSpeed = new TextField("", 10);
	private TextField textfieldMSEnduranceTickets = new TextField("", 10);
	private TextField textfieldMSReceiptShootingTime = new TextField("", 10);

	private TextArea textareaDownloadFiles = new TextArea();

	private Label labelSendbinaryfile = new Label("sendbinarylabel");

	private Label labelFilesToLoad = new Label("hier die aktuellen Versionen anzeigen...");

	/**
	 * One flag per panel: each add...Panel method checks its flag, so the card and the button
	 * listeners are registered with main only once, however often the command is chosen.
	 */
	private boolean DownloadPanelexists = false;
	private boolean StartDownloadPanelexists = false;
	private boolean SetRS232ParameterPanelexists = false;
	private boolean ResetCounterPanelexists = false;
	private boolean PrintPanelexists = false;
	private boolean SNandPDPanelexists = false;
	private boolean SendBinaryPanelexists = false;
	private boolean MemorySwitchPanelexists = false;

	/**
	 * Action names offered to the GUI by getSupportedActions and matched literally in doCommand;
	 * renaming one requires changing both places.
	 */
	private String[] normalCommands =
	{ "print...", "get FW versions", "download", "transmit binary file" };

	/**
	 * Appended for non-USB ports, and expertCommands below in expert mode. Both are empty, so
	 * getSupportedActions returns the four normal commands.
	 */
	private String[] normalCommandsRS232 = {};

	private String[] expertCommands = {};

	/**
	 * Returned as they are by the getSupported methods, so callers receive these same array
	 * instances.
	 */
	private String[] baudrates =
	{ "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" };
	private String[] databits =
	{ "7", "8" };
	private String[] stopbits =
	{ "1" };
	private String[] parity =
	{ "odd", "even", "none" };
	private String[] flowcontrol =
	{ "hardware", "Xon / Xoff" };

	/**
	 * Single file collector shared by the GUI download panel and the download command; both call
	 * init before filling it.
	 */
	private FW_FILES downloadFiles = new FW_FILES();

	private ILUGui main = null;

	private String workingDir = null;
	/**
	 * Chooses outMessage's target and the progress display, and gates printing of the GUI message
	 * area in doPrintJob.
	 */
	private boolean usegui;

	// possible connection ways
	private static final byte C_USB = 1;
	/**
	 * Connection kinds. connection starts as C_RS232, and only auswertungCommands switches it to
	 * C_USB, for "-port:USB". getTimeout, setParams and the print and transmit paths branch on it.
	 */
	private static final byte C_RS232 = 2;

	// used connection
	private byte connection = C_RS232;

	// typically 0: normal operation, no info messages
	// typically 1: normal operation and some info messages
	// typically 2: more and more information
	// typically 3: debugging
	private int verboseLevel = 0;

	// expertMode = true: supports all interface features
	private boolean expertMode = false;

	// current baudrate
	private int globalCurrentBaudrate = 0; // 0 means invalid

	static final String helptextexpert = " showing help text is still to do... \n";
	/**
	 * Help text. For -? and -help, auswertungCommands prints an inline string with the same
	 * wording and then adds helptextexpert in expert mode.
	 */
	static final String helptext = "*******************************************************************************\n*********************** Loadutil TP07c command overview ***********************\n*******************************************************************************\n\n0. Abbreviations: \n\n  \">main<\" has to be replaced by\n  \"com.wn.retail.jpos.printertools.PrinterUtilsGUI\".\n\n  \">port<\" has to be replaced by \"-port:USB\" when the device is connected via\n  USB or by \"-port:comport(\"baudrate,parity,databits,stopbits,handshake\")\"\n  where baudrate, parity, databits, stopbits, handshake and comport is set\n  specific values:\n    baudrate = 1200, 2400, 4800, 9600, 19200, 38400, 57600 or 115200\n    parity = N, E or O (none paraity, even parity or odd parity)\n    databits = 7 or 8\n    stopbits = 1 (this value is fixed)\n    handshake =D or X (DTR/DSR handshake or Xon/Xoff handshake)\n    comport specifies the serial port where the device is connected.\n  Example: -port:COM1(\"19200,N,8,1,D\") \n  or:      -port:/dev/ttyS0(\"19200,N,8,1,D\") \n\n\n\n1. show this help text:\n     java >main< -printer:TP07c -?\n   or \n     java >main< -printer:TP07c -help\n\n\n2. show the library version of the Loadutil TP07c module:\n     java >main< -printer:TP07c -version\n\n\n3. get a specific firmware module (BTR, SST, FRM, PUT, LVF, FNT or FNE) version of\n   the device:\n     java >main< -printer:TP07c >port< -command:getModuleVersion(BTR)\n\n\n4. get all firmware module versions of the device:\n     java >main< -printer:TP07c >port< -command:getModuleVersions\n\n\n5. print the selftest of the device:\n     java >main< -printer:TP07c >port< -command:printSelftest\n\n\n6. load firmware modules (one or more modules can be given in a comma-separated\n   list):\n     java >main< -printer:TP07c >port< -command:download(\"0044.FRM,0010.PUT\")\n\n\n";

	// ----------------------------------------------------------------------------
	// --- implementation
	// ----------------------------------------------------------------------------

	public void mouseReleased(MouseEvent mevent)
	{
		// Widens the selection to the whole line under the caret. tokencount1 is the offset of the
		// current line's start and grows by the line length plus one for the newline. Example:
		// with text "1: a.FRM\n2: b.PUT\n" and the caret at 12, line one spans 0..8, so
		// tokencount1 becomes 9. Line two spans 9..17 and contains 12, so 9..17 is selected.
		// StringTokenizer skips empty lines, which getFileNames never produces.
		String zeichenkette = textareaDownloadFiles.getText();

		StringTokenizer stf = new StringTokenizer(textareaDownloadFiles.getText(), "\n");
		String zeile = "";
		int tokencount1;
		tokencount1 = 0;

		int caretpos = textareaDownloadFiles.getCaretPosition();

		// select the whole line containing the caret
		while (stf.hasMoreTokens())
		{
			zeile = stf.nextToken();
			// The range includes both ends, so a caret just after the last character of a line
			// still selects that line.
			if ((tokencount1 <= caretpos) && ((tokencount1 + zeile.length()) >= caretpos))
			{
				textareaDownloadFiles.setSelectionStart(3);
				textareaDownloadFiles.setSelectionEnd(3);
				textareaDownloadFiles.select(tokencount1, tokencount1 + zeile.length());
				break;
			}

			tokencount1 = tokencount1 + zeile.length() + 1;

		}
	}

	public void mousePressed(MouseEvent mevent)
	{

	}

	public void mouseExited(MouseEvent mevent)
	{

	}

	public void mouseEntered(MouseEvent mevent)
	{

	}

	public void mouseClicked(MouseEvent mevent)
	{

	}

	// ----------------------------------------------------------------------------
	// --- implementation
	// ----------------------------------------------------------------------------

	public String[] getSupportedBaudrates()
	{
		return baudrates;
	}

	public String[] getSupportedDatabits()
	{
		return databits;
	}

	public String[] getSupportedStopbits()
	{
		return stopbits;
	}

	public String[] getSupportedParities()
	{
		return parity;
	}

	public String[] getSupportedHandshakes()
	{
		return flowcontrol;
	}

	/**
	 * Sizes the result first, then fills it under the same conditions: normal commands, then
	 * RS232-only commands when the port name does not contain "USB", then expert commands in
	 * expert mode. The sizing and filling conditions must match, otherwise the array would hold
	 * nulls or overflow. Example: "COM1" outside expert mode gives 4 + 0 = 4 entries.
	 */
	public String[] getSupportedActions(String printerDeviceServiceType, String portname)
	{
		int len = normalCommands.length;
		if (portname.indexOf("USB") < 0)
		{
			len += normalCommandsRS232.length;
		}

		if (expertMode)
		{
			len += expertCommands.length;
		}

		String[] s = new String[len];

		int x = 0;
		for (int i = 0; i < normalCommands.length; i++)
		{
			s[x++] = normalCommands[i];
		}

		if (portname.indexOf("USB") < 0)
		{
			for (int i = 0; i < normalCommandsRS232.length; i++)
			{
				s[x++] = normalCommandsRS232[i];
			}
		}

		if (expertMode)
		{
			for (int i = 0; i < expertCommands.length; i++)
			{
				s[x++] = expertCommands[i];
			}
		}

		return s;
	}

	/**
	 * Console entry point. args[startAT] is -?, -help, -version or -port:..., and every later
	 * argument must be a -command:. All commands are validated before any device access and then
	 * run in order. Returns 0 on success and 1 on any syntax or execution error, except that a
	 * download returns its own code, -1 on failure. Output goes to the console regardless of the
	 * constructor.
	 */
	public int auswertungCommands(String[] args, int startAT, String workingDir)
	{

		// for auswertungCommands

		String portname = "";
		String portparams = "";
		String portparamsseperator = ",";

		String moduleId = "";
		String folge = "";
		String sendcommands = "";
		String sendreplaychars = "";

		String transmitfile = "";
		String file = "";

		int param1 = -1;
		int param2 = -1;
		int param3 = -1;
		int param4 = -1;
		int param5 = -1;
		int parampos1 = 0;
		int parampos2 = 0;
		int parampos3 = 0;
		int parampos4 = 0;

		this.workingDir = workingDir;
		usegui = false;

		try
		{
			// An index beyond args throws here and is reported as missing arguments with code 1.
			if (args[startAT].compareTo("-?") == 0 || args[startAT].compareTo("-help") == 0)
			{
				// help

				outMessage(new StringBuffer()
						.append(
								"\n*******************************************************************************\n*********************** Loadutil TP07c command overview ***********************\n*******************************************************************************\n\n0. Abbreviations: \n\n  \">main<\" has to be replaced by\n  \"com.wn.retail.jpos.printertools.PrinterUtilsGUI\".\n\n  \">port<\" has to be replaced by \"-port:USB\" when the device is connected via\n  USB or by \"-port:comport(\"baudrate,parity,databits,stopbits,handshake\")\"\n  where baudrate, parity, databits, stopbits, handshake and comport is set\n  specific values:\n    baudrate = 1200, 2400, 4800, 9600, 19200, 38400, 57600 or 115200\n    parity = N, E or O (none paraity, even parity or odd parity)\n    databits = 7 or 8\n    stopbits = 1 (this value is fixed)\n    handshake =D or X (DTR/DSR handshake or Xon/Xoff handshake)\n    comport specifies the serial port where the device is connected.\n  Example: -port:COM1(\"19200,N,8,1,D\") \n  or:      -port:/dev/ttyS0(\"19200,N,8,1,D\") \n\n\n\n1. show this help text:\n     java >main< -printer:TP07c -?\n   or \n     java >main< -printer:TP07c -help\n\n\n2. show the library version of the Loadutil TP07c module:\n     java >main< -printer:TP07c -version\n\n\n3. get a specific firmware module (BTR, SST, FRM, PUT, LVF, FNT or FNE) version of\n   the device:\n     java >main< -printer:TP07c >port< -command:getModuleVersion(BTR)\n\n\n4. get all firmware module versions of the device:\n     java >main< -printer:TP07c >port< -command:getModuleVersions\n\n\n5. print the selftest of the device:\n     java >main< -printer:TP07c >port< -command:printSelftest\n\n\n6. load firmware modules (one or more modules can be given in a comma-separated\n   list):\n     java >main< -printer:TP07c >port< -command:download(\"0044.FRM,0010.PUT\")\n\n\n")
						.toString());
				if (expertMode)
				{
					outMessage(helptextexpert);
				}
				return 0;
			}
		}
		catch (Exception e)
		{
			outMessage("Error in commandline: arguments missing (-version / -? / -help / -port)\n");
			return 1;
		}

		try
		{
			if (args[startAT].compareTo("-version") == 0)
			{
				outMessage(new StringBuffer().append("\n").append(getPrinterLibVersion()).append("\n\n")
						.toString());
				return 0;
			}
		}
		catch (Exception e)
		{
			outMessage("Error in commandline: arguments missing (-version / -? / -help / -port)\n");
			return 1;
		}

		try
		{
			// substring(6) removes the first six characters, the length of "-port:". Example:
			// "-port:COM1(19200,N,8,1,D)" leaves "COM1(19200,N,8,1,D)".
			if (args[startAT].length() >= 6)
			{
				portname = args[startAT].substring(6);

				// "USB" skips parameter parsing entirely. setParams refuses a USB connection, so
				// the print and transmit paths skip serial setup for it.
				if (portname.compareTo("USB") == 0)
				{
					connection = C_USB;
				}
				else
				{
					if (portname.startsWith("COM") || portname.startsWith("/dev/ttyS"))
					{
						parampos1 = portname.indexOf("(");
						if (parampos1 > 0)
						{
							// Takes the text between the first "(" and the last character, which
							// is taken to be ")". Example: "COM1(19200,N,8,1,D)" gives portparams
							// "19200,N,8,1,D" and portname "COM1".
							portparams = portname.substring(parampos1 + 1, portname.length() - 1);
							portname = portname.substring(0, parampos1);

							// getIndexOfCom accepts COM1 to COM9 and /dev/ttyS0 to /dev/ttyS8. A
							// COM name with a non-numeric suffix throws inside it and ends in the
							// generic syntax error further below.
							if (getIndexOfCom(portname) >= 0)
							{
								// read parameters to set communication port
								StringTokenizer st = new StringTokenizer(portparams, portparamsseperator);
								// Exactly five comma-separated values are required, in the order
								// baud, parity, data bits, stop bits, handshake.
								if (st.countTokens() == 5)
								{
									// first param baudrate
									portparams = st.nextToken();
									if (portparams.compareTo("1200") == 0)
									{
										param1 = 1200;

									}
									else
									{
										if (portparams.compareTo("2400") == 0)
										{
											param1 = 2400;

										}
										else
										{
											if (portparams.compareTo("4800") == 0)
											{
												param1 = 4800;

											}
											else
											{
												if (portparams.compareTo("9600") == 0)
												{
													param1 = 9600;

												}
												else
												{
													if (portparams.compareTo("19200") == 0)
													{
														param1 = 19200;

													}
													else
													{
														if (portparams.compareTo("38400") == 0)
														{
															param1 = 38400;

														}
														else
														{
															if (portparams.compareTo("57600") == 0)
															{
																param1 = 57600;

															}
															else
															{
																if (portparams.compareTo("115200") == 0)
																{
																	param1 = 115200;

																}
																else
																{
																	// unsupported baudrate
																	outMessage("Error in commandline (-port): unsupported baudrate\n");
																	return 1;
																}
															}
														}
													}
												}
											}
										}
									}

									// second param parity
									portparams = st.nextToken();
									// Parity letters map to the numbers N 1, O 2 and E 3, which
									// are stored as given in RS232Params.
									if (portparams.compareTo("N") == 0)
									{
										param2 = 1;
									}
									else
									{
										if (portparams.compareTo("E") == 0)
										{
											param2 = 3;
										}
										else
										{
											if (portparams.compareTo("O") == 0)
											{
												param2 = 2;
											}
											else
											{
												// unsupported parameter
												outMessage("Error in commandline (-port): unsupported parity\n");
												return 1;
											}
										}
									}

									// third param databits
									portparams = st.nextToken();
									if (portparams.compareTo("7") == 0)
									{
										param3 = 7;
									}
									else
									{
										if (portparams.compareTo("8") == 0)
										{
											param3 = 8;
										}
										else
										{
											// unsupported parameter
											outMessage("Error in commandline (-port): unsupported databits\n");
											return 1;
										}
									}

									// fourth param stopbits
									portparams = st.nextToken();
									// Only one stop bit is accepted, matching the single entry in
									// stopbits.
									if (portparams.compareTo("1") == 0)
									{
										param4 = 1;
									}
									else
									{
										// unsupported parameter
										outMessage("Error in commandline (-port): unsupported stopbits\n");
										return 1;
									}

									// fifth param flowcontrol
									portparams = st.nextToken();
									// D selects FLOW_HARDWARE_INOUT and X selects
									// FLOW_XON_XOFF_INOUT; these are the codes later passed to
									// setSerialPortParams.
									if (portparams.compareTo("D") == 0)
									{
										param5 = FLOW_HARDWARE_INOUT;
									}
									else
									{
										if (portparams.compareTo("X") == 0)
										{
											param5 = FLOW_XON_XOFF_INOUT;
										}
										else
										{
											// unsupported parameter
											outMessage("Error in commandline (-port): unsupported flowcontrol\n");
											return 1;
										}
									}
								}
								else
								{
									// syntax error
									outMessage("Error in commandline: syntax error (-port)\n");
									return 1;
								}
							}
							else
							{
								// unsupprorted COM-port
								outMessage("Error in commandline:unsupprorted COM-port.\n");
								return 1;
							}
						}
						else
						{
							// syntax error: missing parameter part (...)
							outMessage("Error in commandline (-port): \"(\" expected\n");
							return 1;
						}
					}
					else
					{
						// syntax error -port: unknown connection method
						outMessage("Error in commandline (-port): \"COM\" or \"/dev/ttyS\" expected\n");
						return 1;
					}
				}
			}
			else
			{
				// syntax error
				outMessage("Error in commandline: \"-port:...\" expected\n");
				return 1;
			}
		}
		catch (Exception e)
		{
			outMessage("Error in commandline: syntax error / arguments missing (-version / -? / -help / -port)\n");
			return 1;
		}

		String[] commands;
		try
		{
			// One slot per remaining argument. With nothing after -port the array is empty,
			// nothing runs after the port probe, and 0 is returned.
			commands = new String[args.length - startAT - 1];
			int p1 = startAT + 1;
			int p2 = 0;
			while (p1 < args.length)
			{
				// Any argument after -port that does not start with "-command:" ends parsing with
				// code 1.
				if (args[p1].startsWith("-command:") == false)
				{
					// error: arguments missing
					outMessage("Error in commandline: after \"-port:...\" only one or more \"-command:\" arguments are valid\n");
					return 1;
				}
				else
				{
					commands[p2] = args[p1].substring("-command:".length());
				}
				p1++;
				p2++;
			}
		}
		catch (Exception e)
		{
			// error: arguments missing / syntax error
			outMessage("Error in commandline: syntax error / argument missing (-command)\n");
			return 1;
		}

		try
		{
			// analyse commands

			for (int i = 0; i < commands.length; i++)
			{
				// Validation pass only: commands are checked and their parameters collected, but
				// no device access happens until all of them pass. An invalid later command
				// therefore stops earlier valid ones from running.
				if (commands[i].compareTo("getModuleVersions") == 0)
				{
					moduleId = "getall";
				}
				else
				{
					if (commands[i].startsWith("getModuleVersion"))
					{
						// The length must be exactly 21: "getModuleVersion" (16), "(", a
						// three-letter module id and ")". Example: "getModuleVersion(FRM)" yields
						// moduleId "FRM" from characters 17 to 19.
						if (commands[i].length() != "getModuleVersion".length() + 1 + 3 + ")".length())
						{
							// syntax error
							outMessage("Error in commandline: syntax error at getModulVersion\n");
							return 1;
						}
						else
						{
							moduleId = commands[i].substring("getModuleVersion(".length(),
									"getModuleVersion(".length() + 3);
							// Only these seven ids are accepted, the same list the help text
							// names.
							if (moduleId.compareTo("BTR") == 0 || moduleId.compareTo("SST") == 0
									|| moduleId.compareTo("FRM") == 0 || moduleId.compareTo("PUT") == 0
									|| moduleId.compareTo("LVF") == 0 || moduleId.compareTo("FNT") == 0
									|| moduleId.compareTo("FNE") == 0)
							{
								// version of known module
							}
							else
							{
								// error: version of unknown module
								outMessage("Error in commandline: version of unknown module requested (getModulVersion)\n");
								return 1;
							}
						}
					}
					else
					{
						if (commands[i].startsWith("printSelftest"))
						{
							folge = "selftest";
						}
						else
						{
							if (commands[i].startsWith("testprint"))
							{
								folge = "testprint";
							}
							else
							{
								if (commands[i].startsWith("transmitFile"))
								{
									// Strips "transmitFile(" and the last character. Opening and
									// closing a stream checks up front that the file can be read,
									// so a bad path is reported before any device access.
									transmitfile = commands[i].substring("transmitFile".length() + 1,
											commands[i].length() - 1);
									try
									{
										FileInputStream fis = new FileInputStream(new File(transmitfile));
										fis.close();
									}
									catch (Exception e)
									{
										// error
										outMessage(new StringBuffer()
												.append(
														"Error in commandline: no valid filename given, cannot open \"")
												.append(transmitfile).append("\"\n").toString());
										return 1;
									}
								}
								else
								{
									if (commands[i].startsWith("download"))
									{
										// "download" is 8 characters, so at least 11 are needed,
										// as in "download(a)". The text between the parentheses is
										// split at commas and must name 1 to 5 files.
										if (commands[i].length() < "download".length() + 3)
										{
											// error
											outMessage("Error in commandline: syntax error at -command:download(...): no files given\n");
											return 1;
										}
										else
										{
											String filelist = commands[i].substring("download".length() + 1,
													commands[i].length() - 1);
											StringTokenizer st = new StringTokenizer(filelist,
													portparamsseperator);

											// test number of files to load
											if (st.countTokens() > 5)
											{
												// too many files
												outMessage("Error in commandline: at -command:download(...): too much files given\n");
												return 1;
											}
											else
											{
												if (st.countTokens() < 1)
												{
													// error no file given
													outMessage("Error in commandline: at -command:download(...) no files given\n");
													return 1;
												}
											}

											// init file collector
											downloadFiles.init();

											int c = st.countTokens();
											for (int r = 0; r < c; r++)
											{
												try
												{
													downloadFiles.putAndCheckFile(st.nextToken());
												}
												catch (Exception e)
												{
													// error invalid file given
													outMessage(new StringBuffer()
															.append(
																	"Error in commandline: at -command:download(...): invalid file given (")
															.append(e.getMessage()).append(") \n")
															.toString());
													return 1;
												}
											}
										}
									}
									else
									{
										// error: unknown command
										outMessage("Error in commandline: got unknown command\n");
										return 1;
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			outMessage("Error in commandline (-command)\n");
			return 1;
		}

		// modify connection parameters to rs232 communication
		int rc = 0;
		if (connection == C_RS232)
		{
			// RS232Params takes baud, data bits, parity, stop bits and flow, which is why param3
			// (data bits) comes before param2 (parity). The values are stored before any device
			// access, so every later configuration of this port uses them.
			setRS232Params(portname, new RS232ParameterFactory.RS232Params(param1, param3, param2, param4, param5));

			try
			{
				// The port is opened and closed once before running commands. Errors here are
				// ignored; they show up in the commands themselves.
				rs232 = new Comm(portname, 2000, "");
			}
			catch (Exception e)
			{}
			try
			{
				rs232.close();
			}
			catch (Exception e)
			{}

		}
		else
		{
			// For USB the port is opened under the name "USB" and closed again; the argument 17
			// appears only in open's log output.
			open("USB", 17, new int[1]);
			close();
		}

		// Commands run in the given order, and the first non-zero result returns 1. A download
		// returns its own code at once, so commands after it are not executed.
		for (int i = 0; i < commands.length; i++)
		{
			if (commands[i].startsWith("getModuleVersion"))
			{
				// moduleId holds the value set in the validation pass, either "getall" or a
				// three-letter id.
				rc = getModuleVersions(portname, moduleId);
				if (rc != 0)
				{
					return 1;
				}
			}
			else
			{
				if (commands[i].startsWith("printSelftest"))
				{
					rc = doPrintJob(portname, "selftest");
					if (rc != 0)
					{
						return 1;
					}
				}
				else
				{
					if (commands[i].startsWith("testprint"))
					{
						rc = doPrintJob(portname, "testprint");
						if (rc != 0)
						{
							return 1;
						}
					}
					else
					{
						if (commands[i].startsWith("transmitFile"))
						{
							rc = transmitFile(portname, transmitfile);
							if (rc != 0)
							{
								return 1;
							}
						}
						else
						{
							if (commands[i].startsWith("download"))
							{
								rc = downLoadRS232(portname, downloadFiles.getFilesToLoad());
								return rc;
							}
						}
					}
				}
			}
		}

		return rc;
	}

	private void addPrintPanel()
	{
		// Guarded by PrintPanelexists. GridLayout fills the 7-by-3 grid row by row, so the blank
		// labels put the buttons in the centre column, with an empty row before cancel and at top
		// and bottom.
		if (PrintPanelexists == false)
		{
			Panel panel = new Panel(new GridLayout(7, 3));

			panel.add(new Label(""));
			panel.add(new Label(""));
			panel.add(new Label(""));

			panel.add(new Label(""));
			panel.add(buttonPrintSelfTest);
			panel.add(new Label(""));

			panel.add(new Label(""));
			panel.add(buttonPrintTest);
			panel.add(new Label(""));

			panel.add(new Label(""));
			panel.add(buttonPrintMessageBox);
			panel.add(new Label(""));

			panel.add(new Label(""));
			panel.add(new Label(""));
			panel.add(new Label(""));

			panel.add(new Label(""));
			panel.add(buttonPrintCancel);
			panel.add(new Label(""));

			panel.add(new Label(""));
			panel.add(new Label(""));
			panel.add(new Label(""));

			main.addActionListener(buttonPrintSelfTest);
			main.addActionListener(buttonPrintMessageBox);
			main.addActionListener(buttonPrintTest);
			main.addActionListener(buttonPrintCancel);

			main.addCardOben("TP07c_printPanel", panel);

			PrintPanelexists = true;
		}
	}

	private void addStartDownloadPanel()
	{
		// Guarded by its flag. The label listing the files is refreshed by buttonPressed each time
		// "next" is pressed, so the panel never needs rebuilding.
		if (StartDownloadPanelexists == false)
		{
			FramePanel mainPanel = new FramePanel(new GridLayout(3, 1));
			mainPanel.setTitle(" start download TP07c ");

			Panel p0 = new Panel(new FlowLayout());
			Panel p1 = new Panel(new FlowLayout());

			p0.add(new Label("download the following module(s):"));

			p1.add(labelFilesToLoad);

			mainPanel.add(p0);
			mainPanel.add(p1);

			Panel panel2 = new Panel(new GridLayout(1, 5, 0, 50));
			panel2.add(new Label(""));
			panel2.add(buttonDownloadNein2);
			panel2.add(new Label(""));
			panel2.add(buttonDownload);
			panel2.add(new Label(""));

			mainPanel.add(panel2);

			main.addActionListener(buttonDownloadNein2);
			main.addActionListener(buttonDownload);

			main.addCardOben("TP07c_start_download", mainPanel);

			StartDownloadPanelexists = true;
		}
	}

	/**
	 * Single output sink: the GUI message area when usegui is set, otherwise standard output with
	 * no added newline, so callers supply their own line ends.
	 */
	private void outMessage(String s)
	{
		if (usegui)
		{
			main.appendMessage(s);
		}
		else
		{
			System.out.print(s);
		}
	}

	/**
	 * Get real time status of printer
	 * 
	 * @param silent
	 *            the silent mode
	 * @return the status
	 */
	private boolean getRealTimeStatus(boolean silent)
	{
		// initialize printer (loadutil - workaround)
		int[] ioStatus = new int[1];
		// Initializing and enabling real-time commands precede the query; the results of these
		// writes are not checked.
		write(INITIALIZE_PRINTER, 1000, ioStatus);

		// test printer settings and connections
		write(ENABLE_REALTIME_COMMANDS, 1000, ioStatus);
		sleep(100);
		// Draining discards any queued bytes, so the single byte read below is taken as the reply
		// to GET_REALTIME_STATUS_2.
		clearInput();
		write(GET_REALTIME_STATUS_2, 1000, ioStatus);
		// Waits up to 1500 ms, scaled by getTimeout for slow baud rates, for one byte. The outcome
		// is judged from inputLength and inputBuffer only.
		readAmountOfCharacter(1, 1500, ioStatus);

		// status evaluation...
		if (inputLength > 0)
		{
			if (inputLength == 1)
			{
				// The bits in 0x93 must read 0x12 before the state bits are trusted. Then 0x04
				// means cover open, 0x20 paper end and 0x40 a recoverable error, checked in that
				// order. Examples: 0x12 returns true; 0x32 passes the mask (0x32 & 0x93 = 0x12)
				// but has 0x20 set, so PAPER END is reported; 0x16 reports COVER OPEN.
				if ((inputBuffer[0] & 0x93) == 0x12) // mask unused bits
				{
					if ((inputBuffer[0] & 0x04) == 0x00)
					{
						if ((inputBuffer[0] & 0x20) == 0x00)
						{
							if ((inputBuffer[0] & 0x40) == 0x00)
							{
								// ok, printer found
								return true;
							}
							else
							{
								// silent suppresses only the messages; the result is false either
								// way.
								if (!silent)
								{
									outMessage("Failure: RECOVERABLE PRINTER ERROR\n");
								}
							}
						}
						else
						{
							if (!silent)
							{
								outMessage("Failure: PAPER END\n");
							}
						}
					}
					else
					{
						if (!silent)
						{
							outMessage("Failure: COVER OPEN\n");
						}
					}
				}
				else
				{
					if (!silent)
					{
						outMessage(new StringBuffer()
								.append("Failure: got unexpected data (").append(inputBuffer[0])
								.append("), try again\n").toString());
					}
				}
			}
			else
			{
				if (!silent)
				{
					outMessage("Failure: got unexpected data, try again\n");
				}
			}
		}
		else
		{
			if (!silent)
			{
				outMessage("Failure: no status received, check parameter.\n");
			}
		}

		return false;
	}

	/**
	 * Get printer-id
	 * 
	 * @return the status
	 */
	private boolean getPrinterId()
	{
		// initialize printer (loadutil - workaround)
		int[] ioStatus = new int[1];
		// Sends initialize, then asks for the printer id and waits for one byte. Only the single
		// value 0x66 is accepted.
		write(INITIALIZE_PRINTER, 1000, ioStatus);

		// check printer settings and connections
		write(GET_PRINTER_ID, 1000, ioStatus);
		readAmountOfCharacter(1, 1500, ioStatus);

		// check printer-id...
		if (inputLength > 0)
		{
			if (inputLength == 1)
			{
				// In the error message, 0xff & widens the byte without its sign, so a reply of
				// (byte)0xE0 is printed as 224 rather than -32.
				if (inputBuffer[0] == 0x66)
				{
					return true;
				}
				else
				{
					// no printer found
					outMessage(new StringBuffer()
							.append("Error: got wrong printer Id, found no TP07c (")
							.append((0xff & (int)inputBuffer[0])).append(")\n").toString());

				}
			}
			else
			{
				outMessage("Failure: got unexpected data, try again\n");
			}
		}
		else
		{
			outMessage("Failure: no printer Id received, check parameter.\n");
		}

		return false;
	}

	// ----------------------------------------------------------------------------------------------
	// ---- implementataion of java.awt.event.ItemListener
	// ----------------------------------------------------------------------------------------------

	public void itemStateChanged(ItemEvent e)
	{
		// Keeps the three counter checkboxes mutually exclusive: selecting one clears the other
		// two, and deselecting leaves the others as they are. Exceptions from setState are
		// ignored, so one failure does not stop the other box from being cleared.
		Object o = e.getSource();

		if (o instanceof Checkbox)
		{
			Checkbox cb = (Checkbox) o;

			if (cb == cb_Counter_LF && e.getStateChange() == ItemEvent.SELECTED)
			{
				try
				{
					cb_Counter_DOT.setState(false);
				}
				catch (Exception e2)
				{}
				try
				{
					cb_Counter_CUT.setState(false);
				}
				catch (Exception e3)
				{}
			}

			if (cb == cb_Counter_DOT && e.getStateChange() == ItemEvent.SELECTED)
			{
				try
				{
					cb_Counter_LF.setState(false);
				}
				catch (Exception e2)
				{}
				try
				{
					cb_Counter_CUT.setState(false);
				}
				catch (Exception e3)
				{}
			}

			if (cb == cb_Counter_CUT && e.getStateChange() == ItemEvent.SELECTED)
			{
				try
				{
					cb_Counter_DOT.setState(false);
				}
				catch (Exception e2)
				{}
				try
				{
					cb_Counter_LF.setState(false);
				}
				catch (Exception e3)
				{}
			}
		}
	}

	/**
	 * Reads the whole file into memory, opens the shared port, sets serial parameters with flow
	 * control set to 0, and writes the data in blocks of up to 1024 bytes. Returns 0 on success
	 * and 1 when the file cannot be read or the port cannot be opened, configured or written.
	 */
	private int transmitFile(String portname, String file)
	{
		outMessage(new StringBuffer().append("\n***** transmit file \"").append(file).append("\" *****\n\n")
				.toString());

		int rc = 0;

		// read file

		File datei = new File(file);
		// The buffer is sized from File.length cast to int. A single read must fill it completely,
		// otherwise the file counts as unreadable.
		byte[] daten = new byte[(int) datei.length()];
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(datei);
		}
		catch (Exception e)
		{
			outMessage(new StringBuffer().append("Error: cannot read from file: ").append(e.getMessage())
					.append("\n").toString());
			return 1;
		}

		try
		{
			if (fis.read(daten) != (int) datei.length())
			{
				try
				{
					fis.close();
				}
				catch (Exception e1)
				{}
				outMessage("Error: cannot read from file\n");
				return 1;
			}
			fis.close();
		}
		catch (Exception e2)
		{
			try
			{
				fis.close();
			}
			catch (Exception e3)
			{}
			outMessage("Error: cannot read from file\n");
			return 1;
		}

		int remaining = (int) datei.length();
		int pos = 0;

		int[] iostatus = new int[1];
		// 0x10 appears only in open's log output. A failed open returns 1 without a message here;
		// open itself reports only at verbose level 3.
		if (open(portname, 0x10, iostatus))
		{
			int[] params;
			if (connection == C_RS232)
			{
				params = getRS232Params(portname).getParamArrayBaudDataParityStopFlow();
				// The flow-control entry is set to 0 before setParams; the other four values are
				// the stored settings for this port.
				params[4] = 0;
				if (!setParams(params))
				{
					// unable to set communication parameter
					rc = 1;
					outMessage("Error: cannot set communication parameters\n");
					close(); // close as USB and serial
					return rc;
				}
			}

			// send the data in blocks of at most 1024 bytes
			int l;
			while (remaining > 0)
			{
				// Block sizes: a 2500-byte file goes out as 1024, 1024 and 452 bytes, with pos and
				// remaining advancing together while each block is copied.
				l = remaining > 1024 ? 1024 : remaining;

				byte[] b = new byte[l];
				for (int p = 0; p < l; p++)
				{
					b[p] = daten[pos++];
					remaining--;
				}

				// Each block gets 5000 ms, scaled by getTimeout at slow rates. The first block
				// that is not fully written closes the port and ends the method with 1.
				if (!write(b, 5000, iostatus))
				{
					rc = 1;
					outMessage(new StringBuffer().append("FAILURE: cannot write to ").append(portname).append(
							"\n").toString());
					close(); // close as USB and serial
					return rc;
				}
			}

			close();
		}
		else
		{
			return 1;
		}

		return rc;
	}

	/**
	 * Runs one print job on the shared port: open, serial parameters, select and initialize the
	 * device, check real-time status and printer id, send the job, then wait for a paper-status
	 * reply. Returns 0 when the job was sent; 1 for an unknown job or a failure to open, configure
	 * or first write; and 3 when the status or id check fails. After a successful open, the port
	 * is closed on every return path.
	 */
	private int doPrintJob(String portname, String jobtype)
	{
		outMessage(new StringBuffer().append("\n***** print ").append(jobtype).append(" *****\n\n")
				.toString());

		int[] iostatus = new int[1];
		int rc = 0;

		// Unknown job types are rejected before the port is touched.
		if (jobtype.compareTo("selftest") == 0  ||  jobtype.compareTo("testprint") == 0  ||  jobtype.compareTo("message-box") == 0)
		{
			// ok
		}
		else
		{
			// unknown job
			outMessage("Error: (internal) unknown print job\n");
			return 1;
		}

		if (open(portname, 0x10, iostatus))
		{
			// USB connections skip parameter setup; for serial, the stored settings for this port
			// are applied.
			if (connection == C_RS232 && !setParams(getRS232Params(portname).getParamArrayBaudDataParityStopFlow()))
			{
				// unable to set communication parameter
				rc = 1;
				outMessage("Error: cannot set communication parameters\n");
				close(); // close as USB and serial
				return rc;
			}

			// init printer
			if (!write(SELECT_DEVICE_PRINTER, 1000, iostatus))
			{
				rc = 1;
				outMessage(new StringBuffer().append("ERROR: cannot write to \"").append(portname).append(
						"\"").toString());
				close(); // close as USB and serial
				return rc; // device is off or wrong port selected
			}
			write(INITIALIZE_PRINTER, 1000, iostatus);
			write(DISABLE_ASB, 1000, iostatus);
			// Input is drained after initializing and disabling ASB so that leftover bytes are not
			// read as the status reply.
			clearInput();

			// test for printer settings and connections
			if (!getRealTimeStatus(false))
			{
				close(); // close as USB and serial
				return 3;
			}

			// test if printer TP07c
			if (!getPrinterId())
			{
				close(); // close as USB and serial
				return 3;
			}

			// send print job...
			if (jobtype.compareTo("selftest") == 0)
			{
				outMessage("INFO: printing selftest takes a few seconds!\n");
				outMessage("INFO: printing selftest does not work in page mode!\n\n");
				write(PRINT_SELFTEST, 1000, iostatus);
			}
			else
			{
				if (jobtype.compareTo("testprint") == 0)
				{
					// testtext "TH230 TESTPRINT",linefeed

					byte[] b =
					{ 0x54, 0x48, 0x32, 0x33, 0x30, 0x20, 0x54, 0x45, 0x53, 0x54, 0x50, 0x52, 0x49, 0x4e,
							0x54, 0x0a };

					// The same 16-byte line is written 15 times, then the paper is cut; write
					// results are ignored.
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);
					write(b, 1000, iostatus);

					// CUT
					write(CUT_PAPER, 1000, iostatus);
				}
				else
				{
					// In console mode a "message-box" job sends no content; only the closing
					// paper-status query follows.
					if (usegui && jobtype.compareTo("message-box") == 0)
					{
						// message-box content
						String s = main.getCurrentMessageContent();
						// getBytes uses the platform default charset, so how non-ASCII text in the
						// message area is encoded depends on the system.
						write(new StringBuffer().append(s).append("\n").toString().getBytes(), 1000,
								iostatus);

						// CUT
						write(CUT_PAPER, 1000, iostatus);
					}
				}
			}
			// Input is drained again so that the byte awaited next belongs to the paper-status
			// request.
			clearInput();

			// wait for the paper status answer
			write(GET_PAPER_STATUS, 1000, iostatus);
			// Spends up to 15000 ms, scaled at slow rates, waiting for one byte. The reply is not
			// evaluated; the read only delays closing the port until the device answers or the
			// wait ends.
			readAmountOfCharacter(1, 15000, new int[1]);

			close();
		}
		else
		{
			rc = 1;
		}

		return rc;
	}

	/**
	 * Asks the device for its baud rate and parses a reply of 37 33 31 1f, ASCII digits, then 00.
	 * Example: 37 33 31 1f 31 39 32 30 30 00 gives 19200. At least 9 bytes are required, meaning
	 * four digits. A malformed reply, or a value that is not one of the eight supported rates,
	 * gives -1.
	 */
	private int getCurrentBaudrate()
	{
		int[] iostatus = new int[1];
		int returnvalue = 0;

		write(GETCURRENTBAUD, 5000, iostatus);
		readWaitForCharacter((byte) 0x00, 5000, iostatus); // endzeichen = 0x00
		// result is like 37 33 31 1f <decimal digits> 00

		if ((inputLength >= 9) && ((int) inputBuffer[0] == 0x37) && ((int) inputBuffer[1] == 0x33)
				&& ((int) inputBuffer[2] == 0x31) && ((int) inputBuffer[3] == 0x1f)
				&& ((int) inputBuffer[inputLength - 1] == 0x00))
		{
			for (int ww = 4; ww < (inputLength - 1); ww++)
			{
				// Each ASCII digit contributes its code minus 0x30, so "9600" builds up as 9, 96,
				// 960, 9600.
				returnvalue = (returnvalue * 10) + ((int) inputBuffer[ww] - 0x30);
			}

			if (returnvalue == 115200 || returnvalue == 57600 || returnvalue == 38400 || returnvalue == 19200
					|| returnvalue == 9600 || returnvalue == 4800 || returnvalue == 2400
					|| returnvalue == 1200)
			{
				return returnvalue;
			}
		}

		return -1;
	}

	/**
	 * Changes the device baud rate to value, then the host side to match. It enters setting mode
	 * (retrying once), expects the reply 37 20 00, sends the matching baud selection, leaves
	 * setting mode, waits, sets host parameters with params[0] = value, then polls for any status
	 * byte. Returns 1 when setting mode cannot be entered or the host cannot be reconfigured, and
	 * 0 otherwise, even if polling received nothing.
	 */
	private int changeBaudrate(int value, int[] params)
	{
		int[] iostatus = new int[1];

		if (write(ENTER_SETTING_MODE, 5000, iostatus) == false)
		{
			outMessage("INFO: cannot write, try again...\n");
			if (write(ENTER_SETTING_MODE, 5000, iostatus) == false)
			{
				outMessage("FAILURE: cannot write.\n");
				return 1;
			}
		}

		readWaitForCharacter((byte) 0x00, 5000, iostatus); // endzeichen = 0x00

		// result should be like 37 20 00
		if ((inputLength == 3) && ((int) inputBuffer[0] == 0x37) && ((int) inputBuffer[1] == 0x20)
				&& ((int) inputBuffer[2] == 0x00))
		{}
		else
		{
			// Setting mode is left before the failure is reported; getInputString shows up to 20
			// of the received bytes.
			write(LEAVE_SETTING_MODE, 5000, iostatus);
			outMessage(new StringBuffer()
					.append(
							"Failure: cannot get into user setting mode or received unexpected answer while wanted to change the baudrate. (")
					.append(getInputString(20)).append(")\n").toString());

			return 1;
		}

		// A value outside the eight cases sends no selection, yet setting mode is still left and
		// the host side is switched to that value below.
		switch (value)
		{
			case 115200:
				write(SELECT_BAUDRATE_115200, 5000, iostatus);
				break;
			case 57600:
				write(SELECT_BAUDRATE_57600, 5000, iostatus);
				break;
			case 38400:
				write(SELECT_BAUDRATE_38400, 5000, iostatus);
				break;
			case 19200:
				write(SELECT_BAUDRATE_19200, 5000, iostatus);
				break;
			case 9600:
				write(SELECT_BAUDRATE_9600, 5000, iostatus);
				break;
			case 4800:
				write(SELECT_BAUDRATE_4800, 5000, iostatus);
				break;
			case 2400:
				write(SELECT_BAUDRATE_2400, 5000, iostatus);
				break;
			case 1200:
				write(SELECT_BAUDRATE_1200, 5000, iostatus);
				break;
		}

		write(LEAVE_SETTING_MODE, 5000, iostatus);
		if (verboseLevel >= 1)
		{
			outMessage("LEAVE_SETTING_MODE written\n");
		}

		// sleep adds 20 ms, so the pause before the host side is reconfigured lasts at least 3020
		// ms.
		sleep(3000);
		if (verboseLevel >= 1)
		{
			outMessage("sleep(3000) returned\n");
		}

		// set communication parameter
		params[0] = value;
		if (!setParams(params))
		{
			outMessage("FAILURE: unable to set communication parameter after change of baudrate!\n");
			return 1;
		}

		// try reading a status answer...
		if (verboseLevel >= 1)
		{
			outMessage("polling for status\n");
		}
		// Up to 16 attempts (i = 0 to 15), each reading for about 500 ms scaled. The first
		// received byte ends polling, and the input is drained.
		for (int i = 0; i <= 15; i++)
		{
			if (verboseLevel >= 1)
			{
				outMessage("poll......\n");
			}
			write(ENABLE_REALTIME_COMMANDS, 1000, iostatus);
			if (verboseLevel >= 1)
			{
				outMessage("write1 returned\n");
			}
			write(GET_REALTIME_STATUS_2, 1000, iostatus);
			if (verboseLevel >= 1)
			{
				outMessage("write2 returned\n");
			}
			read(500, iostatus);
			if (verboseLevel >= 1)
			{
				outMessage("read returned\n");
			}

			if (inputLength > 0)
			{
				if (verboseLevel >= 1)
				{
					outMessage(new StringBuffer().append("INPUTLENGTH = ").append(inputLength).append("\n")
							.toString());
				}
				clearInput();
				break;
			}
		}

		return 0;
	}

	/**
	 * Formats the current reply for messages: at most len bytes in getHex form, each followed by a
	 * space, plus "..." when more were received. Example: two bytes 0x37 0x21 with len 20 give
	 * "length=2, data=0x37 0x21 ", and no bytes give "received 0 bytes".
	 */
	private String getInputString(int len)
	{

		String text = new StringBuffer().append("length=").append(inputLength).append(", data=")
				.toString();
		if (inputLength < 1)
		{
			text = "received 0 bytes";
		}
		else
		{
			for (int i = 0; i < inputLength && i < len; i++)
			{
				text = new StringBuffer().append(text).append(getHex(inputBuffer[i])).append(" ")
						.toString();
			}
			if (inputLength > len)
			{
				text = new StringBuffer().append(text).append("...").toString();
			}
		}
		return text;
	}

	/**
	 * Maps a status byte to text: the ten STATUS_ constants plus 0x55; anything else gives
	 * "UNKNOWN STATUS".
	 */
	private String getStatusDescriptionRS232(byte b)
	{
		switch (b)
		{
			case STATUS_OK:
				return "OK (no error condition is present.)";
			case STATUS_PROTOCOL:
				return "errPROTOCOL (Device received unexpected command.)";
			case STATUS_TARGET:
				return "errTARGET (File is not targeted for use with this device.)";
			case STATUS_FILE:
				return "errFILE (File is for this device but fails some vendor-specific test.)";
			case STATUS_WRITE:
				return "errWRITE (Device is unable to write memory.)";
			case STATUS_ERASE:
				return "errERASE (Device is unable to erase memory.)";
			case STATUS_VERIFY:
				return "errVERIFY (Programmed memory failed verification.)";
			case STATUS_UPDATE_DENIED:
				return "errUPDATE_DENIED (Update not allowed (e.g. Serial number already exists).)";
			case STATUS_LDR_NOT_PROOFED:
				return "errLDR_NOT_PROOFED (Loader update denied, because actual loader is not proofed. Download an other module first!)";
			case STATUS_FIRMWARE:
				return "errFIRMWARE (Device s firmware is corrupt. It cannot return to applIDLE state.)";
			case 0x55:
				return "errUNKNOWN (Unknown error occurred.)";

		}

		return "UNKNOWN STATUS";
	}

	/**
	 * Maps a state byte to text: the eight STATE_ constants plus 0x45 for the error state;
	 * anything else gives "UNKNOWN STATE".
	 */
	private String getStateDescriptionRS232(byte b)
	{
		switch (b)
		{
			case STATE_A_IDLE:
				return "appIDLE (Device is running its normal applikation.)";
			case STATE_U_IDLE:
				return "upgIDLE (Device is operating in Upgrade mode.)";
			case STATE_U_DNLOAD_SYNC:
				return "upgDNLOAD_SYNC (Device has received a data block and is waiting for the host to solicit the status.)";
			case STATE_U_DNBUSY:
				return "upgDNBUSY (Device is programming data into nonvolatile memory.)";
			case STATE_U_DNLOAD_IDLE:
				return "upgDNLOAD_IDLE (Device is processing a downlaod operation.)";
			case STATE_U_MANIFEST_SYNC:
				return "upgMANIFEST_SYNC (Device has received the final data block.)";
			case STATE_U_MANIFEST:
				return "upgMANIFEST (Device is in the manifestation phase.)";
			case STATE_U_MANIFEST_WAIT_RESET:
				return "upgMANIFEST_WAIT_RESET (Device is waiting for a reset.)";
			case 0x45:
				return "upgERROR (An error has occurred.)";
		}

		return "UNKNOWN STATE";
	}

	/**
	 * Ordered collector of module files for a download. filesToLoad keeps the parsed
	 * DFUXModuleFileInfo objects in insertion order, which is both the order passed to
	 * dfux.download and the numbering shown by getFileNames.
	 */
	private class FW_FILES
	{

		// Klasse nimmt file Info auf.

		private Vector filesToLoad = new Vector();

		private String filename_SST = "";
		private String filename_FRM = "";
		private String filename_PUT = "";
		private String filename_FNT = "";
		private String filename_FNE = "";
		private String filename_LVF = "";

		private String fileversion_SST = "";
		private String fileversion_FRM = "";
		private String fileversion_PUT = "";
		private String fileversion_FNT = "";
		private String fileversion_FNE = "";
		private String fileversion_LVF = "";

		private byte[] data_SST = null;
		private byte[] data_FRM = null;
		private byte[] data_PUT = null;
		private byte[] data_FNT = null;
		private byte[] data_FNE = null;
		private byte[] data_LVF = null;

		public void init()
		{

			// Empties the list only; the GUI text area is cleared separately by the caller.
			filesToLoad.clear();

		}

		public void putAndCheckFile(String filename) throws Exception
		{

			// At most nine entries, since removeFile reads a single-digit line number; the
			// download command allows only five.
			if (filesToLoad.size() >= 9)
			{
				throw new Exception("too much files");
			}

			// Parses the file with the same two numbers as the dfux engine. Parse errors
			// propagate, and a module name other than "TP07c232" is refused, so only accepted
			// files reach the list.
			DFUXModuleFileInfo mfi = DFUXModuleFileInfo.readFile(2727, 65535, filename);
			if (mfi.getModuleName().equals("TP07c232") == false)
			{
				throw new Exception("invalid file");
			}
			filesToLoad.add(mfi);
		}

		public void removeFile(String line)
		{
			if (line == null || line.length() == 0)
			{
				return;
			}

			// the line starts with its 1-based number
			int i = ((int) line.charAt(0)) - (int) '0';

			// A first character outside 1 to 9 removes nothing. Example: "3: x.FNT" removes the
			// element at index 2.
			if (i > 0 && i < 10)
			{
				filesToLoad.removeElementAt(i - 1);
			}
		}

		public DFUXModuleFileInfo[] getFilesToLoad()
		{

			// Copies the entries into a new array in list order. An empty list gives a zero-length
			// array, which the next button rejects.
			DFUXModuleFileInfo[] mfi = new DFUXModuleFileInfo[filesToLoad.size()];

			for (int i = 0; i < filesToLoad.size(); i++)
			{
				mfi[i] = (DFUXModuleFileInfo) filesToLoad.elementAt(i);
			}

			return mfi;
		}

		/**
		 * Produces one line per file in the form "n: filename", with n starting at 1.
		 * mouseReleased selects such lines, and removeFile reads n back from their first
		 * character.
		 */
		public String getFileNames()
		{
			String s = "";

			for (int i = 0; i < filesToLoad.size(); i++)
			{
				s = new StringBuffer().append(s).append("").append(i + 1).append(": ").append(
						((DFUXModuleFileInfo) filesToLoad.elementAt(i)).getFileName()).append("\n")
						.toString();
			}
			return s;
		}
	}

	/**
	 * @param amount
	 *            number of bytes to read
	 * @param timeout
	 *            the timeout
	 * @param iostatus
	 *            io status
	 * @return true when ok, otherwise false
	 */
	private boolean readAmountOfCharacter(int amount, int timeout, int[] iostatus)
	{
		long tend = System.currentTimeMillis() + timeout;
		long tstart = System.currentTimeMillis();
		byte[] bClientReadBuffer = new byte[1];
		iostatus[0] = 0;
		inputLength = 0;

		// The deadline uses the timeout scaled by getTimeout for the last rate set; for example,
		// 1500 at 9600 baud becomes 3000 ms.
		long tn = System.currentTimeMillis() + getTimeout(timeout, globalCurrentBaudrate);

		try
		{
			// DTR is raised before reading; a failure to do so is ignored.
			rs232.setDTR(true);
		}
		catch (Exception frfrer)
		{}

		do
		{
			try
			{
				int l = rs232.read(bClientReadBuffer, 0, 1, 50);

				if (l == 1)
				{
					inputBuffer[inputLength++] = bClientReadBuffer[0];
				}

				if (l > 1)
				{
					outMessage("readAmountOfCharacter(...) : INTERNAL ERROR (2)\n");
					return false;
				}
			}
			catch (Exception e)
			{
				if (verboseLevel >= 3)
				{
					outMessage("readAmountOfCharacter: got exception, go on reading...\n");
				}
			}

		}
		while ((inputLength <= 0 || (inputLength < inputBuffer.length && inputLength < amount))
				&& tn > System.currentTimeMillis());

		if (verboseLevel >= 3)
		{
			outMessage(new StringBuffer().append("readAmountOfCharacter(amount=").append(amount).append(
					", timeout=").append(timeout).append(") returns TRUE (").append(inputLength).append(
					" bytes received) after ").append((System.currentTimeMillis() - tstart)).append(
					"ms.\n").toString());
		}
		if (verboseLevel >= 3)
		{
			for (int i = 0; i < inputLength; i++)
			{
				outMessage(new StringBuffer().append("").append(getHex(inputBuffer[i])).append(" ")
						.toString());
			}
			outMessage("\n");
		}
		return true;

	}

	/**
	 * @param endCharacter
	 *            end character
	 * @param timeout
	 *            the timeout
	 * @param iostatus
	 *            io status
	 * @return true when ok, otherwise false
	 */
	private boolean readWaitForCharacter(byte endCharacter, int timeout, int[] iostatus)
	{
		long tend = System.currentTimeMillis() + timeout;
		long tstart = System.currentTimeMillis();
		byte[] bClientReadBuffer = new byte[1];
		iostatus[0] = 0;
		inputLength = 0;

		long tn = System.currentTimeMillis() + getTimeout(timeout, globalCurrentBaudrate);

		try
		{
			rs232.setDTR(true);
		}
		catch (Exception frfrer)
		{}

		do
		{
			try
			{
				int l = rs232.read(bClientReadBuffer, 0, 1, 50);

				if (l == 1)
				{
					inputBuffer[inputLength++] = bClientReadBuffer[0];
				}

				if (l > 1)
				{
					outMessage("readWaitForCharacter(...) : INTERNAL ERROR (2)\n");
					return false;
				}
			}
			catch (Exception e)
			{
				if (verboseLevel >= 3)
				{
					outMessage("readWaitForCharacter: got exception, go on reading...\n");
				}
			}

		}
		while ((inputLength <= 0 || (inputLength < inputBuffer.length && inputBuffer[inputLength - 1] != endCharacter))
				&& tn > System.currentTimeMillis());

		if (verboseLevel >= 3)
		{
			outMessage(new StringBuffer().append("readWaitForCharacter(lastChar=").append(endCharacter)
					.append(", timeout=").append(timeout).append(") returns TRUE (").append(inputLength)
					.append(" bytes received) after ").append((System.currentTimeMillis() - tstart)).append(
							"ms.\n").toString());
		}
		if (verboseLevel >= 3)
		{
			for (int i = 0; i < inputLength; i++)
			{
				outMessage(new StringBuffer().append("").append(getHex(inputBuffer[i])).append(" ")
						.toString());
			}
			outMessage("\n");
		}
		return true;

	}

	/**
	 * @param timeout
	 *            the timeout
	 * @param iostatus
	 *            io status
	 * @return true when ok, otherwise false
	 */
	private boolean read(int timeout, int[] iostatus)
	{
		long tstart = System.currentTimeMillis();
		boolean returnValue = false;
		iostatus[0] = 0;
		inputLength = 0;
		try
		{
			long tn1 = System.currentTimeMillis() + timeout;
			long tn2 = 0;

			try
			{
				rs232.setDTR(true);
			}
			catch (Exception frfrer)
			{}

			timeout = getTimeout(timeout, globalCurrentBaudrate);

			do
			{
				tn2 = System.currentTimeMillis();
				int readl = rs232.read(inputBuffer, inputLength, inputBuffer.length - inputLength, timeout);
				inputLength += readl;
			}
			while (tn2 < tn1);

			returnValue = true;
			if (verboseLevel >= 3)
			{
				outMessage(new StringBuffer().append("read(timeout=").append(timeout).append(
						") returns TRUE (").append(inputLength).append(" bytes received) after ").append(
						(System.currentTimeMillis() - tstart)).append("ms.\n").toString());
			}
			if (verboseLevel >= 3)
			{
				for (int i = 0; i < inputLength; i++)
				{
					outMessage(new StringBuffer().append("").append(getHex(inputBuffer[i])).append(" ")
							.toString());
				}
				outMessage("\n");
			}
		}
		catch (Exception e)
		{
			if (verboseLevel >= 3)
			{
				outMessage(new StringBuffer().append("read(timeout=").append(timeout).append(
						") returns with EXCEPTION: ").append(e.getMessage()).append(" after ").append(
						(System.currentTimeMillis() - tstart)).append("ms.\n").toString());
			}
			if (verboseLevel >= 3)
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	/**
	 * @param b
	 *            byte[] to write
	 * @param len
	 *            number of bytes to write
	 * @param timeout
	 *            the timeout
	 * @param iostatus
	 *            io status
	 * @return true when ok, otherwise false
	 */
	private boolean write(byte[] b, int len, int timeout, int[] iostatus)
	{
		long tstart = System.currentTimeMillis();
		boolean returnValue = false;
		iostatus[0] = 0;
		inputLength = 0;
		long tn = 0;
		int rc = 0;

		try
		{
			// Example: a timeout of 1000 at 9600 baud gives a 2000 ms budget, and each retry
			// receives only the time left until tn1.
			long tn1 = tstart + getTimeout(timeout, globalCurrentBaudrate);

			timeout = getTimeout(timeout, globalCurrentBaudrate);

			do
			{
				try
				{
					rc = rs232.write(b, 0, len, timeout);
					if (verboseLevel >= 1 && rc != len)
					{
						System.out.println(new StringBuffer().append("write: rc=").append(rc).append(
								"  bLength=").append(len).append("\n").toString());
					}
					tn = tn1 - System.currentTimeMillis();
					// The remaining time, clamped at 0, becomes the next attempt's timeout, and 0
					// ends the loop.
					timeout = (tn <= 0L) ? 0 : (int) tn;
				}
				catch (Exception e)
				{
					tn = tn1 - System.currentTimeMillis();
					timeout = (tn <= 0L) ? 0 : (int) tn;
					sleep(50);
					if (verboseLevel >= 1)
					{
						outMessage(new StringBuffer().append("write: Exception. ").append(e.getMessage())
								.append("\n").toString());
					}

					try
					{
						rs232.clearError();
					}
					catch (Exception exc)
					{}
				}

				if (verboseLevel >= 1)
				{
					outMessage(new StringBuffer().append("write: tn = ").append(tn).append(
							"   timeout = ").append(timeout).append("   endTime = ").append(tn1).append(
							"    System.time = ").append(System.currentTimeMillis()).append("\n")
							.toString());
				}
			}
			while (rc <= 0 && timeout > 0);

			if (rc == len)
			{
				returnValue = true;
				if (verboseLevel >= 3)
				{
					outMessage(new StringBuffer().append("write(byte[] b, Length=").append(len).append(
							", timeout=").append(timeout).append(") returns TRUE  after ").append(
							(System.currentTimeMillis() - tstart)).append("ms.\n").toString());
				}
			}
			else
			{
				returnValue = false;
				if (verboseLevel >= 3)
				{
					outMessage(new StringBuffer().append("write(byte[] b, Length=").append(len).append(
							", timeout=").append(timeout).append(") returns FALSE (").append(rc).append(
							" bytes sent) after ").append((System.currentTimeMillis() - tstart)).append(
							"ms.\n").toString());
				}
			}
		}
		catch (Exception e)
		{
			returnValue = false;
			if (verboseLevel >= 3)
			{
				outMessage(new StringBuffer().append("write(byte[] b, Length=").append(len).append(
						", timeout=").append(timeout).append(") returns with EXCEPTION: ").append(
						e.getMessage()).append("\n").toString());
			}
			if (verboseLevel > 0)
			{
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	/**
	 * @param b
	 *            byte[] to write
	 * @param timeout
	 *            the timeout
	 * @param iostatus
	 *            io status
	 * @return true when ok, otherwise false
	 */
	private boolean write(byte[] b, int timeout, int[] iostatus)
	{
		// Writes the whole array.
		return write(b, b.length, timeout, iostatus);
	}

	/**
	 * @param selectedPort
	 *            the port
	 * @param inputDeviceNumber
	 *            node number, only used in log messages
	 * @param iostatus
	 *            the ststus
	 * @return true when ok, otherwise false
	 */
	private boolean open(String selectedPort, int inputDeviceNumber, int[] iostatus)
	{
		long tstart = System.currentTimeMillis();
		boolean returnValue = false;
		iostatus[0] = 0;
		inputLength = 0;
		try
		{
			rs232 = new Comm(selectedPort, 2000, "");
			returnValue = true;
			if (verboseLevel >= 3)
			{
				outMessage(new StringBuffer().append("open(port=").append(selectedPort).append(
						", nodeNumber=").append(inputDeviceNumber).append(
						") returns TRUE after ").append((System.currentTimeMillis() - tstart)).append("ms.\n")
						.toString());
			}
		}
		catch (Exception e)
		{
			returnValue = false;
			if (verboseLevel >= 3)
			{
				outMessage(new StringBuffer().append("open(port=").append(selectedPort).append(
						", nodeNumber=").append(inputDeviceNumber).append(
						") returns with EXCEPTION: ").append(e.getMessage()).append("\n").toString());
			}
			if (verboseLevel > 0)
			{
				e.printStackTrace();
			}
		}

		return returnValue;
	}

	private void clearInput()
	{
		// Reads in 50 ms windows (scaled) until a window receives nothing, discarding pending
		// input; each round takes at least about 50 ms.
		int[] dummy = new int[1];
		do
		{
			if (verboseLevel >= 1)
			{
				outMessage("calling clearInput()\n");
			}
			read(50, dummy);
		}
		while (inputLength > 0);
	}

	/**
	 * Closes the shared port for both connection kinds. Exceptions are logged at verbose level 1
	 * or more and swallowed, so callers can call close on every exit path.
	 */
	private void close()
	{
		long tstart = System.currentTimeMillis();

		try
		{
			// Both RS232 and USB connections are closed here. Callers still call close() on every
			// exit path.
			if (connection == C_RS232 || connection == C_USB)
			{
				if (verboseLevel >= 1)
				{
					outMessage("calling close()\n");
				}
				rs232.close();
				if (verboseLevel >= 1)
				{
					outMessage("close() returns\n");
				}
			}
		}
		catch (Exception e)
		{
			if (verboseLevel >= 1)
			{
				outMessage(new StringBuffer().append("close() returns with EXCEPTION: ").append(
						e.getMessage()).append("\n").toString());
			}
			if (verboseLevel > 0)
			{
				e.printStackTrace();
			}
			return;
		}

		if (verboseLevel >= 1)
		{
			outMessage(new StringBuffer().append("close() returns after ").append(
					(System.currentTimeMillis() - tstart)).append("ms.\n").toString());
		}
	}

	/**
	 * @param param
	 *            the parameters array
	 * @return true when ok, otherwise false
	 */
	private boolean setParams(int[] param)
	{
		boolean returnValue = false;
		if (connection == C_RS232)
		{
			try
			{
				rs232.clearError();
			}
			catch (Exception e)
			{
				// just try to clear error, no problem when error remains unchanged
			}

			try
			{
				// Stored before the port call, so getTimeout scales by the requested rate even
				// when setSerialPortParams throws.
				globalCurrentBaudrate = param[0];
				if (verboseLevel >= 3)
				{
					outMessage(new StringBuffer().append("calling setParams(").append(param[0]).append(",")
							.append(param[1]).append(",").append(param[2]).append(",").append(param[3])
							.append(",").append(param[4]).append(")\n").toString());
				}
				rs232.setSerialPortParams(param[0], param[1], param[2], param[3], param[4]);

				returnValue = true;
				if (verboseLevel >= 3)
				{
					outMessage("setParams(...) returns\n");
				}
			}
			catch (CommException e)
			{
				returnValue = false;
				if (verboseLevel >= 3)
				{
					outMessage(new StringBuffer().append("setParams(...) returns with EXCEPTION: ").append(
							e.getMessage()).append("\n").toString());
				}
				if (verboseLevel > 0)
				{
					e.printStackTrace();
				}

				return false;

			}
		}
		else
		{
			if (verboseLevel >= 1)
			{
				outMessage("setParams() internal error\n");
			}
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * @param week
	 *            timevalue to test
	 * @param baudr
	 *            baudrate
	 * @return new timevalue
	 */
	private int getTimeout(int week, int baudr)
	{
		if (connection == C_RS232)
		{
			int returnValue = week;

			if (baudr < 19200)
			{
				returnValue *= 2;
			}
			if (baudr < 9600)
			{
				returnValue *= 2;
			}
			if (baudr < 4800)
			{
				returnValue *= 2;
			}
			if (baudr < 2400)
			{
				returnValue *= 2;
			}

			return returnValue;
		}
		else
		{
			return week;
		}
	}

	/**
	 * @param time
	 *            the time to sleep
	 */
	private void sleep(long time)
	{
		// Sleeps until time plus 20 ms have passed, looping so that an interruption or early
		// wake-up only shortens one step; the interruption itself is swallowed.
		long t1 = System.currentTimeMillis();
		long t2 = t1 + time + 20;
		do
		{
			try
			{
				if (t2 - t1 > 0)
				{
					Thread.sleep(t2 - t1);
				}
			}
			catch (InterruptedException ee)
			{}
			t1 = System.currentTimeMillis();
		}
		while (t2 > t1);

	}

	/**
	 * @param portname
	 *            the portname to get number for
	 * @return the index of the port, -1 when port is unknown
	 */
	private int getIndexOfCom(String portname)
	{
		// COM names map to their number minus one and are accepted only up to COM9: "COM3" gives
		// 2, "COM10" gives 9 and then -1, and "COM0" gives -1. /dev/ttyS0 to /dev/ttyS8 map to 0
		// to 8. A non-numeric COM suffix makes Integer.parseInt throw to the caller.
		if (portname.startsWith("COM"))
		{
			int num = Integer.parseInt(portname.substring(3)) - 1;
			if (num < 9)
			{
				return num;
			}
		}
		else
		{
			if (portname.compareTo("/dev/ttyS0") == 0)
			{
				return 0;
			}
			else
			{
				if (portname.compareTo("/dev/ttyS1") == 0)
				{
					return 1;
				}
				else
				{
					if (portname.compareTo("/dev/ttyS2") == 0)
					{
						return 2;
					}
					else
					{
						if (portname.compareTo("/dev/ttyS3") == 0)
						{
							return 3;
						}
						else
						{
							if (portname.compareTo("/dev/ttyS4") == 0)
							{
								return 4;
							}
							else
							{
								if (portname.compareTo("/dev/ttyS5") == 0)
								{
									return 5;
								}
								else
								{
									if (portname.compareTo("/dev/ttyS6") == 0)
									{
										return 6;
									}
									else
									{
										if (portname.compareTo("/dev/ttyS7") == 0)
										{
											return 7;
										}
										else
										{
											if (portname.compareTo("/dev/ttyS8") == 0)
											{
												return 8;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return -1;
	}

	/**
	 * @param b
	 *            byte to show as hex
	 * @return string containing hex value
	 */
	private String getHex(byte b)
	{
		// Returns "0x" and two uppercase hex digits. The shift sign-extends negative bytes, but
		// masking with 0x0F keeps only the high nibble: (byte)0xFF gives "0xFF" and 0x1B gives
		// "0x1B".
		String returnValue = "0x";
		int i = ((b) >> 4) & 0x0F;
		switch (i)
		{
			case 0:
				returnValue = new StringBuffer().append(returnValue).append("0").toString();
				break;
			case 1:
				returnValue = new StringBuffer().append(returnValue).append("1").toString();
				break;
			case 2:
				returnValue = new StringBuffer().append(returnValue).append("2").toString();
				break;
			case 3:
				returnValue = new StringBuffer().append(returnValue).append("3").toString();
				break;
			case 4:
				returnValue = new StringBuffer().append(returnValue).append("4").toString();
				break;
			case 5:
				returnValue = new StringBuffer().append(returnValue).append("5").toString();
				break;
			case 6:
				returnValue = new StringBuffer().append(returnValue).append("6").toString();
				break;
			case 7:
				returnValue = new StringBuffer().append(returnValue).append("7").toString();
				break;
			case 8:
				returnValue = new StringBuffer().append(returnValue).append("8").toString();
				break;
			case 9:
				returnValue = new StringBuffer().append(returnValue).append("9").toString();
				break;
			case 10:
				returnValue = new StringBuffer().append(returnValue).append("A").toString();
				break;
			case 11:
				returnValue = new StringBuffer().append(returnValue).append("B").toString();
				break;
			case 12:
				returnValue = new StringBuffer().append(returnValue).append("C").toString();
				break;
			case 13:
				returnValue = new StringBuffer().append(returnValue).append("D").toString();
				break;
			case 14:
				returnValue = new StringBuffer().append(returnValue).append("E").toString();
				break;
			case 15:
				returnValue = new StringBuffer().append(returnValue).append("F").toString();
				break;
		}

		i = b & 0x0F;
		switch (i)
		{
			case 0:
				returnValue = new StringBuffer().append(returnValue).append("0").toString();
				break;
			case 1:
				returnValue = new StringBuffer().append(returnValue).append("1").toString();
				break;
			case 2:
				returnValue = new StringBuffer().append(returnValue).append("2").toString();
				break;
			case 3:
				returnValue = new StringBuffer().append(returnValue).append("3").toString();
				break;
			case 4:
				returnValue = new StringBuffer().append(returnValue).append("4").toString();
				break;
			case 5:
				returnValue = new StringBuffer().append(returnValue).append("5").toString();
				break;
			case 6:
				returnValue = new StringBuffer().append(returnValue).append("6").toString();
				break;
			case 7:
				returnValue = new StringBuffer().append(returnValue).append("7").toString();
				break;
			case 8:
				returnValue = new StringBuffer().append(returnValue).append("8").toString();
				break;
			case 9:
				returnValue = new StringBuffer().append(returnValue).append("9").toString();
				break;
			case 10:
				returnValue = new StringBuffer().append(returnValue).append("A").toString();
				break;
			case 11:
				returnValue = new StringBuffer().append(returnValue).append("B").toString();
				break;
			case 12:
				returnValue = new StringBuffer().append(returnValue).append("C").toString();
				break;
			case 13:
				returnValue = new StringBuffer().append(returnValue).append("D").toString();
				break;
			case 14:
				returnValue = new StringBuffer().append(returnValue).append("E").toString();
				break;
			case 15:
				returnValue = new StringBuffer().append(returnValue).append("F").toString();
				break;
		}
		return returnValue;
	}

	public String[] getSupportedPorts(String printerDeviceServiceType)
	{
		// Delegates to main, so it needs the GUI object.
		return main.getComPortList();
	}

	public boolean getShowPortOptions(String printerDeviceServiceType, String portname)
	{
		// Port options are offered for every device service type and port.
		return true;
	}

}
