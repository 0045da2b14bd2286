/*
 * Adapts a DFUX serial firmware driver to the FWUHandling4 interface, tracking a numeric state: 1
 * closed, 2 open, 3 busy, 4 error. Serial settings are stored in Comm encoding and are applied
 * only when open() creates the Comm port. getCurrentFWVersion and loadFirmware hand that port to
 * the driver on every call. While a download runs, the driver's progress events are forwarded as
 * FWU progress events. Subclasses supply the two-way mapping between FWU type numbers and DFUX
 * type strings, and public methods rethrow failures with their own name prefixed and the error
 * code kept.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.FWUHandling4;
import com.wn.retail.firmwarehandling.FWUHandlingSerialParameters;
import com.wn.retail.firmwarehandling.FWUProgressUpdateEvent;
import com.wn.retail.jpos.comm.Comm;
import com.wn.retail.jpos.comm.CommException;

/**
 * Standard FWU Wrapper for DFUX driver. <br>
 * The constructor sets a default port to use.
 * @see FWUHandling4
 */
public abstract class AFWUDeviceDfuxRS232 extends FWUHandling4 implements DFUXEventUpdateListener
{
    /** current state of module **/
    private int state;  /**@see #getState() **/
    /** port name to use  **/
    private String portName;
    /** parameters to use **/
    private int baudrate;
    /**
     * Parity, data bits, stop bits and flow control hold Comm codes, not FWU handling codes;
     * getSerialParams and setSerialParams translate between the two.
     */
    private int parity;
    private int databits;
    private int stopbits;
    private int flowcontrol;
    /** COM port utility **/
    private Comm comPort;
    /** DFUX **/
    private DFUXClassRS232 dfux;
    /** debugging **/
    private boolean debug;


    /**
     * Ctor, create one with a default port to use.
     *
     * @param dfuxMode      mode passed to the DFUX driver
     * @param dfuxRetries   number of retries passed to the DFUX driver
     * @param logFile       log file name passed to the DFUX driver
     */
    public AFWUDeviceDfuxRS232(int dfuxMode, int dfuxRetries, String logFile)
    {
        // Defaults are 19200 baud, 8 data bits, parity code 1, stop bits code 1 and flow control
        // code 3. Through getSerialParams these read back as FWU codes 12, 4, 15 and 18.
        this.state = 1;  /* closed */
        this.portName = null;
        this.baudrate = 19200;
        this.parity = 1;
        this.databits = 8;
        this.stopbits = 1;
        this.flowcontrol = 3;
        this.comPort = null;
        this.dfux = null;
        this.debug = false;

        try {
            // Chooses the default port name from the operating system name.
            if( System.getProperty("os.name").toLowerCase().indexOf("windows")>=0 )
                this.portName = "COM1";
            else
                this.portName = "/dev/ttyS0";
        }catch(Exception e){
            // If the property lookup fails, the port name is left empty, and open() passes it to
            // Comm unchanged.
            this.portName = "";
        }

        this.dfux = new DFUXClassRS232(dfuxMode, dfuxRetries, logFile);
    }



    /***************************************************************************
     *
     * Implementation of DFUXEventUpdateListener
     *
     ***************************************************************************/
    public void progressUpdateOccurred(DFUXProgressUpdateEvent e)
    {
        // 12 is the FWU type reported whenever the subclass cannot map the driver's type string,
        // so a mapping failure never stops a progress event.
        int fwuType = 12;
        try{
            fwuType = getMappedFWUType(e.getCurrentFWType());
        }catch(FWUException ex){/* ignore */}

        // The driver event is passed along as the source, together with its overall and per-file
        // percentages.
        fireProgressUpdateEvent( new FWUProgressUpdateEvent(
                e,
                e.getWholePercentage(),
                e.getCurrentPercentage(),
                fwuType,
                e.getCurrentFWFile()) );

        if( debug )
            System.out.println(">> progress: "+e.getWholePercentage()+"  /  "+e.getCurrentPercentage());
    }


    public void DFUXEventInfoOccurred(DFUXInfoEvent e)
    {/* unused */}



    /***************************************************************************
     *
     * Implementation of FWUHandling4
     *
     ***************************************************************************/
    public boolean getCapCanUploadFirmware(int fwuType)
    {
        return false;   //upload is not supported
    }

