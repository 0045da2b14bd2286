package com.wn.retail.firmwarehandling.dfux.serial;

/**
 * 
 * Loader which transfers files to a peripheral module over a serial
 * connection, using the protocol called 'ESP'.
 * <p>
 * The addressed files must follow the DfUX specification.
 **/
public class WNESPLoader {

	/**
	 * Definition of an interface for sending update progress events.
	 * 
	 */
	public interface IProgressListener {
		/** Update progress. For granularity reasons, the progress for all files
		 * (all pieces targeted for a module) is delivered, as well as the
		 * progress of the current file. Both progress values are scaled to the numerical range [0;10000].
		 * 
		 * @param progressAllFiles relative progress in hundredths of per cent (i.e. from 0 to 10000)
		 * @param progressCurrentFile relative progress in hundredths of per cent (i.e. from 0 to 10000)
		 * @param currentFileName name of the file currently loaded
		 */
		void updateProgress( int progressAllFiles, int progressCurrentFile, String currentFileName );
	};
	//======================================================================
	// interface methods
	//======================================================================

	/** Constructor.
	 * <br>
	 * @param ioHandler reader / writer, i.e. serial interface
	 * @param logger logging component
	 **/
	public WNESPLoader( IOHandler ioHandler, ILogger logger ) {
		this.ioHandler = ioHandler;
		this.logger = logger;
	}

	/** Sets a configuration property.
	 * Supported is 'ReadStatusTimeoutAfterFinalReset', the read timeout (ms) for reading the status
	 * after 'DISABLE_UPDATE' at the end of the firmware update, limited to the range [0;120000].
	 * <br>
	 * @param name property name (case-insensitive)
	 * @param value property value
	 * 	<br>
	 * @throws IllegalArgumentException if the property name is unknown
	 **/
	public void setPropertyValue( String name, int value ) throws IllegalArgumentException {
		// A null name falls through to the IllegalArgumentException below. Out-of-range values are
		// clamped to [0;120000] rather than rejected. The log line shows the requested value, not
		// the clamped one.
		if( name != null && name.equalsIgnoreCase( "ReadStatusTimeoutAfterFinalReset" ) ) {
			if( value < 0 ) {
				confReadStatusTimeoutAfterFinalReset = 0;
			} else if( value > 120*1000 ) {
				confReadStatusTimeoutAfterFinalReset = 120*1000;
			} else {
				confReadStatusTimeoutAfterFinalReset = value;
			}
			log( new StringBuffer( "Configuration: " ).append( name ).append( " = " ).append( value ));
			return;
		}
		throw new IllegalArgumentException( new StringBuffer( "setPropertyValue: " ).append( name ).append( "=" ).append( value ).toString() );
	}

	/**
	 * Configuration value for 'getUpgradeStatus', defining readStatusTimeout
	 * after 'DISABLE_UPDATE' at the end of the firmware update.
	 * Default value is 1000 (ms)
	 **/
	private int confReadStatusTimeoutAfterFinalReset = 1000;


