package com.wn.retail.firmwarehandling.noteacceptor;

import com.wn.retail.firmwarehandling.FWUException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/***************************************************************************************************
 *
 * <p>Title: Klasse zum Lesen von .bin Dateien</p>
 *
 **************************************************************************************************/

public class BinFileReader {


private RandomAccessFile file = null;
private long fileLen = 0;
private String headerPattern = "";

	/**********************************************************************************************
	 *
	 * @param fileName
	 * @param headerPattern
	 *
	 **********************************************************************************************/
	public BinFileReader(String fileName, String headerPattern){
		
		this.headerPattern = headerPattern;
		
		// The check is case-sensitive: "fw" and "fw.bin" open the same file, but "fw.BIN" becomes
		// "fw.BIN.bin".
		if (!fileName.endsWith(".bin")){
			fileName += ".bin";
		}
		
		// Open errors are only printed. The file then stays null, getFileLen() returns 0 and
		// close() does nothing.
		try {		
			file = new RandomAccessFile(fileName,"r");
			try{
				fileLen = file.length();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} catch (FileNotFoundException e) {
			System.out.println("Die Datei konnte nicht gefunden werden");
			e.printStackTrace();
		}
	}   /* BinFileReader() */



	/**********************************************************************************************
	 *
	 * Schliesst die Datei
	 *
	 **********************************************************************************************/
	public void close(){
		if(file!=null){
			try{
				file.close();
			}catch(IOException e){
				
			}
				
		}
	}   /* close() */



/**************************************************************************************************
 *
 * @return Laenge der Datei
 *
 **************************************************************************************************/
public long getFileLen(){
		return fileLen;
	}   /* getFileLen() */

/**************************************************************************************************
 *
 * @param position
 *
 **************************************************************************************************/
public void fileSeek(long position){
		try {
			file.seek(position );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}   /* fileSeek() */

/**************************************************************************************************
 *
 * @return gelesenes Byte
 *
 **************************************************************************************************/
public byte read(){
	int value = 0x0000;
	 
		try {
			value = file.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// At end of file read() gives -1, which this cast turns into 0xFF, the same as a real 0xFF
		// byte. An I/O error yields 0.
		return (byte)value;
	}   /* read() */


/**************************************************************************************************
 *
 * @return true, wenn die ersten 6 Bytes dem Header-Muster entsprechen
 * @throws IOException
 *
 **************************************************************************************************/
public boolean checkHeader() throws IOException{

	int chr = 0x0000;
	String s = "";
	file.seek(0);
	
	for (int n=0; n<6; n++){
		chr = file.read();
		s = s + (char)chr;
	}
	 
	if (s.compareTo(headerPattern) == 0)
	   return true;
	else
	   return false;
	
}   /* checkHeader() */	


/**************************************************************************************************
 *
 * @param int adr
 * @param byte[] buffer
 * @return The number of bytes read, or <code>-1</code> if the end of
 *          the file has been reached
 *
 **************************************************************************************************/
public int getDataBlockBytes(int adr, byte[] buffer) throws IOException	{
	
		int n;

		// adr is an absolute offset. The read may fill less than buffer.length, so only the
		// returned count of bytes is valid.
		file.seek(adr);
		n = file.read(buffer);
		
		return n;	
	
	}   /* getDataBlockBytes() */

/**************************************************************************************************
 *
 * @param byte[] buffer
 * @return true, if buffer[] contains only 0xFF
 *
 **************************************************************************************************/
public boolean checkBufForFF(byte[] buffer) {
	
	boolean ret = true;
	
		for (int i=0; i < buffer.length; i++) {
			// The mask makes the test unsigned. An empty buffer counts as all 0xFF.
			if ((buffer[i] & 0x00ff) != 0xff) {
				ret = false;
				break;
			}
		}
	return ret;
	
	}   /* checkBufForFF() */


/**************************************************************************************************
 *
 * @param -
 * @return String = Versionsnummer aus der .bin Datei
 * @exception FWUException  if an error dring read file occured
 *
 **************************************************************************************************/
String getFwFileVersion() throws FWUException {
	
	 int n1, n2, n1neu, n2neu;
	 int chr;
	 String sBetriebssystem = "";
	 String sVersion = "";
	 int temp;
	 
		 
	 // Adresse der Betriebssystem-Version steht in 0xB8 (Low-Byte) und 0xB9 (High-Byte)
	 try {
		 file.seek(0xB8);
		 n1 = file.read();
		 n2 = file.read();
	 }catch (IOException e){
		 throw new FWUException(5, "cannot read from file", e);
	 }
	
	 try {
		 // Little-endian pointer: 0x34 at 0xB8 and 0x12 at 0xB9 give offset 0x1234. In a file too
		 // short to hold it, both reads give -1, the offset becomes -257 and seek throws, reported
		 // as code 5.
		 temp = (n2 << 8) + n1;
		 file.seek(temp);
			 // Anfang der Betriebssystem-Version
	 	   
	     do {
			// Collects bytes up to the first 0x00 or end of file. Each byte becomes one char, so
			// only ASCII text comes out as stored.
			chr = file.read();
			if (chr > 0) sBetriebssystem = sBetriebssystem + (char)chr;
	     } while (chr > 0);    // wegen Fuellzeichen mit 0x00
	
	
	 // Adresse der Anwender-Version steht in 0xBC (Low-Byte) und 0xBD (High-Byte)
	
		 file.seek(0xBC);
		 n1neu = file.read();
		 n2neu = file.read();
	     
	   // Adresse ab wo Anwender-Version steht
		 temp = (n2neu << 8) + n1neu;
	     file.seek(temp);
	 	 // Anfang der Anwender-Version
	     
	     sVersion = "";
	     chr = 0;
	     do {
			chr = file.read();
			if (chr > 0) sVersion = sVersion + (char)chr;
		 } while (chr > 0);    // wegen Fuellzeichen mit 0x00
	 }catch (IOException e){
		 throw new FWUException(5, "cannot read from file", e);
	 }
    	
	// The two texts are joined with no separator.
	sVersion = sBetriebssystem + sVersion;
	    
	return sVersion;
}   /* getFwFileVersion() */



/**************************************************************************************************
 *
 * @param   -
 * @return  String = Versionsnummer aus der .bin Datei
 *
 **************************************************************************************************/
String getFwFileVersionWBA24() throws FWUException {
	
	 int n1, n2, n1neu, n2neu;
	 int chr;
	 String sBetriebssystem = "";
	 String sVersion = "";
	 int temp;
	 
	 // Adresse der ersten Versionsnummer steht in 0x11E (High-Byte) und 0x11F (Low-Byte)
	 try {
		 file.seek(0x11E);
		 n1 = file.read();
		 n2 = file.read();
	 }catch (IOException e){
		 throw new FWUException(5, "cannot read from file", e);
	 }

	 try {
		 // Big-endian, unlike getFwFileVersion(): 0x12 at 0x11E and 0x34 at 0x11F give offset
		 // 0x1234.
		 temp = (n1 << 8) + n2;
		 file.seek(temp);
		 // Anfang der ersten Versionsnummer
	 	   
	     do {
			chr = file.read();
			if (chr > 0) sBetriebssystem = sBetriebssystem + (char)chr;
	     } while (chr > 0);    // wegen Endekennzeichen mit 0x00
	
	 }catch (IOException e){
		 throw new FWUException(5, "cannot read from file", e);
	 }

	 // Adresse der zweiten Versionsnummer steht in 0x122 (High-Byte) und 0x123 (Low-Byte)
	 try {
		 file.seek(0x122);
		 n1neu = file.read();
		 n2neu = file.read();
	 }catch (IOException e){
		 throw new FWUException(5, "cannot read from file", e);
	 }
	
	 // Adresse ab wo zweite Versionsnummer steht
	 temp = (n1neu << 8) + n2neu;
	 try {
		 file.seek(temp);
	 }catch (IOException e){
		 throw new FWUException(5, "cannot read from file", e);
	 }
	
	 // zweite Versionsnummer
	 sVersion = "";
     chr = 0;
     do {
		try {	
			chr = file.read();
			if (chr > 0) sVersion = sVersion + (char)chr;
		}catch (IOException e){
			 throw new FWUException(5, "cannot read from file", e);
		 }
     } while (chr > 0);    // wegen Endekennzeichen mit 0x00
	 
	sVersion = sBetriebssystem + sVersion;
	    
	return sVersion;
	
}   /* getFwFileVersionWBA24() */




/**************************************************************************************************
 *
 * @param -
 * @return String = Versionsnummer aus der .bin Datei
 * @exception IOException if an error dring read file occured
 *
 **************************************************************************************************/
public String findOnOtherPositionUBA10(long initialPos) throws IOException {
	
	byte uS [] =new byte[42];
	String str2="";
	int zeros=0;
	
		// Every offset is tried in turn. The seek at each step undoes the readByte() calls made by
		// the previous test.
		for (long n=0; n<file.length();n++){
			
			file.seek(n);
		
			// If the last byte of the file is 'U', the second readByte() throws EOFException,
			// which leaves the method as an IOException.
			if (file.readByte()=='U' && file.readByte()=='('){
				// The 42-byte window starts one byte before the 'U'. A match at offset 0 makes
				// this seek negative, which throws IOException.
				file.seek(n-1);
				// Near end of file fewer than 42 bytes may be read. The untouched bytes stay 0 and
				// add to the zero count.
				file.read(uS);
				
				
				// The first 40 bytes become text, with zero bytes skipped but counted.
				for(int m=0;m<(uS.length-2);m++){
					
					if(uS[m]==0){
						zeros++;
					}else{
						
							str2+=(char)uS[m];
						
					}
					
				}
				
				for(int m=uS.length-2;m<uS.length;m++){
					String strPrefix = ""+uS[m]+"";
					if(strPrefix=="04"||strPrefix=="05"||strPrefix=="06"||strPrefix=="07"){
						
						str2+=strPrefix;
					}
					
				}
				
				// More than 15 zero bytes in the window means no usable version text.
				if(zeros>15){
					return "Fileversion not found";
				}
				else{
					return str2;
				}
			}
		
		
		}
		
		// When no match is found a text is returned instead of an exception, so callers must
		// compare against these strings.
		return "File not found";
}  /* findOnOtherPositionUBA10() */


/**************************************************************************************************
 *
 * @return String = Versionsnummer aus der .bin Datei (Suche nach "ID003")
 * @exception IOException if an error dring read file occured
 *
 **************************************************************************************************/
public String findOnOtherPositionWBA24(long initialPos) throws IOException {
	
	byte uS [] =new byte[47];
	String str2="";
	int zeros=0;
	
		for (long n=0; n<file.length();n++){
			
			file.seek(n);
		
			// Searches for the text ID003. The 47-byte window starts 19 bytes before the 'I', so a
			// match before offset 19 seeks to a negative position and throws.
			if (file.readByte()=='I' && file.readByte()=='D'&& file.readByte()=='0'&& file.readByte()=='0'&& file.readByte()=='3'){
				file.seek(n-19);
				file.read(uS);
				
				for(int m=0;m<(uS.length-2);m++){
					
					if(uS[m]==0){
						zeros++;
					}
					else{
						str2+=(char)uS[m];
					}
				}
				
				// Here the zero check runs before the last two bytes are looked at, unlike
				// findOnOtherPositionUBA10().
				if(zeros>15){
					return "Fileversion not found";
				}
				
				for(int m=uS.length-2;m<uS.length;m++){
					
					String strPrefix = ""+uS[m]+"";
					if(strPrefix=="04"||strPrefix=="05"||strPrefix=="06"||strPrefix=="07"){
														
							str2+=strPrefix;
					}
					 
				}
				return str2;
			}
		
		
		}
		
		return "File not found";
}  /* findOnOtherPositionWBA24() */

}   /* class BinFileReader */
