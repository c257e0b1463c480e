/*
 * Serializable bundle of device details: OS and app versions, device name, serial and regid.
 */
package ir.dalberen.ips.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String os_version;
    public String device;
    public String serial;
    public String app_version;
    public String regid;
}
