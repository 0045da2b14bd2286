package com.wn.retail.firmwarehandling.dfux;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Data object for MOD strings.
 * Holds date, version and part-strings (name, extension) of a
 * MOD string.
 */
public class DfuxModString {
    private String version = null;
    private String date = null;
    private String name = null;
    private String extension = null;


    /**
     * Hidden constructor.
     *
     * @param modVersion module version
     * @param modDate module date
     * @param modName module name
     * @param modExtension module extension
     */
    private DfuxModString(String modVersion, String modDate, String modName, String modExtension) {
        // Private, so instances come only from getModStrings_NEU, which never passes a null date
        // or version.
        version = modVersion;
        date = modDate;
        name = modName;
        extension = modExtension;
    }

    /**
     * Gets the firmware file date.
     *
     * @return the date
     */
    public String getModuleDate() {
        return date;
    }

    /**
     * Gets the firmware file version.
     *
     * @return the version
     */
    public String getModuleVersion() {
        return version;
    }

    /**
     * Gets the firmware file name string.
     *
     * @return the name
     */
    public String getModuleName() {
        return name;
    }

    /**
     * Gets the firmware file extension.
     *
     * @return the extension
     */
    public String getModuleExtension() {
        return extension;
    }

    /**
     * Returns a combined string representation of this object
     * ("$MOD$ DATE VERSION NAME.extension")
     *
     * @return String
     */
    public String getModString() {
        // A null name or extension is left out entirely, so a module without a dot in its file
        // part ends after the name.
        String modString = "$MOD$ " + date + " " + version;
        if (name != null) {
            modString += " " + name;
        }
        if (extension != null) {
            modString += "." + extension;
        }
        return modString;
    }


    @Override
    public String toString() {
        return getModString();
    }


    /**
     * Extracts modules version,date and extension information from
     * the given array of data.
     *
     * @param bufFromFile - the firmware file contents to parse
     * @return an array with found module strings
     */
    public static final DfuxModString[] getModStrings_NEU(byte[] bufFromFile) {
        // The result keeps file order and keeps duplicates; a null buffer yields an empty array,
        // never null.
        Vector vecModuleStrings = new Vector();

        if (bufFromFile != null) {
            // Starting at 6 lets bytes i-6..i-1 hold the six-byte marker "$MOD$ "; i is then the
            // first byte after it.
            for (int i = 6; i < bufFromFile.length; i++) {
                if (bufFromFile[i - 6] == '$' &&
                        bufFromFile[i - 5] == 'M' &&
                        bufFromFile[i - 4] == 'O' &&
                        bufFromFile[i - 3] == 'D' &&
                        bufFromFile[i - 2] == '$' &&
                        bufFromFile[i - 1] == ' ') {
                    // found pattern, now search for end of string ("0" marks the end)
                    int eofModString = -1;
                    // The NUL terminator must appear within 120 bytes after the marker, otherwise
                    // this occurrence is skipped.
                    for (int k = i; k < bufFromFile.length && k < i + 120; k++) {
                        if (bufFromFile[k] == '\000') {
                            eofModString = k;
                            break;
                        }
                    }
                    if (eofModString >= 12) { // then there is a begin ($MOD$ ...), date and version token
                        // The decoded text excludes both the marker and the NUL, and uses the
                        // platform default charset.
                        String modString = new String(bufFromFile, i, eofModString - i);

                        StringTokenizer tokenizer = new StringTokenizer(modString, " ");
                        String date = null;
                        String version = null;
                        // Only the first two space-separated tokens count: date must be 6 or 8
                        // chars, version 4 chars or 9 with a dot at index 4, e.g. "0102.0304".
                        if (tokenizer.hasMoreTokens()) {
                            date = tokenizer.nextToken();
                        }
                        if (tokenizer.hasMoreTokens()) {
                            version = tokenizer.nextToken();
                        }
                        // check date- and versionfields to be valid date-/number strings
                        if (date != null && (date.length() == 6 || date.length() == 8) && version != null && (version.length() == 4 || version.length() == 9) && !(version.length() == 9 && version.charAt(4) != '.')) {
                            // now add new DfuxModString:
                            String filename = modString.substring(Math.min(date.length() + 1 + version.length() + 1, modString.length()));
                            // The rest after "date version " is split at the first dot: "APP.FRM"
                            // gives name "APP", extension "FRM"; "A.B.C" gives "A" and "B.C"; no
                            // dot leaves extension null.
                            String name = null, extension = null;
                            int indexOfSeperator = filename.indexOf(".");
                            if (indexOfSeperator >= 0) {
                                name = filename.substring(0, indexOfSeperator);
                                extension = filename.substring(indexOfSeperator + 1);
                            } else {
                                name = filename;
                            }
                            vecModuleStrings.add(new DfuxModString(version, date, name, extension));
                        }
                    }
                }
            }
        }

        // convert Vector to typed array
        DfuxModString[] modStringArray = new DfuxModString[vecModuleStrings.size()];
        for (int i = 0; i < vecModuleStrings.size(); i++) {
            modStringArray[i] = (DfuxModString) vecModuleStrings.elementAt(i);
        }
        // set data ready for gc
        vecModuleStrings.clear();

        return modStringArray;
    }


}
