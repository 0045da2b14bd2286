/*
 * Builds one instance of each known printer device implementation and registers it under a display
 * name, so callers can list those names and look a device up by name. Each construction has its
 * own try, so a device whose constructor throws is logged and skipped while the rest still
 * register. The registry sits in static fields shared by all factory instances. A second factory
 * replaces the stored implementations with new ones but keeps each name once, in
 * first-registration order.
 */
package com.wn.retail.jpos.printertools;

import com.wn.retail.firmwarehandling.dfux.serial.ILogger;

import java.util.HashMap;
import java.util.Vector;

public class LUDeviceFactory {

    /**
     * This map is static, so every factory shares it and the latest constructor call wins for each
     * name.
     */
    private static HashMap<String, ILUDevice>   luDevices   = new HashMap<String, ILUDevice>();
    /**
     * This list keeps registration order for getAvailableDeviceNames, which the HashMap does not.
     */
    private static Vector<String>               names       = new Vector<String>();

    public LUDeviceFactory(ILUGui gui, ILogger logger, boolean debugEnabled, int debugLevel) {
        try {
            registerLUDevice("TH230", new PrinterUtilsTH230(gui, logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("TH230 LAN", new PrinterUtilsTH230LAN(gui, logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("TH210", new PrinterUtilsTHxxx(gui, "TH210", logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("TH320", new PrinterUtilsTHxxx(gui, "TH320", logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("TH420", new PrinterUtilsTHxxx(gui, "TH420", logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("ND77", new PrinterUtilsND77(gui, logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("TP07c", new PrinterUtilsTP07c(gui, logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("FFC", new PrinterUtilsFFC(gui, logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }

        try {
            registerLUDevice("TH230+ (via FFC)", new PrinterUtilsTH230plusViaFFC(gui, logger, debugEnabled, debugLevel));
        } catch (Exception e) {
            logError(logger, e);
        }
    }

    /**
     * Copies the names into a new array, so changing the result leaves the registry untouched.
     */
    public String[] getAvailableDeviceNames() {
        String[] rc = new String[names.size()];
        for (int i = 0; i < rc.length; i++) {
            rc[i] = names.elementAt(i);
        }
        return rc;
    }

    /**
     * A null name throws NullPointerException at the first equals.
     */
    public ILUDevice getLUDeviceForName(String name) {
        // map alternative spellings to the registered device names
        if (name.equals("TH230LAN")) {
            name = "TH230 LAN";
        }
        if (name.equals("TH230atFFC")) {
            name = "TH230+ (via FFC)";
        }
        // Returns null for a name that never registered, including one whose constructor threw.
        return luDevices.get(name);
    }

    private static void registerLUDevice(String name, ILUDevice impl) {
        luDevices.put(name, impl);
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    /**
     * With a null logger the failure is dropped without a trace.
     */
    private void logError(ILogger logger, Exception e) {
        if (logger != null) {
            logger.log("ERROR: register LUDevice failed: ", e);
        }
    }
}