	/**
	 * Requests the module headers from the hardware.<br>
	 * '<b>ESC "l" "M"</b>'
	 * <br>
	 * @param writeTimeout timeout to apply for the write action (ms)
	 * @param readTimeout timeout to apply for the read action (ms)
	 * @param moduleName 3 letter ASCII name of the module,
	 * This name can be found in the file name of the upgrade file.
	 * @param retryCounter number of retries in case of missing or unexpected response data
	 * <br>
	 * @return array of ModHeader, containing information about the module content
	 * <br>
	 * @throws IllegalArgumentException for moduleName parameter violations (length restriction to 255)
	 * @throws Exception if the requested data cannot be collected from the module or an IO error occurs
	 * during the requesting action
	 **/
	public ModHeader[] getModuleHeader( int writeTimeout, int readTimeout, String moduleName, int retryCounter ) throws IllegalArgumentException, Exception {
		try {
			log( new StringBuffer( "getModuleHeader(writeTimeout=" ).append( writeTimeout ).append( "," ).
					append( "readTimeout=" ).append( readTimeout ).append( "," ).
					append( "moduleName=" ).append( moduleName ).append( "," ).
					append( "retryCounter=" ).append( retryCounter ).append( ")" ) );
			// The name length goes out as a single byte ahead of the name, so names longer than
			// 255 cannot be encoded.
			if( moduleName != null && moduleName.length() > 0xFF ) throw new IllegalArgumentException( "illegal argument 'moduleName'" );

			// send a block of zero bytes before the request
			try {
				// This is 6+254 = 260 zero bytes. They are written with a fixed 2000 ms timeout,
				// whatever writeTimeout is.
				byte[] data = new byte[6+254];
				for( int i = 0; i < data.length; ++i ) data[ i ] = 0x00;
				ioHandler.write( data, 2000 );
			} catch( Exception e ) {
				throw new LUException( "write failed", e );
			}


			// inspect current state
			Status stat = getUpgradeStatus( 5000, 5000, moduleName, 2 );
			// State 0x45 (Error) gets one startUpgradeProcess attempt, then the state is read
			// again.
			if( stat.getState() == 0x45 ) {
				// in Error state - let it try to get out of Error state ending in 'Idle' or 'Ready'
				startUpgradeProcess( 5000, 5000, moduleName, 2 );
				stat = getUpgradeStatus( 5000, 5000, moduleName, 2 );
			}
			// Any state other than 0x30 or 0x31 triggers stopUpdateProcess. That closes and
			// reopens the port and waits at least 3 s plus 10 s.
			if( stat.getState() != 0x31 && stat.getState() != 0x30 ) {
				// in any other than 'Idle' or 'Ready', try to stop the firmware update and continue
				stopUpdateProcess( 2000, 10000 );
				stat = getUpgradeStatus( 5000, 5000, moduleName, 2 );
			}
			if( stat.getState() == 0x31 || stat.getState() == 0x30 ) {
				// good - may go on
			} else {
				// no chance to proceed
				throw new LUException( new StringBuffer( "cannot request status: state invalid: " ).
						append( stat ).
						toString() );
			}

			// Send escape sequence and parameter
			int responseLength = -1;
			try {
				// Input is cleared before each request so that leftover bytes from earlier
				// exchanges are not matched as this response.
				ioHandler.clearInput();
				if( moduleName == null ) {
					ioHandler.write( ESC_l_M, writeTimeout );
				} else {
					byte[] data = new byte[ESC_l_M.length+1+moduleName.getBytes().length];
					System.arraycopy( ESC_l_M, 0, data, 0, ESC_l_M.length );
					// The request is ESC 'l' 'M', one length byte, then the name bytes. For
					// example, "ABC" gives 1B 6C 4D 03 41 42 43.
					data[ ESC_l_M.length ] = (byte)( moduleName.getBytes().length );
					System.arraycopy( moduleName.getBytes(), 0, data, ESC_l_M.length+1, moduleName.getBytes().length );
					ioHandler.write( data, writeTimeout );
				}
				// Five bytes cover the response header: ESC 'l' 'M' plus a two-byte length.
				byte[] ans = ioHandler.read( 5, readTimeout );
				if( ans.length == 0 ) throw new Exception( "response missing" );

				// inspect answer for the announced response length
				if( ans.length >= 5 ) {
					// The header is searched for at every offset. The loop does not break, so the
					// last match wins.
					for( int i = 0; i <= ans.length-5; ++i ) {
						if( ( ans[ i ]   == (byte)(0x1B)) &&
								( ans[ i+1 ] == (byte)('l')  ) &&
								( ans[ i+2 ] == (byte)('M')  ) ) {
							// The length is little-endian. For example, bytes 0x10 0x02 give 16 +
							// 2*256 = 528.
							responseLength = ( 0xFF & ans[ i+3 ] ) + ( ( 0xFF & ans[ i+4 ] ) * 256 );
						}
					}
				}
				// If no header was found, or the announced length is 0, control falls through to
				// the retry below.
				if( responseLength > 0 ) {

					// this should be ready to be collected now - read
					ans = ioHandler.read( 5+responseLength, readTimeout );

					//inspect content
					ModHeader[] unchecked = null;
					for( int i = 0; i <= ans.length-5; ++i ) {
						if( ans[ i ]   == (byte)0x1B &&
								ans[ i+1 ] == (byte)'l'  &&
								ans[ i+2 ] == (byte)'M'  ) {
							int len = ( 0xFF & ans[ i+3 ] ) + ( ( 0xFF & ans[ i+4 ] ) * 256 );
							// The byte after the length gives the size of one header entry. For
							// example, len 64 with hdr 16 gives 4 entries.
							int hdr = 0xFF & ans[ i+5 ];
							// A frame is accepted only when the buffer holds all len bytes after
							// the 5-byte header.
							if( ans.length - i - 5 - len >= 0 ) {
								// valid ModHeader sequence found
								unchecked = new ModHeader[len/hdr];
								for( int j = i+6; j + hdr <= i + 5 + len; j += hdr ) {
									unchecked[ ( j - i - 6 ) / hdr ] = new ModHeader( ans, j, hdr );
								}
								log( new StringBuffer( "getModuleHeader() SUCCESSFUL, returning ModHeader[" ).
										append( unchecked.length ).
										append( "]" ) );
								for( int j = 0; j < unchecked.length; ++j ) {
									log( new StringBuffer( "  >> ModHeader[" ).append( j ).append( "] = " ).append( unchecked[ j ] ) );
								}
								return unchecked;
							}
						}
					}
				}
				// A retry repeats the whole method, including the zero block and the state
				// recovery. Each nested failure gets another "getModuleHeader() failed:" prefix
				// and is logged at every level.
				if( retryCounter > 0 ) {
					try {
						Thread.sleep( 100 );
					} catch( Exception e ) {
					}
					return getModuleHeader( writeTimeout, readTimeout, moduleName, retryCounter-1 );
				}
				throw new Exception( new StringBuffer( "unexpected response: " ).append( byteArray2String( ans ) ).toString() );
			} catch( Exception e ) {
				throw new Exception( new StringBuffer( "getModuleHeader() failed: " ).append( e.getMessage() ).toString(), e );
			}
		} catch( Exception e ) {
			log( new StringBuffer( "getModuleHeader(...) failed: " ).append( e.getMessage() ), e );
			throw e;
		}
	}

