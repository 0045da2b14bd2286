/*
 * Holds three strings describing one firmware module: its type, release date and version. The
 * constructor is the only place that sets them, and they are read back through the getters or the
 * combined toString text.
 */
package com.wn.retail.firmwarehandling.dfux;

/**
 * Data object for module information.
 * Holds module type, version and date.
 */
public class DFUXModuleInfo {

    private String type = "";
    private String releaseDate = "";
    private String version = "";


    /**
     * The empty-string defaults are always overwritten here, so a null argument leaves that field
     * null.
     */
    public DFUXModuleInfo(String type, String releaseDate, String version) {
        this.type = type;
        this.releaseDate = releaseDate;
        this.version = version;
    }

    public String getType() {
        return this.type;
    }

    public String getReleaseDate() {
        return this.releaseDate;
    }

    public String getVersion() {
        return this.version;
    }


    public String toString() {
        return "DFUXModuleInfo(type=" + type + ", date=" + releaseDate + ", version=" + version + ")";
    }

}
