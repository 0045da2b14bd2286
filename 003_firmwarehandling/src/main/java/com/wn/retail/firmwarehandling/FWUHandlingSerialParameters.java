package com.wn.retail.firmwarehandling;

/**
 * The serial parameters of a firmware handling module, in the codes setSerialParams takes:
 * parity 10 even, 11 mark, 12 none, 13 odd, 14 space; stop bits 15 one, 16 one and a half,
 * 17 two; data bits 1 to 4 for 5 to 8 bits; flow control 5 none, 6 RTS/CTS in, 7 RTS/CTS out,
 * 8 XON/XOFF in, 9 XON/XOFF out, 18 RTS/CTS in and out, 19 XON/XOFF in and out.
 */
public class FWUHandlingSerialParameters {

	private String portName;
	private int baudrate;
	private int parity;
	private int stopbits;
	private int databits;
	private int flowControl;

	public FWUHandlingSerialParameters(String portName, int baudrate, int parity, int stopbits, int databits, int flowControl) {
		this.portName = portName;
		this.baudrate = baudrate;
		this.parity = parity;
		this.stopbits = stopbits;
		this.databits = databits;
		this.flowControl = flowControl;
	}

	public String getPortName() {
		return portName;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public int getParity() {
		return parity;
	}

	public int getStopbits() {
		return stopbits;
	}

	public int getDatabits() {
		return databits;
	}

	public int getFlowControl() {
		return flowControl;
	}
}