	/**
	 * Tries to obtain supported protocol version from hardware component.<br>
	 * '<b>ESC "l" "P"</b>'
	 * <br>
	 * @param writeTimeout timeout to apply for the write action (ms)
	 * @param readTimeout timeout to apply for the read action (ms)
	 * @param retryCounter times to perform a retry to communicate in case of unexpected response data
	 * <br>
	 * @return array of two integers as follows:<br>
	 * <li>[0] major number of the protocol version
	 * <li>[1] minor number of the protocol version
	 * <br>
	 * If the hardware component does not respond, returns legacy [1.0] as default value
	 * <br>
	 * @throws Exception if the requested data cannot be collected from the module or an IO error occurs
	 * during the requesting action
	 **/
	public int[] getProtocolVersion( int writeTimeout, int readTimeout, int retryCounter ) throws IllegalArgumentException, Exception {
		try {
			log( new StringBuffer( "getProtocolVersion(writeTimeout=" ).append( writeTimeout ).append( "," ).
					append( "readTimeout=" ).append( readTimeout ).append( "," ).
					append( "retryCounter=" ).append( retryCounter ).append( ")" ) );

			// send a block of zero bytes before the request
			try {
				byte[] data = new byte[6+254];
				for( int i = 0; i < data.length; ++i ) data[ i ] = 0x00;
				ioHandler.write( data, 2000 );
			} catch( Exception e ) {
				throw new LUException( "write failed", e );
			}

			// Send escape sequence and parameter
			try {
				ioHandler.clearInput();
				ioHandler.write( ESC_l_P, writeTimeout );
				byte[] ans = ioHandler.read( 10, readTimeout );
				// Getting no response at all is taken as legacy version 1.0, not as an error. Only
				// an answer with unusable content is retried.
				if( ans.length == 0 ) {
					log( "getProtocolVersion() SUCCESSFUL, returning 1.0 (no response)" );
					return new int[] { 1, 0 };
				}
				// inspect answer; if data then accept response, else retry
				if( ans.length >= 5 ) {
					for( int i = 0; i <= ans.length-5; ++i ) {
						if( ans[ i ]   == (byte)(0x1B) &&
								ans[ i+1 ] == (byte)('l')  &&
								ans[ i+2 ] == (byte)('P')  ) {
							int len = ( 0xFF & ans[ i+3 ] ) + ( ( 0xFF & ans[ i+4 ] ) * 256 );
							// For example, payload "2.1" with len 3 gives {2, 1}. At least one
							// character must come before the dot. Parse errors are swallowed, so
							// they end in the retry below.
							if( ans.length >= i + 5 + len ) {
								String version = new String( ans, i+5, len );
								if( version.indexOf( "." ) > 0 ) {
									String v1 = version.substring( 0, version.indexOf( "." ) );
									String v2 = version.substring( version.indexOf( "." )+1 );
									try {
										int[] result = new int[] { Integer.parseInt( v1 ), Integer.parseInt( v2 ) };
										log( new StringBuffer( "getProtocolVersion() SUCCESSFUL, returning " ).
												append( result[ 0 ] ).
												append( "." ).
												append( result[ 1 ] ) );
										return result;
									} catch( Exception e1 ) {
									}
								}
							}
						}
					}
				}
				if( retryCounter > 0 ) {
					try {
						Thread.sleep( 100 );
					} catch( Exception e ) {
					}
					return getProtocolVersion( writeTimeout, readTimeout, retryCounter-1 );
				}
				throw new Exception( new StringBuffer( "unexpected response: " ).append( byteArray2String( ans ) ).toString() );
			} catch( Exception e ) {
				throw new Exception( new StringBuffer( "getProtocolVersion() failed: " ).append( e.getMessage() ).toString(), e );
			}
		} catch( Exception e ) {
			log( new StringBuffer( "getProtocolVersion(...) failed: " ).append( e.getMessage() ), e );
			throw e;
		}
	}