    public boolean getCapRS232Device()
    {
        return true;
    }


    public boolean getCapUSBDevice()
    {
        return false;   //unsupported
    }


    public boolean getCapSetSerialNumber()
    {
        return false;   //not supported
    }


    public boolean getCapGetSerialNumber()
    {
        return false;
    }


    public String getCurrentFWVersion(int fwuType)
            throws FWUException
    {
        try{
            // The state must be 2 or 4. State 4 is accepted, so a failed call does not block later
            // queries.
            if( state == 3 )
                throw new FWUException(2, "is not allowed while device is busy");
            if( state == 1 )
                throw new FWUException(3, "is not allowed while device is closed");

            validateFWUType(fwuType); //throws FWUException
            String searchType = getMappedDFUXType(fwuType);     //throws FWUException

            DFUXModuleInfo[] infos = null;

            try {
                // The state is set to busy before the driver is used, so close() and further
                // queries are rejected until it finishes.
                state = 3;  /* busy */

                // The port is set on each call because open() and close() replace comPort.
                dfux.setPort(comPort);
                infos = dfux.getModuleInfoFromDevice();     //get current version infos from device

                state = 2;  /* open */
            }catch( DFUXException e ){
                // A driver failure leaves the state at 4; close() then still works, but open()
                // needs state 1.
                state = 4;  /* error */
                throw getFWUException(e);
            }

            // The first module whose type matches the mapped DFUX string, ignoring case, supplies
            // the version.
            for( int i=0; i<infos.length; i++ )
                if( infos[i].getType().equalsIgnoreCase(searchType) )
                    return infos[i].getVersion();

            throw new FWUException(2, "no module of given type loaded");
        }catch(FWUException e){
            // Inner failures arrive here too, so the message gains the method prefix while the
            // error code is kept.
            throw new FWUException(e.getErrorCode(),
                    "getCurrentFWVersion(): "
                            + e.getMessage(),
                    e);
        }
    }


    public String getFirmwareFileVersion (int fwuType, String fullQualFileName)
            throws FWUException
    {
        try{
            // Reads only file metadata through the driver, so no state check is made and the
            // device need not be open.
            DFUXModuleFileInfo fileInfo = getFileInfo(fullQualFileName);   //throws FWUException
            return( fileInfo.getVersion() );
        }catch(FWUException e){
            throw new FWUException(e.getErrorCode(),
                    "getFirmwareFileVersion(): "
                            + e.getMessage(),
                    e);
        }
    }


    public int getFirmwareFileType (String fullQualFileName)
            throws FWUException
    {
        try{
            DFUXModuleFileInfo fileInfo = getFileInfo(fullQualFileName);   //throws FWUException
            // The file's DFUX type string becomes an FWU type through the subclass mapping; an
            // unknown string fails the whole call.
            int fwuType = getMappedFWUType(fileInfo.getType());     //throws FWUException
            return fwuType;
        }catch(FWUException e){
            throw new FWUException(e.getErrorCode(),
                    "getFirmwareFileType(): "
                            + e.getMessage(),
                    e);
        }
    }


    public int getState()
    {
        return this.state;
    }


    public String[] uploadFirmware (int fwuType, String outputDir)
        throws FWUException
    {
        throw new FWUException( 1, "uploadFirmware(): is not supported");
    }


    public void loadFirmware (int fwuType, String fullQualFileName)
        throws FWUException
    {
        // Wraps the single type and file into one-element arrays so that both overloads share the
        // state handling.
        this.loadFirmware(new int[]{fwuType}, new String[]{fullQualFileName});
    }


    public void loadFirmware (int fwuType[], String fullQualFileNames[])
            throws FWUException
    {
        try{
            if( state == 3 )
                throw new FWUException(2, "is not allowed while device is busy");
            if( state == 1 )
                throw new FWUException(3, "device is already closed");

            try {
                // Busy for the whole download; a second loadFirmware or a close() during it is
                // refused with code 2.
                state = 3;   //download files to device

                // The listener is registered only for this download and removed in finally.
                // Progress events therefore reach fireProgressUpdateEvent only while files are
                // being loaded, even when the download throws.
                dfux.addDFUXProgressUpdateListener(this);
                dfux.setPort(comPort);
                dfux.download(fullQualFileNames);

                state = 2;
            }catch( DFUXException e ){
                state = 4;
                // Unlike getFWUException, every driver failure here becomes code 2, whatever code
                // the driver reported.
                throw new FWUException( 2, "loading files failed", e);
            }finally{
                dfux.removeDFUXProgressUpdateListener(this);
            }
        }catch(FWUException e){
            throw new FWUException(e.getErrorCode(),
                    "loadFirmware(): "
                            + e.getMessage(),
                    e);
        }
    }

