/*
 * A plain holder filled through setters. PushClient connects to getIp() and getPort(), and
 * toString gives "ip:port" for logs, e.g. ip "h" with port 5222 gives "h:5222".
 */
package com.qihoo.pushsdk.dispatch;

/**
 * One push server address from the dispatch service, with the network it was given for.
 */
public class PushConfig {
    private String ip;
    private int port;
    private String networkType;
    private String ssid;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        // If the ip was never set, this prints "null:" followed by the port.
        return ip + ":" + port;
    }
}
