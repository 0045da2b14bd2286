/*
 * Declares what each device implementation offers the tool. It stores and returns RS232 settings
 * per port name, lists the ports, actions and serial-setting choices the user can pick from, and
 * handles typed commands and button presses.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.jpos.printertools.utils.RS232ParameterFactory;

import java.awt.Button;

public interface ILUDevice {

    /**
     * Settings are keyed by port name, and getRS232Params reads back what this stores for that
     * port.
     */
    public void setRS232Params(String portName, RS232ParameterFactory.RS232Params param);

    public RS232ParameterFactory.RS232Params getRS232Params(String portName);

    public String[] getSupportedPorts(String logicalName);

    public String[] getSupportedActions(String logicalName, String port);

    public boolean getShowPortOptions(String logicalName, String port);

    public String[] getSupportedBaudrates();

    public String[] getSupportedDatabits();

    public String[] getSupportedStopbits();

    public String[] getSupportedParities();

    public String[] getSupportedHandshakes();

    public void doCommand(String command);

    public void buttonPressed(Button button);

    public int auswertungCommands(String[] st, int i, String errorStarttext);

    public String getPrinterLibVersion();

}