	/**
	 * Leaves the download mode; the module then performs a reset.
	 * The port is closed and reopened afterwards.<br>
	 * '<b>ESC "l" "Q"</b>'
	 * <br>
	 * @param writeTimeout timeout to apply for the write action (ms)
	 * @param resetWaitTime time to wait (ms) before the port is reopened
	 * <br>
	 * @throws Exception if the command cannot be written to the module
	 **/
	public void stopUpdateProcess( int writeTimeout, int resetWaitTime ) throws Exception {
		try {
			log( new StringBuffer( "stopUpdateProcess(writeTimeout=" ).append( writeTimeout ).append( ")" ) );
			// No response is read here. The next request's clearInput discards whatever the module
			// sends.
			ioHandler.write( ESC_l_Q, writeTimeout );
			// ignore response
		} catch( Exception e ) {
			log( new StringBuffer( "stopUpdateProcess(...) failed: " ).append( e.getMessage() ), e );
			throw new Exception( new StringBuffer( "stopUpdateProcess() failed: " ).append( e.getMessage() ).toString(), e );
		}
		try {
			log( "closing the port after reset..." );
			ioHandler.close();
			// There is a fixed 3 s wait after closing, on top of resetWaitTime. If close throws,
			// this 3 s wait is skipped.
			Thread.sleep( 3000 );
		} catch( Exception e ) {
		}
		try {
			Thread.sleep( resetWaitTime );
		} catch( Exception e ) {
		}
		// reopen the port, up to three attempts
		int cnt = 3;
		Exception openError = null;
		// There are up to three open attempts, 2 s apart. An interrupt during the 2 s wait
		// propagates out of this method.
		while( cnt > 0 ) {
			try {
				log( "reopen the port after reset..." );
				ioHandler.open();
				log( "open ok..." );
				break;
			} catch( Exception e ) {
				--cnt;
				openError = e;
				log( "open failed..." );
				Thread.sleep( 2000 );
			}
		}
		if( cnt == 0 ) throw new Exception( new StringBuffer( "stopUpdateProcess() failed: reopen failed: " ).append( openError.getMessage() ).toString(), openError );
	}

