package com.wn.retail.firmwarehandling.dfux;

import java.io.File;
import java.util.EventObject;

/**
 * Class for Progress events
 *
 */
public class DFUXProgressUpdateEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    Object _source;
    int wholeProgress;
    int currentProgress;
    String currentFWType;
    File currentFWFile;

    /**
     * Creates a new instance of DFUXProgressUpdateEvent
     */
    public DFUXProgressUpdateEvent(Object source, int wholeProgress, int currentProgress, String currentFWType, File currentFWFile) {
        // EventObject throws IllegalArgumentException for a null source, so every progress event
        // needs a non-null origin.
        super(source);
        // Both percentages are stored as given; nothing here holds them to 0..100.
        this.currentProgress = currentProgress;
        this.wholeProgress = wholeProgress;
        this.currentFWType = currentFWType;
        this.currentFWFile = currentFWFile;
    }

    /**
     * Returns the current progress of the whole download.
     * @return progress percentage
     */
    public int getWholePercentage() {
        return wholeProgress;
    }

    /**
     * Returns the current progress of the current file.
     * @return progress percentage
     */
    public int getCurrentPercentage() {
        return currentProgress;
    }

    public String getCurrentFWType() {
        return currentFWType;
    }

    public File getCurrentFWFile() {
        return currentFWFile;
    }
}
