/*
 * Describes the TH230 printer on RS232 to the DFUX serial firmware handling. It covers type
 * mapping, load and version capabilities, default serial line settings and serial-number access.
 * Reading the serial sends a query through the inherited sendData, then polls receiveData until a
 * reply framed by a header byte and a zero byte appears. Writing sends enter-mode, serial and
 * exit-mode commands, then reads the number back and compares it, so setSerialNumber relies on
 * getSerialNumber. The second constructor lets the TH230+ subclass supply its own module name.
 */
package com.wn.retail.firmwarehandling.dfux;

import com.wn.retail.firmwarehandling.FWUException;
import com.wn.retail.firmwarehandling.dfux.serial.AFWUDeviceDfuxRS232;

/**
 * Firmware handling module for Thermal Printer TH230 RS232 
 */
public class FWUDeviceTH230RS232 extends AFWUDeviceDfuxRS232 {
    
    /** Creates a new instance. */
    public FWUDeviceTH230RS232(){
        // Module name for the plain TH230; both constructors pass the same vendor and product IDs.
        super(0x0aa7, 0xffff, "TH230___");  
    }

    public FWUDeviceTH230RS232(String moduleName){
        super(0x0aa7, 0xffff, moduleName);  
    }

    
    public String getModuleDescription() {
        return "Firmware handling module for TH230 RS232";
    }

    public int getModuleVersion(){
        return 4003001;
    }

    public String getMappedDFUXType(int fwutype) throws FWUException {
        String dfuxtype;
        switch(fwutype){
            case 0:
                dfuxtype="FRM";
                break;
            case 1:
                dfuxtype="BTR";
                break;
            case 2:
                dfuxtype="SST";
                break;
            case 3:
                dfuxtype="PUT";
                break;
            case 7:
                dfuxtype="FNT";
                break;
            case 8:
                dfuxtype="FNE";
                break;
            case 9:
                dfuxtype="LVF";
                break;
            default:
                throw new FWUException(4,
                        "type cannot be mapped");
        }
        return dfuxtype;
    }

    /**
     * Inverse of getMappedDFUXType, ignoring case; a string outside the seven known codes throws
     * code 4.
     */
    public int getMappedFWUType(String dfuxtype) throws FWUException {
        if (dfuxtype.equalsIgnoreCase("BTR")){
            return 1;
        } 
        else if (dfuxtype.equalsIgnoreCase("SST")){
            return 2;
        } 
        else if (dfuxtype.equalsIgnoreCase("FRM")){
            return 0;
        } 
        else if (dfuxtype.equalsIgnoreCase("LVF")){
            return 9;
        }
        else if (dfuxtype.equalsIgnoreCase("PUT")){
            return 3;
        }
        else if (dfuxtype.equalsIgnoreCase("FNT")){
            return 7;
        }
        else if (dfuxtype.equalsIgnoreCase("FNE")){
            return 8;
        }
        else {
            throw new FWUException(4,
                    "type cannot be mapped");
        }
    }

    
    /**
     * Type 17 is loadable but has no version capability, and type 1 is the reverse.
     */
    public boolean getCapCanLoadFirmware(int type) {
        switch (type){
            case 0:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            case 17:
                return true;
            default:
                return false;
        }
    }
    