	/**
	 * Asks for current status.<br>
	 * '<b>ESC "l" "S"</b>'
	 * <br>
	 * @param writeTimeout timeout to apply for the write action (ms)
	 * @param readTimeout timeout to apply for the read action (ms)
	 * @param moduleName 3 letter ASCII name of the module,
	 * This name can be found in the file name of the upgrade file.
	 * @param retryCounter number of retries in case of missing response data or unexpected content of the
	 * response data
	 * <br>
	 * @return the current status of the module
	 * <br>
	 * @throws IllegalArgumentException for parameter violations
	 * @throws Exception if the requested data cannot be collected from the module or an IO error occurs
	 * during the requesting action
	 **/
	public Status getUpgradeStatus( int writeTimeout, int readTimeout, String moduleName, int retryCounter ) throws IllegalArgumentException, Exception {
		try {
			if( moduleName != null && moduleName.length() > 0xFF ) throw new IllegalArgumentException( "illegal argument 'moduleName'" );

			// Send escape sequence and parameter
			try {
				ioHandler.clearInput();
				if( moduleName == null ) {
					ioHandler.write( ESC_l_S, writeTimeout );
				} else {
					byte[] data = new byte[ESC_l_S.length+1+moduleName.getBytes().length];
					System.arraycopy( ESC_l_S, 0, data, 0, ESC_l_S.length );
					data[ ESC_l_S.length ] = (byte)( moduleName.getBytes().length );
					System.arraycopy( moduleName.getBytes(), 0, data, ESC_l_S.length+1, moduleName.getBytes().length );
					ioHandler.write( data, writeTimeout );
				}
				// A status frame is exactly 7 bytes: ESC 'l' 'S', a length of 0x0002
				// little-endian, then the two bytes passed to Status. An empty read is retried
				// here, because the loop simply does not run.
				byte[] ans = ioHandler.read( 7, readTimeout );
				// inspect answer; if data then accept response, else retry
				for( int i = 0; i <= ans.length-7; ++i ) {
					if( ans[ i ]   == (byte)(0x1B) &&
							ans[ i+1 ] == (byte)('l')  &&
							ans[ i+2 ] == (byte)('S')  &&
							ans[ i+3 ] == (byte)(0x02) &&
							ans[ i+4 ] == (byte)(0x00) ) {
						Status result = new Status( ans[ i+5 ], ans[ i+6 ] );
						log( new StringBuffer( "getUpgradeStatus(...) returns " ).append( result ) );
						return result;
					}
				}
				if( retryCounter > 0 ) {
					try {
						Thread.sleep( 100 );
					} catch( Exception e ) {
					}
					return getUpgradeStatus( writeTimeout, readTimeout, moduleName, retryCounter-1 );
				}
				throw new Exception( new StringBuffer( "unexpected response: " ).append( byteArray2String( ans ) ).toString() );
			} catch( Exception e ) {
				throw new Exception( new StringBuffer( "getUpgradeStatus() failed: " ).append( e.getMessage() ).toString(), e );
			}
		} catch( Exception e ) {
			log( new StringBuffer( "getUpgradeStatus(...)" ).
					append( ",moduleName=" ).append( moduleName ).
					append( " failed: " ).append( e.getMessage() ),
					e );
			throw e;
		}
	}


