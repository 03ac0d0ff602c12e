/*
 * Holds one device row's data: logo address, display name, connect and disconnect addresses,
 * description, location and an integer connection status. Everything is set once by the
 * constructor and only read back through getters.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

public class Devicemodel {
    private String logoUrl;
    private String displayName;
    private String connectUrl;
    private String disconnectUrl;
    private String desc;
    private String location;
    /**
     * DeviceAdapter treats 0 as disconnected and any other value as connected.
     */
    private int connstatus;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public String getDisconnectUrl() {
        return disconnectUrl;
    }

    public String getDesc() {
        return desc;
    }

    public int getConnStatus() {
        return connstatus;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The parameter order puts connstatus before location, which differs from the field order, so
     * callers must pass them in this order.
     */
    public Devicemodel(String logoUrl, String displayName, String connectUrl, String disconnectUrl, String desc, int connstatus, String location) {
        this.logoUrl = logoUrl;
        this.displayName = displayName;
        this.connectUrl = connectUrl;
        this.disconnectUrl = disconnectUrl;
        this.desc = desc;
        this.connstatus = connstatus;
        this.location = location;
    }
}
