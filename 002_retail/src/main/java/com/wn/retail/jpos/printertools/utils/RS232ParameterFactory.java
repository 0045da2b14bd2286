/*
 * Keeps serial line settings per port name and hands out one shared RS232Params for each port. A
 * port with no stored entry gets a new object built from the five defaults given to the
 * constructor. That object is stored, so later lookups return the same instance. Changes made
 * through the RS232Params setters therefore stay in the factory until setRS232Params replaces the
 * entry.
 */
package com.wn.retail.jpos.printertools.utils;

import java.util.HashMap;

public class RS232ParameterFactory
{
  /**
   * Keyed by the port name exactly as given, so lookups are case-sensitive; a null name is a valid
   * HashMap key.
   */
  private HashMap<String, RS232Params> comPortParams = new HashMap<String, RS232Params>();

  private int defaultBaudrate;
  private int defaultDatabits;
  private int defaultParity;
  private int defaultStopbits;
  private int defaultFlowcontrol;

  public RS232ParameterFactory(int defaultBaudrate, int defaultDatabits, int defaultParity, int defaultStopbits,
      int defaultFlowcontrol)
  {
    this.defaultBaudrate = defaultBaudrate;
    this.defaultDatabits = defaultDatabits;
    this.defaultParity = defaultParity;
    this.defaultStopbits = defaultStopbits;
    this.defaultFlowcontrol = defaultFlowcontrol;

  }

  /**
   * Replaces any earlier entry for portName. Storing a null params makes getRS232Params treat the
   * port as unset and overwrite it with defaults.
   */
  public void setRS232Params(String portName, RS232Params params)
  {
    try
    {
      comPortParams.remove(portName);
    }
    catch(Exception e)
    {
    }
    comPortParams.put(portName, params);
  }

  public RS232Params getRS232Params(String portName)
  {
    RS232Params params = null;
    try
    {
      params = (RS232Params)comPortParams.get(portName);
    }
    catch(Exception e)
    {
    }
    // Reached both when the port was never set and when it was set to null.
    if(params == null)
    {
      // Each first lookup of a port gets its own new object. Storing it means repeated calls
      // return the same instance, so setter changes made by one caller are seen by the next.
      params = new RS232Params(defaultBaudrate, defaultDatabits, defaultParity, defaultStopbits, defaultFlowcontrol);
      setRS232Params(portName, params);
    }
    return params;
  }

  public static class RS232Params
  {
    private int baudrate;
    private int databits;
    private int parity;
    private int stopbits;
    private int flowcontrol;

    public RS232Params(int baudrate, int databits, int parity, int stopbits, int flowcontrol)
    {
      this.baudrate = baudrate;
      this.databits = databits;
      this.parity = parity;
      this.stopbits = stopbits;
      this.flowcontrol = flowcontrol;
    }

    public int getBaudrate()
    {
      return baudrate;
    }

    public void setBaudrate(int baudrate)
    {
      this.baudrate = baudrate;
    }

    public int getDatabits()
    {
      return databits;
    }

    public void setDatabits(int databits)
    {
      this.databits = databits;
    }

    public int getParity()
    {
      return parity;
    }

    public void setParity(int parity)
    {
      this.parity = parity;
    }

    public int getStopbits()
    {
      return stopbits;
    }

    public void setStopbits(int stopbits)
    {
      this.stopbits = stopbits;
    }

    public int getFlowcontrol()
    {
      return flowcontrol;
    }

    public void setFlowcontrol(int flowcontrol)
    {
      this.flowcontrol = flowcontrol;
    }

    public int[] getParamArrayBaudDataParityStopFlow()
    {
      return new int[]
      { baudrate, databits, stopbits, parity, flowcontrol };
    }
  }
}