	/**
	 * Loads the files in order. For each file, the module is brought to state 0x31 with status
	 * 0x30. The data is then sent in blocks of at most 255 bytes, and the state is polled after
	 * every block. On any failure stopUpdateProcess is attempted and the original exception is
	 * rethrown. After success the module is reset and its status is read once more.
	 */
	public void loadFiles( DfuxFile[] files, String moduleName ) throws Exception {
		try {
			log( new StringBuffer( "loadFiles(... moduleName=" ).append( moduleName ).append(") called" ) );

			// test input files
			DfuxFile file = null;
			int totalLength = 0;
			int progressAllFiles = 0;
			if( files == null ) throw new LUException( "illegal argument: files==null" );
			if( files.length < 1 ) throw new LUException( "illegal argument: files.length==0" );
			for( int i = 0; i < files.length; ++i ) {
				if( files[ i ] == null ) throw new LUException( new StringBuffer( "illegal argument: files[" ).append( i ).append( "]==null" ).toString() );
				log( new StringBuffer( "  >> file[" ).append( i ).append( "] = " ).append( files[ i ].getFileName() ) );
				// The sum of getDataLength over all files is the denominator for overall progress.
				totalLength += files[ i ].getDataLength();
			}

			// inspect protocol version
			int[] protocolVersion = getProtocolVersion( 2000, 3000, 2 );

			try {
				for( int i = 0; i < files.length; ++i ) {

					// inspect status, prepare things on module side
					Status stat = getUpgradeStatus( 10000, 10000, moduleName, 2 );
					if( stat.getState() == 0x37 ) {
						// stop a pending update first
						stopUpdateProcess( 2000, 10000 );
						stat = getUpgradeStatus( 5000, 5000, moduleName, 2 );
					}
					if( stat.getState() != 0x31 ) {
						// switch to Idle
						startUpgradeProcess( 5000, 15000, ( protocolVersion[ 0 ] > 1 ? moduleName : null ), 2 );
						stat = getUpgradeStatus( 5000, 5000, moduleName, 2 );
					}
					if( stat.getState() != 0x31 ) throw new LUException( new StringBuffer( "switch to download mode failed: unexpected status: " ).append( stat ).toString() );
					if( stat.getStatus() != 0x30 ) throw new LUException( new StringBuffer( "switch to download mode failed: unexpected state: " ).append( stat ).toString() );

					// iterating the file ...
					file = files[ i ];

					byte[] fileData = file.getFileDataExcludingSuffix();
					// The read timeout scales at 1 ms per 10 bytes, with a minimum of 10000 ms.
					// For example, 500000 bytes gives 50000 ms.
					int rTimeout = fileData.length / 10;
					if( rTimeout < 10000 ) rTimeout = 10000;

					// load ... (a final empty block is sent after the last data block)
					int lowerIndex = 0;
					load:
					while( lowerIndex <= fileData.length ) {
						handleProgressEvent( file.getFileName(), file.getDataLength(), lowerIndex, totalLength, progressAllFiles );
						// Blocks are capped at 0xFF because sendDataPackage encodes the length in
						// one byte.
						byte[] block = new byte[(( fileData.length-lowerIndex) >  0xFF ? 0xFF : ( fileData.length-lowerIndex) )];
						System.arraycopy( fileData, lowerIndex, block, 0, block.length );
						sendDataPackage( 2000, block );
						// wait for the internal state to switch to the expected state(s)
						long waitTime = System.currentTimeMillis() + 60000;
						while( true ) {
							if( System.currentTimeMillis() > waitTime ) throw new LUException( "requesting status timed out" );
							try {
								stat = getUpgradeStatus( 10000, rTimeout, moduleName, 2 );
							} catch( Exception e_ ) {
								throw new LUException( new StringBuffer( "requesting status failed: " ).append( e_ ).toString() );
							}
							if( stat.getStatus() != 0x30 ) throw new LUException( new StringBuffer( "requesting status failed: unexpected status " ).append( stat ).toString() );
							// States 0x32, 0x33, 0x35 and 0x36 keep polling every 50 ms. States
							// 0x34, 0x31 and 0x37 acknowledge the block. Any other state aborts
							// the load.
							if( stat.getState() != 0x33 &&
									stat.getState() != 0x32 &&
									stat.getState() != 0x35 &&
									stat.getState() != 0x36 ) {
								if( stat.getState() == 0x34 ||
										stat.getState() == 0x31 ||
										stat.getState() == 0x37 ) {
									// When the empty final block is acknowledged, the file is
									// finished.
									if( lowerIndex >= fileData.length ) {
										// finished
										break load;
									}
									lowerIndex += block.length;
									// progressAllFiles accumulates across all files and is never
									// reset per file.
									progressAllFiles += block.length; // count forward
									continue load; // -> next block to be loaded
								}
								throw new LUException( new StringBuffer( "requesting status failed: unexpected state " ).append( stat ).toString() );
							}
							try {
								Thread.sleep( 50 );
							} catch( Exception e_ ) {
							}
						}
					}
					handleProgressEvent( file.getFileName(), file.getDataLength(), file.getDataLength(), totalLength, progressAllFiles );
				}
			} catch( Exception e ) {
				try {
					// A failure while stopping is swallowed so that the original exception reaches
					// the caller.
					stopUpdateProcess( 2000, 12000 );
				} catch( Exception e1 ) {
				}
				throw e;
			}
			stopUpdateProcess( 2000, 12000 );

			// read the status once more after the final reset
			getUpgradeStatus( 1000, confReadStatusTimeoutAfterFinalReset, moduleName, 5 );

			log( "loadFiles(...) SUCCESSFUL" );
		} catch( Exception e ) {
			log( new StringBuffer( "loadFiles(...) failed: " ).append( e.getMessage() ), e );
			throw e;
		}
	}

