/*
 * Checked exception for the load utility's serial layer; IOHandlerImpl.write wraps a failed port
 * write in one, keeping only the port error's message.
 */
package com.wn.retail.loadutil.dfux.serial;

/**
 * Exceptions for load util.
 *
 */
public class LUException extends Exception
{
    private static final long serialVersionUID = -634654313867047442L;


    public LUException(String message, Throwable cause)
    {
        super(message, cause);
    }


    public LUException(String message)
    {
        super(message);
    }


    public LUException(Throwable cause)
    {
        super(cause);
    }


    public LUException()
    {
        super();
    }
}
