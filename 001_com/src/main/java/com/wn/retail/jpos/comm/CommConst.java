/*
 * Defines the error codes Comm puts into CommException and, negated, returns from its internal
 * read, write and flush methods.
 */
package com.wn.retail.jpos.comm;

/**
 * Error codes of the Comm classes.
 */
public  interface CommConst
{
    /**
     * Used both when a port is not yet opened and when it is already opened.
     */
    public static final int COMM_E_OPENED = 1;
    public static final int COMM_E_CLOSED = 2;
    public static final int COMM_E_OPEN = 3;
    public static final int COMM_E_NOTSUPPORTED = 4;
    public static final int COMM_E_BUSY = 5;
    public static final int COMM_E_NERROR = 11;
    public static final int COMM_E_TIMEOUT = 12;
    public static final int COMM_E_PARAM = 13;
}