	/** Sets a listener for receiving progress event instances */
	public void setProgressListener( IProgressListener listener ) {
		// Notification holds the same lock. After this setter returns, a replaced or removed
		// listener receives no further calls.
		synchronized( syncProgressListener ) {
			this.listener = listener;
		}
	}

	//======================================================================
	// implementation
	//======================================================================

	private static final byte[] ESC_l_L = { 0x1B, 'l', 'L' };
	private static final byte[] ESC_l_M = { 0x1B, 'l', 'M' };
	private static final byte[] ESC_l_Q = { 0x1B, 'l', 'Q' };
	private static final byte[] ESC_l_S = { 0x1B, 'l', 'S' };
	private static final byte[] ESC_l_D = { 0x1B, 'l', 'D' };
	private static final byte[] ESC_l_P = { 0x1B, 'l', 'P' };

	private IOHandler ioHandler = null;
	private ILogger logger = null;

	private void sendDataPackage( int writeTimeout, byte[] data ) throws IllegalArgumentException, Exception {
		try {
			// The 255 limit comes from the one-byte length. An empty array is allowed and is used
			// as the final block.
			if( data == null || data.length > 0xFF ) throw new IllegalArgumentException( "illegal argument 'data'" );

			try {
				byte[] writeData = new byte[ESC_l_D.length+1+data.length];
				System.arraycopy( ESC_l_D, 0, writeData, 0, ESC_l_D.length );
				// The frame is ESC 'l' 'D', the length, then the data. For example, 3 bytes go as
				// 1B 6C 44 03 followed by the 3 bytes. No answer is read here; the caller polls
				// the status instead.
				writeData[ ESC_l_D.length ] = (byte)( data.length );
				System.arraycopy( data, 0, writeData, ESC_l_D.length+1, data.length );
				ioHandler.write( writeData, writeTimeout );
			} catch( Exception e ) {
				throw new Exception( new StringBuffer( "sendDataPackage() failed: " ).append( e.getMessage() ).toString(), e );
			}
		} catch( Exception e ) {
			log( new StringBuffer( "sendDataPackage(...) failed: " ).append( e.getMessage() ), e );
			throw e;
		}
	}