    public String getSerialNumber()
            throws FWUException
    {
        throw new FWUException( 1, "getSerialNumber(): is not supported");
    }

    public void setSerialNumber (String serialNumber)
            throws FWUException
    {
        throw new FWUException( 1, "setSerialNumber(): is not supported");
    }

    public FWUHandlingSerialParameters getSerialParams()
            throws FWUException
    {
        // Translates the stored Comm codes back to FWU handling codes, as the inverse of
        // setSerialParams; an unknown stored value falls back to a default instead of failing. For
        // example, parity Comm code 1 gives 12, and setSerialParams maps 12 back to 1.
        int jPar = 0;
        int jDat = 0;
        int jSto = 0;
        int jFlo = 0;

        /* map Comm values to FWU handling values */
        switch( parity ){
            case 1:
                jPar = 12;
                break;
            case 2:
                jPar = 13;
                break;
            case 3:
                jPar = 10;
                break;
            case 4:
                jPar = 11;
                break;
            case 5:
                jPar = 14;
                break;
            default:
                jPar = 12;
        }


        switch( stopbits ){
            case 1:
                jSto = 15;
                break;
            case 2:
                jSto = 17;
                break;
            case 3:
                jSto = 16;
                break;
            default:
                jSto = 15;
        }

        switch( databits ){
            case 5:
                jDat = 1;
                break;
            case 6:
                jDat = 2;
                break;
            case 7:
                jDat = 3;
                break;
            case 8:
                jDat = 4;
                break;
            default:
                jDat = 4;
        }


        switch( flowcontrol ){
            case 0:
                jFlo = 5;
                break;
            case 1:
                jFlo = 6;
                break;
            case 2:
                jFlo = 7;
                break;
            case 3:
                jFlo = 18;
                break;
            case 4:
                jFlo = 8;
                break;
            case 8:
                jFlo = 9;
                break;
            case 12:
                jFlo = 19;
                break;
            default:
                jFlo = 5;
        }

        return( new FWUHandlingSerialParameters(portName, baudrate, jPar, jSto, jDat, jFlo) );
    }


    public void setSerialParams(String port)
            throws FWUException
    {
        // Only the port name changes here; baud rate and line settings stay as they were.
        if( port==null || port.length()<1 )
            throw new FWUException( 4, "setSerialParams(): invalid parameter 'port'");

        this.portName = port;
    }


    public void setSerialParams(String port, int baudrate, int parity, int stopbits, int databits, int protocol)
            throws FWUException
    {
        int jPar = 0;
        int jDat = 0;
        int jSto = 0;
        int jFlo = 0;

        /* map FWU handling values to Comm values */
        switch( parity ){
            case 10:
                jPar = 3;
                break;
            case 11:
                jPar = 4;
                break;
            case 12:
                jPar = 1;
                break;
            case 13:
                jPar = 2;
                break;
            case 14:
                jPar = 5;
                break;
            default:
                throw new FWUException( 4, "setSerialParams(): invalid parameter 'parity'");
        }


        switch( stopbits ){
            case 15:
                jSto = 1;
                break;
            case 16:
                jSto = 3;
                break;
            case 17:
                jSto = 2;
                break;
            default:
                throw new FWUException( 4, "setSerialParams(): invalid parameter 'stopbits'");
        }

        switch( databits ){
            case 1:
                jDat = 5;
                break;
            case 2:
                jDat = 6;
                break;
            case 3:
                jDat = 7;
                break;
            case 4:
                jDat = 8;
                break;
            default:
                throw new FWUException( 4, "setSerialParams(): invalid parameter 'databits'");
        }


        switch( protocol ){
            case 5:
                jFlo = 0;
                break;
            case 6:
                jFlo = 1;
                break;
            case 7:
                jFlo = 2;
                break;
            case 8:
                jFlo = 4;
                break;
            case 9:
                jFlo = 8;
                break;
            case 18:
                jFlo = 3;
                break;
            case 19:
                jFlo = 12;
                break;
            default:
                throw new FWUException( 4, "setSerialParams(): invalid parameter 'protocol'");
        }


        // The baud rate is checked only after the four code mappings, so an invalid code is
        // reported before a bad baud rate.
        if( baudrate < 1 )
            throw new FWUException( 4, "setSerialParams(): invalid parameter 'baudrate'");


        // The port is validated and stored before the other fields, so an invalid port also leaves
        // baud rate and line settings unchanged.
        setSerialParams(port);  //throws FWUException

        // These values reach the device only at the next open(), because the Comm port is
        // configured only there.
        this.baudrate = baudrate;
        this.parity = jPar;
        this.databits = jDat;
        this.stopbits = jSto;
        this.flowcontrol = jFlo;
    }