    public boolean getCapGetFWVersion(int type) {
        switch (type){
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * No type depends on another and no type is checked, so any value returns null.
     */
    public int[] getLoadFirmwareDependencies(int fwuType) throws FWUException {
        return null;
    }
    
    /**
     * Default line settings given to the serial base: 115200 baud, 8 data bits and 1 stop bit;
     * parity and handshake are passed as the codes 1 and 3.
     */
    public int getDefaultBaudrate() {
        return 115200;
    }
    
    public int getDefaultParity() {
        return 1;
    }
    
    public int getDefaultDatabits() {
        return 8;
    }
    
    public int getDefaultStopbits() {
        return 1;
    }
    
    public int getDefaultHandshake() {
        return 3;
    }
    
    public int getConfReadStatusTimeoutAfterFinalReset() {
        return -1;
    }
    
    public boolean getCapGetSerialNumber(){
        return true;
    }
    
    /**
     * Discarding pending input first means earlier bytes, including replies to the commands
     * setSerialNumber sends, cannot be mistaken for this reply. The query goes out with a 5000 ms
     * timeout.
     */
    public String getSerialNumber() throws FWUException{
        //clear whatever crap is already in the input
        super.clearInput();
        super.sendData(
                new byte[]{   
                     0x1d, 
                     0x49, 
                     0x44, 
                }, 5000);
        
        String rc=getHeaderToNullResponse((byte)'_');
        return rc;
        
    }
    
    
    
    /**
     * Polls at most 30 times within 10 seconds, sleeping 50 ms between attempts. For received text
     * "xx_ABC\0" with header '_', the header is at index 2 and the zero at 6, so "ABC" is
     * returned. Text lacking either one keeps the loop going. Running out of tries or time, or an
     * interrupt, ends with FWUException code 2.
     */
    private String getHeaderToNullResponse(byte header) throws FWUException {
        long now= System.currentTimeMillis();
        long readTimeoutInMs=10000;
        long timeout= now + readTimeoutInMs; 
        int try_count=0;
        final int max_tries=30;

        while(try_count<max_tries && System.currentTimeMillis() <timeout ){
            try_count++;

            // Each read returns all bytes received since clearInput, so the header and the zero
            // byte may arrive in different chunks.
            byte[] readBytes = super.receiveData(2, 1000);
            String recData= new String(readBytes);
            System.out.println(">>> "+recData);
            // The header is masked to 0..255 and turned into a one-character string. The zero is
            // searched only from the header on, so a zero before the header is ignored.
            int headerPos=recData.indexOf(""+(char)(header&0xff));
            int zeroPos = (headerPos>=0) ? recData.indexOf("\000", headerPos):-1 ;

            if(headerPos>=0 && zeroPos>headerPos ){
                String rc=recData.substring(headerPos+1, zeroPos); 
                return rc;
            }

            // An interruption keeps the interrupt status set and ends polling.
            try{
                Thread.sleep(50);
            }catch(InterruptedException e){
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new FWUException(2, "receive data timed out.");
    }

    
    public boolean getCapSetSerialNumber(){
        return true;
    }
    
    /**
     * Accepts 1 to 10 characters, none below a space, and keeps only the low 8 bits of each. The
     * command is six header bytes plus the serial, with byte 3 equal to the length plus one. For
     * example, "12345" gives an 11-byte command with byte 3 equal to 6. A null, empty or too long
     * value throws code 4 before anything is sent.
     */
    public void setSerialNumber(String serialNummber) throws FWUException{


        byte SerialNumberCommand[];

        byte[] EnterSettingMode={(byte)0x1d , (byte)0x28 , (byte)0x45 , (byte)0x03 , (byte)0x00 , (byte)0x01 , (byte)0x49 , (byte)0x4e};
        byte[] ExitSettingMode ={(byte)0x1d , (byte)0x28 , (byte)0x45 , (byte)0x04 , (byte)0x00 , (byte)0x02 , (byte)0x4f , (byte)0x55 , (byte)0x54};


        if(serialNummber!=null && serialNummber.length()>=1 && serialNummber.length()<=10){
            char[] snBytes = serialNummber.toCharArray();
            SerialNumberCommand = new byte[ 6+ serialNummber.length()];
            for (int i = 0; i < snBytes.length; i++){
                // The check runs while the command is being filled, so a control character throws
                // code 4 before any byte reaches the printer.
                if(snBytes[i]<' '){
                    throw new FWUException(4,
                            "invalid serial number");
                }
                    SerialNumberCommand[6+i] = (byte)(0x000000ff & (snBytes[i]));
            }

            int letter = snBytes.length + 1;

            SerialNumberCommand[0] = (byte)(0x1d);
            SerialNumberCommand[1] = (byte)(0x28);
            SerialNumberCommand[2] = (byte)(0x45);
            SerialNumberCommand[3] = (byte)(letter);
            SerialNumberCommand[4] = (byte)(0x00);
            SerialNumberCommand[5] = (byte)(0x81);

            super.clearInput();
            super.sendData(EnterSettingMode, 5000);
            super.sendData(SerialNumberCommand, 5000);
            super.sendData(ExitSettingMode, 5000);
            
            // Read-back check: a different string from the printer fails with code 2, and a read
            // timeout also surfaces as code 2.
            String sn=getSerialNumber();
            if(!serialNummber.equals(sn)){
                throw new FWUException(2, "Set Serial Number failed, new string was not accepted");
            }
        }else{
            throw new FWUException(4,"invalid serial number");

        }        

    }

}
