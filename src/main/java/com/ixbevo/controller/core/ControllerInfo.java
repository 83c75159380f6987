/*
 * Immutable holder of seven descriptive strings for one controller (id, name, version, MAC,
 * vendor, product and an extra value), set once through the constructor and read back through
 * getters.
 */
package com.ixbevo.controller.core;

public class ControllerInfo {

    private final String id;
    private final String name;
    private final String version;
    private final String mac;
    private final String vendor;
    private final String product;
    private final String extra;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMac() {
        return mac;
    }

    public String getVendor() {
        return vendor;
    }

    public String getProduct() {
        return product;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Arguments are stored as given, in field order, with no null or format checks, so callers
     * decide what each value holds.
     */
    public ControllerInfo(String id, String name, String version, String mac, String vendor, String product, String extra) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.mac = mac;
        this.vendor = vendor;
        this.product = product;
        this.extra = extra;
    }
}
