package com.wn.retail.jpos;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

// class that plays pure utility functions only
public class PropertyFileReader {

	public static boolean debug = false;

	private static final String NAME = "WNJavaPOS-PropertyFileReader: ";

	public static final String VERSION = "1.6.1";

	private static String osName = null;

	static {
		// If a SecurityException is thrown, debug stays false and osName stays null.
		try {
			// set debug with system property override
			debug = Boolean.getBoolean("WNJavaPOS.debug");
			osName = System.getProperty("os.name");
			if (osName != null) {
				// Upper-casing here and at the entry side makes the comparison below
				// case-insensitive.
				osName = osName.toUpperCase();
			}
		} catch (SecurityException se) {
		}
	}

	/**
	 * private default constructor
	 */
	private PropertyFileReader() {
	}

	/**
	 * Getting the properties from a properteFile
	 * 
	 * @param propertyFile
	 *            name of the properties file
	 * @return reference to the <code>Properties</code> instance
	 * @exception Exception
	 *                if file was not read ok
	 */
	public static Properties readProperties(String propertyFile) throws Exception {

		Properties props = null;
		InputStream is = getPropertiesStream(propertyFile);
		// getPropertiesStream throws when nothing is found.
		if (is == null)
			throw new Exception("propertyfile: " + propertyFile + " not found!");

		props = new Properties();
		try {
			props.load(is);
		} finally {
			is.close();
		}
		return props;
	}


	/**
	 * Getting properties from a propertyFile
	 * <p>
	 * The method tries to find the property file in different places, in
	 * this order:
	 * <ul>
	 * <li>attempt a remote read from "http://NetPOS.server/NetPOS/NetPOS.client/" +
	 * propertyFile, if both system properties are set
	 * <li>attempt a remote read from "http://NetPOS.server/NetPOS/common/" +
	 * propertyFile, if NetPOS.server is set
	 * <li>then try to read from: System.getProperty("user.home") + "/" +
	 * propertyfile
	 * <li>then try system ClassLoader
	 * <li>then try System.getProperty("java.home") + "/lib/" + propertyFile
	 * <li>then try to read from: System.getProperty("user.home") + "/" +
	 * filename, where filename is "_jpos.pro" for "com.wn.retail.jpos.properties",
	 * "_trace.pro" for "com.wn.retail.util.trace.properties" and propertyFile otherwise
	 * </ul>
	 * 
	 * 
	 * @param propertyFile
	 *            String the name of the properties file
	 * @return an InputStream reference that is already connected to the
	 *         properties file
	 * @throws Exception
	 *             if the property file was not found
	 */
	public static InputStream getPropertiesStream(String propertyFile) throws Exception {
		// Each stage runs only while notDone is set, so the first source that opens wins.
		// Reordering the stages changes which file takes precedence.
		boolean notDone = true;
		InputStream is = null;
		String propertyfileName = null;

		if (debug) {
			System.out.println(NAME + " Version : " + VERSION);
			System.out.println(NAME + " System Properties are:\n");
			// Debug mode dumps every system property to standard output.
			System.getProperties().list(System.out);
		}

		// only if both server and client have been given
		if (notDone) {
			String sn = System.getProperty("NetPOS.server");
			String cn = System.getProperty("NetPOS.client");
			// SN maybe null ...
			if (sn != null && cn != null) {
				// The server and client values go into the URL as given. A malformed result is
				// skipped, not thrown.
				propertyfileName = "http://" + sn + "/NetPOS/" + cn + "/" + propertyFile;
				if (debug)
					System.out.println(NAME + " trying to read remote from '" + propertyfileName + "'");
				URL u = null;
				try {
					u = new URL(propertyfileName);
				} catch (MalformedURLException mue) {
					if (debug)
						System.out.println(NAME + "URL '" + propertyfileName + "' is an invalid URL ");
				}
				try {
					// try reading from here (method through http)
					if (u != null) {
						is = new BufferedInputStream(u.openStream());
						notDone = false;
						if (debug)
							System.out.println(NAME + " read ok");
					}
				} catch (IOException jie) {
					if (debug)
						System.out.println(NAME + " cannot open URL '" + propertyfileName + "', no connection.");
				}
			}
		} // notDone

		// only if server was given
		if (notDone) {
			String sn = System.getProperty("NetPOS.server");
			// SN maybe null ...
			if (sn != null) {
				propertyfileName = "http://" + sn + "/NetPOS/" + "common" + "/" + propertyFile;
				if (debug)
					System.out.println(NAME + " trying to read remote from '" + propertyfileName + "'");
				URL u = null;
				try {
					u = new URL(propertyfileName);
				} catch (MalformedURLException mue) {
					if (debug)
						System.out.println(NAME + " URL '" + propertyfileName + "' is an invalid URL ");
				}
				try {
					// try reading from here (method through http)
					if (u != null) {
						is = new BufferedInputStream(u.openStream());
						notDone = false;
						if (debug)
							System.out.println(NAME + " read ok");
					}
				} catch (IOException jie) {
					if (debug)
						System.out.println(NAME + " cannot open URL '" + propertyfileName + "', no connection.");
				}
			}
		} // notDone

		// The caller owns the returned stream and has to close it.
		if (notDone) {
			String dn = System.getProperty("user.home");
			if (dn != null) {
				propertyfileName = dn + "/" + propertyFile;
				if (debug)
					System.out.println(NAME + "  trying to read from '" + propertyfileName + "'");

				try {
					is = new FileInputStream(propertyfileName);
					notDone = false;
					if (debug)
						System.out.println(NAME + "  read ok");
				} catch (Exception e) {
					if (debug)
						System.out.println(
								NAME + " user.home does not exist or property file does not exist in <user.home> (file is '"
										+ propertyfileName + "')");
				} // catch inner
			} // if PROPERTY not null
		} // if notDone

		// No property found yet: try the CLASSPATH
		if (notDone) {
			if (debug)
				System.out.println(NAME + "  trying to read JAR files and classpath directories '");

			try {
				is = ClassLoader.getSystemResourceAsStream(propertyFile);
				// if not null -> we found it !
				if (is != null) {
					notDone = false;
					if (debug)
						System.out.println(NAME + "  read from JAR/classpath ok");
				}
			} catch (Exception e) {
				if (debug)
					System.out.println(NAME + " propertyfile " + propertyFile + " does not exist in classpath.\n");
			}
		} // not done

		if (notDone) {
			String jh = System.getProperty("java.home");
			if (jh != null) {
				propertyfileName = jh + "/" + "lib/" + propertyFile;
				if (debug)
					System.out.println(NAME + " trying to read from '" + propertyfileName + "'");
				try {
					is = new FileInputStream(propertyfileName);
					notDone = false;
					if (debug)
						System.out.println(NAME + "  read ok");
				} catch (Exception e) {
					if (debug)
						System.out.println(NAME + " java.home does not exist or property file does not exist in <java.home> "
								+ "(file is '" + propertyfileName + "')");
				} // catch inner
			} // if JAVA HOME not null
		} // if notDone

		// ***********************************************************
		// read from user directory given by System.getProperty("user.home")
		// with a substituted filename for the standard files
		if (notDone) {
			String dn = System.getProperty("user.home");
			if (dn != null) {
				// filename in user directory:
				String fn = null;
				// Only these two names are substituted. Any other name retries the same path as
				// the first user.home stage.
				if ((propertyFile.equals("com.wn.retail.jpos.properties")))
					// WN specific standard file:
					fn = "_jpos.pro";
				else if ((propertyFile.equals("com.wn.retail.util.trace.properties")))
					// WN specific standard file:
					fn = "_trace.pro";

				// default:
				if (fn == null)
					fn = propertyFile;

				propertyfileName = dn + "/" + fn;
				if (debug)
					System.out.println(NAME + " trying to read from '" + propertyfileName + "'");

				try {
					is = new FileInputStream(propertyfileName);
					notDone = false;
				} catch (Exception e) {
					if (debug)
						System.out.println(NAME
								+ " user.home does not exist or property file does not exist in <user.home> (path is '"
								+ propertyfileName + "')");
				} // catch inner
			} // if PROPERTY not null
		} // if notDone

		// Failures in every stage are swallowed, so this one message is all the caller gets; the
		// paths tried are printed only in debug mode.
		if (notDone) {
			throw new Exception("property file not found");
		} else {
			if (debug)
				System.out.println(NAME + " property file reading was ok");
		}
		return is;
	}