	/**
	 * Prepares the module for receiving data and enters Idle status mode.<br>
	 * '<b>ESC "l" "L"</b>'
	 * <br>
	 * @param writeTimeout timeout to apply for the write action (ms)
	 * @param readTimeout timeout to apply for the read action (ms)
	 * @param moduleName 3 letter ASCII name of the module,
	 * This name can be found in the file name of the upgrade file.
	 * @param retryCounter number of retries in case of unexpected content of the
	 * response data
	 * <br>
	 * @throws IllegalArgumentException for moduleName parameter violations (length restriction to 255)
	 * @throws Exception if the requested data cannot be collected from the module or an IO error occurs
	 * during the requesting action
	 **/
	public void startUpgradeProcess( int writeTimeout, int readTimeout, String moduleName, int retryCounter ) throws IllegalArgumentException, Exception {
		try {
			log( new StringBuffer( "startUpgradeProcess(writeTimeout=" ).append( writeTimeout ).append( "," ).
					append( "readTimeout=" ).append( readTimeout ).append( "," ).
					append( "moduleName=" ).append( moduleName ).append( "," ).
					append( "retryCounter=" ).append( retryCounter ).append( ")" ) );
			if( moduleName != null && moduleName.length() > 0xFF ) throw new IllegalArgumentException( "illegal argument 'moduleName'" );

			// Send escape sequence and parameter
			try {
				ioHandler.clearInput();
				if( moduleName == null ) {
					ioHandler.write( ESC_l_L, writeTimeout );
				} else {
					byte[] data = new byte[ESC_l_L.length+1+moduleName.getBytes().length];
					System.arraycopy( ESC_l_L, 0, data, 0, ESC_l_L.length );
					data[ ESC_l_L.length ] = (byte)( moduleName.getBytes().length );
					System.arraycopy( moduleName.getBytes(), 0, data, ESC_l_L.length+1, moduleName.getBytes().length );
					ioHandler.write( data, writeTimeout );
				}
				byte[] ans = ioHandler.read( 5, readTimeout );
				if( ans.length == 0 ) throw new Exception( "response missing" );
				if( ans.length >= 5 ) {
					// Any frame starting with ESC 'l' 'L' counts as success. The rest of the
					// answer is ignored.
					for( int i = 0; i <= ans.length-5; ++i ) {
						if( ( ans[ i ]   == (byte)(0x1B) ) &&
								( ans[ i+1 ] == (byte)('l')  ) &&
								( ans[ i+2 ] == (byte)('L')  ) ) {
							log( "startUpgradeProcess() SUCCESSFUL" );
							return;
						}
					}
				}
				if( retryCounter > 0 ) {
					try {
						Thread.sleep( 100 );
					} catch( Exception e ) {
					}
					// The retry recurses. Its failure is wrapped and logged again at this level.
					startUpgradeProcess( writeTimeout, readTimeout, moduleName, retryCounter-1 );
					return;
				}
				throw new Exception( new StringBuffer( "unexpected response: " ).append( byteArray2String( ans ) ).toString() );
			} catch( Exception e ) {
				throw new Exception( new StringBuffer( "startUpgradeProcess() failed: " ).append( e.getMessage() ).toString(), e );
			}
		} catch( Exception e ) {
			log( new StringBuffer( "startUpgradeProcess(...) failed: " ).append( e.getMessage() ), e );
			throw e;
		}
	}

	private static String byteArray2String( byte[] data ) {
		if( data == null ) return "null";
		String result = "[";
		for( int i = 0; i < data.length; ++i ) {
			// Each byte is written as an unsigned decimal followed by a space. For example, {0x1B,
			// 0x6C} gives "[27 108 ]".
			result = new StringBuffer( result ).append( 0xFF & data[ i ] ).append( " " ).toString();
		}
		result = new StringBuffer( result ).append( "]" ).toString();
		return result;
	}


	// variables needed for the 'handleProgressEvent' implementation
	// relative progress [0;10000] in hundredths of per cent for all files (all pieces)
	private int lastProgressAllFiles = 0;
	private Object syncProgressListener = new Object();
	private IProgressListener listener = null;

	private void handleProgressEvent( String currentFileName, long fileLength, long bytesLoaded, long bytesAllFiles, long bytesLoadedAllFiles ) {
		// compute progress indications
		int pCurrentFile = ( fileLength > 0 ) ? (int)( bytesLoaded * 10000 / fileLength ) : 10000;
		int pAllFiles = ( bytesAllFiles > 0 ) ? (int)( bytesLoadedAllFiles * 10000 / bytesAllFiles ) : 10000;

		// inform the progress listener
		synchronized( syncProgressListener ) {
			if( listener != null ) {
				listener.updateProgress( pAllFiles, pCurrentFile, currentFileName );
			}
		}

		// log progress (stepwise)
		if( pAllFiles < lastProgressAllFiles ) lastProgressAllFiles = 0; // re-run event
		if( pAllFiles > 0 && pAllFiles < 10000 ) {
			// regular event
			if( pAllFiles - lastProgressAllFiles > 500 ) {
				// write log if the threshold is passed
				log( new StringBuffer( "ProgressEvent fired: " ).append( pAllFiles/100 ).append( "/100 processed" ) );
				lastProgressAllFiles = pAllFiles;
			}
		} else {
			// log first or last event in any case
			log( new StringBuffer( "ProgressEvent fired: " ).append( pAllFiles/100 ).append( "/100 processed" ) );
			lastProgressAllFiles = pAllFiles;
		}
	}

	private void log( String text ) {
		if( logger != null ) logger.log( text );
	}

	private void log( StringBuffer text ) {
		if( logger != null ) logger.log( text );
	}

	private void log( StringBuffer text, Exception e ) {
		if( logger != null ) logger.log( text, e );
	}

}