    public void open()
            throws FWUException
    {
        try{
            // Opening is allowed only from state 1. From state 2 or 4, close() must be called
            // first.
            if( state != 1 )
                throw new FWUException(2, "device already opened");


            /*  open port with new params  */
            try {
                comPort = new Comm(portName, 2000, "DFUXFWUHandling");
                // Comm takes the values in the order baud, data bits, stop bits, parity, flow
                // control, which differs from the field order used elsewhere.
                comPort.setSerialPortParams(this.baudrate, this.databits, this.stopbits, this.parity,  this.flowcontrol);
            }catch(CommException e){
                // If the Comm constructor itself failed, comPort may still be null or an older
                // reference. The catch-all ignores the failed close, and the reference is cleared
                // either way.
                try{comPort.close();}catch(Exception ex){/*ignore*/}
                comPort = null;
                throw new FWUException(2, "open COM port failed: "+e.getMessage(), e);
            }

            // The state becomes open only after both port creation and configuration succeed.
            state = 2;
        }catch(FWUException e){
            throw new FWUException(e.getErrorCode(),
                    "open(): "
                            + e.getMessage(),
                    e);
        }
    }


    public void close()
            throws FWUException
    {
        try{
            if( state == 3 )
                throw new FWUException(2, "is not allowed while device is busy");
            if( state == 1 )
                throw new FWUException(3, "close(): device is already closed or is still closed");


           // Failures while closing the port are ignored, so close() always ends in state 1 once
           // the state checks pass.
           try{comPort.close();}catch(Exception ex){/*ignore*/}
           comPort = null;

           state = 1;
        }catch(FWUException e){
            throw new FWUException(e.getErrorCode(),
                    "close(): "
                            + e.getMessage(),
                    e);
        }
    }


    protected void validateFWUType(int fwuType)
            throws FWUException
    {
        // Accepts FWU types 0 through 17 and rejects all others with code 4 before the subclass
        // mapping is consulted.
        switch( fwuType ){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return;
            default:
                throw new FWUException( 4, "invalid parameter 'fwuType'");
        }
    }


    /**
     * Translates driver error codes: 0 becomes 4, 1 becomes 5, and anything else becomes 2,
     * keeping the driver message and cause.
     */
    private FWUException getFWUException(DFUXException e){
        int code = 0;

        switch( e.getErrorCode() ){
            case 0:
                code = 4;
                break;
            case 1:
                code = 5;
                break;
            default:
                code = 2;
        }

        return new FWUException(code, e.getMessage(), e);
    }


    private DFUXModuleFileInfo getFileInfo(String fullQualFileName)
            throws FWUException
    {
        try {
            DFUXModuleFileInfo fileInfo = dfux.getFileInfo(fullQualFileName);

            return fileInfo;
        }catch( DFUXException e ){
            throw getFWUException(e);
        }
    }


    /**
     * Subclass hook that turns an FWU type number into the DFUX type string compared against the
     * device's module list.
     */
    public abstract String getMappedDFUXType(int fwuType)
            throws FWUException;


    /**
     * Reverse of getMappedDFUXType. Its failures make getFirmwareFileType fail, but in progress
     * events they fall back to type 12.
     */
    public abstract int getMappedFWUType(String dfuxType)
            throws FWUException;


}