	/**
	 * Utility function that gets the real name depending on the OS used.
	 * <p>
	 * This method will look for the following pattern:
	 * <pre>
	 * my.ooo.name.os1 = SABEL, abcd
	 * my.ooo.name.os2 = WIN, dssfdafsaf
	 * ...
	 * my.ooo.name.os9 = Linux, ddddddd
	 * </pre>
	 * Only os1 up to os9 are considered, and the search stops at the first
	 * missing index. The part before the comma is compared (case-insensitive)
	 * against the OS name.
	 * 
	 * <p>
	 * If the OS name is unknown, the property <code>suffix</code> itself is
	 * returned. If no entry matches, the last entry read is returned (null if
	 * the entries end before os9).
	 * 
	 * @param props
	 *            reference to the properties
	 * @param suffix
	 *            the base property name to which ".osN" is appended
	 * @return the value part of the first matching OS entry, or the fallback
	 *         described above
	 */
	public static String getPropertyNameForOS(Properties props, String suffix) {
		// osName is null when os.name is unset or could not be read, so the OS-specific entries
		// are bypassed.
		if (osName == null)
			// if there is an error gettting os, we take name
			return (String) props.get(suffix);

		String tmp = null;
		String os = null;

		// Only indexes 1 to 9 are read. The first missing index ends the search, so a gap hides
		// every later entry.
		for (int k = 1; k < 10; k++) {
			tmp = (String) props.get(suffix + ".os" + k);
			if (tmp == null)
				break;
			// An entry without a comma is never matched, but it can still be the value returned at
			// the end.
			int end = tmp.indexOf(',');
			if (end >= 0) {
				os = tmp.substring(0, end).trim().toUpperCase();
				// The match is containment, not equality: an entry "WIN, x" matches an OS name of
				// "WINDOWS 10". An entry with nothing before the comma matches every OS, because
				// indexOf of an empty string is 0.
				if (osName.indexOf(os) >= 0)
					// found a match OK
					return tmp.substring(end + 1).trim();
			}
		}

		// This is null when the loop stopped at a missing index. If os1 to os9 are all present and
		// none match, it is the raw os9 entry, with its OS part and comma still in it.
		return tmp;
	}

}
